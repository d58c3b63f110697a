/*
 * Holds the current order's user, game, server, role, amount, product text and pay callback in
 * static fields, so the pay screens and channel classes read one shared order state.
 */
package com.taldatec.pay.bean;

import com.taldatec.platform.LKListener;

public class TradeInfo {
	/**
	 * 用户Id
	 */
	public static String mUserId;
	/**
	 * 用户名
	 */
	public static String mUserName;
	/**
	 * 游戏ID
	 */
	public static String mGameId;
	/**
	 * 服务器ID
	 */
	public static String mServerId;
	/**
	 * Defaults to "0", so the role id in the WeChat URL and its signed string has a value even
	 * when no caller sets one.
	 */
	public static String mRoleId = "0";
	/**
	 * 充值额度
	 */
	public static int mAmount;
	/**
	 * 自定义信息
	 */
	public static String mCustomInfo;
	/**
	 * 商品描述
	 */
	public static String mProductDesc;
	
	/**
	 * 商品名称
	 */
	public static String mProductName;
	/**
	 * 支付回调接口
	 */
	public static LKListener.LKPayListener mPayListener = null;
}
