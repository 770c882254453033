/*
 * A Dialog whose content view is the layout id given at construction, applied in onCreate;
 * Info.showProgressDialog() shows it as a progress box that cannot be cancelled.
 */
package com.lanvilio.umspay.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class MyDialog extends Dialog{
	Context context;
	int Id;

	public MyDialog(Context context,int theme,int id) {
		super(context, theme);
		this.context = context;
		this.Id =id;
		
	}
	
	protected void onCreate(Bundle savedInstanceState) { 		
		super.onCreate(savedInstanceState); 		
		setContentView(Id); 

	}
}
