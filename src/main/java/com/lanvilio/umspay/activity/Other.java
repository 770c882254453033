/*
 * Shows an informational screen that closes itself when the guanbi view is tapped or back is
 * pressed. On each resume it records itself in Info as the current activity and context.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Utils;

public class Other extends Activity {
	RelativeLayout guanbi;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.getResourceId(Utils.packageName,"layout","umspay_other"));
        guanbi=(RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName,"id","guanbi"));
        guanbi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
	protected void onResume() {
    	super.onResume();	
		Info.currentActivity=Other.this;
		Info.currentContext=Other.this;
	}
     
    @Override
	public void onBackPressed() {
    	// Finishes directly instead of running the default back handling, the same as tapping the
    	// close view.
    	finish();
   	}
}
