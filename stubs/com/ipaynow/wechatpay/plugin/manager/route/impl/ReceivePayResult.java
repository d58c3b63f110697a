package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

/**
 * Stand-in for the ipaynow WeChat pay plugin's result callback, which cannot be had here.
 */
public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
