/*
 * Screen for sending a titled feedback message and for reaching customer service by phone or QQ
 * chat. On creation it requests the service contact data in the background. The network callbacks
 * post the raw reply to MessageHandler, with what 112 for contact data or 110 for a submitted
 * message, so parsing and UI updates run on the main thread. The parsed phone number and QQ list
 * are kept in fields that the call and QQ dialogs read later, so those dialogs have nothing to
 * offer until that reply has been handled. Both dialogs are stored in the shared callDialog field,
 * which their buttons dismiss.
 */
package cn.jalsanor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.Utils;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQAuth;
import com.tencent.wpa.WPA;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class LeaveMessageActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private RelativeLayout rl_back;
	private EditText et_message;
	private EditText et_msg_title;
	private LinearLayout ll_submit;
	private FinalHttp http;
	private String phoneNumber;
	private ProgressDialog dialog;
	private AlertDialog callDialog;
	private MessageHandler mhandler;
	private LinearLayout tel_layout;
	private LinearLayout service_layout;  	
	private List<String> qqList; 
	/**
	 * Static so that the static doQQServer can reach it; each onCreate replaces it with a WPA
	 * built for the newest instance.
	 */
	private static WPA mWPA; 
	/**
	 * Holds the last QQ number passed to doQQServer.
	 */
	private  static String ESQ;
	public static String qqNumber; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏.
		setContentView(R.layout.activity_leave_message);
		application.getQueueInstance().put(this);
		initView();
		// The handler and FinalHttp must exist before getQQNumberAndPhone runs, because the
		// request goes through http and its callback posts to mhandler.
		mhandler = new MessageHandler();
		http = new FinalHttp();
		getQQNumberAndPhone();

		// mWPA is created after the request is sent, which is enough because doQQServer needs it
		// only once a list item is tapped.
		QQAuth mqqAuth = QQAuth.createInstance("222222", this);
		mWPA = new WPA(this, mqqAuth.getQQToken());
	}

	/**
	 * 获取QQ号和电话
	 */
	private void getQQNumberAndPhone() {

		// The user id is appended to the query exactly as UserInfo returns it, with no encoding.
		String url = "http://mall.example/mobile/index.php?app=user&act=customer_service&user_id=" +"&user_id="+ UserInfo.getInstance().getUserId();
		
		http.get(url, new GetNumberAndPhoneCallBack());
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_view);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		et_message = (EditText) findViewById(R.id.et_message);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		tel_layout = (LinearLayout) findViewById(R.id.tel_layout);
		service_layout = (LinearLayout) findViewById(R.id.service_layout);
		et_msg_title = (EditText) findViewById(R.id.et_msg_title);
		
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		tel_layout.setOnClickListener(this);
		service_layout.setOnClickListener(this);
		tv_title.setText("留言反馈");
		
		// Tapping the message box waits 500 ms on a one-shot Timer and then toggles the soft
		// keyboard; the task cancels its own timer after that single run.
		et_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_message.setFocusable(true);
			    Timer timer = new Timer();  
			       timer.schedule(new TimerTask() {  
			      
			        @Override  
			        public void run() {  
			        	 InputMethodManager imm = (((InputMethodManager) et_message.getContext().
			        			 getSystemService( Context.INPUT_METHOD_SERVICE))  );
			        	  imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY); 
			        	  timer.cancel();
			        } }, 500);  
				
			}
		});
	}
	
	
	/**
	 * Starts a QQ conversation through mWPA, so onCreate must have run first; any nonzero return
	 * from startWPAConversation is reported with an error toast.
	 */
	public static void doQQServer(String qqNumber) {
		ESQ= qqNumber;
		
		int ret = mWPA.startWPAConversation(ESQ,
				"你好，我正在看这个商品~\n");
		if (ret != 0) {
			ShowToastUtil.showToast(mContext, "出错了");
		}
	}
	
	
	/**
	 * The trimmed title is checked before the content, so a tap produces at most one toast; only
	 * when both are non-blank are they posted with the user id.
	 */
	public void doSubmitMessage() {
		if (et_msg_title.getText().toString().trim().equals("")) {
			ShowToastUtil.showToast(this, "标题不能为空");
		} else if (et_message.getText().toString().trim().equals("")) {
			ShowToastUtil.showToast(this, "留言信息不能为空");
		} else {
			// The progress dialog is created before the post because SubmitMessageCallBack shows
			// it in onStart and dismisses it in onSuccess and onFailure; it is cancelable, so the
			// user can close it while the request is still running.
			dialog = ProgressDialog.show(this, "", "正在提交数据...");
			dialog.setCancelable(true);
			AjaxParams params = new AjaxParams();
			params.put("user_id",UserInfo.getInstance().getUserId());
			
			params.put("title",et_msg_title.getText().toString().trim());
			params.put("content",et_message.getText().toString().trim());
			http.post("http://mall.example/mobile/index.php?app=user&act=online_message", params, new SubmitMessageCallBack());
		}

	}
	
	/**
	 * 打电话
	 * @param phoneNumber
	 */
	private void TakeCall(String phoneNumber) {

		// Null and empty numbers get a toast instead of an ACTION_CALL intent with a bare tel:
		// URI.
		if (phoneNumber != null && !phoneNumber.equals("")) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));
			startActivity(intent);
		}else {
			ShowToastUtil.showToast(this, "电话号码为空");
		}

	}

	@Override
	public void onClick(View view) {
		// Dispatches clicks from the four views registered in initView.
		switch (view.getId()) {
		case R.id.ll_submit:
			doSubmitMessage();
			break;
		case R.id.service_layout:
			doQQServiceDialog();
			break;
		case R.id.tel_layout:
			takeCallDialog();
			break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 拨打电话提示框
	 */
	private void takeCallDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this );
		
		View view = View.inflate(this, R.layout.dlg_call_layout, null);
		  Button btn_call_ok  =(Button)view.findViewById(R.id.btn_call_ok);
		  Button btn_call_cancel  = (Button)view.findViewById(R.id.btn_call_cancel);
		  
		 btn_call_ok.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// phoneNumber stays null until the contact reply has been parsed, so
						// tapping OK before then does nothing and leaves the dialog open.
						if (phoneNumber != null) {
							TakeCall(phoneNumber);
						}
					}
		});
			
		btn_call_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
			
		// Kept in callDialog so the cancel button can dismiss it; setView with zero spacing places
		// the custom layout without the dialog's default padding.
		callDialog = builder.create();
		callDialog.setView(view, 0,0,0,0);
		callDialog.show();
		
	}
	
	
	/**
	 * QQ服务提示框
	 */
	private void doQQServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this );
		View view = View.inflate(this, R.layout.dlg_qq_service_layout, null);
		TextView tv_service_cancel = (TextView)view.findViewById(R.id.tv_servce_cancel);
		ListView lv_qq_service = (ListView)view.findViewById(R.id.lv_qq_service);
		
		
		 // When no QQ list has been parsed, no adapter is set and the list stays empty;
		 // QQServiceAdapter expects qqList to be non-null.
		 if (!Utils.isEmpty(qqList)) {
			 lv_qq_service.setAdapter(new QQServiceAdapter());
		}
	
		
		 lv_qq_service.setOnItemClickListener(new OnItemClickListener() {
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv_qq_number = (TextView) view.findViewById(R.id.tv_qq_item);
					String number = tv_qq_number.getText().toString().trim();
					
					// Only the text after the first colon is used as the number, so a row reading
					// "QQ:12345" gives "12345"; a row without a colon, or with one only at index
					// 0, is passed whole.
					int startIndex = number.indexOf(":");
					if (startIndex>0) {
						String qqNumber= number.substring(startIndex+1);
						// callDialog refers to this QQ dialog here, because it was reassigned
						// before the dialog was shown.
						callDialog.dismiss();
						doQQServer(qqNumber);
					}else {
						callDialog.dismiss();
						doQQServer(number);
					}
					
		
				}
			});
		 
		 
		 tv_service_cancel.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					callDialog.dismiss();
				}
			});
		 
		 callDialog = builder.create();
		 callDialog.setView(view, 0,0,0,0);
		 callDialog.show();
		
	}
	
    /**
     * Reads the outer qqList field on every call, so it always reflects the current list, and each
     * row shows the raw string from the reply.
     */
    class QQServiceAdapter extends  BaseAdapter{

		@Override
		public int getCount() {
			return qqList.size();
		}

		@Override
		public Object getItem(int position) {
			return qqList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// A recycled row carries its ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LeaveMessageActivity.this, R.layout.list_qq_service_item, null);
				holder.tv_qq_item = (TextView)convertView.findViewById(R.id.tv_qq_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_qq_item.setText(qqList.get(position));
			
			return convertView;
		}
    	
    }
    
	
	static class ViewHolder{
		private TextView tv_qq_item;
	}

	/**
	 * 获取客服信息的回调函数
	 */
	class GetNumberAndPhoneCallBack extends AjaxCallBack<String>{
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Only the raw body is forwarded; parsing happens in MessageHandler on the main
			// thread.
			Message msg = Message.obtain();
			msg.what = 112;
			msg.obj =t;
			mhandler.sendMessage(msg);
			
		}
		
		/**
		 * Failures are not reported, so phoneNumber and qqList simply stay unset.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
		
	}
	
	
	/**
	 * 提交留言的回调
	 */
	class SubmitMessageCallBack extends AjaxCallBack<String> {
		@Override
		public void onStart() {
			// Relies on dialog having been created in doSubmitMessage before the post was sent.
			dialog.show();
			super.onStart();
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is dismissed before the reply is parsed; the success or failure toast
			// comes from MessageHandler case 110.
			dialog.dismiss();
			Message msg = Message.obtain();
			msg.what = 110;
			msg.obj = t;
			mhandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(LeaveMessageActivity.this, "提交留言失败");
			dialog.dismiss();
		}

	}

	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both handled cases carry the raw reply string in obj.
			String str = (String) msg.obj;

			switch (msg.what) {
			case 112:

				 // parseReply never returns null, so a non-JSON body yields a null status and is
				 // ignored.
				 JSONObject numberObject = parseReply(str);
				 String status = numberObject.getString("status");
				 if ("1".equals(status)) {
					// data is expected to hold a phone_400 string and a qq array; phoneNumber is
					// overwritten whenever data is non-empty, but qqList is replaced only when the
					// qq array is non-empty, so an empty array keeps any earlier list.
					String dataStr=  numberObject.getString("data");
					if (!Utils.isEmpty(dataStr)) {
						JSONObject dataObj = JSON.parseObject(dataStr);
						phoneNumber = dataObj.getString("phone_400");
						JSONArray qqArray = dataObj.getJSONArray("qq");
						if (!Utils.isEmpty(qqArray)) {
							qqList = new ArrayList<String>();
							for (int i=0;i<qqArray.size();i++) {
								String qq = qqArray.getString(i);
								qqList.add(qq);
						    }
						}
						
					}
				 } 
				break;
			case 110:
				JSONObject jsonObject = parseReply(str);
				// Any status other than "1", including the missing status of an unparseable body,
				// counts as failure and keeps the typed text; on success both fields are cleared.
				if ("1".equals(jsonObject.getString("status"))) {
					ShowToastUtil.showToast(LeaveMessageActivity.this, "提交留言成功");
					et_message.setText("");
					et_msg_title.setText("");
				} else {
					ShowToastUtil.showToast(LeaveMessageActivity.this, "提交留言失败，请重试");
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 回复不是 JSON 对象时当作没有 status 的回复
	 */
	private static JSONObject parseReply(String str) {
		try {
			JSONObject reply = JSON.parseObject(str);
			// A null parse result is mapped to an empty object just like a JSONException, so
			// callers can call getString without null checks.
			return reply == null ? new JSONObject() : reply;
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

}
