/*
 * An activity with two buttons: one starts a phone call through ACTION_CALL and the other goes
 * back. In onCreate and onResume it registers itself in the static Info fields so shared code
 * works against this screen. Layouts and view IDs are resolved by name at runtime through
 * Utils.getResourceId.
 */
package com.lanvilio.umspay.more.adpater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Utils;

public class UmsMore extends Activity implements View.OnClickListener{
	
	private Button cr_bt_lianxi;
	private Button esc;
	
	
	/** 创建 执行	 **/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		
		
		// The layout is looked up by name, so renaming the resource breaks this lookup only at
		// runtime.
		setContentView(Utils.getResourceId(Utils.packageName,"layout","umspay_guanyu111"));
		Info.currentActivity = this;
		Info.currentContext = this;
		
		cr_bt_lianxi = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "cr_bt_lianxi"));
		cr_bt_lianxi.setOnClickListener(this);
		
		esc = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "esc"));
		esc.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have replaced the shared Info fields while this one was hidden, so
		// they are set again here.
		Info.currentActivity = this;
		Info.currentContext = this;
		
	}
	
	@Override
	public void onClick(View v) {
		// IDs are compared with values looked up at runtime because they are not compile-time
		// constants here.
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "cr_bt_lianxi")) {
			Intent intent = new Intent();
			// On Android, ACTION_CALL needs the CALL_PHONE permission to dial.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:95534"));
			Info.currentActivity.startActivity(intent);
			
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
			
			super.onBackPressed();
		
		}
	}
	
}
