/*
 * Dialog that shows a given bitmap in the dialog_img layout, with an optional caption under it;
 * the constructors only store the values and onCreate applies them.
 */
package zju.cst.nnkou.coupon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;

/**
 * Shows a QR code bitmap, with an optional line of text under it (e.g. "验证码：code").
 */
public class ImageDialog extends Dialog {

	private Bitmap bitmap;
	private boolean cancelOnTouchOutside;
	private String text;

	/**
	 * @param cancelOnTouchOutside true closes the dialog on a touch outside it
	 */
	public ImageDialog(Context context, int theme, Bitmap bitmap, boolean cancelOnTouchOutside) {
		// Same as the five-argument form with no caption.
		this(context, theme, bitmap, cancelOnTouchOutside, null);
	}

	public ImageDialog(Context context, int theme, Bitmap bitmap, boolean cancelOnTouchOutside,
			String text) {
		super(context, theme);
		this.bitmap = bitmap;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_img);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		// Without text the caption view keeps the visibility the layout gives it; with text it is
		// filled and made visible.
		if (text != null) {
			TextView textView = (TextView) findViewById(R.id.text);
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}
}
