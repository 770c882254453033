package com.lanvilio.umspay.order.adpater;

/**
 * 发送请求 时 ，自己定义的 接口响应
 * 
 */
public interface IOrder_Item {
	/**
	 * 请求完毕相应
	 */
	public void Update_Status();

}
