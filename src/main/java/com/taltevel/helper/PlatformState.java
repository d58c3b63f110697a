/*
 * Wraps the LK platform calls for init, login, payment, logout, exit and the user center behind
 * one shared instance. Each platform callback is forwarded to the caller's listener, and the login
 * and pay outcomes also go to PluginInterface. init must run first, because it stores three things
 * the later calls rely on: the Activity used for runOnUiThread, the init listener that the logout,
 * account-switch and dialog callbacks reach, and the main-looper Handler that enterGame posts to.
 * enterGame checks the player's age and time flags and, when needed, starts a Timer that polls the
 * remaining play time each minute and posts dialog requests to that Handler. Several
 * end-of-session callbacks and onDestroy cancel that Timer.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldatec.account.utils.RTools;
import com.taldatec.account.widget.AntiDialog;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.MD5;
import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlatformState {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the fields below.
     */
    private final static PlatformState _instance = new PlatformState();
    private Activity mActivity;
    /**
     * Sent as "0" on the first remaining-time query and as "1" afterwards. It is cleared inside
     * the first callback and never set back to true by this class, so a later enterGame call
     * starts with "1".
     */
    boolean isFirstCheck = true;
    int i = 0;
    /**
     * Assigned only inside init's UI-thread runnable. The logout-finish callback, the
     * account-switch callbacks and the dialog's positive button all call it, so those paths depend
     * on init having run.
     */
    private Listener.InitListener mInitListener;

    public static PlatformState getInstance() {
        return _instance;
    }

    /**
     * Stores the activity at once, then does the rest on the UI thread so that the Handler and the
     * platform init are created there. Because the listener field is set inside that runnable, it
     * may still be null right after init returns when init is called off the UI thread.
     */
    public void init (Activity activity, final Listener.InitListener listener){
        Logger.i("call init method.");
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInitListener = listener;
                // Bound to the main looper, so messages sent from the Timer thread in enterGame
                // open the dialog on the main thread. arg1 carries a string resource id and arg2
                // the dialog type.
                mHandler = new Handler(Looper.getMainLooper()){
                    // Captures the activity present when init ran. If that activity has been
                    // collected, messages are dropped instead of opening a dialog, although
                    // openAntiDialog itself uses the current mActivity field.
                    private final WeakReference<Activity> wr = new WeakReference<>(mActivity);
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (wr.get() != null) {
                            openAntiDialog(msg.arg1, msg.arg2);
                        }
                    }
                };
                // The game id is read through Helper under the key GameId and passed unchanged to
                // the platform init.
                String gameId = Helper.getMeteDataByKey(mActivity, "GameId");
                Logger.i("gameId="+gameId);
               LKPlatform.LKInit(mActivity, gameId, new LKListener.LKInitListener() {
                    
                    @Override
                    public void onLogoutFinish() {
                        // Stops the play-time polling so that no time dialog appears for a session
                        // that has ended.
                        if (timer != null) {
                            timer.cancel();
                            Logger.i("onDestroy.timer.cancel()");
                        }
                        mInitListener.onLogoutSuccess();
                    }
                    
                    @Override
                    public void onInitFinish() {
                        // Uses the listener parameter directly, which is the same object stored in
                        // mInitListener.
                        listener.onInitSuccess(new InitInfo(false, true));
                    }
                    
                    @Override
                    public void onInitFailed() {
                        listener.onInitFailed("");
                    }
                    
                    @Override
                    public void onSwitchAccountSuccess(String username, String userId,
                                                       String token) {
                        // Only this switch callback checks mInitListener for null. On success,
                        // polling is stopped and the caller receives the username together with
                        // the platform token.
                        if (mInitListener != null){
                            if (timer != null) {
                                timer.cancel();
                                Logger.i("onDestroy.timer.cancel()");
                            }
                            mInitListener.onSwitchAccountSuccess(new AuthInfo(username, token));
                        } else {
                            Logger.d("mInitListener is null !");
                        }
                    }
                    
                    @Override
                    public void onSwitchAccountFailed(String reason) {
                        mInitListener.onSwitchAccountFailed(reason);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread through mActivity, so init must have been called first.
     * PluginInterface hears about the attempt before the network check, and each outcome (success,
     * failure, cancel, no network) is reported to both the listener and PluginInterface.
     */
    public void login(final Activity context, LoginParams loginParams, final Listener.LoginListener listener){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginInterface.getInstance().notifyLoginBefore(loginParams);
                if (Helper.isNetworkAvailable(context)) {
                    LKPlatform.LKLogin(mActivity, new LKListener.LKLoginListener() {
                        @Override
                        public void onLoginSuccess(String name, String uid, String token) {
                            // For the two listed package names, the token passed on is not the
                            // platform token but the MD5 of the name, a space and the stored
                            // password; for example, name "bob" hashes "bob " followed by the
                            // password. Any exception while building it is turned into a login
                            // failure.
                            if (TextUtils.equals(context.getPackageName(), "com.lk.arthur") ||
                                    TextUtils.equals(context.getPackageName(), "com.lk.hero")){
                                try {
                                    AuthInfo authInfo = new AuthInfo(name, MD5.getMD5(name + " " + AppEnvironment.getInstance().getUserInfo().getPassword()));
                                    if (listener != null) listener.onLoginSuccess(authInfo);
                                    PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onloginFailed("");
                                    PluginInterface.getInstance().notifyLoginFailed("");
                                }
                            } else {
                                // Other packages pass the platform's own token through unchanged.
                                AuthInfo authInfo = new AuthInfo(name, token);
                                if (listener != null) listener.onLoginSuccess(authInfo);
                                PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                            }
                        }

                        @Override
                        public void onLoginFailed(String reason) {
                            // The listener gets an empty reason, while PluginInterface gets the
                            // platform's reason.
                            listener.onloginFailed("");
                            PluginInterface.getInstance().notifyLoginFailed(reason);
                        }

                        @Override
                        public void onLoginCancel() {
                            listener.onLoginCancel();
                            PluginInterface.getInstance().notifyLoginFailed("Login cancel.");
                        }
                    });
                } else {
                    listener.onloginFailed("");
                    PluginInterface.getInstance().notifyLoginFailed("Network not available.");
                }
            }
        });
    }

    /**
     * Passes the host Activity's result through to the platform unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKPlatform.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The params are logged before the UI-thread hop. The payment is started from mActivity's UI
     * thread but shown with the given activity.
     */
    public void pay(final Activity activity, final PayParams payParams, final Listener.PayListener listener){
        Logger.d("Pay params="+payParams.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginInterface.getInstance().notifyPayBefore(payParams);
                // The text before the first colon of attach becomes the shared User.serverId; for
                // example, "s3:order42" gives "s3". Without a colon the previous serverId is kept,
                // and the full attach string is still sent as the custom info.
                String customInfo = payParams.getAttach();
                if (customInfo != null && customInfo.contains(":")) {
                    Logger.d("CustomInfo="+customInfo);
                    User.serverId = customInfo.split(":")[0];
                }
                LKPlatform.lkPay(activity, payParams.getAmount(), payParams.getProductName(), 
                        User.serverId, payParams.getProductDesc(), payParams.getAttach(), new LKListener.LKPayListener() {

                    @Override
                    public void onPayCancel() {
                        listener.onPayCancel();
                        PluginInterface.getInstance().notifyPayFailed("Pay cancel.");
                    }

                    @Override
                    public void onPayFailed() {
                        listener.onPayFailed("");
                        PluginInterface.getInstance().notifyPayFailed("Pay failed.");
                    }

                    @Override
                    public void onPaySuccess(String str) {
                        // The success info is built from the request parameters, with an empty
                        // string in its fifth field.
                        PayInfo payInfo = new PayInfo(payParams.getAmount(), payParams.getAttach(), payParams.getProductId(),
                                payParams.getProductName(), "", payParams.getGoodsNum());
                        listener.onPaySuccess(payInfo);
                        PluginInterface.getInstance().notifyPaySuccess(payInfo);
                    }
                });
            }
        });
    }

    /**
     * Unlike the other calls, this one does not hop to the UI thread and uses mActivity rather
     * than the activity argument. When listener is null, the callback does nothing.
     */
    public void logout(Activity activity, final Listener.LogoutListener listener){
        LKPlatform.LKLogout(mActivity, new LKListener.LKLogoutListener() {
            @Override
            public void onLogout() {
                if (listener != null) {
                    // The listener is told before polling stops and before plugins are notified.
                    listener.onLogoutSuccess();
                    if (timer != null) {
                        timer.cancel();
                        Logger.i("onDestroy.timer.cancel()");
                    }
                    PluginInterface.getInstance().notifyLogout();
                }
            }
        });
    }

    /**
     * Quitting stops polling only when a listener is given. Cancelling leaves the Timer running,
     * so time checks continue if the player stays.
     */
    public void exit(final Activity activity, final Listener.ExitListener listener){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LKPlatform.LKQuit(activity, new LKListener.LKQuitListener() {
                    @Override
                    public void onQuit() {
                        if (listener != null){
                            if (timer != null) {
                                timer.cancel();
                                Logger.i("onDestroy.timer.cancel()");
                            }
                            listener.onExitSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null){
                            listener.onExitCancel();
                        }
                    }
                });
            }
        });
    }
    
    /**
     * These lifecycle hooks only forward to the platform, so the host has to call them from its
     * matching Activity callbacks.
     */
    public void onPause() {
        LKPlatform.onPause();
    }

    public void onResume() {
        LKPlatform.onResume();
    }
    /**
     * Cancels polling before shutting down the platform, so no further Timer tasks are scheduled
     * against it.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            Logger.i("onDestroy.timer.cancel()");
        }
        LKPlatform.onDestroy();
    }
    /**
     * Polls the remaining play time. It is replaced by enterGame and cancelled but never set to
     * null, so the null checks only matter before enterGame first schedules it.
     */
    Timer timer;
    /**
     * Requires init first for mHandler and mActivity. Nothing happens unless getAdult returns "0".
     * In that case, if getForbiddenTime is "1" a type-1 dialog is requested once; otherwise
     * polling starts.
     */
    public void enterGame(){
        // The two log lines print the platform's adult and forbidden-time flags.
        Logger.i("0\u672a\u6210\u5e74\uff0c1\u6210\u5e74\uff0c\u5f53\u524d\u662f\uff1a" + LKPlatform.getAdult());
        Logger.i("1\u7981\u7528\u65f6\u6bb5\uff0c0\u975e\u7981\u7528\u65f6\u6bb5\uff0c\u5f53\u524d\u662f:" + LKPlatform.getForbiddenTime());
        if (TextUtils.equals("0", LKPlatform.getAdult())) {
            if (TextUtils.equals("1", LKPlatform.getForbiddenTime())) {
                Message msg = new Message();
                msg.arg1 = RTools.getString(mActivity, "lksdk_anti_msg1");
                msg.arg2 = 1;
                mHandler.sendMessage(msg);
            } else {
                // query the remaining play time once a minute
                if (timer != null) {
                    // Cancels an earlier Timer so that repeated enterGame calls never leave two
                    // polls running.
                    timer.cancel();
                }
                // A cancelled Timer cannot schedule again, hence a fresh one each time.
                timer = new Timer();
                // The first run is immediate (delay 0), then repeats every 60,000 ms on the
                // Timer's background thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LKPlatform.getRemainTime(isFirstCheck ? "0" : "1", new LKListener.LKRemainTimeListener() {
                            @Override
                            public void onRemainTime(int resultCode, String remainTime) {
                                Logger.i("\u5269\u4f59\u65f6\u957f\uff1a" + remainTime);
                                isFirstCheck = false;
                                // Result code 1 posts a type-2 dialog only when the remaining-time
                                // string is exactly "10"; values such as "9" or "10.0" post
                                // nothing. Dialogs are posted through mHandler rather than shown
                                // here, since this callback may not run on the main thread.
                                if (resultCode == 1) {
                                    if (TextUtils.equals(remainTime, "10")) {
                                        Message msg = new Message();
                                        msg.arg1 = RTools.getString(mActivity, "lksdk_anti_msg2");
                                        msg.arg2 = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                } else if (resultCode == -12000) {
                                    if (timer != null) {
                                        timer.cancel();
                                        Logger.i("temp == 0.timer.cancel()");
                                    }
                                    Message msg = new Message();
                                    msg.arg1 = RTools.getString(mActivity, "lksdk_anti_msg1");
                                    msg.arg2 = 1;
                                    mHandler.sendMessage(msg);
                                } else if (resultCode == -12001) {
                                    if (timer != null) {
                                        timer.cancel();
                                        Logger.i("temp == 0.timer.cancel()");
                                    }
                                    Message msg = new Message();
                                    msg.arg1 = RTools.getString(mActivity, "lksdk_anti_msg3");
                                    msg.arg2 = 3;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                }, 0, 1000 * 60);
            }
        }
    }
    Handler mHandler;
    boolean isShowDesc;
    /**
     * Resolves messageId as a string resource. Types 1 and 3 show the description text and type 2
     * hides it; type 1 uses a different title from types 2 and 3. Any other type keeps the
     * dialog's defaults.
     */
    private  void openAntiDialog(int messageId, final int showType) {
        String message = mActivity.getResources().getString(messageId);
        AntiDialog anti = new AntiDialog(mActivity);
        if (showType == 1) {
            anti.setDescTvVisvible(true);
            anti.setTitle("温馨提示");
        } else if (showType == 2) {
            anti.setDescTvVisvible(false);
            anti.setTitle("亲爱的用户");
        } else if (showType == 3) {
            anti.setDescTvVisvible(true);
            anti.setTitle("亲爱的用户");
        }
        anti.setMessage(message);
        anti.setOnClickBottomListener(new AntiDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Confirming a type-1 or type-3 dialog reports a logout through mInitListener,
                // which requires init to have run; confirming type 2 does nothing here.
                if (showType == 1 || showType == 3) {
                    mInitListener.onLogoutSuccess();
                }
            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }
    private class MyHandler extends Handler {
        private final WeakReference<Activity> activity;

        public MyHandler(Activity act) {
            activity = new WeakReference<Activity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() != null) {
                openAntiDialog(msg.arg1, msg.arg2);
            }
        }
    };
    /**
     * Opens the platform user center on the given activity.
     */
    public void enterUserCenter(Activity activity, String params){
        LKPlatform.LKUserCenter(activity);
    }
}
