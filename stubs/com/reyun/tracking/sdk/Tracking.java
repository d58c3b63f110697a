/*
 * Each method writes one debug line under one tag and keeps no state, so the order of calls
 * changes nothing.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Reyun tracking SDK, which cannot be had here: it logs what each call gets and sends nothing.
 */
public class Tracking {
    private static final String TAG = "Tracking(stand-in)";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        Log.d(TAG, "initWithKeyAndChannelId " + appKey + " " + channelId);
    }

    public static void setLoginSuccessBusiness(String userId) {
        Log.d(TAG, "setLoginSuccessBusiness " + userId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        Log.d(TAG, "setOrder " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        Log.d(TAG, "setPayment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        Log.d(TAG, "exitSdk");
    }
}
