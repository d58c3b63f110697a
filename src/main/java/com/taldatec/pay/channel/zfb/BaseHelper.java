package com.taldatec.pay.channel.zfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.widget.Toast;

import com.taldatec.pay.utils.ResourceTool;

public class BaseHelper
{
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener)
	{
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}

	/**
	 * @param stringName 字符串资源名
	 */
	public static void showToast(Activity activity, String stringName)
	{
		Toast.makeText(activity, ResourceTool.getStringValue(activity, stringName), Toast.LENGTH_SHORT).show();
	}
}
