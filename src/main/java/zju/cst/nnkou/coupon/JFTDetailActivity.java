/*
 * Shows the detail screen for a points coupon. The base activity's hooks find the views, read the
 * coupon id from the launching intent and start GetJftViewTask, whose result fills the title,
 * validity, content and store-count fields. The fetched title and content are later reused by the
 * share dialog and by getQRContent. The collect button chains two background requests,
 * GetIsCollectTask then YhqCollectTask, so a collect request is sent only after the server reports
 * the coupon as not yet collected. Comment, collect and share need a logged-in user, detected by
 * getShareData returning non-null; otherwise the login screen opens.
 */
package zju.cst.nnkou.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.JFTStore;
import zju.cst.nnkou.bean.YhqIsCollect;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;

public class JFTDetailActivity extends BaseActivity
{
	private int mId, mStoreId;
	private TextView coupon_tips, coupon_title, coupon_tim, coupon_details, shop_num;
	private String content, storeTitle, validityDate;
	private int shopnum;
	private RelativeLayout publish_commentsrl, check_commentsrl, coupon_shops;
	private LinearLayout btn_store, btn_share;
	/**
	 * Shared social-share service. bindUI registers the two Weibo SSO handlers on its config, and
	 * onActivityResult routes authorisation results back to them.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	/**
	 * Holds the store array from the last successful response in GetJftViewTask.
	 */
	JFTStore.StoreData[] data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		useLayout(R.layout.jft_detail);
	}

	@Override
	public void populateUI()
	{
		super.populateUI();
		coupon_tips = (TextView) findViewById(R.id.coupon_tips);
		coupon_title = (TextView) findViewById(R.id.coupon_title);
		coupon_tim = (TextView) findViewById(R.id.coupon_tim);
		coupon_details = (TextView) findViewById(R.id.coupon_details);
		publish_commentsrl = (RelativeLayout) findViewById(R.id.publish_commentsrl);
		check_commentsrl = (RelativeLayout) findViewById(R.id.check_commentsrl);
		coupon_shops = (RelativeLayout) findViewById(R.id.coupon_shops);
		shop_num = (TextView) findViewById(R.id.shopnum);
		btn_store = (LinearLayout) findViewById(R.id.btn_store);
		btn_share = (LinearLayout) findViewById(R.id.btn_share);
	}

	@Override
	public void bindUI()
	{
		super.bindUI();
		title.setText("产品详情");
		rl_left.setVisibility(View.VISIBLE);
		
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		//接收传值
		Bundle bundle = getIntent().getExtras();
		// Without extras no id is known, so no request is sent and the fields keep their layout
		// text. Dialog id 1 shown here is removed in GetJftViewTask.onPostExecute whatever the
		// outcome.
		if(bundle != null)
		{
			mId = bundle.getInt("id");
			showDialog(1);
			new GetJftViewTask().execute(mId);
		}
	}

	@Override
	public void bindListener()
	{
		super.bindListener();
		//发布评论
		publish_commentsrl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Login is detected by getShareData returning non-null. Type 4 is passed with the
				// id, the same pair the comment-list button sends, so both screens address the
				// same item.
				if (null != getShareData()){
					Bundle bundle = new Bundle();
					bundle.putInt("id", mId);
					bundle.putInt("type", 4);
					Intent intent = new Intent(JFTDetailActivity.this,CommentActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
		//查看评论
		check_commentsrl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				bundle.putInt("type", 4);
				Intent intent = new Intent(JFTDetailActivity.this,CommentListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//适用门店
		coupon_shops.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				// JFTShopListActivity reads the id from these extras and fetches the store list
				// itself.
				bundle.putString("method", "nnkou.yhq.detail");
				Intent intent = new Intent(JFTDetailActivity.this,JFTShopListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//收藏
		btn_store.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != getShareData()){
					 // Starts the check-then-collect chain, with the logged-in uid passed as the
					 // second task parameter.
					 new GetIsCollectTask().execute(mId, getShareData().getUid());
				} else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
		//分享
		btn_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != getShareData()){
					AlertDialog.Builder builder = new AlertDialog.Builder(JFTDetailActivity.this);
					builder.setTitle("分享");
					// Item index 0 posts to Sina Weibo and any other index to Tencent Weibo,
					// matching the order of the two labels.
					builder.setItems(new CharSequence[]{"分享到新浪微博","分享到腾讯微博"}, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							String mWebUrl = "http://www.coupon-site.example/yhq/view-"+mId+".html";
							// The share text is built from storeTitle and content, which
							// GetJftViewTask fills from the detail response, followed by the
							// coupon's web page address.
							String mContent = "牛扣优惠券:【"+storeTitle+"】"+content+"电子优惠券，随时随地，方便快捷！";
							mController.setShareContent(mContent+mWebUrl);
							if (which == 0){
								mController.postShare(JFTDetailActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
									@Override
									public void onStart() {
										Toast.makeText(JFTDetailActivity.this, "开始分享.", Toast.LENGTH_SHORT ).show();
									}
									@Override
									public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
										// Code 200 is treated as success. A failure toast shows
										// the code, and -101 adds a not-authorised note; for
										// example 500 shows "分享失败[500] " with nothing after it.
										if (eCode == 200) {
											Toast.makeText(JFTDetailActivity.this, "分享成功.", Toast.LENGTH_SHORT ).show();
										} else {
											String eMsg = "";
											if (eCode == -101){
												eMsg = "没有授权";
											}
											Toast.makeText(JFTDetailActivity.this, "分享失败["+eCode+"] " +
												eMsg,Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								// Same start and completion handling as the Sina branch, posting
								// to Tencent Weibo instead.
								mController.postShare(JFTDetailActivity.this, SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {
									@Override
									public void onStart() {
										Toast.makeText(JFTDetailActivity.this, "开始分享.", Toast.LENGTH_SHORT ).show();
									}
									@Override
									public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
										if (eCode == 200) {
											Toast.makeText(JFTDetailActivity.this, "分享成功.", Toast.LENGTH_SHORT ).show();
										} else {
											String eMsg = "";
											if (eCode == -101){
												eMsg = "没有授权";
											}
											Toast.makeText(JFTDetailActivity.this, "分享失败["+eCode+"] " +
												eMsg,Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				} else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
	}

	/**
	 * Fetches the coupon detail by id on a background thread, then fills the text views on the UI
	 * thread.
	 */
	class GetJftViewTask extends AsyncTask<Integer, Void, JFTStore>
	{
		@Override
		protected JFTStore doInBackground(Integer... params)
		{
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("method", "nnkou.jft.detail");
			values.put("id", params[0]);

			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-site.example/android", values, JFTStore.class);
		}

		@Override
		protected void onPostExecute(JFTStore result)
		{
			super.onPostExecute(result);
			removeDialog(1);
			if (null != result)
			{
				// 1000 is the success code and 1003 means no data. Any other code counts as a
				// server error, and a null result counts as a network failure.
				if (1000 == result.getError())
				{
					data = result.getData();
					// A null field in the response leaves the previous value in place, so on a
					// first load that field stays null.
					if(null != result.getTitle()){
						storeTitle = result.getTitle();
					}
					if(null != result.getValidityDate()){
						validityDate = result.getValidityDate();
					}
					if(null != result.getContent()){
						content = result.getContent();
					}
					shopnum = result.getItemCount();
					// Example: an item count of 3 displays "可使用门店（3家）".
					shop_num.setText("可使用门店（"+shopnum+"家）");
					coupon_tips.setText("一积分等于一元钱");
					coupon_title.setText(storeTitle);
					coupon_details.setText(content);
					coupon_tim.setText(validityDate);
				}
				else if (1003 == result.getError())
				{
					showNoData();
				}
				else
				{
					showServerError();
				}
			}
			else
			{
				showNetworkError();
			}
		}
	}
	/**
	 * Asks the server whether this user already collected the coupon, sending type 0 along with
	 * the id and uid.
	 */
	class GetIsCollectTask extends AsyncTask<Integer, Void, YhqIsCollect>
	{
		@Override
		protected YhqIsCollect doInBackground(Integer... params)
		{
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("method", "nnkou.yhq.isCollect");
			values.put("id", params[0]);
			values.put("uid", params[1]);
			values.put("type", 0);

			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-site.example/android", values, YhqIsCollect.class);
		}

		@Override
		protected void onPostExecute(YhqIsCollect result)
		{
			super.onPostExecute(result);
			if (null != result){
				if (1000 == result.getError()){
					// An isCollect value of 1 stops the chain with a message. Any other value
					// sends YhqCollectTask with the same id and the current uid.
					if(result.getIsCollect()==1){
						showMessage("该优惠券已被收藏!");
					} else {
						//优惠券收藏
						new YhqCollectTask().execute(mId, getShareData().getUid());
					}
				} else if (1003 == result.getError()){
					showNoData();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
	}
	/**
	 * Sends the actual collect request. It is started only from GetIsCollectTask after a
	 * not-collected answer.
	 */
	class YhqCollectTask extends AsyncTask<Integer, Void, YhqIsCollect>
	{
		@Override
		protected YhqIsCollect doInBackground(Integer... params)
		{
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("method", "nnkou.yhq.collect");
			values.put("id", params[0]);
			values.put("uid", params[1]);

			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-site.example/android", values, YhqIsCollect.class);
		}

		@Override
		protected void onPostExecute(YhqIsCollect result)
		{
			super.onPostExecute(result);
			if (null != result){
				if (1000 == result.getError()){
					showMessage("收藏成功!");
				} else if (1003 == result.getError()){
					showNoData();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
	}
	
	/**
	 * Joins id, store id, uid and content with "#", using "0" as the uid when nobody is logged in,
	 * then Base64-encodes the bytes with Base64.DEFAULT, which adds line breaks. Example: id 12,
	 * store id 0, no login and content "abc" give "12#0#0#abc" before encoding. getBytes uses the
	 * platform default charset.
	 */
	public String getQRContent(){
		String mUid = "0";
		String mSplit = "#";
		String mCode = ""+mId+mSplit+mStoreId+mSplit+((null != getShareData())?getShareData().getUid():mUid)+mSplit;
		mCode = mCode+content;
		return Base64.encodeToString(mCode.getBytes(), Base64.DEFAULT);
	}
    /**使用SSO登录时需要implement activity的此回调方法，才能有回调入口**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler is looked up by request code. A result whose code matches no registered
        // handler is only passed to the superclass.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
}
