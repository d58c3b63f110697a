/*
 * A confirm box for leaving the game that cannot be cancelled. bt_ok and bt_cancel each dismiss
 * it, then call onConfirm or onCancel respectively.
 */
package com.taldatec.account;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatec.pay.utils.ResourceTool;

/**
 * 退出游戏确认框
 */
public class LeaveDialog extends Dialog
{
	public interface onLeaveListener
	{
		void onConfirm();

		void onCancel();
	}

	public LeaveDialog(Context context, final onLeaveListener listener)
	{
		super(context, ResourceTool.getResId(context, "style", "dialogAct"));
		View view = LayoutInflater.from(context).inflate(ResourceTool.getResId(context, "layout", "lksdk_account_leave_dialog_layout"), null);
		setContentView(view);
		// Back presses and outside touches do not close it, so one of the two buttons must be
		// pressed.
		setCancelable(false);
		view.findViewWithTag("bt_ok").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed before the listener runs, so it is gone whatever the
				// listener does.
				dismiss();
				listener.onConfirm();
			}
		});
		view.findViewWithTag("bt_cancel").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				listener.onCancel();
			}
		});
	}
}
