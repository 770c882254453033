/*
 * Category home screen with an expandable list of thirteen fixed categories and a search box.
 * onCreate builds the items and adds an expand listener that keeps one group open. The list and
 * search box it uses are assigned in populateUI, and a search action forwards the typed keyword to
 * the product list screen.
 */
package zju.cst.nnkou.sorts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.SortsAdapter;
import zju.cst.nnkou.bean.SortsListItemInfo;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.home.BaseActivity;

public class SortsActivity extends BaseActivity {
	ExpandableListView listView;
	EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_sorts);

		// The three arrays are parallel and read with the same index, so each must hold at least
		// 13 entries, all in matching order.
		final SortsListItemInfo[] sortsInfos = new SortsListItemInfo[13];

		int img[] = new int[] { R.drawable.sorts_circle, R.drawable.sorts_brand, R.drawable.sorts_product,
				R.drawable.sorts_eat, R.drawable.sorts_play, R.drawable.sorts_shopping, R.drawable.sorts_beauty,
				R.drawable.sorts_marriage, R.drawable.sorts_baby, R.drawable.sorts_exercise, R.drawable.sorts_hotel,
				R.drawable.sorts_life, R.drawable.sorts_express };
		String title[] = new String[] { "商圈", "品牌", "产品", "美食", "休闲娱乐", "购物", "丽人", "结婚", "亲子", "运动健身",
				"酒店", "生活服务", "本地配送" };
		String desps[] = new String[] { "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方",
				"天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方",
				"天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方",
				"天一广场／鼓楼／万达／世纪东方", "天一广场／鼓楼／万达／世纪东方" };
		for (int i = 0; i < 13; i++) {
			sortsInfos[i] = new SortsListItemInfo();
			sortsInfos[i].setImg(img[i]);
			sortsInfos[i].setTitle(title[i]);
			sortsInfos[i].setDesp(desps[i]);
		}

		final SortsAdapter sortsAdapter = new SortsAdapter(this, sortsInfos);
		// listView is assigned in populateUI, so that method must have run before this line or
		// setAdapter is called on null.
		listView.setAdapter(sortsAdapter);

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just expanded, because the condition tests
				// that group rather than i; expanding group 2 closes 0, 1 and 3 onward.
				for (int i = 0; i < sortsAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						if (listView.isGroupExpanded(groupPosition))
							listView.collapseGroup(i);
					}
				}

			}
		});
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ExpandableListView) findViewById(R.id.sorts_list);
		search = (EditText) findViewById(R.id.search);
	}

	@Override
	public void bindUI() {
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		isMainActivity = true;
	}

	@Override
	public void bindListener() {
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on a hardware Enter key-down (action id 0 with a key event) or on the
				// keyboard's search action; true is returned either way, so the event is consumed
				// even when no search starts.
				if ((actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
					Bundle bundle = new Bundle();
					bundle.putString("keyword", search.getText().toString());
					startActivity(AllProductListActivity.class, bundle);
				}
				return true;
			}
		});
	}
}
