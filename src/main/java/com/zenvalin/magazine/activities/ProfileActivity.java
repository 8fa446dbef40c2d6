package com.zenvalin.magazine.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.MessageManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.ValidationManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProfileActivity
 * Activity class of Profile screen
 */
public class ProfileActivity extends BasePopupActivity {

    private static final String TAG = "ProfileActivity";
    /**
     * Passed to the length check in validate(); the "******" placeholder set in loadData() is
     * exactly six characters.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 6;
    /**
     * ButterKnife binding: ButtonSave.
     */
    @BindView(R.id.button_save)
    Button bSave;
    /**
     * ButterKnife binding: Resend Button.
     */
    @BindView(R.id.button_resend)
    Button mButtonResend;
    /**
     * ButterKnife binding: Email input field.
     */
    @BindView(R.id.input_email)
    EditText mEmail;
    /**
     * ButterKnife binding: First name input field.
     */
    @BindView(R.id.input_firstname)
    EditText mFirstName;
    /**
     * ButterKnife binding: Last name input field.
     */
    @BindView(R.id.input_lastname)
    EditText mLastName;
    /**
     * ButterKnife binding: Password input field.
     */
    @BindView(R.id.input_password)
    EditText mPassword;
    /**
     * ButterKnife binding: Email label.
     */
    @BindView(R.id.label_email)
    TextView mLabelEmail;
    /**
     * ButterKnife binding: Name label.
     */
    @BindView(R.id.label_name)
    TextView mLabelName;
    /**
     * ButterKnife binding: Newsletter switch toggle bar label.
     */
    @BindView(R.id.label_newsletter)
    TextView mLabelNewsletter;
    /**
     * ButterKnife binding: Newsletter switch toggle bar.
     */
    @BindView(R.id.switch_newsletter)
    SwitchCompat mSwitchNewsletter;
    /**
     * ButterKnife binding: Progress Bar
     */
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * ButterKnife binding: Relative layout container.
     */
    @BindView(R.id.layout_container)
    RelativeLayout mLayoutContainer;

    @BindView(R.id.layout_confirm)
    RelativeLayout mLayoutConfirm;

    /**
     * BindString binding: sConfirmInfo.
     */
    @BindString(R.string.CONFIRMATION_CONFIRM_INFO)
    String sConfirmInfo;
    /**
     * BindString binding: sResendInfo.
     */
    @BindString(R.string.CONFIRMATION_RESEND_INFO)
    String sResendInfo;

    private Reader reader;
    /**
     * Starts true and is overwritten with the reader's value in loadData().
     */
    private boolean isSubscribeNewsletter = true;

    /**
     * onCreate()
     * Set the layout and view binding according to the view design.
     *
     * @param savedInstanceState Data bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate() so the value is already in place while the base class
        // creates the screen.
        screenTitle = "screen_profile";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        setupAction();

        // The profile fields start read-only; this class passes only false to enableFields().
        enableFields(false);

        // Order matters. loadData() shows the cached reader and sets the reader field, and
        // getProfile() then sends that reader's email and token and redraws when the API answers.
        loadData();
        setup();
        getProfile();
    }

    private void setupAction() {

        if (AppConfiguration.getDeviceType().equals("tablet")) {
            // Guarded because the container may be missing on some layouts.
            if (mLayoutContainer != null)
                mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                    }
                });
        }
    }

    /**
     * onDestroy()
     * Unregister self from EventBus
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * [PRESS] Close button
     * Call finish() to exit the current screen
     */
    @OnClick(R.id.button_close)
    @Optional
    public void closeButtonPressed(View view) {
        finish();
    }

    /**
     * [PRESS] Confirm button
     * No action.
     */
    @OnClick(R.id.button_confirm)
    public void confirmButtonPressed(View view) {
    }

    /**
     * [PRESS] Resend button
     * Resend a confirm message to user
     */
    @OnClick(R.id.button_resend)
    public void resendButtonPressed(View view) {
        if (checkInternetConnection()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Relies on reader, which loadData() set in onCreate(). On success the resend button
            // is hidden for the rest of this screen's life.
            NetworkManager.getInstance().userResendConfirm(reader.email, reader.token, null, new NetworkManager.NetworkManagerCallback() {
                @Override
                public void onNetworkManagerResponse(Object response) {
                    mButtonResend.setVisibility(View.GONE);
                    showToast(sResendInfo, Toast.LENGTH_LONG);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onNetworkManagerFailure(Throwable throwable) {
                    //Log error here since request failed
                    Log.e(TAG, "ApiRequestError = " + throwable.toString());

                    mProgressBar.setVisibility(View.INVISIBLE);

                    // The failure message is expected to be JSON with an "error" key. If it is
                    // not, the JSONException is caught and no toast is shown, so the user gets
                    // only the hidden progress bar.
                    String jsonString = null;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(String.valueOf(throwable.getMessage()));
                        jsonString = json.getString("error");
                        showToast(jsonString, Toast.LENGTH_LONG);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged as a warning whether or not a toast was shown.
                    LogManager.getInstance().addLog("warning", "Profile", "profile: request failed with error = " + throwable.getLocalizedMessage());
                }
            });
        }
    }


    /**
     * [PRESS] Save button
     * No action.
     */
    @OnClick(R.id.button_save)
    public void saveButtonPressed(View btnSave) {

    }

    /**
     * Click handler shared by several buttons; no action.
     */
    @OnClick({R.id.button_edit_firsname, R.id.button_edit_lastname, R.id.button_edit_email, R.id.button_edit_password})
    public void enableButton(Button button) {
    }

    /**
     * [PRESS] Sign Out button
     * Log the reader out.
     */
    @OnClick(R.id.button_signout)
    public void signoutButtonPressed(View btnSignOut) {
        logEvent("logout_reader");
        // The event is logged before logout, while the reader is still signed in.
        Reader.getInstance().logoutUser(this, true);
    }

    /**
     * Newsletter Switch changed
     * User interface switch toggle click event
     *
     * @param switchNewsletter      SwitchCompat instance.
     * @param isSubscribeNewsletter Boolean.
     */
    @OnCheckedChanged(R.id.switch_newsletter)
    public void newsletterSwitchChanged(SwitchCompat switchNewsletter, boolean isSubscribeNewsletter) {
        // Only this local flag changes; nothing here sends the new value to the server.
        if (isSubscribeNewsletter != this.isSubscribeNewsletter)
            this.isSubscribeNewsletter = isSubscribeNewsletter;
    }

    /**
     * loadData()
     * Loading data from Model - Reader.
     */
    private void loadData() {

        reader = Reader.getInstance();

        mFirstName.setText(reader.firstName);
        mLastName.setText(reader.lastName);
        mEmail.setText(reader.email);
        mSwitchNewsletter.setChecked(reader.isSubscribeNewsletter);
        // A fixed placeholder is shown instead of the real password.
        mPassword.setText("******");

        // Sync data
        isSubscribeNewsletter = reader.isSubscribeNewsletter;
        // A null first or last name appears as the text "null" in this label.
        mLabelName.setText(reader.firstName + " " + reader.lastName);
        mLabelEmail.setText(reader.email);

        // The confirm panel is only ever hidden here, never shown again, so a redraw after
        // confirmation keeps it hidden.
        if (reader.isUserConfirmed())
            mLayoutConfirm.setVisibility(View.GONE);
    }

    /**
     * getProfile()
     * Request the information from API
     * After the data is retrieved, update view to show the retrieved data.
     */
    private void getProfile() {

        mProgressBar.setVisibility(View.VISIBLE);
        NetworkManager.getInstance().userProfile(reader.email, reader.token, null, new NetworkManager.NetworkManagerCallback() {
            @Override
            public void onNetworkManagerResponse(Object response) {

                // The response is assumed to be a JSONObject; any other type throws
                // ClassCastException here.
                JSONObject data = (JSONObject) response;
                mProgressBar.setVisibility(View.INVISIBLE);

                // Saved before loadData() so the redraw reads the updated Reader singleton.
                saveToLocal(data);
                loadData();
            }

            @Override
            public void onNetworkManagerFailure(Throwable throwable) {
                //Log error here since request failed
                Log.e(TAG, "ApiRequestError = " + throwable.toString());

                mProgressBar.setVisibility(View.INVISIBLE);

                String jsonString = null;
                JSONObject json = null;
                try {
                    json = new JSONObject(String.valueOf(throwable.getMessage()));
                    jsonString = json.getString("error");
                    showToast(jsonString, Toast.LENGTH_LONG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogManager.getInstance().addLog("warning", "Profile", "profile: request failed with error = " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * setup()
     * Should be called after calling setContentView().
     * Setup some Views or values.
     */
    private void setup() {

        // When the setting is off, the label and switch are removed from layout (GONE), not just
        // made invisible.
        if (com.zenvalin.magazine.models.Bundle.getInstance().getIsShowNewsletterSetting()) {
            mLabelNewsletter.setVisibility(View.VISIBLE);
            mSwitchNewsletter.setVisibility(View.VISIBLE);
        } else {
            mLabelNewsletter.setVisibility(View.GONE);
            mSwitchNewsletter.setVisibility(View.GONE);
        }
    }

    /**
     * validate()
     * Check input field, user mail, password if correct
     *
     * @return boolean
     */
    private boolean validate() {

        boolean valid = false;
        String errorMsg = null;

        // The email is checked before the password, and only the first failing field's message is
        // shown.
        if (!ValidationManager.isValidEmail(mEmail.getText().toString())) {
            errorMsg = MessageManager.messageCheckField("Email");
        } else if (!ValidationManager.isValidLength(mPassword.getText().toString(), MINIMUM_PASSWORD_LENGTH)) {
            errorMsg = MessageManager.messageCheckField("Password");
        } else {
            valid = true;
        }

        if (!valid)
            showToast(errorMsg, Toast.LENGTH_LONG);

        return valid;
    }

    /**
     * enableFields()
     * Enable or disable the input fields.
     *
     * @param enable boolean
     */
    private void enableFields(boolean enable) {

        mFirstName.setEnabled(enable);
        mLastName.setEnabled(enable);
        mEmail.setEnabled(enable);
        mPassword.setEnabled(enable);
    }

    /**
     * clearFieldsFocus()
     * Clear input field view focus.
     * Make view remove focus.
     */
    private void clearFieldsFocus() {

        mFirstName.clearFocus();
        mLastName.clearFocus();
        mEmail.clearFocus();
        mPassword.clearFocus();
    }

    /**
     * saveToLocal()
     * Store the reader data returned by the API.
     *
     * @param data Reader data as JSONObject.
     */
    private void saveToLocal(JSONObject data) {
        Reader.getInstance().setReaderData(data);
    }

    /**
     * onEventMainThread()
     * Close this screen when the user session changes.
     *
     * @param event UserSessionChangedEvent instance.
     */
    @Subscribe
    public void onEventMainThread(UserSessionChangedEvent event) {
        // Any session change, whether login or logout, closes this screen.
        finish();
    }

}
