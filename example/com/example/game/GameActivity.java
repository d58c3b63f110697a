/*
 * Example game screen with one button per SDK job. Each button is tagged with its label, so clicks
 * are routed by tag and tests find buttons by the same text. onCreate builds the layout and starts
 * platform initialisation. onClick calls into the shared PlatformState or LKPlatform, and every
 * listener result goes through show. The lifecycle and activity-result callbacks forward to
 * PlatformState, so the SDK sees pause, resume, destroy and the results of the screens it started.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PlatformState;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;

/**
 * An example game: a button per SDK job, and a line for what each listener got.
 */
public class GameActivity extends Activity implements View.OnClickListener {
    /**
     * The labels double as view tags and as switch cases in onClick. A label changed here must
     * also be changed there.
     */
    static final String[] BUTTONS = { "登录", "支付", "用户中心", "绑定手机", "论坛", "进入游戏", "注销", "退出" };
    /**
     * The shared platform instance. Init, login, pay and the lifecycle forwards all go through it.
     */
    private final PlatformState platform = PlatformState.getInstance();
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String label : BUTTONS) {
            Button button = new Button(this);
            button.setText(label);
            // The tag equals the label, so onClick and lookups by tag both find this button.
            button.setTag(label);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        results = new TextView(this);
        layout.addView(results);
        setContentView(layout);
        // Init comes after results is created, because its callbacks call show.
        platform.init(this, new Listener.InitListener() {
            public void onInitSuccess(InitInfo initInfo) { show("init: success"); }
            public void onInitFailed(String reason) { show("init: failed " + reason); }
            public void onLogoutSuccess() { show("logout: success"); }
            public void onSwitchAccountSuccess(AuthInfo authInfo) { show("switch account: " + authInfo.getName() + " token " + authInfo.getToken()); }
            public void onSwitchAccountFailed(String reason) { show("switch account: failed " + reason); }
        });
    }

    /**
     * Appends the line to the on-screen log and prints it with a [game] prefix.
     */
    void show(String line) {
        results.append(line + "\n");
        System.out.println("[game] " + line);
    }

    @Override
    public void onClick(View v) {
        // A tag that matches no case does nothing.
        switch ((String) v.getTag()) {
        case "登录":
            platform.login(this, new LoginParams(), new Listener.LoginListener() {
                public void onLoginSuccess(AuthInfo authInfo) { show("login: " + authInfo.getName() + " token " + authInfo.getToken()); }
                public void onloginFailed(String reason) { show("login: failed"); }
                public void onLoginCancel() { show("login: cancel"); }
            });
            break;
        case "支付":
            PayParams params = new PayParams();
            // Orders one unit of product gem60 at amount 6, with attach set to "s1:role42".
            params.setAmount(6);
            params.setAttach("s1:role42");
            params.setProductId("gem60");
            params.setProductName("60钻石");
            params.setProductDesc("60钻石");
            params.setGoodsNum(1);
            platform.pay(this, params, new Listener.PayListener() {
                public void onPaySuccess(PayInfo payInfo) { show("pay: success " + payInfo.getProductId()); }
                public void onPayFailed(String reason) { show("pay: failed"); }
                public void onPayCancel() { show("pay: cancel"); }
            });
            break;
        case "用户中心":
            platform.enterUserCenter(this, "");
            break;
        case "绑定手机":
            LKPlatform.LKBindPhone(this, new LKListener.LKBindPhoneListener() {
                public void onBindPhone(String userName) { show("bind phone: " + userName); }
            });
            break;
        case "论坛":
            LKPlatform.LKForum();
            break;
        case "进入游戏":
            platform.enterGame();
            break;
        case "注销":
            platform.logout(this, new Listener.LogoutListener() {
                public void onLogoutSuccess() { show("logout: success"); }
            });
            break;
        case "退出":
            platform.exit(this, new Listener.ExitListener() {
                public void onExitSuccess() { show("exit: success"); }
                public void onExitCancel() { show("exit: cancel"); }
            });
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so that the SDK receives the results of the screens it started for
        // the game.
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.onPause();
    }

    @Override
    protected void onDestroy() {
        // Platform teardown runs before super.onDestroy, while the activity is still alive.
        platform.onDestroy();
        super.onDestroy();
    }
}
