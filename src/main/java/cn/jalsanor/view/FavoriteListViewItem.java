/*
 * Row for one favourite goods item, showing its name and its ¥-prefixed price.
 */
package cn.jalsanor.view;

import android.content.Context;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONObject;

/**
 * 收藏的商品：view id 为 favorites_id，tag 为 goods_id
 */
public class FavoriteListViewItem extends ItemView {

	public FavoriteListViewItem(Context context) {
		super(context, R.layout.item_name_price);
	}

	@Override
	public ItemView create(Context context) {
		return new FavoriteListViewItem(context);
	}

	@Override
	public void updateView(JSONObject item) {
		// A missing favorites_id makes getIntValue give 0, so the row's id becomes 0; goods_id is
		// kept as the tag.
		setId(item.getIntValue("favorites_id"));
		setTag(item.getString("goods_id"));
		setText(R.id.tv_item_name, item.getString("goods_name"));
		setText(R.id.tv_item_price, "¥" + item.getString("price"));
	}
}
