/*
 * Backs a plain list of activity entries, each row showing a picture, a title and the remaining
 * time. Rows are inflated once and then recycled through a Holder stored in the view tag. Each
 * bind reads the entry at the row's position from the list passed to the constructor.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.ActivityList;
import zju.cst.nnkou.cache.ImageLoader;

public class MainActivitiesAdapter extends BaseAdapter {

	private ArrayList<ActivityList.Data> datas = new ArrayList<ActivityList.Data>();
	private Context mContext;

	public MainActivitiesAdapter(Context c, ArrayList<ActivityList.Data> list) {
		super();
		this.mContext = c;
		// Replaces the empty default list, so the caller's list is shared and must not be null;
		// changes to it appear once the list view is notified.
		datas = list;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			System.out.println(datas.size());
			convertView = View.inflate(mContext,
					R.layout.main_activities_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.activities_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.timeRemain = (TextView) convertView
					.findViewById(R.id.timeRemain);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// ImageLoader is initialized with the context on every bind, before start receives the
		// entry's picture, the row's ImageView and the R.drawable.pic drawable.
		ImageLoader.initialize(mContext);
		ImageLoader.start(datas.get(position).getPic(), holder.img,
				mContext.getResources().getDrawable(R.drawable.pic), null);
		holder.title.setText(datas.get(position).getTitle());
		holder.timeRemain.setText(datas.get(position).getTimeRemain());
		return convertView;
	}

	class Holder {
		private ImageView img;
		private TextView title, timeRemain;
	}
}
