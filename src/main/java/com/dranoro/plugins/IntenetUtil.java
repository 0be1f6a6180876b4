/*
 * Turns the active network into one of three words the caller can compare: "none", "wifi" or
 * "mobile".
 */
package com.dranoro.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {

    /**
     * The current network: "none" without a connection, "wifi" on Wi-Fi, otherwise "mobile".
     */
    public static String GetNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi falls here, so Ethernet also reports "mobile".
        return "mobile";
    }
}
