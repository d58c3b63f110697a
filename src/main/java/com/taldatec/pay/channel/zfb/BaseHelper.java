/*
 * Thin wrappers for the payment channel. One shows a progress dialog with the given options. The
 * other shows a toast by string resource name through HintHelper.
 */
package com.taldatec.pay.channel.zfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

import com.taldatec.common.HintHelper;

public class BaseHelper
{
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener)
	{
		// Returns the dialog already shown, so the caller can dismiss it later.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}

	/**
	 * @param stringName 字符串资源名
	 */
	public static void showToast(Activity activity, String stringName)
	{
		HintHelper.showToast(activity, stringName);
	}
}
