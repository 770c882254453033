/*
 * Adapts an array of store records to an expandable list in which every store is one group row
 * that owns exactly one child row. The group row shows the store's name, address and distance. The
 * child row carries a map button, which opens ShopMapActivity with the store's latitude and
 * longitude, and a call button, which starts a phone call to the store's number. Both row kinds
 * reuse recycled views through holder objects kept in the view tag. setData swaps the array
 * without notifying the list, so the caller must trigger the refresh.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.JFTStore;
import zju.cst.nnkou.shop.ShopMapActivity;

/**
 * 商家列表adapter
 */
public class JFTShopAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed directly by group position, so it must not be null and must cover every position the
	 * list asks for.
	 */
	private JFTStore.StoreData data[];
	private Context context;

	public JFTShopAdapter(Context context, JFTStore.StoreData[] data) {
		this.data=data;
		this.context=context;
	}

	public void setData(JFTStore.StoreData[] data){
		this.data=data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Holder cached in the child row's tag so the four findViewById lookups run only when a row is
	 * first inflated.
	 */
	class ChildView{
		public Button map,call;
		public TextView businessTime,traffic;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildView holder;
		if(convertView==null){
			holder=new ChildView();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_shopchild, null);
			holder.map=(Button) convertView.findViewById(R.id.map);
			holder.call=(Button) convertView.findViewById(R.id.call);
			holder.businessTime=(TextView) convertView.findViewById(R.id.businessTime);
			holder.traffic=(TextView) convertView.findViewById(R.id.traffic);
			convertView.setTag(holder);
			
		}else{
			
			holder=(ChildView) convertView.getTag();
		}
		// bound on every call, so a recycled row acts on the store it shows now
		final JFTStore.StoreData theData=data[groupPosition];
		holder.map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map screen receives the coordinates as float extras under the keys lat and
				// lng.
				Bundle bundle = new Bundle();
				bundle.putFloat("lat", theData.getLat());
				bundle.putFloat("lng", theData.getLng());
				Intent intent = new Intent(context,ShopMapActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call without showing the dialer, which Android allows
				// only when the app holds the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+theData.getTel()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class HolderView{
		public TextView shopname,address,distance;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every store has exactly one child, so the child position is always 0 and getChildId
		// always returns 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return data.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		

		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_shop, null);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.shopname);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		JFTStore.StoreData theData=data[groupPosition];
		// Title and distance are written only when present, so a recycled row whose value is null
		// keeps the previous store's text; only the address is cleared to an empty string.
		if (theData.getTitle() != null) {
			holder.shopname.setText(theData.getTitle());
		}
		if (theData.getAddress() != null) {
			holder.address.setText(theData.getAddress());
		} else {
			holder.address.setText("");
		}
		if (theData.getDistance() != null) {
			holder.distance.setText(theData.getDistance());
		}
		return convertView;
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
