/*
 * Phone binding screen with two requests. One sends a code to the typed phone; the other binds
 * phone and code to the current user. Only the bind success changes state: it marks the user bound
 * and finishes with result 4. The code request shows a toast.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 绑定手机：手机号、获取验证码、验证码、绑定（结果 4）
 */
public class BindPhoneFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_bind_phone_fragment");
		// Read once when the view is built, so a logged-in user must already be set in
		// AppEnvironment. Both requests send this name.
		final String userName = AppEnvironment.getInstance().getUserInfo().getUserName();
		setOnClick("lksdk_obtain_code_btn", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button reads the fields at click time.
				final String phone = getText("edit_input_phone");
				if (TextUtils.isEmpty(phone))
				{
					HintHelper.showToast(getActivity(), "lksdk_please_input_phone_number");
					return;
				}
				request(new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						return LKAccountManager.getInstance().sendPhoneCode(userName, phone);
					}
				}, "lksdk_obtain_validcode_failed", new AnswerCallback()
				{
					@Override
					public void onSuccess(JSONObject answer)
					{
						HintHelper.showToast(getActivity(), "lksdk_obtain_validcode_successed");
					}
				});
			}
		});
		setOnClick("lksdk_bind_phone_btn", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String phone = getText("edit_input_phone");
				final String code = getText("edit_input_code");
				// Both fields are required. The toast asks for the code even when the phone is the
				// empty field.
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code))
				{
					HintHelper.showToast(getActivity(), "lksdk_please_input_validcode");
					return;
				}
				request(new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						return LKAccountManager.getInstance().bindPhone(userName, phone, code);
					}
				}, "lksdk_bind_phone_failed", new AnswerCallback()
				{
					@Override
					public void onSuccess(JSONObject answer)
					{
						// onLoggedIn saves no bind state to preferences, so this change lives only
						// in the user held by AppEnvironment.
						AppEnvironment.getInstance().getUserInfo().setBindState(1);
						HintHelper.showToast(getActivity(), "lksdk_bind_phone_successed");
						finish(4);
					}
				});
			}
		});
		return mView;
	}
}
