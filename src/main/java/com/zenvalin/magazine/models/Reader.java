/*
 * Keeps the signed-in reader's profile and tokens in one shared instance whose public fields
 * mirror a JSON object stored encrypted in a private app file. On construction the instance reads
 * that file, if it is present, and applies it through setReaderData. Later calls to setReaderData
 * merge the given keys into the cached JSON, rewrite the file and copy the values into the fields.
 * isUserSession treats a non-null token as a signed-in state. Sign-out runs through logoutUser,
 * optionally after a confirmation dialog, then deletes the file, resets the fields and posts a
 * session event on the EventBus.
 */
package com.zenvalin.magazine.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.EncryptManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.events.UserSessionRemovedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class model that handles user sessions.
 */

public class Reader {

    private static final String TAG = "Reader";
    /**
     * One name serves openFileOutput, openFileInput and getFileStreamPath, so writing, reading and
     * the existence check all resolve to the same file in the app's private files directory.
     */
    private final String LOCAL_DATA_USER_FILE = "TPqDn2Q2zTcog6SgsZYeJA";

    /**
     * Built when the class is initialised, so the constructor reads the file the first time Reader
     * is used; ApplicationManager must already hold a context by then.
     */
    private static final Reader ourInstance = new Reader();

    public static Reader getInstance() {
        return ourInstance;
    }

    public long id;
    public String email;
    public String firstName;
    public String lastName;
    public String token;
    public String accessToken;
    public String refreshToken;
    /**
     * Private, so callers read it only through isUserConfirmed.
     */
    private boolean isEmailConfirmed;
    public boolean isSubscribeNewsletter;
    /**
     * Starts as an empty object and is reset to a new empty object on logout, so callers can call
     * methods on it without a null check.
     */
    public JSONObject customData = new JSONObject();
    /**
     * Must be set before any call to getReaderData, which calls readerFile.exists().
     */
    private File readerFile;

    public Reader() {
        if (email == null) {
            // This assignment has to come before getReaderData on the next line, because that
            // method dereferences readerFile.
            readerFile = ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(LOCAL_DATA_USER_FILE);
            JSONObject readerData = getReaderData();
            if (readerData != null) {
                // Passing the cached data back in makes setReaderData merge the file onto itself,
                // rewrite it and fill the fields from it.
                setReaderData(readerData);
            }
        }
    }

    //////////////////////////////////////
    /// region Data Encryption and Setting
    //

    // encrypt reader data into the local file
    private void encryptUserData(JSONObject readerData) {
        try {
            // MODE_PRIVATE replaces the file's contents on each write, so the file always holds
            // the last merged object.
            FileOutputStream fos = ApplicationManager.getInstance().getApplicationContext().openFileOutput(LOCAL_DATA_USER_FILE, Context.MODE_PRIVATE);
            String jsonData = readerData.toString();
            EncryptManager.secureEncryptionWithFileOutput(jsonData, fos);
        } catch (FileNotFoundException e) {
            // The failure is only printed; setReaderData still copies the values into the fields
            // afterwards, so memory and file can differ.
            e.printStackTrace();
        }
    }

    // decrypt reader data from the local file
    private JSONObject decryptUserData() {
        try {
            FileInputStream fis = ApplicationManager.getInstance().getApplicationContext().openFileInput(LOCAL_DATA_USER_FILE);
            // A null result from decryption falls through to the null return below.
            String decryptData = EncryptManager.secureDecryptionWithFileInput(fis);
            if (decryptData != null) {
                try {
                    return new JSONObject(decryptData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null covers a missing file, a null decryption result and text that is not JSON; callers
        // treat every one of these as "no cached reader".
        return null;
    }

    // Set reader data and cache into local file.
    public void setReaderData(JSONObject readerData) {

        // The cached object is the base and only keys present in the input overwrite it. Example:
        // cache {"email":"a@x","token":"t1"} plus input {"firstname":"Ann"} stores
        // {"email":"a@x","token":"t1","firstname":"Ann"}, so the token survives a profile-only
        // update.
        JSONObject currentReaderData = getReaderData();
        // With no readable cache, such as a first sign-in or after logout deleted the file, the
        // input object is stored and applied unmerged.
        if (currentReaderData != null) {

            // Each key is copied in its own try block, so an exception skips only that key and the
            // rest are still merged.
            if (readerData.has("id")) {
                try {
                    currentReaderData.put("id", readerData.get("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("email")) {
                try {
                    currentReaderData.put("email", readerData.get("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("emailConfirmed")) {
                try {
                    currentReaderData.put("emailConfirmed", readerData.get("emailConfirmed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // externalId, createdAt and updatedAt are kept in the file but are not copied into any
            // field below.
            if (readerData.has("externalId")) {
                try {
                    currentReaderData.put("externalId", readerData.get("externalId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("firstname")) {
                try {
                    currentReaderData.put("firstname", readerData.get("firstname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("lastname")) {
                try {
                    currentReaderData.put("lastname", readerData.get("lastname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("newsletter")) {
                try {
                    currentReaderData.put("newsletter", readerData.get("newsletter"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("token")) {
                try {
                    Object zenvalinToken = readerData.get("token");
                    // A JSON null, whose toString is "null", or the literal string "null" is not
                    // copied, so an incoming null token leaves the cached token in place; clearing
                    // a session goes through deleteLocalUserData instead.
                    if (zenvalinToken != null && !zenvalinToken.toString().equals("null")) {
                        currentReaderData.put("token", readerData.get("token"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("accessToken")) {
                try {
                    currentReaderData.put("accessToken", readerData.get("accessToken"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("refreshToken")) {
                try {
                    currentReaderData.put("refreshToken", readerData.get("refreshToken"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("createdAt")) {
                try {
                    currentReaderData.put("createdAt", readerData.get("createdAt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("updatedAt")) {
                try {
                    currentReaderData.put("updatedAt", readerData.get("updatedAt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (readerData.has("customData")) {
                try {
                    Object customData = readerData.get("customData");
                    // Same null rule as for the token; if the value is present but not an object,
                    // getJSONObject throws, the exception is caught here and the cached customData
                    // stays.
                    if (customData != null && !customData.toString().equals("null")) {
                        // customData
                        currentReaderData.put("customData", readerData.getJSONObject("customData"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Merged cached data becomes the data to store and apply
            readerData = currentReaderData;

        }

        // Cache the current user data that will be used by the app.
        encryptUserData(readerData);

        // Set the reader data to the current user
        try {

            // Fields are assigned only for keys that are present, so absent keys keep their
            // previous in-memory values. These typed getters share one try block, so the first
            // value that cannot be converted skips every assignment after it.
            if (readerData.has("id")) {
                id = readerData.getLong("id");
            }
            if (readerData.has("firstname")) {
                firstName = readerData.getString("firstname");
            }
            if (readerData.has("lastname")) {
                lastName = readerData.getString("lastname");
            }
            if (readerData.has("email")) {
                email = readerData.getString("email");
            }

            if (readerData.has("token")) {
                // A JSON null token means no session, not the text "null".
                token = readerData.isNull("token") ? null : readerData.getString("token");
            }
            if (readerData.has("accessToken")) {
                accessToken = readerData.getString("accessToken");
            }
            if (readerData.has("refreshToken")) {
                refreshToken = readerData.getString("refreshToken");
            }

            if (readerData.has("emailConfirmed")) {
                isEmailConfirmed = readerData.getBoolean("emailConfirmed");
            }
            if (readerData.has("newsletter")) {
                isSubscribeNewsletter = readerData.getBoolean("newsletter");
            }

            // customData has its own try block, so a bad value here does not undo the assignments
            // already made above.
            if (readerData.has("customData")) {
                try {
                    Object customData = readerData.get("customData");
                    if (customData != null && !customData.toString().equals("null")) {
                        // customData
                        this.customData = readerData.getJSONObject("customData");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Get User Data from local file cached
    public JSONObject getReaderData() {

        // Checking existence first avoids opening a missing file; each call decrypts and parses
        // anew, so editing the returned object changes nothing on disk until it is passed back to
        // setReaderData.
        if (readerFile.exists()) {
            JSONObject decryptData = decryptUserData();
            if (decryptData != null) {
                return decryptData;
            }
        }
        return null;
    }

    /// endregion

    ////////////////////////
    /// region Reader/User state
    //

    // Is User Session
    public boolean isUserSession() {
        // Depends on token alone; accessToken and refreshToken play no part in this check.
        return this.token != null;
    }

    // Is user email confirmed
    public boolean isUserConfirmed() {
        return this.isEmailConfirmed;
    }

    /// endregion

    ////////////////
    /// region Sign Out
    //

    public void logoutUser(Context context, Boolean showAlert) {

        // showAlert is unboxed here, so passing null throws NullPointerException.
        if (showAlert) {
            // Ask if the user is ok with sign out
            showAlertConfirmationLogout(context);
        } else {
            // Silent signout - make it automatically.
            logoutUserWithNotification(true);
        }

    }

    /**
     * withNotification decides whether logout posts UserSessionChangedEvent after clearing the
     * data.
     */
    public void logoutUserWithNotification(Boolean withNotification) {
        // logout
        Reader.this.logout(withNotification);
    }

    /**
     * Clears the same data as logout but always posts UserSessionRemovedEvent rather than
     * UserSessionChangedEvent, so subscribers can tell the two sign-out paths apart.
     */
    public void logoutUserWithSilentNotification() {
        deleteLocalUserData();
        // post notification - silent
        EventBus.getDefault().post(new UserSessionRemovedEvent());
    }

    // Sign out alert view confirmation
    private void showAlertConfirmationLogout(Context context) {

        String titleLabel = context.getString(R.string.ALERT_MESSAGE_CONFIRMATION_TITLE);
        String messageLabel = context.getString(R.string.SIGNOUT_CONFIRMATION_MESSAGE);
        String logoutButton = context.getString(R.string.PROFILE_BUTTON_SIGNOUT);
        String cancelButton = context.getString(R.string.TITLE_CANCEL);

        // Sign-out happens only from the positive button; the negative button has a null listener
        // and just dismisses the dialog. The context has to be able to host a dialog, such as an
        // Activity.
        new AlertDialog.Builder(context)
                .setTitle(titleLabel)
                .setMessage(messageLabel)
                .setPositiveButton(logoutButton, new DialogInterface.OnClickListener() {
                    // Runs on the UI thread when the sign-out button is tapped and always posts
                    // the change event.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sign out Reader with notification
                        Reader.this.logoutUserWithNotification(true);
                    }
                })
                .setNegativeButton(cancelButton, null).show();
    }

    // Sign out User Session
    private void logout(Boolean withNotification) {

        // Delete local user data
        deleteLocalUserData();

        // Data is deleted before the event is posted, so subscribers already see the cleared
        // fields and a false isUserSession.
        if (withNotification) {
            // post notification
            EventBus.getDefault().post(new UserSessionChangedEvent());
        }
    }

    // delete local user data
    private void deleteLocalUserData() {
        // Fields, customData included, are cleared even with no file or a failed delete, so
        // isUserSession returns false after logout.
        if (readerFile.exists()) {
            // A failed delete is logged to Logcat and to LogManager as a warning; the old file
            // stays, so the next setReaderData merges onto it and the old token can come back.
            if (!readerFile.delete()) {
                Log.e(TAG, "error delete user cache");
                LogManager.getInstance().addLog("warning", TAG, "reader: error delete user cache");
            }
        }
        // clear current reader session data
        this.id = 0;
        this.firstName = null;
        this.lastName = null;
        this.email = null;
        this.token = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.isEmailConfirmed = false;
        this.isSubscribeNewsletter = false;
        this.customData = new JSONObject();
    }

	/// endregion

}
