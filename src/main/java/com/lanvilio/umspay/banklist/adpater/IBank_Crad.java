/*
 * Callback for a full rebuild of the bank card list.
 */
package com.lanvilio.umspay.banklist.adpater;

public interface IBank_Crad {
	public void Update_UI();
}
