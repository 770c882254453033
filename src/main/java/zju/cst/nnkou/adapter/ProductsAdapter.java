/*
 * Feeds a product list from an array of ProductsInfo.Data, creating or recycling one row per
 * element through a holder kept in the row's tag. Each row shows either a points-rebate line or a
 * current price beside a struck-through original price, depending on the item's return rate.
 * addData appends to the current array and setData swaps it out. The list refreshes only when the
 * caller notifies it.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.ProductsInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class ProductsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ProductsInfo.Data[] data;
    public final int LAYOUT_INDEX = 0;

    public ProductsAdapter(Context context, ProductsInfo.Data[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    /**
     * Old items come first and d's items follow, so with 4 existing and 3 added items the new ones
     * are at positions 4 to 6; a null d or a null current array throws.
     */
    public void addData(ProductsInfo.Data[] d) {
        ProductsInfo.Data[] datas = new ProductsInfo.Data[d.length + data.length];
        System.arraycopy(data, 0, datas, 0, data.length);
        System.arraycopy(d, 0, datas, data.length, d.length);
        data = datas;
    }

    public void setData(ProductsInfo.Data[] data) {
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
        final HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.listitem_product, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.pic = (ImageView) convertView.findViewById(R.id.listitem_integralpic);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.buyedNum = (TextView) convertView.findViewById(R.id.buyedNum);
            holder.storeAddr = (TextView) convertView.findViewById(R.id.storeAddr);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        ProductsInfo.Data theData = data[position];
        convertView.setId(position + LAYOUT_INDEX);

        ImageLoader.initialize(context);
        // The picture value goes to ImageLoader as given, with no prefix added, and dummy_img is
        // the placeholder.
        ImageLoader.start( theData.getPic(), holder.pic,
                context.getResources().getDrawable(R.drawable.dummy_img), null);

        // A missing title falls back to the store name.
        if (theData.getTitle() != null) {
            holder.title.setText(theData.getTitle());
        } else {
            holder.title.setText(theData.getStoreName());
        }
        // A non-zero return rate replaces the price with a rebate line; for example, rate 5 gives
        // text ending in 返5个积分. The original price view is emptied so a recycled row shows no old
        // price.
        if (theData.getReturnRate() != 0) {
            holder.price.setText("刷卡消费满100返" + theData.getReturnRate() + "个积分");
            holder.originalPrice.setText("");
        } else {
            holder.price.setText("￥" + theData.getPrice());
            holder.originalPrice.setText("￥" + theData.getOriginalPrice());
            // setFlags replaces every flag on the paint with the strike-through flag alone, which
            // marks the original price as superseded.
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // When an average spend is present, the line shows it with the hit count; otherwise it
        // shows the number of buyers.
        if (theData.getAvgPay() != null) {
            holder.buyedNum.setText("人均："+theData.getAvgPay() +"|浏览："+theData.getHits()+"人");
        } else {
            holder.buyedNum.setText("购买：" + theData.getBuyedNum() + "人");
        }
        if (theData.getAddr() != null) {
            holder.storeAddr.setText(theData.getAddr() + "");
        } else {
            // A missing address is shown as a fixed store-count label instead of being left blank.
            holder.storeAddr.setText("门店（5家）");
        }
        return convertView;
    }

    class HolderView {
        public TextView title;
        public ImageView pic;
        public TextView price;
        public TextView originalPrice;
        public TextView buyedNum;
        public TextView storeAddr;
    }
}
