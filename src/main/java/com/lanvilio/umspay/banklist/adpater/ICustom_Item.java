/*
 * Receives the index key of the row whose unbind button was clicked.
 */
package com.lanvilio.umspay.banklist.adpater;

public interface ICustom_Item {
	public void Update_Status(String index);
}
