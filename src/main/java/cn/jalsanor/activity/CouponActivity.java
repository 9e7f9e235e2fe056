/*
 * Shows the signed-in user's coupon list. onResume asks GetConnection to fetch the list with
 * request code 40. The Handler built in onCreate takes the ResponseInfo from msg.obj and parses
 * its JSON. It then binds the "data" array to a ListViewAdapter with CouponItemView rows, or shows
 * tv_coupon_null when there is nothing. onCreate must run first so mHandler exists before onResume
 * hands it to the connection. Because the request is sent on every resume, the list reloads each
 * time the screen comes back to the foreground.
 */
package cn.jalsanor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsanor.R;
import cn.jalsanor.adapter.ListViewAdapter;
import cn.jalsanor.util.GetConnection;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.Utils;
import cn.jalsanor.util.domain.ResponseInfo;
import cn.jalsanor.util.domain.UserInfo;
import cn.jalsanor.view.CouponItemView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.utils.Log;

public class CouponActivity extends BaseActivity implements OnScrollListener,
		OnClickListener {

	private RelativeLayout rl_back;
	private TextView title;
	private Handler mHandler;
	private Context mContext;
	private ListView lv_coupons;
	private JSONArray couponList;
	private ListViewAdapter adapter;
	private TextView tv_coupon_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);
		application.getQueueInstance().put(this);
		tv_coupon_null = (TextView)findViewById(R.id.tv_coupon_null);
		mContext = this;
		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
		lv_coupons
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the tapped row's view id, as a string, as the goods id on the
						// application object, then opens GoodsDetailActivity with FromGoodsList
						// set to false.
						application.setGoodsId(view.getId() + "");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("FromGoodsList", false);
						intent.putExtras(bundle);
						intent.setClass(mContext, GoodsDetailActivity.class);
						startActivity(intent);
					}
				});
		lv_coupons.setOnScrollListener(this);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_view);
		title.setText("优惠券");
		title.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);

		// Built with the no-argument constructor on the UI thread, so handleMessage runs there and
		// may change views directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseInfo couponResp = (ResponseInfo) msg.obj;
				String backStr = couponResp.getContent();
				// Null or empty content shows the error toast for any message code and skips the
				// switch.
				if (Utils.isEmpty(backStr)) {
					ShowToastUtil.showToast(CouponActivity.this, "请求出错");
				} else {

					switch (msg.what) {
					case 40:
						JSONObject object = JSON.parseObject(backStr);
						String status = object.getString("status");
						// Only status "1" is acted on; any other status leaves the screen as it
						// was, with no message.
						if ("1".equals(status)) {
							String data_str = object.getString("data");
							// The "[]" text check catches an empty array before parsing; for
							// example, a data value of "[]" goes to the else branch and shows
							// tv_coupon_null.
							if (!Utils.isEmpty(data_str)
									&& !"[]".equals(data_str)) {
								tv_coupon_null.setVisibility(View.GONE);
								couponList = JSON.parseArray(data_str);
								// By this point tv_coupon_null is already hidden, so returning
								// here leaves the screen with only the toast.
								if (Utils
										.isEmpty(CouponActivity.this.couponList)) {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.toast_tip_content),
											Toast.LENGTH_SHORT).show();
									return;
								}
								CouponItemView items = new CouponItemView(
										CouponActivity.this
												.getApplicationContext());
								// A new adapter is built for each response, replacing whatever the
								// list showed before.
								adapter = new ListViewAdapter(
										CouponActivity.this.couponList, items,
										CouponActivity.this
												.getApplicationContext());
								lv_coupons.setAdapter(adapter);
								// Replaces the listener set in onCreate with one that does
								// nothing, so once data is bound, tapping a row no longer opens
								// the detail screen.
								lv_coupons
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
											}

										});
							} else {
								tv_coupon_null.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the request always uses the current user; the id is appended to
		// the query unencoded.
		String userId = UserInfo.getInstance().getUserId();
		Log.i("UserInfo", userId);
		// Code 40 ties this request to case 40 in mHandler; the result arrives later through that
		// handler.
		GetConnection connection = new GetConnection(mHandler, 40);
		connection
				.setUrl("http://shop.example/mobile/index.php?");
		connection.setApp("user");
		connection.setAction("get_coupon_list");
		String params = "&user_id=" + userId;
		connection.setParams(params);
		connection.execute((Void) null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			}
			break;
		}
	}

	/**
	 * Only the back area is handled; it closes this screen.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rl_back:
			finish();
			break;
		}
	}
}
