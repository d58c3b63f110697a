package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client SDK, which cannot be had here. No wallet can pay, so every payment answers
 * unpaid (resultStatus 4000) in Alipay's result form, unless a test's own call to setNextAnswer sets the next one.
 */
public class PayTask {
    private static String nextStatus;
    private static String nextMemo;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer of the next pay call; later calls answer unpaid again.
     */
    public static void setNextAnswer(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    public synchronized String pay(String orderInfo) {
        String status = nextStatus == null ? "4000" : nextStatus;
        String memo = nextStatus == null ? "支付宝不可用，订单未支付" : nextMemo;
        nextStatus = null;
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
