/*
 * Shows the HTML message returned by the join request in ActsDetailActivity, taken from the
 * intent's content extra, under a fixed title.
 */
package zju.cst.nnkou.acts;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;

public class AttendPrizeActResultActivity extends BaseActivity {

	private TextView  titleText;
	private WebView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.attend_prize_result);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		content=(WebView) findViewById(R.id.content);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		
		title.setText("抽奖结果");
		// Renders the extra as UTF-8 HTML with no base URL and no history URL.
		content.loadDataWithBaseURL(null, this.getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
	}


}
