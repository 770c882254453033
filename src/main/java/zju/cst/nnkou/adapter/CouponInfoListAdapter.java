/*
 * Feeds an array of CouponInfoList.Data records to a list widget, one listitem_giftcard row per
 * record, showing title, store name, average pay, hits and address. getView recycles rows through
 * the HolderView kept in each row's tag, then loads the image and sets the text for that position.
 * addData and setData only replace the array read by getCount, getItem and getView, so the caller
 * must call notifyDataSetChanged afterwards to refresh the list.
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
import zju.cst.nnkou.bean.CouponInfoList;
import zju.cst.nnkou.cache.ImageLoader;

public class CouponInfoListAdapter extends BaseAdapter
{

    /**
     * 列表项 id 相对于位置的偏移量
     */
    public final int LAYOUT_INDEX = 0;
    /**
     * 所有的数据实体
     */
    private CouponInfoList.Data[] data;
    private LayoutInflater mInflater;
    private Context context;

    public CouponInfoListAdapter(Context context, CouponInfoList.Data[] data)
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
    public void addData(CouponInfoList.Data[] data)
    {

        // The combined array keeps old records first. For example, 20 old and 10 new give 30
        // slots, with the new ones at 20 to 29. Both arrays must be non-null, or length throws a
        // NullPointerException.
        CouponInfoList.Data[] temp = new CouponInfoList.Data[this.data.length + data.length];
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
    public void setData(CouponInfoList.Data[] data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // The current array must be non-null, or this throws when the list asks for its size.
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
        // The position doubles as the id, so ids are not tied to records once setData swaps the
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // Only a fresh row is inflated and searched for widgets. A recycled row brings its
        // HolderView back through getTag.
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
        final CouponInfoList.Data theData = data[position];
        // LAYOUT_INDEX is 0, so a row at position 3 gets view id 3.
        convertView.setId(position + LAYOUT_INDEX);

        //下载图片并缓存
        ImageLoader.initialize(context);
        // The record's image name is joined to a fixed server path, and dummy_img is handed to the
        // loader with the target ImageView.
        ImageLoader.start("http://upload.shop.example/images/yhq/source/" + theData.getImg(),
                holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);

        if (null != theData.getTitle())
            holder.title.setText(theData.getTitle());
        // A null title or store name skips the setText, so a reused row keeps its previous text
        // there.
        if (null != theData.getStoreName())
            holder.desc.setText(theData.getStoreName());
        // For example, avgPay 45 and hits 200 give 人均：45元|浏览:200人.
        holder.buyedNum.setText("人均：" + theData.getAvgPay() + "元"
                + "|浏览:" + theData.getHits() + "人");
        // A null address is written as an empty string, so a reused row does not keep the previous
        // record's address.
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
