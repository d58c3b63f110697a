package com.ipaynow.wechatpay.plugin.manager.route.dto;

/**
 * Stand-in for the ipaynow WeChat pay plugin's result, which cannot be had here: the fields PayResultNew reads.
 */
public class ResponseParams {
    /**
     * 00 success, 01 failed, 02 cancelled, 03 unknown
     */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
