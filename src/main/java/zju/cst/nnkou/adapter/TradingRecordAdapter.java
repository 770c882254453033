/*
 * Binds an array of trading records to rows of six text fields, and lets the owner replace the
 * array or grow it page by page. getView keeps each row's views in a holder stored as the row's
 * tag, so recycled rows skip the findViewById lookups. The adapter only swaps its array and never
 * calls notifyDataSetChanged itself, so the list redraws only after the caller notifies it.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.RecordsList;

/**
 * Lists the trading records of the user's stores, one row per record.
 */
public class TradingRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private RecordsList.Data[] data;
	private String[] types;

	public TradingRecordAdapter(Context context, RecordsList.Data[] data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		// product type names, indexed by the record's product type
		this.types = context.getResources().getStringArray(R.array.products);
	}

	/**
	 * Appends d after the current rows in a new array. Neither array may be null.
	 */
	public void addData(RecordsList.Data[] d) {
		// The new length is the sum of both arrays. Appending 3 records to 10 gives a 13-slot
		// array, with the old records in slots 0 to 9 and the new ones in slots 10 to 12.
		RecordsList.Data[] datas = new RecordsList.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public void setData(RecordsList.Data[] data) {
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
		// A holder is built once per inflated row and kept as that row's tag. The else branch
		// depends on every recycled row carrying such a tag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.trading_record_item, null);
			holder.store = (TextView) convertView.findViewById(R.id.record_store);
			holder.product = (TextView) convertView.findViewById(R.id.record_product);
			holder.code = (TextView) convertView.findViewById(R.id.record_code);
			holder.amount = (TextView) convertView.findViewById(R.id.record_amount);
			holder.time = (TextView) convertView.findViewById(R.id.record_time);
			holder.type = (TextView) convertView.findViewById(R.id.record_type);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		RecordsList.Data theData = data[position];
		holder.store.setText(theData.getStoreName());
		holder.product.setText(theData.getProductTitle());
		holder.code.setText("验证码：" + theData.getCode());
		holder.amount.setText("￥" + theData.getAmount());
		holder.time.setText(theData.getTime());
		// The record's type is used directly as an index into the products string array, so it
		// must lie between 0 and that array's length minus one.
		holder.type.setText(types[theData.getType()]);
		return convertView;
	}

	class HolderView {
		public TextView store;
		public TextView product;
		public TextView code;
		public TextView amount;
		public TextView time;
		public TextView type;
	}
}
