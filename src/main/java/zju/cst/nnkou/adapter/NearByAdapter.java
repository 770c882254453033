/*
 * Backs a list of nearby store deals from an array of NearByInfo.Data, with one row per element in
 * array order. getView reuses recycled rows through a HolderView kept in each row's tag, hands the
 * item image to ImageLoader with a placeholder, and fills the text views. addData and setData
 * change the array that getCount and getView read. Neither one notifies the list, so the caller
 * must do that after changing the data.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.NearByInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class NearByAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount reads its length, so a null array throws as soon as the list
	 * queries the adapter.
	 */
	private NearByInfo.Data[] data;
    /**
     * Added to each position to form the row's view id, so at 0 the id equals the position.
     */
    public final int LAYOUT_INDEX = 0;

    public NearByAdapter(Context context, NearByInfo.Data[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    /**
     * Builds a new array with the current items first and d's items after them, so existing
     * positions keep their rows; with 3 current items and 2 new ones the result has 5, and the new
     * ones sit at positions 3 and 4. A null d throws at d.length.
     */
    public void addData(NearByInfo.Data[] d) {
        NearByInfo.Data[] datas = new NearByInfo.Data[d.length + data.length];
        System.arraycopy(data, 0, datas, 0, data.length);
        System.arraycopy(d, 0, datas, data.length, d.length);
        data = datas;
    }

    public void setData(NearByInfo.Data[] data) {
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
        // Inflation and view lookups happen only for a fresh row; a recycled row brings its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.listitem_giftcard, null);
            holder.title = (TextView) convertView.findViewById(R.id.JFTName);
            holder.img = (ImageView) convertView.findViewById(R.id.listitem_integralpic);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.JFTDesc2);
            holder.buyedNum = (TextView) convertView.findViewById(R.id.hits);
            holder.storeAddr = (TextView) convertView.findViewById(R.id.JFTAddress);
            holder.desc = (TextView) convertView.findViewById(R.id.JFTDesc);
            holder.icon_niu = (ImageView) convertView.findViewById(R.id.icon_niu);
            holder.rl3 = (RelativeLayout) convertView.findViewById(R.id.rl3);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        NearByInfo.Data theData = data[position];
        convertView.setId(position + LAYOUT_INDEX);
        
        ImageLoader.initialize(context);
        // The image value from the data is appended to a fixed upload prefix, and dummy_img is
        // passed as the placeholder for the image view.
        ImageLoader.start("http://upload.coupons.example/images/yhq/source/"+theData.getImg(), holder.img,
                context.getResources().getDrawable(R.drawable.dummy_img), null);

        // The item title fills the desc view, and the store title fills the title view.
        if (theData.getTitle() != null) {
            holder.desc.setText(theData.getTitle());
        }

        if (theData.getStoreTitle() != null) {
            holder.title.setText(theData.getStoreTitle());
        }

        // Average spend and hit count are joined into one line; by Java string rules, a null value
        // appears as the text null.
        holder.buyedNum.setText("人均：" + theData.getAvgPay() + "元|浏览:" + theData.getHits()+"人");
        
        // Clearing to an empty string matters because a recycled row would otherwise keep the
        // previous store's address.
        if (theData.getAddress() != null) {
            holder.storeAddr.setText(theData.getAddress()+ "");
        } else {
            holder.storeAddr.setText("");
        }
        // The icon is visible only when ReturnNB equals 1.
        if (theData.getReturnNB() == 1) {
            holder.icon_niu.setVisibility(View.VISIBLE);
        } else {
            holder.icon_niu.setVisibility(View.GONE);
        }
        // The distance is set with no null check, unlike the other text fields.
        holder.distance.setText(theData.getDistance());
        return convertView;
    }

    /**
     * Holds the row's child views so that getView skips findViewById on recycled rows.
     */
    class HolderView {
        public TextView title;
        public ImageView img;
        public TextView price;
        public TextView originalPrice;
        public TextView buyedNum;
        public TextView desc;
        public ImageView icon_niu;
        public TextView storeAddr;
        public RelativeLayout rl3;
        public TextView distance;
    }
}
