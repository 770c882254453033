/*
 * Builds one row of a bank list by inflating a layout looked up by name at runtime, then lets the
 * caller set the bank name and two status icons. The constructor inflates once and keeps the three
 * child views in fields, so show_Item_Status can be called again on the same row.
 */
package com.lanvilio.umspay.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.Utils;

public class BanklistRelayout extends RelativeLayout {

	public BanklistRelayout(Context context) {
		super(context);
		setView(context);
	}

	private TextView bankname;
	private ImageView ig_xin;
	private ImageView ig_jie;

	private void setView(Context context){
		LayoutInflater mInflater=LayoutInflater.from(context);
		// Every resource id is resolved by name through Utils.getResourceId, so the layout and the
		// ids must exist under these exact names in Utils.packageName.
		View view = mInflater.inflate(Utils.getResourceId(Utils.packageName,"layout","umspay_bank_item"), null);
		bankname=(TextView)view.findViewById(Utils.getResourceId(Utils.packageName,"id","bankname"));
		ig_xin=(ImageView)view.findViewById(Utils.getResourceId(Utils.packageName,"id","ig_xin"));
		ig_jie=(ImageView)view.findViewById(Utils.getResourceId(Utils.packageName,"id","ig_jie"));
		RelativeLayout rl_List=(RelativeLayout)view.findViewById(Utils.getResourceId(Utils.packageName,"id","re_list"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(rl_List,lp);
	}

	/**
	 * Each flag is compared to the strings "1" and "0": "1" gives that icon select1 and "0" gives
	 * it select2. Both arguments must be non-null. When both are "0", or any other value appears,
	 * no branch runs and the icons keep their earlier background. For example, a row first shown
	 * with ("1","1") and then with ("0","0") still shows select1 twice.
	 */
	public void show_Item_Status(String ListName,String xing,String jie){
		bankname.setText(ListName);

		if(xing.equals("1")&&jie.equals("0")){
			ig_xin.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select1"));
			ig_jie.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select2"));
		}
		else if (xing.equals("0")&&jie.equals("1")) {
			ig_xin.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select2"));
			ig_jie.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select1"));
		}
		else if (xing.equals("1")&&jie.equals("1")) {
			ig_xin.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select1"));
			ig_jie.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_banklist_select1"));
		}

	}

}
