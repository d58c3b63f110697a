/*
 * Static entry point through which a host game drives the SDK; LKInit must run first because it
 * stores the activity, listener, config, tracking setup, screen metrics and floating bar that
 * later calls rely on. Login, user center, phone binding, forum and the anti-addiction page all
 * open LKAccountActivity with request code 1, and the fragment to show is named in an "action"
 * extra. Their outcomes come back only when the host forwards onActivityResult to
 * handleActivityResult, which refreshes TradeInfo and AppEnvironment and calls the stored
 * listeners. Both payment entry points pass through checkPayServerCofing, then fill the static
 * TradeInfo fields and start TaldaTecPayNewActivity. The floating bar follows onResume, onPause
 * and onDestroy through a delayed handler message.
 */
package com.taldatec.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LeaveDialog;
import com.taldatec.account.LeaveDialog.onLeaveListener;
import com.taldatec.account.PayAntiFragment;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.usercenter.BindAccountFragment;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RSAUtils;
import com.taldatec.account.utils.RTools;
import com.taldatec.account.widget.HintAntiToPayDialog;
import com.taldatec.account.widget.HintAntiToPayDialog.onToAntiPageListener;
import com.taldatec.account.widget.NewLKFloatingBar;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay_v3.TaldaTecPayNewActivity;
import com.taldatec.platform.LKListener.LKBindPhoneListener;
import com.taldatec.platform.LKListener.LKInitListener;
import com.taldatec.platform.LKListener.LKLoginListener;
import com.taldatec.platform.LKListener.LKLogoutListener;
import com.taldatec.platform.LKListener.LKPayListener;
import com.taldatec.platform.LKListener.LKQuitListener;
import com.taldatec.platform.LKListener.LKRemainTimeListener;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class LKPlatform
{
	/**
	 * Result of the most recent payment check; starts true and is written by checkPayServerCofing
	 * on the caller's thread or on a pool thread.
	 */
	static boolean isAllowPay = true;
	/**
	 * Set by LKLogin and read in handleActivityResult for result codes 1 (success) and 2
	 * (failure).
	 */
	public static LKLoginListener loginListener;
	/**
	 * Set by LKInit; it receives onInitFinish, and also onLogoutFinish and onSwitchAccountSuccess
	 * for result codes 3 and 13.
	 */
	private static LKInitListener initListener;
	/**
	 * Replaced on every LKBindPhone call, even when nobody is logged in; it is used immediately or
	 * for result code 4.
	 */
	private static LKBindPhoneListener mBindPhoneListener;
	/**
	 * Activity given to LKInit; checkPayServerCofing, showHintAntiDialog, LKForum, getRemainTime,
	 * getAdult and getForbiddenTime use it, so they need LKInit to have run.
	 */
	private static Activity mActivity;
	/**
	 * Set true by the first showFloat call and never reset here, so later showFloat calls do
	 * nothing even if the first one did not show the bar.
	 */
	public static boolean mIsFirstInitFloatBtn;

	/**
	 * Created in LKInit; isShowing calls it directly, so it needs LKInit first.
	 */
	public static NewLKFloatingBar newLKFloatingBar;

	/**
	 * Handler(Callback) binds to the Looper of the thread that first initializes this class.
	 */
	static Handler handler = new Handler(new Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Message 1 is queued by onResume with a 3000 ms delay and removed by onPause, so
			// pausing within those 3 s cancels the show.
			case 1:
				newLKFloatingBar.show();
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Throws before storing anything when gameId is null or empty. The listener must be non-null,
	 * because onInitFinish is called on it at the end.
	 */
	public static void LKInit(Activity activity, String gameId,LKInitListener listener)
	{
		if(TextUtils.isEmpty(gameId)){
			throw new IllegalArgumentException("gameId is empty !");
		}else{
			mActivity = activity;
			initListener = listener;
			AppEnvironment.getInstance().setGameId(gameId);
			// initConfig must come before the getConfig calls below.
			AppEnvironment.initConfig(activity);
			if (AppEnvironment.getConfig().isDebug())
			{
				Tracking.setDebugMode(true);
				Logger.d("isDebug=" + AppEnvironment.getConfig().isDebug());
				Toast.makeText(activity, "您使用的是测试环境，请勿充值！", Toast.LENGTH_SHORT).show();
			}
			// 热云Sdk初始化
			String RYAppKey = RTools.getMetaDataByKey(mActivity, "REYUN_APP_KEY");
			Logger.i("REYUN_APP_KEY=" + RYAppKey);
			String RYChannelId = RTools.getMetaDataByKey(mActivity, "REYUN_CHANNEL_ID");
			Logger.i("REYUN_CHANNEL_ID=" + RYChannelId);
			Tracking.setDebugMode(true);
			Tracking.initWithKeyAndChannelId(mActivity.getApplication(), RYAppKey, RYChannelId);
			
			
			// Only starts AccountIntentService with the "getAccountByMac" action; the call returns
			// at once and the service work runs separately.
			activity.startService(new Intent(activity, AccountIntentService.class).setAction("getAccountByMac"));
			
			
			
			// 获取全局屏幕宽高
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			// The metrics and orientation are captured once here; nothing in this class refreshes
			// them after a rotation.
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			AppEnvironment.screenHeight = outMetrics.heightPixels;
			AppEnvironment.screenWidth = outMetrics.widthPixels;
			AppEnvironment.orientation = mActivity.getResources().getConfiguration().orientation;
			
			// 加载RSA公钥
			RSAUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0kGMyi0cqxSqlECeXvz6IYlnMSc7RxAfm2cr2Y/h56++uhhr0G1osk+IFgRmTIfLMnv2mKv9bGqO3DV0TTL0UOODq+Q8ewcm0BXQy3KI2J2XAWSSD6Zi7BdYF4CHdmWWkawZqvY01Nw7B2JD4k78sjl0P20QYQrsgnX0jtnyPZQIDAQAB");
			
			// 创建全局悬浮按钮
			newLKFloatingBar = NewLKFloatingBar.create(activity, Gravity.LEFT);

			// 检查ROOT，并提醒用户
			if (Utils.isRoot())
			{
				// The preference defaults to "true" and is set to "false" before the toast, so the
				// root hint appears only on the first init on a rooted device.
				String isTips = PreferenceHelper.getPreference(activity, "tips_root", "true");
				if ("true".equals(isTips))
				{
					PreferenceHelper.setPreference(activity, "tips_root", "false");
					HintHelper.showToast(activity, "lksdk_device_is_root");
				}
			}
			// Called synchronously, before the account service started above can have finished.
			initListener.onInitFinish();
			
		}
	}

	public static void LKLogin(Activity activity, LKLoginListener listener)
	{
		// A null listener only logs and returns, so no login screen opens.
		if (listener == null)
		{
			Logger.d("LKLoginListener should not be null");
			return;
		}
		loginListener = listener;
		Intent intent = new Intent();
		intent.setClass(activity, LKAccountActivity.class);
		// Request code 1 routes the result into handleActivityResult.
		activity.startActivityForResult(intent, 1);

	}

	public static void LKLogout(Activity activity, LKLogoutListener listener)
	{
		// Clears the auto-login preference and the session state; this method starts no activity,
		// and onLogoutFinish is only sent for result code 3.
		PreferenceHelper.setPreference(activity, "autoLogin", "false");
		AppEnvironment.getInstance().setLogin(false);
		AppEnvironment.getInstance().setToken("");
		AppEnvironment.getInstance().setPassportId("");
		AppEnvironment.getInstance().setUserInfo(null);
		// 隐藏悬浮框

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (newLKFloatingBar != null)
				{
					newLKFloatingBar.hide();
				}
			}
		});

		if (listener != null)
			listener.onLogout();
	}

	/**
	 * Works like lkPay with two differences: the product name also serves as the description, and
	 * the allowed branch is tested first. When payment is denied to a type 0 user,
	 * checkPayServerCofing has already shown its toast, so only type 1 gets the anti-addiction
	 * dialog.
	 */
	public static void LKPayment(final Activity activity, final int moneyAmount, final String productName, final String serverId, final String customInfo,
			final LKPayListener listener)
	{
		checkPayServerCofing(new CheckPayPerssionListener()
		{
			@Override
			public void checkRusult(boolean isAllow)
			{
				if (isAllow)
				{
					// Same silent return as in lkPay. This path has no description, so the
					// product name stands for it.
					if (moneyAmount == 0 || TextUtils.isEmpty(productName))
					{
						return;
					}
					// These static fields are the handoff to the pay activity; each call
					// overwrites the previous values.
					TradeInfo.mAmount = moneyAmount;
					TradeInfo.mProductName = productName;
					TradeInfo.mProductDesc = productName;
					TradeInfo.mServerId = serverId;
					TradeInfo.mCustomInfo = customInfo;
					TradeInfo.mPayListener = listener;
					// With a null activity the TradeInfo fields are still overwritten, but no
					// payment screen starts.
					if (activity != null)
					{
						Intent intent = new Intent(activity, TaldaTecPayNewActivity.class);
						activity.startActivity(intent);
					}
				}
				else if (AppEnvironment.getInstance().getUserInfo().getUserType() == 1)
				{
					// The check may report from a pool thread, so the dialog is posted to the main
					// looper.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							showHintAntiDialog();
						}
					});
				}
			}
		});

	}

	/**
	 * Callers must not assume which thread checkRusult runs on.
	 */
	interface CheckPayPerssionListener
	{
		/**
		 * 用于返回 SDK 检查支付权限后的的结果
		 * 
		 * @param isAllowPay
		 *            允许进入支付就为 true,不允许进入支付为 false
		 */
		public void checkRusult(boolean isAllowPay);
	}

	private static void checkPayServerCofing(final CheckPayPerssionListener listener)
	{
		// The listener is called only for user types 0 and 1, and never for any other type. For
		// type 0, and for type 1 when anti-addiction is not imposed, it is called synchronously on
		// the caller's thread. Otherwise it is called later on a pool thread. Without a logged-in
		// user it is not called and a login hint is shown.
		if (AppEnvironment.getInstance().getUserInfo() == null)
		{
			HintHelper.showToast(mActivity, "lksdk_please_login_after_operate");
			return;
		}
		if (AppEnvironment.getInstance().getUserInfo().getUserType() == 0)
		{
			Logger.d("isImposedAnti: ->" + AppEnvironment.getConfig().isImposedAnti());
			// A guest is denied exactly when anti-addiction is imposed, and is then told to bind
			// an account.
			isAllowPay = AppEnvironment.getConfig().isImposedAnti() ? false : true;
			listener.checkRusult(isAllowPay);
			if (!isAllowPay)
				HintHelper.showToast(mActivity, "lksdk_bind_content");
		}
		else
		{
			if (AppEnvironment.getInstance().getUserInfo().getUserType() == 1)
			{
				Logger.d("isImposedAnti: ->" + AppEnvironment.getConfig().isImposedAnti());
				if (!AppEnvironment.getConfig().isImposedAnti())
				{
					isAllowPay = true;
					listener.checkRusult(isAllowPay);
				}
				else
				{
					// Runs the request off the calling thread; the reply must be JSON with a
					// string "resultCode" field.
					ThreadPoolManager.EXECUTOR.execute(new Runnable()
					{
						@Override
						public void run()
						{
							String requestResult;
							try
							{
								requestResult = LKAccountManager.getInstance().isModifyIDInfos(AppEnvironment.getInstance().getUserInfo().getUserName());
								int code = Integer.parseInt(new JSONObject(requestResult).getString("resultCode"));
								// -1417 allows payment. 1 and every other code deny it. If the
								// request or the parse throws, the listener is not called and a
								// network hint is shown.
								if (code == -1417)
								{
									isAllowPay = true;
								}
								else if (code == 1)
								{
									isAllowPay = false;
								}
								else
								{
									isAllowPay = false;
								}
								listener.checkRusult(isAllowPay);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								// The toast is posted to the main looper because this catch runs
								// on the pool thread.
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										HintHelper.showToast(mActivity, "lksdk_pay_network_failure");
									}
								});
							}
						}
					});
				}
			}
		}
		// In the pool-thread branch this line runs before the request completes, so it logs the
		// value left by the previous check.
		Logger.d("Check pay permission ->final result :" + isAllowPay);
	}

	/**
	 * The host must forward its onActivityResult here. Only request code 1 is handled, and unknown
	 * result codes are ignored.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d("handleActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		switch (requestCode)
		{
		case 1:
			// Result code 1 is a login: the game id, user name and passport id are copied into
			// TradeInfo for later payments, the session is marked logged in and reported to
			// tracking, and then the listener is called. userInfo must already be set by the
			// account activity.
			if (resultCode == 1)
			{
				// 登陆成功，从AppEnvironment取用户信息
				Logger.d("SDK Login Success");
				TradeInfo.mGameId = AppEnvironment.getInstance().getGameId();
				TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
				TradeInfo.mUserId = AppEnvironment.getInstance().getPassportId();

				AppEnvironment.getInstance().setLogin(true);


				Tracking.setLoginSuccessBusiness(TradeInfo.mUserId);
				if (loginListener != null)
					loginListener.onLoginSuccess(TradeInfo.mUserName, TradeInfo.mUserId, AppEnvironment.getInstance().getToken());
			}
			else if (resultCode == 2)
			{

				// Result code 2 reports failure with an empty message.
				if (loginListener != null)
					loginListener.onLoginFailed("");
			}
			else if (resultCode == 3)
			{

				// Result code 3 goes to the init listener, not to any listener passed to LKLogout.
				if (initListener != null)
					initListener.onLogoutFinish();

			}
			else if (resultCode == 13)
			{
				// Result code 13 refreshes TradeInfo as code 1 does, but makes no tracking call
				// and reports through the init listener.
				Logger.d("SDK switch account Success");
				// 登陆成功，从AppEnvironment取用户信息
				TradeInfo.mGameId = AppEnvironment.getInstance().getGameId();
				TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
				TradeInfo.mUserId = AppEnvironment.getInstance().getPassportId();

				AppEnvironment.getInstance().setLogin(true);
				if (initListener != null)
					initListener.onSwitchAccountSuccess(TradeInfo.mUserName, TradeInfo.mUserId, AppEnvironment.getInstance().getToken());
			}
			else if (resultCode == 4)
			{
				// Result code 4 ends a bind flow started by LKBindPhone and reports the current
				// user name.
				if (mBindPhoneListener != null)
				{
					mBindPhoneListener.onBindPhone(AppEnvironment.getInstance().getUserInfo().getUserName());
				}
			}
			break;
		}
	}

	public static boolean isShowing()
	{
		return newLKFloatingBar.isShowing();
	}

	/**
	 * 显示悬浮按钮
	 */
	public static void showFloat()
	{
		if (!mIsFirstInitFloatBtn)
		{
			mIsFirstInitFloatBtn = true;
			// The bar shows only for a logged-in user, when config allows it and after LKInit;
			// otherwise this logs a hint.
			if (AppEnvironment.getInstance().isLogin() && AppEnvironment.getConfig().isShowFloat() && newLKFloatingBar != null)
				newLKFloatingBar.show();
			else
			{
				Logger.d("Please call login after call showFloat !");
			}
		}
	}

	/**
	 * Uses mActivity rather than the paying activity and must run on the main thread, which is why
	 * its callers post it. A click opens PayAntiFragment with request code 1.
	 */
	static void showHintAntiDialog()
	{
		HintAntiToPayDialog hintAntiToPayDialog = new HintAntiToPayDialog(mActivity, new onToAntiPageListener()
		{
			@Override
			public void onClickToAnti()
			{
				Intent intent = new Intent(mActivity, LKAccountActivity.class);
				intent.putExtra("action", PayAntiFragment.class.getSimpleName());
				mActivity.startActivityForResult(intent, 1);
			}
		});
		hintAntiToPayDialog.show();
	}

	public static void hideFloat()
	{
		if (newLKFloatingBar != null)
		{
			newLKFloatingBar.hide();
		}
	}

	public static void onResume()
	{
		// Schedules the delayed show only when logged in, the bar exists, it is hidden and config
		// allows it.
		if (AppEnvironment.getInstance().isLogin() && newLKFloatingBar != null && !newLKFloatingBar.isShowing()
				&& AppEnvironment.getConfig().isShowFloat())
		{
			// 延迟显示悬浮按钮
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	public static void onPause()
	{
		// The pending delayed show is removed first, so it cannot reappear after the pause.
		handler.removeMessages(1);
		if (newLKFloatingBar != null && AppEnvironment.getInstance().isLogin())
			newLKFloatingBar.hide();
	}

	public static void onDestroy()
	{
		if (newLKFloatingBar != null)
			newLKFloatingBar.onDestroy();
	}

	public static void LKUserCenter(final Activity activity)
	{
		// Opens UCenterFragment for a logged-in user; otherwise it only shows a login hint.
		if (AppEnvironment.getInstance().isLogin())
		{
			Intent intent = new Intent(activity, LKAccountActivity.class);

			intent.putExtra("action", UCenterFragment.class.getSimpleName());
			activity.startActivityForResult(intent, 1);
		}
		else
		{
			HintHelper.showToast(activity, "lksdk_please_login_after_operate");
		}

	}

	public static void LKBindPhone(Activity activity, LKBindPhoneListener listener)
	{
		mBindPhoneListener = listener;
		if (AppEnvironment.getInstance().isLogin())
		{
			UserInfo userInfo = AppEnvironment.getInstance().getUserInfo();

			int userType = userInfo.getUserType();
			int bindState = userInfo.getBindState();
			// Type 1 with bind state 1 calls back at once. Type 1 with bind state 2 opens
			// BindPhoneFragment and reports later through result code 4. Type 0 opens
			// BindAccountFragment. Any other combination does nothing.
			if (userType == 1 && bindState == 1)
			{
				// 账号类型：官方账号 绑定状态：已绑定
				Logger.d("Current account is official and bind phone.");
				if (mBindPhoneListener != null)
				{
					mBindPhoneListener.onBindPhone(userInfo.getUserName());
				}
			}
			else if (userType == 1 && bindState == 2)
			{
				// 账号类型：官方账号 绑定状态：未进行绑定
				Logger.d("Current account is official but unbind phone.");
				Intent intent = new Intent(activity, LKAccountActivity.class);

				intent.putExtra("action", BindPhoneFragment.class.getSimpleName());
				activity.startActivityForResult(intent, 1);

			}
			else if (userType == 0)
			{
				// 账号类型：游客 绑定状态：游客
				Logger.d("Current account is guest.");
				Intent intent = new Intent(activity, LKAccountActivity.class);

				intent.putExtra("action", BindAccountFragment.class.getSimpleName());
				activity.startActivityForResult(intent, 1);
			}

		}
		else
		{
			HintHelper.showToast(activity, "lksdk_please_login_after_operate");
		}

	}

	public static void LKForum()
	{
		if (AppEnvironment.getInstance().isLogin())
		{
			// Uses the activity stored by LKInit, unlike LKUserCenter, which takes one as an
			// argument.
			Intent intent = new Intent(mActivity, LKAccountActivity.class);

			intent.putExtra("action", ForumFragment.class.getSimpleName());
			mActivity.startActivityForResult(intent, 1);
		}
		else
		{
			HintHelper.showToast(mActivity, "lksdk_please_login_after_operate");
		}

	}

	public static void LKQuit(final Context context, final LKQuitListener listener)
	{
		Logger.d("config=" + AppEnvironment.getConfig().toString());
		// The listener must be non-null. Confirming ends the tracking session and clears only the
		// login flag; token and user info stay set, unlike in LKLogout.
		LeaveDialog dialog = new LeaveDialog(context, new onLeaveListener()
		{

			@Override
			public void onConfirm()
			{
				Tracking.exitSdk();
				AppEnvironment.getInstance().setLogin(false);
				listener.onQuit();
			}

			@Override
			public void onCancel()
			{
				listener.onCancel();
			}
		});
		dialog.show();

	}

	public static String getVersion()
	{
		return "v2.4.4.3";
	}

	public static void getRemainTime(String firstCheck, final LKRemainTimeListener listener)
	{
		String requestResult = "";
		try
		{
			// The request runs on the calling thread, and the listener is called on that same
			// thread.
			requestResult = LKAccountManager.getInstance().getUserRemainTime(mActivity, AppEnvironment.getInstance().getPassportId(), firstCheck);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// If the request threw, requestResult is still the empty initial value, so parsing
			// throws JSONException and the listener is not called.
			JSONObject json = new JSONObject(requestResult);
			int resultCode = Integer.parseInt(json.getString("resultCode"));
			listener.onRemainTime(resultCode, json.getString("remainTime"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static String getAdult()
	{
		// Reads the "adult" preference through the application context of the LKInit activity.
		return PreferenceHelper.getPreference(mActivity.getApplicationContext(), "adult");
	}

	public static String getForbiddenTime()
	{
		return PreferenceHelper.getPreference(mActivity.getApplicationContext(), "forbiddentime");
	}

	public static void lkPay(final Activity activity, final int moneyAmount, final String productName, final String serverId, final String productDesc,  final String customInfo,
			final LKPayListener listener)
	{
		checkPayServerCofing(new CheckPayPerssionListener()
		{
			@Override
			public void checkRusult(boolean isAllow)
			{
				// For a denied type 1 user, the anti-addiction dialog is posted to the main
				// looper; other denied users get no dialog here.
				if (!isAllow)
				{
					if (AppEnvironment.getInstance().getUserInfo().getUserType() == 1)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								showHintAntiDialog();
							}
						});
					}
				}
				else
				{
					Logger.d("moneyAmount=" + moneyAmount + ", productName=" + productName + ", serverId=" + serverId + ", customInfo=" + customInfo);
					// A zero amount or an empty product name is ignored silently, leaving
					// TradeInfo unchanged and starting no payment.
					if (moneyAmount != 0 && !TextUtils.isEmpty(productName))
					{
						TradeInfo.mAmount = moneyAmount;
						TradeInfo.mProductName = productName;
						TradeInfo.mProductDesc = productDesc;
						TradeInfo.mServerId = serverId;
						TradeInfo.mCustomInfo = customInfo;
						TradeInfo.mPayListener = listener;
						if (activity != null)
						{
							Intent intent = new Intent(activity, TaldaTecPayNewActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			}
		});

	}
}
