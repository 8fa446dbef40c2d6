/*
 * Shared parent for the app's screens. On create it wraps the context for ViewPump, registers for
 * event bus messages and connectivity broadcasts, and logs the screen title; on destroy it tears
 * those registrations down. Connectivity checks, on resume or on demand, start a retry loop that
 * shows a reconnect banner and waits longer before each attempt. The loop ends when a reachability
 * event finds the network back, which hides the banner and resets the delay. It also offers a
 * modal web view launcher, toasts and a no-connection dialog, and it recreates the screen when a
 * localization event arrives.
 */
package com.zenvalin.magazine.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.utils.events.LocalizationEvent;
import com.zenvalin.magazine.utils.events.ReachabilityChangedEvent;
import com.zenvalin.magazine.utils.receivers.Reachability;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {
    /**
     * The broadcast action the reachability receiver is registered for.
     */
    static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    // ============= Components

    @BindView(R.id.layout_reconnect) LinearLayout mLayoutReconnect;
    @BindView(R.id.textview_reconnect) TextView mTextReconnect;
    @BindView(R.id.progressbar_reconnect) ProgressBar mProgressBarReconnect;

    @BindString(R.string.TITLE_OK) String sYes;
    @BindString(R.string.TITLE_CANCEL) String sNo;
    @BindString(R.string.INTERNET_CONNECTION_UNAVAILABLE_TITLE) String sNoConnectionTitle;
    @BindString(R.string.INTERNET_CONNECTION_UNAVAILABLE_MESSAGE) String sNoConnection;
    @BindString(R.string.INTERNET_CONNECTION_RECONNECTING_TITLE) String sConnectionReconnectTitle;

    private Reachability reachability;

    public static final int TOAST_TEXT_SIZE = 26;

    /**
     * Subclasses set this before super.onCreate; when it is null, no screen event is logged.
     */
    protected String screenTitle;
    /**
     * Base step in milliseconds; the wait before a retry is this value times the retry counter.
     */
    private int reconnectInternetConnectionDelay = 2000;
    private int reconnectInternetConnectionCounter = 1;
    /**
     * Zero at first, so the first reconnect check runs right away.
     */
    private int reconnectInternetConnectionDelayTime = 0;
    /**
     * Keeps at most one reconnect runnable pending. It is cleared only when a reachability change
     * is handled.
     */
    private boolean isReconnectingInternetConnection;
    /**
     * Created on the thread running the activity, so its runnables touch views on that thread.
     * Pending ones are dropped on destroy.
     */
    private final Handler reconnectHandler = new Handler();

    // ============== Activity Override

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every subclass.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base onCreate
        super.onCreate(savedInstanceState);
        // Setup activity's components
        setup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the bus and the receiver and drops pending retries, so nothing runs against
        // a destroyed screen.
        destroyComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Testing for network reachability
        testInternetConnection();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // ============== Components

    private void destroyComponents() {
        removeEventBus();
        removeInternetReachAbility();
        reconnectHandler.removeCallbacksAndMessages(null);
    }

    private void setup() {
        setupComponents();
        logEvent();
    }

    private void logEvent(){
        if(screenTitle != null){
            logEvent(screenTitle);
        }
    }

    private void setupComponents() {
        setupEventBus();
        setupInternetReachAbility();
    }

    private void setupEventBus() {
        // The check avoids a duplicate registration, which the event bus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setupInternetReachAbility() {
        reachability = new Reachability();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_CHANGE);

        registerReceiver(reachability, intentFilter);
    }

    private void removeInternetReachAbility() {
        // Pairs with the registration made in onCreate; the receiver must have been registered for
        // this call to succeed.
        unregisterReceiver(reachability);
    }

    private void removeEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // ============== Tracking

    protected void logEvent(String event) {
        AnalyticManager.getInstance().logEvent(event);
    }

    protected void logEvent(String event, Bundle params) {
        AnalyticManager.getInstance().logEvent(event, params);
    }

    public void openModalWebView(String url) {
        boolean isValidUrl = URLUtil.isValidUrl(url);
        // URLUtil rejects null and malformed addresses. Valid ones go through the share manager's
        // updateUrl before being passed as the url extra.
        if (url != null && isValidUrl) {
            String urlParam = ShareManager.getInstance().updateUrl(url);
            Intent intent = new Intent(this, ModalActivity.class);
            intent.putExtra("url", urlParam);
            startActivity(intent);
        } else {
            showToast("url = " + url + ", is not valid", Toast.LENGTH_LONG);
        }
    }

    public void showToast(String message, int duration) {
        // The application context is used so the toast does not hold on to this activity.
        Toast toast = Toast.makeText(ApplicationManager.getInstance().getApplicationContext(), message, duration);
        toast.show();
    }

    // ============== Internet Connection

    public boolean checkInternetConnection() {
        // When offline, this starts the retry loop and shows the dialog. The caller gets the
        // status sampled before either.
        boolean isNetworkConnected = ApplicationManager.getInstance().isNetworkConnected();

        if (isNetworkConnected == false) {
            reconnectInternetConnection();
            openConnectionDialog();
        }
        return isNetworkConnected;
    }

    public void openConnectionDialog() {
        // Skips the dialog while the activity is finishing, when showing a window on it is no
        // longer valid.
        if(isFinishing() == false) {
            new AlertDialog.Builder(this)
                    .setTitle(sNoConnectionTitle)
                    .setMessage(sNoConnection)
                    .setPositiveButton(sYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Going to device's Wi-Fi settings after clicking the positive button
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(sNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only dismiss the dialog
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Unlike checkInternetConnection, this only starts the retry loop and shows no dialog.
     */
    public void testInternetConnection() {
        boolean isNetworkConnected = ApplicationManager.getInstance().isNetworkConnected();
        if (isNetworkConnected == false) {
            reconnectInternetConnection();
        }
    }

    // ============== Servers Reachability

    public void reconnectInternetConnection() {
        // Worked delays: the first run waits 0 ms and raises the counter to 2, so the next wait is
        // 4000 ms, then 6000, then 8000, until a connected status resets them.
        if (isReconnectingInternetConnection == false) {
            isReconnectingInternetConnection = true;
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final boolean isNetworkConnected = ApplicationManager.getInstance().isNetworkConnected();

                    if (isNetworkConnected == false) {
                        // Each banner view is checked for null before use, and the banner only
                        // appears while the status is still offline.
                        if (mLayoutReconnect != null) mLayoutReconnect.setVisibility(View.VISIBLE);
                        if (mTextReconnect != null) mTextReconnect.setText(sConnectionReconnectTitle);
                        if (mProgressBarReconnect != null) mProgressBarReconnect.setVisibility(View.VISIBLE);
                    }
                    // Each retry waits longer than the previous one
                    ++reconnectInternetConnectionCounter;
                    reconnectInternetConnectionDelayTime = reconnectInternetConnectionDelay * reconnectInternetConnectionCounter;
                    // The returned value is not used here; the loop continues when a reachability
                    // event calls handleNetworkStatus.
                    Reachability.hasInternet(getApplicationContext());
                }
            }, reconnectInternetConnectionDelayTime);
        }
    }

    /**
     * Delivered on the posting thread, which is the event bus default.
     */
    @Subscribe()
    public void onEventMainThread(ReachabilityChangedEvent event) {
        handleNetworkStatus();
    }

    public void handleNetworkStatus() {
        // Clearing the flag first lets the following reconnect call schedule a new retry.
        isReconnectingInternetConnection = false;

        boolean isNetworkConnected = ApplicationManager.getInstance().isNetworkConnected();

        if (isNetworkConnected == false) {
            reconnectInternetConnection();
        } else {
            if (mLayoutReconnect != null && mLayoutReconnect.getVisibility() == View.VISIBLE) {
                mLayoutReconnect.setVisibility(View.GONE);
            }
            // Back online: the next outage starts again with an immediate check and the base step.
            reconnectInternetConnectionDelayTime = 0;
            reconnectInternetConnectionCounter = 1;
        }
    }

    @Subscribe
    public void onEventMainThread(LocalizationEvent event) {
        onLocalizationChanged();
    }

    public void onLocalizationChanged() {
        // Recreating reloads the screen, so strings bound from resources pick up the new locale.
        recreate();
    }
}
