/*
 * Pays for the TradeInfo order with a prepaid card number and password. The activity calls
 * checkCardAmount first, which maps the card's three-digit prefix to a face value that must cover
 * the order amount. payByLKCard then shows a loading dialog, posts the card and order fields with
 * a signed key on a pool thread, and turns the server reply into a message for mHandler. The
 * main-looper handler closes the dialog and shows success or failure through PayResultNew, so the
 * network callbacks only send messages.
 */
package com.taldatec.pay_v3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.BaseHelper;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay.utils.ResourceTool;
import com.lk.sdk.Utils;
import com.reyun.tracking.sdk.Tracking;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLKKNew {
	/**
	 * Holds the card number once payByLKCard runs, and the success branch reports it to
	 * Tracking.setPayment as the order id.
	 */
	private String orderId = "";
	
	private Activity mActivity;
	/**
	 * Created in payByLKCard and dismissed by whichever outcome message the handler receives.
	 */
	private Dialog mLoadingDialog = null;
	public PayLKKNew(Activity context){
		this.mActivity = context;
	}
	
	/**
	 * 
	 * @param cardNo 卡号/账号
	 * @param cardPwd 密码/序列号
	 */
	public void payByLKCard(final String cardNo,final String cardPwd){
		mLoadingDialog =
				BaseHelper.showProgress(mActivity, "", ResourceTool.getStringValue(mActivity,"lksdk_pay_get_orderid"), true, false,null);
		Logger.d("示例一卡通：开始下订单");
		// The card number serves as the order id, both here and for Tracking.setOrder.
		orderId=cardNo;
		Tracking.setOrder(cardNo,"CNY",TradeInfo.mAmount);
		// The HTTP request runs off the UI thread, and its outcome reaches the UI only through
		// mHandler messages.
		ThreadPoolManager.EXECUTOR.execute(new Runnable(){

			@Override
			public void run() {
				String pay_Url = new StringBuilder().append(AppEnvironment.getBasePayUrl()).append(Constants.PAY_MONEY_LKK_URL).toString();
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("passportName",TradeInfo.mUserName));
				pairs.add(new BasicNameValuePair("gatewayId",TradeInfo.mServerId));
				pairs.add(new BasicNameValuePair("gameId",TradeInfo.mGameId));
				pairs.add(new BasicNameValuePair("cardNo",cardNo));
				pairs.add(new BasicNameValuePair("cardPwd",cardPwd));
				pairs.add(new BasicNameValuePair("chargeMoney",String.valueOf(TradeInfo.mAmount)));
				// The millisecond timestamp is fed only to Utils.orderToken together with gameId;
				// it is not added to the pairs itself.
				String timestamp = String.valueOf(System.currentTimeMillis());

				byte[] key = Utils.orderToken(mActivity, TradeInfo.mGameId, timestamp);

				// The token bytes are Base64 encoded so they can go as a text form field.
				String keyBase64 = new String(Base64.encodeBase64(key));
				pairs.add(new BasicNameValuePair("key",keyBase64));
				pairs.add(new BasicNameValuePair("code",TradeInfo.mCustomInfo));
				Logger.d("Obtian order info request !");
				// 发送请求
				HttpUtil.beginRequestWithPost(pay_Url, pairs, new HttpUtil.RequestCallback() {
					@Override
					public void onSuccess(String result) {
						Logger.d("result="+result);
						// 订单信息 {"msg":"","result":1}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Example: {"msg":"","result":1} gives optString "1" and a what=1
							// success message. Any other result sends what=2 with the msg text in
							// obj.
							if(jsonObject.optString("result").equals("1")){
								mHandler.sendEmptyMessage(1);
							}else {
								Message message = mHandler.obtainMessage();
								message.what = 2;
								message.obj = jsonObject.optString("msg");
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable reply sends what=2 with no obj, so the handler falls
							// back to the lksdk_pay_fail string.
							Message message = mHandler.obtainMessage(2);
							mHandler.sendMessage(message);
						}
					}
					@Override
					public void onFailed() {
						// A failed request takes the same what=2 path with no obj.
						Message message = mHandler.obtainMessage(2);
						mHandler.sendMessage(message);
					}
				});
			}
			
		});
	}
	
	/**
	 * 检查充值是否正确
	 */
	public boolean checkCardAmount(String cardNum){
		// Only the first three characters are checked. A number shorter than three characters
		// toasts a format hint and returns false. Otherwise the prefix picks a face value, and the
		// result is true when TradeInfo.mAmount is at most that value.
		boolean isAmountCovered = false;
		int cardAmount = 0;
		if(cardNum.length()>=3){
			int cardPrefix = 0;
			try {
				// A non-numeric prefix leaves cardPrefix at 0, which matches no branch, so
				// cardAmount stays 0 and any positive amount is rejected.
				cardPrefix = Integer.parseInt(cardNum.substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On booleans, | evaluates both sides but gives the same result as ||.
			if(cardPrefix == 201 | cardPrefix == 101){
				cardAmount = 10;
			} else if(cardPrefix == 202 | cardPrefix == 102){
				cardAmount = 30;
			} else if(cardPrefix == 203 | cardPrefix == 103){
				cardAmount = 30;
			} else if(cardPrefix == 204 | cardPrefix == 104){
				cardAmount = 100;
			} else if(cardPrefix == 231){
				cardAmount = 5;
			} else if(cardPrefix == 233){
				cardAmount = 15;
			} else if(cardPrefix == 413|cardPrefix==403){
				cardAmount = 5;
			} else if(cardPrefix == 415|cardPrefix==405){
				cardAmount = 15;
			} else if(cardPrefix == 416){
				cardAmount = 10;
			} else if(cardPrefix == 417){
				cardAmount = 20;
			}               
			else if(cardPrefix == 205){
				cardAmount = 20;
			} else if(cardPrefix == 234){
				cardAmount = 1;
			} else if(cardPrefix == 411 | cardPrefix == 401){
				cardAmount = 1;
			} else if(cardPrefix == 206){
				cardAmount = 500;
			} else if(cardPrefix == 207){
				cardAmount = 1000;
			}
			// Example: a card starting 204 gives 100, so an amount of 100 passes and 101 toasts
			// lksdk_pay_lkcard_hint2 and returns false.
			if(TradeInfo.mAmount > cardAmount){
				Toast.makeText(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_lkcard_hint2"), Toast.LENGTH_SHORT).show();
			} else {
				isAmountCovered = true;
			}
		} else {
			Toast.makeText(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_lkcard_sure_right"), Toast.LENGTH_SHORT).show();
		}
		return isAmountCovered;
	}
	
	/**
	 * Bound to the main looper, so messages sent from the pool thread do their UI work on the main
	 * thread. what 1 means success, 2 means failure with an optional message in obj, and 3 means
	 * success still pending. payByLKCard sends only 1 and 2.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 支付成功
				if (null != mLoadingDialog) {
					mLoadingDialog.dismiss();
				}
				Logger.d("Pay success ！");
				// Reports the payment to Tracking under the card number stored as orderId.
				Tracking.setPayment(orderId, "alipay", "CNY", TradeInfo.mAmount);
				PayResultNew.getInstence().showResult(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_success"), TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
				break;
			case 2:
				// Exceptions while showing the failure are printed and swallowed so they do not
				// end the main thread.
				try {
					if (null != mLoadingDialog) {
						mLoadingDialog.dismiss();
					}
					Logger.d("Pay failed ！");
					String errorMessage = "";
					// A non-empty obj, which is the server's msg, is shown as it is. A null or
					// empty obj falls back to the lksdk_pay_fail resource string.
					if(msg.obj != null && !msg.obj.toString().equals("")){
						errorMessage=(String) msg.obj;
					}else {
						errorMessage=ResourceTool.getStringValue(mActivity, "lksdk_pay_fail");
					}
					PayResultNew.getInstence().showResult(mActivity, errorMessage, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				if (null != mLoadingDialog) {
					mLoadingDialog.dismiss();
				}
				Logger.d("Pay finish, please wait. ");
				PayResultNew.getInstence().showResult(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_success_wait"), TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
				break;
			default:
				break;
			}
		}; 
	};
}
