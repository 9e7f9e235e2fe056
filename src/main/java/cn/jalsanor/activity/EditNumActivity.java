/*
 * Edits the quantity of one cart entry. onCreate reads shopping_id, num, price and goods_id from
 * the launching Intent, shows num and num * price, and lets the minus and plus buttons change num.
 * Confirm parses the EditText and sends an update_cart GET through FinalHttp.
 * ChangeGoodsNumCallBack forwards the response string to mHandler as message 3, which toasts
 * according to status and closes the screen. The confirm click, the handler and the failure
 * callback share the dialog field, and each of them dismisses it.
 */
package cn.jalsanor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.core.ResourceTree;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class EditNumActivity extends BaseActivity {

	private Activity activity;
	private Handler mHandler;
	private ProgressDialog dialog;

	private int shopping_id;
	private int num;
	private String goods_id;
	private float price;
	private TextView topay;
	private EditText edit_goods_num;
	private FinalHttp http;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_popup);
		this.activity = this;
		this.http = new FinalHttp();
		application.getQueueInstance().put(this);
		// Missing extras fall back to 0 for the numbers and null for goods_id.
		shopping_id = getIntent().getIntExtra("shopping_id", 0);
		num = getIntent().getIntExtra("num", 0);
		price = getIntent().getFloatExtra("price", 0);
		goods_id = getIntent().getStringExtra("goods_id");
		
		topay = (TextView) this.findViewById(R.id.topay);
		// An int times a float gives a float. For example, num 2 and price 9.5 show "￥19.0". The
		// total is set only here and is not recalculated when num changes.
		topay.setText("￥" + num * price);
		final TextView tv_edit_sub = (TextView) this
				.findViewById(R.id.tv_edit_sub);
		edit_goods_num = (EditText) this.findViewById(R.id.edit_goods_num);
		edit_goods_num.setText(String.valueOf(num));
		// The sub_normal background marks that the count can't go lower.
		if(num == 1){
			tv_edit_sub.setBackgroundResource(R.drawable.sub_normal);
		}
		tv_edit_sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 输入框中的数字
				num--;
				// Trace: num 1 becomes 0, is clamped back to 1, and the text is left unchanged.
				// num 3 becomes 2 and the field shows "2".
				if (num < 1) {
					num = 1;
					tv_edit_sub.setBackgroundResource(R.drawable.sub_normal);
				} else {
					if (num == 1) {
						tv_edit_sub.setBackgroundResource(R.drawable.sub_normal);
					}
					// 输入框中剩余的数量
					edit_goods_num.setText(String.valueOf(num));
				}
			}
		});
		final TextView tv_edit_add = (TextView) this
				.findViewById(R.id.tv_edit_add);
		tv_edit_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 输入框中的数字
				num++;

				// 输入框中剩余的数量
				edit_goods_num.setText(String.valueOf(num));

				// Any count above 1 switches the minus button back to its pressed look.
				if (num > 1) {
					tv_edit_sub.setBackgroundResource(R.drawable.sub_pressed);
				}
			}
		});

		mHandler = new Handler() {
			// Only the confirm click leads to this message, and it creates dialog first, so dialog
			// is set by the time it is dismissed here.
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// msg.obj is the raw response string that onSuccess placed in the message.
				String respStr = (String) msg.obj;
				Log.i("EditNumActivity", respStr);
				JSONObject json = JSON.parseObject(respStr);
				String status = json.getString("status");
				// Only message 3 is handled. After it, the screen closes whatever the status,
				// including statuses not listed.
				switch (msg.what) {
				case 3:
					if ("1".equals(status)) {
						ShowToastUtil.showToast(activity, "修改宝贝数量成功");
					} else if ("-1".equals(status)) { // 库存不足
						ShowToastUtil.showToast(activity, "亲，库存不足哦");
					} else if ("0".equals(status)) {
						ShowToastUtil.showToast(activity, "修改宝贝数量失败");
					} else if ("-2".equals(status)) {
						ShowToastUtil.showToast(activity, "亲，请求出错");
					}

					finish();
					break;
				}
			}
		};
		
		TextView cancell_btn = (TextView) this.findViewById(R.id.cancell_btn);
		cancell_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView confirm_btn = (TextView) this.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = ProgressDialog.show(
						activity,
						ResourceTree.treeMap
								.get("public_request_dialog_title_tip"),
						ResourceTree.treeMap
								.get("public_request_dialog_wait_tip"));
				// Cancelable, so the user can back out of the wait while the request keeps
				// running.
				dialog.setCancelable(true);
				int editNum;
				try {
					// The quantity sent comes from the EditText, not from num, so a value typed by
					// hand wins. Text that is not a number, such as an empty field, dismisses the
					// dialog, shows a toast and sends nothing.
					editNum = Integer.parseInt(edit_goods_num.getText().toString());
				} catch (NumberFormatException e) {
					dialog.dismiss();
					ShowToastUtil.showToast(activity, "请输入宝贝数量");
					return;
				}

				// The query is built by string concatenation, and no value is URL-encoded.
				String url = "http://shop.example/mobile/index.php?app=cart&act=update_cart" + "&user_id=" + UserInfo.getInstance().getUserId() + "&shopping_id=" + shopping_id + "&goods_id=" + goods_id + "&quantity=" + editNum;
				Log.i("EditNumActivity", url);
				http.get(url,new ChangeGoodsNumCallBack());
			}
		});
	}

	/**
	 * onSuccess passes the body to mHandler as message 3. onFailure shows a toast and dismisses
	 * the dialog but leaves the screen open.
	 */
	class ChangeGoodsNumCallBack extends AjaxCallBack<String>{

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = t;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(activity, "服务器繁忙");
			dialog.dismiss();
		}
		
	}
	
}
