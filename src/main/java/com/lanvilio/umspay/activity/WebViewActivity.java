/*
 * Shows one fixed web page in an in-app WebView with JavaScript enabled, and keeps every followed
 * link inside the view. Page start and finish open and close the shared Info progress dialog. Both
 * the esc button and the hardware back key step back through the WebView history before leaving
 * the activity.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Utils;

public class WebViewActivity extends Activity {

	private WebView mWebView;
	private Button esc;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(Utils.getResourceId(Utils.packageName, "layout",
			"umspay_webview")); 
	        mWebView = (WebView) findViewById(Utils.getResourceId(Utils.packageName, "id",
			"webview"));
	        mWebView.setWebViewClient(new WebViewClient() { 
	            @Override 
	            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	                // Loading the link in the same view and returning true keeps navigation inside
	                // this WebView instead of handing it to another app.
	                view.loadUrl(url); 
	                return true; 
	            } 
	            
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            	super.onPageStarted(view, url, favicon);
	            	// Pairs with closeProgressDialog in onPageFinished, so the dialog stays up for
	            	// each page load.
	            	Info.showProgressDialog();
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	Info.closeProgressDialog();
	            }
	        }); 
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	         
	        mWebView.loadUrl("http://www.paymentinfo.example/Info/1113148"); 
	        
	        esc=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
			"esc"));
	        
	        esc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps back one page while there is history, and finishes the activity only
					// from the first page.
					if(mWebView.canGoBack()==true){
						mWebView.goBack();
					}else{
						WebViewActivity.this.finish();
					}
					
				}
			});
	    } 

	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // 如果按了返回键且WebView可以回退，则WebView执行回退操作
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { 
	            mWebView.goBack(); 
	            return true; 
	        } 
	        // Other keys, and back with no history left, get the default handling, which finishes
	        // the activity on back.
	        return super.onKeyDown(keyCode, event); 
	    } 
	 
}
