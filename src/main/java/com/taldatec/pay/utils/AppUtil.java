/*
 * Returns the app's visible label and its package name from a Context.
 */
package com.taldatec.pay.utils;

import android.content.Context;

public class AppUtil
{
	public static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
}
