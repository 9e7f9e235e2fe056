/*
 * Robolectric tests that build the tab screen and drive the category, home, message, cart and
 * gallery adapters against it. They check row text, child counts, ids and tab navigation. Each
 * test gets a fresh JdscActivity and a LinearLayout passed as the parent for rows.
 */
package cn.jalsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsanor.activity.GoodsListActivity;
import cn.jalsanor.activity.JdscActivity;
import cn.jalsanor.adapter.ExpandListViewAdapter;
import cn.jalsanor.adapter.ExpandListViewAdapter2;
import cn.jalsanor.adapter.ExpandableListAdapter;
import cn.jalsanor.adapter.GalleryAdapter;
import cn.jalsanor.adapter.GoodTPGalleryAdapter;
import cn.jalsanor.adapter.GridViewAdapter2;
import cn.jalsanor.adapter.MessageAdapter;
import cn.jalsanor.domain.MessageBean;
import cn.jalsanor.util.Common;
import cn.jalsanor.util.domain.ImageResource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdaptersTest extends ShopTestBase {

	private static final String IMG = "http://shop.example/img/1.png";
	private JdscActivity main;
	private LinearLayout parent;

	@Before
	public void startMainScreen() {
		// setup takes the activity through create, start and resume, so it has registered itself
		// as App's base activity before any adapter is built.
		main = Robolectric.buildActivity(JdscActivity.class).setup().get();
		parent = new LinearLayout(main);
	}

	/**
	 * Reads the text of the TextView with the given id inside view; a missing id fails the test.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void assertGoodsListTab() {
		assertEquals("goodslist", main.tabHost.getCurrentTabTag());
		// Checks that the current tab's content intent targets GoodsListActivity, not only that
		// the tag matches.
		Intent content = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(GoodsListActivity.class.getName(), content.getComponent().getClassName());
	}

	@Test
	public void categoriesShowNamesAndOpenTheGoodsListTab() {
		ExpandListViewAdapter adapter = new ExpandListViewAdapter(main);
		adapter.setData(JSON.parseArray("[{cate_id:1,cate_name:'食品',picture:'" + IMG + "',sub_cate_list:["
				+ "{cate_id:11,cate_name:'大米',picture:'" + IMG + "'},{cate_id:12,cate_name:'牛奶',picture:'" + IMG
				+ "'}]},{cate_id:2,cate_name:'茶叶',picture:'" + IMG + "',sub_cate_list:[]}]"));
		assertEquals("食品", text(adapter.getGroupView(0, false, null, parent), R.id.category_item_name));
		assertEquals("茶叶", text(adapter.getGroupView(1, false, null, parent), R.id.category_item_name));
		// Group 0 has two sub-categories but one child, because both sit in a single grid row;
		// group 1's empty list gives no child.
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(0, adapter.getChildrenCount(1));

		GridView grid = (GridView) adapter.getChildView(0, 0, true, null, parent).findViewById(R.id.GridView_toolbar);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("牛奶", text(cell, R.id.text));
		// Clicking the second cell, whose cate_id is 12, must store "12" and switch to the
		// goodslist tab.
		grid.performItemClick(cell, 1, 1);
		assertEquals("12", Common.PUBLIC_ID);
		assertGoodsListTab();

		// Expanding a group with no sub-categories acts like a click: its id 2 is stored and the
		// goods list tab opens.
		adapter.onGroupExpanded(1);
		assertEquals("2", Common.PUBLIC_ID);
		assertGoodsListTab();
	}

	@Test
	public void homeCategoryShowsGoodsNamesAndImages() {
		ExpandListViewAdapter2 adapter = new ExpandListViewAdapter2(main);
		adapter.setData(JSON.parseObject("{new_list:[{goods_name:'龙井',default_image:'" + IMG
				+ "'},{goods_name:'蜂蜜',default_image:'" + IMG + "'}]}"));
		assertEquals("龙井", text(adapter.getGroupView(0, false, null, parent), R.id.category_item_name));
		assertEquals("蜂蜜", text(adapter.getGroupView(1, false, null, parent), R.id.category_item_name));
		// Each goods in new_list becomes a group, and the first child row holds one image per
		// goods, so two goods give two images.
		assertEquals(2, adapter.getGroupCount());
		ViewGroup row = (ViewGroup) adapter.getChildView(0, 0, true, null, parent);
		assertEquals(2, row.getChildCount());

		// The old row is passed back as convertView after new data, which checks that it is
		// refilled with one image rather than added to.
		adapter.setData(JSON.parseObject("{new_list:[{goods_name:'枸杞',default_image:'" + IMG + "'}]}"));
		assertEquals(1, ((ViewGroup) adapter.getChildView(0, 0, true, row, parent)).getChildCount());
	}

	@Test
	public void messageRowsFollowNewData() {
		MessageBean first = new MessageBean();
		first.setId("1");
		first.setTitle("新品上架");
		MessageBean second = new MessageBean();
		second.setId("2");
		second.setTitle("限时折扣");
		MessageAdapter adapter = new MessageAdapter(main, Arrays.asList(first));
		assertEquals("新品上架", text(adapter.getView(0, null, parent), R.id.title));
		// The same adapter must show the replacement list after setData.
		adapter.setData(Arrays.asList(second));
		assertEquals("限时折扣", text(adapter.getView(0, null, parent), R.id.title));
	}

	@Test
	public void cartGivesOneChildPerGoods() {
		ExpandableListAdapter adapter = new ExpandableListAdapter(JSON.parseArray("[{store_name:'嘉禾优选',goods:["
				+ "{goods_name:'大米',price:'59.9',quantity:'2'},{goods_name:'牛奶',price:'45',quantity:'1'}]},"
				+ "{store_name:'西湖茶社',goods:[{goods_name:'龙井',price:'36',quantity:'3'}]}]"), main);
		// Children per store follow its goods array: two for the first store, one for the second.
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("西湖茶社", text(adapter.getGroupView(1, false, null, parent), R.id.tv_item_name));
		View goods = adapter.getChildView(0, 1, false, null, parent);
		// The second goods of the first store shows its name, ¥-prefixed price and X-prefixed
		// quantity.
		assertEquals("牛奶 ¥45 X1", text(goods, R.id.tv_item_name) + " " + text(goods, R.id.tv_item_price) + " "
				+ text(goods, R.id.tv_item_num));
	}

	@Test
	public void galleriesShowImagesAndMapPositions() throws Exception {
		ImageResource image = new ImageResource();
		image.setOrginUrl(IMG);
		GalleryAdapter gallery = new GalleryAdapter(main, Arrays.asList(image, image));
		assertEquals(2, gallery.getCount());
		ImageView product = (ImageView) gallery.getView(1, null, parent).findViewById(R.id.imgProduct);
		// Images load in the background, so the test waits until a drawable appears.
		waitFor(() -> product.getDrawable() != null);

		GoodTPGalleryAdapter goods = new GoodTPGalleryAdapter(main);
		goods.setRes(JSON.parseArray("[{image_url:'" + IMG + "',goods_id:5},{image_url:'" + IMG
				+ "',goods_id:7},{image_url:'" + IMG + "',goods_id:9}]"));
		// Position 4 over three images lands on the second entry (4 mod 3 = 1), whose goods_id 7
		// becomes the view id.
		assertEquals(7, goods.getView(4, null, parent).getId());
	}

	@Test
	public void categoryGridTagsCellsWithTheirIds() {
		GridViewAdapter2 adapter = new GridViewAdapter2(main);
		JSONArray data = new JSONArray();
		// Six categories with string ids "1" to "6"; position 3 is the fourth, so its tag is "4".
		for (int i = 1; i <= 6; i++) {
			data.add(JSON.parseObject("{cate_id:'" + i + "',cate_name:'分类" + i + "'}"));
		}
		adapter.setData(data);
		View cell = adapter.getView(3, null, parent);
		// The tag holds the id exactly as the JSON string, not as an int.
		assertEquals("4", cell.getTag());
		assertEquals("分类4", text(cell, R.id.text));
	}
}
