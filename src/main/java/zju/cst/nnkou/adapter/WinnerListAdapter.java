/*
 * Shows draw winners in rows of name, phone and time, holding the current array in datas. setData
 * replaces the array, and addData appends a page by copying both arrays into a new one; either way
 * the list redraws only once it is notified. Rows are inflated once and then recycled through a
 * holder kept in the view's tag.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.WinnerList.Data;

/**
 * Lists the winners of a free-store draw: name, phone and time.
 */
public class WinnerListAdapter extends BaseAdapter {

	private Context mContext;
	private Data[] datas;

	public WinnerListAdapter(Context c, Data[] data) {
		this.mContext = c;
		this.datas = data;
	}

	public int getCount() {
		return datas.length;
	}

	public void setData(Data[] data) {
		datas = data;
	}

	public void addData(Data[] d) {
		// Existing winners come first, then the new page. Neither array may be null, and an empty
		// d just produces a copy of the current rows.
		Data[] data = new Data[d.length + datas.length];
		System.arraycopy(datas, 0, data, 0, datas.length);
		System.arraycopy(d, 0, data, datas.length, d.length);
		datas = data;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WinnerHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.nfs_winner_listitem, null);
			holder = new WinnerHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (WinnerHolder) convertView.getTag();
		}
		holder.name.setText(datas[position].getUname());
		holder.phone.setText(datas[position].getMobile());
		holder.time.setText(datas[position].getTime());
		return convertView;
	}

	class WinnerHolder {
		private TextView name;
		private TextView phone;
		private TextView time;
	}
}
