/*
 * Shows a short toast whose text is looked up by string resource name in the context's package.
 */
package com.taldatec.common;

import android.content.Context;
import android.widget.Toast;

import com.taldatec.pay.utils.ResourceTool;

public class HintHelper
{
	/**
	 * @param stringName 字符串资源名
	 */
	public static void showToast(Context context, String stringName)
	{
		Toast.makeText(context, ResourceTool.getStringValue(context, stringName), Toast.LENGTH_SHORT).show();
	}
}
