/*
 * Reads a JSON string saved under "circles" in the "circles" shared preferences, parses it with
 * Gson into a CirclesInfo, and shows one row per district, each holding a grid of that district's
 * circle names. Tapping a circle starts AllProductListActivity with a bundle of type 2, the
 * district id as parentIndex, the circle id and the circle name as title. Parsing happens once in
 * the constructor, so later changes to the stored string are not seen by this adapter.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.coupon.AllProductListActivity;

public class CirclesAdapter extends BaseAdapter {

    private Context context;
    private CirclesInfo circlesInfo;

    public CirclesAdapter(Context context) {
        this.context = context;
        Gson gson = new GsonBuilder().create();
        // getCount and getView read the parsed object directly, so the stored string must parse
        // into a CirclesInfo whose data array is set.
        String result = context.getSharedPreferences("circles", Context.MODE_PRIVATE).getString("circles", "-1");
        this.circlesInfo = gson.fromJson(result, CirclesInfo.class);
    }

    @Override
    public int getCount() {
        return circlesInfo.getData().length;
    }

    @Override
    public Object getItem(int position) {
        // No district object is handed out here; the click handler reaches the data by position
        // through circlesInfo instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_circles, null);
            holder.districtName = (TextView) convertView.findViewById(R.id.district_name);
            holder.circlesList = (GridView) convertView.findViewById(R.id.circles_list);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        holder.districtName.setText(circlesInfo.getData()[position].getDistrictName());

        // A fresh grid adapter is built on every bind. Each circle becomes a map with the single
        // key "text", bound to R.id.text of the grid item layout, so a district with 4 circles
        // gives 4 grid cells in the same order as its array.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < circlesInfo.getData()[position].getData().length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("text", circlesInfo.getData()[position].getData()[i].getCircle());
            listItems.add(listItem);
        }
        SimpleAdapter childAdapter = new SimpleAdapter(context, listItems,
                R.layout.griditem_circles,
                new String[]{"text"},
                new int[]{R.id.text});

        holder.circlesList.setAdapter(childAdapter);

        // The listener is replaced on every bind and captures the final position, so a tap on a
        // reused row reads the district it now shows. childPosition indexes that district's circle
        // array, which matches because the grid items were built in the same order.
        holder.circlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view, int childPosition,long id) {
                CirclesInfo.Circle circle = circlesInfo.getData()[position].getData()[childPosition];
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("parentIndex", circlesInfo.getData()[position].getDistrictId());
                bundle.putInt("id", circle.getId());
                bundle.putString("title", circle.getCircle());
                Intent intent = new Intent(context, AllProductListActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class HolderView {
        public TextView districtName;
        public GridView circlesList;

    }
}
