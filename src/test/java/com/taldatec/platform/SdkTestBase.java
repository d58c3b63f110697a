/*
 * Base for Robolectric tests that act as the game. Before each test it starts a fresh
 * PlatformServer, marks the SDK logged out and creates a plain host activity; after each test it
 * stops the server. Listeners handed to the SDK record every callback as a string in events. The
 * view helpers find views by tag and idle the main looper after clicks, while waitFor polls for
 * work that finishes on other threads. login and guestLogin chain LKLogin, the account screen
 * started for result and finishAndReport, and guestLogin consumes the service intent that init
 * queued.
 */
package com.taldatec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.common.AppEnvironment;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PlatformState;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** The game's side for the tests: a host activity, the server stand-in, and the presses a player makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity host;
    /** What the listeners got, in order. */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startServerAndHost() throws Exception {
        server = PlatformServer.start();
        // Login state lives in the shared AppEnvironment instance, so it is cleared here in case
        // an earlier test left it set.
        AppEnvironment.getInstance().setLogin(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The looper is idled before every check so posted callbacks run, and the condition is tried
     * at least once. The loop sleeps 10 ms between tries to let background threads progress and
     * fails after about 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    /** LKInit with a listener that records what it gets. */
    protected void init() {
        // CoreJobsTest expects game id 1001 back from AppEnvironment, and the WeChat URL carries
        // it as gameId.
        LKPlatform.LKInit(host, "1001", new LKListener.LKInitListener() {
            public void onInitFinish() { events.add("initFinish"); }
            public void onInitFailed() { events.add("initFailed"); }
            public void onLogoutFinish() { events.add("logoutFinish"); }
            public void onSwitchAccountSuccess(String name, String id, String token) { events.add("switch " + name + " " + id); }
            public void onSwitchAccountFailed(String reason) { events.add("switchFailed"); }
        });
    }

    /**
     * A success is recorded as "login", then the name, then the uid.
     */
    protected final LKListener.LKLoginListener loginListener = new LKListener.LKLoginListener() {
        public void onLoginSuccess(String name, String uid, String token) { events.add("login " + name + " " + uid); }
        public void onLoginFailed(String reason) { events.add("loginFailed"); }
        public void onLoginCancel() { events.add("loginCancel"); }
    };

    /** The account screen the host started for result 1. */
    protected Activity startedAccountScreen() {
        // The queue is cleared so a later call sees only activities started after this one. The
        // assert fails unless the intent targets LKAccountActivity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).clearNextStartedActivities();
        assertEquals(LKAccountActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity to the resumed state, so its views can be typed into and
        // pressed.
        ActivityController<LKAccountActivity> controller = Robolectric.buildActivity(LKAccountActivity.class, intent).setup();
        return controller.get();
    }

    /** The view with that tag on an activity's or a dialog's window. */
    protected static View view(Object screen, String tag) {
        // Anything that is not a Dialog is cast to Activity. findViewWithTag returns null when no
        // view has the tag, and resultDialog uses that as its not-yet signal.
        Window window = screen instanceof Dialog ? ((Dialog) screen).getWindow() : ((Activity) screen).getWindow();
        return window.getDecorView().findViewWithTag(tag);
    }

    protected static void type(Object screen, String tag, String text) {
        ((TextView) view(screen, tag)).setText(text);
    }

    protected static String text(Object screen, String tag) {
        // A missing tag gives null here, so the call throws instead of returning text.
        return ((TextView) view(screen, tag)).getText().toString();
    }

    protected static void press(Object screen, String tag) {
        view(screen, tag).performClick();
        // Idling runs the work the click posted on the main thread. Work on other threads still
        // needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the account screen closes and hands its result to the SDK, as the host's onActivityResult does. */
    protected int finishAndReport(Activity screen) {
        waitFor(screen::isFinishing);
        int code = shadowOf(screen).getResultCode();
        // Request code 1 matches the code the account screen is started with. The result code is
        // returned so callers can check it.
        LKPlatform.handleActivityResult(1, code, shadowOf(screen).getResultIntent());
        return code;
    }

    /** PlatformState.init, as a game that uses the helper's listeners calls it. */
    protected void initHelper() {
        PlatformState.getInstance().init(host, new Listener.InitListener() {
            public void onInitSuccess(InitInfo initInfo) { events.add("initSuccess"); }
            public void onInitFailed(String reason) { events.add("initFailed"); }
            public void onLogoutSuccess() { events.add("logoutSuccess"); }
            public void onSwitchAccountSuccess(AuthInfo authInfo) { events.add("switch " + authInfo.getName()); }
            public void onSwitchAccountFailed(String reason) { events.add("switchFailed"); }
        });
    }

    /** Logs in through the login screen with an account the server holds (password secret1); returns it. */
    protected PlatformServer.Account login(String name) throws Exception {
        // Reuses the account if the server already holds it and otherwise creates it with secret1,
        // so repeated logins with one name work.
        PlatformServer.Account account = server.account(name) != null ? server.account(name) : server.addAccount(name, "secret1");
        LKPlatform.LKLogin(host, loginListener);
        Activity screen = startedAccountScreen();
        type(screen, "edit_input_user_name", name);
        type(screen, "edit_input_pwd", "secret1");
        press(screen, "lksdk_login_btn");
        // Result code 1 marks a completed login, and any other code fails the test.
        assertEquals(1, finishAndReport(screen));
        return account;
    }

    /** Logs in as this device's guest account, which the service that init started fetches. */
    protected void guestLogin(String deviceId) throws Exception {
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // Takes the service intent that init queued and runs it after ANDROID_ID is set, so the
        // guest account for this device exists before login.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(AccountIntentService.class, service).create().handleIntent();
        LKPlatform.LKLogin(host, loginListener);
        Activity screen = startedAccountScreen();
        press(screen, "lksdk_guest_login_btn");
        assertEquals(1, finishAndReport(screen));
    }

    protected static void setConfig(String field, boolean value) throws Exception {
        // Writes a private boolean on the live config object. A field name that does not exist
        // throws NoSuchFieldException.
        Field f = AppEnvironment.Config.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setBoolean(AppEnvironment.getConfig(), value);
    }
}
