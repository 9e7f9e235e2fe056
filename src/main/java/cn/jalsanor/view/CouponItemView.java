/*
 * Row for one coupon in item_name_price. The name field gets coupon_name and the price field gets
 * coupon_money prefixed with ¥, so 10 shows as ¥10.
 */
package cn.jalsanor.view;

import android.content.Context;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONObject;

public class CouponItemView extends ItemView {

	public CouponItemView(Context context) {
		super(context, R.layout.item_name_price);
	}

	@Override
	public ItemView create(Context context) {
		return new CouponItemView(context);
	}

	@Override
	public void updateView(JSONObject item) {
		setText(R.id.tv_item_name, item.getString("coupon_name"));
		setText(R.id.tv_item_price, "¥" + item.getString("coupon_money"));
	}
}
