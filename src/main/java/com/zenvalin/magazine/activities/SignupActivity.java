/*
 * Collects first name, last name, email and password in a popup form and submits them through
 * NetworkManager.userSignUp once validate() passes and a connection is available. validate()
 * checks the fields in a fixed order and toasts only the first problem. A failed request hides the
 * progress bar, toasts the server's "error" text and logs a warning. Other buttons close the form
 * or switch to SigninActivity, and on tablets a tap on the container also closes it.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.MessageManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.ValidationManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BasePopupActivity {
  private static final String TAG = "SignupActivity";
  /**
   * Passed to ValidationManager.isValidLength for the password field.
   */
  private static final int MINIMUM_PASSWORD_LENGTH = 6;

  /**
   * Nullable because the layout may not contain this container; setupAction checks it before use.
   */
  @BindView(R.id.layout_container) @Nullable RelativeLayout mLayoutContainer;
  @BindView(R.id.input_firstname) EditText mFirstName;
  @BindView(R.id.input_lastname) EditText mLastName;
  @BindView(R.id.input_email) EditText mEmail;
  @BindView(R.id.input_password) EditText mPassword;
  @BindView(R.id.progress_bar) ProgressBar mProgressBar;
  @BindView(R.id.text_message) TextView mTextMessage;

  @BindString(R.string.SIGNUP_FIRSTNAME) String sName;
  @BindString(R.string.SIGNUP_EMAIL) String sEmail;
  @BindString(R.string.SIGNUP_PASSWORD) String sPassword;

  /**
   * Stays null when no shelf instance is registered or its reference was cleared.
   */
  private ShelfActivity shelfActivity;
  private String firstName;
  private String lastName;
  private String email;
  private String password;
  private boolean isRedeemCode;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);
    ButterKnife.bind(this);
    // Defaults to false when the extra is absent.
    isRedeemCode = getIntent().getBooleanExtra("isRedeemCode", false);

    setup();
    setupAction();
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Optional @OnClick(R.id.button_close) public void closeButtonPressed(View v) {
    finish();
  }

  @OnClick(R.id.button_signup) public void signupButtonPressed(View v) {
    boolean isValidSignup = validate();
    // validate() runs first and shows its own toast. Because && short-circuits, the connection is
    // only checked for a valid form.
    if (isValidSignup && checkInternetConnection()) {
      mProgressBar.setVisibility(View.VISIBLE);

      // The field values are copied at submit time, so edits made after pressing the button don't
      // change the request.
      firstName = mFirstName.getText().toString();
      lastName = mLastName.getText().toString();
      email = mEmail.getText().toString();
      password = mPassword.getText().toString();


      NetworkManager.SignupParameters signupParameters = new NetworkManager.SignupParameters(
              firstName,
              lastName,
              email,
              password
      );
      NetworkManager.getInstance().userSignUp(signupParameters, new NetworkManager.NetworkManagerCallback() {
        @Override public void onNetworkManagerResponse(Object object) {
          JSONObject response = (JSONObject) object;
        }

        @Override public void onNetworkManagerFailure(Throwable t) {
          Log.e(TAG, "ApiRequestError = " + t.toString());
          // The spinner is hidden before parsing, so it goes away even when the error text can't
          // be read.
          mProgressBar.setVisibility(View.INVISIBLE);

          try {
            // getString throws when the "error" key is missing, and a message that isn't JSON, or
            // is null, makes the constructor fail. Both cases land in the catch with no toast, but
            // the warning below is still logged.
            JSONObject errorMessage = new JSONObject(String.valueOf(t.getMessage()));
            String message = errorMessage.getString("error");
            showToast(message, Toast.LENGTH_SHORT);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          String text = "signup: request failed with error = " + t.getLocalizedMessage();
          LogManager.getInstance().addLog("warning", "SignUp", text);
        }

      });
    }
  }

  @OnClick({R.id.button_login, R.id.button_trigger_signin}) public void signinButtonPressed(View v) {
    // The new SigninActivity gets no extras, so both of its access flags are false and a
    // successful sign-in takes the shelf path in its close().
    finish();
    Intent intent = new Intent(this, SigninActivity.class);
    startActivity(intent);
  }

  private void setup() {
    WeakReference<ShelfActivity> weakReference = ActivityManager.getInstance().getShelfActivityInstance();
    if (weakReference != null) {
      shelfActivity = weakReference.get();
    }

    String customText = com.zenvalin.magazine.models.Bundle.getInstance().getAppCustomSignupText();
    // A null or empty custom text leaves mTextMessage with whatever visibility the layout gives
    // it.
    if (customText != null && customText.length() > 0) {
      mTextMessage.setVisibility(View.VISIBLE);
      mTextMessage.setText(customText);
    }
  }

  private void setupAction() {
    // Only tablets that have the container get tap-to-close, which finishes with a fast fade.
    if (AppConfiguration.getDeviceType().equals("tablet") && mLayoutContainer != null) {
      mLayoutContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
        }
      });
    }
  }

  private boolean validate() {
    boolean isValidSignup = true;
    String message = null;

    // The checks run on first name (length 2), then email, then password; the last name is never
    // checked. Only the first failure sets message, so a bad email together with a short password
    // toasts only the email field.
    if (!ValidationManager.isValidLength(mFirstName.getText().toString(), 2)) {
      isValidSignup = false;
      message = MessageManager.messageCheckField(sName);
    } else if (!ValidationManager.isValidEmail(mEmail.getText().toString())) {
      isValidSignup = false;
      message = MessageManager.messageCheckField(sEmail);
    } else if (!ValidationManager.isValidLength(mPassword.getText().toString(), MINIMUM_PASSWORD_LENGTH)) {
      isValidSignup = false;
      message = MessageManager.messageCheckField(sPassword);
    }

    if (!isValidSignup) {
      // message is non-null here because each failing branch sets it.
      showToast(message, Toast.LENGTH_SHORT);
    }
    return isValidSignup;
  }
}
