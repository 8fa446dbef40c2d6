/*
 * Acts as the Android Application object and as a static access point to it, setting up shared
 * services once when the process starts. onCreate runs in a fixed order: native library loader,
 * locale, the greenDAO session, in-app purchases, an initial network check, font injection, the
 * background job queue, the notification channel, analytics, an asynchronous push token fetch and
 * finally the keystore key. Other managers reach the DAO session, job manager and network flag
 * through getInstance, so they depend on onCreate having completed.
 */
package com.zenvalin.magazine.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.DaoMaster;
import com.zenvalin.magazine.models.DaoSession;
import com.zenvalin.magazine.utils.helper.KeystoreWrapper;
import com.zenvalin.magazine.utils.receivers.Reachability;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import org.greenrobot.greendao.database.Database;

public class ApplicationManager extends MultiDexApplication
{
    private static final String TAG = "ApplicationManager";

    /**
     * Assigned in the constructor, which the system calls before onCreate; getInstance returns
     * null before then.
     */
    private static ApplicationManager instance;
    private DaoSession daoSession;
    private JobManager jobManager;

    /**
     * Defaults to true until onCreate takes a real reading; setHasInternetConnection overwrites it
     * later.
     */
    private boolean hasInternetConnection = true;

    public ApplicationManager()
    {
        instance = this;
    }

    public static ApplicationManager getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        SoLoader.init(this, false);

        LocaleManager.getInstance().initialize(this);

        // create DaoSession with Dao cache
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ZenvaLin");
        // Opens or creates the database. Managers such as AnnotationManager read the session from
        // this class, so this must happen before any of them is first used.
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        InAppPurchaseManager.getInstance().initialize(ApplicationManager.this.getApplicationContext());

        // A one-time snapshot at startup; nothing in this class refreshes it apart from
        // setHasInternetConnection.
        hasInternetConnection = Reachability.hasInternet(this.getApplicationContext());

        // Installs a Calligraphy interceptor, so inflated text views get the default font unless a
        // fontPath attribute names another.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(new CalligraphyInterceptor(
            new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build());

        configureJobManager();

        /**
         * Create the default notification channel, which must be done before
         * any notifications can be posted.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists does
            // not add a second one, so this runs on every start.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Must come before any logEvent call, because AnalyticManager's handle is null until then.
        AnalyticManager.getInstance().initialize(ApplicationManager.this);

        // Retrieve the FCM token for push notifications
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>()
                {
                    @Override
                    public void onComplete(Task<String> task)
                    {
                        // On failure the token is only logged, and PushNotificationManager.token
                        // is left unchanged.
                        if (!task.isSuccessful())
                        {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // The listener runs later on completion, so the token may still be unset
                        // when onCreate returns.
                        PushNotificationManager.getInstance().token = token;
                        Log.d(TAG, "onPushNotificationTokenRefresh = " + token);
                    }
                });

        initializeKeystore();

    }

    /**
     * Any keystore failure is printed and swallowed, so startup continues without the key.
     */
    private void initializeKeystore()
    {
        try
        {
            KeystoreWrapper.getInstance().createKey(getApplicationContext());
        }
        catch (InvalidAlgorithmParameterException | KeyStoreException |
               CertificateException | NoSuchAlgorithmException | IOException |
               NoSuchProviderException exception)
        {
            exception.printStackTrace();
        }
    }

    public DaoSession getDaoSession()
    {
        return daoSession;
    }

    private void configureJobManager()
    {
        // Jobs get a custom logger tagged JOBS and a load factor of 1, the number of pending jobs
        // per consumer thread before the queue starts another consumer.
        Configuration configuration = new Configuration.Builder(this)

                .customLogger(new CustomLogger()
                {
                    private static final String TAG = "JOBS";

                    @Override public boolean isDebugEnabled()
                    {
                        // Debug logging follows the debug_mode boolean resource.
                        return getResources().getBoolean(R.bool.debug_mode);
                    }

                    @Override public void d(String text, Object... args)
                    {
                        // Messages are built with String.format, so text must be a valid format
                        // string for args.
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override public void e(Throwable t, String text, Object... args)
                    {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override public void e(String text, Object... args)
                    {
                        Log.e(TAG, String.format(text, args));
                    }

                    // Verbose messages are dropped.
                    @Override public void v(String text, Object... args)
                    {
                    }
                })

                .loadFactor(1)
                .build();

        jobManager = new JobManager(configuration);
    }

    public JobManager getJobManager()
    {
        return jobManager;
    }

    public boolean isNetworkConnected()
    {
        return hasInternetConnection;
    }

    /**
     * Lets other code update the flag that isNetworkConnected returns after startup.
     */
    public void setHasInternetConnection(boolean isHasInternet)
    {
        hasInternetConnection = isHasInternet;
    }

    public int getVersion() {
        // Returns the manifest versionCode, or stays 0 when the package lookup throws
        // NameNotFoundException.
        int v = 0;
        try
        {
            v = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0)
                        .versionCode;
        }
        catch (PackageManager.NameNotFoundException nnf)
        {
            // does nothing
        }
        return v;
    }

}
