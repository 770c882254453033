/*
 * Lists GiftCardInfo.Data records as rows of the listitem_giftcard layout, keeping each row's
 * subviews in a HolderView stored as the row's tag. setData replaces the array and addData grows
 * it, and getCount, getItem and getView index whichever array is current. Binding a row starts an
 * ImageLoader fetch with dummy_img as the placeholder. It then fills store title, description,
 * price, an average-pay and hits line, and the address.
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
import zju.cst.nnkou.bean.GiftCardInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class GiftCardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must not be null, since getCount reads its length and nothing checks it on entry.
	 */
	private GiftCardInfo.Data[] data;
	private Context context;
	/**
	 * Added to each position to set the row's view id, so at 0 the id equals the position.
	 */
	public final int LAYOUT_INDEX = 0;

	public GiftCardAdapter(Context context, GiftCardInfo.Data[] data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	/**
	 * Copies the current items first and d after them into a fresh array. For example, 5 existing
	 * items and 1 new one give length 6, with the new item at index 5. Either array being null
	 * throws NullPointerException.
	 */
	public void addData(GiftCardInfo.Data[] d) {
		GiftCardInfo.Data[] datas = new GiftCardInfo.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public void setData(GiftCardInfo.Data[] data) {
		this.data = data;
	}

	public int getCount() {
		return data.length;
	}

    public Object getItem(int position) {

        return data[position];
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;

        if (convertView == null) {
            holder = new HolderView();

            convertView = mInflater.inflate(R.layout.listitem_giftcard, null);
            holder.title = (TextView) convertView.findViewById(R.id.JFTName);
            holder.img = (ImageView) convertView.findViewById(R.id.listitem_integralpic);
            holder.desc = (TextView) convertView.findViewById(R.id.JFTDesc);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.JFTDesc2);
            holder.buyedNum = (TextView) convertView.findViewById(R.id.hits);
            holder.storeAddr = (TextView) convertView.findViewById(R.id.JFTAddress);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        GiftCardInfo.Data theData = data[position];

        convertView.setId(position + LAYOUT_INDEX);
        ImageLoader.initialize(context);
        ImageLoader.start(theData.getImg() , holder.img, context.getResources().getDrawable(R.drawable.dummy_img),null);
        if(theData.getTitle() != null){
            holder.title.setText(theData.getStoreTitle());
        }
        holder.desc.setText(theData.getTitle());

        // Plain concatenation, so a price of 18 shows ￥18 and a null price shows ￥null.
        holder.price.setText("￥" + theData.getPrice());

        // Average pay 40 with 75 hits reads 人均：40元|浏览:75人.
        holder.buyedNum.setText("人均："+theData.getAvePay()+"元" + "|" + "浏览:"+theData.getHits()+"人");
        // A null address empties the view, so a recycled row keeps no earlier text.
        if(theData.getStoreAddr()!=null)
            holder.storeAddr.setText(""+theData.getStoreAddr());
        else
            holder.storeAddr.setText("");

        return convertView;

    }

    /**
     * Holds subviews found once at inflation, so rebinding a recycled row skips the lookups.
     */
    class HolderView {
        public TextView title;
        public ImageView img;
        public TextView desc;
        public TextView originalPrice;
        public TextView buyedNum;
        public TextView storeAddr;
        public TextView price;

    }


}
