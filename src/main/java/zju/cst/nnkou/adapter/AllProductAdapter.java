/*
 * Binds an array of AllProductInfo.Data records to list rows built from the giftcard row layout.
 * addData appends records, setData replaces the array, and getCount, getItem and getView all read
 * whichever array is current. getView reuses the holder kept in the row's tag and gives the row a
 * view id from its position. It then starts an image load whose path is a fixed prefix joined with
 * the record's image name, and fills the text views from the record.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.AllProductInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class AllProductAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * This offset is added to a row's position to form its view id; at 0, the row at position 5
	 * gets id 5.
	 */
	public final int LAYOUT_INDEX = 0;

	private AllProductInfo.Data[] data;

	private Context context;

	public AllProductAdapter(Context context,AllProductInfo.Data[] data) {
		super();
		mInflater = LayoutInflater.from(context);
		this.data=data;
		this.context=context;
	}

	//新增数据
	public void addData(AllProductInfo.Data[] d) {
		// Appended records go after the current ones. For example, 3 current plus 2 new gives 5,
		// with the new ones at positions 3 and 4, so rows already shown keep their positions.
		AllProductInfo.Data[] datas = new AllProductInfo.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		data = datas;
	}

	//替换数据
	public void setData(AllProductInfo.Data[] data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView holder;
		// Views are looked up only for a freshly inflated row; after that the holder stored by
		// setTag serves every rebind of that row.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.listitem_giftcard, null);
			holder.title = (TextView) convertView.findViewById(R.id.JFTName);
			holder.img = (ImageView) convertView.findViewById(R.id.listitem_integralpic);
			holder.desc = (TextView) convertView.findViewById(R.id.JFTDesc);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.JFTDesc2);
			holder.buyedNum = (TextView) convertView.findViewById(R.id.hits);
			holder.storeAddr = (TextView) convertView
					.findViewById(R.id.JFTAddress);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		AllProductInfo.Data theData = data[position];
		// Because the id is rewritten on every bind, a recycled row always carries the id of the
		// position it now shows.
		convertView.setId(position + LAYOUT_INDEX);
		ImageLoader.initialize(context);
		ImageLoader.start("http://upload.coupons.example/images/yhq/source/" + theData.getImg(), holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);
		if (theData.getTitle() != null) {
			holder.title.setText(theData.getStoreName());
		}

		if (theData.getStoreName() != null) {
			holder.desc.setText(theData.getTitle());
		}

		// This line is rebuilt for every row, so it never keeps stale text. An average of 30 with
		// 120 hits reads "人均：30元|浏览:120人".
		holder.buyedNum.setText("人均："+theData.getAvgPay()+"元|浏览:"+theData.getHits()+"人");


		// A null address empties the view, so a recycled row keeps no earlier address.
		if (theData.getAddress() != null) {
			holder.storeAddr.setText(""+theData.getAddress());
		} else {
			holder.storeAddr.setText("");
		}
		return convertView;
	}

	class HolderView {
		public TextView title;
		public ImageView img;
		public TextView desc;
		public TextView originalPrice;
		public TextView buyedNum;
		public TextView storeAddr;
	}
}
