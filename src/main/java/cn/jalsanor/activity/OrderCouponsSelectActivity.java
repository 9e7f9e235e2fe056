/*
 * Shows the coupons passed in the couponArrayStr extra. Choosing one asks the server to recompute
 * the order amount with that coupon, then returns the coupon's money, type id and serial number.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OrderCouponsSelectActivity extends OrderSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList("优惠券", JSON.parseArray(getIntent().getStringExtra("couponArrayStr")));
	}

	@Override
	protected String label(JSONObject item) {
		return item.getString("coupon_name") + "  ¥" + item.getString("coupon_money");
	}

	@Override
	protected void onSelect(JSONObject item) {
		// The caller's shipping_id is reused only when isShippingSelected is true; otherwise 0 is
		// sent.
		String shippingId = getIntent().getBooleanExtra("isShippingSelected", false) ? getIntent().getStringExtra("shipping_id") : "0";
		useFavorable(shippingId, item.getString("coupon_type_id"),
				new Intent().putExtra("couponMoney", item.getString("coupon_money"))
						.putExtra("coupon_type_id", item.getString("coupon_type_id"))
						.putExtra("coupon_sn", item.getString("coupon_sn")));
	}
}
