/*
 * Puts three lines in the order_pay layout under a title bar: the order number, the store and the
 * amount due, all read from string extras.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalsanor.R;

/**
 * 订单支付：显示订单号、店铺和金额
 */
public class OrderPayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.order_pay, "订单支付");
		Intent intent = getIntent();
		TextView tv_order_info = (TextView) findViewById(R.id.tv_order_info);
		// A missing extra appears as the text "null", because string concatenation turns a null
		// reference into "null".
		tv_order_info.setText("订单号：" + intent.getStringExtra("order_sn")
				+ "\n店铺：" + intent.getStringExtra("store_name")
				+ "\n应付金额：¥" + intent.getStringExtra("order_amount"));
	}
}
