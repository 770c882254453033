/*
 * Feeds a list view from a fixed array of keyword strings. Each position maps straight to one
 * array slot, and getView reuses a recycled row when the list supplies one, so it only has to
 * rebind that row's text.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zju.cst.nnkou.R;

/**
 * Rows of the search history, newest first, one keyword per listitem_records_search row.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private String[] records;

	public SearchHistoryAdapter(Context context, String[] records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.length;
	}

	@Override
	public Object getItem(int position) {
		return records[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView record;
		// A row is inflated only when it is new. A recycled row already contains the record
		// TextView, so it is looked up again and refilled with the keyword for this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_records_search, null);
		}
		record = (TextView) convertView.findViewById(R.id.record);
		record.setText(records[position]);
		return convertView;
	}
}
