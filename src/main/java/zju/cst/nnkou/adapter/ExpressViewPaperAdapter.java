/*
 * Backs a ViewPager with a fixed list of page views and fills the first three of them from a
 * VPData array. The page count comes from the views list, not from data, so a page without a
 * matching item shows whatever its layout holds. instantiateItem attaches the page and looks up
 * its subviews. For position 0, 1 or 2 it writes store title, price, description, average pay with
 * hits, and address, then sets a listener that opens GiftCardDetailActivity. Together with
 * POSITION_NONE, setData followed by notifyDataSetChanged refills every page from the new array.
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
import zju.cst.nnkou.bean.ExpressViewPage;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;

public class ExpressViewPaperAdapter extends PagerAdapter {
	private List<View> views;
	private ExpressViewPage.VPData[] data;
	private Context context;

	public ExpressViewPaperAdapter(List<View> list, ExpressViewPage.VPData[] data, Context context) {
		views = list;
		this.data = data;
		this.context = context;
	}

	/**
	 * Only stores the reference. Pages built earlier keep their texts until rebuilt, while their
	 * click listeners read this field when clicked.
	 */
	public void setData(ExpressViewPage.VPData[] data) {
		this.data = data;
	}

	// makes the pager rebuild every page on notifyDataSetChanged
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * Removes the list's view for this position, the same object instantiateItem added and
	 * returned.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

	/**
	 * Counts page views; a null list gives 0 pages, whatever data holds.
	 */
	public int getCount() {
		return (views == null) ? 0 : views.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);

        // These lookups search the whole pager, not only this page. ViewGroup.findViewById tries
        // children from index 0 upward, and the page was just added at index 0, so its own
        // subviews are found first.
        TextView title = (TextView) container.findViewById(R.id.JFTName);
        ImageView img = (ImageView) container.findViewById(R.id.listitem_integralpic);
        TextView price = (TextView) container.findViewById(R.id.product_price);
        TextView originalPrice = (TextView) container.findViewById(R.id.JFTDesc2);
        TextView buyedNum = (TextView) container.findViewById(R.id.hits);
        TextView storeAddr = (TextView) container.findViewById(R.id.JFTAddress);
        ImageView hotIcon = (ImageView) container.findViewById(R.id.icon_hui);
        TextView desc = (TextView) container.findViewById(R.id.JFTDesc);
        // rl must exist in the pager: the next line calls it without a null check, unlike the text
        // views.
        RelativeLayout rl = (RelativeLayout) container.findViewById(R.id.content);
        // A page left without an item keeps no listener from an earlier, longer array.
        rl.setOnClickListener(null);


		// A page is filled only when data has an item at its index. Shorter arrays and positions
		// above 2 leave its texts unchanged.
		if (position == 0) {

			if (data.length > 0) {
                if(title != null)
                    title.setText(data[0].getStoreTitle());
                if(price != null)
                    price.setText("￥"+data[0].getPrice());
                if(desc != null)
                    desc.setText(data[0].getTitle());
                if(buyedNum != null)
                    buyedNum.setText("人均："+data[0].getAvePay()+"元"+"|"+"浏览:"+data[0].getHits()+"人");
                if(storeAddr != null)
                    storeAddr.setText(data[0].getStoreAddr());

                // Every filled page opens GiftCardDetailActivity for its product. No
                // FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The listener reads data when clicked, not when built, so a setData after
                        // this page was filled changes which item opens.
                        bundle.putInt("id", data[0].getId());
                        bundle.putString("title", data[0].getTitle());
                        bundle.putInt("type", 1);
                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
			}
		} else if (position == 1) {
			if (data.length > 1) {
				if (title != null) {
					title.setText(data[1].getStoreTitle());
				}
                if (price != null)
                    price.setText("￥" + data[1].getPrice());
				if (desc != null)
					desc.setText(data[1].getTitle());
                if (buyedNum != null)
                    buyedNum.setText("人均：" + data[1].getAvePay() + "元" + "|" + "浏览:" + data[1].getHits() + "人");
                if (storeAddr != null)
                    storeAddr.setText(data[1].getStoreAddr());

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", data[1].getId());
                        bundle.putString("title", data[1].getTitle());
                        bundle.putInt("type", 1);
                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
            }
		} else if (position == 2) {
			if (data.length > 2) {
                if(title != null)
                    title.setText(data[2].getStoreTitle());
                if(price != null)
                    price.setText("￥"+data[2].getPrice());
                if(desc != null)
                    desc.setText(data[2].getTitle());
                if(buyedNum != null)
                    buyedNum.setText("人均："+data[2].getAvePay()+"元" + "|" + "浏览:"+data[2].getHits()+"人");
                if(storeAddr != null)
                    storeAddr.setText(data[2].getStoreAddr());

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", data[2].getId());
                        bundle.putString("title", data[2].getTitle());
                        bundle.putInt("type", 1);
                        Intent intent = new Intent(context, GiftCardDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
			}
		}

		// Returns the page view itself as the key object, which isViewFromObject compares by
		// identity.
		return views.get(position);
	}

	/**
	 * True only when the view is the very object instantiateItem returned for it.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}
}
