/*
 * Row for one cart store. It fills only the name field of item_name_price with store_name and
 * leaves the price and count fields untouched.
 */
package cn.jalsanor.view;

import android.content.Context;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONObject;

/**
 * 购物车中的一家店铺
 */
public class CartViewItem extends ItemView {

	public CartViewItem(Context context) {
		super(context, R.layout.item_name_price);
	}

	@Override
	public ItemView create(Context context) {
		return new CartViewItem(context);
	}

	@Override
	public void updateView(JSONObject item) {
		setText(R.id.tv_item_name, item.getString("store_name"));
	}
}
