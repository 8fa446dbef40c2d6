/*
 * Shows a form where the user enters a redeem code, checks it locally, and sends it to the server
 * through NetworkManager. onCreate binds the views and takes the shelf activity, when
 * ActivityManager has one, out of its weak reference. It also forces the code input to upper case.
 * Pressing the redeem button runs validation, then the connectivity check, then the request. On
 * success the shelf is refreshed and the popup closes; on failure an error read from the response
 * message is toasted and a warning is logged.
 */
package com.zenvalin.magazine.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends BasePopupActivity {
	
	private final static String TAG                    = "ForgotPasswordActivity";
	/**
	 * Passed to ValidationManager.isValidLength as the length a code is checked against before any
	 * request is made.
	 */
	private static final int MINIMUM_REDEEM_CODE_LENGTH  = 8;
    
	@BindView(R.id.layout_container) RelativeLayout mLayoutContainer;
    @BindView(R.id.input_redeem_code) EditText mRedeemCode;
	@BindView(R.id.progress_bar) ProgressBar mProgressBar;

	/**
	 * Held strongly once read from the weak reference. It is null when no shelf activity is
	 * available, and then nothing is refreshed after a successful redeem.
	 */
	private ShelfActivity shelfActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem);
		ButterKnife.bind(this);

		WeakReference<ShelfActivity> shelfActivityInstance = ActivityManager.getInstance().getShelfActivityInstance();
		if (shelfActivityInstance != null) {
			shelfActivity = shelfActivityInstance.get();
		}

		// Appends AllCaps to the existing filters instead of replacing them, so filters set in the
		// layout still apply, in their original order, with AllCaps last.
		InputFilter[] filters = mRedeemCode.getFilters();
		InputFilter[] allCapsFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, allCapsFilters, 0, filters.length);
		allCapsFilters[filters.length] = new InputFilter.AllCaps();
		mRedeemCode.setFilters(allCapsFilters);

		setupAction();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Optional
	@OnClick(R.id.button_close)
	public void closeButtonPressed(View v) {
		finish();
	}
	
	/**
     * Redeem code button pressed: validates the code and sends it to the server
     */
    @OnClick(R.id.button_redeem_code)
    public void redeemCodeButtonPressed(View v) {
    	// Validation runs before the connectivity check, so an invalid code shows its field
    	// message even when offline.
    	if (!validate())
            return;

        if (!checkInternetConnection())
            return;

        mProgressBar.setVisibility(View.VISIBLE);
    	
    	// Zero means no reader session, and reader_id is then left out, so the request carries
    	// only the code.
    	long readerId= 0;
    	if(Reader.getInstance().isUserSession()){
    		readerId = Reader.getInstance().id;
    	}
    	
        String code = mRedeemCode.getText().toString();
     
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        if (readerId > 0)
        	params.put("reader_id", readerId);
        
        //make the API request
        NetworkManager.getInstance().userRedeem(params, new NetworkManager.NetworkManagerCallback() {
			
			@Override
			public void onNetworkManagerResponse(Object result) {
				// The progress bar shown before the request is hidden on both outcomes.
				mProgressBar.setVisibility(View.INVISIBLE);
				if(shelfActivity != null){
                    shelfActivity.refresh();
	            }
                finish();
			}
			
			@Override
			public void onNetworkManagerFailure(Throwable error) {
				Log.e(TAG, "ApiRequestError = " + error.toString());
				mProgressBar.setVisibility(View.INVISIBLE);
				try {
					// The failure message is read as a JSON object holding an error string. A null
					// message becomes text that is not a JSON object, and any parse failure skips
					// the toast, though the warning below is still logged.
					JSONObject object = new JSONObject(String.valueOf(error.getMessage()));
					String errorMessage = object.getString("error");
					showToast(errorMessage, Toast.LENGTH_SHORT);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
				
				LogManager.getInstance().addLog("warning", "Redeem", "redeem: request failed with error = " + error.getLocalizedMessage());
			}
		});
    }

	private void setupAction() {
		// On tablets, a tap on the container closes the popup with a fade. On other devices, or
		// when the layout has no container, no listener is attached.
		if (AppConfiguration.getDeviceType().equals("tablet")) {
			if (mLayoutContainer != null) {
				mLayoutContainer.setOnClickListener(v -> {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                });
			}
		}
	}
    
	/**
     * Validates the form fields
     */
    private boolean validate() {
        // Only the code field is checked. A failure builds a message naming the field and shows it
        // as a short toast before returning false.
        boolean valid = true;
        String errorMessage = null;

        //Redeem Code
        if(!ValidationManager.isValidLength(mRedeemCode.getText().toString(), MINIMUM_REDEEM_CODE_LENGTH)){
            errorMessage = MessageManager.messageCheckField("Redeem Code");
            valid = false;
        }
        
        if (!valid)
            showToast(errorMessage, Toast.LENGTH_SHORT);
        
        return valid;
    }
}
