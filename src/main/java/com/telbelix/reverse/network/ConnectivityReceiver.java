/*
 * Answers whether the device currently has a connected network, using the application instance's
 * ConnectivityManager.
 */
package com.telbelix.reverse.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbelix.reverse.MyApplication;

public class ConnectivityReceiver {

    /**
     * Whether the device has an active network.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
