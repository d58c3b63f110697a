/*
 * Places a small view over the activity's window that opens the user center when tapped. The
 * private constructor inflates the view and builds its window parameters once. show and hide add
 * and remove that same view. mIsShowing tracks whether the view is attached, so repeated show or
 * hide calls do nothing and no view is added twice or removed when absent.
 */
package com.taldatec.account.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taldatec.platform.LKPlatform;
import com.taldatec.pay.utils.ResourceTool;

/**
 * 游戏窗口上的悬浮按钮，点击打开用户中心
 */
public class NewLKFloatingBar
{
	private Activity mActivity;
	private View mView;
	private WindowManager.LayoutParams mParams;
	private boolean mIsShowing;

	/**
	 * @param gravity 悬浮按钮停靠的一边（Gravity）
	 */
	public static NewLKFloatingBar create(Activity activity, int gravity)
	{
		return new NewLKFloatingBar(activity, gravity);
	}

	private NewLKFloatingBar(Activity activity, int gravity)
	{
		mActivity = activity;
		mView = LayoutInflater.from(activity).inflate(ResourceTool.getResId(activity, "layout", "lksdk_account_float_layout"), null);
		mView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LKPlatform.LKUserCenter(mActivity);
			}
		});
		// FLAG_NOT_FOCUSABLE lets key input keep going to the game's window beneath the button.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// The caller's gravity picks the side, and CENTER_VERTICAL is always added. For example,
		// Gravity.LEFT places the button at the middle of the left edge.
		mParams.gravity = gravity | Gravity.CENTER_VERTICAL;
	}

	public void show()
	{
		if (!mIsShowing)
		{
			mActivity.getWindowManager().addView(mView, mParams);
			mIsShowing = true;
		}
	}

	public void hide()
	{
		if (mIsShowing)
		{
			mActivity.getWindowManager().removeView(mView);
			mIsShowing = false;
		}
	}

	public boolean isShowing()
	{
		return mIsShowing;
	}

	/**
	 * Removes the view if it is attached. Call this before the activity goes away.
	 */
	public void onDestroy()
	{
		hide();
	}
}
