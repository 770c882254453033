/*
 * Single-method callback; implementers refresh their own screen when ChangeUI is invoked.
 */
package com.lanvilio.umspay.util;

/**
 * 登录成功后刷新发起登录的界面（AsyncUserLog.glo）。
 */
public interface IGlo {
	void ChangeUI();
}
