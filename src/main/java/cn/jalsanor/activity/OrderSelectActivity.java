/*
 * Shared base for the order-confirmation pickers. A subclass calls showList with a title and a
 * JSON array, supplies label to render each row, and may override onSelect to react to a tap.
 * Choices that change the order go through useFavorable or returnReply. Both fetch a server reply
 * and finish with result code 1, carrying that reply as returnObj plus the subclass's own extras.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jalsanor.R;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 确认订单的选择页面：地址、快递、优惠券、商品清单
 */
public abstract class OrderSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected FinalHttp http = new FinalHttp();
	/**
	 * showList sets this and onItemClick indexes it by row position, so showList must run before
	 * any tap is handled.
	 */
	private JSONArray items;

	protected void showList(String title, JSONArray items) {
		setContentWithTitle(R.layout.select_list, title);
		this.items = items;
		List<String> labels = new ArrayList<String>();
		// Row i shows the label of element i, so adapter positions match indices in items.
		for (int i = 0; i < items.size(); i++) {
			labels.add(label(items.getJSONObject(i)));
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
	}

	protected abstract String label(JSONObject item);

	/**
	 * The default does nothing, so pickers that only display data need not override it.
	 */
	protected void onSelect(JSONObject item) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onSelect(items.getJSONObject(position));
	}

	/**
	 * 按选择的快递和优惠券，连同订单页的积分状态重新计算金额
	 */
	protected void useFavorable(String shippingId, String coupons, Intent result) {
		Intent order = getIntent();
		boolean isUseCoin = order.getBooleanExtra("isUseCoin", false);
		// Coin values come from the order page only when isUseCoin is true; otherwise both
		// coin_money and coin are sent as 0.
		String url = "http://shop.example/mobile/index.php?"
				+ "app=order&act=useFavorable&user_id=" + UserInfo.getInstance().getUserId()
				+ "&coin_money=" + (isUseCoin ? order.getStringExtra("coin_money") : "0")
				+ "&coin=" + (isUseCoin ? order.getStringExtra("coin") : "0")
				+ "&region_id=" + order.getStringExtra("region_id")
				+ "&shipping_id=" + shippingId + "&coupons=" + coupons
				+ "&surplus=" + order.getStringExtra("surplus");
		returnReply(url, result);
	}

	/**
	 * 请求成功后把回复作为 returnObj 返回订单页
	 */
	protected void returnReply(String url, final Intent result) {
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The result code is 1, not RESULT_OK. On failure the screen stays open, so the
				// user can pick again.
				setResult(1, result.putExtra("returnObj", t));
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ShowToastUtil.showToast(OrderSelectActivity.this, "服务器繁忙，请重试");
			}
		});
	}
}
