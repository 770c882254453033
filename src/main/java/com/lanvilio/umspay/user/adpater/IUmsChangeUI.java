/*
 * Callback through which a background task can reset the password-change form.
 */
package com.lanvilio.umspay.user.adpater;

public interface IUmsChangeUI {
	void UpUi();
}
