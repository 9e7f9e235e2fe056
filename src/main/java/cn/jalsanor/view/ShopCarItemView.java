/*
 * Row for one cart goods item filling name, price and quantity, so price "45" and quantity "1"
 * show as ¥45 and X1.
 */
package cn.jalsanor.view;

import android.content.Context;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONObject;

/**
 * 购物车中的一件商品
 */
public class ShopCarItemView extends ItemView {

	public ShopCarItemView(Context context) {
		super(context, R.layout.item_name_price);
	}

	@Override
	public ItemView create(Context context) {
		return new ShopCarItemView(context);
	}

	@Override
	public void updateView(JSONObject item) {
		setText(R.id.tv_item_name, item.getString("goods_name"));
		setText(R.id.tv_item_price, "¥" + item.getString("price"));
		setText(R.id.tv_item_num, "X" + item.getString("quantity"));
	}
}
