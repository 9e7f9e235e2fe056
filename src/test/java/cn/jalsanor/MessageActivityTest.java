/*
 * Opens the message list through its pull-to-refresh container and checks page loading against the
 * shop server's seeded messages. The first page gives ten rows, and a pull inserts the next page's
 * three above them. pagesAsked reads the server's request log to prove which pages were fetched
 * and in what order. With no active network a new screen shows the saved first page without asking
 * the server; after a failed pull, the next pull asks for page 2 again.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsanor.activity.MessageActivity;
import cn.jalsanor.activity.MessageDetaiActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * The message list: pages from the server, pull down for the next one, page 1 cached for offline use.
 */
public class MessageActivityTest extends ShopTestBase {

	private static MessageActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	private static ListView list(MessageActivity activity) {
		// The rows live in the inner list that the container wraps, not in the container found by
		// id.
		return ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
	}

	private static int rows(MessageActivity activity) {
		ListView list = list(activity);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(MessageActivity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down at y 10 and then a move at y 200, a 190 px drop past the container's 100 px
	 * threshold, while the list is at its top. The refresh fires on the move, so no up event is
	 * sent.
	 */
	private static void pull(MessageActivity activity) {
		View view = activity.findViewById(R.id.message_list);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
	}

	/** The page numbers the server was asked for, in order. */
	private static List<String> pagesAsked() {
		List<String> pages = new ArrayList<>();
		// Iterates under the list's own lock, so requests logged while the test reads do not
		// change it mid-loop.
		synchronized (ShopServer.requests) {
			for (String r : ShopServer.requests) {
				if (r.startsWith("message/get_message_list?")) {
					// Replaces the whole request with the digits after page=; for example
					// "message/get_message_list?page=2&size=10" gives "2". A request with no page
					// parameter would be kept whole.
					pages.add(r.replaceAll(".*[?&]page=(\\d+).*", "$1"));
				}
			}
		}
		return pages;
	}

	@Test
	public void showsFirstPageAndImageTapOpensDetail() throws Exception {
		MessageActivity activity = open();
		waitFor(() -> rows(activity) == 10);
		// newest at the bottom: ids 4 (top) .. 13
		assertEquals("橄榄油买一送一", text(row(activity, 0), R.id.title));
		View last = row(activity, 9);
		assertEquals("年终回馈大促", text(last, R.id.title));
		assertEquals("2026-11-13 10:13", text(last, R.id.time));

		// Tapping a row's image area opens the detail screen with id, time, title and content as
		// string extras. The content must equal the seeded message at index 12, the 13th.
		last.findViewById(R.id.img_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDetaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13", next.getStringExtra("id"));
		assertEquals("2026-11-13 10:13", next.getStringExtra("time"));
		assertEquals("年终回馈大促", next.getStringExtra("title"));
		assertEquals(ShopServer.data().getJSONArray("messages").getJSONObject(12).getString("content"),
				next.getStringExtra("content"));
	}

	@Test
	public void pullAppendsNextPageAboveTheFirst() throws Exception {
		MessageActivity activity = open();
		waitFor(() -> rows(activity) == 10);
		pull(activity);
		// Page 2 brings three older messages inserted above the ten. Row 0 becomes an older
		// message and the newest moves to row 12.
		waitFor(() -> rows(activity) == 13);
		assertEquals("双十一预热开启", text(row(activity, 0), R.id.title));
		assertEquals("年终回馈大促", text(row(activity, 12), R.id.title));
		assertEquals(List.of("1", "2"), pagesAsked());
	}

	@Test
	public void offlineReadsBackTheSavedFirstPage() throws Exception {
		MessageActivity online = open();
		waitFor(() -> rows(online) == 10);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat itself as offline. The new screen is filled
		// from the saved first page before any wait, and page 1 is not requested a second time.
		shadowOf(cm).setActiveNetworkInfo(null);

		MessageActivity offline = open();
		assertEquals(10, rows(offline));
		assertEquals("2026-11-04 10:04", text(row(offline, 0), R.id.time));
		assertEquals("橄榄油买一送一", text(row(offline, 0), R.id.title));
		assertEquals("2026-11-13 10:13", text(row(offline, 9), R.id.time));
		assertEquals(List.of("1"), pagesAsked());
	}

	@Test
	public void failedPullToastsAndAsksForTheSamePageAgain() throws Exception {
		MessageActivity activity = open();
		waitFor(() -> rows(activity) == 10);
		// During this pull requests go to a closed port, giving the server-error toast while the
		// ten rows stay.
		System.setProperty("http.proxyPort", closedPort());
		try {
			pull(activity);
			waitFor(() -> "服务器出错了，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ShopServer.start();
		}
		assertEquals(10, rows(activity));

		// This pull fires only if the failure ended the refresh, since the container ignores pulls
		// while refreshing. The failed request never reached the server, so the log reads 1, 2.
		pull(activity);
		waitFor(() -> rows(activity) == 13);
		assertEquals(List.of("1", "2"), pagesAsked());
	}
}
