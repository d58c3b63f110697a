/*
 * Background service. For the getAccountByMac action, it asks the account server for this device's
 * guest account by ANDROID_ID. It saves the returned name and password for the login screen's
 * guest button. Other actions change nothing, and errors are only printed.
 */
package com.taldatec.account.utils;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;

import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;

import org.json.JSONObject;

public class AccountIntentService extends IntentService
{
	public AccountIntentService()
	{
		super("AccountIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent or any other action is ignored.
		if (intent != null && "getAccountByMac".equals(intent.getAction()))
		{
			// 获取本设备的游客账号，供登录页的游客登录使用
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			try
			{
				JSONObject answer = new JSONObject(LKAccountManager.getInstance().getAccountByMac(deviceId));
				Logger.d("getAccountByMac: " + answer.optString("resultCode"));
				// Preferences are written only on resultCode "1", so earlier guest credentials
				// stay when a lookup fails.
				if ("1".equals(answer.optString("resultCode")))
				{
					PreferenceHelper.setPreference(this, "guestName", answer.getString("userName"));
					PreferenceHelper.setPreference(this, "guestPassword", answer.getString("password"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
