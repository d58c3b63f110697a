/*
 * Shows the payment screen for the order in TradeInfo and sends each choice to a channel:
 * PayZFBNew, the WeChat H5 flow in LKPayWXNew, or a card dialog that feeds PayLKKNew. Layouts are
 * looked up by name through ResourceTool, and views are found by tag, with onClick comparing those
 * same tag strings. PayResultNew is initialised with this activity in onCreate and receives every
 * onActivityResult, which is how the WeChat request code 8888 comes back.
 */
package com.taldatec.pay_v3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.common.Logger;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.ResourceTool;
import com.taldatec.pay.widget.HistoryOrderId;

public class TaldaTecPayNewActivity extends FragmentActivity implements View.OnClickListener {
	TextView mPayDesc,mPayAmount, mPayPoint;
	LinearLayout mMainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("TaldatecPayActivity onCreate !");
		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		View view = getLayoutInflater().inflate(ResourceTool.getResId(getApplicationContext(), "layout", "lksdk_pay_main_new"), null);
		setContentView(view);
		// Initialised before any click can start a payment, because the card flow reports its
		// results through PayResultNew.
		PayResultNew.getInstence().init(this);
        mMainLayout = (LinearLayout) view.findViewWithTag("lksdk_pay_main_layout");
		// Each listener is keyed by the view's tag, so onClick must compare against these same
		// strings.
		view.findViewWithTag("lksdk_pay_title_back_btn_pre").setOnClickListener(this);
		view.findViewWithTag("lksdk_pay_title_bill").setOnClickListener(this);
		view.findViewWithTag("lksdk_pay_content_btn_zfb").setOnClickListener(this);
		view.findViewWithTag("lksdk_pay_content_btn_wx").setOnClickListener(this);
	    view.findViewWithTag("lksdk_pay_content_btn_lk").setOnClickListener(this);

		mPayDesc = (TextView) view.findViewWithTag("lksdk_pay_content_desc");
		mPayAmount = (TextView) view.findViewWithTag("lksdk_pay_content_amount");
		mPayPoint = (TextView) view.findViewWithTag("lksdk_pay_content_point");
		mPayAmount.setText("¥"+TradeInfo.mAmount+"元");
		mPayDesc.setText(TradeInfo.mProductDesc);
		mPayPoint.setText("请确认支付信息，当前账号：" + TradeInfo.mUserName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PayResultNew.getInstence().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the five views registered in onCreate reach this method, each carrying a string
		// tag.
		if(v.getTag().equals("lksdk_pay_title_back_btn_pre")){
			finish();
		} else if(v.getTag().equals("lksdk_pay_title_bill")){
			HistoryOrderId historyOrderId = new HistoryOrderId(this);
			historyOrderId.show();
		} else if(v.getTag().equals("lksdk_pay_content_btn_zfb")){
			PayZFBNew zfb = new PayZFBNew(this);
			zfb.getNewOrderInfo();
		}else if(v.getTag().equals("lksdk_pay_content_btn_wx")){
			LKPayWXNew wx = new LKPayWXNew(this);
			wx.payByWXh5();
		}else if(v.getTag().equals("lksdk_pay_content_btn_lk")){
			createRechargeDialog();
		}
	}

	/**
	 * 充值卡
	 */
	public void createRechargeDialog() {
		// Builds the card dialog. Pressing commit first checks that both fields are filled, then
		// asks checkCardAmount whether the card's face value covers the amount, and only then
		// starts payByLKCard.
		final AlertDialog dialog =new AlertDialog.Builder(this).create();
		View dialogView=getLayoutInflater().inflate(ResourceTool.getResId(getApplicationContext(), "layout", "lksdk_pay_lkcard_dialog"),null);
		final TextView mDescText = (TextView) dialogView.findViewWithTag("lksdk_pay_lkcard_desc");
		final EditText mEditNum = (EditText) dialogView.findViewWithTag("lksdk_pay_lkcard_num");
		final EditText mEditPwd = (EditText) dialogView.findViewWithTag("lksdk_pay_lkcard_pwd");
		Button mCommit = (Button) dialogView.findViewWithTag("lksdk_pay_lkcard_btn");
		mDescText.setText("充值金额：" + TradeInfo.mAmount +"元，"+" 充值数量："+TradeInfo.mProductDesc);

		mEditNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// Clearing FLAG_ALT_FOCUSABLE_IM when a field gains focus lets the soft keyboard
				// open over this dialog, whose content is set on its window after show.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			}
		});

		mEditPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// On cancel, the activity's own window is set to keep the keyboard hidden.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		mCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String cardNum = mEditNum.getText().toString();
				String cardPwd = mEditPwd.getText().toString();
				// Each press creates a new PayLKKNew, which holds that attempt's loading dialog
				// and order id.
				PayLKKNew paylk = new PayLKKNew(TaldaTecPayNewActivity.this);
				if(TextUtils.isEmpty(cardNum)||TextUtils.isEmpty(cardPwd)){
					Toast.makeText(TaldaTecPayNewActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// When this is false, checkCardAmount has already shown its own toast, so a
					// second toast follows here.
					if(paylk.checkCardAmount(cardNum)){
						paylk.payByLKCard(cardNum, cardPwd);
					} else {
						Toast.makeText(TaldaTecPayNewActivity.this, ResourceTool.getStringValue(TaldaTecPayNewActivity.this, "lksdk_pay_cardinfo_notnull"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// requestWindowFeature has to come before show, and setContentView on the window after it,
		// so the custom layout replaces the AlertDialog's default content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(dialogView);
		// Touching outside cancels the dialog, which fires the cancel listener above.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Result states passed to PayResultNew.showResult; PayLKKNew uses SUCCESS and FAILED.
	 */
	public static enum PAY_STATUS{
		NOT_START,
		SUCCESS,   // 支付成功
		FAILED,    // 支付失败
		CANCEL,    // 取消支付
		UNKNOWN_ERROR;// 未知错误
	}
}
