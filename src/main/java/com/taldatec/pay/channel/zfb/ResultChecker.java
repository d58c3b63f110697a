/*
 * Pulls named fields out of the result string stored in sResult. sResult must be set before either
 * getter is called.
 */
package com.taldatec.pay.channel.zfb;

/**
 * 解析支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class ResultChecker
{
	public static String sResult;

	/**
	 * @return memo 内容
	 */
	public static String getResult()
	{
		return getValue("memo");
	}

	/**
	 * @return resultStatus 状态码
	 */
	public static String parseResult()
	{
		return getValue("resultStatus");
	}

	private static String getValue(String key)
	{
		// The prefixed ";" lets the first field match the same ";key={" pattern as the fields
		// after it.
		String text = ";" + sResult;
		int start = text.indexOf(";" + key + "={");
		if (start < 0)
		{
			// A key that is not present gives an empty string, not null.
			return "";
		}
		// Skips the ";", the key and "={". For key "memo" that is 4 + 3 = 7 characters, so start
		// lands on the value's first character.
		start += key.length() + 3;
		int end = text.indexOf("};", start);
		return text.substring(start, end < 0 ? text.lastIndexOf('}') : end);
	}
}
