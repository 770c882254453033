/*
 * Shows an activity page in a WebView at the url passed in the intent, and lets a logged-in user
 * join it through AttendPrizeActTask. If the join response asks for phone verification,
 * VerifyTelActivity is started for a result, and onActivityResult repeats the request before
 * closing. onTouch compares the two-finger distance across moves and, when the change is large
 * enough, loads a script URL in the page.
 */
package zju.cst.nnkou.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.QRResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.mine.VerifyTelActivity;

public class ActsDetailActivity extends BaseActivity {

	private String id = "";
	private WebView webview = null;
	private String url = "";
	private String timeRemain = "";
	private LinearLayout footview;
	private Button in;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read before the layout is set; url feeds loadUrl below, and id is
		// later sent with the join request.
		id = this.getIntent().getStringExtra("id");
		url = this.getIntent().getStringExtra("url");
		timeRemain = this.getIntent().getStringExtra("timeRemain");
		useLayout(R.layout.acts_detail);
		webview = (WebView) findViewById(R.id.webview_actsdetail);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);// 设置WebView是否使用预览模式加载界面。
		ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webview.setInitialScale(50);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.loadUrl(url);

	}

	@Override
	public void populateUI() {
		super.populateUI();
		in = (Button) findViewById(R.id.in);
		footview = (LinearLayout) findViewById(R.id.footview);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("活动详细");
		// The footer holding the join button is hidden whenever the timeRemain extra is non-null.
		if (timeRemain!=null) {
			footview.setVisibility(View.INVISIBLE);
		} 
	}

	@Override
	public void bindListener() {
		super.bindListener();
		in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no share data the user is sent to the login screen, and nothing here
				// retries the join after login.
				if (null == getShareData()) 
				{
					ActsDetailActivity.this.showMessage("请先登录!");
					ActsDetailActivity.this.startActivity(LoginActivity.class);
					
				}
				else
					new AttendPrizeActTask()
							.execute(
									"2",
									id,
									getShareData().getUid() + "");  

			}
		});
	}

	/** 触屏两点间距 */
	private float OldX1;
	private float OldY1;
	private float OldX2;
	private float OldY2;

	private float NewX1;
	private float NewY1;
	private float NewX2;
	private float NewY2;


	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		// Set two old points
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// Records both pointer positions when the second finger goes down; these are the
			// baseline for the first move.
			if (event.getPointerCount() == 2) {
				OldX1 = event.getX(0);
				OldY1 = event.getY(0);
				OldX2 = event.getX(1);
				OldY2 = event.getY(1);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// -1 is the mark set on ACTION_UP; a move is skipped only when both old X values carry
			// it.
			if (event.getPointerCount() == 2
					&& (OldX1 != -1 || OldX2 != -1)) {
				NewX1 = event.getX(0);
				NewY1 = event.getY(0);
				NewX2 = event.getX(1);
				NewY2 = event.getY(1);
				float disOld = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2)
						+ Math.pow(OldY2 - OldY1, 2));
				float disNew = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2)
						+ Math.pow(NewY2 - NewY1, 2));
				Log.e("onTouch", "disOld=" + disOld + "|disNew=" + disNew);
				// A 25-pixel threshold, for example: an old distance of 100 and a new one of 70
				// differ by 30, which takes the zoomOut branch; a change of 10 does nothing.
				if (disOld - disNew >= 25) {
					webview.loadUrl("java script:mapScale=1;");
					Log.e("onTouch", "zoomOut");
				} else if (disNew - disOld >= 25) {
					webview.loadUrl("java script:mapScale=-1;");
					Log.e("onTouch", "zoomIn");
				}

				// Old points follow each move, so the next comparison measures change since the
				// last move, not since the fingers went down.
				OldX1 = NewX1;
				OldX2 = NewX2;
				OldY1 = NewY1;
				OldY2 = NewY2;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (event.getPointerCount() < 2) {
				OldX1 = -1;
				OldY1 = -1;
				OldX2 = -1;
				OldY2 = -1;
			}
			break;
		}

		// Returns false so the event is not consumed.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {

			// Only resultCode is checked; on RESULT_OK the join request is repeated with the same
			// arguments and the screen closes.
			case Activity.RESULT_OK:
				new AttendPrizeActTask()
				.execute(
						"2",
						id,
						getShareData().getUid() + "");  
				finish();
				break;
			default:
				break;
			}
	}

	
	class AttendPrizeActTask extends AsyncTask<String, Void, QRResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with removeDialog(1) in onPostExecute.
			ActsDetailActivity.this.showDialog(1);
		};

		@Override
		protected QRResult doInBackground(String... params) {

			HashMap<String, Object> rawParams = new HashMap<String, Object>();
			rawParams.put("method", "nnkou.qr.attendPrizeAct");
			rawParams.put("type", params[0]);
			rawParams.put("id", params[1]);
			rawParams.put("uid", params[2]);

			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android",
					rawParams, QRResult.class);
		}

		@Override
		protected void onPostExecute(QRResult result) {
			super.onPostExecute(result);
			
			ActsDetailActivity.this.removeDialog(1);
			if (null != result) {

				if (1000 == result.getError()) {
					Bundle bundle=new Bundle();
					bundle.putString("content", result.getErrorContent());
					// The server's errorContent is handed to the result screen, which renders it
					// as HTML.
					ActsDetailActivity.this.startActivity(AttendPrizeActResultActivity.class,bundle);
					finish();
				} else if (3000 == result.getError()) {
					// Request code 1; the outcome returns through onActivityResult.
					startActivityForResult(new Intent(ActsDetailActivity.this, VerifyTelActivity.class), 1);
				} else {

					ActsDetailActivity.this.showServerError();
				}
				
			} else {

				ActsDetailActivity.this.showNetworkError();
			}
		}

	}
}
