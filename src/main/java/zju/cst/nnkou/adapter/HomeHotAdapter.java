/*
 * Feeds a grid with HomeHotInfo records, one griditem_hotsorts cell each, reusing cells through a
 * HolderView kept in the view's tag. setData replaces the array and addData appends to it; count,
 * item and view lookups all index the current array. Each cell shows a title, a count line and an
 * image fetched through ImageLoader with dummy_img as the placeholder.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.HomeHotInfo;
import zju.cst.nnkou.cache.ImageLoader;

public class HomeHotAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null, as getCount reads its length.
	 */
	private HomeHotInfo[] homeHotInfos;

	public HomeHotAdapter(Context context, HomeHotInfo[] homeHotInfos) {
		this.homeHotInfos = homeHotInfos;
		this.context = context;
	}

	/**
	 * New items go after the existing ones. For example, 4 plus 4 gives 8, with the new items at
	 * indexes 4 to 7. Neither array may be null.
	 */
	public void addData(HomeHotInfo[] d) {
		HomeHotInfo[] datas = new HomeHotInfo[d.length + homeHotInfos.length];
		System.arraycopy(homeHotInfos, 0, datas, 0, homeHotInfos.length);
		System.arraycopy(d, 0, datas, homeHotInfos.length, d.length);
		this.homeHotInfos = datas;
	}

	public void setData(HomeHotInfo[] data) {
		this.homeHotInfos = data;
	}

    @Override
    public int getCount() {
        return homeHotInfos.length;
    }

    @Override
    public Object getItem(int position) {

        return homeHotInfos[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            // Inflated only when no recycled cell is offered, so the lookups run once per cell,
            // not once per bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_hotsorts, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.num = (TextView) convertView.findViewById(R.id.number);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        }
        else {
            holder = (HolderView) convertView.getTag();
        }

        HomeHotInfo data = homeHotInfos[position];
        holder.title.setText(data.getTitle());
        // A num of 12 reads 共12张.
        holder.num.setText("共"+data.getNum()+"张");

        ImageLoader.initialize(context);
        ImageLoader.start(data.getImg(), holder.img , context.getResources().getDrawable(R.drawable.dummy_img),null);

        return convertView;

    }

    class HolderView {
        public TextView title;
        public TextView num;
        public ImageView img;
    }
}
