/*
 * Feeds an array of CouponStoreInfo.CSData store records to a list widget, one listitem_giftcard
 * row per record. getView recycles rows through the HolderView in the row's tag, loads the
 * record's image, and fills the name, description, average-pay, hits and address fields. addData
 * appends to and setData replaces the single array all other methods read. Neither notifies the
 * list, so the caller must call notifyDataSetChanged.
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
import zju.cst.nnkou.bean.CouponStoreInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class CouponStoreAdapter extends BaseAdapter
{

    /**
     * 列表项 id 相对于位置的偏移量
     */
    public final int LAYOUT_INDEX = 0;
    /**
     * 所有的数据实体
     */
    private CouponStoreInfo.CSData[] data;
    private LayoutInflater mInflater;
    private Context context;

    public CouponStoreAdapter(Context context, CouponStoreInfo.CSData[] data)
    {
        super();
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    /**
     * 在已有数据后追加数据。
     *
     * @param data
     */
    public void addData(CouponStoreInfo.CSData[] data)
    {

        // Old records stay at the front. For example, 4 old and 6 new give 10 slots, with the new
        // ones at 4 to 9. A null array on either side throws a NullPointerException.
        CouponStoreInfo.CSData[] temp = new CouponStoreInfo.CSData[this.data.length + data.length];
        System.arraycopy(this.data, 0, temp, 0, this.data.length);// 拷贝原有数据到数据实体
        System.arraycopy(data, 0, temp, this.data.length, data.length);// 复制新数据到数据实体

        //赋值给原数据实体
        this.data = temp;

    }

    /**
     * 替换全部数据。
     *
     * @param data
     */
    public void setData(CouponStoreInfo.CSData[] data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // Depends on a non-null array from the constructor or setData.
        return data.length;
    }

    @Override
    public Object getItem(int position)
    {
        return data[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it follows the slot, not the store, when setData changes the
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // Widgets are found once per inflated row and cached in a HolderView set as the row's tag.
        // Recycled rows read it back.
        if (convertView == null)
        {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.listitem_giftcard, null);
            holder.title = (TextView) convertView.findViewById(R.id.JFTName);
            holder.img = (ImageView) convertView.findViewById(R.id.listitem_integralpic);
            holder.desc = (TextView) convertView.findViewById(R.id.JFTDesc);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.JFTDesc2);
            holder.buyedNum = (TextView) convertView.findViewById(R.id.hits);
            holder.storeAddr = (TextView) convertView.findViewById(R.id.JFTAddress);
            convertView.setTag(holder);

        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        //取数据
        final CouponStoreInfo.CSData theData = data[position];
        // With LAYOUT_INDEX 0, the row at position 7 gets id 7.
        convertView.setId(position + LAYOUT_INDEX);

        //下载图片并缓存
        ImageLoader.initialize(context);
        // The record's image value is used as the whole address, unlike the coupon adapters, which
        // prefix a server path.
        ImageLoader.start(theData.getImg(),
                holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);

        // Both lines test getTitle. The name field gets the store name and the description field
        // gets the title, and neither is set when the title is null.
        if (null != theData.getTitle())
            holder.title.setText(theData.getStoreName());
        if (null != theData.getTitle())
            holder.desc.setText(theData.getTitle());
        // For example, avgPay 60 and hits 15 give 人均：60元|浏览:15人.
        holder.buyedNum.setText("人均：" + theData.getAvgPay() + "元"
                + "|浏览:" + theData.getHits() + "人");
        // A missing address becomes an empty string, clearing whatever a recycled row showed.
        if (null != theData.getAddress())
            holder.storeAddr.setText("" + theData.getAddress());
        else
            holder.storeAddr.setText("");

        return convertView;
    }

    /**
     * listitem_giftcard 中各控件的引用。
     */
    class HolderView
    {
        public ImageView img;   //图片
        public TextView title; //标题
        public TextView desc;
        public TextView originalPrice;
        public TextView buyedNum;
        public TextView storeAddr;   //商户地址

    }

}
