/*
 * Holds process-wide state. onCreate stores the running instance in a static field and also hands
 * it to BaseActivity.application, so both App.getInstance() and activities can reach it.
 * JdscActivity registers itself as the base activity, and ActivityQueue keeps activities in the
 * order put was called.
 */
package cn.jalsanor;

import android.app.Activity;
import android.app.Application;

import cn.jalsanor.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	/**
	 * Null until onCreate runs; the platform creates the Application before any activity.
	 */
	private static App instance;
	private ActivityQueue queue = new ActivityQueue();
	private Activity baseActivity;
	private String goodsId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		BaseActivity.application = this;
	}

	public static App getInstance() {
		return instance;
	}

	public ActivityQueue getQueueInstance() {
		return queue;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public Activity getBaseActivity() {
		return baseActivity;
	}

	public void setBaseActivity(Activity baseActivity) {
		this.baseActivity = baseActivity;
	}

	/**
	 * 打开过的页面
	 */
	public static class ActivityQueue {
		private List<Activity> activities = new ArrayList<Activity>();

		public void put(Activity activity) {
			activities.add(activity);
		}
	}
}
