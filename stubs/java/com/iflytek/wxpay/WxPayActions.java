// Stand-in for com.iflytek.wxpay.WxPayActions (the WeChat Pay module): the broadcast actions of a WeChat payment
// result ("consume_wxpay" + errCode). There is no WeChat SDK here, so nothing sends them: WeChat payments stay unpaid.
package com.iflytek.wxpay;

public class WxPayActions {
	public static String successAction = "consume_wxpay0";
	public static String errorAction = "consume_wxpay-1";
	public static String cancelAction = "consume_wxpay-2";
}
