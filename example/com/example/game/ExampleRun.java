/*
 * Drives one full session of the example game through the SDK, in order: guest login, account
 * binding, phone binding with a code read back from the server, real-name verification and
 * payment, entering the game, account switching in the user center, the forum, logout and exit.
 * Robolectric records started activities without launching them. started() builds each screen the
 * game asks to start for a result, and close() hands that screen's result back to the game. Every
 * click drains the main looper. waitFor polls because account answers are produced on pool
 * threads.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.pay_v3.TaldaTecPayNewActivity;
import com.taldatec.platform.LKPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Runs the example game under Robolectric against the server stand-in, as the device and a player would: it
 * runs what the SDK starts and presses through the game's buttons and the SDK's screens. The README's example
 * command starts it; the [game] lines are what the game's listeners got.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * The game's controller. Every step reads the game activity from it and drives the game's
     * lifecycle through it.
     */
    private ActivityController<GameActivity> game;
    /**
     * Intent of the screen opened last by started(). close() passes it back to receiveResult, so
     * only one screen may be open at a time.
     */
    private Intent request;

    @Test
    public void run() throws Exception {
        // Started before the game so that account requests have a server to reach. The finally
        // block stops it even when a step times out.
        PlatformServer server = PlatformServer.start();
        try {
            // A fixed ANDROID_ID gives the account service a device id to look up the guest
            // account by.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");
            game = Robolectric.buildActivity(GameActivity.class).setup();
            // The game's setup recorded a service start that Robolectric does not run. It is run
            // here by hand so that the guest name and password exist before the guest login button
            // is pressed.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildIntentService(AccountIntentService.class, service).create().handleIntent();

            // The guest button logs in with the stored guest account. close then waits for the
            // screen to finish and returns its result to the game.
            Activity screen = press("登录");
            click(screen, "lksdk_guest_login_btn");
            close(screen);
            System.out.println("[floating bar] showing: " + LKPlatform.isShowing());

            // This press is driven through the account-bind tags, which turn the guest into a
            // named account.
            screen = press("绑定手机");
            type(screen, "edit_input_user_name", "example_player");
            type(screen, "edit_input_pwd", "pass1234");
            click(screen, "lksdk_bind_account_btn");
            close(screen);

            screen = press("绑定手机");
            type(screen, "edit_input_phone", "13800138000");
            click(screen, "lksdk_obtain_code_btn");
            // The code request runs on a pool thread. The run polls until the server has recorded
            // a code for this number, then types that code.
            waitFor(() -> server.codeSentTo("13800138000") != null);
            type(screen, "edit_input_code", server.codeSentTo("13800138000"));
            click(screen, "lksdk_bind_phone_btn");
            close(screen);

            press("支付");
            // The first pay press shows a dialog rather than a screen. The run waits for the
            // dialog before pressing its bt_anti view.
            waitFor(() -> dialog() != null && dialog().isShowing());
            System.out.println("[pay] real-name verification asked first");
            click(dialog(), "bt_anti");
            screen = started();
            type(screen, "lksdk_real_name", "张三");
            type(screen, "lksdk_idcard", "11010119900307123X");
            click(screen, "lksdk_anti_commit");
            close(screen);
            press("支付");
            // The second pay press uses a plain start, not one for a result. The pay screen is
            // therefore taken from the started-activities queue and built directly.
            waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
            Activity pay = Robolectric.buildActivity(TaldaTecPayNewActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
            System.out.println("[pay screen] " + text(pay, "lksdk_pay_content_amount") + " " + text(pay, "lksdk_pay_content_point"));
            click(pay, "lksdk_pay_content_btn_zfb");
            // The wait covers the payment's server round trip until the result dialog holds its
            // text view.
            waitFor(() -> dialog().isShowing() && view(dialog(), "lksdk_pay_result_textview") != null);
            System.out.println("[pay result] " + text(dialog(), "lksdk_pay_result_textview"));
            click(dialog(), "lksdk_pay_result_confirm_button");

            press("进入游戏");
            // The sleep plus idle gives work started by entering the game time to post back to the
            // main thread before the dialog is checked.
            Thread.sleep(500);
            idle();
            boolean anti = dialog().isShowing() && view(dialog(), "lksdk_anti_dialog_message") != null;
            System.out.println("[enter game] anti-addiction dialog: " + (anti ? text(dialog(), "lksdk_anti_dialog_message") : "none"));

            screen = press("用户中心");
            System.out.println("[user center] " + text(screen, "tv_user_name"));
            // Switching replaces the user center with a login fragment in the same activity, so
            // the same screen then takes the login fields.
            click(screen, "lksdk_uc_switch");
            type(screen, "edit_input_user_name", "example_player");
            type(screen, "edit_input_pwd", "pass1234");
            click(screen, "lksdk_login_btn");
            close(screen);

            screen = press("论坛");
            System.out.println("[forum] " + shadowOf((WebView) view(screen, "webview")).getLastLoadedUrl());
            // The forum never finishes by itself. It is finished here so that close() can return
            // its result.
            screen.finish();
            close(screen);

            // Logout and exit start no screen for a result, so press returns null. Exit's confirm
            // dialog is then answered through bt_ok.
            press("注销");
            press("退出");
            click(dialog(), "bt_ok");
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Presses the game's button; returns the SDK screen it started for a result, if any. */
    private Activity press(String label) {
        System.out.println("[press] " + label);
        click(game.get(), label);
        // Only activities started for a result count as screens. peek leaves the entry in the
        // queue for started(), which removes it.
        return shadowOf(game.get()).peekNextStartedActivityForResult() == null ? null : started();
    }

    /** Opens the SDK screen the game was asked to start for a result; the game goes to the background. */
    private Activity started() {
        // Takes the pending for-result start. The game is paused because the screen now covers it.
        request = shadowOf(game.get()).getNextStartedActivityForResult().intent;
        game.pause();
        try {
            // The class is loaded from the intent's component, so any SDK screen can be built with
            // its extras, such as the action that LKAccountActivity reads.
            return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the SDK screen to close and gives its result back to the game, which comes to the front. */
    private void close(Activity screen) throws InterruptedException {
        // The result code and intent are read from the screen's shadow once finish has been
        // called.
        waitFor(screen::isFinishing);
        shadowOf(game.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        game.resume();
        // Advancing the clock three seconds lets delayed posts from result handling run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Returns the latest dialog shown anywhere, or null before any dialog has been shown.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Object screen, String tag) {
        // The decor view spans the whole window, so a tag anywhere in the layout is found.
        // findViewWithTag returns null when no view has the tag.
        View root = (screen instanceof Dialog ? ((Dialog) screen).getWindow() : ((Activity) screen).getWindow()).getDecorView();
        return root.findViewWithTag(tag);
    }

    private static void click(Object screen, String tag) {
        // A missing tag throws NullPointerException here. Idling afterwards runs the work the
        // listener posted.
        view(screen, tag).performClick();
        idle();
    }

    private static void type(Object screen, String tag, String text) {
        ((TextView) view(screen, tag)).setText(text);
    }

    private static String text(Object screen, String tag) {
        return ((TextView) view(screen, tag)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds in all, and idles the looper
        // each time so that posted answers are delivered. The final check turns a timeout into an
        // exception.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) throw new IllegalStateException("timed out");
    }
}
