/*
 * Shows one message in full: the title and time come from intent extras, and the HTML content is
 * rendered in a WebView. Tapping an http link opens GoodsDetailActivity, using the digits found in
 * the link as the goods id.
 */
package cn.jalsanor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Pattern;

public class MessageDetaiActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.title_view)
	private TextView title;
	@ViewInject(R.id.webview)
	private WebView webView;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	private String id, messageDetail, data, timeStr, title_str, content,
			message_id;
	private boolean isParent;
	@ViewInject(R.id.message_title)
	private TextView message_title;
	private int parent_id = 0;

	@OnClick({ R.id.rl_back })
	private void OnClickBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
		title.setText("详情");
		rl_back.setVisibility(View.VISIBLE);
		// Every value is read from the launching Intent; the extras are set by whichever activity
		// starts this one.
		id = getIntent().getStringExtra("id");
		timeStr = getIntent().getStringExtra("time");
		title_str = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		isParent = getIntent().getBooleanExtra("isParent", false);
		time.setText(timeStr);
		message_title.setText(title_str);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The content's images and other resources are always fetched fresh, never from the
		// WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setUseWideViewPort(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TAG", url + "");
				// 链接中的数字作为商品id打开商品详情
				if (url.startsWith("http")) {
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					String goods_id = p.matcher(url).replaceAll("").trim();
					MessageDetaiActivity.this
							.startActivity(new Intent(
									MessageDetaiActivity.this,
									GoodsDetailActivity.class).putExtra(
									"goods_id", goods_id));
				}
				return true;
			}
		});
		getMessageInfo();
	}

	/**
	 * 获取消息内容
	 */
	private void getMessageInfo() {
		// content is inserted into the body as raw HTML. The styles set 11pt text, stretch images
		// to full width with proportional height, and cap tables at 95% width.
		String strUrl = "<html> \n"
				+ "<head> \n"
				+ "<style type='text/css'>"
				+ "body{ font-size:11pt} img{"
				+ "width: 100% !important;"
				+ "height: auto;"
				+ "}"
				+ "table{"
				+ "width:95%!important"
				+ "} "
				+ "</style>\n"
				+ "<script>"
				+ "function ResizeImages(){"
				+ "var myimg,oldwidth;"
				+ "var maxwidth=320;"
				+ "for(i=0;i <document.images.length;i++){"
				+ "myimg = document.images[i];"
				+ "if(myimg.width > maxwidth){"
				+ "oldwidth = myimg.width;"
				+ "myimg.width = maxwidth;"
				+ "myimg.height = myimg.height * (maxwidth/oldwidth);" + "}"
				+ "}"
				+ "</script>" + "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"
				+ "<body>" + content + "</body> \n" + " </html>";
		 // A null base URL means relative links and images in content have no base to resolve
		 // against.
		 webView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8",
		 null);
	}
}
