/*
 * Launches LoadingActivity with a saved login and checks the whole start. Setup loads the login
 * into UserInfo, and a device record is posted to the shop server. After three seconds on the main
 * looper the screen starts JdscActivity and finishes. The main screen then registers itself as
 * App's base activity.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jalsanor.activity.JdscActivity;
import cn.jalsanor.activity.LoadingActivity;
import cn.jalsanor.util.domain.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

/**
 * The start: LoadingActivity as Android launches it, then the main screen.
 */
public class LaunchTest extends ShopTestBase {

	@Test
	public void launchLoadsLoginPostsDeviceAndOpensMainScreen() throws Exception {
		// Same preferences as ShopTestBase.login writes, so the loading screen reads user 2 as
		// logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putString("userName", "lin").putString("user_id", "2").commit();
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity loading = controller.get();
		assertTrue(UserInfo.getInstance().isLogin());
		assertEquals("2", UserInfo.getInstance().getUserId());

		// The device post completes on another thread, so the server's devices array is polled
		// until it holds one record.
		waitFor(() -> ShopServer.data().getJSONArray("devices").size() == 1);
		assertTrue(ShopServer.data().getJSONArray("devices").getJSONObject(0).containsKey("deviceid"));

		// Advances the paused main looper's clock by three seconds. This runs the loading screen's
		// timed start of the main screen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(JdscActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		JdscActivity main = Robolectric.buildActivity(JdscActivity.class, next).setup().get();
		assertSame(main, App.getInstance().getBaseActivity());
	}
}
