/*
 * Feeds an array of CouponInfo.Data records to a list widget, one listitem_giftcard row per
 * record. The list calls getCount and getView. getView reuses a recycled row through the
 * HolderView kept in its tag, starts an image download into that row, and fills its text fields
 * from the record at that position. addData and setData replace the array the other methods read,
 * and neither calls notifyDataSetChanged, so the caller must call it for the list to redraw.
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
import zju.cst.nnkou.bean.CouponInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class CouponAdapter extends BaseAdapter
{

    /**
     * 列表项 id 相对于位置的偏移量
     */
    public final int LAYOUT_INDEX = 0;
    /**
     * 所有的数据实体
     */
    private CouponInfo.Data[] data;
    private LayoutInflater mInflater;
    private Context context;

    public CouponAdapter(Context context, CouponInfo.Data[] data)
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
    public void addData(CouponInfo.Data[] data)
    {

        // Builds a new array with room for both. For example, 10 old and 5 new records give 15
        // slots, with the new ones at indexes 10 to 14. Both arrays must be non-null, or reading
        // length throws a NullPointerException.
        CouponInfo.Data[] temp = new CouponInfo.Data[this.data.length + data.length];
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
    public void setData(CouponInfo.Data[] data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // Reads whatever array is current, so it must be non-null from the constructor or the
        // latest setData on.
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
        // The id is the position itself, so after setData the same id can name a different record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // A null convertView means no row to recycle. A row is inflated and its widgets are looked
        // up once, then kept in a HolderView in the row's tag so later reuse skips findViewById.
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
        final CouponInfo.Data theData = data[position];
        // With LAYOUT_INDEX 0 the row id equals its position, so the row at position 5 gets id 5.
        convertView.setId(position + LAYOUT_INDEX);

        //下载图片并缓存
        ImageLoader.initialize(context);
        // Appends the record's image name to a fixed server path and passes dummy_img as the
        // drawable for the row's ImageView.
        ImageLoader.start("http://upload.shop.example/images/yhq/source/" + theData.getImg(),
                holder.img, context.getResources().getDrawable(R.drawable.dummy_img), null);

        // A null title or content leaves that TextView untouched, so a recycled row keeps the text
        // it last showed.
        if (null != theData.getTitle())
            holder.title.setText(theData.getTitle());
        if (null != theData.getContent())
            holder.desc.setText(theData.getContent());

        // For example, avgpay_min 30 and hits 120 give 人均：30元|浏览:120人.
        holder.buyedNum.setText("人均：" + theData.getAvgpay_min() + "元"
                + "|浏览:" + theData.getHits() + "人");
        // With no address, the row shows a fixed store-count label instead.
        if (null != theData.getAddress())
            holder.storeAddr.setText("" + theData.getAddress());
        else
            holder.storeAddr.setText("门店（5家）");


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
