/*
 * Shows an array of ExpressInfo.Data records as list rows. Each row is inflated from the
 * listitem_giftcard layout and reused through a HolderView kept in the row's tag. setData swaps
 * the array and addData appends to it, while getCount, getItem and getView all read whichever
 * array is current, by position. Each bind starts an ImageLoader fetch with dummy_img as the
 * placeholder. It then writes the store title, the description, the price, an average-pay and hits
 * line, and the address.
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
import zju.cst.nnkou.bean.ExpressInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class ExpressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount reads its length and the constructor does not check it.
	 */
	private ExpressInfo.Data[] data;
	private Context context;
	/**
	 * Added to the position to form each row's view id; at 0 a row's id equals its position.
	 */
	public final int LAYOUT_INDEX = 0;

	public ExpressAdapter(Context context, ExpressInfo.Data[] data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	/**
	 * Builds a new array with the current items first and d after them. For example, 3 existing
	 * items plus 2 new ones give length 5, with the new items at indexes 3 and 4. A null d or a
	 * null current array throws NullPointerException.
	 */
	public void addData(ExpressInfo.Data[] d) {
		ExpressInfo.Data[] datas = new ExpressInfo.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public void setData(ExpressInfo.Data[] data) {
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

        ExpressInfo.Data theData = data[position];

        convertView.setId(position + LAYOUT_INDEX);
        ImageLoader.initialize(context);
        ImageLoader.start(theData.getImg() , holder.img, context.getResources().getDrawable(R.drawable.dummy_img),null);
        if(theData.getTitle() != null){
            holder.title.setText(theData.getStoreTitle());
        }
        holder.desc.setText(theData.getTitle());

        holder.price.setText("￥" + theData.getPrice());

        // Joins average pay and hits into one string, e.g. 30 and 120 give 人均：30元|浏览:120人.
        holder.buyedNum.setText("人均："+theData.getAvePay()+"元" + "|" + "浏览:"+theData.getHits()+"人");
        // A null address empties the view, so a recycled row keeps no earlier text.
        if(theData.getStoreAddr()!=null)
            holder.storeAddr.setText(""+theData.getStoreAddr());
        else
            holder.storeAddr.setText("");
        return convertView;

    }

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
