/*
 * Reads values from the manifest's meta-data and finds string resource ids by name.
 */
package com.taldatec.account.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taldatec.pay.utils.ResourceTool;

public class RTools
{
	/**
	 * @return 清单中 meta-data 的值，没有时为 null
	 */
	public static String getMetaDataByKey(Context context, String key)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle values may be numbers or booleans, so String.valueOf turns them into text. A
			// missing bundle or key gives null rather than an exception.
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * @return 字符串资源 id
	 */
	public static int getString(Context context, String name)
	{
		return ResourceTool.getResId(context, "string", name);
	}
}
