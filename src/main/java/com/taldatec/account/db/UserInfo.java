/*
 * Holds the logged-in account: name, password, type and phone-bind state. Only bindState can
 * change after construction, and the phone screen sets it to 1 once a phone is bound.
 */
package com.taldatec.account.db;

public class UserInfo
{
	private String userName;
	private String password;
	/**
	 * 0 游客，1 官方账号
	 */
	private int userType;
	/**
	 * 1 已绑定手机，2 未绑定
	 */
	private int bindState;

	public UserInfo(String userName, String password, int userType, int bindState)
	{
		this.userName = userName;
		this.password = password;
		this.userType = userType;
		this.bindState = bindState;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	public int getUserType()
	{
		return userType;
	}

	public int getBindState()
	{
		return bindState;
	}

	public void setBindState(int bindState)
	{
		this.bindState = bindState;
	}
}
