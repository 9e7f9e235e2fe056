/*
 * Shows a message whose payload is a JSON array of goods, rendered as a fixed grid with a
 * CategoryGridviewAdapter. The title, time, id and payload come from intent extras. After building
 * the grid, onCreate sends a GET request that reports the message as read, passing the device key
 * and the is_parent flag. The reply is ignored.
 */
package cn.jalsanor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.App;
import cn.jalsanor.R;
import cn.jalsanor.adapter.CategoryGridviewAdapter;
import cn.jalsanor.domain.CategoryGridviewBean;
import cn.jalsanor.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailType2Activity extends BaseActivity {
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.title_view)
	private TextView title;
	
	@ViewInject(R.id.gridview)
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private String id, messageDetail,data,timeStr,title_str;
	private boolean isParent;
	@ViewInject(R.id.message_title)
	private TextView message_title;
	private List<CategoryGridviewBean> lists;
	@ViewInject(R.id.time)
	private TextView time;
	@OnClick({R.id.rl_back})
	private void OnClickBack(View v) {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Uses the activity_detail_type1 layout, which must contain every view id injected above.
		setContentView(R.layout.activity_detail_type1);
		ViewUtils.inject(this);
		title.setText("详情");
		rl_back.setVisibility(View.VISIBLE);
		lists = new ArrayList<CategoryGridviewBean>();
		id = getIntent().getStringExtra("id");
		data = getIntent().getStringExtra("data");
		timeStr = getIntent().getStringExtra("time");
		title_str = getIntent().getStringExtra("title");
		isParent = getIntent().getBooleanExtra("isParent", false);
		message_title.setText(title_str);
		time.setText(timeStr);
		// data must be a JSON array string. Each element is read for the default_image,
		// fenxiao_price, goods_id and goods_name keys.
		JSONArray arrays = JSON.parseArray(data);
		for (int i = 0; i < arrays.size(); i++) {
			CategoryGridviewBean bean = new CategoryGridviewBean();
			bean.setGoods_image_url(arrays.getJSONObject(i).getString("default_image"));
			bean.setGoods_price(arrays.getJSONObject(i).getString("fenxiao_price"));
			bean.setGoods_id(arrays.getJSONObject(i).getString("goods_id"));
			bean.setGoods_name(arrays.getJSONObject(i).getString("goods_name"));
			
			lists.add(bean);
		}
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setAdapter(new CategoryGridviewAdapter(this, lists));
		// DISABLED turns off pull gestures, so the grid only displays the list built above.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		hasRead();
	}

	/**
	 * 通知服务器消息已读
	 */
	private void hasRead() {
		// The device id from Utils is sent as the Mobile_key parameter.
		String mobile_key = Utils.getLocalDeviceId(App.getInstance());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		String url = "http://mall.example/" + "mobile/index.php?app=message&act=get_message_list&/readMessage/" + id
				+ "?is_parent=" + (isParent == true ? 1 : 0)
				+ "&Mobile_key=" + mobile_key;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.d("pmck", "conn...");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.d("pmck", current + "/" + total);
			}
			// Success and failure are both ignored, so the user sees nothing either way.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
}
