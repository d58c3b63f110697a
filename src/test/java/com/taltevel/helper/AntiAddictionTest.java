/*
 * Runs enterGame for a minor and for an adult account against the test server, and reads the
 * anti-addiction dialog through Robolectric's ShadowDialog. Each test sets the server's daily
 * minutes and forbidden hours, then calls initHelper, login and enterGame in that order. It then
 * checks the dialog's texts, whether the confirm note is shown, whether the timer was stopped and
 * whether pressing confirm logs out.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.taldatec.platform.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimerTask;

/** enterGame's play-time checks for minors and the AntiDialog they show. */
public class AntiAddictionTest extends SdkTestBase {
    /**
     * The singleton outlives each test, which is why onDestroy runs after every one.
     */
    private final PlatformState platform = PlatformState.getInstance();

    @After
    public void stopTimer() {
        platform.onDestroy();
    }

    private Dialog antiDialog() {
        // The dialog appears later, after the server answers; requiring the message view makes
        // sure it is the anti-addiction dialog and not another one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "lksdk_anti_dialog_message") != null);
        return ShadowDialog.getLatestDialog();
    }

    private void assertTimerStopped() {
        // java.util.Timer rejects new tasks with IllegalStateException once it is cancelled, so a
        // throw here proves the checks were stopped.
        assertThrows(IllegalStateException.class, () -> platform.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void minorWithTenMinutesLeftIsWarned() throws Exception {
        // A range from 0 to 0 forbids no hour, so only the ten daily minutes decide the outcome.
        server.setForbiddenHours(0, 0);
        server.setDailyMinutes(10);
        platform.isFirstCheck = true; // as in a new game process: the first check of this run counts no minute
        initHelper();
        login("minor1");
        platform.enterGame();
        Dialog dialog = antiDialog();
        assertEquals("亲爱的用户", text(dialog, "lksdk_anti_dialog_title"));
        assertEquals("您今日的游戏时间还剩10分钟，请合理安排游戏时间", text(dialog, "lksdk_anti_dialog_message"));
        // A warning hides the note under the confirm button, while a stop shows it.
        assertEquals(View.GONE, view(dialog, "lksdk_anti_dialog_confirm_desc").getVisibility());
        press(dialog, "lksdk_anti_dialog_confirm");
        assertFalse(dialog.isShowing());
        // Confirming a warning only closes it, and the user stays logged in.
        assertFalse(events.contains("logoutSuccess"));
    }

    @Test
    public void minorInForbiddenHoursIsStoppedAtOnce() throws Exception {
        // The range 0 to 24 covers every hour, so the result does not depend on the clock.
        server.setForbiddenHours(0, 24);
        initHelper();
        login("minor1");
        platform.enterGame();
        Dialog dialog = antiDialog();
        assertEquals("温馨提示", text(dialog, "lksdk_anti_dialog_title"));
        assertEquals("根据防沉迷规定，您当前已不能继续游戏，请注意休息", text(dialog, "lksdk_anti_dialog_message"));
        assertEquals(View.VISIBLE, view(dialog, "lksdk_anti_dialog_confirm_desc").getVisibility());
        press(dialog, "lksdk_anti_dialog_confirm");
        assertEquals("logoutSuccess", events.get(events.size() - 1));
    }

    @Test
    public void noTimeLeftOrForbiddenHoursStopTheChecks() throws Exception {
        server.setForbiddenHours(0, 0);
        server.setDailyMinutes(0);
        initHelper();
        login("minor1");
        platform.enterGame();
        Dialog dialog = antiDialog();
        assertEquals("根据防沉迷规定，您当前已不能继续游戏，请注意休息", text(dialog, "lksdk_anti_dialog_message"));
        assertTimerStopped();
        press(dialog, "lksdk_anti_dialog_confirm");
        assertEquals("logoutSuccess", events.get(events.size() - 1));

        // Forgets the first dialog, so that antiDialog waits for the new one instead of returning
        // the old one.
        ShadowDialog.reset();
        // There are enough minutes but the whole day is forbidden, so this stop comes from the
        // hours and shows a different title and message.
        server.setDailyMinutes(90);
        server.setForbiddenHours(0, 24);
        platform.enterGame();
        dialog = antiDialog();
        assertEquals("亲爱的用户", text(dialog, "lksdk_anti_dialog_title"));
        assertEquals("根据防沉迷规定，当前时段未成年人不能进行游戏", text(dialog, "lksdk_anti_dialog_message"));
        assertTimerStopped();
    }

    @Test
    public void adultGetsNoCheck() throws Exception {
        server.setForbiddenHours(0, 24);
        initHelper();
        // An 18-character ID number of an adult, so the login answer marks the account adult.
        server.addAccount("adult1", "secret1").idCard = "11010119900307123X";
        login("adult1");
        platform.enterGame();
        // No dialog is expected here, so there is nothing to wait for; all pending main-thread
        // work runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
