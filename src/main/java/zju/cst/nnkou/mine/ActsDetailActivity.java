/*
 * Shows an activity page in a WebView and lets the user join it. onCreate reads the "id", "url"
 * and "timeRemain" extras and loads the url. bindUI hides the footer that holds the join button
 * whenever "timeRemain" was passed. The button starts AttendPrizeActTask with type "2", the
 * activity id and the stored user's uid, and the reply opens the result screen, asks for phone
 * verification, or reports an error. onTouch keeps the last two-finger positions in fields and
 * turns pinch distance changes into scripts run in the page.
 */
package zju.cst.nnkou.mine;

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

public class ActsDetailActivity extends BaseActivity
{
	private String id = "";
	private WebView webview = null;
	private String url = "";
	private LinearLayout footview;
	private Button in;
	private String timeRemain = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These extras are read before the layout is set; bindUI depends on timeRemain and the
		// join request depends on id.
		id = this.getIntent().getStringExtra("id");
		url = this.getIntent().getStringExtra("url");
		timeRemain = this.getIntent().getStringExtra("timeRemain");
		this.useLayout(R.layout.acts_detail);
		webview = (WebView)this.findViewById(R.id.webview_actsdetail);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// Initial scale is a percentage, so 50 starts the page at half size; the built-in zoom
		// controls enabled above still let the user change it.
		webview.setInitialScale(50);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.loadUrl(url);
	};
	
	@Override
	public void populateUI() 
	{
		super.populateUI();
		in = (Button)this.findViewById(R.id.in);
		footview = (LinearLayout)this.findViewById(R.id.footview);
	}
	
	@Override
	public void bindUI() 
	{
		super.bindUI();
		title.setText("活动详细");
		// Only null counts as absent, so even an empty string passed as "timeRemain" hides the
		// join footer.
		if(timeRemain!=null)
		{
			footview.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void bindListener() 
	{
		super.bindListener();
		in.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// With no stored user data the user is sent to log in instead, and the join
				// request is not queued to run after login.
				if(getShareData()==null)
				{
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}else
				{
					new AttendPrizeActTask().execute("2",id,""+getShareData().getUid());
				}
			}
		});
	}
	
	private float OldX1, OldY1, NewX1, NewY1;//第一个点的起始坐标、结束坐标
    private float OldX2, OldY2, NewX2, NewY2;//第二个点的起始坐标、结束坐标
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_POINTER_2_DOWN://第二个手指按下
                if(event.getPointerCount() == 2)
                {
                    OldX1 = event.getX(0);
                    OldY1 = event.getY(0);
                    OldX2 = event.getX(1);
                    OldY2 = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_MOVE://多个手指移动
                // A move only counts while exactly two pointers are down and the start points were
                // not cleared to -1 by a lift.
                if(event.getPointerCount() == 2 && (OldX1 != -1 || OldX2 != -1))
                {
                    NewX1 = event.getX(0);
                    NewY1 = event.getY(0);
                    NewX2 = event.getX(1);
                    NewY2 = event.getY(1);
                    float disOld = (float) Math.sqrt(Math.pow(OldX2 - OldX1,2) + Math.pow(OldY2 - OldY1,2));    //第一次两指之间的距离
                    float disNew = (float) Math.sqrt(Math.pow(NewX2 - NewX1,2) + Math.pow(NewY2 - NewY1,2));    //第二次两指之间的距离
                    Log.e("onTouch", "disOld=" + disOld + "|disNew=" + disNew);
                    // Example: fingers 100 px apart before and 70 px now gives 30 ≥ 25, so the
                    // zoom-out script runs; a change of 24 px or less in either direction does
                    // nothing.
                    if(disOld - disNew >= 25 )    //如果前一次减去后一次不小于25，缩小
                    {
                    	webview.loadUrl("java script:mapScale=1;");
                        Log.e("onTouch", "zoomOut");
                    }
                    else if(disNew - disOld >= 25)    //如果后一次减去前一次不小于25，放大
                    {
                    	webview.loadUrl("java script:mapScale=-1;");
                        Log.e("onTouch", "zoomIn");
                    }
                    // The new points become the baseline, so each threshold is measured against
                    // the previous move event, not the gesture start; a slow pinch that changes
                    // less than 25 px per event never triggers.
                    OldX1 = NewX1;
                    OldX2 = NewX2;
                    OldY1 = NewY1;
                    OldY2 = NewY2;
                }
                break;
            case MotionEvent.ACTION_UP://手指抬起
                if(event.getPointerCount() < 2)
                {
                    OldX1 = -1;
                    OldY1 = -1;
                    OldX2 = -1;
                    OldY2 = -1;
                }
                break;
        }
        return false;
    }
    
	/**
	 * Params must be type, activity id and uid, in that order. Dialog 1 is shown before the
	 * request and removed when the reply arrives.
	 */
	class AttendPrizeActTask extends AsyncTask<String,Void,QRResult>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showDialog(1);
		}	
		@Override
		protected QRResult doInBackground(String... params) 
		{
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("method","nnkou.qr.attendPrizeAct");
			map.put("type",params[0]);
			map.put("id",params[1]);
			map.put("uid",params[2]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-app.example/android", map, QRResult.class);
		}
		@Override
		protected void onPostExecute(QRResult result)
		{
			super.onPostExecute(result);
			removeDialog(1);
			if(result!=null)
			{
				// 1000 is success: the server's errorContent holds the HTML shown by
				// AttendPrizeActResultActivity, and this page closes. 3000 asks for phone
				// verification with request code 1.
				if(1000 == result.getError())
				{
					Bundle bundle = new Bundle();	
					bundle.putString("content",result.getErrorContent());
					startActivity(AttendPrizeActResultActivity.class,bundle);
					finish();
				}else if(3000 == result.getError())
				{
					startActivityForResult(new Intent(ActsDetailActivity.this, VerifyTelActivity.class), 1);
				}else
				{
					showServerError();
				}
			}else
			{
				showNetworkError();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
			// Only resultCode is checked, so any child returning RESULT_OK resends the join
			// request with type "2" and the same id and uid.
			switch (resultCode) 
			{
		      case RESULT_OK:
					new AttendPrizeActTask().execute("2",id,""+getShareData().getUid());
		          finish();
		          break;
		    }
   }
}
