/*
 * Backs a list of NB.Data point records, showing each as the item text with a signed point amount
 * and a date. getView reuses rows through a HolderView tag, and the type field decides whether the
 * amount reads as added or taken away.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.NB;
import zju.cst.nnkou.cache.ImageLoader;

public class MineNBAdapter extends BaseAdapter {

	public final int LAYOUT_INDEX = 0;
	private LayoutInflater mInflater;
	private NB.Data[] data;
	private Context context;
	/**
	 * Recomputed on every bind from type, so changing type affects rows drawn after the change.
	 */
	private String sign;
	/**
	 * Held only for getUid and setUid; no row or request here reads it.
	 */
	private int uid;
	private int type;

	public MineNBAdapter(Context context, NB.Data[] data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds a new array with the old records first, then d; for example, 4 plus 3 gives 7
	 * records. It does not call notifyDataSetChanged.
	 */
	public void addData(NB.Data[] d) {
		NB.Data[] datas = new NB.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public void setData(NB.Data[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		if (convertView == null) {
			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.nb_list_item, null);
			holder.detail = (TextView) convertView.findViewById(R.id.nb_detail);
			holder.date = (TextView) convertView.findViewById(R.id.nb_date);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Example: with type 1, item "X" and point 50, the detail reads "X + 50牛币"; any other type
		// gives "X - 50牛币".
		if (type == 1) {

			sign = " + ";

		} else {

			sign = " - ";

		}

		NB.Data theData = data[position];
		convertView.setId(position + LAYOUT_INDEX);

		ImageLoader.initialize(context);

		// The record id is copied into the holder on each bind, so a recycled view carries the
		// current row's id.
		holder.id = theData.getId();
		holder.detail.setText(theData.getItem() + sign + theData.getPoint()
				+ "牛币");
		holder.date.setText(theData.getDateTime());
		return convertView;

	}

	class HolderView {

		private int id;
		public TextView detail;
		public TextView date;
		public Button delete;

	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
