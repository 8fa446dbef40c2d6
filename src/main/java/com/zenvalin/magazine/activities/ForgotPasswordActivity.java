/*
 * Popup screen that asks for an email address and requests a password reset. The forgot button
 * validates the email and checks connectivity, then shows a progress bar and calls the network
 * manager. On success the field is cleared and a dialog is shown whose OK button closes the
 * screen. On failure the progress bar is hidden, the "error" field of a JSON error message is
 * shown as a toast, and a warning is logged. On tablets, tapping the container background also
 * closes the screen with a fade.
 */
package com.zenvalin.magazine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.MessageManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.ValidationManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BasePopupActivity {
    private static final String TAG = "ForgotPasswordActivity";

    @BindView(R.id.layout_container) RelativeLayout mLayoutContainer;
    @BindView(R.id.input_email) EditText mEmail;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    /**
     * Resolved by the binding class when the activity is bound.
     */
    @BindString(R.string.ALERT_MESSAGE_TITLE) String sInformationTitle;
    @BindString(R.string.TITLE_OK) String sTitleOk;

    @BindString(R.string.FORGOT_PASSWORD_MESSAGE) String sForgotPasswordMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        setupAction();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.button_close)
    @Optional
    public void backButtonPressed(View view) {
        finish();
    }

    @OnClick(R.id.button_forgot)
    public void forgotButtonPressed(View view) {
        // Short-circuit order: an invalid email shows its toast and returns false before
        // connectivity is checked.
        if (validate() && checkInternetConnection()) {
            mProgressBar.setVisibility(View.VISIBLE);

            NetworkManager.ForgotPasswordParameters parameters = new NetworkManager.ForgotPasswordParameters(mEmail.getText().toString());
            NetworkManager.getInstance().userForgotPassword(parameters,  new NetworkManager.NetworkManagerCallback() {
                @Override
                public void onNetworkManagerResponse(Object object) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // The field is cleared before the dialog appears, so the address is gone even
                    // if the dialog is dismissed without OK.
                    clearFields();

                    // Alert the user that he will receive a password reset by email.
                    new AlertDialog.Builder(ForgotPasswordActivity.this)
                            .setTitle(sInformationTitle)
                            .setMessage(sForgotPasswordMessage)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNeutralButton(sTitleOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).show();
                }

                @Override
                public void onNetworkManagerFailure(Throwable error) {
                    Log.e(TAG, "ApiRequestError = " + error.toString());

                    // Remove the loader.
                    mProgressBar.setVisibility(View.INVISIBLE);

                    // Show the error message.
                    try {
                        // String.valueOf turns a null message into "null", which does not parse as
                        // JSON and lands in the catch, so no toast is shown but the warning below
                        // is still logged.
                        JSONObject jsonObject = new JSONObject(String.valueOf(error.getMessage()));
                        String errorMessage = jsonObject.getString("error");

                        showToast(errorMessage, Toast.LENGTH_LONG);

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                    // Runs whether or not the error message could be parsed.
                    String eventMessage = "forgotPassword: request failed with error = " + error.getLocalizedMessage();
                    LogManager.getInstance().addLog("warning", "ForgotPassword", eventMessage);
                }
            });
        }
    }

    private void setupAction() {
        String deviceType = AppConfiguration.getDeviceType();
        // Only tablets get tap-outside-to-close; mLayoutContainer is bound as optional, so it may
        // be null.
        if (deviceType.equals("tablet")) {
            if (mLayoutContainer != null) {
                mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                    }
                });
            }
        }
    }

    /**
     * For example, an input of "abc" fails the email check, so the message built for "Email" is
     * shown as a toast and false is returned.
     */
    private boolean validate() {
        String message = null;
        boolean result = true;

        // Check if the email field is valid.
        if (!ValidationManager.isValidEmail(mEmail.getText().toString())) {
            message = MessageManager.messageCheckField("Email");
            result = false;
        }

        // Show toast error message.
        if (!result) {
            showToast(message, Toast.LENGTH_LONG);
        }
        return result;
    }

    private void clearFields() {
        // Setting null empties the text field.
        mEmail.setText(null);
    }
}
