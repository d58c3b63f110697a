/*
 * Login screen. It logs in with typed credentials, with the guest account stored by the account
 * service, or automatically with saved credentials. Every path goes through login, which marks a
 * pending failure result, validates the fields and sends the request. On success, onLoggedIn
 * stores the user and finishes with 1, or with 13 when the screen came from forSwitch.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.HintHelper;
import com.taldatec.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 登录页：账号密码登录、游客登录、自动登录。从用户中心切换账号时结果为 13，否则为 1
 */
public class LoginFragment extends BaseFragment
{
	/**
	 * True only for instances built by forSwitch. It turns off auto login and the failure result.
	 */
	private boolean mIsSwitch;

	public static LoginFragment forSwitch()
	{
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putBoolean("switch", true);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_login_fragment");
		// Read after inflate and before the auto-login check, which depends on it.
		mIsSwitch = getArguments() != null && getArguments().getBoolean("switch");
		setOnClick("lksdk_login_btn", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				login(getText("edit_input_user_name"), getText("edit_input_pwd"));
			}
		});
		setOnClick("lksdk_guest_login_btn", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Written by the account service's guest lookup. It stays empty until that lookup
				// succeeds for this device.
				String guestName = PreferenceHelper.getPreference(getActivity(), "guestName");
				if (TextUtils.isEmpty(guestName))
				{
					HintHelper.showToast(getActivity(), "lksdk_device_without_history_account");
				}
				else
				{
					login(guestName, PreferenceHelper.getPreference(getActivity(), "guestPassword"));
				}
			}
		});
		String userName = PreferenceHelper.getPreference(getActivity(), "userName");
		((TextView) mView.findViewWithTag("edit_input_user_name")).setText(userName);
		// Auto login needs a saved name and the flag left by an earlier successful login. It is
		// skipped when switching, so the player can pick another account.
		if (!mIsSwitch && "true".equals(PreferenceHelper.getPreference(getActivity(), "autoLogin")) && !TextUtils.isEmpty(userName))
		{
			HintHelper.showToast(getActivity(), "lkskd_auto_logining");
			login(userName, PreferenceHelper.getPreference(getActivity(), "password"));
		}
		return mView;
	}

	private void login(final String userName, final String password)
	{
		// 成功前离开即报告登录失败（结果 2，切换账号时不报告）；成功时结果改为 1 或 13
		if (!mIsSwitch)
		{
			getActivity().setResult(2);
		}
		if (!isAccountFilled(userName, password))
		{
			return;
		}
		request(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return LKAccountManager.getInstance().login(userName, password);
			}
		}, "lksdk_login_failed", new AnswerCallback()
		{
			@Override
			public void onSuccess(JSONObject answer) throws JSONException
			{
				HintHelper.showToast(getActivity(), "lksdk_login_successed");
				onLoggedIn(answer, password, mIsSwitch ? 13 : 1);
			}
		});
	}
}
