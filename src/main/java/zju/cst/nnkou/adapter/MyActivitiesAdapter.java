/*
 * Backs a list of Activities.Data entries, showing title, store, applicant count, remaining time,
 * a participation badge, status, price, total and picture for each. Rows are reused through an
 * ActivitiesHolder tag, so every bind resets the fields that some rows change. When the
 * remaining-time text marks the activity as ended, the row switches to a summary with popularity
 * and an outcome label.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.Activities.Data;
import zju.cst.nnkou.cache.ImageLoader;

public class MyActivitiesAdapter extends BaseAdapter {

	private Context mContext;
	private Data[] datas;

	public MyActivitiesAdapter(Context c, Data[] data) {
		this.mContext = c;
		this.datas = data;
	}

	public int getCount() {
		return datas.length;
	}

	public void setData(Data[] data) {
		datas = data;
	}

	/**
	 * Appends into a fresh array, existing entries first; for example, 10 existing entries plus 5
	 * new ones gives 15, with the new ones at indexes 10 to 14.
	 */
	public void addData(Data[] d) {
		Data[] data = new Data[d.length + datas.length];
		System.arraycopy(datas, 0, data, 0, datas.length);
		System.arraycopy(d, 0, data, datas.length, d.length);
		datas = data;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ActivitiesHolder holder;
		// Inflates a row and caches its views only when no recycled view is given.
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.my_niukou_activities_item, null);
			holder = new ActivitiesHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.activity_img);
			holder.title = (TextView) convertView.findViewById(R.id.activity_title);
			holder.name = (TextView) convertView.findViewById(R.id.activity_store_name);
			holder.isAct = (TextView) convertView.findViewById(R.id.activity_act);
			holder.count = (TextView) convertView.findViewById(R.id.activities_count);
			holder.timeRemain = (TextView) convertView.findViewById(R.id.activities_time);
			holder.status = (TextView) convertView.findViewById(R.id.activities_status);
			holder.price = (TextView) convertView.findViewById(R.id.activity_price);
			holder.allNum = (TextView) convertView.findViewById(R.id.activity_allnum);
			convertView.setTag(holder);
		} else {
			holder = (ActivitiesHolder) convertView.getTag();
		}
		
		holder.title.setText(datas[position].getTitle());
		holder.name.setText(datas[position].getStoreTitle());
		holder.count.setText("已有" + datas[position].getHavenum() + "人申请");
		// Made visible again on each bind because ended rows hide it, and a recycled view would
		// otherwise keep it hidden.
		holder.count.setVisibility(View.VISIBLE);
		holder.timeRemain.setText(datas[position].getTimeRemain());
		// The badge shows only when isAct is exactly "1"; otherwise the background is cleared so a
		// recycled row loses an earlier badge.
		if ("1".equals(datas[position].getIsAct())) {
			holder.isAct.setBackgroundResource(R.drawable.have_take_part_in);
		} else {
			holder.isAct.setBackgroundDrawable(null);
		}
		// Default status text, which the ended branch below overwrites.
		holder.status.setText("正在进行中...");
		// Ended is detected by an exact match on the remaining-time text, so a null value here
		// throws. For an ended row the count is hidden, the badge is cleared, and the time field
		// shows popularity as havenum.
		if (datas[position].getTimeRemain().equals("活动已经结束")) {
			holder.count.setVisibility(View.INVISIBLE);
			holder.isAct.setBackgroundDrawable(null);
			holder.timeRemain.setText("  人气：" + datas[position].getHavenum());
			// Picks one of three labels: if isAct and isWin are both "1", the first; if only isAct
			// is "1", the second; if isAct is not "1", the third. isWin is read only when isAct is
			// "1".
			if ("1".equals(datas[position].getIsAct())) {
				if(datas[position].getIsWin().equals("1")){
					holder.status.setText("    已中奖");
				}else{
					holder.status.setText("    未中奖");
				}
			} else {
				holder.status.setText("    未参与");
			}
		}
		
		holder.price.setText(datas[position].getPrice());
		holder.allNum.setText(datas[position].getAllnum());
		
		ImageLoader.initialize(mContext);
		// Loads the picture into pic, with R.drawable.pic as the placeholder.
		ImageLoader.start(datas[position].getPic(), holder.pic,mContext.getResources().getDrawable(R.drawable.pic), null);
		return convertView;
	}

	 class ActivitiesHolder {
		 	private ImageView pic;
		    private TextView title;
		    private TextView isAct;
		    private TextView count;
		    private TextView status;
		    private TextView timeRemain;
		    private TextView name;
		    private TextView price;
		    private TextView allNum;
		}
}
