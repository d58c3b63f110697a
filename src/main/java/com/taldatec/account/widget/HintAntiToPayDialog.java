/*
 * Prompts for real-name verification before payment. The bt_anti button dismisses the dialog and
 * then calls the listener's onClickToAnti.
 */
package com.taldatec.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatec.pay.utils.ResourceTool;

/**
 * 支付前须实名认证的提示框
 */
public class HintAntiToPayDialog extends Dialog
{
	public interface onToAntiPageListener
	{
		void onClickToAnti();
	}

	public HintAntiToPayDialog(Context context, final onToAntiPageListener listener)
	{
		super(context, ResourceTool.getResId(context, "style", "dialogAct"));
		View view = LayoutInflater.from(context).inflate(ResourceTool.getResId(context, "layout", "lksdk_account_anti_pay_tips_dialog"), null);
		setContentView(view);
		view.findViewWithTag("bt_anti").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				// The listener is called without a null check, so callers must always pass one.
				listener.onClickToAnti();
			}
		});
	}
}
