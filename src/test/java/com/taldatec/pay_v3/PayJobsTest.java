/*
 * Drives the payment flow from the game's side. Each test logs in through the SdkTestBase helpers
 * and calls PlatformState.pay with the fixed order built in pay. It then presses views on the pay
 * activity or its dialogs and asserts on toasts, dialog texts and the last event the pay listener
 * recorded. openPayScreen is the usual starting point, and confirmResult closes a result dialog
 * and returns the last recorded event. Some tests reach failure branches by changing static
 * TradeInfo fields, stopping the server, or calling PayResultNew and PayZFBNew directly.
 */
package com.taldatec.pay_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.ResultChecker;
import com.taldatec.pay.utils.Constants;
import com.taldatec.platform.SdkTestBase;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PlatformState;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** Pay permission, the pay screen, Alipay, WeChat H5, LK card, order history and the results. */
public class PayJobsTest extends SdkTestBase {
    /**
     * Each outcome is added to the shared events list as a string. Success carries the product id,
     * so a completed order reads "paySuccess gem60".
     */
    private final Listener.PayListener payListener = new Listener.PayListener() {
        public void onPaySuccess(PayInfo payInfo) { events.add("paySuccess " + payInfo.getProductId()); }
        public void onPayFailed(String reason) { events.add("payFailed"); }
        public void onPayCancel() { events.add("payCancel"); }
    };

    /** Keeps the WebView that last loaded a page, as LKPayWXNew keeps its WebView to itself. */
    @Implements(WebView.class)
    public static class CapturingWebView extends ShadowWebView {
        /**
         * This field is static so the test can read it after a press, but nothing resets it
         * between tests. A test should read it only after a load of its own.
         */
        static WebView last;
        /**
         * Robolectric injects the WebView that this shadow belongs to.
         */
        @RealObject
        WebView real;

        @Implementation
        protected void loadUrl(String url) {
            // The ShadowWebView behaviour runs first so that getLastLoadedUrl still records the
            // URL, and only then is the view remembered.
            super.loadUrl(url);
            last = real;
        }
    }

    /**
     * Builds a fixed order for product gem60 with the given amount. An amount of 6 is shown as ¥6元
     * on the pay screen and sent as chargeMoney=6 in the WeChat URL.
     */
    private void pay(int amount) {
        PayParams params = new PayParams();
        params.setAmount(amount);
        params.setAttach("s1:role9");
        params.setProductId("gem60");
        params.setProductName("60钻石");
        params.setProductDesc("60钻石");
        PlatformState.getInstance().pay(host, params, payListener);
    }

    /** A logged-in official account where anti-addiction is not imposed opens the pay screen at once. */
    private Activity openPayScreen() throws Exception {
        initHelper();
        login("player1");
        setConfig("imposedAnti", false);
        // A zero amount must not start any activity, which the next line checks before the real
        // order is placed.
        pay(0);
        assertNull(shadowOf(host).getNextStartedActivity());
        pay(6);
        // Builds the pay activity from the intent the host was asked to start and runs setup, so
        // its views exist and can be pressed.
        return Robolectric.buildActivity(TaldaTecPayNewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static Dialog resultDialog() {
        // Earlier dialogs may still be the latest one, so this polls until the latest dialog
        // carries the result text view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "lksdk_pay_result_textview") != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the result text, presses confirm and returns the newest entry in events. The listener
     * call is expected to be recorded by then, and an empty list would throw here.
     */
    private String confirmResult(String expected) {
        Dialog dialog = resultDialog();
        assertEquals(expected, text(dialog, "lksdk_pay_result_textview"));
        press(dialog, "lksdk_pay_result_confirm_button");
        return events.get(events.size() - 1);
    }

    @Test
    public void guestMayNotPayWhileAntiAddictionIsImposedNorAnyoneAfterLogout() throws Exception {
        initHelper();
        guestLogin("device-3");
        pay(6);
        assertEquals("游客账号不能充值，请先绑定账号", ShadowToast.getTextOfLatestToast());
        PlatformState.getInstance().logout(host, () -> events.add("logout"));
        pay(6);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void officialWithoutRealNameIsSentToVerificationThenMayPay() throws Exception {
        initHelper();
        login("player1");
        pay(6);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "bt_anti") != null);
        press(ShadowDialog.getLatestDialog(), "bt_anti");
        Activity screen = startedAccountScreen();
        assertEquals("PayAntiFragment", screen.getIntent().getStringExtra("action"));
        type(screen, "lksdk_real_name", "张三");
        type(screen, "lksdk_idcard", "11010119900307123X");
        press(screen, "lksdk_anti_commit");
        waitFor(screen::isFinishing);
        pay(6);
        // peek leaves the intent in the queue, so the following getNextStartedActivity still
        // returns it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(TaldaTecPayNewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payScreenShowsTheOrderAndBackCloses() throws Exception {
        Activity pay = openPayScreen();
        assertEquals("¥6元", text(pay, "lksdk_pay_content_amount"));
        assertEquals("60钻石", text(pay, "lksdk_pay_content_desc"));
        // The prompt names the account that logged in through openPayScreen.
        assertEquals("请确认支付信息，当前账号：player1", text(pay, "lksdk_pay_content_point"));
        press(pay, "lksdk_pay_title_back_btn_pre");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayPaidReportsPayInfo() throws Exception {
        Activity pay = openPayScreen();
        // With status 9000 prepared on PayTask, the Alipay button ends in the success dialog, the
        // listener gets the product id, and the pay screen finishes.
        PayTask.setNextAnswer("9000", "");
        press(pay, "lksdk_pay_content_btn_zfb");
        assertEquals("paySuccess gem60", confirmResult("支付成功"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayUnpaidFailsAndCancelShowsNothing() throws Exception {
        Activity pay = openPayScreen();
        // Nothing is prepared on PayTask for this first attempt, and the flow reports Alipay as
        // unavailable with a failed result.
        press(pay, "lksdk_pay_content_btn_zfb");
        assertEquals("payFailed", confirmResult("支付宝不可用，订单未支付"));

        // Clearing the dialogs means the later check sees only what this second attempt showed.
        ShadowDialog.reset();
        PayTask.setNextAnswer("6001", "");
        press(pay, "lksdk_pay_content_btn_zfb");
        // Status 6001 only produces a log line, so the test waits on the LK_Platform log to know
        // the attempt has ended before checking that no result dialog appeared.
        waitFor(() -> ShadowLog.getLogsForTag("LK_Platform").stream().anyMatch(l -> l.msg.endsWith("status=6001")));
        assertNull(view(ShadowDialog.getLatestDialog(), "lksdk_pay_result_textview"));
    }

    @Test
    public void orderOrSignatureRefusedOrUnreachableShowsWhy() throws Exception {
        Activity pay = openPayScreen();
        // An unknown user name makes the server refuse the order, and its account-missing message
        // is shown as a toast.
        TradeInfo.mUserName = "nobody";
        press(pay, "lksdk_pay_content_btn_zfb");
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Passes PayZFBNew.pay an order JSON the test wrote itself rather than one the server
        // created, and the flow ends in the generic failure toast.
        new PayZFBNew(pay).pay("{\"orderId\":\"LK1\",\"callback\":\"http://127.0.0.1:18080/pay/alipay/notify\",\"chargeMoney\":\"6\"}");
        waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are reset first so the wait can only match a toast raised after the server stops,
        // when the order request cannot connect.
        ShadowToast.reset();
        server.stop();
        press(pay, "lksdk_pay_content_btn_zfb");
        waitFor(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = CapturingWebView.class)
    public void wechatPageOpensTheWalletAndReportsTheEnd() throws Exception {
        Activity pay = openPayScreen();
        press(pay, "lksdk_pay_content_btn_wx");
        WebView web = CapturingWebView.last;
        String url = shadowOf(web).getLastLoadedUrl();
        // The query is built from the account name, s1 from the attach string, game id 1001 from
        // init, channel 41 and amount 6. The URL itself is the failure message.
        assertTrue(url, url.startsWith(Constants.PAY_LK_WX_BASE_URL + "?passportName=player1&gatewayId=s1&gameId=1001&channelId=41&chargeMoney=6"));
        String page;
        // Spaces are encoded first because URI rejects raw spaces. The page is then fetched from
        // the server the way the WebView would load it.
        try (InputStream in = new URI(url.replace(" ", "%20")).toURL().openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String wallet = page.substring(page.indexOf("weixin://"), page.indexOf("';"));
        // true means the client handles the link itself, which here starts the wallet activity for
        // result instead of loading the link.
        assertTrue(Shadow.<ShadowWebView>extract(web).getWebViewClient().shouldOverrideUrlLoading(web, wallet));
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(8888, started.requestCode);
        // Returning RESULT_OK for request code 8888 leads the pay activity to the
        // finished-operation dialog and a success callback.
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("paySuccess gem60", confirmResult("支付操作已结束，请进行下一步操作."));
    }

    @Test
    public void lkCardRefusedUntilTheServerHoldsIt() throws Exception {
        // Empty fields are refused with a toast, and an unknown card is refused by the server.
        // After addCard, the same input in the same dialog succeeds.
        Activity pay = openPayScreen();
        press(pay, "lksdk_pay_content_btn_lk");
        Dialog card = ShadowDialog.getLatestDialog();
        press(card, "lksdk_pay_lkcard_btn");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(card, "lksdk_pay_lkcard_num", "1010001");
        type(card, "lksdk_pay_lkcard_pwd", "pw");
        press(card, "lksdk_pay_lkcard_btn");
        assertEquals("payFailed", confirmResult("卡号或密码错误"));
        server.addCard("1010001", "pw", 10);
        // Without this reset, resultDialog would return the earlier failure dialog straight away.
        ShadowDialog.reset();
        press(card, "lksdk_pay_lkcard_btn");
        assertEquals("paySuccess gem60", confirmResult("支付成功"));
    }

    @Test
    public void cardPrefixMustCoverTheAmount() {
        // The amount 6 is set directly on TradeInfo and no pay screen is opened. A two-character
        // number is rejected as malformed and 2310001 as worth less than the amount. 9990001 is
        // refused with no toast checked, and 1020001 passes.
        TradeInfo.mAmount = 6;
        PayLKKNew card = new PayLKKNew(host);
        assertFalse(card.checkCardAmount("10"));
        assertEquals("请确认卡号输入正确", ShadowToast.getTextOfLatestToast());
        assertFalse(card.checkCardAmount("2310001"));
        assertEquals("充值卡面额小于充值金额，请更换充值卡", ShadowToast.getTextOfLatestToast());
        assertFalse(card.checkCardAmount("9990001"));
        assertTrue(card.checkCardAmount("1020001"));
    }

    @Test
    public void historyListsTheUsersOrders() throws Exception {
        // The first history shows the empty message. After one 6-unit card payment, the history
        // holds a single line with an LK order id, ¥6元, a timestamp to the minute and a trailing
        // newline.
        Activity pay = openPayScreen();
        press(pay, "lksdk_pay_title_bill");
        Dialog history = ShadowDialog.getLatestDialog();
        waitFor(() -> text(history, "lksdk_pay_record_text").equals("暂无充值记录"));
        server.addCard("1040001", "pw", 100);
        press(pay, "lksdk_pay_content_btn_lk");
        type(ShadowDialog.getLatestDialog(), "lksdk_pay_lkcard_num", "1040001");
        type(ShadowDialog.getLatestDialog(), "lksdk_pay_lkcard_pwd", "pw");
        press(ShadowDialog.getLatestDialog(), "lksdk_pay_lkcard_btn");
        confirmResult("支付成功");
        press(pay, "lksdk_pay_title_bill");
        // The latest dialog is read again on every poll because pressing the bill button opens a
        // new history dialog.
        waitFor(() -> text(ShadowDialog.getLatestDialog(), "lksdk_pay_record_text").matches("LK\\d+  ¥6元  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n"));
    }

    @Test
    public void resultBranchesShowTheirDialogs() throws Exception {
        Activity pay = openPayScreen();
        PayResultNew result = PayResultNew.getInstence();
        result.onActivityResult(pay, 100, 10, null);
        assertEquals("paySuccess gem60", confirmResult("支付成功"));
        result.onActivityResult(pay, 100, 11, null);
        assertEquals("payFailed", confirmResult("支付失败"));
        result.onActivityResult(pay, 100, 0, null);
        assertEquals("payFailed", confirmResult("支付已结束"));
        result.onActivityResult(pay, 7, 0, new Intent().putExtra("pay_result", "fail"));
        assertEquals("payFailed", confirmResult("支付失败"));
        ResponseParams params = new ResponseParams();
        params.respCode = "01";
        params.errorCode = "E1";
        params.respMsg = "余额不足";
        result.onIpaynowTransResult(params);
        assertEquals("payFailed", confirmResult("交易状态:失败\n错误码:E1原因:余额不足"));
        // After the reset, respCode 02 and pay_result "cancel" must open no dialog at all.
        ShadowDialog.reset();
        params.respCode = "02";
        result.onIpaynowTransResult(params);
        result.onActivityResult(pay, 7, 0, new Intent().putExtra("pay_result", "cancel"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resultCheckerReadsStatusAndMemo() {
        // The status and memo are taken from the braces after their keys, in either key order. A
        // "}" inside a later quoted value does not change them, empty braces give an empty memo,
        // and an empty string gives an empty status.
        ResultChecker.sResult = "resultStatus={9000};memo={处理成功};result={partner=\"1\"&sign=\"a}b\"}";
        assertEquals("9000", ResultChecker.parseResult());
        assertEquals("处理成功", ResultChecker.getResult());
        ResultChecker.sResult = "memo={};resultStatus={6001}";
        assertEquals("6001", ResultChecker.parseResult());
        assertEquals("", ResultChecker.getResult());
        ResultChecker.sResult = "";
        assertEquals("", ResultChecker.parseResult());
    }
}
