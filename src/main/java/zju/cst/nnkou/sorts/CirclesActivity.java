/*
 * Shows the full list of business circles. onCreate installs the layout; the populateUI override
 * finds the list and attaches a CirclesAdapter, and bindUI makes the left header control visible
 * and sets the page title.
 */
package zju.cst.nnkou.sorts;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.CirclesAdapter;
import zju.cst.nnkou.home.BaseActivity;

public class CirclesActivity extends BaseActivity {
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_circles);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listview = (ListView) findViewById(R.id.circles_list);
		final CirclesAdapter circlesAdapter = new CirclesAdapter(this);
		listview.setAdapter(circlesAdapter);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("全部商圈");
	}

	@Override
	public void bindListener() {
		super.bindListener();
	}
}
