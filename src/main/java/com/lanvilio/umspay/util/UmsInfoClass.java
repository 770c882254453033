/*
 * Static slots for parsed server responses; DialogYN, for example, reads the login number and box
 * id from umsLogIn when it starts unbind and check tasks.
 */
package com.lanvilio.umspay.util;

import com.lanvilio.umspay.sax.SaxData;

public class UmsInfoClass {

	//返回对象
	public static SaxData.ConfigData configData; //配置文件数据
	public static SaxData.UmsLogIn umsLogIn;  //登陆对象
	public static SaxData.UmsCardBin umsCardBin;  //银行卡绑定对象
	public static SaxData.UmsOrderCheck umsOrderCheck; //交易信息查询
	public static SaxData.UmsConsumeOrder umsConsumeOrder;
	public static SaxData.CodeAndDesc codeAndDesc;
	public static SaxData.UmsNote umsNote; //消费记录
	public static SaxData.UmsOrderSize umsOrderSize;
}
