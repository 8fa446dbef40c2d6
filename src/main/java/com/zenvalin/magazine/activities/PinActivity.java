/*
 * Collects a five-digit preview PIN and fetches preview data with it. Keystrokes go into an
 * EditText that holds focus and the keyboard, and onTextChanged copies each character into one of
 * five display boxes while checkFieldsColor highlights the next empty box. At five characters the
 * download starts through the shared DataManager, which has this activity as its listener from
 * onCreate until onDestroy. Success finishes with RESULT_OK, and failure shows the server's error
 * text and resets the entry.
 */
package com.zenvalin.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.DataManager;
import com.zenvalin.magazine.models.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends AppCompatActivity implements DataManager.DataManagerListener {
  @BindView(R.id.layoutContainer) RelativeLayout mLayoutContainer;
  @BindView(R.id.button_close) Button mButtonClose;

  @BindView(R.id.tPin0) TextView mPin0;
  @BindView(R.id.tPin1) TextView mPin1;
  @BindView(R.id.tPin2) TextView mPin2;
  @BindView(R.id.tPin3) TextView mPin3;
  @BindView(R.id.tPin4) TextView mPin4;
  @BindView(R.id.tErrorLabel) TextView mErrorLabel;

  @BindView(R.id.progressBar) ProgressBar mProgressBar;

  @BindView(R.id.tHiddenField) EditText mHiddenField;

  private TextView[] pins;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pin);
    ButterKnife.bind(this);

    // Registered before any input can arrive, so the callbacks for the download that starts at
    // five characters reach this screen.
    DataManager.getInstance().setListener(this);

    // Box order matches character positions: index i shows the i-th character of the hidden field.
    pins = new TextView[] { mPin0, mPin1, mPin2, mPin3, mPin4 };

    // The hidden field must own focus so that the keyboard shown here types into it rather than
    // into the display boxes.
    mHiddenField.requestFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.showSoftInput(mHiddenField, InputMethodManager.SHOW_IMPLICIT);

    mHiddenField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start is where the change began, and edits beyond the fifth position are ignored. Typing
        // a third digit gives start 2 and count 1, so box 2 shows s.charAt(2). A backspace from
        // three digits gives start 2 and count 0, which clears box 2.
        if (start < pins.length) {
          if (count == 1) {
            pins[start].setText(String.valueOf(s.charAt(start)));
          } else {
            pins[start].setText(null);
          }

          // The length check runs on every change, so the request fires as soon as the fifth digit
          // arrives.
          if (mHiddenField.getText().length() == 5) {
            String pin = mHiddenField.getText().toString();
            downloadDataWithPin(pin);
          }

          checkFieldsColor();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    checkFieldsColor();

  }

  private void downloadDataWithPin(String pin) {
    mProgressBar.setVisibility(View.VISIBLE);
    DataManager.getInstance().downloadDataPreviewMode(pin);
  }

  private void checkFieldsColor() {
    for (int i = 0; i < pins.length; i++) {
      TextView currentField = pins[i];

      // The box whose index equals the current length is the next to be filled and gets the
      // highlight colour. With two digits typed box 2 is highlighted, and with five none is,
      // because indices stop at 4.
      if (i == mHiddenField.getText().length()) {
        currentField.setBackgroundColor(Color.parseColor("#3D3D3D"));
      } else {
        currentField.setBackgroundColor(Color.parseColor("#0F0F0F"));
      }
    }
  }

  @Override
  protected void onDestroy() {
    // A closed screen stops receiving the download callbacks.
    if (DataManager.getInstance().getListener() == this) {
      DataManager.getInstance().setListener(null);
    }
    super.onDestroy();
  }

  private void clearFields() {
    for (TextView field : pins) {
      field.setText(null);
    }
  }

  @OnClick(R.id.button_close)
  public void closeButtonPressed(View view) {
    setResult(Activity.RESULT_CANCELED, new Intent());
    finish();
  }

  @Override
  public void onDataDownloaded() {
    // Preview data replaces a signed-in user's session, which is ended here without a
    // notification.
    if (Reader.getInstance().isUserSession()) {
      Reader.getInstance().logoutUserWithNotification(false);
    }

    mProgressBar.setVisibility(View.INVISIBLE);
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }

  @Override
  public void onDataDownloadFailed(Throwable error) {
    try {
      // The failure message is expected to be a JSON object with an "error" string. Any other
      // message ends in the catch and leaves the label text as it was.
      final JSONObject responseJSON = new JSONObject(String.valueOf(error.getLocalizedMessage()));
      mErrorLabel.setVisibility(View.VISIBLE);
      mErrorLabel.setText(responseJSON.getString("error"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    mProgressBar.setVisibility(View.INVISIBLE);
    // Clearing the hidden field fires onTextChanged once with start 0, which blanks only box 0, so
    // clearFields is needed to blank the other four.
    mHiddenField.setText(null);
    clearFields();
  }
}
