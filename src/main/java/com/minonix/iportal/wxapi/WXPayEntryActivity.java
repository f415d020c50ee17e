package com.minonix.iportal.wxapi;

import com.minonix.iportal.service.js.WXPayApi;

/**
 * 微信支付入口: the activity WeChat answers to; the payment itself is WXPayApi's.
 */
public class WXPayEntryActivity extends WXPayApi {
}
