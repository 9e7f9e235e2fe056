/*
 * Lists the user's saved delivery addresses fetched from the server. Picking one requests the
 * shipping options for that address's region and returns that reply, together with the address
 * details, to the caller.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.http.AjaxCallBack;

public class OrderAddressSelectActivity extends OrderSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showList runs only after this request succeeds; on failure a toast appears and no layout
		// is ever set.
		http.get("http://shop.example/mobile/index.php?app=address&act=index&user_id="
				+ UserInfo.getInstance().getUserId(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				showList("收货地址", JSON.parseObject(t).getJSONArray("data"));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ShowToastUtil.showToast(OrderAddressSelectActivity.this, "服务器繁忙，请重试");
			}
		});
	}

	@Override
	protected String label(JSONObject item) {
		// The label has two lines: consignee, two spaces and phone, then the region name followed
		// directly by the street address.
		return item.getString("consignee") + "  " + item.getString("phone_mob") + "\n"
				+ item.getString("region_name") + item.getString("address");
	}

	/**
	 * 选择地址后取该地区的快递方式
	 */
	@Override
	protected void onSelect(JSONObject item) {
		// region_id goes both into the shipping request and into the result extras.
		returnReply("http://shop.example/mobile/index.php?app=order&act=get_shipping&region_id="
				+ item.getString("region_id"), new Intent().putExtra("consignee", item.getString("consignee"))
				.putExtra("telephone", item.getString("phone_mob"))
				.putExtra("address", item.getString("region_name") + item.getString("address"))
				.putExtra("addr_id", item.getString("addr_id"))
				.putExtra("region_id", item.getString("region_id")));
	}
}
