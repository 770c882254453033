/*
 * Product picker built as a ViewRight over the products array, starting on position 5, which the
 * listener would report as "6".
 */
package zju.cst.nnkou.view;

import android.content.Context;

import zju.cst.nnkou.R;

/**
 * The product type picker: "优惠券" to "全部产品", starting on "全部产品". The listener gets the
 * position (1 to 6) and its text.
 */
public class ViewMiddleSingle extends ViewRight {

	public ViewMiddleSingle(Context context) {
		super(context, R.array.products, 5);
	}
}
