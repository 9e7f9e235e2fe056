/*
 * Shows the title_bar layout titled for the goods list; its back area closes the screen.
 */
package cn.jalsanor.activity;

import android.os.Bundle;

import cn.jalsanor.R;

public class GoodsListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.title_bar, "商品列表");
	}
}
