/*
 * Small wrappers: a manifest meta-data lookup through RTools, and a check for a connected active
 * network.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldatec.account.utils.RTools;

public class Helper {

    public static String getMeteDataByKey(Activity activity, String key) {
        return RTools.getMetaDataByKey(activity, key);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as unavailable. A network that exists
        // but is not connected also gives false.
        return info != null && info.isConnected();
    }
}
