/*
 * Read-only list of the order's goods from the goodsArrayStr extra, with labels such as "name  X2
 * ¥59.9"; onSelect is not overridden, so tapping a row does nothing.
 */
package cn.jalsanor.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OrderGoodsSelectActivity extends OrderSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList("商品清单", JSON.parseArray(getIntent().getStringExtra("goodsArrayStr")));
	}

	@Override
	protected String label(JSONObject item) {
		return item.getString("goods_name") + "  X" + item.getString("quantity") + "  ¥" + item.getString("price");
	}
}
