/*
 * Callback that drops one given row view from the card list.
 */
package com.lanvilio.umspay.banklist.adpater;

import android.view.View;

public interface IDialog_Crad {
	public void Delete_UI(View view);
}
