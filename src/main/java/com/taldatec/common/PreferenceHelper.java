/*
 * Stores and reads strings in one private SharedPreferences file shared by all callers.
 */
package com.taldatec.common;

import android.content.Context;

public class PreferenceHelper
{
	private static final String NAME = "lksdk_preferences";

	public static String getPreference(Context context, String key)
	{
		// A missing key reads as an empty string here, not null.
		return getPreference(context, key, "");
	}

	public static String getPreference(Context context, String key, String defValue)
	{
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setPreference(Context context, String key, String value)
	{
		// apply writes to disk in the background, while the new value can be read back at once.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
