/*
 * Drives the coupon and favorite screens against the test shop server. Each test logs in a seeded
 * user, then polls the main looper until the list adapter, filled asynchronously, appears. The
 * favorites test follows one row through several steps: opening its goods detail, a delete that
 * fails while requests go to a closed port, and a delete that succeeds. That last delete is then
 * checked in the list, in the server data and in a freshly opened screen.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsanor.activity.CouponActivity;
import cn.jalsanor.activity.FavoriteActivity;
import cn.jalsanor.activity.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class CouponFavoriteTest extends ShopTestBase {

	/**
	 * Asks the adapter for a new row view instead of reading the list's children, so the text is
	 * there without any layout pass. The result joins name and price with one space.
	 */
	private static String rowName(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_item_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_item_price)).getText();
	}

	@Test
	public void couponsOfTheUserAreListed() throws Exception {
		// User 1 is seeded with two coupons; user 3 in the next test is seeded with none.
		login("1");
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_coupons);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("满100减10元 ¥10", rowName(list, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_coupon_null).getVisibility());
	}

	@Test
	public void noCouponsShowsTheEmptyTip() throws Exception {
		login("3");
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		View tip = activity.findViewById(R.id.tv_coupon_null);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
	}

	@Test
	public void favoritesOpenDetailAndCancelRemovesTheRow() throws Exception {
		login("1");
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// The row carries the favorite's id as its view id and the goods id as its tag. 102 is the
		// favorite deleted later and looked for in the server data.
		assertEquals(102, row.getId());
		assertEquals("4", row.getTag());

		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		goods.findViewById(R.id.rl_back).performClick();
		assertTrue(goods.isFinishing());

		// The long-click handler returns true, consuming the event, and opens an alert whose first
		// item is the delete action.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
		// While requests go to a port nothing listens on, the delete fails: the request-error
		// toast shows, the dialog closes and all three rows stay.
		System.setProperty("http.proxyPort", closedPort());
		try {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			waitFor(() -> "请求出错".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarting the shop server in finally lets later requests reach it again, even if
			// the wait above fails.
			ShopServer.start();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		// The row goes only after the server answers, so the count is polled. The server data must
		// then no longer hold favorite 102.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(ShopServer.data().toJSONString().contains("\"favorites_id\":\"102\""));

		// A new screen reloads from the server, proving the delete was stored and not only removed
		// from the adapter.
		FavoriteActivity reopened = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView again = (ListView) reopened.findViewById(R.id.list);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(2, again.getAdapter().getCount());
	}
}
