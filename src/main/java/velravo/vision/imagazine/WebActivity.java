/*
 * Shows a web page in a WebView beneath the top bar, with the address, title, back label and
 * list-button flag taken from the starting intent. onCreate reads these before setContentView and
 * initView, which sets up the WebView and its clients and starts the first load. Each page start
 * arms a timer, and a page finish or a load error stops it. A timeout, an error or a missing
 * network posts to mHandler, which shows the failure view and replaces the page with a blank local
 * asset. The back key walks the WebView history and skips that blank page, and videos the page
 * shows full screen move into a separate container in landscape.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.util.NetWorkUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class WebActivity extends TopBarActivity {
	@ViewInject(id = R.id.webview)
	private WebView webview;
	@ViewInject(id = R.id.video_view)
	private RelativeLayout video_view;
	@ViewInject(id = R.id.iv_close)
	private ImageView iv_close;

	private String url;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private xWebChromeClient xWebChromeClient;
	private boolean isGoback = false;
	private int type = 0;

	private Timer mTimer;
	public static final int MSG_PAGE_TIMEOUT = 1;
	public static int TIME_OUT = 15000;
	private String title;
	private boolean show_back;
	private String back_text;

	public static final int MSG_NO_NET = 2;

	/**
	 * Both messages end the same way, through loadUrl(String) so that isGoback is cleared, and
	 * differ only in the warning text. Setting type to 0 makes the right button open the list
	 * page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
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

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			// A timestamp parameter makes each opening request a distinct address. "a.php?id=3"
			// becomes "a.php?id=3&xxx=<millis>", and "a.html" becomes "a.html?xxx=<millis>".
			// Without extras, url and title stay null.
			if (url.contains("?")) {
				url = url + "&xxx=" + System.currentTimeMillis();
			} else {
				url = url + "?xxx=" + System.currentTimeMillis();
			}
			title = bundle.getString("title");
			show_back = bundle.getBoolean("show_back");
			back_text = bundle.getString("back_text");
		}
		setContentView(R.layout.activity_web);
		initView();
	}

	private void initView() {
		iv_close.setVisibility(View.GONE);
		showTitle(title);
		// With no back label the left button shows the home image; either way, a tap on it closes
		// the screen.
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
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);
		wSet.setPluginState(WebSettings.PluginState.ON);
		xWebChromeClient = new xWebChromeClient();
		webview.setWebChromeClient(xWebChromeClient);

		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.e("url = " + url);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Without a dialer, as on most tablets, a phone link does nothing.
					}
				} else if (url.startsWith("mailto:")) {
					try {
						Intent i = new Intent(Intent.ACTION_SENDTO);
						i.setData(Uri.parse(url));
						startActivity(Intent.createChooser(i, "选择电子邮件客户端"));
					} catch (Exception ex) {

					}
				} else {
					view.loadUrl(url);
				}
				// Returning true means the WebView never follows a link itself. Ordinary links are
				// loaded here into the same view without going through loadUrl(String), so
				// isGoback keeps its value.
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
				// type picks the right button's action in click. It is 1 on a page whose address
				// contains "picView" when the list button is shown, and 0 otherwise.
				if (show_back && url != null && url.contains("picView")) {
					type = 1;
				} else if (show_back && url != null && url.contains("previewPaperList")) {
					type = 0;
				} else {
					type = 0;
				}
				log.e("onPageFinished");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				log.e("onPageStarted");

				log.e("url = " + url);
				if(url.startsWith("login:")){
					WebActivity.this.finish();
				}
				
				// After a back press, the blank failure page is stepped over with a second goBack,
				// so the user returns to the page before it.
				if (isGoback && "file:///android_asset/black.html".equals(url)) {
					webview.goBack();
				} else {
					// Only real pages are remembered, so the retry in click reloads the last real
					// address rather than the blank page.
					if (!"file:///android_asset/black.html".equals(url)) {
						WebActivity.this.url = url;
					}
					// The network check runs only on forward loads and never for the blank page,
					// which mHandler itself loads on failure.
					if (!isGoback) {
						if (!NetWorkUtil.netWorkConnection(WebActivity.this)) {
							if (!"file:///android_asset/black.html".equals(url)) {
								mHandler.sendEmptyMessage(MSG_NO_NET);
							}
						}
					}

					super.onPageStarted(view, url, favicon);
					// A new timer is created for each page start, and an earlier one is cancelled, so
					// only the timer of the latest page is held in mTimer.
					if (mTimer != null) {
						mTimer.cancel();
					}
					final Timer timer = new Timer();
					mTimer = timer;
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer thread, so the UI work is handed to mHandler; it ends
							// only its own timer and leaves mTimer to the main thread.
							Message m = new Message();
							m.what = MSG_PAGE_TIMEOUT;
							mHandler.sendMessage(m);
							timer.cancel();
							timer.purge();
						}
					};
					// With TIME_OUT at 15000, a page that has neither finished nor failed 15
					// seconds after starting is treated as a timeout.
					timer.schedule(tt, TIME_OUT);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				log.e("onReceivedError");
				// Every error code except 10 stops the timer and posts the timeout message at
				// once, so the failure view appears without waiting.
				if (errorCode != 10) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
					mHandler.sendEmptyMessage(MSG_PAGE_TIMEOUT);
				}
			}

		});
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While there is history, the back key goes back inside the WebView and hides the
				// failure view; otherwise, returning false lets the activity handle the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webview.canGoBack()) {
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
	protected void onResume() {
		webview.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (isFullScreen) {
			xWebChromeClient.onHideCustomView();
		}
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A page still loading when the screen closes leaves no timer running.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	private void loadUrl(String url) {
		// Clearing isGoback marks this as a forward load, so onPageStarted runs the network check
		// and does not step back over the blank page.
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
	

	@Override
	public void click(View v) {
		// This override does not call the superclass, so taps on the bar itself trigger nothing
		// here.
		switch (v.getId()) {
		case R.id.rl_load_fail:
			dismissLoadingFail();
			loadUrl();
			break;
		case R.id.tv_top_right:
			log.e("type = " + type);
			// type 0 loads the list page for this app id; type 1 asks the current page's script to
			// return to its list.
			if (type == 0) {
				loadUrl("http://magazine-api.example/index.php?m=Interface&a=previewPaperList&app_id="
						+ Constant.APP_ID);
				dismissLoadingFail();
			} else if (type == 1) {
				loadUrl("javascript:backList()");
			}
			break;
		case R.id.iv_top_left:
		case R.id.tv_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean isFullScreen = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			log.i("   现在是横屏1");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			log.i("   现在是竖屏1");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
			xWebChromeClient.onHideCustomView();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Moves a video the page shows full screen into video_view, hiding the WebView and forcing
	 * landscape, and undoes all of it on hide.
	 */
	private class xWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			webview.setVisibility(View.GONE);
			// A second show request while a view is already up is refused by telling its callback
			// that the view is hidden.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			video_view.addView(view, params);

			xCustomView = view;
			xCustomViewCallback = callback;
			video_view.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing unless a view is shown, so calls from onPause and onKeyDown have no
			// effect when none is.
			if (xCustomView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				video_view.removeView(xCustomView);
				xCustomView = null;
				video_view.setVisibility(View.GONE);
				xCustomViewCallback.onCustomViewHidden();

				webview.setVisibility(View.VISIBLE);
				isFullScreen = false;
			}
		}

	}

}
