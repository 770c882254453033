/*
 * Single-choice list inflated from view_distance and backed by a PopupWindowAdapter over a string
 * array. The starting position is set without notifying. A tap forwards the one-based position as
 * a string, plus the item's text, to the listener if one is set.
 */
package zju.cst.nnkou.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.PopupWindowAdapter;

/**
 * The order picker: "最热门" to "离我最近". Type 1 starts on the first order, type 2 on the last.
 * The listener gets the order number (1 to 5) and its text.
 */
public class ViewRight extends LinearLayout implements ViewBaseAction {

	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

	private OnSelectListener mOnSelectListener;
	private final List<String> items;

	public ViewRight(Context context, int type) {
		// Type 2 starts on index 4, any other type on index 0.
		this(context, R.array.order, type == 2 ? 4 : 0);
	}

	/** A picker over the given string array, starting on the given position. */
	protected ViewRight(Context context, int arrayId, int selected) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The array is read once here; items serves both the adapter and the text passed to the
		// listener.
		items = Arrays.asList(getResources().getStringArray(arrayId));
		PopupWindowAdapter adapter = new PopupWindowAdapter(context, items,
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(16);
		adapter.setSelectedPositionNoNotify(selected);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new PopupWindowAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					// Adapter positions are zero-based, so tapping the third item reports "3".
					mOnSelectListener.getValue(String.valueOf(position + 1), items.get(position));
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}
}
