/*
 * Base for the account screens. A subclass inflates a named layout into mView, then reads fields
 * and attaches clicks by view tag. request runs a server call on the shared thread pool and posts
 * the parsed answer to the main thread. There, onAnswer hands a success to the callback or shows a
 * toast. onLoggedIn stores the logged-in user in AppEnvironment and in preferences, then finishes
 * the host activity with a result code.
 */
package com.taldatec.account;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.account.db.UserInfo;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.utils.ResourceTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 账号页面的公共部分：按名称加载布局、按 tag 取控件、请求账号服务器
 */
public abstract class BaseFragment extends Fragment
{
	/**
	 * Set by inflate. getText and setOnClick use it, so inflate must run first.
	 */
	protected View mView;
	/**
	 * Main-thread handler that carries answers back from the pool thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	protected interface AnswerCallback
	{
		/**
		 * @param answer 服务器的成功应答（resultCode 为 1）
		 */
		void onSuccess(JSONObject answer) throws JSONException;
	}

	protected View inflate(LayoutInflater inflater, String layoutName)
	{
		// The layout is resolved by name at runtime and inflated without a parent. Subclasses
		// return it from onCreateView.
		mView = inflater.inflate(ResourceTool.getResId(getActivity(), "layout", layoutName), null);
		return mView;
	}

	protected String getText(String tag)
	{
		// Trimmed, so a field holding only spaces counts as empty.
		return ((TextView) mView.findViewWithTag(tag)).getText().toString().trim();
	}

	protected void setOnClick(String tag, View.OnClickListener listener)
	{
		mView.findViewWithTag(tag).setOnClickListener(listener);
	}

	/**
	 * @return 账号、密码都已填写；否则提示缺的一项
	 */
	protected boolean isAccountFilled(String userName, String password)
	{
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
		{
			// The name is checked first, so with both fields empty the toast is about the account.
			HintHelper.showToast(getActivity(), TextUtils.isEmpty(userName) ? "lksdk_account_cannot_empty" : "lksdk_password_cannot_empty");
			return false;
		}
		return true;
	}

	/**
	 * 在线程池上请求。成功的应答在主线程交给 callback；失败时提示服务器给出的原因，没有时提示 failName
	 */
	protected void request(final Callable<String> call, final String failName, final AnswerCallback callback)
	{
		ThreadPoolManager.EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject answer = null;
				try
				{
					// A failed call or an unparsable reply leaves answer null. onAnswer reports
					// that as a network failure.
					answer = new JSONObject(call.call());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				final JSONObject result = answer;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The fragment may be detached when the answer arrives. The answer is then
						// dropped, with no toast and no callback.
						if (getActivity() != null)
						{
							onAnswer(result, failName, callback);
						}
					}
				});
			}
		});
	}

	private void onAnswer(JSONObject answer, String failName, AnswerCallback callback)
	{
		try
		{
			// optString turns a numeric 1 into "1", so a string or number result code both count
			// as success.
			if (answer != null && "1".equals(answer.optString("resultCode")))
			{
				callback.onSuccess(answer);
				return;
			}
		}
		catch (JSONException e)
		{
			// A JSONException thrown by the callback falls through to the failure toast below.
			e.printStackTrace();
		}
		// The server's msg is shown first. Without one, a null answer shows the network-failure
		// string and a failed answer shows failName, for example lksdk_login_failed for login.
		String msg = answer == null ? "" : answer.optString("msg");
		if (msg.length() == 0)
		{
			msg = ResourceTool.getStringValue(getActivity(), answer == null ? "lksdk_pay_network_failure" : failName);
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录（或游客转正）成功：记下用户、令牌、账号，关闭页面并返回 resultCode
	 */
	protected void onLoggedIn(JSONObject answer, String password, int resultCode) throws JSONException
	{
		FragmentActivity activity = getActivity();
		// A missing key throws JSONException here, which onAnswer turns into the failure toast.
		UserInfo userInfo = new UserInfo(answer.getString("userName"), password, answer.getInt("userType"), answer.getInt("bindState"));
		AppEnvironment.getInstance().setUserInfo(userInfo);
		AppEnvironment.getInstance().setToken(answer.getString("token"));
		AppEnvironment.getInstance().setPassportId(answer.getString("passportId"));
		PreferenceHelper.setPreference(activity, "userName", userInfo.getUserName());
		PreferenceHelper.setPreference(activity, "password", password);
		// With autoLogin set, the next plain login screen logs in with these saved credentials.
		PreferenceHelper.setPreference(activity, "autoLogin", "true");
		PreferenceHelper.setPreference(activity, "adult", answer.getString("adult"));
		PreferenceHelper.setPreference(activity, "forbiddentime", answer.getString("forbiddentime"));
		finish(resultCode);
	}

	protected void finish(int resultCode)
	{
		// The result is set before finish so that the caller receives it.
		getActivity().setResult(resultCode);
		getActivity().finish();
	}
}
