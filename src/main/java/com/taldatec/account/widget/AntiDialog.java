/*
 * Shows a prompt that cannot be cancelled, built from a layout whose views are found by tag.
 * Callers set the title, message and description row, then a listener. Pressing confirm dismisses
 * the dialog and then calls onPositiveClick if a listener is set.
 */
package com.taldatec.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldatec.pay.utils.ResourceTool;

/**
 * 防沉迷提示框
 */
public class AntiDialog extends Dialog
{
	private View mView;
	private OnClickBottomListener mListener;

	public interface OnClickBottomListener
	{
		void onPositiveClick();

		void onNegtiveClick();
	}

	public AntiDialog(Context context)
	{
		super(context, ResourceTool.getResId(context, "style", "dialogAct"));
		mView = LayoutInflater.from(context).inflate(ResourceTool.getResId(context, "layout", "lksdk_anti_dialog"), null);
		setContentView(mView);
		// Back presses and outside touches cannot close it. The confirm button is the way out that
		// this class wires up.
		setCancelable(false);
		mView.findViewWithTag("lksdk_anti_dialog_confirm").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (mListener != null)
				{
					mListener.onPositiveClick();
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence title)
	{
		((TextView) mView.findViewWithTag("lksdk_anti_dialog_title")).setText(title);
	}

	public void setMessage(String message)
	{
		((TextView) mView.findViewWithTag("lksdk_anti_dialog_message")).setText(message);
	}

	/**
	 * 按钮说明行
	 */
	public void setDescTvVisvible(boolean visible)
	{
		// GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
		mView.findViewWithTag("lksdk_anti_dialog_confirm_desc").setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public AntiDialog setOnClickBottomListener(OnClickBottomListener listener)
	{
		mListener = listener;
		// Returns this so the call can be chained after the constructor.
		return this;
	}
}
