/*
 * Callback interfaces for the helper layer, which pass AuthInfo, InitInfo and PayInfo objects
 * rather than loose strings.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

public class Listener {

    public interface InitListener {
        void onInitSuccess(InitInfo initInfo);

        void onInitFailed(String reason);

        void onLogoutSuccess();

        void onSwitchAccountSuccess(AuthInfo authInfo);

        void onSwitchAccountFailed(String reason);
    }

    public interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);

        /**
         * Implementations must use this exact name, lowercase l included.
         */
        void onloginFailed(String reason);

        void onLoginCancel();
    }

    public interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String reason);

        void onPayCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface ExitListener {
        void onExitSuccess();

        void onExitCancel();
    }
}
