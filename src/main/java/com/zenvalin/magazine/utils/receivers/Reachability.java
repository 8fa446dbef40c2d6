/*
 * Listens for connectivity broadcasts and publishes whether the device can go online. onReceive
 * compares the state last stored in ApplicationManager with the result of hasInternet and
 * publishes only when they differ. hasInternet also starts a background socket probe, and that
 * probe publishes its own result later on the main thread. A single broadcast can therefore lead
 * to more than one publication. Every publication goes through sendNotification, which updates
 * ApplicationManager and then posts a ReachabilityChangedEvent on the default EventBus.
 */
package com.zenvalin.magazine.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.utils.events.ReachabilityChangedEvent;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class Reachability extends BroadcastReceiver {

    /**
     * Probe task that counts the backend as reachable when a TCP connect to host:port succeeds
     * within the timeout.
     */
    private static class CheckHostAvailable extends AsyncTask<Void, Void, Boolean> {

        // Options
        String host = AppConfiguration.backendHost("www.google.com");
        /**
         * Host and port are resolved once per task instance; when the backend property is set they
         * are the backend's, otherwise the given defaults.
         */
        int port = AppConfiguration.backendPort(80);
        /**
         * Milliseconds, applied only to connect; the DNS lookup before it is not bounded by this
         * value.
         */
        int timeout = 1000 ;

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // The socket is opened only to test the connection; nothing is sent, and
                // try-with-resources closes it on both success and failure.
                try (Socket socket = new Socket()){
                    InetAddress inetaddress = InetAddress.getByName(host);
                        socket.connect(new InetSocketAddress(inetaddress, port), timeout);
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

        }

        @Override
        protected void onPostExecute(Boolean reachable) {
            super.onPostExecute(reachable);
            // Publish the reachability result
            sendNotification(reachable);
        }

    }

    private static final String TAG = "Reachability";
    boolean previousState;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Last published state, read fresh on each broadcast.
        previousState = ApplicationManager.getInstance().isNetworkConnected();

        // Any action other than CONNECTIVITY_ACTION counts as offline for the comparison below.
        boolean currentState = false;
        if (Objects.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)){
           currentState = hasInternet(context);
        }

        // Example: previous true and current true publishes nothing here, though the probe started
        // by hasInternet still publishes when it finishes.
        if (previousState != currentState) {
            sendNotification(currentState);
        }
    }


    /**
     * Returns true as soon as the active network is Wi-Fi or mobile and connected or connecting,
     * before the host probe has answered; any other network type counts as offline.
     */
    public static boolean hasInternet(Context ctx) {
        Boolean hasInternet = false;
        ConnectivityManager conman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo netInfo = null;
       if(conman != null){
            netInfo = conman.getActiveNetworkInfo();
        }
        if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                && netInfo.isConnectedOrConnecting()) {
            hasInternet = true;
            // A fresh task is needed on each call, because an AsyncTask instance can execute only
            // once.
            new CheckHostAvailable().execute();

        } else {
            Log.i(TAG, "Device not connected to Network");
            // Publishes false right away, so onReceive may publish false a second time when the
            // stored state was true.
            sendNotification(false);
        }
        return hasInternet;
    }

    /**
     * The shared flag is set before posting, so subscribers that read ApplicationManager see the
     * new value.
     */
    private static void sendNotification(boolean state){
        // Broadcast eventbus
        ApplicationManager.getInstance().setHasInternetConnection(state);
        EventBus.getDefault().post(new ReachabilityChangedEvent(state));
    }
}
