/*
 * Tests the cart quantity editor and the leave-message screen, each starting from a seeded login.
 * The quantity tests open the editor with the extras of one cart line and check both the immediate
 * validation toast and the server's stock answer. The message tests submit through the shop
 * server, check the stored message and drive the call and chat dialogs. One test points requests
 * at a local server that returns an HTML error page, to see the failure toast.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsanor.activity.EditNumActivity;
import cn.jalsanor.activity.LeaveMessageActivity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.wpa.WPA;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class EditNumLeaveMessageTest extends ShopTestBase {

	private EditNumActivity editNum() {
		login("2");
		Intent intent = new Intent().putExtra("shopping_id", 2002).putExtra("num", 1).putExtra("price", 128f)
				.putExtra("goods_id", "3");
		return Robolectric.buildActivity(EditNumActivity.class, intent).setup().get();
	}

	@Test
	public void addingOneUpdatesTheCart() throws Exception {
		EditNumActivity activity = editNum();
		activity.findViewById(R.id.tv_edit_add).performClick();
		assertEquals("2", ((EditText) activity.findViewById(R.id.edit_goods_num)).getText().toString());
		// Confirming posts the quantity and the screen finishes once the answer is handled. The
		// test therefore polls isFinishing before checking the toast and the stored quantity of 2.
		activity.findViewById(R.id.confirm_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("修改宝贝数量成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.data().toJSONString().contains("\"quantity\":\"2\""));
	}

	@Test
	public void emptyOrAboveStockQuantityIsRefused() throws Exception {
		EditNumActivity activity = editNum();
		EditText quantity = (EditText) activity.findViewById(R.id.edit_goods_num);
		// An empty field gives its toast at once and the screen stays open, so these assertions
		// need no wait.
		quantity.setText("");
		activity.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入宝贝数量", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 999 gets past the empty check but is refused for low stock by the answer. The screen
		// still finishes after showing the stock toast.
		quantity.setText("999");
		activity.findViewById(R.id.confirm_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("亲，库存不足哦", ShadowToast.getTextOfLatestToast());
	}

	private LeaveMessageActivity leaveMessage() throws Exception {
		login("1");
		LeaveMessageActivity activity = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		// Waits until the server has logged more than one request: the login's own start-up
		// request plus the one this screen makes when it opens.
		waitFor(() -> ShopServer.requests.size() > 1);
		return activity;
	}

	@Test
	public void messageIsStoredAndServiceDialogsCallAndChat() throws Exception {
		LeaveMessageActivity activity = leaveMessage();
		((EditText) activity.findViewById(R.id.et_msg_title)).setText("发货");
		((EditText) activity.findViewById(R.id.et_message)).setText("什么时候发货？");
		activity.findViewById(R.id.ll_submit).performClick();
		// String.valueOf turns the toast's CharSequence into a String so equals compares text;
		// with no toast yet it reads as "null" and the wait goes on.
		waitFor(() -> "提交留言成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The first stored online message carries the typed title.
		assertEquals("发货", ShopServer.data().getJSONArray("online_messages").getJSONObject(0).getString("title"));

		// The phone row opens a confirm dialog whose OK button starts an ACTION_CALL intent with a
		// tel: URI.
		activity.findViewById(R.id.tel_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_call_ok).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-820-8820", call.getDataString());

		// The service row lists two service accounts. Tapping the second opens a WPA conversation
		// whose recorded entry starts with that account's number and a colon.
		activity.findViewById(R.id.service_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView qq = (ListView) dialog.findViewById(R.id.lv_qq_service);
		assertEquals(2, qq.getAdapter().getCount());
		View row = qq.getAdapter().getView(1, null, qq);
		assertEquals("客服2:67890", ((TextView) row.findViewById(R.id.tv_qq_item)).getText().toString());
		qq.performItemClick(row, 1, 1);
		assertTrue(WPA.conversations.get(WPA.conversations.size() - 1).startsWith("67890: "));
	}

	@Test
	public void serverErrorPageRepliesShowTheSubmitFailure() throws Exception {
		login("1");
		// Counts every request the local server receives, whatever its path.
		AtomicInteger asked = new AtomicInteger();
		HttpServer php = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		php.createContext("/", ex -> {
			asked.incrementAndGet();
			// Every path gets status 200 with an HTML error page instead of JSON, so the failure
			// has to come from the body, not the status.
			byte[] page = "<br />\n<b>Fatal error</b>: Allowed memory size exhausted".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		php.start();
		// Points the app's HTTP proxy at this server, so both the screen's start-up request and
		// the submit reach it. The login above ran before this, so its request is not counted.
		System.setProperty("http.proxyPort", String.valueOf(php.getAddress().getPort()));
		try {
			LeaveMessageActivity activity = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
			// Exactly one request arrives when the screen opens, and it is seen before the fields
			// are filled.
			waitFor(() -> asked.get() == 1);
			((EditText) activity.findViewById(R.id.et_msg_title)).setText("发货");
			((EditText) activity.findViewById(R.id.et_message)).setText("什么时候发货？");
			activity.findViewById(R.id.ll_submit).performClick();
			waitFor(() -> "提交留言失败，请重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Stops the local server at once and restarts the shop server, so later requests are
			// answered again.
			php.stop(0);
			ShopServer.start();
		}
	}

	@Test
	public void emptyTitleOrMessageIsNotPosted() throws Exception {
		LeaveMessageActivity activity = leaveMessage();
		((EditText) activity.findViewById(R.id.et_message)).setText("你好");
		activity.findViewById(R.id.ll_submit).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_msg_title)).setText("标题");
		((EditText) activity.findViewById(R.id.et_message)).setText(" ");
		activity.findViewById(R.id.ll_submit).performClick();
		assertEquals("留言信息不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShopServer.requests.toString().contains("online_message"));
	}
}
