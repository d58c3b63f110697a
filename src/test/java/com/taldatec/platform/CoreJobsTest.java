/*
 * Tests the platform lifecycle from the game's side: init and its guest-account service, refusal
 * of an empty game id, the root hint, logout, the quit dialog, the floating bar and the
 * application class. Each test starts from the fresh host and server that SdkTestBase provides.
 * Many tests idle the main looper, sometimes for 3 seconds, because showing the bar and delivering
 * callbacks are posted rather than run at once. The root test swaps a private static array in
 * Utils by reflection and restores it in finally.
 */
package com.taldatec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.Utils;
import com.taltevel.helper.OKApplication;
import com.taltevel.helper.PlatformState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Init, logout, quit, floating bar, version and the application. */
public class CoreJobsTest extends SdkTestBase {
    /**
     * Gives the root test a folder to create a su file in; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initReadsSettingsFetchesGuestAccountAndFinishes() throws Exception {
        // The device id is set before init runs.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        initHelper();
        // Init records only initSuccess. The config arrives with imposedAnti on, and a
        // test-environment toast is shown.
        assertEquals("[initSuccess]", events.toString());
        assertEquals("1001", AppEnvironment.getInstance().getGameId());
        assertTrue(AppEnvironment.getConfig().isImposedAnti());
        assertEquals("您使用的是测试环境，请勿充值！", ShadowToast.getTextOfLatestToast());
        assertEquals(host.getResources().getDisplayMetrics().widthPixels, AppEnvironment.screenWidth);
        assertEquals("v2.4.4.3", LKPlatform.getVersion());

        // Init queues AccountIntentService with action getAccountByMac. Running it by hand stores
        // the guest name in preferences, and the server then holds that account with type 0.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("getAccountByMac", service.getAction());
        Robolectric.buildIntentService(AccountIntentService.class, service).create().handleIntent();
        String guest = PreferenceHelper.getPreference(host, "guestName");
        assertEquals(0, server.account(guest).type);
    }

    @Test
    public void emptyGameIdIsRefused() {
        // The empty id throws before any service is queued.
        assertThrows(IllegalArgumentException.class, () -> LKPlatform.LKInit(host, "", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void rootHintShownOnceOnARootedDevice() throws Exception {
        // SU_DIRS becomes a one-entry array pointing at the temp folder, which holds a file named
        // su. Each entry ends in a slash.
        Field dirs = Utils.class.getDeclaredField("SU_DIRS");
        dirs.setAccessible(true);
        Object usual = dirs.get(null);
        assertTrue(new File(tmp.getRoot(), "su").createNewFile());
        dirs.set(null, new String[] { tmp.getRoot().getPath() + "/" });
        try {
            // The hint appears on the first init only. The second init, after the toast record is
            // cleared, shows nothing.
            init();
            assertTrue(ShadowToast.showedToast("您的设备已root，请注意账号安全"));
            ShadowToast.reset();
            init();
            assertFalse(ShadowToast.showedToast("您的设备已root，请注意账号安全"));
        } finally {
            dirs.set(null, usual);
        }
        // Once the original array is back, the test device counts as not rooted.
        assertFalse(Utils.isRoot());
    }

    @Test
    public void logoutClearsLoginAndHidesBar() throws Exception {
        initHelper();
        login("player1");
        PlatformState.getInstance().onResume();
        // onResume posts the bar. Idling for 3 seconds runs delayed work, so isShowing reflects
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(LKPlatform.isShowing());

        PlatformState.getInstance().logout(host, () -> events.add("logout"));
        // Runs the posted logout callback. Logout clears the login flag, stores autoLogin as false
        // and removes the bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("logout"));
        assertFalse(AppEnvironment.getInstance().isLogin());
        assertEquals("false", PreferenceHelper.getPreference(host, "autoLogin"));
        assertFalse(LKPlatform.isShowing());
    }

    @Test
    public void quitAsksAndClearsLoginOnConfirm() throws Exception {
        initHelper();
        login("player1");
        com.taltevel.helper.Listener.ExitListener exit = new com.taltevel.helper.Listener.ExitListener() {
            public void onExitSuccess() { events.add("exit"); }
            public void onExitCancel() { events.add("exitCancel"); }
        };
        // exit shows a dialog each time. Cancel keeps the login and reports exitCancel, and OK
        // clears it and reports exit, which fixes the order of the last two events.
        PlatformState.getInstance().exit(host, exit);
        press(ShadowDialog.getLatestDialog(), "bt_cancel");
        assertTrue(AppEnvironment.getInstance().isLogin());
        PlatformState.getInstance().exit(host, exit);
        press(ShadowDialog.getLatestDialog(), "bt_ok");
        assertFalse(AppEnvironment.getInstance().isLogin());
        assertEquals("[exitCancel, exit]", events.subList(events.size() - 2, events.size()).toString());
    }

    @Test
    public void floatingBarShowsOnlyWhenLoggedInAndAllowedAndOpensUserCenter() throws Exception {
        // The bar stays hidden before login, and again while showFloat is false, each checked
        // after the same 3-second idle.
        init();
        LKPlatform.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(LKPlatform.isShowing());
        login("player1");
        setConfig("showFloat", false);
        LKPlatform.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(LKPlatform.isShowing());
        setConfig("showFloat", true);
        LKPlatform.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(LKPlatform.isShowing());

        // The bar is the last view added to the window manager. Clicking it starts the account
        // screen for result in UCenterFragment mode.
        ShadowWindowManagerImpl windows = Shadow.extract(host.getWindowManager());
        View bar = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("lksdk_float_button", bar.getTag());
        bar.performClick();
        assertEquals("UCenterFragment", shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("action"));

        // onPause hides the bar without any idling, and the later hideFloat and onDestroy calls
        // leave it hidden.
        LKPlatform.onPause();
        assertFalse(LKPlatform.isShowing());
        LKPlatform.hideFloat();
        LKPlatform.onDestroy();
        assertFalse(LKPlatform.isShowing());
    }

    @Test
    public void applicationIsOKApplicationAndLogs() {
        // The Robolectric application must be OKApplication, and its onCreate log line under this
        // tag shows that it ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OKApplication);
        assertTrue(ShadowLog.getLogsForTag("com.taldatec.platform").stream().anyMatch(l -> l.msg.equals("OKApplication onCreate !")));
    }
}
