/*
 * Turns payment outcomes from several sources into one modal result dialog and passes the user's
 * confirmation on to the shared payment listener. Activity results come in through
 * onActivityResult and are sorted by request code. Payment-plugin results come in through
 * onIpaynowTransResult, which hosts the dialog on the activity stored by init. Every reported
 * outcome ends in showResult, whose confirm button calls TradeInfo.mPayListener and then finishes
 * the activity. One lazily created instance is shared, so init must run before plugin results
 * arrive, and each later init replaces the stored activity.
 */
package com.taldatec.pay_v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.taldatec.common.Logger;
import com.taldatec.common.MD5;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.ResourceTool;
import com.reyun.tracking.sdk.Tracking;

import java.util.Set;

/**
 * 支付结果展示界面
 */
public class PayResultNew implements ReceivePayResult
{
    /**
     * Shared instance, created on the first getInstence call and then kept in this static field
     * for as long as the class stays loaded.
     */
    private static PayResultNew mPayResult;
    /**
     * Activity that onIpaynowTransResult uses to show the dialog; it is set only through init.
     */
    private Activity mActivity;

    /**
     *  获取实例
     * @return
     */
    public static PayResultNew getInstence()
    {
        if (mPayResult == null)
        {
            mPayResult = new PayResultNew();
            return mPayResult;
        }
        else
        {
            return mPayResult;
        }
    }

    /**
     * 初始化
     * @param activity
     */
    public void init(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * 
     * @param act         上下文
     * @param requestCode 请求码
     * @param resultCode  调用结果
     * @param data        传递数据
     */
    public void onActivityResult(final Activity act, final int requestCode, final int resultCode, final Intent data)
    {
        Logger.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (requestCode == 8888)
        {
            // The tracking key is the MD5 of the trade fields joined with no separator in this
            // fixed order, so reordering or swapping any field changes the key.
            String key = MD5.getMD5(TradeInfo.mUserName + TradeInfo.mGameId + TradeInfo.mServerId + TradeInfo.mAmount + TradeInfo.mCustomInfo + TradeInfo.mRoleId);
            Tracking.setPayment(key, "WXPay", "CNY", TradeInfo.mAmount);

            // This branch reports success without looking at resultCode or data.
            showResult(act, "支付操作已结束，请进行下一步操作.", TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
        }
        else if (requestCode == 100)
        {
            // For request code 100 the result code alone picks the text: 10 shows success, 11
            // shows failure, and any other value shows the finish text but is still reported as
            // FAILED to the listener.
            if (resultCode == 10)
            {
                String str = ResourceTool.getStringValue(act, "lksdk_pay_success");
                showResult(act, str, TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
            }
            else if (resultCode == 11)
            {
                String str = ResourceTool.getStringValue(act, "lksdk_pay_fail");
                showResult(act, str, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
            }
            else
            {
                String str = ResourceTool.getStringValue(act, "lksdk_pay_finish");
                showResult(act, str, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
            }
            // Returning here stops the generic pay_result handling below from also running for
            // request code 100.
            return;
        }
        // 其它的支付较简单，取result内容即可
        // 支付结果
        if (data != null)
        {
            // Other request codes are decided by the pay_result extra; the comparison ignores
            // case, so SUCCESS and success take the same branch.
            String strResult = data.getExtras().getString("pay_result");
            // 打印日志查看
            Bundle bun = data.getExtras();
            if (bun != null)
            {
                Set<String> keys = bun.keySet();
                for (String key : keys)
                {
                    // Bundle.getString returns null for extras that are not strings, so those are
                    // logged as null.
                    Logger.d("key=" + key + ", value=" + bun.getString(key));
                }
            }
            // Only success and fail open a dialog; cancel and any other value leave the screen as
            // it is and call no listener.
            if (strResult.equalsIgnoreCase("success"))
            {
                String desc = ResourceTool.getStringValue(act, "lksdk_pay_success");
                showResult(act, desc, TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
            }
            else if (strResult.equalsIgnoreCase("fail"))
            {
                String desc = ResourceTool.getStringValue(act, "lksdk_pay_fail");
                showResult(act, desc, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
            }
            else if (strResult.equalsIgnoreCase("cancel"))
            {
                // 取消时不显示结果
            }
        }
    }

    /**
     * 
     * @param act  上下文
     * @param msg  显示信息
     * @param status 点击状态
     */
    public void showResult(final Activity act, String msg, final TaldaTecPayNewActivity.PAY_STATUS status)
    {
        // Layout, style and width are looked up by resource name through ResourceTool, and the
        // text view and button are found by view tag instead of by id.
        View v = LayoutInflater.from(act).inflate(ResourceTool.getResId(act, "layout", "lksdk_pay_result_dialog"), null);
        final TextView payResultTextView = (TextView) v.findViewWithTag("lksdk_pay_result_textview");
        final Button confirmButton = (Button) v.findViewWithTag("lksdk_pay_result_confirm_button");
        final Dialog dialog = new Dialog(act, ResourceTool.getResId(act, "style", "dialogAct"));
        dialog.setContentView(v, new ViewGroup.LayoutParams(ResourceTool.getDimenValue(act, "lksdk_pay_result_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back and outside touches cannot cancel the dialog, so the confirm button is the normal
        // way to close it and report the result.
        dialog.setCancelable(false);
        dialog.show();
        // The cancel path dismisses and finishes without notifying the payment listener, unlike
        // the confirm button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                act.finish();
            }
        });
        payResultTextView.setText(msg);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status captured when the dialog was built picks the callback: SUCCESS calls
                // onPaySuccess with an empty string, CANCEL calls onPayCancel, and FAILED or any
                // other status calls onPayFailed; each call is skipped when no listener is set.
                if (status == TaldaTecPayNewActivity.PAY_STATUS.SUCCESS) {
                    if (TradeInfo.mPayListener != null) {
                        TradeInfo.mPayListener.onPaySuccess("");
                    }
                }else if(status == TaldaTecPayNewActivity.PAY_STATUS.CANCEL){
                    if (TradeInfo.mPayListener != null) {
                        TradeInfo.mPayListener.onPayCancel();
                    }

                } else {
                    if (TradeInfo.mPayListener != null) {
                        TradeInfo.mPayListener.onPayFailed();
                    }
                }

                // Dismissing before finish keeps the dialog window from staying attached to a
                // finished activity.
                dialog.dismiss();
                act.finish();
            }
        });
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        Log.i("LK_Platform", "WX PAY onIpaynowTransResult:");
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder message = new StringBuilder();
        // Response code 00 shows success; 01 and 03 show failure with the error code and message;
        // 02 builds a cancel text but opens no dialog; any other code does nothing.
        if (respCode.equals("00")) {
            message.append("交易状态:成功");
            showResult(mActivity, message.toString(), TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
        } else if (respCode.equals("02")) {
            message.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            // With errorCode E1 and respMsg timeout, the text is 交易状态:失败 on the first line and
            // 错误码:E1原因:timeout on the second.
            message.append("交易状态:失败").append("\n").
                    append("错误码:").append(errorCode).append("原因:" + respMsg);
            showResult(mActivity, message.toString(), TaldaTecPayNewActivity.PAY_STATUS.FAILED);
        } else if (respCode.equals("03")) {
            message.append("交易状态:未知").append("\n").
                    append("错误码:").append(errorCode).append("原因:" + respMsg);
            showResult(mActivity, message.toString(), TaldaTecPayNewActivity.PAY_STATUS.FAILED);
        }
    }
}
