/*
 * Builds the category screen as an expandable list whose groups come from sortsInfos and whose
 * single child per group is a grid of entries. The constructor loads hot circles, hot brands and
 * the category tree as JSON from three SharedPreferences files, so that data must be stored before
 * the adapter is built. Group 0 shows hot circles, group 1 shows hot brands, group 2 shows five
 * fixed product types, and each later group n shows the child sorts of sortsInfo entry n-3.
 * sortsInfos must therefore list the three fixed groups first, then one group per category in the
 * same order. Tapping a grid cell starts the activity for that group and cell, passing ids and
 * titles as extras.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.HotBrand;
import zju.cst.nnkou.bean.HotCircle;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.bean.SortsListItemInfo;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.coupon.CouponListActivity;
import zju.cst.nnkou.coupon.JftListActivity;
import zju.cst.nnkou.eticket.EticketListActivity;
import zju.cst.nnkou.eticket.GiftCardListActivity;
import zju.cst.nnkou.home.BrandListsActivity;
import zju.cst.nnkou.home.BrandProductActivity;
import zju.cst.nnkou.sorts.CirclesActivity;

public class SortsAdapter extends BaseExpandableListAdapter {
	private SortsListItemInfo[] sortsInfos;
	private Context context;
	/**
	 * Labels of the five product-type cells in group 2; their order must match the activity chosen
	 * for each position in the click handler.
	 */
	String[] prodcuts = {"全部","礼品卡","电子票","优惠券","银联积分通"};
	HotCircle hotCircle;
	HotBrand hotBrand;
	SortsInfo sortsInfo;
	public SortsAdapter(Context context, SortsListItemInfo[] sortsInfos) {
		this.sortsInfos = sortsInfos;
		this.context = context;
		Gson gson = new GsonBuilder().create();
		// Each preferences file and its key share one name. When the key is missing, the string -1
		// is handed to Gson instead of a JSON object.
		String result = context.getSharedPreferences("hotCircle", Context.MODE_PRIVATE).getString("hotCircle", "-1");
		hotCircle = gson.fromJson(result, HotCircle.class);
		result = context.getSharedPreferences("hotBrand", Context.MODE_PRIVATE).getString("hotBrand", "-1");
		hotBrand = gson.fromJson(result, HotBrand.class);
		result = context.getSharedPreferences("sorts", Context.MODE_PRIVATE).getString("sorts", "-1");
		sortsInfo = gson.fromJson(result, SortsInfo.class);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int parentPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildView holder;
		if (convertView == null) {
			holder = new ChildView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_sorts, null);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.child_sorts);
			convertView.setTag(holder);
		} else {
			holder = (ChildView) convertView.getTag();
		}
		// Rebuilt on every call, because a recycled grid may have shown a different group.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int length = 0;
		// groups 0-2 are hot circles, hot brands and product types; the rest map to sortsInfo entries
		switch(parentPosition) {
			case 0:
				length = hotCircle.getData().length;
				for (int i = 0; i < length; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("text", hotCircle.getData()[i].getCircle());
					listItems.add(listItem);
				}
				// The more cell follows the circles, so its position equals the circle count,
				// which the click handler relies on.
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("text", "更多");
				listItems.add(listItem);
				break;
			case 1:
				length = hotBrand.getData().length;
				for (int i = 0; i < length; i++) {
					Map<String, Object> brandItem = new HashMap<String, Object>();
					brandItem.put("text", hotBrand.getData()[i].getBrand());
					listItems.add(brandItem);
				}
				Map<String, Object> brandItem = new HashMap<String, Object>();
				brandItem.put("text", "更多");
				listItems.add(brandItem);
				break;
			case 2:
				// The fixed count of five matches the length of prodcuts.
				for (int i = 0; i < 5; i++) {
					Map<String, Object> produceListItem = new HashMap<String, Object>();
					produceListItem.put("text", prodcuts[i]);
					listItems.add(produceListItem);
				}
				break;
			default:
				// Group 3 maps to sortsInfo entry 0, group 4 to entry 1, and so on.
				length = sortsInfo.getData()[parentPosition-3].getData().length;
				for (int i = 0; i < length; i++) {
					Map<String, Object> sortItem = new HashMap<String, Object>();
					sortItem.put("text", sortsInfo.getData()[parentPosition-3].getData()[i].getChildSort());
					listItems.add(sortItem);
				}
				break;
		}
		
		// Each map's text value is bound to the text view in griditem_sorts.
		SimpleAdapter childAdapter = new SimpleAdapter(context,
				listItems, R.layout.griditem_sorts, new String[] { "text" },
				new int[] { R.id.text });
		holder.gridView.setAdapter(childAdapter);
		// Rebinding on every call keeps the captured parentPosition in step with the group that a
		// recycled grid now shows.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch(parentPosition) {
					case 0:
						// The last cell is the more entry; with 6 circles the grid has 7 cells,
						// and position 6 opens CirclesActivity.
						if (position == parent.getCount() - 1) {
							intent = new Intent(context, CirclesActivity.class);
							context.startActivity(intent);
						} else {
							HotCircle.Circle circle = hotCircle.getData()[position];
							Bundle bundle = new Bundle();
							// Type 2 marks a circle listing and carries the circle's parent index
							// and id; the category branch below uses type 1, with the sort id as
							// the parent index.
							bundle.putInt("type", 2);
							bundle.putInt("parentIndex", circle.getParentIndex());
							bundle.putInt("id", circle.getCircleId());
							bundle.putString("title", circle.getCircle());
							intent = new Intent(context,AllProductListActivity.class);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					case 1:
						// Same rule as for circles, but compared against the brand count: with 6
						// brands, position 6 is the more cell and opens BrandListsActivity.
						if (position != hotBrand.getData().length){
							intent = new Intent(context,BrandProductActivity.class);
							intent.putExtra("id", hotBrand.getData()[position].getBrandId());
							intent.putExtra("title", hotBrand.getData()[position].getBrand());
						} else {
							intent = new Intent(context,BrandListsActivity.class);
						}
						
						context.startActivity(intent);
						break;
					case 2:
						// Positions map one to one to the labels in prodcuts, in the same order.
						switch(position) {
							case 0:
								intent = new Intent(context,AllProductListActivity.class);
								break;
							case 1:
								intent = new Intent(context,GiftCardListActivity.class);
								break;
							case 2:
								intent = new Intent(context,EticketListActivity.class);
								break;
							case 3:
								intent = new Intent(context,CouponListActivity.class);
								break;
							case 4:
								intent = new Intent(context,JftListActivity.class);
								break;
						}
						context.startActivity(intent);
						break;
					default:
						// Grid positions line up one to one with the child sorts, since categories
						// get no more cell.
						Bundle b = new Bundle();
						b.putInt("type", 1);
						b.putInt("parentIndex", sortsInfo.getData()[parentPosition-3].getSortId());
						b.putInt("id", sortsInfo.getData()[parentPosition-3].getData()[position].getId());
						b.putString("title", sortsInfo.getData()[parentPosition-3].getData()[position].getChildSort());
						intent = new Intent(context,AllProductListActivity.class);
						intent.putExtras(b);
						context.startActivity(intent);
						break;
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Holds the child row's grid in its tag.
	 */
	class ChildView {
		public GridView gridView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sortsInfos[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return sortsInfos.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final HolderView holder;

		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_sorts, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.pop_arrow_up);
			holder.desp = (TextView) convertView.findViewById(R.id.desp);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The arrow shows only on an expanded group, and it is set on every call because rows are
		// recycled.
		if (isExpanded) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}

		SortsListItemInfo itemInfo = sortsInfos[groupPosition];
		holder.title.setText(itemInfo.getTitle());
		holder.img.setImageResource(itemInfo.getImg());
		// The summary takes up to four entries, each followed by a separator; circles A and B give
		// A╱B╱, and the trailing separator is then cut off.
		String desp = "";
		switch(groupPosition) {
			case 0:
				for(int i=0;i<4;i++) {
					if (i<hotCircle.getData().length)
						desp += hotCircle.getData()[i].getCircle() + "╱";
				}
				break;
			case 1:
				for(int i=0;i<4;i++) {
					if (i<hotBrand.getData().length)
						desp += hotBrand.getData()[i].getBrand() + "╱";
				}
				break;
			case 2:
				// Fixed summary of the product types, which leaves out the first label of the
				// grid.
				desp = "礼品卡╱电子票╱优惠券╱银联积分通╱";
				break;
			default:
				// Reads child sorts at indices 1 through 4 and skips index 0, so each category
				// here needs at least five children.
				for(int i=1;i<5;i++) {
					desp += sortsInfo.getData()[groupPosition-3].getData()[i].getChildSort() +"╱";
				}
		}
		// drop the trailing separator
		holder.desp.setText(desp.substring(0,desp.length()-1));
		return convertView;
	}

	class HolderView {
		public TextView title;
		public ImageView img;
		public ImageView arrow;
		public TextView desp;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
