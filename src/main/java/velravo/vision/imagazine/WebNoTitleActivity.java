/*
 * Shows one web page, passed in the launching intent's "url" extra, in a WebView with JavaScript,
 * zoom and DOM storage enabled, plus a close button. onCreate builds currUrl with a timestamp
 * parameter, then initView configures the WebView and its clients and calls loadUrl, which checks
 * connectivity before loading. Page links are routed back through currUrl and loadUrl, while tel:
 * and mailto: links go to other apps. The inner chrome client swaps the WebView for an HTML5
 * fullscreen view inside video_view, and isFullScreen, xCustomView and xCustomViewCallback record
 * that state so onPause and the back key can leave it.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.util.NetWorkUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class WebNoTitleActivity extends BaseActivity{
	@ViewInject(id=R.id.webview)private WebView webview;
	@ViewInject(id=R.id.video_view)private RelativeLayout video_view;
	@ViewInject(click="click", id=R.id.iv_close)private ImageView iv_close;
	private xWebChromeClient xWebChromeClient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private boolean isFullScreen = false;
	private String currUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// When extras exist they must carry "url": a null value here would throw on the
			// contains call below.
			currUrl=bundle.getString("url");
			// append a timestamp so the page is not served from cache
			if(currUrl.contains("?")){ 
				// For example "page?id=3" becomes "page?id=3&xxx=" followed by the current
				// milliseconds, so an existing query stays intact.
				currUrl =currUrl+"&xxx="+System.currentTimeMillis();
			}else{
				currUrl =currUrl+"?xxx="+System.currentTimeMillis();
			}			
		}
		setContentView(R.layout.activity_web);
		initView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true); //将图片调整到适应webview的大小   
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		// The client is kept in a field so onPause and onKeyDown can call onHideCustomView on it
		// directly.
		xWebChromeClient=new xWebChromeClient();
		webview.setWebChromeClient(xWebChromeClient);
			
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDomStorageEnabled(true);

		// Downloads are not handled in the WebView; the URL is handed to whichever app answers
		// ACTION_VIEW for it.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});  

		webview.setWebViewClient(new WebViewClient(){
			// Returns true for every URL, so the WebView never navigates by itself and each
			// followed link goes through the network check and loading bar in loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.e("url = "+ url);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri .parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Without a dialer, as on most tablets, a phone link does nothing.
					}
				}else if(url.startsWith("mailto:")){
					// Any failure, such as no mail app, is swallowed and the page stays as it was.
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(url));
						startActivity(Intent.createChooser(intent, "选择电子邮件客户端"));
					} catch (Exception e) {
					}
				}else {
					// The new URL gets no timestamp; storing it lets onReceivedError recognise a
					// failure of this page.
					currUrl=url;
					loadUrl();
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the bar that loadUrl showed; onReceivedError closes it on failure.
				dismissLoadingBar();
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Certificate errors abort the load instead of proceeding.
				handler.cancel();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				log.e("errorCode = "+ errorCode + ", failingUrl = "+failingUrl + ", = description = " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissLoadingBar();
				// Only a failure of currUrl shows the fail view and tip; other failing URLs just
				// close the loading bar.
				if(currUrl.equals(failingUrl)){
					showLoadingFail();
					showTips(Constant.NETWORK_BAD, TipStyle.Warning);
					// Blanks the document body by script so the failed page content is not left
					// behind the fail view.
					webview.loadUrl("javascript:document.body.innerHTML=\"\"");
				}
			}

		});
		// Back steps through WebView history while any remains; otherwise false lets the activity
		// handle the key.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag=false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {// 表示按返回键
						webview.goBack();// 后退
						flag = true;
					}
				}
				return flag;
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
		// Leaves fullscreen before pausing so the custom view is detached and portrait orientation
		// is requested again.
		if(isFullScreen){
			xWebChromeClient.onHideCustomView();
		}
		webview.onPause();
		super.onPause();
	}

	/**
	 * When offline, nothing loads and the fail view appears; clicking rl_load_fail in click
	 * retries this method.
	 */
	private void loadUrl(){
		if(NetWorkUtil.netWorkConnection(this)){
			showLoadingBar("加载中...");
			webview.loadUrl(currUrl);
		}else{
			showLoadingFail();
			showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
		}
	}
	@Override
	public void click(View v) {
		switch(v.getId()){
			case R.id.rl_load_fail:
				dismissLoadingFail();
				loadUrl();
				break;
			case R.id.iv_close:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The change is only logged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			log.i("   现在是横屏1");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			log.i("   现在是竖屏1");
		}
	}
	/**
	 * Hosts the page's fullscreen view in video_view and restores the WebView when it ends.
	 */
	private class xWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			webview.setVisibility(View.GONE);
			// A second fullscreen request while one is showing is refused at once through its
			// callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				zoomParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				video_view.addView(view, zoomParams);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_view.setVisibility(View.VISIBLE);
				// Landscape is forced while fullscreen; onHideCustomView requests portrait again.
				WebNoTitleActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullScreen = true;
			}
		}

		@Override
		public void onHideCustomView() {
			if (xCustomView != null) {
				WebNoTitleActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				video_view.removeView(xCustomView);
				xCustomView = null;
				video_view.setVisibility(View.GONE);
				// Tells the WebView the custom view is gone, only after it has been removed from
				// video_view.
				xCustomViewCallback.onCustomViewHidden();
				webview.setVisibility(View.VISIBLE);
				isFullScreen = false;
			}
		}
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While fullscreen, back only leaves fullscreen and goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
			xWebChromeClient.onHideCustomView();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
