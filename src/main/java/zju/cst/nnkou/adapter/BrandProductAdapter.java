/*
 * Feeds an array of BrandProduct records to list rows that show the product title, store title, an
 * average-and-hits line, the address, a type badge, a second badge and a picture. addData appends
 * records, setData replaces the array and clear empties it; getView reads whichever array is
 * current. Rows keep their child views in a holder stored as the tag, and each bind rewrites every
 * view so recycled rows match their new record.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BrandProduct;
import zju.cst.nnkou.cache.ImageLoader;

@SuppressWarnings("ALL")
public class BrandProductAdapter extends ListAdapter {


	private BrandProduct[] brandProducts;

	private Context context;

	public BrandProductAdapter(Context context,BrandProduct[] brandProducts) {
		super();
		this.brandProducts = brandProducts;
		this.context=context;
	}

	//新增数据
	public void addData(BrandProduct[] d) {
		// The current products come first and the new ones are appended. For example, 15 existing
		// and 5 new give 20, with the new ones at positions 15–19.
		BrandProduct[] datas = new BrandProduct[d.length + brandProducts.length];
		System.arraycopy(brandProducts, 0, datas, 0, brandProducts.length);
		System.arraycopy(d, 0, datas, brandProducts.length, d.length);
		brandProducts = datas;
	}

	//替换数据
	public void setData(BrandProduct[] data) {
		this.brandProducts = data;
	}

	@Override
	public int getCount() {
		return brandProducts.length;
	}

	@Override
	public Object getItem(int position) {
		return brandProducts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Inflation and the seven lookups run only for a new row; reuse pulls the same holder back
		// from the tag.
		if (convertView == null) {
			holder=new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_brand_product, null);
			holder.storeTitle = (TextView) convertView.findViewById(R.id.couponName);
			holder.title = (TextView) convertView.findViewById(R.id.couponDesc);
			holder.hits = (TextView) convertView.findViewById(R.id.hits);
			holder.address=(TextView) convertView.findViewById(R.id.couponAddress);
			holder.img=(ImageView) convertView.findViewById(R.id.listitem_integralpic);
			holder.hui=(ImageView) convertView.findViewById(R.id.icon_hui);
			holder.niu=(ImageView) convertView.findViewById(R.id.icon_niu);

			convertView.setTag(holder);
		}else {
			holder = (HolderView) convertView.getTag();
		}
		BrandProduct data = brandProducts[position];
		holder.title.setText(data.getProductTitle());
		holder.storeTitle.setText(data.getStoreTitle());
		// An average of 50 with 200 hits renders as "人均:50元 | 浏览:200人".
		holder.hits.setText("人均:"+data.getAverage()+"元 | 浏览:"+data.getHits()+"人");
		holder.address.setText(data.getAddress());
		// Product types 0, 1 and 2 each pick their own badge drawable. Any other value leaves the
		// image view untouched, so a reused row keeps the previous item's badge.
		switch (data.getProductType()) {
			case 0:
				holder.hui.setImageResource(R.drawable.icon_hui);
				break;
			case 1:
				holder.hui.setImageResource(R.drawable.icon_piao);
				break;
			case 2:
				holder.hui.setImageResource(R.drawable.icon_li);
				break;
		}
		// The badge is hidden when getReturnNB() is 0, and shown again for a recycled row otherwise.
		if(data.getReturnNB()==0){
			holder.niu.setVisibility(View.GONE);
		}else{
			holder.niu.setVisibility(View.VISIBLE);
		}
		ImageLoader.initialize(context);
		ImageLoader.start(data.getImg(), holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);
		return convertView;
	}

	@Override
	public void clear(){
		// An empty array rather than null keeps getCount at 0 and the list able to redraw.
		brandProducts=new BrandProduct[0];
	}

	class HolderView{
		public TextView title;
		public TextView storeTitle;
		public TextView hits;
		public TextView address;
		public ImageView img;
		public ImageView hui;
		public ImageView niu;
	}

}
