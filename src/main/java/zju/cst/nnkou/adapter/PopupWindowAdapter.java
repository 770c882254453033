/*
 * Adapter for a single-choice text list inside a drop-down. The selected position is kept here and
 * reflected as a background when each row is bound, and a tap on a row updates the selection and
 * then reports it to the listener.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zju.cst.nnkou.R;

/**
 * Text rows of a drop-down filter list. The selected row gets the selected background, the
 * others the normal one; a tap selects the row and reports it to the listener.
 */
public class PopupWindowAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	private Context mContext;
	private List<String> mListData;
	private int selectedDrawble;
	private int normalDrawbleId;
	private float textSize = 15;
	/**
	 * -1 means nothing is selected, so every row gets the normal background.
	 */
	private int selectedPos = -1;
	private int parentsIndex;
	private OnItemClickListener mOnItemClickListener;

	public PopupWindowAdapter(Context context, List<String> listData, int selectedDrawble,
			int normalDrawbleId) {
		mContext = context;
		mListData = listData;
		this.selectedDrawble = selectedDrawble;
		this.normalDrawbleId = normalDrawbleId;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	/**
	 * Changes the highlight without redrawing; rows show it only at their next bind.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/** 0 for a first-level list, 1 for a second-level one. */
	public void setParentsIndex(int index) {
		parentsIndex = index;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so the root of choose_item must be a TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false));
		view.setText(mListData.get(position));
		// The size is in sp, and defaults to 15 until setTextSize is called.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The background is set on every bind, so a recycled row never keeps an old highlight.
		view.setBackgroundResource(position == selectedPos ? selectedDrawble : normalDrawbleId);
		// A new listener is set on every bind, so the captured position always matches the row's
		// current item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting redraws the list before the listener runs, so the new highlight is
				// already in place when the listener sees it.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
