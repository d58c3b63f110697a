/*
 * Real-name verification screen. It checks that both fields are filled, sends them with the
 * current user's name through request, and closes the host activity on success.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 实名认证：真实姓名与身份证号提交到账号服务器，成功后关闭页面
 */
public class PayAntiFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_uc_anit");
		setOnClick("lksdk_anti_commit", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String realName = getText("lksdk_real_name");
				final String idCard = getText("lksdk_idcard");
				// Both trimmed fields must be non-empty. Otherwise a toast is shown and no request
				// is sent.
				if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard))
				{
					HintHelper.showToast(getActivity(), "lksdk_please_input_name_and_idcard");
					return;
				}
				request(new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						// Needs AppEnvironment to hold a user, which a prior login sets.
						return LKAccountManager.getInstance().modifyIDInfos(AppEnvironment.getInstance().getUserInfo().getUserName(), realName, idCard);
					}
				}, "lksdk_anit_failed", new AnswerCallback()
				{
					@Override
					public void onSuccess(JSONObject answer)
					{
						HintHelper.showToast(getActivity(), "lksdk_anit_success");
						// Unlike the other account screens, this one finishes without setting a
						// result code.
						getActivity().finish();
					}
				});
			}
		});
		return mView;
	}
}
