/*
 * Feeds an array of Brand records to a list view, one row per element, with the position doubling
 * as the item id. addData grows the array, setData replaces it and clear empties it. getView reads
 * the array on every call, so a change shows once the list redraws. Rows keep their child views in
 * a holder stored as the row's tag, so findViewById runs only when a row is inflated. Each row's
 * picture goes through ImageLoader with a placeholder drawable.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.Brand;
import zju.cst.nnkou.cache.ImageLoader;

@SuppressWarnings("ALL")
public class AllBrandsAdapter extends ListAdapter {


	private Brand[] brands;

	private Context context;

	public AllBrandsAdapter(Context context,Brand[] brands) {
		super();
		this.brands = brands;
		this.context=context;
	}

	//新增数据
	public void addData(Brand[] d) {
		// Room is made for both arrays, with the old items first. For example, 20 current plus 10
		// new gives 30 slots: the old items keep positions 0–19 and the new ones take 20–29.
		Brand[] datas = new Brand[d.length + brands.length];
		System.arraycopy(brands, 0, datas, 0, brands.length);
		System.arraycopy(d, 0, datas, brands.length, d.length);
		brands = datas;
	}

	//替换数据
	public void setData(Brand[] data) {
		this.brands = data;
	}

	@Override
	public int getCount() {
		return brands.length;
	}

	@Override
	public void clear(){
		// An empty array rather than null lets getCount answer 0 instead of failing on the next
		// redraw.
		brands=new Brand[0];
	}

	@Override
	public Object getItem(int position) {
		return brands[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A new row is inflated only when the list has none to recycle; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			holder=new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_brand_lists, null);
			holder.storeTitle = (TextView) convertView.findViewById(R.id.couponName);
			holder.title = (TextView) convertView.findViewById(R.id.couponDesc);
			holder.hits = (TextView) convertView.findViewById(R.id.hits);
			holder.address=(TextView) convertView.findViewById(R.id.couponAddress);
			holder.img=(ImageView) convertView.findViewById(R.id.listitem_integralpic);
			convertView.setTag(holder);
		}else {
			holder = (HolderView) convertView.getTag();
		}
		Brand data = brands[position];
		// All five views are rewritten on each bind, so a recycled row shows nothing left over
		// from its earlier brand.
		holder.title.setText("共"+data.getNum()+"种产品");
		holder.storeTitle.setText(data.getStoreTitle());
		holder.hits.setText("人均:"+data.getAverage()+"元 | 浏览:"+data.getHits()+"人");
		holder.address.setText(data.getAddress());
		ImageLoader.initialize(context);
		ImageLoader.start(data.getImg(), holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);
		return convertView;
	}

	class HolderView{
		public TextView title;
		public TextView storeTitle;
		public TextView hits;
		public TextView address;
		public ImageView img;


	}

}
