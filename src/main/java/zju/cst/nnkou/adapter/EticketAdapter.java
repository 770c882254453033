/*
 * Feeds an array of EticketInfo.Data records to a list widget, one listitem_giftcard row per
 * record. Each row shows store title, item title, price, average pay with buyer count, and store
 * address. getView recycles rows through the HolderView in each row's tag, starts the image load,
 * then sets the text for the record at that position. addData and setData replace the array the
 * other methods read, and the caller must call notifyDataSetChanged for the list to show the
 * change.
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
import zju.cst.nnkou.bean.EticketInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class EticketAdapter extends BaseAdapter
{

    /**
     * 列表项 id 相对于位置的偏移量
     */
    public final int LAYOUT_INDEX = 0;
    /**
     * 所有的数据实体
     */
    private EticketInfo.Data[] data;
    private LayoutInflater mInflater;
    private Context context;

    public EticketAdapter(Context context, EticketInfo.Data[] data)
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
    public void addData(EticketInfo.Data[] data)
    {

        // Makes an array sized for both and copies the old records first. For example, 12 old and
        // 3 new give 15 slots, with the new ones at 12 to 14. Either array being null throws a
        // NullPointerException.
        EticketInfo.Data[] temp = new EticketInfo.Data[this.data.length + data.length];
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
    public void setData(EticketInfo.Data[] data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // Requires the current array to be non-null.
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
        // The position serves as the id, so ids move with slots, not records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // A fresh row is inflated and its widgets, the price field included, are found once and
        // stored as the row's tag. Recycled rows skip the lookups.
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
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            convertView.setTag(holder);

        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        //取数据
        final EticketInfo.Data theData = data[position];
        // LAYOUT_INDEX is 0, so row ids match positions, for example 2 for position 2.
        convertView.setId(position + LAYOUT_INDEX);

        //下载图片并缓存
        ImageLoader.initialize(context);
        // The record's image value is passed as the full address, with dummy_img handed over for
        // the ImageView.
        ImageLoader.start(theData.getImg(),
                holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);

        // The store title is written only when the item title is non-null. The description below
        // is set even when the title is null.
        if (null != theData.getTitle())
            holder.title.setText(theData.getStoreTitle());
        holder.desc.setText(theData.getTitle());
        holder.price.setText("\uffe5" + theData.getPrice());
        // For example, avgPay 40 and buyedNum 8 give 人均:40元 | 购买：8人.
        holder.buyedNum.setText("人均:" + theData.getAvgPay() + "元 | " + "购买：" + theData.getBuyedNum() + "人");
        // A null store address becomes an empty string, so recycled rows do not keep an old
        // address.
        if (null != theData.getStoreAddr())
            holder.storeAddr.setText("" + theData.getStoreAddr());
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
        public TextView buyedNum;   //人均与购买人数
        public TextView storeAddr;   //商户地址
        public TextView price;   //价格

    }

}
