/*
 * Runs an Alipay purchase as a chain of background steps, each of which reports back through
 * mHandler on the main thread. getNewOrderInfo posts the trade fields to the pay server on a pool
 * thread and then sends message 2 with the order JSON, or message 3 on failure. Message 2 calls
 * pay, which builds the quoted key=value order string and starts GetSignature to fetch a server
 * signature for it. openZFB then appends sign and sign_type and calls PayTask.pay on a new thread.
 * That raw result returns as message 1, and ResultChecker turns it into the shared result dialog.
 * pay sets orderId and chargeMoney, and message 1 reads them again to record a successful payment.
 */
package com.taldatec.pay_v3;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.BaseHelper;
import com.taldatec.pay.channel.zfb.ResultChecker;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay.utils.ResourceTool;
import com.lk.sdk.Utils;
import com.reyun.tracking.sdk.Tracking;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayZFBNew
{
	private Activity mActivity;
	/**
	 * Progress dialog shown while the order is requested; handler cases 2 and 3 dismiss it.
	 */
	private Dialog mLoadingDialog = null;
	/**
	 * Filled from the order response in pay and reused for the payment tracking event on success;
	 * it stays empty until then.
	 */
	private String orderId = "";
	private String chargeMoney = "";
	public PayZFBNew(Activity activity)
	{
		mActivity = activity;
		Logger.d("PayZFB");
	}

	/**
	 * 获取支付信息
	 * 
	 */
	public void getNewOrderInfo()
	{
		// Shown before the background request starts and kept up until the handler gets message 2
		// or 3.
		mLoadingDialog = BaseHelper.showProgress(mActivity, "", ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderid"), true, false, null);
		ThreadPoolManager.EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String pay_Url = AppEnvironment.getBasePayUrl() + Constants.PAY_MONEY_ZFB_URL;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("method", "charging"));
				list.add(new BasicNameValuePair("passportName", TradeInfo.mUserName));
				list.add(new BasicNameValuePair("gatewayId", TradeInfo.mServerId));
				list.add(new BasicNameValuePair("gameId", TradeInfo.mGameId));
				list.add(new BasicNameValuePair("chargeMoney", String.valueOf(TradeInfo.mAmount)));
                // The key parameter is the Base64 text of the token Utils.orderToken builds from
                // the game id and the current time in milliseconds, so each request carries a
                // fresh key.
                byte[] source = Utils.orderToken(mActivity, TradeInfo.mGameId, String.valueOf(System.currentTimeMillis()));
                String key = new String(Base64.encodeBase64(source));
                list.add(new BasicNameValuePair("key", key));
                list.add(new BasicNameValuePair("code", TradeInfo.mCustomInfo));
				Logger.d("Obtian order info request !");
				HttpUtil.beginRequestWithPost(pay_Url, list, new HttpUtil.RequestCallback()
				{
					@Override
					public void onSuccess(String result)
					{
						Logger.d("result=" + result);
						Message message = null;
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							// The server signals success with result equal to the string 1;
							// anything else, including a missing field, goes down the failure path
							// with msg as the toast text.
							boolean is_success = jsonObject.optString("result").equals("1");
							if (is_success)
							{
								//获取服务端返回订单信息成功
								message = mHandler.obtainMessage(2, result);
								mHandler.sendMessage(message);
							}
							else
							{
								message = mHandler.obtainMessage(3);
								// msg may be absent; case 3 then falls back to the default
								// message, and its catch block absorbs an exception from casting a
								// value that is not a string.
								message.obj = jsonObject.opt("msg");
								mHandler.sendMessage(message);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// Unparseable JSON sends message 3 with no obj, so the generic failure
							// toast is shown.
							message = mHandler.obtainMessage(3);
							mHandler.sendMessage(message);
						}

					}

					@Override
					public void onFailed()
					{
						Message message = mHandler.obtainMessage(3);
						mHandler.sendMessage(message);
					}

				});
			}
		});
	}

	/**
	 * Runs on the main thread from message 2 with the order JSON; any exception, such as
	 * parseFloat failing on a missing or non-numeric chargeMoney, is only printed, and no dialog
	 * follows.
	 */
	public void pay(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String returnUrl = jsonObject.optString("callback");
			orderId = jsonObject.optString("orderId");
			chargeMoney = jsonObject.optString("chargeMoney");
			// The order event is recorded before payment starts, using the server's amount parsed
			// as a float.
			Tracking.setOrder(orderId,"CNY",Float.parseFloat(chargeMoney));
			Logger.d("=====ORDER_INFOR_SUCCESS=====");
			Logger.d(orderId);
			Logger.d(returnUrl);
			Logger.d("充值金额：" + chargeMoney);
			// Each value is wrapped in double quotes and joined with &, e.g.
			// out_trade_no="A1"&subject="Gem"; notify_url and return_url are URL-encoded, while
			// the other values are inserted as they are.
			StringBuilder sb = new StringBuilder();
			sb.append("partner=\"");
			sb.append("YOUR_ALIPAY_PARTNER_ID");
			sb.append("\"&out_trade_no=\"");
			sb.append(orderId);
			sb.append("\"&subject=\"");
			sb.append(TradeInfo.mProductDesc);
			sb.append("\"&body=\"");
			sb.append(TradeInfo.mProductDesc);
			sb.append("\"&total_fee=\"");
			sb.append(chargeMoney);
			sb.append("\"&notify_url=\"");
			sb.append(URLEncoder.encode(returnUrl, "UTF-8"));
			sb.append("\"&service=\"mobile.securitypay.pay");
			sb.append("\"&_input_charset=\"UTF-8");
			sb.append("\"&return_url=\"");
			sb.append(URLEncoder.encode("http://m.alipay.com", "UTF-8"));
			sb.append("\"&payment_type=\"1");
			sb.append("\"&seller_id=\"");
			sb.append("YOUR_ALIPAY_PARTNER_ID");
			sb.append("\"&it_b_pay=\"50m");
			sb.append("\"");

			// The execute argument is not read, because the order string reaches the task through
			// its constructor.
			new GetSignature(sb.toString()).execute("");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /***
     * 与服务端通信获取 sign信息
     */
    public class GetSignature extends AsyncTask<String,Integer,String> {

        /**
         * Unsigned order string; it is sent for signing and then passed unchanged to openZFB, so
         * the signed text and the text sent for payment are the same.
         */
        private String requestData ;
        public GetSignature(String request) {
            this.requestData = request;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String pay_Url = AppEnvironment.getBasePayUrl() + Constants.PAY_CREATE_ALIPAY_SIGN_URL;
            Logger.d("Obtain signature for alipay !");
            String signature = null;
            try {
                Map<String, String> args = new HashMap<String,String>();
                String gameId = TradeInfo.mGameId;
                args.put("gameId",gameId);
                // The order string is URL-encoded as UTF-8 before it goes into paydata.
                args.put("paydata", URLEncoder.encode(requestData, "utf-8"));

                byte[] source = Utils.orderToken(mActivity,gameId, String.valueOf(System.currentTimeMillis()));
                String key = new String(Base64.encodeBase64(source));
                args.put("key",key);
                // A thrown exception, a null response or a result other than 1 leaves signature
                // null, and onPostExecute turns that into message 3.
                String response = HttpUtil.postUndecodeClient(pay_Url, args);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("result").equals("1")) {
                        signature = jsonObject.optString("signature");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return signature;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Logger.d("Obtain signature result:" + result);
            if (result == null) {
                mHandler.sendEmptyMessage(3);
                return;
            }
            // onPostExecute runs on the main thread, so openZFB is always started from there.
            openZFB(result,requestData);

        }
    }


	/**
	 *
	 * @param paySignData  支付签名
	 * @param requestData  请求参数
	 */
	private void openZFB(String paySignData, String requestData)
	{
		try
		{
			// The signature is URL-encoded and quoted like the other fields, giving
			// ...&sign="<encoded>"&sign_type="RSA" as the tail.
			String sign = URLEncoder.encode(paySignData, "UTF-8");
			final String orderInfo = requestData + "&sign=\"" + sign + "\"&" + getSignType();
			Logger.d("start pay-------------------------");
			Logger.d("info = " + orderInfo);
			// PayTask.pay blocks until the payment screen returns, so it runs on its own thread
			// instead of the main thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					String result = "";
					try
					{
						PayTask alipay = new PayTask(mActivity);
						result = alipay.pay(orderInfo);
					}
					catch (Exception e)
					{
						// When PayTask throws, a toast is posted to the main thread and result
						// stays empty, yet message 1 is still sent with that empty string.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								BaseHelper.showToast(mActivity, "lksdk_pay_zfb_remote_call_eror");
							}
						});
						e.printStackTrace();
					}
					Logger.d("result = " + result);
					Message msg = mHandler.obtainMessage(1, result);
					mHandler.sendMessage(msg);
				}
			}).start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(mActivity.getApplicationContext(), ResourceTool.getStringValue(mActivity, "lksdk_pay_zfb_remote_call_failed"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *
	 * @return sign_type信息
	 */
	private String getSignType()
	{
		// Appended after the sign field as the last pair of the order string.
		return "sign_type=\"" + "RSA" + "\"";
	}

	/**
	 * Bound to the main looper, so every case can touch dialogs and toasts no matter which thread
	 * sent the message.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
			{
				// 获取交易成功的结果信息
				String hintString = ResourceTool.getStringValue(mActivity.getApplicationContext(), "lksdk_pay_notification");
				// ResultChecker reads the raw PayTask output from the static sResult, so this must
				// be set before getResult and parseResult are called.
				ResultChecker.sResult = (String) msg.obj;
				try
				{
					String result = ResultChecker.getResult();
					String status = ResultChecker.parseResult();
					Logger.d("pay zfb result=" + result + "pay zfb status=" + status);
					// Status 9000 records the payment and shows success, 6001 only fills a text
					// and opens no dialog, and any other status shows failure; an empty result
					// text is replaced by the matching string resource.
					if ("9000".equals(status))
					{

						if (result.equals(""))
						{
							result = ResourceTool.getStringValue(mActivity, "lksdk_pay_success");
						}
						//支付宝支付渠道标识
						Tracking.setPayment(orderId,"alipay","CNY", Float.parseFloat(chargeMoney));

						PayResultNew.getInstence().showResult(mActivity, result, TaldaTecPayNewActivity.PAY_STATUS.SUCCESS);
					}
					else if ("6001".equals(status))
					{
						if (result.equals(""))
						{
							result = ResourceTool.getStringValue(mActivity, "lksdk_pay_cancel");
						}
					}
					else
					{
						if (result.equals(""))
						{
							result = ResourceTool.getStringValue(mActivity, "lksdk_pay_fail");
						}
						PayResultNew.getInstence().showResult(mActivity, result, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception while reading the result falls back to a failure dialog with
					// the notification text.
					PayResultNew.getInstence().showResult(mActivity, hintString, TaldaTecPayNewActivity.PAY_STATUS.FAILED);
				}
				break;
			}
				case 2://订单查询成功
				{
					//隐藏等待进度条框
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
					// obj holds the full order JSON string from the first request.
					String orderResult = (String) msg.obj;
					pay(orderResult);//进行支付宝调用
					break;
				}
				case 3://订单查询失败
			{
				//隐藏等待进度条框
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				try
				{
					Object obj = msg.obj;
					// TextUtils.isEmpty treats a null obj as empty, so a failure without a server
					// message shows the default text.
					if (!TextUtils.isEmpty((String) obj))
					{
						Toast.makeText(mActivity.getApplicationContext(), (String) obj, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mActivity.getApplicationContext(), ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderInfo_fail"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};

}
