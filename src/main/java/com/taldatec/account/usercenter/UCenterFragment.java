/*
 * User center. It shows the current user name and offers two actions: swapping in a switching
 * login screen in the same activity, or logging out and finishing with 3.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LoginFragment;
import com.taldatec.common.AppEnvironment;
import com.taldatec.platform.LKPlatform;

/**
 * 用户中心：用户名、切换账号（结果 13）、注销（结果 3）
 */
public class UCenterFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate(inflater, "lksdk_account_uc_fragment");
		((TextView) mView.findViewWithTag("tv_user_name")).setText(AppEnvironment.getInstance().getUserInfo().getUserName());
		setOnClick("lksdk_uc_switch", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LKAccountActivity) getActivity()).showFragment(LoginFragment.forSwitch());
			}
		});
		setOnClick("lksdk_uc_logout", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No listener is passed here, and result 3 tells the game about the logout.
				LKPlatform.LKLogout(getActivity(), null);
				finish(3);
			}
		});
		return mView;
	}
}
