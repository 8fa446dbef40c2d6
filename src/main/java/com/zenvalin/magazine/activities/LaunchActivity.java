/*
 * Shows the launch layout, hands the starting intent to the URL-scheme and push-notification
 * managers, then after one second opens WelcomeActivity or ShelfActivity and finishes. The
 * managers are skipped only when the intent carries both FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and
 * FLAG_ACTIVITY_NEW_TASK. The welcome screen is chosen only when the stored app-state flag was
 * never set and no user session exists; the delayed step then sets the flag true, so later
 * launches go to the shelf.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.managers.UrlSchemeManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

public class LaunchActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // Verifying if the Activity is not launched from recents.
        if (getIntent() != null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 | (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)) {
            // Handle URL Schemes to open an activity (IssueActivity/ShelfActivity)
            UrlSchemeManager.getInstance().handleIntent(this);

            // Handle Push Notification to open an issue
            PushNotificationManager.getInstance().handleIntent(this);
        }

        // Launch Handler to wait for a bit before handling user intent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            // The flag is read here before it is saved below, so this launch still sees the
            // previous value.
            boolean isNeedShowCountriesSelector = isNeedShowCountriesSelector() && !Reader.getInstance().isUserSession();

            // Mark app as opened
            SharedPreferenceManager.getInstance().saveBooleanWithKey(AppConfiguration.KEY_APP_STATE, true);

            Intent intent;
            if (isNeedShowCountriesSelector) {
                intent = new Intent(LaunchActivity.this, WelcomeActivity.class);
            } else {
                intent = new Intent(LaunchActivity.this, ShelfActivity.class);
                // CLEAR_TOP closes any activities above an existing shelf instance in the task
                // instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(intent);
            // Finishing removes the launch screen, so back does not return to it.
            finish();

        }, 1000);
    }

    private boolean isNeedShowCountriesSelector() {
        // Defaults to false when the key was never written, so a fresh install returns true.
        return (!SharedPreferenceManager.getInstance().getBooleanWithKey(AppConfiguration.KEY_APP_STATE, false));
    }


}
