/*
 * Turns the current guest into a named account. Once isAccountFilled passes, it sends the stored
 * passportId with the new name and password. On success it logs in as the new account through
 * onLoggedIn with result 13.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 游客绑定账号：服务器把游客账号转为官方账号（结果 13）
 */
public class BindAccountFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_bind_account_fragment");
		setOnClick("lksdk_bind_account_btn", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String userName = getText("edit_input_user_name");
				final String password = getText("edit_input_pwd");
				if (!isAccountFilled(userName, password))
				{
					return;
				}
				request(new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						// The passportId was stored by the guest's earlier login. bindAccount
						// encrypts the password before sending it.
						return LKAccountManager.getInstance().bindAccount(AppEnvironment.getInstance().getPassportId(), userName, password);
					}
				}, "lksdk_bind_account_failed", new AnswerCallback()
				{
					@Override
					public void onSuccess(JSONObject answer) throws JSONException
					{
						HintHelper.showToast(getActivity(), "lksdk_bind_account_successed");
						// The plain password typed here is the one onLoggedIn saves for later auto
						// login.
						onLoggedIn(answer, password, 13);
					}
				});
			}
		});
		return mView;
	}
}
