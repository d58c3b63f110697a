/*
 * Builds account server calls. Each public method names a server method and passes its fields as
 * name/value pairs to request. request posts them to the base account URL and returns the raw
 * reply. Passwords go through RSAUtils.encrypt before sending. Callers run these methods off the
 * main thread: the fragments through BaseFragment.request, and the guest lookup in the intent
 * service.
 */
package com.taldatec.account.utils;

import android.content.Context;

import com.taldatec.common.AppEnvironment;
import com.taldatec.pay.utils.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号服务器请求，均在调用线程上执行，返回服务器的 JSON 应答
 */
public class LKAccountManager
{
	/**
	 * A single eagerly created instance. The class has no fields, so the instance holds no state.
	 */
	private static final LKAccountManager sInstance = new LKAccountManager();

	public static LKAccountManager getInstance()
	{
		return sInstance;
	}

	public String login(String userName, String password) throws Exception
	{
		return request("login", "userName", userName, "password", RSAUtils.encrypt(password));
	}

	/**
	 * 本设备的游客账号
	 */
	public String getAccountByMac(String deviceId) throws IOException
	{
		return request("getAccountByMac", "deviceId", deviceId);
	}

	/**
	 * @return resultCode -1417 已实名，1 未实名
	 */
	public String isModifyIDInfos(String userName) throws IOException
	{
		return request("isModifyIDInfos", "userName", userName);
	}

	public String modifyIDInfos(String userName, String realName, String idCard) throws IOException
	{
		return request("modifyIDInfos", "userName", userName, "realName", realName, "idCard", idCard);
	}

	/**
	 * @param firstCheck 首次查询 "0"，之后 "1"
	 * @return resultCode 1 及 remainTime（分钟），-12000 时长已用完，-12001 禁玩时段
	 */
	public String getUserRemainTime(Context context, String passportId, String firstCheck) throws IOException
	{
		// gameId is taken from AppEnvironment, not from the caller.
		return request("getRemainTime", "passportId", passportId, "firstCheck", firstCheck, "gameId", AppEnvironment.getInstance().getGameId());
	}

	public String sendPhoneCode(String userName, String phone) throws IOException
	{
		return request("sendCode", "userName", userName, "phone", phone);
	}

	public String bindPhone(String userName, String phone, String code) throws IOException
	{
		return request("bindPhone", "userName", userName, "phone", phone, "code", code);
	}

	/**
	 * 游客账号转为官方账号
	 */
	public String bindAccount(String passportId, String userName, String password) throws Exception
	{
		return request("bindAccount", "passportId", passportId, "userName", userName, "password", RSAUtils.encrypt(password));
	}

	private String request(String method, String... params) throws IOException
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("method", method));
		// params alternate name and value, and an odd count throws ArrayIndexOutOfBoundsException.
		// For example, sendPhoneCode("u", "p") sends method=sendCode, userName=u and phone=p.
		for (int i = 0; i < params.length; i += 2)
		{
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// A one-element array lets the anonymous callback store the reply. A reply is only
		// returned if the callback ran before beginRequestWithPost returned.
		final String[] answer = new String[1];
		HttpUtil.beginRequestWithPost(AppEnvironment.getBaseAccountUrl(), pairs, new HttpUtil.RequestCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				answer[0] = result;
			}

			@Override
			public void onFailed()
			{
			}
		});
		// A failed or uncalled callback leaves null, which is thrown as an IOException naming the
		// method. BaseFragment.request catches it and shows a network failure.
		if (answer[0] == null)
		{
			throw new IOException("account server: " + method + " failed");
		}
		return answer[0];
	}
}
