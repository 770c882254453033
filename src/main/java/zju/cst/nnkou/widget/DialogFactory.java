/*
 * Makes a ProgressDialog with the tip as its message that a touch outside does not cancel; the
 * caller must show it.
 */
package zju.cst.nnkou.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's waiting dialog.
 */
public class DialogFactory {

	public static Dialog creatRequestDialog(Context context, String tip) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(tip);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
