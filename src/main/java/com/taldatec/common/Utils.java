/*
 * Reports the device as rooted when a file named su exists in any directory of a fixed list.
 * Otherwise it reports false.
 */
package com.taldatec.common;

import java.io.File;

public class Utils
{
	/**
	 * su 常见的存放目录
	 */
	static String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/" };

	public static boolean isRoot()
	{
		for (String dir : SU_DIRS)
		{
			if (new File(dir, "su").exists())
			{
				return true;
			}
		}
		return false;
	}
}
