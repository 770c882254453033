/*
 * Static state shared by every payment screen and by the network code: terminal data sent with
 * each request, the session number, the current request with its reply, the public keys from the
 * configuration, and the SMS button countdown state.
 */
package com.lanvilio.umspay.util;

import android.widget.TextView;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;

import java.math.BigDecimal;

/**
 * 全局信息：终端信息、会话、当前请求及其应答、公钥。请求任务在后台线程里等待 netResult，
 * HttpTask 收到应答后写入它。
 */
public class UmsGlobalInfo {

	//终端信息，每个请求都带上（由启动支付的一方填写）
	public static String configversion = "";
	public static String terminalModel = "";
	public static String terminalOs = "";
	public static String terminalPhysicalNo = "";
	public static String Imsi = "";

	//会话号，初始化应答下发
	public static String sessionID = "";
	//初始化应答下发的配置文件（Base64），没有新配置时为空
	public static String configFile = "";
	//保存配置文件的 SharedPreferences 名
	public static final String SP_LOCAL_CONFIG = "ums_local_config";

	//配置文件中的公钥：登录密码、银行卡密码加密用
	public static String umsPassPubKey = "";
	public static String umsPinPubKey = "";

	//当前请求及其应答
	public static volatile HttpTask currentHttpTask;
	/**
	 * Volatile so the request thread that waits on it sees the reply written from the HttpTask
	 * thread.
	 */
	public static volatile String netResult;
	public static TaskExecutor taskExecutor;

	//获取短信验证码按钮可用（倒计时中为 false）
	public static boolean checkbutton = true;
	public static int remainTime = 59;
	public static ButtonTime bt = new ButtonTime();

	//卡号支付页面的短信验证码输入框，交易返回后清空
	public static TextView duanxin;

	/**
	 * 金额由分转为元，保留两位小数，例如 "1050" 为 "10.50"。
	 */
	public static String amtFormat(String amt) {
		// Throws NumberFormatException on non-numeric text; an amount that already has decimals,
		// such as "10.5", becomes 0.105, and setScale(2) then throws ArithmeticException.
		return new BigDecimal(amt).movePointLeft(2).setScale(2).toPlainString();
	}
}
