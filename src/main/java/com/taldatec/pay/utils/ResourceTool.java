/*
 * Looks up resources by type and name in the context's package, so layouts, strings, styles and
 * dimens are found by name at runtime.
 */
package com.taldatec.pay.utils;

import android.content.Context;

public class ResourceTool
{
	/**
	 * @param type 资源类型，如 layout、string、style、dimen
	 * @param name 资源名
	 */
	public static int getResId(Context context, String type, String name)
	{
		// getIdentifier returns 0 when no such resource exists. The later getString or
		// getDimensionPixelSize call then throws.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringValue(Context context, String name)
	{
		return context.getString(getResId(context, "string", name));
	}

	/**
	 * @return 像素值
	 */
	public static int getDimenValue(Context context, String name)
	{
		return context.getResources().getDimensionPixelSize(getResId(context, "dimen", name));
	}
}
