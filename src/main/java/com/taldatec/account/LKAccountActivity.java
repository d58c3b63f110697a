/*
 * Hosts one account fragment in the container view. It picks the fragment by matching the intent's
 * "action" extra against the simple names of the classes in SCREENS. A missing or unknown action
 * keeps the login fragment.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldatec.account.usercenter.BindAccountFragment;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.common.Logger;
import com.taldatec.pay.utils.ResourceTool;

/**
 * 账号页面。extra "action" 为要显示页面的类名，没有时为登录页。 结果：1 登录，2 登录失败，3 注销，4 绑定手机，13 切换账号或游客转正
 */
public class LKAccountActivity extends FragmentActivity
{
	/**
	 * Only these classes can be opened by action. They are matched by getSimpleName, so renaming a
	 * class changes the action string callers must send.
	 */
	private static final Class<?>[] SCREENS = { UCenterFragment.class, BindPhoneFragment.class, BindAccountFragment.class, ForumFragment.class,
			PayAntiFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceTool.getResId(this, "layout", "lksdk_account_activity"));
		String action = getIntent().getStringExtra("action");
		Logger.d("LKAccountActivity action=" + action);
		Fragment fragment = new LoginFragment();
		try
		{
			for (Class<?> screen : SCREENS)
			{
				if (screen.getSimpleName().equals(action))
				{
					// Needs a public no-argument constructor. If instantiation throws, the
					// exception is printed and the login fragment stays.
					fragment = (Fragment) screen.newInstance();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		showFragment(fragment);
	}

	public void showFragment(Fragment fragment)
	{
		// replace drops the current fragment. The user center uses it to swap in the switching
		// login screen.
		getSupportFragmentManager().beginTransaction().replace(ResourceTool.getResId(this, "id", "container"), fragment).commit();
	}
}
