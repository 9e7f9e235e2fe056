/*
 * Drives the order confirmation screen: it loads the user's default address, goods, shipping
 * options, coupons and credits from the server, then keeps the price breakdown current as the user
 * changes choices. Every server reply is wrapped in a Message and sent to OrderInfoHandler, which
 * parses the JSON and updates views on the main thread; the message code picks the branch (130
 * initial load, 133 credit toggle, 134 totals refresh, 31 order confirmed). Address, shipping and
 * coupon pickers are separate activities started for a result, and their returned JSON feeds back
 * through the same handler. The submit button posts either the full set of chosen parameters or,
 * once an order exists, just its order_id, and a successful confirmation hands off to
 * OrderPayActivity.
 */
package cn.jalsanor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.util.ShowToastUtil;
import cn.jalsanor.util.Tools;
import cn.jalsanor.util.Utils;
import cn.jalsanor.util.domain.OrderCouponsItem;
import cn.jalsanor.util.domain.OrderGoodsItem;
import cn.jalsanor.util.domain.OrderShippingItem;
import cn.jalsanor.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for the activity's own messages; the confirm and credit calls log under their own
	 * tags.
	 */
	protected static final String TAG = "OrderInfo";

	private RelativeLayout rl_back;
	private TextView title;
	private Context mContext;
	private ImageView iv_goods_img;
	private ImageView iv_goods_item_1;
	private ImageView iv_goods_item_2;
	private ImageView iv_coin_use;
	private TextView tv_show_name;
	private TextView tv_show_phone;
	private TextView tv_show_address;
	private RelativeLayout rl_one_goods;
	private RelativeLayout rl_more_goods;
	private RelativeLayout rl_coupon_layout;
	private RelativeLayout rl_coin_layout;
	private LinearLayout ll_coupons_sep2;
	private LinearLayout ll_coupons_sep1;
	private RelativeLayout rl_good_all_count;
	private RelativeLayout rl_coupon_count;
	private RelativeLayout rl_credits_count;
	private RelativeLayout rl_shipping_count;
	private RelativeLayout rl_discount_count;
	private RelativeLayout rl_address_layout;
	private RelativeLayout rl_shipping_layout;
	private TextView tv_goods_name;
	private TextView tv_goods_count;
	private TextView tv_more_goods_count;
	private TextView tv_submit_order;

	private TextView tv_good_count;
	private TextView tv_coupon_count;
	private TextView tv_credits_count;
	private TextView tv_shipping_count;
	private TextView tv_discount_count;
	private TextView tv_goods_amount;
	private TextView tv_coupon_type;

	private FinalHttp http;
	/**
	 * Created in onCreate on the main thread, so every handleMessage branch runs on the UI thread
	 * and may touch views directly.
	 */
	private OrderInfoHandler mHandler;
	private ProgressBar progressBar;
	/**
	 * Filled only when the order has two or more goods; the single-goods branch builds an item but
	 * does not add it here.
	 */
	private List<OrderGoodsItem> goodsList;
	private List<OrderShippingItem> shippingList;
	private List<OrderCouponsItem> couponsList;
	private String addr_id;
	private String consignee;
	private String region_id;
	private String region_name;
	private String address;
	private String flow_type;

	private String amount;
	private String surplus;
	private String coin;
	private String coin_money;
	private String shipping_fee;
	private String shipping_id;
	private String shipping_quantity;
	private String goods_count;
	/**
	 * Raw JSON array strings kept exactly as the server sent them so they can be handed to the
	 * picker screens through Intent extras.
	 */
	private String shippingArrayStr;
	private String couponArrayStr;
	private String goodsArrayStr;
	private String phone_mob;
	private String goods_price;
	private TextView tv_use_coin;
	private String coinStr;
	/**
	 * Credit toggle state; it flips only after the server accepts a useFavorable request, so it
	 * tracks the last confirmed state rather than the tap itself.
	 */
	private boolean isUseCoin = false;
	private boolean isUseCoupon = false;
	/**
	 * Set when a shipping option comes back from the picker and cleared when the region changes;
	 * it decides whether the real shipping_id or "0" goes into the credit request.
	 */
	private boolean isShippingSelected = false;
	private FinalBitmap fb;

	/**
	 * Credit discount that is posted as coin_value when the order is submitted; every load or
	 * refresh branch overwrites it with the server's latest coin_money.
	 */
	private String countCoinMoney;
	private String countCoupon;
	private String saving;

	private String coin_value = null;
	private String coupo_sn = null;
	private String postscript = null;
	private String select_coupon = null;
	private String shipping_weight = null;
	private String coupon_sn;
	/**
	 * Coupon type id posted as select_coupon; starts as "0" and is replaced when the coupon picker
	 * returns a result.
	 */
	private String coupons = "0";
	/**
	 * Id of an order already confirmed on the server; while it is empty, submitting posts all the
	 * order fields, and once set, only this id is posted.
	 */
	private String order_id = null;

	private String order_amount;
	private EditText et_order_leave_msg;

	public static String select_shipping_id = " ";
	public static String select_coupon_id = " ";
	private TextView tv_shipping_type;
	private String store_name;
	private String order_sn;

	/**
	 * Views must be bound in initView before getOrderAllInfo runs, because the load response
	 * writes straight into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit_order);
		mContext = this;
		http = new FinalHttp();
		fb = FinalBitmap.create(this);
		mHandler = new OrderInfoHandler();

		title = (TextView) findViewById(R.id.title_view);
		title.setText("确认订单");
		title.setVisibility(View.VISIBLE);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);

		goodsList = new ArrayList<OrderGoodsItem>();
		shippingList = new ArrayList<OrderShippingItem>();
		couponsList = new ArrayList<OrderCouponsItem>();

		initView();
		getOrderAllInfo();
	}

	private void initView() {
		tv_show_name = (TextView) findViewById(R.id.tv_show_name);
		tv_show_phone = (TextView) findViewById(R.id.tv_show_phone);
		tv_show_address = (TextView) findViewById(R.id.tv_show_address);
		rl_one_goods = (RelativeLayout) findViewById(R.id.rl_one_goods);
		rl_more_goods = (RelativeLayout) findViewById(R.id.rl_more_goods);
		rl_coupon_layout = (RelativeLayout) findViewById(R.id.rl_coupon_layout);
		rl_coin_layout = (RelativeLayout) findViewById(R.id.rl_coin_layout);
		iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
		iv_coin_use = (ImageView) findViewById(R.id.iv_coin_use);
		iv_goods_item_1 = (ImageView) findViewById(R.id.iv_goods_item_1);
		iv_goods_item_2 = (ImageView) findViewById(R.id.iv_goods_item_2);

		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
		tv_more_goods_count = (TextView) findViewById(R.id.tv_more_goods_count);
		tv_use_coin = (TextView) findViewById(R.id.tv_credits_avaliable);
		tv_coupon_type = (TextView) findViewById(R.id.tv_coupon_type);

		et_order_leave_msg = (EditText) findViewById(R.id.et_order_leave_msg);
		ll_coupons_sep1 = (LinearLayout) findViewById(R.id.ll_coupons_sep1);
		ll_coupons_sep2 = (LinearLayout) findViewById(R.id.ll_coupons_sep2);
		rl_good_all_count = (RelativeLayout) findViewById(R.id.rl_good_all_count);
		rl_coupon_count = (RelativeLayout) findViewById(R.id.rl_coupon_count);
		rl_credits_count = (RelativeLayout) findViewById(R.id.rl_credits_count);
		rl_shipping_count = (RelativeLayout) findViewById(R.id.rl_shipping_count);
		rl_discount_count = (RelativeLayout) findViewById(R.id.rl_discount_count);
		rl_address_layout = (RelativeLayout) findViewById(R.id.rl_address_layout);
		rl_shipping_layout = (RelativeLayout) findViewById(R.id.rl_shipping_layout);

		tv_good_count = (TextView) findViewById(R.id.tv_good_count);
		tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);
		tv_credits_count = (TextView) findViewById(R.id.tv_credits_count);
		tv_shipping_count = (TextView) findViewById(R.id.tv_shipping_count);
		tv_discount_count = (TextView) findViewById(R.id.tv_discount_count);
		tv_goods_amount = (TextView) findViewById(R.id.tv_goods_amount);
		tv_submit_order = (TextView) findViewById(R.id.tv_submit_order);
		tv_shipping_type = (TextView) findViewById(R.id.tv_shipping_type);

		tv_submit_order.setOnClickListener(this);
		rl_address_layout.setOnClickListener(this);
		rl_coupon_layout.setOnClickListener(this);
		rl_shipping_layout.setOnClickListener(this);
		rl_coin_layout.setOnClickListener(this);
		rl_more_goods.setOnClickListener(this);
		et_order_leave_msg.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * 请求网络，获取确认支付信息
	 */
	private void getOrderAllInfo() {
		// Fetches the full confirmation data for the current user; the response reaches the
		// handler as message 130 through OrderInfoHandlerCallBack.
		String url = "http://shop.example/mobile/index.php?"
				+ "app=order&act=index&user_id="
				+ UserInfo.getInstance().getUserId();
		http.get(url, new OrderInfoHandlerCallBack());
		Log.i(TAG, url);
	}

	@Override
	public void onClick(View view) {
		// Each branch that changes address, shipping, coupon or credits also clears order_id, so
		// the next submit sends the new selections instead of reusing a stale order.
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_address_layout:
			Intent intent = new Intent(OrderSubmitActivity.this,
					OrderAddressSelectActivity.class);
			// The current address id goes to the picker; its answer arrives in onActivityResult
			// under request code 1.
			intent.putExtra("addr_id", addr_id);
			startActivityForResult(intent, 1);
			order_id = null;
			break;
		case R.id.rl_more_goods:// 2或者2以上商品
			Intent more_intent = new Intent(OrderSubmitActivity.this,
					OrderGoodsSelectActivity.class);

			more_intent.putExtra("goodsArrayStr", goodsArrayStr);
			// Started without a result because the goods list only displays the items and returns
			// nothing to this screen.
			startActivity(more_intent);
			break;

		case R.id.rl_shipping_layout:
			Intent shipping_intent = new Intent(OrderSubmitActivity.this,
					OrderShippingSelectActivity.class);
			shipping_intent.putExtra("shippingArrayStr", shippingArrayStr);
			shipping_intent.putExtra("region_id", region_id);
			// The current amounts and all three flags go along so the picker can price the order
			// with the same choices this screen holds; its answer arrives under request code 2.
			shipping_intent.putExtra("shipping_id", shipping_id);
			shipping_intent.putExtra("surplus", surplus);

			shipping_intent.putExtra("coupons", coupons);
			shipping_intent.putExtra("coin", coin);
			shipping_intent.putExtra("coin_money", coin_money);
			shipping_intent.putExtra("isShippingSelected", isShippingSelected);
			shipping_intent.putExtra("isUseCoin", isUseCoin);
			shipping_intent.putExtra("isUseCoupon", isUseCoupon);
			startActivityForResult(shipping_intent, 2);
			order_id = null;
			break;

		case R.id.et_order_leave_msg:// 点击输入留言的时候
			// Making the field focusable and toggling the soft keyboard lets the user type a note
			// that is read as postscript at submit time.
			et_order_leave_msg.setFocusable(true);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case R.id.rl_coupon_layout:
			Intent coupon_intent = new Intent(OrderSubmitActivity.this,
					OrderCouponsSelectActivity.class);
			coupon_intent.putExtra("couponArrayStr", couponArrayStr);
			coupon_intent.putExtra("region_id", region_id);
			coupon_intent.putExtra("shipping_id", shipping_id);
			coupon_intent.putExtra("surplus", surplus);

			coupon_intent.putExtra("coupons", coupons);
			coupon_intent.putExtra("coin", coin);
			coupon_intent.putExtra("coin_money", coin_money);

			coupon_intent.putExtra("isShippingSelected", isShippingSelected);
			coupon_intent.putExtra("isUseCoin", isUseCoin);
			coupon_intent.putExtra("isUseCoupon", isUseCoupon);
			// Request code 0 routes the coupon picker's answer to the coupon branch of
			// onActivityResult.
			startActivityForResult(coupon_intent, 0);
			order_id = null;

			break;
		case R.id.rl_coin_layout:
			String url = "http://shop.example/mobile/index.php?"
					+ "app=order&act=useFavorable&user_id="
					+ UserInfo.getInstance().getUserId();

			// When credits are on, zero values are sent to switch them off; when off, the current
			// coin and coin_money are sent to switch them on. For example, with isUseCoin false,
			// coin "200" and coin_money "2", the request carries coin_money=2&coin=200.
			if (isUseCoin) {
				url = url + "&coin_money=" + "0" + "&coin=" + "0";
			} else {
				url = url + "&coin_money=" + coin_money + "&coin=" + coin;
			}

			url = url + "&region_id=" + region_id;

			// Shipping and coupon choices count only if the user actually picked them; otherwise
			// "0" is sent so the server prices the order without them.
			if (isShippingSelected) {
				url = url + "&shipping_id=" + shipping_id;
			} else {
				url = url + "&shipping_id=" + "0";
			}
			url = url + "&coin=" + coin;

			if (isUseCoupon) {
				url = url + "&coupons=" + coupons;
			} else {
				url = url + "&coupons=" + "0";
			}
			url = url + "&surplus=" + surplus;

			// The reply goes to the handler as message 133, which flips isUseCoin only when the
			// status is "1".
			http.get(url, new CoinUpdateHandlerCallBack());
			order_id = null;
			break;
		case R.id.tv_submit_order:

			// An empty order_id means no order has been confirmed since the last change, so the
			// full set of selections must be posted.
			if (Utils.isEmpty(order_id)) {
				postscript = et_order_leave_msg.getText().toString().trim();
				flow_type = "0";
				shipping_weight = "";

				// shipping_id is null until the user picks a shipping option and is reset to null
				// when the region changes, so this blocks submitting without a shipping choice.
				if (shipping_id != null) {

					String confirm_url = "http://shop.example/mobile/index.php?"
							+ "app=order&act=confirm_order";
					AjaxParams params = new AjaxParams();
					params.put("user_id", UserInfo.getInstance().getUserId());

					params.put("addr_id", addr_id);
					params.put("postscript", postscript);
					params.put("region_id", region_id);
					params.put("shipping_id", shipping_id);
					params.put("shipping_quantity", shipping_quantity);
					params.put("shipping_weight", shipping_weight);
					params.put("flow_type", flow_type);
					// coupons and coupon_sn come from the coupon picker; coupons stays "0" when no
					// coupon was chosen.
					params.put("select_coupon", coupons);
					params.put("coin_value", countCoinMoney);
					params.put("coupo_sn", coupon_sn);
					http.post(confirm_url, params,
							new ConfirmOrderCallBack());
					// Mirrors the posted fields as a query string for logging only; the request
					// itself is the POST above.
					String testUrl = confirm_url + "&user_id="
							+ UserInfo.getInstance().getUserId() + "&addr_id="
							+ addr_id + "&postscript=" + postscript
							+ "&region_id=" + region_id + "&shipping_id="
							+ shipping_id + "&shipping_quantity="
							+ shipping_quantity + "&shipping_weight="
							+ shipping_weight + "&flow_type=" + flow_type
							+ "&select_coupon=" + coupons + "&coin_value="
							+ countCoinMoney + "&coupo_sn=" + coupon_sn;
					Log.i("ConfirmURL", testUrl);
				} else {
					ShowToastUtil.showToast(OrderSubmitActivity.this, "请选择快递方式");
				}

			} else {
				// An order already exists on the server, so only its id is posted to confirm it
				// again.
				String confirm_url = "http://shop.example/mobile/index.php?"
						+ "app=order&act=confirm_order";
				AjaxParams params = new AjaxParams();
				params.put("user_id", UserInfo.getInstance().getUserId());
				params.put("order_id", order_id);
				http.post(confirm_url, params, new ConfirmOrderCallBack());
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 from each picker is handled; any other result code leaves the screen
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			switch (resultCode) {
			case 1:
				Bundle couponBundle = data.getExtras();
				if (null != couponBundle) {
					String updateObj = couponBundle.getString("returnObj");
					String couponMoney = couponBundle.getString("couponMoney");
					coupons = couponBundle.getString("coupon_type_id");
					coupon_sn = couponBundle.getString("coupon_sn");
					// The coupon amount is shown in red with a minus sign, and the flag set below
					// makes later credit and shipping requests include this coupon.
					tv_coupon_type.setText("- " + couponMoney);
					tv_coupon_type.setTextColor(Color.RED);
					// The picker's returned JSON goes to the handler as message 134, which redraws
					// the goods, coupon, shipping, credit and discount rows.
					isUseCoupon = true;
					// 更新商品总额
					updateGoodsCountAndCoupon(updateObj);
				}
				break;

			default:
				break;
			}
		} else if (requestCode == 1) {
			switch (resultCode) {
			case 1:
				Bundle addressBundle = data.getExtras();
				String updateObj = addressBundle.getString("returnObj");
				String consignee = addressBundle.getString("consignee");
				String telephone = addressBundle.getString("telephone");
				String address = addressBundle.getString("address");
				addr_id = addressBundle.getString("addr_id");
				// 换到别的地区时，原来选的快递不再可用
				String new_region_id = addressBundle.getString("region_id");
				// A new region can make the chosen shipping invalid, so shipping is cleared and
				// the submit check at the shipping_id test will ask for a new choice.
				if (!new_region_id.equals(region_id)) {
					region_id = new_region_id;
					shipping_id = null;
					isShippingSelected = false;
					tv_shipping_type.setText("请选择");
				}
				tv_show_name.setText(consignee);
				tv_show_phone.setText(telephone);
				// The returned update only replaces the stored shipping options; totals are not
				// recomputed until shipping is chosen again.
				tv_show_address.setText(address);
				// 更新快递
				updateAddressAndShipping(updateObj);
				break;

			default:
				break;
			}

		} else if (requestCode == 2) {
			switch (resultCode) {
			case 1:
				Bundle shippingBundle = data.getExtras();
				String updateObj = shippingBundle.getString("returnObj");
				shipping_id = shippingBundle.getString("shipping_id");
				String shipping_name = shippingBundle.getString("shipping_name");
				tv_shipping_type.setText(shipping_name);
				// Marking shipping as selected makes later credit and coupon requests send this
				// shipping_id instead of "0".
				isShippingSelected = true;
				// 更新商品总额
				updateGoodsAmountAndShipping(updateObj);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 更新订单信息
	 * 
	 * @param updateObj
	 */
	private void updateAddressAndShipping(String updateObj) {
		// The response's data field holds the shipping options for the new address, and it
		// replaces what the shipping picker will be given next.
		JSONObject updateJB = JSON.parseObject(updateObj);
		shippingArrayStr = updateJB.getString("data");

	}

	private void updateGoodsAmountAndShipping(String updateObj) {
		// Both pickers return the same JSON shape, so both updates go through message 134 and
		// share one redraw branch.
		Message msg = Message.obtain();
		msg.what = 134;
		msg.obj = updateObj;
		mHandler.sendMessage(msg);
	}

	private void updateGoodsCountAndCoupon(String updateObj) {
		// Because the message is posted rather than handled inline, the redraw runs after
		// onActivityResult returns.
		Message msg = Message.obtain();
		msg.what = 134;
		msg.obj = updateObj;
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 跟新金额
	 * 
	 */
	class CoinUpdateHandlerCallBack extends AjaxCallBack<String> {
		/**
		 * Handles the credit on/off request; the progress bar shows while it runs, and the body is
		 * passed to the handler as message 133.
		 */
		@Override
		public void onStart() {
			progressBar.setVisibility(View.VISIBLE);
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg = Message.obtain();
			msg.what = 133;
			msg.obj = t;
			mHandler.sendMessage(msg);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			progressBar.setVisibility(View.GONE);
			// A failure is reported as a network error when there is no connection, and as a busy
			// server otherwise.
			if (!Tools.isNetworkConnected(mContext)) {

				ShowToastUtil.showToast(mContext, "网络出错");
			} else {

				ShowToastUtil.showToast(mContext, "服务器繁忙，请重试");
			}
		}
	}

	/**
	 * 
	 * 确认订单的回调
	 * 
	 */
	class ConfirmOrderCallBack extends AjaxCallBack<String> {
		/**
		 * Handles order confirmation; the submit button stays disabled from start until success or
		 * failure so a second tap cannot post a duplicate order.
		 */
		@Override
		public void onStart() {
			super.onStart();
			progressBar.setVisibility(View.VISIBLE);
			tv_submit_order.setEnabled(false);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			tv_submit_order.setEnabled(true);
			Message msg = Message.obtain();
			msg.what = 31;
			msg.obj = t;
			mHandler.sendMessage(msg);
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			progressBar.setVisibility(View.GONE);
			tv_submit_order.setEnabled(true);
			if (!Tools.isNetworkConnected(mContext)) {

				ShowToastUtil.showToast(mContext, "网络出错");
			} else {

				ShowToastUtil.showToast(mContext, "服务器繁忙，请重试");
			}

		}
	}

	/**
	 * 
	 * 处理确认支付的信息
	 * 
	 */
	class OrderInfoHandler extends Handler {
		/**
		 * Single place where server JSON is parsed and applied to the views; each branch acts only
		 * when status is "1", and other statuses leave the screen as it was.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 正常显示时
			case 130:
				// Initial load: fills the address block, shows either the one-goods or the
				// many-goods row, stores the shipping and coupon arrays for the pickers, and
				// writes the totals.
				String resultStr = (String) msg.obj;

				JSONObject rstObj = JSON.parseObject(resultStr);
				String status = rstObj.getString("status");

				if ("1".equals(status)) {
					String dataStr = rstObj.getString("data");
					// 地址
					JSONObject dataObj = JSON.parseObject(dataStr);
					String addrStr = dataObj.getString("address");
					JSONObject addrObj = JSON.parseObject(addrStr);
					addr_id = addrObj.getString("addr_id");
					consignee = addrObj.getString("consignee");
					region_id = addrObj.getString("region_id");
					region_name = addrObj.getString("region_name");
					address = addrObj.getString("address");
					phone_mob = addrObj.getString("phone_mob");
					tv_show_name.setText("收货人：" + consignee);
					tv_show_phone.setText(phone_mob);
					tv_show_address.setText(region_name + address);
					flow_type = dataObj.getString("flow_type");
					String goodsListStr = dataObj.getString("goods_list");
					String totalStr = dataObj.getString("total");
					JSONObject totalObj = JSON.parseObject(totalStr);

					goodsArrayStr = goodsListStr;
					if (!Utils.isEmpty(goodsListStr)) {
						JSONArray goodsArray = JSON.parseArray(goodsListStr);
						// 一件商品的情况
						if (goodsArray.size() == 1) {
							// With exactly one item its image, name and quantity are shown inline;
							// for example, quantity "3" shows as "X3".
							rl_one_goods.setVisibility(View.VISIBLE);
							rl_more_goods.setVisibility(View.GONE);
							OrderGoodsItem orderGoodsItem = new OrderGoodsItem();
							JSONObject goodsItemObj = goodsArray
									.getJSONObject(0);
							String goods_name = goodsItemObj
									.getString("goods_name");
							String goods_img = goodsItemObj
									.getString("goods_img");
							String specification = goodsItemObj
									.getString("specification");
							String quantity = goodsItemObj
									.getString("quantity");
							String price = goodsItemObj.getString("price");
							String buy_price = goodsItemObj
									.getString("buy_price");
							String exist = goodsItemObj.getString("exist");

							orderGoodsItem.setExist(exist);
							orderGoodsItem.setGoods_img(goods_img);
							orderGoodsItem.setGoods_name(goods_name);
							orderGoodsItem.setPrice(price);
							orderGoodsItem.setBuy_price(buy_price);
							orderGoodsItem.setQuantity(quantity);
							orderGoodsItem.setSpecification(specification);

							fb.display(iv_goods_img, goods_img);
							tv_goods_name.setText(goods_name);
							tv_goods_count.setText("X" + quantity);
							// The order's total quantity, not the item line's own quantity,
							// becomes shipping_quantity for the confirm request.
							shipping_quantity = totalObj.getString("quantity");

						} else if (goodsArray.size() > 1) {// 多件商品
							// The list is cleared first so a repeated load does not duplicate
							// items; with two or more items only the first two images are shown
							// along with the total count, such as "共5件".
							goodsList.clear();
							rl_more_goods.setVisibility(View.VISIBLE);
							rl_one_goods.setVisibility(View.GONE);
							for (int i = 0; i < goodsArray.size(); i++) {
								OrderGoodsItem orderGoodsItem = new OrderGoodsItem();
								JSONObject goodsItemObj = goodsArray
										.getJSONObject(i);
								String goods_name = goodsItemObj
										.getString("goods_name");
								String goods_img = goodsItemObj
										.getString("goods_img");
								String specification = goodsItemObj
										.getString("specification");
								String quantity = goodsItemObj
										.getString("quantity");
								String price = goodsItemObj.getString("price");
								String buy_price = goodsItemObj
										.getString("buy_price");
								String exist = goodsItemObj.getString("exist");
								orderGoodsItem.setExist(exist);
								orderGoodsItem.setGoods_img(goods_img);
								orderGoodsItem.setGoods_name(goods_name);
								orderGoodsItem.setPrice(price);
								orderGoodsItem.setBuy_price(buy_price);
								orderGoodsItem.setQuantity(quantity);
								orderGoodsItem.setSpecification(specification);
								goodsList.add(orderGoodsItem);
							}

							fb.display(iv_goods_item_1, goodsList.get(0)
									.getGoods_img());
							fb.display(iv_goods_item_2, goodsList.get(1)
									.getGoods_img());

							shipping_quantity = totalObj.getString("quantity");
							tv_more_goods_count.setText("共" + shipping_quantity
									+ "件");

						}

					}

					String shippingStr = dataObj.getString("shipping");
					// The shipping array is kept only when it parses to a non-empty array, so the
					// shipping picker gets the earlier value otherwise.
					if (!Utils.isEmpty(shippingStr)) {
						JSONArray shippingArray = JSON.parseArray(shippingStr);
						if (!Utils.isEmpty(shippingArray)) {
							shippingArrayStr = shippingStr;

						}

					}

					String couponsStr = dataObj.getString("coupons");
					// An empty string or a literal "[]" hides the coupon row; only a non-empty
					// parsed array stores the list and shows the row.
					if (Utils.isEmpty(couponsStr) || "[]".equals(couponsStr)) {// 没有优惠券
						rl_coupon_layout.setVisibility(View.GONE);
					} else {
						JSONArray couponsArray = JSON.parseArray(couponsStr);
						if (!Utils.isEmpty(couponsArray)) {
							couponArrayStr = couponsStr;
							ll_coupons_sep1.setVisibility(View.VISIBLE);
							rl_coupon_layout.setVisibility(View.VISIBLE);
						}
					}
					// 积分为0
					coinStr = dataObj.getString("coin");
					// coin and coin_money from data feed the credit label and decide whether the
					// credit row appears at all; "0" hides it.
					coin = dataObj.getString("coin");
					coin_money = dataObj.getString("coin_money");
					if ("0".equals(coin)) {
						rl_coin_layout.setVisibility(View.GONE);
					} else {
						rl_coin_layout.setVisibility(View.VISIBLE);
						tv_use_coin.setText("可用积分" + coin + ", " + "抵¥ "
								+ coin_money);
						ll_coupons_sep2.setVisibility(View.VISIBLE);
						rl_coin_layout.setVisibility(View.VISIBLE);
					}
					// The values from total then replace coin and coin_money, and countCoinMoney
					// starts from total's coin_money, which is the value submitted as coin_value.
					surplus = totalObj.getString("surplus");
					coin = totalObj.getString("coin");
					coin_money = totalObj.getString("coin_money");
					shipping_fee = totalObj.getString("shipping_fee");
					countCoinMoney = coin_money;
					goods_count = totalObj.getString("goods_amount");
					amount = totalObj.getString("amount");

					tv_goods_amount.setText("¥" + amount);
					tv_good_count.setText("¥" + goods_count);
					tv_shipping_count.setText("+ ¥" + shipping_fee);
				}

				break;
			// 确认订单成功
			case 31:
				// Confirmation result: with status "1" the new order's id, amount, store name and
				// serial number are passed to the pay screen and this screen closes.
				String confirmOrderStr = (String) msg.obj;
				Log.i("ConfirmURL", confirmOrderStr);
				JSONObject confirmObj = JSON.parseObject(confirmOrderStr);
				String confirmstatus = confirmObj.getString("status");

				if ("1".equals(confirmstatus)) {
					String dataStr = confirmObj.getString("data");
					JSONObject dataObj = JSON.parseObject(dataStr);
					order_id = dataObj.getString("order_id");
					order_amount = dataObj.getString("order_amount");
					store_name = dataObj.getString("store_name");
					order_sn = dataObj.getString("order_sn");
					Intent pay_intent = new Intent(OrderSubmitActivity.this,
							OrderPayActivity.class);
					pay_intent.putExtra("order_id", order_id);
					pay_intent.putExtra("order_amount", order_amount);
					pay_intent.putExtra("order_sn", order_sn);
					pay_intent.putExtra("store_name", store_name);
					startActivity(pay_intent);
					finish();
				}

				break;
			// 更新开支费用的信息
			case 133:
				// Credit toggle result: the switch image flips first, then the breakdown rows are
				// redrawn from the returned data.
				String coinStr = (String) msg.obj;
				JSONObject couponObj = JSON.parseObject(coinStr);
				String coinstatus = couponObj.getString("status");
				Log.i("Coin", coinStr);
				if ("1".equals(coinstatus)) {
					// 积分
					if (isUseCoin) {
						// Turning credits off also hides the credit row immediately, before the
						// returned totals are applied.
						isUseCoin = false;
						iv_coin_use.setBackgroundResource(R.drawable.switch_off);
						rl_credits_count.setVisibility(View.GONE);
					} else {
						isUseCoin = true;
						iv_coin_use.setBackgroundResource(R.drawable.switch_on);
					}
					JSONObject couponDataObj = couponObj
							.getJSONObject("data");
					goods_price = couponDataObj.getString("goods_price");
					tv_good_count.setText("¥" + goods_price);
					// 优惠折扣
					countCoupon = couponDataObj.getString("coupon_fee");
					if ("0".equals(countCoupon)) {
						rl_coupon_count.setVisibility(View.GONE);
					} else {
						rl_coupon_count.setVisibility(View.VISIBLE);
						tv_coupon_count.setText("- ¥" + countCoupon);
					}
					// 邮费
					shipping_fee = couponDataObj.getString("shipping_fee");
					tv_shipping_count.setText("+ ¥" + shipping_fee);
					amount = couponDataObj.getString("amount");
					tv_goods_amount.setText("¥" + amount);
					// 积分的
					countCoinMoney = couponDataObj.getString("coin_money");
					// The credit row is shown only when credits are now on and the returned
					// coin_money is not "0"; for example, toggling on with coin_money "2" shows "-
					// ¥2".
					if ("0".equals(countCoinMoney) || !isUseCoin) {
						rl_credits_count.setVisibility(View.GONE);
					} else {
						if (isUseCoin && !"0".equals(countCoinMoney)) {
							rl_credits_count.setVisibility(View.VISIBLE);
							tv_credits_count.setText("- ¥" + countCoinMoney);
						}

					}
					// 现金红包的优惠
					saving = couponDataObj.getString("saving");
					// Each discount row appears only when its returned value is not exactly the
					// string "0"; for example, saving "1.5" shows "- ¥1.5".
					if ("0".equals(saving)) {
						rl_discount_count.setVisibility(View.GONE);
					} else {
						rl_discount_count.setVisibility(View.VISIBLE);
						tv_discount_count.setText("- ¥" + saving);
					}
				}

				break;
			// 更新优惠,快递,商品额度
			case 134:

				// Picker refresh: applies the same fields as the credit branch, but shows the
				// credit row whenever coin_money is not "0", regardless of isUseCoin.
				String updateStr = (String) msg.obj;
				Log.i("Coupon", updateStr);
				JSONObject couponUpdateObj = JSON.parseObject(updateStr);
				String updatestatus = couponUpdateObj.getString("status");
				if ("1".equals(updatestatus)) {
					JSONObject couponDataObj = couponUpdateObj
							.getJSONObject("data");

					goods_price = couponDataObj.getString("goods_price");
					tv_good_count.setText("¥" + goods_price);
					// 优惠折扣
					countCoupon = couponDataObj.getString("coupon_fee");
					if ("0".equals(countCoupon)) {
						rl_coupon_count.setVisibility(View.GONE);
					} else {
						rl_coupon_count.setVisibility(View.VISIBLE);
						tv_coupon_count.setText("- ¥" + countCoupon);
					}
					// 邮费
					shipping_fee = couponDataObj.getString("shipping_fee");
					tv_shipping_count.setText("+ ¥" + shipping_fee);
					amount = couponDataObj.getString("amount");
					tv_goods_amount.setText("¥" + amount);
					// 积分的
					countCoinMoney = couponDataObj.getString("coin_money");
					if ("0".equals(countCoinMoney)) {
						rl_credits_count.setVisibility(View.GONE);
					} else {
						rl_credits_count.setVisibility(View.VISIBLE);
						tv_credits_count.setText("- ¥" + countCoinMoney);
					}

					// 现金红包的优惠
					saving = couponDataObj.getString("saving");
					if ("0".equals(saving)) {
						rl_discount_count.setVisibility(View.GONE);
					} else {
						rl_discount_count.setVisibility(View.VISIBLE);
						tv_discount_count.setText("- ¥" + saving);
					}

				}

				break;
			default:
				break;
			}

		}

	}

	/**
	 * Handles the initial load request; the body reaches the handler as message 130, and on
	 * failure a toast appears based on whether a network connection exists.
	 */
	class OrderInfoHandlerCallBack extends AjaxCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg = Message.obtain();
			msg.what = 130;
			msg.obj = t;
			mHandler.sendMessage(msg);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			progressBar.setVisibility(View.GONE);
			if (!Tools.isNetworkConnected(OrderSubmitActivity.this)) {
				ShowToastUtil.showToast(OrderSubmitActivity.this, "网络出错，请重试");
			} else {

				ShowToastUtil.showToast(OrderSubmitActivity.this, "服务器繁忙，请重试");
			}
		}
	}

}
