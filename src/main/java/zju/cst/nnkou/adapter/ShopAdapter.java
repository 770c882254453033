/*
 * Presents stores in an expandable list in which each StoreData is a group showing name, address
 * and distance. Expanding a group reveals one child row with map and call buttons. Group and child
 * views index the same array, so the child of group n acts on data[n]. The map button opens
 * ShopMapActivity with the store's coordinates, and the call button starts a phone call to its
 * number. setData swaps the array without notifying the list.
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
import zju.cst.nnkou.bean.StoreInfo;
import zju.cst.nnkou.shop.ShopMapActivity;

public class ShopAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Indexed by group position in every view and getter; must not be null, since getGroupCount
	 * reads its length.
	 */
	private StoreInfo.StoreData[] data;
    public ShopAdapter(Context context, StoreInfo.StoreData[] data) {
        this.data = data;
        this.context = context;
    }

    public void setData(StoreInfo.StoreData[] data) {
        this.data = data;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows draw their content from the group's store, so there is no separate child
        // object and null is returned.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has exactly one child, so this id is always 0.
        return childPosition;
    }

    @Override
    public View getChildView(final int parentPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ChildView holder;
        if (convertView == null) {
            holder = new ChildView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_shopchild, null);
            holder.map = (Button) convertView.findViewById(R.id.map);
            holder.call = (Button) convertView.findViewById(R.id.call);
            holder.businessTime = (TextView) convertView.findViewById(R.id.businessTime);
            holder.traffic = (TextView) convertView.findViewById(R.id.traffic);
            convertView.setTag(holder);
        } else {
            holder = (ChildView) convertView.getTag();
        }

        // listeners are rebound on every call so recycled views act on the current store
    	final StoreInfo.StoreData theData = data[parentPosition];
        // The coordinates travel as floats under the keys lat and lng, in a Bundle attached to the
        // intent.
        holder.map.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		Bundle bundle = new Bundle();
        		bundle.putFloat("lat", theData.getLat());
        		bundle.putFloat("lng", theData.getLng());
        		Intent intent = new Intent(context, ShopMapActivity.class);
        		intent.putExtras(bundle);
        		context.startActivity(intent);
        	}
        });
        
        holder.call.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// ACTION_CALL places the call directly instead of opening the dialer, and Android
        		// allows it only when the app holds the CALL_PHONE permission; the store's number
        		// follows the tel: scheme.
        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+theData.getTel()));
        		context.startActivity(intent);
        	}
        });

        return convertView;
    }

    /**
     * Holds the child row's buttons and text views in the row's tag, so a recycled row skips the
     * lookups.
     */
    class ChildView {
        public Button call;
        public Button map;
        public TextView businessTime;
        public TextView traffic;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per store, which carries the action buttons.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final HolderView holder;
        
        if (convertView == null) {
        	holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_shop, null);
            holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
        	holder = (HolderView)convertView.getTag();
        }
        StoreInfo.StoreData theData = data[groupPosition];
        // A null title or distance skips its setText call; a null address empties the view.
        if (theData.getTitle() != null)
        	holder.shopname.setText(theData.getTitle());
        if (theData.getAddress() != null)
        	holder.address.setText(theData.getAddress());
        else
        	holder.address.setText("");
        if (theData.getDistance() != null)
        	holder.distance.setText(theData.getDistance());
        return convertView;
    }
    
    class HolderView {
        public TextView shopname;
        public TextView address;
        public TextView distance;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they match the same store only while the array keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets the child row take selection and clicks as well as its buttons.
        return true;
    }

}
