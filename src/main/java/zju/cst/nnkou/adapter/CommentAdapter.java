/*
 * Binds the comment list to rows of a ListView, recycling row views through a tag-held holder.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.CommentList;

/**
 * Comment rows (listitem_comment): user, rating, text and time. The list is the caller's own, so
 * the caller changes it in place and then calls notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentList.Data> datas;

	public CommentAdapter(Context context, ArrayList<CommentList.Data> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so its size is read fresh on every layout pass.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Rows are inflated once and then recycled; the holder caches the four views, so
		// findViewById runs only for new rows.
		if (convertView == null) {
			holder = new HolderView();
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_comment, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.content = (TextView) convertView.findViewById(R.id.detail);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		CommentList.Data data = datas.get(position);
		holder.name.setText(data.getNickname());
		holder.rating.setRating(data.getRate());
		holder.content.setText(data.getContent());
		holder.time.setText(data.getDateTime());
		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	class HolderView {
		public TextView name;
		public RatingBar rating;
		public TextView content;
		public TextView time;
	}
}
