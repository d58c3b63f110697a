/*
 * Groups the callback interfaces a game implements for init, login, logout, payment, quit,
 * remaining-time and phone-binding events.
 */
package com.taldatec.platform;

public class LKListener
{
	public interface LKInitListener
	{
		void onInitFinish();

		void onInitFailed();

		void onLogoutFinish();

		/**
		 * Gives the new account's name, id and token after a switch.
		 */
		void onSwitchAccountSuccess(String username, String userId, String token);

		void onSwitchAccountFailed(String reason);
	}

	public interface LKLoginListener
	{
		void onLoginSuccess(String name, String uid, String token);

		void onLoginFailed(String reason);

		void onLoginCancel();
	}

	public interface LKLogoutListener
	{
		void onLogout();
	}

	public interface LKPayListener
	{
		void onPaySuccess(String result);

		void onPayFailed();

		void onPayCancel();
	}

	public interface LKQuitListener
	{
		void onQuit();

		void onCancel();
	}

	public interface LKRemainTimeListener
	{
		void onRemainTime(int resultCode, String remainTime);
	}

	public interface LKBindPhoneListener
	{
		void onBindPhone(String userName);
	}
}
