/*
 * Shows JFTInfo.Data records as rows of the listitem_giftcard layout, caching each row's subviews
 * in a HolderView stored as the row's tag. setData swaps the array, addData appends to it, and
 * getCount, getItem and getView read it by position. Each bind starts an ImageLoader fetch with
 * dummy_img as the placeholder. It then writes the store title and title when they are non-null, a
 * line of average pay and hits, and the address.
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
import zju.cst.nnkou.bean.JFTInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class JFTAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount reads its length and the constructor does not check it.
	 */
	private JFTInfo.Data[] data;
	private Context context;
	public final int LAYOUT_INDEX = 0;

	public JFTAdapter(Context context, JFTInfo.Data[] data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	/**
	 * Places the current items first and d after them in a new array. For example, 10 existing
	 * items and 10 new ones give 20, with the new items at indexes 10 to 19. A null on either side
	 * throws NullPointerException.
	 */
	public void addData(JFTInfo.Data[] d) {
		JFTInfo.Data[] datas = new JFTInfo.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public void setData(JFTInfo.Data[] data) {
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
            holder.originalPrice = (TextView) convertView.findViewById(R.id.JFTDesc2);
            holder.buyedNum = (TextView) convertView.findViewById(R.id.hits);
            holder.storeAddr = (TextView) convertView.findViewById(R.id.JFTAddress);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        JFTInfo.Data theData = data[position];

        // With LAYOUT_INDEX at 0, the row's view id equals its position.
        convertView.setId(position + LAYOUT_INDEX);
        ImageLoader.initialize(context);
        ImageLoader.start(theData.getImg() , holder.img, context.getResources().getDrawable(R.drawable.dummy_img),null);

        if(theData.getStoreTitle() != null){
            holder.title.setText(theData.getStoreTitle());
        }
        if(theData.getTitle() != null) {
            holder.desc.setText(theData.getTitle());
        }

        // For average pay 25 and 300 hits this reads 人均：25元|浏览:300人; a null value prints as null.
        holder.buyedNum.setText("人均："+theData.getAvgPay()+"元" + "|" + "浏览:"+theData.getHits()+"人");
        // A null address empties the view, so a recycled row keeps no earlier address.
        if(theData.getAddress()!=null)
            holder.storeAddr.setText(""+theData.getAddress());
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
