/*
 * Lists shipping methods from the shippingArrayStr extra, each as name and fee. Picking one
 * recomputes the order amount through useFavorable and returns the chosen shipping id and name.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OrderShippingSelectActivity extends OrderSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList("配送方式", JSON.parseArray(getIntent().getStringExtra("shippingArrayStr")));
	}

	@Override
	protected String label(JSONObject item) {
		return item.getString("shipping_name") + "  ¥" + item.getString("shipping_fee");
	}

	@Override
	protected void onSelect(JSONObject item) {
		// An already chosen coupon is kept only when isUseCoupon is true; otherwise 0 is sent as
		// coupons.
		String coupons = getIntent().getBooleanExtra("isUseCoupon", false) ? getIntent().getStringExtra("coupons") : "0";
		useFavorable(item.getString("shipping_id"), coupons,
				new Intent().putExtra("shipping_id", item.getString("shipping_id"))
						.putExtra("shipping_name", item.getString("shipping_name")));
	}
}
