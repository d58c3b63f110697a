package com.taldatec.pay_v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.common.Logger;
import com.taldatec.common.MD5;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.BaseHelper;
import com.taldatec.pay.utils.AppUtil;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.ResourceTool;
import com.reyun.tracking.sdk.Tracking;

import java.util.Timer;
import java.util.TimerTask;

public class LKPayWXNew {
	private Activity mActivity;
	private Dialog mLoadingDialog = null;
	
	public LKPayWXNew(Activity context){
		this.mActivity = context;
	}
	
	public void payByWXh5(){
		// Runs from the activity's click handler on the UI thread, which the dialog and WebView
		// creation need.
		mLoadingDialog =
				BaseHelper.showProgress(mActivity, "", ResourceTool.getStringValue(mActivity,"lksdk_pay_get_orderid"), true, false,null);
		//构建微信支付URL
		String key = MD5.getMD5(new StringBuilder().append(TradeInfo.mUserName)
				.append(TradeInfo.mGameId)
				.append(TradeInfo.mServerId)
				.append(TradeInfo.mAmount)
				.append(TradeInfo.mCustomInfo)
				.append(TradeInfo.mRoleId)
				.toString());
		// The key is the MD5 of userName, gameId, serverId, amount, customInfo and roleId joined
		// with no separator in that order; it is both the Tracking order id and the key parameter.
		Tracking.setOrder(key, "CNY", TradeInfo.mAmount);
		// channelId, appType and requestType are fixed values, while chargeMoney is the
		// whole-number TradeInfo.mAmount.
		String payUrl = new StringBuilder().append(Constants.PAY_LK_WX_BASE_URL).append("?passportName=")
									.append(TradeInfo.mUserName).append("&gatewayId=").append(TradeInfo.mServerId)
									.append("&gameId=").append(TradeInfo.mGameId).append("&channelId=")
									.append("41").append("&chargeMoney=").append(TradeInfo.mAmount)
									.append("&roleId=").append(TradeInfo.mRoleId)
									.append("&code=").append(TradeInfo.mCustomInfo)
									.append("&key=").append(key).append("&appType=")
									.append("Android").append("&appName=").append(AppUtil.getAppName(mActivity))
									.append("&packageName=").append(AppUtil.getPackageName(mActivity))
									.append("&requestType=").append("native").toString();
		Logger.i("微信支付地址："+payUrl);
		final WebView newWeb = new WebView(mActivity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		newWeb.setLayoutParams(lp);
		newWeb.loadUrl(payUrl);
		WebSettings webSettings = newWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		newWeb.setWebViewClient(new WebViewClient() {
			// Returning true tells the WebView this code has handled the URL and it must not load
			// it; false lets the WebView load it as usual.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i("shouldOverrideUrlLoading url:" + url);
				// Each call makes its own Timer, so every non-WeChat redirect starts a separate
				// 20-second countdown. Only the timer made in the call that sees the weixin link
				// is cancelled.
				final Timer timer = new Timer();
				final TimerTask task = new TimerTask() {
					public void run() {
						// The TimerTask runs on the timer's background thread, so the toast and
						// dialog dismissal are posted to the UI thread.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
								if(null!=mLoadingDialog){
									mLoadingDialog.dismiss();
								}
							}
						});
								
					}
				};
				// 20000 ms, so the failure toast shows 20 seconds after this navigation unless
				// cancelled first.
				timer.schedule(task, 20000);
				boolean isWeixinPay = false;
				if (url.startsWith("weixin://wap/pay?")) {
					timer.cancel();
					task.cancel();
					if(null!=mLoadingDialog){
						mLoadingDialog.dismiss();
					}
					 Intent intent = new Intent();
					 intent.setAction(Intent.ACTION_VIEW);
					 intent.setData(Uri.parse(url));
					 // Request code 8888 sends the result to
					 // TaldaTecPayNewActivity.onActivityResult, which passes it on to
					 // PayResultNew.
					 mActivity.startActivityForResult(intent, 8888);
					 isWeixinPay = true;
				}
				return isWeixinPay;
			}
		});
	}
}
