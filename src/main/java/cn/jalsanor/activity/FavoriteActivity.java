/*
 * Lists the user's favourite goods and lets a long press cancel one. onResume requests the list
 * with code 11 through GetConnection. mHandler parses the reply into goodsList and binds it with
 * FavoriteListViewItem rows, adding a tap listener that opens the detail screen and a long-press
 * listener that offers cancelling. Cancelling runs Tools.commongetConnetion on a worker thread,
 * which posts code 39 back to mHandler. The handler then removes the matching entry from goodsList
 * and refreshes the adapter. goodsList, favorite_id and pDialog are shared by the long-press
 * handler, the worker thread and the handler, so the list must have loaded before a cancel can
 * start.
 */
package cn.jalsanor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsanor.R;
import cn.jalsanor.adapter.ListViewAdapter;
import cn.jalsanor.util.GetConnection;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.Tools;
import cn.jalsanor.util.Utils;
import cn.jalsanor.util.domain.ResponseInfo;
import cn.jalsanor.util.domain.UserInfo;
import cn.jalsanor.view.FavoriteListViewItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FavoriteActivity extends BaseActivity implements
		OnScrollListener, OnClickListener {

	private ProgressDialog pDialog;
	private TextView edit;
	private RelativeLayout rl_back; // 返回
	private TextView title;
	private Handler mHandler;
	private Context mContext;
	private JSONArray goodsList;
	private ListView list;
	private String good_id;
	/**
	 * Id of the long-pressed row, set before the cancel dialog opens. cancelMyFavoriteGoods and
	 * the code 39 branch both read it.
	 */
	private String favorite_id;
	private ListViewAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayout container;
	private TextView myvancl;
	private TextView nofavorite_tip ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		nofavorite_tip = (TextView) findViewById(R.id.nofavorite_tip);
		mContext = this;
		list = (ListView) findViewById(R.id.list);
		// This first listener uses the view id as the goods id. Once data loads it is replaced by
		// one that reads the row's tag instead.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				application.setGoodsId(view.getId() + "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("FromGoodsList", false);
				intent.putExtras(bundle);
				intent.setClass(mContext, GoodsDetailActivity.class);
				startActivity(intent);
			}
		});
		list.setOnScrollListener(this);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_view);
		title.setText("收藏夹");
		title.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hidden on every response, including errors and cancel replies.
				progressBar.setVisibility(View.GONE);
				ResponseInfo favoriteResp = (ResponseInfo) msg.obj;
				String backStr = favoriteResp.getContent();
				if (Utils.isEmpty(backStr)) {
					// Only the cancel request, code 39, shows pDialog, so only that reply
					// dismisses it here.
					if (msg.what == 39) {
						pDialog.dismiss();
					}
					ShowToastUtil.showToast(FavoriteActivity.this, "请求出错");
				} else {

					switch (msg.what) {
					case 2:
						Toast.makeText(FavoriteActivity.this
								.getApplicationContext(),
								FavoriteActivity.this
										.getString(R.string.toast_tip_content),
								Toast.LENGTH_SHORT).show();
						break;
					case 11:
						JSONObject object = JSON.parseObject(backStr);
						String status = object.getString("status");
						String objMsg = object.getString("msg");
						// For any status other than "1", the server's msg text is shown as a
						// toast.
						if ("1".equals(status)) {
							String data_str = object.getString("data");
							if (!Utils.isEmpty(data_str)
									&& !"[]".equals(data_str)) {
								nofavorite_tip.setVisibility(View.GONE);
								goodsList = JSON.parseArray(data_str);
								if (Utils
										.isEmpty(FavoriteActivity.this.goodsList)) {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.toast_tip_content),
											Toast.LENGTH_SHORT).show();
									return;
								}
								FavoriteListViewItem items = new FavoriteListViewItem(
										FavoriteActivity.this
												.getApplicationContext());
								adapter = new ListViewAdapter(
										FavoriteActivity.this.goodsList, items,
										FavoriteActivity.this
												.getApplicationContext());
								list.setAdapter(adapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The goods id comes from the row's tag, while the
										// long-press handler takes the favourite id from the row's
										// view id.
										String goods_id = view.getTag()
												.toString();
										application.setGoodsId(goods_id);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putBoolean("FromGoodsList",
												false);
										intent.putExtras(bundle);
										intent.setClass(FavoriteActivity.this,
												GoodsDetailActivity.class);
										startActivity(intent);
									}
								});
								list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
									public boolean onItemLongClick(
											AdapterView<?> parent, View v,
											int position, long id) {
										// Must be set before the dialog choice runs, because
										// cancelMyFavoriteGoods matches against this value.
										favorite_id = String.valueOf(v.getId());
										String[] items = { "取消收藏" };
										AlertDialog.Builder builder = new AlertDialog.Builder(
												FavoriteActivity.this);
										builder.setTitle("操作");
										builder.setItems(
												items,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 取消收藏
														cancelMyFavoriteGoods();
													}
												});
										builder.show();
										// Returning true consumes the long press, so the tap
										// listener does not also open the detail screen.
										return true;
									}
								});
							} else {
								nofavorite_tip.setVisibility(View.VISIBLE);
							}
						} else {
							ShowToastUtil.showToast(FavoriteActivity.this,
									objMsg);
						}
						break;
					case 39:
						pDialog.dismiss();
						// backStr is non-empty here because of the outer check, so the emptiness
						// tests below always pass.
						String status_cancel = JSON.parseObject(backStr).getString("status");
						if (!Utils.isEmpty(backStr) && "1".equals(status_cancel)) {
							// Linear search that removes only the first entry whose favorites_id
							// matches, then stops so the shifted indexes are not walked. For
							// example, with ids [a, b, c] and favorite_id b, index 1 is removed,
							// leaving [a, c].
							for(int i=0;i<goodsList.size();i++){
								if(favorite_id.equals(goodsList.getJSONObject(i).getString("favorites_id"))){
									goodsList.remove(i);
									break;
								}
							}
							// Removing the last favourite brings back the empty-list tip.
							if(goodsList.size() == 0){
								nofavorite_tip.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
							ShowToastUtil.showToast(mContext,
									R.string.delete_success);
						} else if (!Utils.isEmpty(backStr)
								&& "0".equals(status_cancel)) { // 删除失败
							ShowToastUtil.showToast(mContext,
									R.string.delete_failed);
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
		String userId = UserInfo.getInstance().getUserId();
		// Code 11 ties this request to case 11 in mHandler; the list is fetched again on every
		// resume.
		GetConnection connection = new GetConnection(mHandler, 11);
		connection
				.setUrl("http://shop.example/mobile/index.php?");
		connection.setApp("favorite");
		connection.setAction("favorite_list");
		String params = "&user_id=" + userId;
		connection.setParams(params);
		connection.execute((Void) null);
	}

	/**
	 * Sends no request if favorite_id is not in goodsList. For each entry that matches, it shows
	 * pDialog and starts a worker thread.
	 */
	private void cancelMyFavoriteGoods() {
		for (int i = 0; i < goodsList.size(); i++) {
			String favoriteId = goodsList.getJSONObject(i).getString(
					"favorites_id");
			if (favorite_id.equals(favoriteId)) {
				pDialog = ProgressDialog.show(FavoriteActivity.this, "",
						"请稍候...");
				// The network call runs off the UI thread, and the result goes back through
				// mHandler as message 39 so that view updates happen on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						// favorite_id is read when the thread runs and is concatenated into the
						// query unencoded.
						String url = "http://shop.example/mobile/index.php?app=favorite&act=cancel"
								+ "&" + "user_id="
								+ UserInfo.getInstance().getUserId() + "&"
								+ "favorites_id=" + favorite_id;
						ResponseInfo responseInfo = Tools.commongetConnetion(url);
						Message msg = Message.obtain();
						msg.what = 39;
						msg.obj = responseInfo;
						// Logs the response body before handing it to the handler.
						Log.i("FavoriteActivity", responseInfo.getContent().toString());
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}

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
