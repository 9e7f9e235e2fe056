/*
 * Shows the user's messages in a pull-to-refresh list, using the server when online and the local
 * SQLite table of MessageBean rows when offline. onCreate picks the source. Each pull from the top
 * asks the server for the next page, tracked by serverPage. Page 1 items whose id is not yet
 * stored are saved to the database, and every fetched item is prepended to show_lists. The adapter
 * is rebuilt over show_lists after each load, and a Handler ends the refresh animation and shows a
 * "no more" toast.
 */
package cn.jalsanor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.App;
import cn.jalsanor.R;
import cn.jalsanor.adapter.MessageAdapter;
import cn.jalsanor.domain.AccessFailedBean;
import cn.jalsanor.domain.MessageBean;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.Utils;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message code the handler reacts to by ending the refresh and showing the "no more" toast.
	 */
	private static final int UPDATE_COMPLETE = 1;
	@ViewInject(R.id.rl_message)
	private RelativeLayout rl_message;
	@ViewInject(R.id.message_list)
	private PullToRefreshListView msgListView;
	@ViewInject(R.id.title_view)
	private TextView title;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	/**
	 * show_lists backs the adapter. lists holds rows read from the database before they are copied
	 * into show_lists.
	 */
	private List<MessageBean> show_lists, lists;
	private List<AccessFailedBean> accessfailed_lists;
	private MessageAdapter adapter;
	private DbUtils db;
	/**
	 * Page size, sent as the size query parameter.
	 */
	private int pageLimit = 10;
	/**
	 * Next page to request. Callers post-increment it, so the request gets the current value.
	 * onFailure decrements it, so a failed page is asked for again on the next pull; for example,
	 * page=1 is sent, this becomes 2, and a failure sets it back to 1.
	 */
	private int serverPage = 1;
	private boolean  isfresh = false;
	private SharedPreferences sp;
	private ListView actualListView;
	private String cate_str;
	/**
	 * When true, a pull skips the network and only ends the refresh through the handler. onResume
	 * sets it back to false each time the activity returns.
	 */
	private boolean refreshFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// The views are looked up in the inflated layout, so injection has to follow
		// setContentView.
		ViewUtils.inject(this);
		db = DbUtils.create(App.getInstance());
		try {
			// The table must exist before the findAll and findDbModelAll queries below. A failure
			// here is only logged.
			db.createTableIfNotExist(MessageBean.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		show_lists = new ArrayList<MessageBean>();
		lists = new ArrayList<MessageBean>();
		title.setText("消息");
		actualListView = msgListView.getRefreshableView();
		// Only pulling down from the top of the list triggers onRefresh.
		msgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				progressBar.setVisibility(View.GONE);
				rl_message.setVisibility(View.VISIBLE);
				if (refreshFinish) {
					handler.sendEmptyMessage(UPDATE_COMPLETE);
					
				}else {
					getMessageFromServer(serverPage++, pageLimit);
				}
			}
		});
		// Offline: show the cached rows and make no network request.
		if (!Utils.isNetworkConnected(this)) {
			getMessageFromDB();
			List<MessageBean> savedLists;
			try {
				savedLists = db.findAll(Selector.from(MessageBean.class));
				// Cached rows mean page 1 is already on screen, so the first pull asks for page 2
				// instead.
				if (savedLists.size() > 0) {
					serverPage ++;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			 
		} else {
			getMessageFromServer(serverPage ++, pageLimit);
		}
	}

	@Override
	protected void onResume() {
		refreshFinish = false ;
		super.onResume();
	}
	
	/**
	 * 从服务器获取消息
	 */
	private void getMessageFromServer(int page , int limit) {
		String url;
		// A logged-in user adds user_id, so the list is for that user. Otherwise the list is
		// requested without a user.
		if (UserInfo.getInstance().isLogin()) {
			 url = "http://mall.example/"
					 + "mobile/index.php?app=message&act=get_message_list&user_id="
					 + UserInfo.getInstance().getUserId()
					 + "&page="
					 +page
					 + "&size="+limit;
			
		}else {
			 url = "http://mall.example/"
					 + "mobile/index.php?app=message&act=get_message_list&&page="
					 +page
					 + "&size="+limit;
		}
		
		HttpUtils http = new HttpUtils();
		// xUtils keeps GET responses for 10 seconds, so repeating the same URL within that window
		// can return the cached body.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The refresh indicator is stopped first, so it ends whatever the response holds.
				msgListView.onRefreshComplete();
				String str = responseInfo.result;
				JSONObject object = JSON.parseObject(str);
				String status = object.getString("status");
				String message = object.getString("msg");
				// Only status "1" with msg "success" adds items. Any other reply still falls
				// through and redisplays the current show_lists.
				if (status.equals("1") && message.equals("success")) {
					String data_str = object.getString("data");
					// Empty data returns early, leaving the progress bar and the adapter
					// unchanged.
					if (Utils.isEmpty(data_str) || data_str == "") {
						return;
					}
					JSONArray array = JSON.parseArray(data_str);
					for (int i = 0; i < array.size(); i++) {
						JSONObject dataObj = array.getJSONObject(i);
						String id = dataObj.getString("message_id");
						String title = dataObj.getString("title");
						String pushTime = dataObj.getString("send_time");
						String imgUrl = dataObj.getString("cover");
						String content = dataObj.getString("content");
						
						MessageBean bean = new MessageBean();
						bean.setId(id);
						bean.setTitle(title);
						bean.setContent(content);
						bean.setTime(pushTime);
						bean.setImgUrl(imgUrl);
						bean.setRead(true);
						// Only page 1 is checked against the database. A known id is just shown; a
						// new id is shown and saved. Items from later pages are shown but never
						// stored.
						if (page == 1) {
							try {
								String sql = "select * from cn_jalsanor_domain_MessageBean where id = ?";
								SqlInfo sqlInfo = new SqlInfo(sql, id);
								List<DbModel> query = db.findDbModelAll(sqlInfo);
								if (query.size() > 0) {
									// Inserting at index 0 reverses each page and puts later pages
									// above earlier ones. For example, page 1 [a,b] followed by
									// page 2 [c,d] gives [d,c,b,a].
									show_lists.add(0, bean);
									continue;
								}else {
									show_lists.add(0,bean);
									db.save(bean);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}else {
							show_lists.add(0, bean);
						}
						
						
					}
				}
				progressBar.setVisibility(View.GONE);
				rl_message.setVisibility(View.VISIBLE);
				// A new adapter over the same show_lists is set each time instead of notifying the
				// old one.
				adapter = new MessageAdapter(MessageActivity.this, show_lists);
				actualListView.setAdapter(adapter);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				msgListView.onRefreshComplete();
				// Undoes the caller's post-increment so the same page is requested again.
				serverPage --;
				ShowToastUtil.showToast(mContext, "服务器出错了，请重试");
			}
		});
	}

	/**
	 * 从数据库获取数据
	 */
	private void getMessageFromDB() {
		try {
			// Both lists are emptied so the screen is rebuilt only from what the database returns.
			lists = new ArrayList<MessageBean>();
			show_lists.clear();
			lists.clear();
			// Rows come back in descending time order. Adding each at index 0 reverses them, so
			// lists ends oldest first; times 3,2,1 become 1,2,3.
			String sql = "select * from cn_jalsanor_domain_MessageBean order by time desc";
			SqlInfo sqlInfo = new SqlInfo(sql);
			try {
				List<DbModel> dbModels = db.findDbModelAll(sqlInfo);
				for (int i = 0; i < dbModels.size(); i++) {
					MessageBean bean = new MessageBean();
					DbModel dbModel = dbModels.get(i);
					String id = dbModel.getString("id");
					String time = dbModel.getString("time");
					bean.setId(id);
					bean.setTime(time);
					bean.setTitle(dbModel.getString("title"));
					bean.setContent(dbModel.getString("content"));
					bean.setImgUrl(dbModel.getString("imgUrl"));
					// Rows start unread. They are flipped to read below and written back with
					// updateAll.
					bean.setRead(false);
					lists.add(0, bean);
				}
				msgListView.onRefreshComplete();
				rl_message.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
			}
			for (int k = 0; k < lists.size(); k++) {
				Log.i("Lists" , lists.get(k).getId()+"----"+ lists.get(k).getTime());
			}
			if (lists == null || lists.size() == 0) {
				ShowToastUtil.showToast(mContext, "您暂时还没有消息");
				msgListView.onRefreshComplete();
				rl_message.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < lists.size(); i++) {
					lists.get(i).setRead(true);
				}
				// 把所有推送信息设置为已读状态
				db.updateAll(lists);
				for (int i = 0; i < lists.size(); i++) {
					show_lists.add(lists.get(i));
				}
				if (show_lists.size() == 0) {
					ShowToastUtil.showToast(mContext, "您暂时还没有消息");
					msgListView.onRefreshComplete();
					rl_message.setVisibility(View.VISIBLE);
				} else {
					msgListView.onRefreshComplete();
					rl_message.setVisibility(View.VISIBLE);
					adapter = new MessageAdapter(MessageActivity.this, show_lists);
					actualListView.setAdapter(adapter);
					// Scrolls to the last item, which after the reversal is the newest row.
					actualListView.setSelection(adapter.getCount() - 1);
				}
			}

			// Posts UPDATE_COMPLETE from a background thread. The handler then ends the refresh
			// and shows the toast after every database load.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message obtainMessage = handler.obtainMessage();
					obtainMessage.what = UPDATE_COMPLETE;
					handler.sendMessage(obtainMessage);
				}
			}).start();

		} catch (DbException e1) {
			msgListView.onRefreshComplete();
			rl_message.setVisibility(View.VISIBLE);
			e1.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper. Messages sent
	 * from other threads run their UI calls there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下拉刷新完成之后，去除“正在更新”的字体，更新完成
			case UPDATE_COMPLETE:
				msgListView.onRefreshComplete();
				rl_message.setVisibility(View.VISIBLE);
				ShowToastUtil.showToast(mContext, "没有更多咯");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		
	}

	
	/**
	 * 从服务器获取新消息，存入数据库
	 * 
	 * @param id
	 */
	private void getPushmessage(String id) {
		String url = "http://mall.example/"
				+ "mobile/index.php?app=message&act=get_message&message_id="+ id;
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						Log.i("Message", str);
						JSONObject object = JSON.parseObject(str);
						String status = object.getString("status");
						String message = object.getString("msg");
						if (status.equals("1") && message.equals("success")) {
							String data_str = object.getString("data");
							if (Utils.isEmpty(data_str) || data_str == "") {
								ShowToastUtil.showToast(mContext, "没有更多消息了哦");
								return;
							}
							JSONArray array = JSON.parseArray(object
									.getString("data"));
							for (int i = 0; i < array.size(); i++) {
								JSONObject dataObj = array.getJSONObject(i);
								String id = dataObj.getString("message_id");
								String title = dataObj.getString("title");
								String pushTime = dataObj.getString("send_time");
								String imgUrl = dataObj.getString("cover");
								MessageBean bean = new MessageBean();
								bean.setId(id);
								bean.setTitle(title);
								bean.setTime(pushTime);
								bean.setImgUrl(imgUrl);
								bean.setRead(false);
								try {
									db.save(bean);
									// Every AccessFailedBean whose id equals the saved message id
									// is deleted, so an id is no longer listed as failed once it
									// has been fetched.
									List<AccessFailedBean> failedBean = db.findAll(Selector
											.from(AccessFailedBean.class));
									if (!Utils.isEmpty(failedBean)
											&& failedBean.size() > 0) {
										for (int j = 0; j < failedBean.size(); j++) {
											if (failedBean.get(j).getId()
													.equals(id)) {
												db.delete(failedBean.get(j));
											}
										}
									}

								} catch (DbException e) {
									e.printStackTrace();
								}

							}
							// The reload runs once, after all items in the response have been
							// saved.
							getMessageFromDB();

						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ShowToastUtil.showToast(mContext, "获取新消息失败,请稍后重试");
						// The list is reloaded from the database on failure only when isfresh is
						// set.
						if (isfresh) {
							getMessageFromDB();
						}
					}
				});
	}

}
