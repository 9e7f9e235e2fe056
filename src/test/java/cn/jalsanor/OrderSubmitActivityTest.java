/*
 * Drives the order confirmation screen for seeded users 1 and 2. It checks how the totals react to
 * shipping, coins, coupons and a change of address. Pickers run as real activities: pick builds
 * one from the intent the order screen started for a result, taps a row and hands the picker's
 * result back by hand. Submitting creates an order on the shop server and opens the pay screen
 * with the order's number and amount.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsanor.activity.OrderAddressSelectActivity;
import cn.jalsanor.activity.OrderCouponsSelectActivity;
import cn.jalsanor.activity.OrderGoodsSelectActivity;
import cn.jalsanor.activity.OrderPayActivity;
import cn.jalsanor.activity.OrderShippingSelectActivity;
import cn.jalsanor.activity.OrderSubmitActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * Order confirmation: totals, coin switch, pickers and submit.
 */
public class OrderSubmitActivityTest extends ShopTestBase {

	/**
	 * The screen counts as loaded once the amount label shows a ¥ value.
	 */
	private static OrderSubmitActivity open(String userId) throws Exception {
		login(userId);
		OrderSubmitActivity order = Robolectric.buildActivity(OrderSubmitActivity.class).setup().get();
		waitFor(() -> text(order, R.id.tv_goods_amount).startsWith("¥"));
		return order;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Clicks the order row that starts a picker, runs the picker, taps its row and hands its result back. */
	private static <T extends Activity> void pick(OrderSubmitActivity order, int rowId, Class<T> type, int row)
			throws Exception {
		order.findViewById(rowId).performClick();
		// The intent started for a result is kept; receiveResult later uses the same intent to
		// match the result to its request.
		IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
		T picker = Robolectric.buildActivity(type, started.intent).setup().get();
		// The picker's list may be missing or unfilled until its own request answers, so both are
		// polled.
		waitFor(() -> picker.findViewById(R.id.list) != null
				&& ((ListView) picker.findViewById(R.id.list)).getAdapter() != null);
		((ListView) picker.findViewById(R.id.list)).performItemClick(null, row, row);
		waitFor(picker::isFinishing);
		// Hands the picker's result code and intent to the order screen as if the picker had
		// returned. Idling the looper then lets the screen update before the caller's asserts.
		shadowOf(order).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosesShippingSubmitsAndOpensPayScreen() throws Exception {
		OrderSubmitActivity order = open("1");
		assertEquals("收货人：张伟", text(order, R.id.tv_show_name));
		// User 1 starts at 119.8 with no shipping charge. The second shipping row adds 8, so the
		// amount becomes 119.8 + 8 = 127.8.
		assertEquals("¥119.8", text(order, R.id.tv_goods_amount));

		pick(order, R.id.rl_shipping_layout, OrderShippingSelectActivity.class, 1);
		assertEquals("圆通快递", text(order, R.id.tv_shipping_type));
		assertEquals("+ ¥8", text(order, R.id.tv_shipping_count));
		assertEquals("¥127.8", text(order, R.id.tv_goods_amount));

		((TextView) order.findViewById(R.id.et_order_leave_msg)).setText("请尽快发货");
		order.findViewById(R.id.tv_submit_order).performClick();
		waitFor(order::isFinishing);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject created = ShopServer.data().getJSONArray("orders").getJSONObject(0);
		assertEquals("请尽快发货", created.getString("postscript"));
		assertEquals(created.getString("order_sn"), pay.getStringExtra("order_sn"));
		assertEquals("127.8", pay.getStringExtra("order_amount"));
		// The logged submit carries shipping quantity 2, matching the X2 shown for user 1's single
		// goods line.
		assertTrue(ShopServer.requests.toString().contains("&shipping_quantity=2&"));

		OrderPayActivity screen = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
		// The pay screen builds its info from the order_sn and order_amount extras plus the shop
		// name.
		assertEquals("订单号：" + created.getString("order_sn") + "\n店铺：嘉禾优选\n应付金额：¥127.8",
				text(screen, R.id.tv_order_info));
	}

	@Test
	public void coinSwitchOnThenOffRestoresTotals() throws Exception {
		OrderSubmitActivity order = open("1");
		// 500 coins are worth ¥5, so switching them on gives 119.8 - 5 = 114.8. Switching them off
		// must bring back 119.8, with the subtotal and zero shipping unchanged.
		assertEquals("可用积分500, 抵¥ 5", text(order, R.id.tv_credits_avaliable));
		assertEquals(View.GONE, shown(order, R.id.rl_credits_count));

		order.findViewById(R.id.rl_coin_layout).performClick();
		waitFor(() -> shown(order, R.id.rl_credits_count) == View.VISIBLE);
		assertEquals("- ¥5", text(order, R.id.tv_credits_count));
		assertEquals("¥114.8", text(order, R.id.tv_goods_amount));

		order.findViewById(R.id.rl_coin_layout).performClick();
		waitFor(() -> shown(order, R.id.rl_credits_count) == View.GONE);
		assertEquals("¥119.8", text(order, R.id.tv_goods_amount));
		assertEquals("¥119.8", text(order, R.id.tv_good_count));
		assertEquals("+ ¥0", text(order, R.id.tv_shipping_count));
	}

	@Test
	public void couponChoiceShowsCouponRowAndLowersAmount() throws Exception {
		OrderSubmitActivity order = open("1");
		assertEquals(View.GONE, shown(order, R.id.rl_coupon_count));

		// The first coupon takes 10 off, giving 119.8 - 10 = 109.8, and the coupon row hidden at
		// the start becomes visible.
		pick(order, R.id.rl_coupon_layout, OrderCouponsSelectActivity.class, 0);
		assertEquals("- 10", text(order, R.id.tv_coupon_type));
		assertEquals(View.VISIBLE, shown(order, R.id.rl_coupon_count));
		assertEquals("- ¥10", text(order, R.id.tv_coupon_count));
		assertEquals("¥109.8", text(order, R.id.tv_goods_amount));
	}

	@Test
	public void addressInAnotherRegionNeedsShippingChosenAgain() throws Exception {
		OrderSubmitActivity order = open("1");
		pick(order, R.id.rl_shipping_layout, OrderShippingSelectActivity.class, 1);
		// The second address lies in another region. Choosing it resets shipping to the
		// please-choose label, so the earlier 8 no longer applies.
		pick(order, R.id.rl_address_layout, OrderAddressSelectActivity.class, 1);
		assertEquals("张伟", text(order, R.id.tv_show_name));
		assertEquals("上海市 浦东新区世纪大道100号5层", text(order, R.id.tv_show_address));
		assertEquals("请选择", text(order, R.id.tv_shipping_type));

		// Without shipping, submit stops at a toast before any confirm_order request is sent, and
		// the screen stays open.
		order.findViewById(R.id.tv_submit_order).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择快递方式", ShadowToast.getTextOfLatestToast());
		assertFalse(ShopServer.requests.toString().contains("order/confirm_order"));
		assertFalse(order.isFinishing());

		// The same second shipping row is now a different courier at 10.5, giving 119.8 + 10.5 =
		// 130.3 as the amount passed to the pay screen.
		pick(order, R.id.rl_shipping_layout, OrderShippingSelectActivity.class, 1);
		assertEquals("中通快递", text(order, R.id.tv_shipping_type));
		assertEquals("+ ¥10.5", text(order, R.id.tv_shipping_count));
		order.findViewById(R.id.tv_submit_order).performClick();
		waitFor(order::isFinishing);
		assertEquals("130.3", shadowOf(order).getNextStartedActivity().getStringExtra("order_amount"));
	}

	@Test
	public void oneGoodsAndSeveralGoodsLayouts() throws Exception {
		// One goods line shows the single-goods layout with name and X quantity.
		OrderSubmitActivity one = open("1");
		assertEquals(View.VISIBLE, shown(one, R.id.rl_one_goods));
		assertEquals(View.GONE, shown(one, R.id.rl_more_goods));
		assertEquals("五常有机大米 5kg", text(one, R.id.tv_goods_name));
		assertEquals("X2", text(one, R.id.tv_goods_count));

		// User 2's three goods lines, seven units in all, show the several-goods layout totalling
		// 351. Tapping it opens a list of the three lines.
		OrderSubmitActivity more = open("2");
		assertEquals(View.GONE, shown(more, R.id.rl_one_goods));
		assertEquals(View.VISIBLE, shown(more, R.id.rl_more_goods));
		assertEquals("共7件", text(more, R.id.tv_more_goods_count));
		assertEquals("¥351", text(more, R.id.tv_goods_amount));

		more.findViewById(R.id.rl_more_goods).performClick();
		Intent list = shadowOf(more).getNextStartedActivity();
		OrderGoodsSelectActivity goods = Robolectric.buildActivity(OrderGoodsSelectActivity.class, list).setup().get();
		assertEquals(3, ((ListView) goods.findViewById(R.id.list)).getAdapter().getCount());
	}
}
