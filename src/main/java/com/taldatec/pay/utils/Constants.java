/*
 * Holds relative paths for payment requests, which callers append to the base pay URL, plus one
 * full URL for the H5 payment page.
 */
package com.taldatec.pay.utils;

public class Constants
{
	/**
	 * 以下路径都在 AppEnvironment.getBasePayUrl() 之下
	 */
	public static final String PAY_MONEY_ZFB_URL = "alipay/order";
	public static final String PAY_MONEY_LKK_URL = "lkcard/charge";
	public static final String PAY_CREATE_ALIPAY_SIGN_URL = "alipay/sign";
	public static final String PAY_HISTORY_URL = "history";
	/**
	 * 微信H5支付页面（支付服务器，本机替身的地址）
	 */
	public static final String PAY_LK_WX_BASE_URL = "http://127.0.0.1:18080/pay/wx/h5";
}
