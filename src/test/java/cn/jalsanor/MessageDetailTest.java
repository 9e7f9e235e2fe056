/*
 * Starts each message detail screen directly, with the extras the message list passes, and checks
 * what it shows. The HTML screen wraps the content in a body element for its WebView and turns a
 * goods link into a GoodsDetailActivity start carrying the goods id. The type-2 screen parses a
 * JSON goods array from its extras into a grid and reports the message as read to the server.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.jalsanor.activity.GoodsDetailActivity;
import cn.jalsanor.activity.MessageDetaiActivity;
import cn.jalsanor.activity.MessageDetailType2Activity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/**
 * The two message detail screens: HTML content with goods links, and a grid of goods.
 */
public class MessageDetailTest extends ShopTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsContentAndGoodsLinkOpensGoods() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetaiActivity.class)
				.putExtra("id", "13").putExtra("time", "2026-11-13 10:13").putExtra("title", "年终回馈大促")
				.putExtra("content", "<p>年终回馈大促</p><a href=\"http://shop.example/goods/7\">查看商品</a>");
		MessageDetaiActivity activity = Robolectric.buildActivity(MessageDetaiActivity.class, intent).setup().get();
		assertEquals("年终回馈大促", text(activity, R.id.message_title));
		assertEquals("2026-11-13 10:13", text(activity, R.id.time));
		WebView web = activity.findViewById(R.id.webview);
		// Robolectric's WebView records the last loadDataWithBaseURL call, so the test checks the
		// markup handed to it rather than any rendering.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.contains("<body><p>年终回馈大促</p><a href=\"http://shop.example/goods/7\">查看商品</a></body>"));

		// Calling the client's shouldOverrideUrlLoading directly acts as a link tap. It returns
		// true, and the 7 from /goods/7 becomes the goods_id extra.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/goods/7"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("goods_id"));
	}

	@Test
	public void type2ShowsGoodsGridAndTellsServerItWasRead() throws Exception {
		// Two goods in the JSON, so the grid must show two cells. The second cell reads the name,
		// a newline, then ¥ and its fenxiao_price.
		String data = "[{\"default_image\":\"http://shop.example/img/1.png\",\"fenxiao_price\":\"59.9\",\"goods_id\":\"1\","
				+ "\"goods_name\":\"五常有机大米 5kg\"},{\"default_image\":\"http://shop.example/img/4.png\","
				+ "\"fenxiao_price\":\"89.5\",\"goods_id\":\"4\",\"goods_name\":\"特级初榨橄榄油 1L\"}]";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailType2Activity.class)
				.putExtra("id", "21").putExtra("data", data).putExtra("time", "2026-11-20 09:00")
				.putExtra("title", "好物推荐");
		MessageDetailType2Activity activity = Robolectric.buildActivity(MessageDetailType2Activity.class, intent)
				.setup().get();
		assertEquals("好物推荐", text(activity, R.id.message_title));
		assertEquals("2026-11-20 09:00", text(activity, R.id.time));
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gridview)).getRefreshableView();
		assertEquals(2, grid.getAdapter().getCount());
		TextView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.text);
		assertEquals("特级初榨橄榄油 1L\n¥89.5", cell.getText().toString());

		// The read report goes out in the background, so the request log is polled for readMessage
		// with id 21 and is_parent=0.
		waitFor(() -> ShopServer.requests.stream().anyMatch(r -> r.contains("/readMessage/21?is_parent=0")));
	}
}
