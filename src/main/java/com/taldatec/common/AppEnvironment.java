/*
 * Holds SDK-wide state. This includes a static Config read from a properties file in assets,
 * static screen metrics, and a singleton with the session's game id, login flag, token, passport
 * id and user info. initConfig replaces the config. Until it runs, the default Config, built from
 * empty Properties, gives false flags and empty URLs. The session fields are plain fields with no
 * synchronization.
 */
package com.taldatec.common;

import android.app.Activity;

import com.taldatec.account.db.UserInfo;

import java.io.InputStream;
import java.util.Properties;

public class AppEnvironment
{
	/**
	 * SDK 配置文件（assets）
	 */
	private static final String CONFIG_FILE = "lksdk_config.properties";

	private static final AppEnvironment sInstance = new AppEnvironment();
	/**
	 * Non-null from class load, so the URL getters and getConfig never return null, even before
	 * initConfig.
	 */
	private static Config sConfig = new Config(new Properties());

	public static int screenHeight;
	public static int screenWidth;
	public static int orientation;

	private String mGameId;
	private boolean mIsLogin;
	private String mToken;
	private String mPassportId;
	private UserInfo mUserInfo;

	public static AppEnvironment getInstance()
	{
		return sInstance;
	}

	public static void initConfig(Activity activity)
	{
		Properties properties = new Properties();
		// If the file is missing or unreadable, the error is only printed. The config is then
		// built from whatever was loaded, possibly nothing, so flags become false and URLs empty.
		try
		{
			InputStream in = activity.getAssets().open(CONFIG_FILE);
			properties.load(in);
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		sConfig = new Config(properties);
		// Logs the full config, URLs included, through Config.toString.
		Logger.d("config=" + sConfig);
	}

	public static Config getConfig()
	{
		return sConfig;
	}

	public static String getBasePayUrl()
	{
		return sConfig.payUrl;
	}

	public static String getBaseAccountUrl()
	{
		return sConfig.accountUrl;
	}

	public static String getForumUrl()
	{
		return sConfig.forumUrl;
	}

	public String getGameId()
	{
		return mGameId;
	}

	public void setGameId(String gameId)
	{
		mGameId = gameId;
	}

	public boolean isLogin()
	{
		return mIsLogin;
	}

	public void setLogin(boolean isLogin)
	{
		mIsLogin = isLogin;
	}

	public String getToken()
	{
		return mToken;
	}

	public void setToken(String token)
	{
		mToken = token;
	}

	public String getPassportId()
	{
		return mPassportId;
	}

	public void setPassportId(String passportId)
	{
		mPassportId = passportId;
	}

	public UserInfo getUserInfo()
	{
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		mUserInfo = userInfo;
	}

	public static class Config
	{
		boolean debug;
		boolean showFloat;
		boolean imposedAnti;
		String accountUrl;
		String payUrl;
		String forumUrl;

		/**
		 * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" enables a
		 * flag while "yes" or a missing key gives false. The URL keys default to an empty string,
		 * never null.
		 */
		Config(Properties p)
		{
			debug = Boolean.parseBoolean(p.getProperty("debug"));
			showFloat = Boolean.parseBoolean(p.getProperty("showFloat"));
			imposedAnti = Boolean.parseBoolean(p.getProperty("imposedAnti"));
			accountUrl = p.getProperty("accountUrl", "");
			payUrl = p.getProperty("payUrl", "");
			forumUrl = p.getProperty("forumUrl", "");
		}

		public boolean isDebug()
		{
			return debug;
		}

		public boolean isShowFloat()
		{
			return showFloat;
		}

		public boolean isImposedAnti()
		{
			return imposedAnti;
		}

		@Override
		public String toString()
		{
			return "Config{debug=" + debug + ", showFloat=" + showFloat + ", imposedAnti=" + imposedAnti + ", accountUrl=" + accountUrl + ", payUrl=" + payUrl
					+ ", forumUrl=" + forumUrl + "}";
		}
	}
}
