/*
 * Two-column category picker: the left list shows top-level sorts and the right list shows the
 * children of the chosen group. init inflates the layout and adds a leading all-categories group
 * with one child. It then fills groups and the children map from sorts JSON cached in
 * SharedPreferences. Clicking a child reports its text through OnSelectListener, or reports the
 * parent's name for the 全部 entry. childrenItem is the one list handed to the right-hand adapter,
 * so it is cleared and refilled in place.
 */
package zju.cst.nnkou.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.PopupWindowAdapter;
import zju.cst.nnkou.bean.SortsInfo;

public class ViewLeft extends LinearLayout implements ViewBaseAction {

	private ListView regionListView; // 地区选择
	private ListView plateListView; // 板块选择

	/** 第一级列表 */
	private ArrayList<String> groups = new ArrayList<String>();
	/** 第二级列表 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/** 第一级内数据容器 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();

	private PopupWindowAdapter earaListViewAdapter; // 左侧区域一级菜单ui适配
	private PopupWindowAdapter plateListViewAdapter; // 右侧版块二级菜单ui适配器
	private OnSelectListener mOnSelectListener; // 菜单选择监听器

	public interface OnSelectListener {

		public void getValue(String showText); // 回调函数用于显示当前选择的内容
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {

		mOnSelectListener = onSelectListener;
	}

	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Set only when init finds the requested sortId and child id; otherwise they stay null and the
	 * final updateShowText call does nothing.
	 */
	private String showArea;
	private String showBlock;

	/**
	 * Selects the group named _area and refills the right list with its children. It then selects
	 * the first child whose text, with any 不限 removed, equals the trimmed _block. If no group
	 * matches _area, the block is looked up in the current right list.
	 */
	public void updateShowText(String _area, String _block) {

		if (_area == null || _block == null) {
			return;
		}
		// 更新一级菜单
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).equals(_area)) {
				earaListViewAdapter.setSelectedPosition(i);
				childrenItem.clear();
				if (i < children.size()) {
					childrenItem.addAll(children.get(i));
				}

				tEaraPosition = i;

				break;
			}
		}
		// 更新二级菜单
		for (int i = 0; i < childrenItem.size(); i++) {
			// Example: a child named 不限 reduces to an empty string, so it matches a _block that is
			// blank after trimming.
			if (childrenItem.get(i).replace("不限", "").equals(_block.trim())) {
				plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}

		// 设置默认选择
		setDefaultSelect();
	}

	// 选中区域
	private String showString = "不限";
	private String parentString = "全部分类";

	public ViewLeft(Context context) {
		super(context);
		init(context, 0, 0);
	}

	public ViewLeft(Context context, int parentIndex, int id) {
		super(context);
		init(context, parentIndex, id);
	}

	public ViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 0, 0);
	}

	private void init(Context context, int parentIndex, int id) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取服务
		inflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		groups.add("全部分类");
		LinkedList<String> tI = new LinkedList<String>();
		tI.add("全部");
		children.put(0, tI);
		// 读取本地保存的分类数据
		SharedPreferences sharedPreferences = context.getSharedPreferences("sorts", Context.MODE_PRIVATE);
		// Reads the category JSON cached under the key sorts; the loops below expect an object
		// whose data array holds sorts, each with its own child array.
		String result = sharedPreferences.getString("sorts", "-1");
		Log.d("hqr", result);
		Gson gson = new GsonBuilder().create();
		SortsInfo sortsInfo = gson.fromJson(result, SortsInfo.class);
		SortsInfo.Sort[] data = sortsInfo.getData();
		for (int i = 0; i < data.length; i++) {
			groups.add(data[i].getSortName());
			LinkedList<String> tItem = new LinkedList<String>();
			for (int j = 0; j < data[i].getData().length; j++) {
				tItem.add(data[i].getData()[j].getChildSort());
			}
			children.put(i + 1, tItem);
		}
		// 查找初始选中的分类
		for (int i = 0; i < data.length; i++) {
			if (data[i].getSortId() == parentIndex) {
				showArea = data[i].getSortName();
				parentString = showArea;
				for (int j = 0; j < data[i].getData().length; j++) {
					if (id == data[i].getData()[j].getId()) {
						showBlock = data[i].getData()[j].getChildSort();
						showString = showBlock;
						break;
					}
				}
				break;
			}
		}

		earaListViewAdapter = new PopupWindowAdapter(context, groups, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setOnItemClickListener(new PopupWindowAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// A group click only refills the right list and records the group name; nothing is
				// reported until a child is clicked.
				parentString = groups.get(position);
				Log.d("hqr", position + "");
				if (position < children.size()) {
					childrenItem.clear();
					childrenItem.addAll(children.get(position));
					plateListViewAdapter.notifyDataSetChanged();
				}

			}
		});
		// 2、板块选择初始化
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}
		plateListViewAdapter = new PopupWindowAdapter(context, childrenItem, R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setParentsIndex(1);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new PopupWindowAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The 全部 entry reports the current parent name instead; picking group A and then
				// 全部 sends A.
				showString = childrenItem.get(position);
				if (showString.equals("全部")) {
					showString = parentString;
				}

				Log.d("hqr", position + "");
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});

		// A matched child keeps its name; otherwise the first child of the first group is shown.
		if (showBlock == null && tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		// Any 不限 marker is removed from the shown text, so a child named X不限 displays as X.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}

		setDefaultSelect();
		// setDefaultSelect first moves both lists to positions 0 and 0. updateShowText then moves
		// them to the matched group and child, if init found them.
		updateShowText(showArea, showBlock);

	}

	/**
	 * 设置默认选择、初始化话数据
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * 获取显示的文本
	 * 
	 * @return
	 */
	public String getShowText() {
		return showString;
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}
}
