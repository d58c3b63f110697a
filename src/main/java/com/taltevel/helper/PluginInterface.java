/*
 * A singleton that receives login, payment and logout events as they occur and writes each one to
 * the helper log under its tag.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;

/**
 * Tells plugins of the platform's events. No plugin is registered here, so each event is logged.
 */
public class PluginInterface {
    private final static PluginInterface _instance = new PluginInterface();

    public static PluginInterface getInstance() {
        return _instance;
    }

    public void notifyLoginBefore(LoginParams loginParams) {
        Logger.d("notifyLoginBefore");
    }

    public void notifyLoginSuccess(AuthInfo authInfo) {
        // authInfo must not be null, because its name is read for the log line. The same holds for
        // payInfo in notifyPaySuccess.
        Logger.d("notifyLoginSuccess " + authInfo.getName());
    }

    public void notifyLoginFailed(String reason) {
        Logger.d("notifyLoginFailed " + reason);
    }

    public void notifyPayBefore(PayParams payParams) {
        // Logs the whole PayParams through its toString, so all six fields appear.
        Logger.d("notifyPayBefore " + payParams);
    }

    public void notifyPaySuccess(PayInfo payInfo) {
        Logger.d("notifyPaySuccess " + payInfo.getProductId());
    }

    public void notifyPayFailed(String reason) {
        Logger.d("notifyPayFailed " + reason);
    }

    public void notifyLogout() {
        Logger.d("notifyLogout");
    }
}
