/*
 * Robolectric tests that drive the account screens end to end against a PlatformServer. Each test
 * starts the SDK through the LK or helper API, then types into and presses views found by name. It
 * then checks the events filled by listeners, the toast text, the code the screen finishes with,
 * and state kept in AppEnvironment, preferences and server accounts. After init the events list
 * starts with initFinish, so later indexes count from there.
 */
package com.taldatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;
import com.taldatec.platform.SdkTestBase;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PlatformState;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.model.LoginParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Login, user center, switch account, bind phone, bind account, forum and real-name. */
public class AccountJobsTest extends SdkTestBase {
    /**
     * Records each bind-phone callback with its user name, so tests can compare the last event.
     */
    private final LKListener.LKBindPhoneListener bindPhone = name -> events.add("bindPhone " + name);

    @Test
    public void loginStoresUserTokenAndAntiAddictionValues() throws Exception {
        init();
        PlatformServer.Account account = login("player1");
        // Init reports first, then login with the name and the passport id the server gave the
        // account.
        assertEquals("[initFinish, login player1 " + account.passportId + "]", events.toString());
        assertEquals(account.token, AppEnvironment.getInstance().getToken());
        // A registered account has user type 1, whereas the guest test expects 0.
        assertEquals(1, AppEnvironment.getInstance().getUserInfo().getUserType());
        // Right after a password login, getAdult is expected to be "0" and auto-login stored as
        // "true".
        assertEquals("0", LKPlatform.getAdult());
        assertEquals("true", PreferenceHelper.getPreference(host, "autoLogin"));
    }

    @Test
    public void helperLoginGivesAuthInfoAndFailsWithoutNetwork() throws Exception {
        initHelper();
        server.addAccount("player1", "secret1");
        // The helper layer reports through AuthInfo, so the event carries the token the server
        // holds for player1.
        Listener.LoginListener listener = new Listener.LoginListener() {
            public void onLoginSuccess(AuthInfo authInfo) { events.add("login " + authInfo.getName() + " " + authInfo.getToken()); }
            public void onloginFailed(String reason) { events.add("loginFailed"); }
            public void onLoginCancel() { events.add("loginCancel"); }
        };
        PlatformState.getInstance().login(host, new LoginParams(), listener);
        Activity screen = startedAccountScreen();
        type(screen, "edit_input_user_name", "player1");
        type(screen, "edit_input_pwd", "secret1");
        press(screen, "lksdk_login_btn");
        finishAndReport(screen);
        assertEquals("login player1 " + server.account("player1").token, events.get(events.size() - 1));

        // Clearing the active network makes Helper.isNetworkAvailable see null info. The next
        // login is expected to fail at once and start no screen.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlatformState.getInstance().login(host, new LoginParams(), listener);
        assertEquals("loginFailed", events.get(events.size() - 1));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void failedAttemptShowsWhyAndLeavingReportsFailure() throws Exception {
        server.addAccount("player1", "secret1");
        init();
        LKPlatform.LKLogin(host, loginListener);
        Activity screen = startedAccountScreen();
        // With the name empty, pressing login shows the toast saying the account cannot be empty.
        press(screen, "lksdk_login_btn");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, "edit_input_user_name", "player1");
        type(screen, "edit_input_pwd", "wrong");
        press(screen, "lksdk_login_btn");
        // The wrong password is refused through the server, so the test waits for the toast
        // instead of reading it at once.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed attempt keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        screen.finish();
        // Leaving by hand gives result code 2 and loginFailed at index 1, right after initFinish.
        assertEquals(2, finishAndReport(screen));
        assertEquals("loginFailed", events.get(1));
    }

    @Test
    public void guestLoginUsesTheDevicesAccount() throws Exception {
        init();
        // Logs in as a guest tied to a device id. The user type becomes 0 and the reported name
        // starts with the guest prefix.
        guestLogin("device-1");
        assertEquals(0, AppEnvironment.getInstance().getUserInfo().getUserType());
        assertTrue(events.get(1).startsWith("login 游客"));
    }

    @Test
    public void autoLoginLogsInAtOnceUntilLogout() throws Exception {
        init();
        login("player1");
        LKPlatform.LKLogin(host, loginListener);
        // With auto-login stored, a second login screen finishes at once with code 1.
        assertEquals(1, finishAndReport(startedAccountScreen()));

        // After logout, the screen stays open with the last name filled in and no auto-login
        // toast. Toasts are reset first so an earlier one cannot count.
        LKPlatform.LKLogout(host, null);
        ShadowToast.reset();
        LKPlatform.LKLogin(host, loginListener);
        Activity screen = startedAccountScreen();
        assertEquals("player1", text(screen, "edit_input_user_name"));
        assertFalse(ShadowToast.showedToast("正在自动登录…"));
    }

    @Test
    public void userCenterSwitchesAccountAndReportsTheNewId() throws Exception {
        // Before init and login, the user center only shows the log-in-first toast.
        LKPlatform.LKUserCenter(host);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        init();
        login("player1");
        PlatformServer.Account other = server.addAccount("player2", "secret2");
        LKPlatform.LKUserCenter(host);
        Activity screen = startedAccountScreen();
        assertEquals("player1", text(screen, "tv_user_name"));
        // Switching from the user center reuses the login fields. Success ends with code 13 and a
        // switch event with the new account's passport id.
        press(screen, "lksdk_uc_switch");
        type(screen, "edit_input_user_name", "player2");
        type(screen, "edit_input_pwd", "secret2");
        press(screen, "lksdk_login_btn");
        assertEquals(13, finishAndReport(screen));
        assertEquals("switch player2 " + other.passportId, events.get(events.size() - 1));
    }

    @Test
    public void userCenterLogoutReportsLogout() throws Exception {
        initHelper();
        login("player1");
        // Logout from the user center ends with code 3, the helper's logoutSuccess event and a
        // cleared login flag.
        PlatformState.getInstance().enterUserCenter(host, "");
        Activity screen = startedAccountScreen();
        press(screen, "lksdk_uc_logout");
        assertEquals(3, finishAndReport(screen));
        assertEquals("logoutSuccess", events.get(events.size() - 1));
        assertFalse(AppEnvironment.getInstance().isLogin());
    }

    @Test
    public void bindPhoneRefusesWrongCodeThenBinds() throws Exception {
        init();
        PlatformServer.Account account = login("player1");
        LKPlatform.LKBindPhone(host, bindPhone);
        Activity screen = startedAccountScreen();
        assertEquals("BindPhoneFragment", screen.getIntent().getStringExtra("action"));
        type(screen, "edit_input_phone", "13800138000");
        press(screen, "lksdk_obtain_code_btn");
        // The server records the code without blocking the test, so the test polls until one
        // exists for this phone.
        waitFor(() -> server.codeSentTo("13800138000") != null);
        String code = server.codeSentTo("13800138000");
        // Picks a code that cannot match: if the server sent 000000 the test types 111111,
        // otherwise 000000.
        type(screen, "edit_input_code", code.equals("000000") ? "111111" : "000000");
        press(screen, "lksdk_bind_phone_btn");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the server's bindState at 2. The right code changes it to 1, and
        // the screen finishes with code 4.
        assertEquals(2, account.bindState);
        type(screen, "edit_input_code", code);
        press(screen, "lksdk_bind_phone_btn");
        assertEquals(4, finishAndReport(screen));
        assertEquals("bindPhone player1", events.get(events.size() - 1));
        assertEquals(1, account.bindState);

        // Once the phone is bound, asking again starts no screen, and the last event still reads
        // bindPhone player1.
        LKPlatform.LKBindPhone(host, bindPhone);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("bindPhone player1", events.get(events.size() - 1));
    }

    @Test
    public void guestBindsAnAccountAndBecomesOfficial() throws Exception {
        init();
        guestLogin("device-2");
        String passport = AppEnvironment.getInstance().getPassportId();

        LKPlatform.LKBindPhone(host, bindPhone);
        Activity screen = startedAccountScreen();
        // A guest is sent to the bind-account form instead of the phone form.
        assertEquals("BindAccountFragment", screen.getIntent().getStringExtra("action"));
        type(screen, "edit_input_user_name", "newname");
        type(screen, "edit_input_pwd", "pw1234");
        press(screen, "lksdk_bind_account_btn");
        // Binding reports as a switch with code 13 but keeps the guest's passport id. The account
        // becomes type 1 both locally and on the server.
        assertEquals(13, finishAndReport(screen));
        assertEquals("switch newname " + passport, events.get(events.size() - 1));
        assertEquals(1, AppEnvironment.getInstance().getUserInfo().getUserType());
        assertEquals(1, server.account("newname").type);
    }

    @Test
    public void forumLoadsTheGamesForumPage() throws Exception {
        init();
        login("player1");
        LKPlatform.LKForum();
        Activity screen = startedAccountScreen();
        // Expects the web view's last loaded URL to be the forum page with game id 1001 as a query
        // parameter.
        assertEquals("http://127.0.0.1:18080/forum?gameId=1001", shadowOf((WebView) view(screen, "webview")).getLastLoadedUrl());
    }

    @Test
    public void realNameIsRecordedForPayPermission() throws Exception {
        init();
        PlatformServer.Account account = login("player1");
        // Before the real name is entered, the server answers resultCode 1 for player1. Afterwards
        // it answers -1417.
        assertEquals("1", new JSONObject(LKAccountManager.getInstance().isModifyIDInfos("player1")).getString("resultCode"));
        // Opens the payment real-name form directly with the PayAntiFragment action instead of
        // through a platform call.
        android.content.Intent intent = new android.content.Intent(host, LKAccountActivity.class).putExtra("action", "PayAntiFragment");
        Activity screen = Robolectric.buildActivity(LKAccountActivity.class, intent).setup().get();
        type(screen, "lksdk_real_name", "张三");
        // A three-digit ID is refused with the invalid-ID toast, and the form stays open.
        type(screen, "lksdk_idcard", "123");
        press(screen, "lksdk_anti_commit");
        waitFor(() -> "身份证号码无效".equals(ShadowToast.getTextOfLatestToast()));
        // An 18-character ID ending in X is accepted. The screen finishes and the server keeps an
        // ID card for the account.
        type(screen, "lksdk_idcard", "11010120100307123X");
        press(screen, "lksdk_anti_commit");
        waitFor(screen::isFinishing);
        assertNotNull(account.idCard);
        assertEquals("-1417", new JSONObject(LKAccountManager.getInstance().isModifyIDInfos("player1")).getString("resultCode"));
    }
}
