/*
 * Binds an array of AllProductList.Data records to list rows built from the giftcard row layout.
 * addData appends records and setData replaces the array; getCount, getItem and getView read
 * whichever array is current. On each bind, getView fetches the holder from the row's tag, sets
 * the row id from the position, and starts an image load from a fixed prefix plus the record's
 * image name. It then writes the title, store name, a price-and-hits summary and the address.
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
import zju.cst.nnkou.bean.AllProductList;
import zju.cst.nnkou.cache.ImageLoader;

public class AllProductListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * This value is added to the position to make the row's view id, so with 0 the id equals the
	 * position.
	 */
	public final int LAYOUT_INDEX = 0;

	private AllProductList.Data[] data;

	private Context context;

	public AllProductListAdapter(Context context,AllProductList.Data[] data) {
		super();
		mInflater = LayoutInflater.from(context);
		this.data=data;
		this.context=context;
	}

	//新增数据
	public void addData(AllProductList.Data[] d) {
		// The result holds the old records first and then the new ones. For example, 8 existing
		// and 4 new give 12 slots, with the new records at 8–11.
		AllProductList.Data[] datas = new AllProductList.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		data = datas;
	}

	//替换数据
	public void setData(AllProductList.Data[] data) {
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
		// Inflation and lookups happen only when the list has no row to recycle; otherwise the
		// holder comes back from the tag.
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
		AllProductList.Data theData = data[position];
		// The id is set on every bind, so a reused row always reports its current position plus
		// the offset.
		convertView.setId(position + LAYOUT_INDEX);
		ImageLoader.initialize(context);
		ImageLoader.start("http://upload.coupons.example/images/yhq/source/" + theData.getImg(), holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);
		// A null title or store name is not written, so a recycled row keeps that text of its earlier item.
		if (theData.getTitle() != null) {
			holder.title.setText(theData.getTitle());
		}

		if (theData.getStoreName() != null) {
			holder.desc.setText(theData.getStoreName());
		}

		// This line is rewritten unconditionally, for example "人均：45元|浏览:300人" for an average of
		// 45 and 300 hits.
		holder.buyedNum.setText("人均："+theData.getAvgPay()+"元|浏览:"+theData.getHits()+"人");


		// Unlike title and store name, a missing address is written as empty text, so a reused row
		// never shows another item's address.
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
