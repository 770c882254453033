/*
 * Supplies a fixed list of page views to a ViewPager and writes details of the first three
 * AllProductInfo.Data records into the matching pages. The pager adds a page in instantiateItem
 * and removes it in destroyItem. Each page object is the view itself, so isViewFromObject compares
 * by identity. getItemPosition always answers POSITION_NONE, so after setData and a data-change
 * notice the pager drops every page and instantiates it again, rewriting the text from the new
 * array.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.AllProductInfo;

public class AllProductViewPaperAdapter extends PagerAdapter {

	// 界面列表
	private List<View> views;
	private AllProductInfo.Data[] data;
	private Context context;

	public AllProductViewPaperAdapter(List<View> views, AllProductInfo.Data[] data, Context context) {
		this.views = views;
		this.data = data;
		this.context = context;
	}

	public void setData(AllProductInfo.Data[] data) {
		this.data = data;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as gone, which is what makes the pager rebuild each page
		// and reread the data array.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View arg0, int position, Object arg2) {
		((ViewPager) arg0).removeView(views.get(position));

	}

	@Override
	public int getCount() {
		// With no list of views the pager is told there are zero pages, so instantiateItem is
		// never asked for one.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View arg0, int position) {

		((ViewPager) arg0).addView(views.get(position), 0);
		// The page was just inserted at child index 0, and these lookups search the pager rather
		// than only that page. Each found view is null-checked before use.
		TextView title = (TextView) arg0.findViewById(R.id.JFTName);
		ImageView img = (ImageView) arg0.findViewById(R.id.listitem_integralpic);
		TextView desc = (TextView) arg0.findViewById(R.id.JFTDesc);
		TextView originalPrice = (TextView) arg0.findViewById(R.id.JFTDesc2);
		TextView buyedNum = (TextView) arg0.findViewById(R.id.hits);
		TextView storeAddr = (TextView) arg0
				.findViewById(R.id.JFTAddress);
		ImageView hui = (ImageView) arg0.findViewById(R.id.icon_hui);
		RelativeLayout rl = (RelativeLayout) arg0.findViewById(R.id.content);
		// Only pages 0, 1 and 2 receive data, and each only when the array is long enough. For
		// example, with 2 records page 2 keeps its layout's own text, and pages at 3 or higher are
		// returned as they are.
		if (position == 0) {
			if (data.length > 0) {
				if (title != null) {
					title.setText(data[0].getTitle());
				}

				if (desc != null) {
					desc.setText(data[0].getStoreName());
				}

				if (buyedNum != null) {
					buyedNum.setText("人均："+data[0].getAvgPay()+"元|浏览:"+data[0].getHits()+"人");
				}

				if (storeAddr != null) {
					storeAddr.setText(data[0].getAddress());
				}
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		} else if (position == 1) {
			if (data.length > 1) {
				if (title != null) {
					title.setText(data[1].getTitle());
				}

				if (desc != null) {
					// On pages 1 and 2 the store name is prefixed with "￥"; page 0 writes it
					// unprefixed.
					desc.setText("￥" + data[1].getStoreName());
				}

				if (buyedNum != null) {
					buyedNum.setText("人均："+data[1].getAvgPay()+"元|浏览:"+data[1].getHits()+"人");
				}

				if (storeAddr != null) {
					storeAddr.setText(data[1].getAddress());
				}
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		} else if (position == 2) {
			if (data.length > 2) {
				if (title != null) {
					title.setText(data[2].getTitle());
				}

				if (desc != null) {
					desc.setText("￥" + data[2].getStoreName());
				}

				if (buyedNum != null) {
					buyedNum.setText("人均："+data[2].getAvgPay()+"元|浏览:"+data[2].getHits()+"人");
				}

				if (storeAddr != null) {
					storeAddr.setText(data[2].getAddress());
				}
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}


		// The view itself is the page key handed back to the pager, which is what isViewFromObject
		// expects.
		return views.get(position);

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
