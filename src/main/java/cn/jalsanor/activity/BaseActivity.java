/*
 * Base for the app's screens. onCreate publishes the App and the newest screen in static fields,
 * and setContentWithTitle sets a layout whose back area closes the screen.
 */
package cn.jalsanor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalsanor.App;
import cn.jalsanor.R;

public class BaseActivity extends Activity {

	public static App application;
	/**
	 * Every BaseActivity onCreate overwrites this, so it points at the most recently created
	 * screen.
	 */
	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (App) getApplication();
		mContext = this;
	}

	/**
	 * 设置带标题栏的布局，返回键关闭页面
	 */
	protected void setContentWithTitle(int layoutId, String title) {
		// This must come first, and the layout must contain title_view and rl_back, or the lookups
		// below return null.
		setContentView(layoutId);
		((TextView) findViewById(R.id.title_view)).setText(title);
		View rl_back = findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
