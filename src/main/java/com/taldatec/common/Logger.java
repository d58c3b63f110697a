/*
 * Writes debug and info messages to Android's log under one fixed tag.
 */
package com.taldatec.common;

import android.util.Log;

public class Logger
{
	private static final String TAG = "LK_Platform";

	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}
}
