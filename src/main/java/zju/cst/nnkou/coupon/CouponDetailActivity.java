/*
 * Shows one coupon's detail screen. bindUI reads the coupon id from the launching intent and
 * starts GetYhqViewTask, whose onPostExecute fills the shared title, dates, content and shop-count
 * fields and the text views found in populateUI, so populateUI must run before bindUI. The click
 * listeners then reuse those fields and mId: the comment and shop rows open other activities with
 * the id, and collecting and adding to the card pack post the id and the logged-in uid through
 * background tasks. Sharing builds its text from storeTitle and content, and showing draws a QR
 * bitmap from getQRContent. Actions that need a user check getShareData() and otherwise send the
 * user to LoginActivity.
 */
package zju.cst.nnkou.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.zxing.encoding.EncodingHandler;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.StoreInfo;
import zju.cst.nnkou.bean.YhqIsCollect;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;

public class CouponDetailActivity extends BaseActivity {

	/**store**/
	private LinearLayout btn_store;
	private LinearLayout btn_share;
	private LinearLayout btn_show;
	private LinearLayout btn_bind_card;
	private RelativeLayout publish_commentsrl;
	private RelativeLayout check_commentsrl;
	private RelativeLayout coupon_shops;
	private int mStoreId;
	StoreInfo.StoreData[] data;
	private String avePay;
	
	/***优惠券**/
	private int mId;	
	private TextView coupon_tips;
	private TextView coupon_title;
	private TextView coupon_tim;
	private TextView coupon_details;
	private String coupontitle;
	private String startDate;
	private String finishDate;
	/**
	 * Holds the coupon text as plain text once the detail task strips its HTML; the share text and
	 * the QR payload both read it, and until that task succeeds it is null.
	 */
	private String content;
	private String storeTitle;
	private int shopnum;
	private TextView shop_num;
	/**
	 * Shared social service: bindUI registers the SSO handlers on its config, the share dialog
	 * posts through it, and onActivityResult looks the same handlers up again by request code.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.coupon_detail);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		
		coupon_tips = (TextView)findViewById(R.id.coupon_tips);
		coupon_title = (TextView)findViewById(R.id.coupon_title);
		coupon_tim = (TextView)findViewById(R.id.coupon_tim);
		coupon_details = (TextView)findViewById(R.id.coupon_details);
		publish_commentsrl = (RelativeLayout)findViewById(R.id.publish_commentsrl);	
		check_commentsrl = (RelativeLayout)findViewById(R.id.check_commentsrl);
		coupon_shops = (RelativeLayout)findViewById(R.id.coupon_shops);
		shop_num = (TextView)findViewById(R.id.shopnum);
		btn_store = (LinearLayout)findViewById(R.id.btn_store);
		btn_share = (LinearLayout)findViewById(R.id.btn_share);
		btn_show = (LinearLayout)findViewById(R.id.btn_show);
		btn_bind_card = (LinearLayout)findViewById(R.id.btn_bind_card);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("产品详情");
		rl_left.setVisibility(View.VISIBLE);		
		
		// Both handlers go onto the same config; onActivityResult later picks between them by
		// request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		Bundle bundle = getIntent().getExtras();
		// Without extras no id is read and no request is made, so mId stays 0.
		if(bundle!=null) {
			mId = bundle.getInt("id");
			// Dialog 1 is opened here and removed at the start of GetYhqViewTask.onPostExecute,
			// whichever branch that takes.
			showDialog(1);
			new GetYhqViewTask().execute(mId);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		
		publish_commentsrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null getShareData() is treated as not logged in, here and in every other
				// guarded listener.
				if(getShareData()!=null){
					Bundle bundle = new Bundle();
					bundle.putInt("id", mId);
					bundle.putInt("type", 0);
					Intent intent = new Intent(CouponDetailActivity.this, CommentActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else{
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
				
			}
		});
		check_commentsrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				bundle.putInt("type", 0);
				Intent intent = new Intent(CouponDetailActivity.this, CommentListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		coupon_shops.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				// The detail API method name is forwarded together with the coupon id.
				bundle.putString("method", "nnkou.yhq.detail");
				Intent intent = new Intent(CouponDetailActivity.this, ShopListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		/**收藏事件**/
		btn_store.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getShareData()!=null){
					// Posts the collect request directly, with the uid taken from the login data
					// checked just above.
					new YhqCollectTask().execute(mId,getShareData().getUid());
				}
				else{
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
				
			}
		});
		/**分享事件**/
		btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getShareData()!=null){
				
					AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);
					builder.setTitle("分享");
					builder.setItems(new CharSequence[] { "分享到新浪微博", "分享到腾讯微博" }, new DialogInterface.OnClickListener() {
						 @Override
					     public void onClick(DialogInterface dialog, int which) {
						    // The share text is built at tap time from the fields the detail task
						    // filled, with the coupon's page address appended.
						    String webUrl = "http://www.coupons.example/yhq/view-" + mId + ".html";
						    String str = "惠享优惠券:【"+storeTitle+"】"+content+"电子优惠券，随时随地，方便快捷！";
							mController.setShareContent(str + webUrl);
							// which is the index of the tapped item: 0 for the first entry,
							// anything else for the second.
							if(which==0){								
								mController.postShare(CouponDetailActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

									@Override
									public void onStart() {
										Toast.makeText(CouponDetailActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
										
									}

									@Override
									public void onComplete(SHARE_MEDIA platform,int eCode, SocializeEntity entity) {
										// Code 200 is success, and -101 adds a no-authorization
										// note; any other code is shown bare in the failure toast.
										if (eCode == 200) {
											Toast.makeText(CouponDetailActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
											} else {
												String eMsg = "";
												if (eCode == -101){
													eMsg = "没有授权";
													}
													Toast.makeText(CouponDetailActivity.this,"分享失败[" + eCode + "] " +eMsg,Toast.LENGTH_SHORT).show();
											}
									}
								});	
							}else{						
							
								mController.postShare(CouponDetailActivity.this, SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {

									@Override
									public void onStart() {
										Toast.makeText(CouponDetailActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
										
									}

									@Override
									public void onComplete(SHARE_MEDIA platform,int eCode, SocializeEntity entity) {
										if (eCode == 200) {
											Toast.makeText(CouponDetailActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
											} else {
												String eMsg = "";
												if (eCode == -101){
													eMsg = "没有授权";
													}
													Toast.makeText(CouponDetailActivity.this,"分享失败[" + eCode + "] " +eMsg,Toast.LENGTH_SHORT).show();
											}
									}
								});	
					   }

					 }
				 });
					builder.setNegativeButton("取消", null);
					builder.create().show();
			
			}
				else{
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
		}	});

		btn_bind_card.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getShareData()!=null){
					new IntoCarNoTask().execute(mId,getShareData().getUid());
				}
				else{
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
				
			}
		});
		btn_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For logged-in users the QR is shown at once and carries their uid.
				if(getShareData()!=null){
					try {
						// Encodes getQRContent() as a 400-pixel QR bitmap; a WriterException is
						// only printed, and no dialog appears.
						Bitmap bmp = EncodingHandler.createQRCode(getQRContent()
								, 400, CouponDetailActivity.this);
						
						new ImageDialog(CouponDetailActivity.this, R.style.upomp_bypay_MyDialog, bmp,true).show();
					} catch (WriterException e) {
						e.printStackTrace();
					}
				
				
			            }
				else{
					CouponDetailActivity.this.newYesNoDialog(
							R.string.yhquse_title_text, R.string.yhquse_message_text, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which){
										// The negative button shows the QR without logging in, so
										// getQRContent writes "0" as the uid.
										case DialogInterface.BUTTON_NEGATIVE:
											try {
												Bitmap bmp = EncodingHandler.createQRCode(getQRContent()
														, 400, CouponDetailActivity.this);
												
												new ImageDialog(CouponDetailActivity.this, R.style.upomp_bypay_MyDialog, bmp,true).show();
											} catch (WriterException e) {
												e.printStackTrace();
											}
											break;
										case DialogInterface.BUTTON_POSITIVE:
											Intent intent = new Intent(CouponDetailActivity.this,LoginActivity.class);
											// Request code 1 comes back through onActivityResult,
											// which forwards it only if an SSO handler is
											// registered for that code.
											startActivityForResult(intent, 1);										
											break;
											
									}
								}
								
							}).show();
				}
			} 			
			
					});    		
                   }

	/**
	 * Joins mId, mStoreId and the uid (or "0" when logged out) with "#", appends content, and
	 * Base64-encodes the bytes in the platform default charset. For example, id 12, store 5, uid 7
	 * and content "A" give "12#5#7#A" before encoding. Base64.DEFAULT inserts line breaks into
	 * long output.
	 */
	public String getQRContent(){
		String split = "#";
		String qrContent="";
		qrContent += mId + split;
		qrContent += mStoreId + split;
		qrContent += (getShareData() != null?getShareData().getUid():"0") + split;
		String result = qrContent + content;
		return android.util.Base64.encodeToString(result.getBytes(), android.util.Base64.DEFAULT);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the SSO handler registered for this request code so share
		// authorization can finish; codes with no handler are ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
	}
	
	/**
	 * Fetches the coupon detail for mId plus the application's current lng and lat, then fills the
	 * fields and views on the UI thread.
	 */
	class GetYhqViewTask extends AsyncTask<Integer, Void, StoreInfo> {

		@Override
		protected StoreInfo doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yhq.detail");
			map.put("id", mId);
			BaseApplication app = (BaseApplication) getApplication();
			map.put("lng", app.lng);
			map.put("lat", app.lat);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.coupons.example/android", map, StoreInfo.class);
		}
		
		@Override
		protected void onPostExecute(StoreInfo result) {
			
			super.onPostExecute(result);
			// The loading dialog is removed before any branch, so it closes on success, error and
			// network failure alike.
			removeDialog(1);
			if(result != null) { 
				// Only 1000 fills the screen; 1003 shows the no-data view, other codes a server
				// error, and a null result a network error.
				if(1000 == result.getError()){ 
					data = result.getData();
					if(result.getTitle()!=null)
						coupontitle = result.getTitle();
					if(result.getTitle()!=null)
						storeTitle = result.getStoreTitle();
					if(result.getTitle()!=null)
						startDate = result.getStartDate();
					if(result.getTitle()!=null)
						finishDate = result.getFinishDate();
					if(result.getTitle()!=null)
						content = result.getContent();	
					if(result.getAvePay()!=null)
						avePay = result.getAvePay();	
					shopnum = result.getItemCount();
					// For example, an itemCount of 3 puts 3 inside the brackets of the shop label.
					shop_num.setText("可使用门店（"+shopnum+"家）");
					
					if(result.getContent()!=null){
						// content is overwritten with the HTML-stripped text used for sharing and
						// the QR, while the detail view keeps the styled Spanned, indented with
						// leading spaces.
						content = Html.fromHtml(result.getContent().trim()).toString();
						coupon_details.setText("        "+Html.fromHtml(result.getContent().trim()));
						}
					
					coupon_tips.setVisibility(View.GONE);
					coupon_title.setText(storeTitle);
					// The validity line is set only when both dates arrived.
					if(startDate!=null&&finishDate!=null)
					coupon_tim.setText("使用有效："+startDate+"至"+finishDate);
				}else if(1003 == result.getError()){ 
					showNoData();
				} else {
					showServerError();
				}
			}else {
				showNetworkError();
			}			
		}
	}
	
	/**查询收藏**/
	class GetIsCollectTask extends AsyncTask<Integer, Void, YhqIsCollect> {

		@Override
		protected YhqIsCollect doInBackground(Integer... params) {
			// Asks whether the coupon is already collected for id params[0] and uid params[1],
			// sending type 0 as the collect request does.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yhq.isCollect");
			map.put("id", params[0]);
			map.put("uid", params[1]);
			map.put("type", 0);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.coupons.example/android", map, YhqIsCollect.class);
		}
		
		@Override
		protected void onPostExecute(YhqIsCollect result) {
			super.onPostExecute(result);
			if(result != null) { 
				if(1000 == result.getError()) {
					// isCollect 1 only shows the already-collected message; otherwise a
					// YhqCollectTask is chained, which reads getShareData() again and needs it to
					// still be non-null.
					if(result.getIsCollect()==1){
						showMessage("该优惠券已被收藏!");
					} else {
						new YhqCollectTask().execute(mId,getShareData().getUid());
					}
				
				} else if(1003 == result.getError()){ 
					showNoData();
				}else {
					showServerError();
				}
			} else {
				showNetworkError();
			}			
		}
	} 
	/**收藏**/
	class YhqCollectTask extends AsyncTask<Integer, Void, YhqIsCollect> {

		@Override
		protected YhqIsCollect doInBackground(Integer... params) {
			// Posts the collect request for id params[0] and uid params[1]; callers pass both in
			// that order.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yhq.collect");
			map.put("id", params[0]);
			map.put("uid", params[1]);
			map.put("type", 0);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.coupons.example/android", map, YhqIsCollect.class);
		}
		
		@Override
		protected void onPostExecute(YhqIsCollect result) {
			super.onPostExecute(result);
			if(result != null) { 
				// Codes 1000 and 1001 are both reported with the same success message.
				if(1000 == result.getError()) {
					showMessage("收藏成功!");
				}else if(1003 == result.getError()){ 
					showNoData();
				}else if(1001 == result.getError()){ 
					showMessage("收藏成功!");
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}			
		}
	} 
	/**放入卡包**/
	class IntoCarNoTask extends AsyncTask<Integer, Void, YhqIsCollect> {

		@Override
		protected YhqIsCollect doInBackground(Integer... params) {
			// Adds the coupon to the user's card pack for id params[0] and uid params[1]; the
			// reply is parsed into the same YhqIsCollect shape.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.IntoCarNo");
			map.put("id", params[0]);
			map.put("uid", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.coupons.example/android", map, YhqIsCollect.class);
		}
		
		@Override
		protected void onPostExecute(YhqIsCollect result) {
			super.onPostExecute(result);
			if(result != null) { 
				// Success needs both code 1000 and isCollect 1; every other non-null outcome
				// except 1003 shows the failure message.
				if(1000 == result.getError()) {
					if(result.getIsCollect()==1)
					showMessage("放入成功!");
					else
					showMessage("放入失败!");	
				}else if(1003 == result.getError()){ 
					showNoData();
				}else {
					showMessage("放入失败!");	
				}
			}else {
				showNetworkError();
			}			
		}
	} 
}
