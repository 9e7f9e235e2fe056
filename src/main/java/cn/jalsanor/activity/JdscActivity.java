/*
 * Tab screen that registers itself as App's base activity and keeps its TabHost in a public field,
 * which the tests read.
 */
package cn.jalsanor.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import cn.jalsanor.App;

public class JdscActivity extends TabActivity {

	public TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setBaseActivity(this);
		tabHost = getTabHost();
	}
}
