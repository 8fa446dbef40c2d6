/*
 * Reads a local HTML file and fills reader placeholders before it is shown. A block
 * {{IF_VALID_READER}}…{{ELSE_VALID_READER}}…{{END_VALID_READER}} keeps only the branch that fits
 * the current session, reader email, token, name and device id are substituted in literal and
 * percent-encoded forms, and each {{READER_DATA[key]}} is replaced from readerCustomData.
 * requestReaderCustomData fills that shared object from the cached reader and then from the
 * profile response, so parsing after the response arrives sees server values. getJsReaderStatus
 * supplies a script that sets isValidReader in the page.
 */
package com.zenvalin.webview;

import android.util.Log;

import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvalinTokenParser {

    private static final String TAG = "ZenvalinTokenParser";

    // singleton

    private static final ZenvalinTokenParser ourInstance = new ZenvalinTokenParser();

    /**
     * One instance is created when the class loads and shared by all callers.
     */
    public static ZenvalinTokenParser getInstance() {
        return ourInstance;
    }

    /**
     * Replaced wholesale by requestReaderCustomData; while empty, every READER_DATA placeholder
     * becomes "unknown".
     */
    public JSONObject readerCustomData = new JSONObject();

    private ZenvalinTokenParser() { }

    //region parse

    public String parseHtmlWithTokenAtPath(String path) {

        //@ sanitize path for file only

        path = path.replace("file://", "");

        //@ proceed with the rest of the function

        File filePortalNew = new File(path);

        String htmlPortal = getContentsFromFile(filePortalNew);

        // A file that cannot be read returns null at once, with no placeholder handling.
        if (htmlPortal == null) {
            return htmlPortal;
        }

        // The session block and device id substitution run only when one of these four names
        // appears somewhere in the text.
        if (htmlPortal.contains("READER_EMAIL")
                || htmlPortal.contains("READER_TOKEN")
                || htmlPortal.contains("READER_NAME")
                || htmlPortal.contains("READER_DATA"))
            {

                long size = filePortalNew.length();

                // Reader Is Logged IN
                int startIndexUserLoggedIn = htmlPortal.indexOf("{{IF_VALID_READER}}") + 19; //@ +19 to start the index exact where intended
                // 19 is the length of {{IF_VALID_READER}}, so a marker at index 100 gives content
                // starting at 119.
                int endIndexUserLoggedIn = htmlPortal.indexOf("{{ELSE_VALID_READER}}");

                String loggedInContent = "";

                // a missing marker gives -1 before the offset: only a block with both markers, in order, is taken
                if (startIndexUserLoggedIn >= 19 && endIndexUserLoggedIn >= startIndexUserLoggedIn && endIndexUserLoggedIn < size) {

                    // substring of upper above -> {{IF_VALID_READER}} {validReader_code_here} {{ELSE_VALID_READER}}
                    loggedInContent = htmlPortal.substring(startIndexUserLoggedIn, endIndexUserLoggedIn);
                }

                // Reader is Logged OUT
                int startIndexUserLoggedOut = htmlPortal.indexOf("{{ELSE_VALID_READER}}") + 21; //@ +21 to start the index exact where intended
                // 21 is the length of {{ELSE_VALID_READER}}; this block ends where
                // {{END_VALID_READER}} begins.
                int endIndexUserLoggedOut = htmlPortal.indexOf("{{END_VALID_READER}}");

                String loggedOutContent = "";
                if (startIndexUserLoggedOut >= 21 && endIndexUserLoggedOut >= startIndexUserLoggedOut && endIndexUserLoggedOut < size) {

                    // substring of upper above -> {{ELSE_VALID_READER}} {invalidReader_code_here} {{END_VALID_READER}}
                    loggedOutContent = htmlPortal.substring(startIndexUserLoggedOut, endIndexUserLoggedOut);
                }

                // Now Check What User is Logged In
                boolean isValidSession = Reader.getInstance().isUserSession();

                if(isValidSession){

                    if(loggedOutContent.length() > 0) {
                        // Removes the logged-out branch by matching its text, so every identical
                        // copy of that text in the page is removed as well.
                        htmlPortal = htmlPortal.replace(loggedOutContent, "");
                    }

                    // replace {{KEY}} into HTML SRC with userInfo data

                    Reader reader = Reader.getInstance();
                    // First and last name joined by one space.
                    String name = reader.firstName + " " + reader.lastName;

                    htmlPortal = htmlPortal.replace("{{READER_EMAIL}}", reader.email);
                    htmlPortal = htmlPortal.replace("%7B%7BREADER_EMAIL%7D%7D", reader.email);
                    htmlPortal = htmlPortal.replace("{{READER_TOKEN}}", reader.token);
                    htmlPortal = htmlPortal.replace("%7B%7BREADER_TOKEN%7D%7D", reader.token);
                    htmlPortal = htmlPortal.replace("{{READER_NAME}}", name);
                    htmlPortal = htmlPortal.replace("%7B%7BREADER_NAME%7D%7D", name);

                } else {
                    if(loggedInContent.length() > 0){
                        htmlPortal = htmlPortal.replace(loggedInContent, "");
                    }
                }

                // REMOVE TOKENIZE FROM CONTENT

                htmlPortal = htmlPortal.replace( "{{IF_VALID_READER}}" , "");
                // Markers are removed only after the unused branch, so the kept branch's content
                // stays in place.
                htmlPortal = htmlPortal.replace("{{ELSE_VALID_READER}}", "");
                htmlPortal = htmlPortal.replace("{{END_VALID_READER}}", "");

                // Replace {{KEY}} into HTML SRC with deviceId data

                htmlPortal = htmlPortal.replace("{{READER_UUID}}", AppConfiguration.getAndroidID());
                // The device id replaces both the literal and the percent-encoded placeholder.
                htmlPortal = htmlPortal.replace("%7B%7BREADER_UUID%7D%7D", AppConfiguration.getAndroidID());
            }

        // proceed with the additional user data

        List<String> dataMatches = new ArrayList<>();

        // Non-greedy and DOTALL, so {{READER_DATA[city]}} captures just city even when several
        // placeholders share a line.
        Pattern DATA_PATTERN = Pattern.compile("(\\{\\{READER_DATA\\[(.*?)\\]\\}\\})", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        Matcher matcher = DATA_PATTERN.matcher(htmlPortal);
        while (matcher.find()) {
           String matchedValue = matcher.group();
           String strippedValue = matchedValue.replace("{{READER_DATA[", "");
           strippedValue = strippedValue.replace("]}}", "");
           dataMatches.add(strippedValue);
        }

        if (dataMatches.size() > 0) {
            for (String dataEntry : dataMatches) {
                // Falls back to "unknown" when the key is absent or its value cannot be read as a
                // string.
                String value = "unknown";
                if (readerCustomData.has(dataEntry)) {
                    try {
                        value = readerCustomData.getString(dataEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Replaces every occurrence of the placeholder, so a repeated key in the list just
                // repeats a replacement that finds nothing.
                htmlPortal = htmlPortal.replace("{{READER_DATA[" + dataEntry + "]}}", value);
            }
        }

        return htmlPortal;
    }

    /**
     * Returns the whole file as text in the platform default charset, or null on an I/O error; the
     * buffer is sized from available(), which for a local file is its remaining length.
     */
    private String getContentsFromFile(File file) {

        try {
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[fin.available()];
            StringBuilder sb = new StringBuilder();
            int read;
            // an empty buffer reads 0 bytes forever, so stop on anything but a positive count
            while ((read = fin.read(buffer)) > 0){
                sb.append(new String(buffer, 0, read));
            }
            fin.close();
            return sb.toString();
        } catch (IOException e) {
            return null;
        }
    }

    //endregion

    //region requestReaderCustomData

    public void requestReaderCustomData() {
        // Does nothing unless the token parser is enabled in the bundle settings.
        if (!Bundle.getInstance().isEnableTokenParser()) {
            return;
        }
        Reader reader = Reader.getInstance();
        if (reader.isUserSession())
        {
            // Cached custom data is installed at once so pages parsed before the network reply
            // still get values.
            if (reader.customData != null) {
                readerCustomData = reader.customData;
            }
            // The call is asynchronous; readerCustomData changes only when a response with a
            // non-null custom_data object arrives.
            NetworkManager.getInstance().userProfile(reader.email, reader.token, null, new NetworkManager.NetworkManagerCallback() {
                @Override
                public void onNetworkManagerResponse(Object response) {
                    if (response == null) {
                        return;
                    }
                    JSONObject responseObject = (JSONObject) response;
                    // The reader is refreshed from the whole response before custom data is read.
                    Reader.getInstance().setReaderData(responseObject);

                    if (responseObject.has("custom_data")) {
                        try {
                            Object customData = responseObject.get("custom_data");
                            // JSON null reads back as JSONObject.NULL, whose text is "null", so
                            // this keeps the existing readerCustomData.
                            if (customData == null || customData.toString().equals("null")) {
                                // no custom data in response
                            } else {
                                // populate reader custom data
                                ZenvalinTokenParser.getInstance().readerCustomData = responseObject.getJSONObject("custom_data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNetworkManagerFailure(Throwable throwable) {

                    // Failure only logs; readerCustomData keeps whatever it held.
                    Log.e(TAG, "ApiRequestError = " + throwable.toString());

                    // error message may carry a JSON body with an "error" field; a timeout may have no message
                    if (throwable.getMessage() != null) {
                        try {
                            JSONObject jObj = new JSONObject(throwable.getMessage());

                            Log.e(TAG, "ApiRequestError = " + jObj.getString("error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A warning entry also goes to the app's log manager.
                    LogManager.getInstance().addLog("warning", "IssueReader", "tokenParser: request reader custom data ApiRequestError = " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    //endregion

    public String getJsReaderStatus() {
        // Meant to be loaded as a URL so the page can read isValidReader.
        return Reader.getInstance().isUserSession() ? "javascript:var isValidReader = true" : "javascript:var isValidReader = false";
    }
}
