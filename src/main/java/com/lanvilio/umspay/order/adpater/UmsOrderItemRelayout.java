/*
 * A single order row built as a RelativeLayout. setView inflates umspay_order_item, keeps
 * references to the row's views and attaches re_list to this layout. add_Data fills in the texts
 * and status. Clicks on zhong or on re_xiangxi show or hide the detail block.
 */
package com.lanvilio.umspay.order.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.Utils;

/**
 * 支付订单 里 每个item的视图
 * 
 */
public class UmsOrderItemRelayout extends RelativeLayout implements View.OnClickListener {
	/** 点击条目实现逻辑 **/
	private RelativeLayout zhong;
	/** 条目各项的数据 **/
	private TextView tv_maerchant_name;
	private TextView tv_maerchant_money;
	private TextView tv_ordertime;
	private TextView tv_ordernumber;
	private TextView tv_orderdes;
	private TextView iv_okorno;
	/** 条目详细的模块 **/
	private RelativeLayout re_xiangxi;

	public UmsOrderItemRelayout(Context context) {
		super(context);
		setView(context);
	}

	/**
	 * 设置每个条目的显示视图效果
	 * @param context
	 */
	private void setView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, and only re_list is added to this layout further
		// down. The other views are found in the inflated tree, so they appear only if they sit
		// inside re_list.
		View view = inflater.inflate(Utils.getResourceId(Utils.packageName, "layout", "umspay_order_item"), null);

		zhong = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "zhong"));

		re_xiangxi = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "re_xiangxi"));

		tv_maerchant_name = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_maerchant_name"));

		tv_maerchant_money = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_maerchant_money"));

		tv_ordertime = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_ordertime"));

		tv_ordernumber = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_ordernumber"));

		tv_orderdes = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_orderdes"));
		
		iv_okorno = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "iv_okorno"));
		
		RelativeLayout re_list;
		re_list = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.packageName, "id", "re_list"));

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// addView needs re_list to have no parent yet, as when it is the root of the inflated
		// layout.
		this.addView(re_list, params);

		// Both the summary area and the detail block listen, so a click on either one toggles the
		// details.
		zhong.setOnClickListener(this);
		re_xiangxi.setOnClickListener(this);
	}

	/**
	 * 一个条目添加数据
	 * 
	 * @param merchantName
	 *            订单名称
	 * @param merchantOrderAmt
	 *            订单金额
	 * @param merchantOrderTime
	 *            订单时间
	 * @param merchantOrderId
	 *            订单号
	 * @param merchantOrderDesc
	 *            订单描述
	 * @param payStatus
	 *            支付状态
	 * @param index
	 *            条目索引
	 */

	public void add_Data(String merchantName, String merchantOrderAmt, String merchantOrderTime, String merchantOrderId, String merchantOrderDesc,
			String payStatus, int index) {
		tv_maerchant_name.setText(merchantName);
		// The amount is formatted by UmsGlobalInfo.amtFormat and wrapped in a currency sign and a
		// unit, so the raw string is never shown directly.
		tv_maerchant_money.setText("￥"+UmsGlobalInfo.amtFormat(merchantOrderAmt) + "元");
		// The raw order time is converted for display by Utils.getTime.
		tv_ordertime.setText(Utils.getTime(merchantOrderTime));
		tv_ordernumber.setText(merchantOrderId);
		tv_orderdes.setText(merchantOrderDesc);

		/** 当为第一个订单时 将订单详细的视图修改为可见 **/
		if (index == 0)
			re_xiangxi.setVisibility(View.VISIBLE);

		// Only "01" and "02" get a specific label; any other code shows the unknown-status text. A
		// null payStatus throws a NullPointerException here.
		if (payStatus.equals("01")) {
			iv_okorno.setText("支付成功");
		} else if (payStatus.equals("02")) {
			iv_okorno.setText("支付失败");
		} else {
			iv_okorno.setText("未知状态");
		}

	}

	@Override
	public void onClick(View v) {
		/** 为当前的条目添加点击事件 **/
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "zhong")) {
			// Any visibility other than VISIBLE, including INVISIBLE, switches to VISIBLE. For
			// example, a row shown with details becomes GONE, and a second click shows it again.
			if (re_xiangxi.getVisibility() == View.VISIBLE) {
				re_xiangxi.setVisibility(View.GONE);
			} else {
				re_xiangxi.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_xiangxi")) {
			if (re_xiangxi.getVisibility() == View.VISIBLE) {
				re_xiangxi.setVisibility(View.GONE);
			} else {
				re_xiangxi.setVisibility(View.VISIBLE);
			}
		}

	}
}
