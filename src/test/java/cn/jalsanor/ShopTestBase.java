/*
 * Holds what every shop test shares: a login saved as a session, a port that refuses connections
 * for failing requests, and a wait that runs the main looper until answers from other threads
 * arrive.
 */
package cn.jalsanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.jalsanor.activity.LoadingActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/**
 * Starts the shop server replacement with fresh seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	@Before
	public void startShop() {
		// start comes before reset. Tests that redirect the proxy call start again in finally so
		// that later requests reach the server.
		ShopServer.start();
		ShopServer.reset();
	}

	/** Saves the login as the app keeps it and lets LoadingActivity load it, as at a start. */
	protected static void login(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putString("userName", "user" + userId).putString("user_id", userId)
				.commit();
		// Only create() runs, which lets LoadingActivity read the saved login without going on to
		// the main screen.
		Robolectric.buildActivity(LoadingActivity.class).create();
	}

	/** A port that nothing listens on, for requests that fail. */
	protected static String closedPort() throws IOException {
		// Port 0 lets the system choose a free port. The socket closes on leaving the block, so
		// nothing listens on the returned port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling plus a 10 ms sleep, about 5 s. A final check makes a miss
		// fail with "timed out".
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}
}
