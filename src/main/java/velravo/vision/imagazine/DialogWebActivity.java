/*
 * Shows a web page inside a dialog-styled screen with a top bar, taking url, title, show_back and
 * back_text from the intent extras. initView sets up the bar and the WebView, installs a client
 * that watches page starts, finishes and errors, and then loadUrl starts the first load. No
 * network, a WebView error or a page not finished within TIME_OUT all reach mHandler, which shows
 * the failure view and a tip and swaps in a local blank page. The back key walks WebView history,
 * and type, set when a page finishes, decides what the right button does.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.util.NetWorkUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 对话框WebView加载网页Activity
 * 
 */

public class DialogWebActivity extends TopBarDialogActivity {

	@ViewInject(id = R.id.webview)
	private WebView webview;
	/**
	 * Last real page address: onPageStarted overwrites it with every started URL except the blank
	 * asset page, so the retry in click reloads the failed page rather than the placeholder.
	 */
	private String url;
	private String title;
	@ViewInject(id = R.id.iv_close)
	private ImageView iv_close;
	private boolean show_back;
	private String back_text;
	private Timer mTimer;
	/**
	 * Set by the back key and cleared by every loadUrl(String); while it is true, reaching the
	 * blank page in history steps back once more and the no-network check is skipped.
	 */
	private boolean isGoback = false;
	/**
	 * 1 when the finished page is a picture view opened with show_back, otherwise 0; click uses it
	 * to choose what the right button does.
	 */
	private int type = 0;
	
	public static final int MSG_PAGE_TIMEOUT = 1;
	public static final int MSG_NO_NET = 2;
	/**
	 * Watchdog delay in milliseconds; it is static and not final, so a new value applies to every
	 * instance that starts a page afterwards.
	 */
	public static int TIME_OUT = 15 * 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			title = extras.getString("title");
			show_back = extras.getBoolean("show_back");
			back_text = extras.getString("back_text");
		}
		setContentView(R.layout.activity_web);
		initView();
	}
	
	private void initView() {
		
		iv_close.setVisibility(View.GONE);
		
		showTitle(title);
		if (!TextUtils.isEmpty(back_text)) {
			showLeftButton(back_text);
		} else {
			showLeftButton(R.drawable.btn_home);
		}
		if (show_back) {
			showRightButton("列表");
		}
		
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// Wide viewport together with overview mode lets a page laid out for a wider screen first
		// appear zoomed out to fit.
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				dismissLoadingBar();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				log.e("onPageFinishedurl = " + url);
				// Only a URL containing picView with show_back set gives 1, so the right button
				// then calls the page's own backList script instead of loading the list page.
				if(show_back && url != null && url.contains("picView")){
					type = 1;
				}else if(show_back && url != null && url.contains("previewPaperList")){
					type = 0;
				}else {
					type = 0;
				}
				log.e("onPageFinished");
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A URL with the login: scheme closes this screen.
				if (url.startsWith("login:")) {
					finish();
				}
				// Going back onto the blank page that a failure left in history would show
				// nothing, so it is skipped with a second goBack.
				if (isGoback && "file:///android_asset/black.html".equals(url)) {
					webview.goBack();
				} else {
					log.e("url = " + url);
					if (!"file:///android_asset/black.html".equals(url)) {
						DialogWebActivity.this.url = url;
					}
					// The network is checked at each forward page start, not only the first, so a
					// link followed while offline also ends in the failure view.
					if (!isGoback && !NetWorkUtil.netWorkConnection(DialogWebActivity.this)) {
						if (!"file:///android_asset/black.html".equals(url)) {
							mHandler.sendEmptyMessage(MSG_NO_NET);
						}
					}
					super.onPageStarted(view, url, favicon);
					log.e("onPageStarted");
					// A new watchdog is started for every page start, replacing an earlier one; it is
					// cleared in onPageFinished or onReceivedError, otherwise after TIME_OUT
					// (15000 ms) the page is treated as failed.
					if (mTimer != null) {
						mTimer.cancel();
					}
					final Timer timer = new Timer();
					mTimer = timer;
	                TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							// This runs on the timer thread, so the failure is handed to mHandler
							// to update views on the main thread; it ends only its own timer.
							Message m = new Message();
	                		m.what = MSG_PAGE_TIMEOUT;
	                		mHandler.sendMessage(m);
	                		timer.cancel();
	                		timer.purge();
						}
					};
					timer.schedule(tt, TIME_OUT);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				log.e("onReceivedError");
				// A load error stops the watchdog and reuses the timeout message, so errors and
				// timeouts look the same to the user.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mHandler.sendEmptyMessage(MSG_PAGE_TIMEOUT);
			}
		});
		webview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					// With no history left the key is not consumed and falls through to the
					// activity, which closes the screen.
					if (webview.canGoBack()) {
						isGoback = true;
						dismissLoadingFail();
						webview.goBack();
						return true;
					}
				}
				return false;
			}
		});
		loadUrl();
	}
	
	@Override
	protected void onDestroy() {
		// A page still loading when the dialog closes leaves no watchdog running.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Every load made from code, including the blank page, clears isGoback so the next page start
	 * is treated as a forward load.
	 */
	private void loadUrl(String url) {
		isGoback = false;
		webview.loadUrl(url);
	}
	
	private void loadUrl() {
		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar("加载中...");
			loadUrl(url);
		} else {
			mHandler.sendEmptyMessage(MSG_NO_NET);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both messages hide the loading bar, show the failure view, load the blank page and
			// reset type to 0; they differ only in the tip text.
			case MSG_PAGE_TIMEOUT:
				dismissLoadingBar();
				showLoadingFail();
				loadUrl("file:///android_asset/black.html");
				type = 0;
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
				
			case MSG_NO_NET:
				dismissLoadingBar();
				showLoadingFail();
				loadUrl("file:///android_asset/black.html");
				type = 0;
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
				
			default:
				break;
			}
		}
		
	};

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_load_fail:
			dismissLoadingFail();
			loadUrl();
			break;
		case R.id.tv_top_right:
			log.e("type = " + type);
			// type 0 loads the list page and clears any failure view; type 1 runs backList in the
			// current page.
			if(type == 0){
				loadUrl("http://portal.example/index.php?m=Interface&a=previewPaperList");
				dismissLoadingFail();
			}else if(type == 1){
				loadUrl("javascript:backList()");
			}
			break;
		case R.id.iv_top_left:
		case R.id.tv_top_left:
			finish();
			break;
		}
	}

}
