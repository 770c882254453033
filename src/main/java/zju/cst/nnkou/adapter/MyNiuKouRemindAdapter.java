/*
 * Backs a list of RemindLists.Data reminders, showing each title and marking unread items. Rows
 * are reused through a RemindHolder tag, and each bind sets both the dot's visibility and the
 * title color, so a recycled row shows its current item's read state.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.RemindLists.Data;

public class MyNiuKouRemindAdapter extends BaseAdapter{

	private Context mContext;
	private Data[] datas;
	
	public MyNiuKouRemindAdapter(Context c,Data[] data){
		this.mContext=c;
		this.datas = data;
		// Logs the initial row count; a null array throws here, at construction.
		Log.d("size", datas.length+"");
	}
	public int getCount() {
		return datas.length;
	}

	public void setData(Data[] data) {
		this.datas = data;
	}
	
	/**
	 * Builds a new array with the existing reminders first and d appended; it does not call
	 * notifyDataSetChanged.
	 */
	public void addData(Data[] d) {
		Data[] data = new Data[d.length + datas.length];
		System.arraycopy(datas, 0, data, 0, datas.length);
		System.arraycopy(d, 0, data, datas.length, d.length);
		this.datas = data;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RemindHolder holder;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.myniukou_remind_item, null);
			holder = new RemindHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.reddot = (ImageView)convertView.findViewById(R.id.red);
			convertView.setTag(holder);
		}else{
			holder = (RemindHolder)convertView.getTag();
		}
		System.out.println("fanzao");
		holder.title.setText(datas[position].getTitle());
		// An isRead of 0 shows the red dot with a black title; any other value hides the dot and
		// grays the title. INVISIBLE keeps the dot's space in the layout, where GONE would remove
		// it.
		if(datas[position].getIsRead()==0){
			holder.reddot.setVisibility(View.VISIBLE);
			holder.title.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black)));
		}
		else{
			holder.reddot.setVisibility(View.INVISIBLE);
			holder.title.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.gray)));
		}
		
		return convertView;
	}
	
	class RemindHolder{
		private TextView title;
		private ImageView reddot;
	}
}
