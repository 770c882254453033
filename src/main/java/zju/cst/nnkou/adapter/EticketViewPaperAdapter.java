/*
 * Pages a fixed list of prebuilt views in a ViewPager and fills the first three with the
 * EticketInfo.Data record at the same index. Tapping a filled page opens GiftCardDetailActivity
 * with that record's id and title. The page count follows the view list, not the data, so pages
 * beyond the data are shown unfilled. getItemPosition marks every page as gone, so
 * notifyDataSetChanged after setData rebuilds each page and rebinds it from the new array.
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
import zju.cst.nnkou.bean.EticketInfo;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;

public class EticketViewPaperAdapter extends PagerAdapter
{
    //界面列表
    private List<View> views;
    /**
     * Used both when binding and when a page is tapped, so a setData in between changes what the
     * tap sends.
     */
    private EticketInfo.Data[] data;
    private Context context;

    public EticketViewPaperAdapter(List<View> views, EticketInfo.Data[] data, Context context)
    {
        this.views = views;
        this.data = data;
        this.context = context;
    }

    public void setData(EticketInfo.Data[] data)
    {
        this.data = data;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE forces every page to be destroyed and re-instantiated on
        // notifyDataSetChanged, which is what lets setData show up.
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
        // No view list means zero pages.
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
        // Adding the page at child index 0 makes these whole-pager lookups, which visit children
        // in order, reach the new page's widgets before those of any other attached page.
        TextView JFTName = (TextView) arg0.findViewById(R.id.JFTName);
        ImageView listitem_integralpic = (ImageView) arg0.findViewById(R.id.listitem_integralpic);
        TextView JFTDesc = (TextView) arg0.findViewById(R.id.JFTDesc);
        TextView JFTDesc2 = (TextView) arg0.findViewById(R.id.JFTDesc2);
        TextView hits = (TextView) arg0.findViewById(R.id.hits);
        TextView JFTAddress = (TextView) arg0.findViewById(R.id.JFTAddress);
        TextView price = (TextView) arg0.findViewById(R.id.product_price);
        // The page must hold this layout, or the next line throws a NullPointerException.
        RelativeLayout giftcardLayout = (RelativeLayout) arg0.findViewById(R.id.content);
        // A page left without an item keeps no listener from an earlier, longer array.
        giftcardLayout.setOnClickListener(null);

        // Only indexes 0, 1 and 2 get data and a click listener. A later page is returned as is.
        if (arg1 == 0)
        {
            // Binds only when a record exists at this index. For example, an array of one record
            // leaves pages 1 and 2 unfilled.
            if (data.length > arg1)
            {
                if (null != JFTName)
                    JFTName.setText(data[arg1].getStoreTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getTitle());
                // Shows the buyer count alone. For example, buyedNum 8 gives 购买：8人, without the
                // average pay the list rows show.
                if (null != hits)
                    hits.setText("购买：" + data[arg1].getBuyedNum() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getStoreAddr());
                // For example, a price of 25 shows as ￥25 through the fullwidth yen sign.
                if (null != price)
                    price.setText("\uffe5" + data[arg1].getPrice());
                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // The bundle carries both id and title. Both are read from the current
                        // array when tapped.
                        bundle.putInt("id", data[arg1].getId());
                        bundle.putString("title", data[arg1].getTitle());
                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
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
                    JFTName.setText(data[arg1].getStoreTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getTitle());
                if (null != hits)
                    hits.setText("购买：" + data[arg1].getBuyedNum() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getStoreAddr());
                if (null != price)
                    price.setText("\uffe5" + data[arg1].getPrice());

                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // arg1 is final, so the listener captures this page's index and reads the
                        // record at that index on tap.
                        bundle.putInt("id", data[arg1].getId());
                        bundle.putString("title", data[arg1].getTitle());

                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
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
                    JFTName.setText(data[arg1].getStoreTitle());
                if (null != JFTDesc)
                    JFTDesc.setText(data[arg1].getTitle());
                if (null != hits)
                    hits.setText("购买：" + data[arg1].getBuyedNum() + "人");
                if (null != JFTAddress)
                    JFTAddress.setText(data[arg1].getStoreAddr());
                if (null != price)
                    price.setText("\uffe5" + data[arg1].getPrice());
                giftcardLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //点击事件处理
                        Bundle bundle = new Bundle();
                        // The same extras, "id" and "title", are sent for every page, so the
                        // detail screen reads them the same way whichever page was tapped.
                        bundle.putInt("id", data[arg1].getId());
                        bundle.putString("title", data[arg1].getTitle());
                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }

        }
        // The page view itself is the key returned to the pager, matched later by
        // isViewFromObject.
        return views.get(arg1);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Identity suffices because instantiateItem returns the page view as its key.
        return (arg0 == arg1);
    }

}
