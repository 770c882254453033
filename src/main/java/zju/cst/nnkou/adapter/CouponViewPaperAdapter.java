/*
 * Pages a fixed list of prebuilt views in a ViewPager and fills the first three with the
 * CouponInfo.Data record at the same index. Tapping a filled page opens CouponInfoListActivity
 * with that record's id. The page count comes from the view list, not the data array, so a page
 * with no matching record is shown without data. Because getItemPosition reports every page as
 * gone, calling notifyDataSetChanged after setData makes the pager rebuild each page, which
 * rebinds it from the new array.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.CouponInfo;
import zju.cst.nnkou.coupon.CouponInfoListActivity;

public class CouponViewPaperAdapter extends PagerAdapter
{
    //界面列表
    private List<View> views;
    /**
     * Read both while binding and inside the click listeners, so a later setData changes which id
     * a tap sends.
     */
    private CouponInfo.Data[] data;
    private Context context;

    public CouponViewPaperAdapter(List<View> views, CouponInfo.Data[] data, Context context)
    {
        this.views = views;
        this.data = data;
        this.context = context;
    }

    public void setData(CouponInfo.Data[] data)
    {
        this.data = data;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE tells the pager that no existing page is still valid, so
        // notifyDataSetChanged destroys and re-instantiates every page instead of keeping old
        // text.
        return POSITION_NONE;
    }

    //销毁arg1位置的界面
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2)
    {
        ((ViewPager) arg0).removeView(views.get(arg1));

    }

    @Override
    public int getCount()
    {
        // A null view list counts as zero pages.
        if (views != null)
        {
            return views.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View arg0, final int arg1)
    {
        ((ViewPager) arg0).addView(views.get(arg1), 0);
        // The page is added at child index 0, so these lookups, which run on the whole pager and
        // search its children in order, reach the new page's widgets before those of any other
        // page already attached.
        TextView JFTName = (TextView) arg0.findViewById(R.id.JFTName);
        ImageView listitem_integralpic = (ImageView) arg0.findViewById(R.id.listitem_integralpic);
        TextView JFTDesc = (TextView) arg0.findViewById(R.id.JFTDesc);
        TextView JFTDesc2 = (TextView) arg0.findViewById(R.id.JFTDesc2);
        TextView hits = (TextView) arg0.findViewById(R.id.hits);
        TextView JFTAddress = (TextView) arg0.findViewById(R.id.JFTAddress);
        ImageView icon_hui = (ImageView) arg0.findViewById(R.id.icon_hui);
        // The page must contain this layout, or the next line throws a NullPointerException.
        RelativeLayout giftcardLayout = (RelativeLayout) arg0.findViewById(R.id.content);
        // A page left without an item keeps no listener from an earlier, longer array.
        giftcardLayout.setOnClickListener(null);

        // Only indexes 0, 1 and 2 are bound, and a page at index 3 or later is added and returned
        // as is. Each branch binds only when the array holds a record at that index. For example,
        // with two records, page 2 stays unfilled.
        if (arg1 == 0)
        {
            if (data.length > arg1)
            {
                // Each text widget is set only if the lookup found it.
                if (null != JFTName)
                    JFTName.setText(data[arg1].getTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getContent());
                // For example, avgpay_min 30 and hits 120 give 人均：30元|浏览:120人.
                if (null != hits)
                    hits.setText("人均：" + data[arg1].getAvgpay_min() + "元"
                            + "|浏览:" + data[arg1].getHits() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getAddress());

                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // This branch uses the literal index 0, which equals arg1 here. The id is
                        // read when tapped, from whichever array is current then.
                        bundle.putInt("id", data[0].getId());
                        Intent intent = new Intent(context, CouponInfoListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }
        else if (arg1 == 1)
        {
            if (data.length > arg1)
            {
                if (null != JFTName)
                    JFTName.setText(data[arg1].getTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getContent());
                if (null != hits)
                    hits.setText("人均：" + data[arg1].getAvgpay_min() + "元"
                            + "|浏览:" + data[arg1].getHits() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getAddress());
                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // arg1 is final so the listener can capture it. It indexes the current
                        // data array at tap time.
                        bundle.putInt("id", data[arg1].getId());
                        Intent intent = new Intent(context, CouponInfoListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }
        else if (arg1 == 2)
        {
            if (data.length > arg1)
            {
                if (null != JFTName)
                    JFTName.setText(data[arg1].getTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getContent());
                if (null != hits)
                    hits.setText("人均：" + data[arg1].getAvgpay_min() + "元"
                            + "|浏览:" + data[arg1].getHits() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getAddress());
                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // The tapped page passes only the record id to the next activity, under
                        // the key "id".
                        bundle.putInt("id", data[arg1].getId());
                        Intent intent = new Intent(context, CouponInfoListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }

        }
        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        return views.get(arg1);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Identity is enough because instantiateItem returns the page view as its key.
        return (arg0 == arg1);
    }

}
