/*
 * Shows a downloaded album as a series of local HTML pages, one numbered folder per page, inside a
 * web view. It adds swipe and tap gestures, a table of contents, a page-turn animation, an
 * annotation mode, sharing, favorites and a native video player laid over each page's video
 * element. A single main-thread Handler runs the UI work as numbered messages. When a page
 * finishes loading, the web view client posts 202, which asks the page's JavaScript, through the
 * "local_obj" bridge, for image and video counts and the video's position; the bridge answers with
 * 200 and 203. Favorite and share reports go to the server, and reports that fail or are made
 * offline are stored in a local queue.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareCore;
import cn.sharesdk.onekeyshare.theme.classic.EditPage;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galribex.AdViewStream;
import com.galribex.AdViewTargeting;
import com.galribex.AdViewTargeting.RunMode;
import com.galribex.AdViewTargeting.UpdateMode;
import com.galribex.interfaces.AdViewInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.DeviceUtil;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.ImageUtils;
import velravo.vision.imagazine.util.MusicUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.FingerPaint;
import velravo.vision.imagazine.widget.FingerPaint.DrawPoint;
import velravo.vision.imagazine.widget.FingerPaint.OnFingerPaintListener;
import velravo.vision.imagazine.widget.FullScreenVideoView;
import velravo.vision.imagazine.widget.FullScreenVideoView.OnVideoClickListener;
import velravo.vision.imagazine.widget.MyWebView;
import velravo.vision.imagazine.widget.MyWebView.OnRectTouchListener;
import velravo.vision.imagazine.widget.PageTurnView;
import velravo.vision.imagazine.widget.SquareLayout;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements the ad view's callback interface so the ad widget can report clicks, close requests
 * and displays back to this screen.
 */
public class AlbumReaderActivity extends BaseActivity implements AdViewInterface {

	@ViewInject(id = R.id.webview)
	private MyWebView webview;
	@ViewInject(id = R.id.rl_adview)
	private SquareLayout rl_adview;
	@ViewInject(id = R.id.adview)
	private AdViewStream adview;

	@ViewInject(id = R.id.list_menu, itemClick = "itemClick")
	private ListView list_menu;

	/**
	 * Adapter for the table-of-contents list, filled in initData from the album's catalog titles
	 * and pages.
	 */
	private MenuAdapter menuAdapter;

	/**
	 * Zero-based index into data of the page on screen. Paths add one to it (page folder "currPage
	 * + 1"), and it indexes the ";"-separated photo id and cover lists of bean, so those lists
	 * must have an entry for every page.
	 */
	private int currPage;

	@ViewInject(id = R.id.tv_pageindex)
	private TextView tv_pageindex;// 页码
	@ViewInject(click = "click", id = R.id.tv_pagefirst)
	private TextView tv_pagefirst;// 首页

	@ViewInject(click = "click", id = R.id.iv_back)
	private ImageView iv_back;
	/**
	 * Preference file holding "text_size" as 0, 1 or 2, read in InitWebView and written by the
	 * three text-size buttons.
	 */
	private SharedPreferences webview_setting;
	/**
	 * Number of taps counted by dispatchTouchEvent to tell a single tap from a double tap.
	 */
	private int count;
	private String filename;
	/**
	 * Album orientation from the intent: "2" locks landscape and hides the ad area, and any other
	 * value, including null, locks portrait.
	 */
	private String direction;

	@ViewInject(click = "click", id = R.id.ll_text_size)
	private LinearLayout ll_text_size;
	@ViewInject(click = "click", id = R.id.iv_text_size_normal)
	private ImageView iv_text_size_normal;
	@ViewInject(click = "click", id = R.id.iv_text_size_large)
	private ImageView iv_text_size_large;
	@ViewInject(click = "click", id = R.id.iv_text_size_larger)
	private ImageView iv_text_size_larger;

	@ViewInject(click = "click", id = R.id.iv_favorites)
	private ImageView iv_favorites;// 收藏
	@ViewInject(click = "click", id = R.id.iv_graffiti)
	private ImageView iv_graffiti;// 批注
	@ViewInject(click = "click", id = R.id.iv_directory)
	private ImageView iv_directory;// 目录
	@ViewInject(click = "click", id = R.id.iv_share)
	private ImageView iv_share;// 分享
	@ViewInject(id = R.id.rl_curr_page)
	private RelativeLayout rl_curr_page;
	private String shop_id;

	@ViewInject(id = R.id.rl_topbar)
	private RelativeLayout rl_topbar;
	@ViewInject(id = R.id.rl_bottombar)
	private RelativeLayout rl_bottombar;
	@ViewInject(id = R.id.rl_seekbar)
	private RelativeLayout rl_seekbar;
	/**
	 * Event times of the first and second tap, used to measure the 300 ms double-tap window.
	 */
	private long firClick, secClick;
	@ViewInject(id = R.id.ll_share)
	private LinearLayout ll_share;
	@ViewInject(click = "click", id = R.id.iv_share_wchat)
	private ImageView iv_share_wchat;
	@ViewInject(click = "click", id = R.id.iv_share_wchat_friend)
	private ImageView iv_share_wchat_friend;
	@ViewInject(click = "click", id = R.id.iv_share_qq)
	private ImageView iv_share_qq;
	@ViewInject(click = "click", id = R.id.iv_share_sina)
	private ImageView iv_share_sina;
	@ViewInject(click = "click", id = R.id.iv_share_renren)
	private ImageView iv_share_renren;
	@ViewInject(click = "click", id = R.id.iv_share_douban)
	private ImageView iv_share_douban;
	private MyChromeClient chromeClient = null;
	/**
	 * Number of video elements the page script reported for the current page. Zero enables
	 * annotation and zoom, and lets sharing use a saved drawing as the image.
	 */
	private int videoCount = 0;
	/**
	 * Album id from the intent. initData parses it with Integer.parseInt, so it must be a decimal
	 * number, and it also names the album's folders on storage.
	 */
	private String album_id;

	@ViewInject(click = "click", id = R.id.ll_menu)
	private LinearLayout ll_menu;
	/**
	 * Display mode from the intent. "2" replaces the annotation button with a text-size panel,
	 * skips the per-page processing of message 202 and hides a custom fullscreen view when the
	 * screen pauses.
	 */
	private String fullscreen;

	/**
	 * Snapshot of the outgoing page for the turn animation. It is allocated once at the size of
	 * the first capture and then cleared and redrawn on each turn, together with lastCanvas.
	 */
	private Bitmap lastBitmap;
	private Canvas lastCanvas;
	@ViewInject(id = R.id.iv_forground)
	private ImageView iv_forground;
	/**
	 * Target page index set by toThePage and read by message 100, which compares it with currPage
	 * to choose the turn direction.
	 */
	private int nextPage;

	/**
	 * Local queue of favorite and share reports that could not be delivered to the server.
	 */
	private SendFailDB sendFailDB = new SendFailDB(this);

	/**
	 * Called from initView before any layout measurement, so the screen width and height it reads
	 * belong to the locked orientation.
	 */
	private void resetOrientation() {
		if ("2".equals(direction)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
	}

	/**
	 * 淡入效果，透明度从0到1
	 * 
	 * @param animationlistener
	 * @return
	 */
	private Animation inAlphaAnimation(
			Animation.AnimationListener animationlistener) {
		AlphaAnimation alphaanimation = new AlphaAnimation(0.0f, 1.0F);
		alphaanimation.setDuration(500L);
		alphaanimation.setAnimationListener(animationlistener);
		return alphaanimation;
	}

	/**
	 * 淡出效果，透明度从1到0
	 * 
	 * @param animationlistener
	 * @return
	 */
	private Animation outAlphaAnimation(
			Animation.AnimationListener animationlistener) {
		AlphaAnimation alphaanimation = new AlphaAnimation(1.0f, 0.0F);
		alphaanimation.setDuration(500L);
		alphaanimation.setAnimationListener(animationlistener);
		return alphaanimation;
	}

	/**
	 * The only place that changes views for asynchronous events. The JavaScript bridge, the
	 * progress timer, share callbacks and delayed tap handling post message codes here instead of
	 * touching views themselves. Codes 1–3 show and hide the bars, 200–205 drive page loading and
	 * video, 20–22 handle sharing, and 100–101 handle the page turn.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Toggles the top and bottom bars with a fade. Hiding also collapses the share and
			// text-size panels, so they are not left floating without their bar.
			case 1:
				if (null != rl_topbar) {
					if (rl_topbar.getVisibility() == View.VISIBLE) {
						rl_topbar.startAnimation(outAlphaAnimation(null));
						rl_topbar.setVisibility(View.GONE);
						rl_bottombar.startAnimation(outAlphaAnimation(null));
						rl_bottombar.setVisibility(View.GONE);
						ll_share.setVisibility(View.GONE);
						ll_text_size.setVisibility(View.GONE);
					} else {
						rl_topbar.startAnimation(inAlphaAnimation(null));
						rl_topbar.setVisibility(View.VISIBLE);
						rl_bottombar.startAnimation(inAlphaAnimation(null));
						rl_bottombar.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Hides the bars only if they are visible. It is posted three seconds after onCreate,
			// when annotation starts and when video enters fullscreen.
			case 2:
				if (null != rl_topbar && rl_topbar.getVisibility() == View.VISIBLE) {
					rl_topbar.startAnimation(outAlphaAnimation(null));
					rl_topbar.setVisibility(View.GONE);
					rl_bottombar.startAnimation(outAlphaAnimation(null));
					rl_bottombar.setVisibility(View.GONE);
					ll_share.setVisibility(View.GONE);
					ll_text_size.setVisibility(View.GONE);
				}
				break;
			// Shows the bars again after annotation. The share panel comes back only if it was
			// visible when annotation started, as recorded in the visibility field.
			case 3:
				if (null != rl_topbar && rl_topbar.getVisibility() != View.VISIBLE) {
					rl_topbar.setVisibility(View.VISIBLE);
					rl_bottombar.setVisibility(View.VISIBLE);
					if (visibility == View.VISIBLE) {
						ll_share.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Runs after the page reports its counts. A page without video gets zoom, no
			// touch-forwarding rectangle and an enabled annotation button. A page with video
			// disables both, and its first video element has ontimeupdate and onpause attributes
			// set that send "currentTime,paused,duration" to local_obj.updataPlayStatus.
			case 200:
				if (videoCount == 0) {
					webview.canZoom(true);
					webview.setRect(null);
					iv_graffiti.setImageResource(R.drawable.btn_graffiti);
					iv_graffiti.setClickable(true);
				} else {
					iv_graffiti.setImageResource(R.drawable.btn_graffiti_unable);
					iv_graffiti.setClickable(false);
					webview.loadUrl("javascript:var ms=document.getElementsByTagName('video'); ms[0].setAttribute('ontimeupdate',"
							+ "'window.local_obj.updataPlayStatus(ms[0].currentTime + \",\" + ms[0].paused + \",\" + ms[0].duration);');"
							+ "ms[0].setAttribute('onpause',"
							+ "'window.local_obj.updataPlayStatus(ms[0].currentTime + \",\" + ms[0].paused + \",\" + ms[0].duration);');");
					webview.canZoom(false);
				}
				break;
			// Runs 300 ms after a page finishes loading. If a saved drawing tuya.jpg exists for
			// this page, the script hides the .myBlock elements and shows the drawing as a
			// full-page overlay. A random query string makes the web view fetch the file again
			// instead of reusing an earlier copy.
			case 202:
				if (!"2".equals(fullscreen)) {

					File drawFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"Imagazine/album/" + album_id + "/" + (currPage + 1)
									+ "/image/tuya.jpg");
					if (null != drawFile && drawFile.exists()) {
						webview.loadUrl("javascript: $('.myBlock').css('opacity', 0);"
										+ "if ($('.tuyaImg').length > 0) {$('.tuyaImg').attr('src', 'image/tuya.jpg?=' + Math.random()).css('opacity', 1).show();} "
										+ "else {var html = '<img class=\"tuyaImg\" src=\"image/tuya.jpg?='+ Math.random()+'\" style=\"width:100%; height:100%; position:absolute; left:0px; top:0px; z-index:20;\"/>'; "
										+ "$('body').append(html);}");
					}

					resetWebViewSize();
					// The reply is the string "images,videos", for example "3,1", which the bridge
					// parses into imgCount 3 and videoCount 1 and then posts message 200.
					webview.loadUrl("javascript:window.local_obj.getImageAndVideoCount("
							+ "document.getElementsByTagName('img').length + ',' + "
							+ "document.getElementsByTagName('video').length"
							+ ");");
					// A new page's video starts from zero, so a later onResume does not seek it to
					// the previous page's position.
					currPosition = 0;
					getVideoLocation();
				}
				break;
			case 203:
				initVideoView();
				break;
			case 204:
				// Called every 500 ms by the timer started in onStart. It skips the update while
				// the user drags the seek bar, so the timer does not pull the thumb away from the
				// finger.
				if (!isUpdateProgress && null != fsvv_video) {
					pb_video_persent.setMax(fsvv_video.getDuration());
					pb_video_persent.setProgress(fsvv_video
							.getCurrentPosition());
				}
				break;
			case 205:
				if (ll_controller.getVisibility() == View.VISIBLE) {
					ll_controller.setVisibility(View.GONE);
				} else {
					ll_controller.setVisibility(View.VISIBLE);
				}
				break;
			// Result of the share edit page, a map from each platform to its edited parameters.
			// Each platform gets a listener that reports success (21) or failure (22) after 300
			// ms, and shares with single sign-on enabled.
			case 20:
				final HashMap<Platform, HashMap<String, Object>> editRes = (HashMap<Platform, HashMap<String, Object>>) msg.obj;
				for (Map.Entry<Platform, HashMap<String, Object>> ent : editRes
						.entrySet()) {
					Platform plat = ent.getKey();
					plat.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							log.e(platform.getName() + "  --->>  onError" + ", action = " + action);
							log.e(" t = " + t.toString());
							t.printStackTrace();
							mHandler.sendEmptyMessageDelayed(22, 300);
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
							log.e(platform.getName() + "  --->>  onComplete");
							addShareTimes();
							mHandler.sendEmptyMessageDelayed(21, 300);
						}

						@Override
						public void onCancel(Platform platform, int action) {
							log.e(platform.getName() + "  --->>  onCancel");
						}
					});
					// 先处理回调数据
					HashMap<String, Object> dat = ent.getValue();
					ShareParams shareParams = new ShareParams(dat);

					plat.SSOSetting(true);
					plat.share(shareParams);
				}
				break;
			case 21:
				showTips("分享成功", TipStyle.OperateOK);
				break;
			case 22:
				showTips("分享失败", TipStyle.Error);
				break;
			// The page-turn animation. lastBitmap holds the outgoing page and a blank white bitmap
			// of the same size forms the other face. For example, with currPage 3 and nextPage 4
			// the label becomes "5 / N" and the forward animation runs from the old page to the
			// blank one. currPage is assigned only after the direction is chosen, because the
			// comparison needs the old value.
			case 100:
				if (lastBitmap != null) {
					Bitmap currBitmap = Bitmap.createBitmap(
							lastBitmap.getWidth(), lastBitmap.getHeight(),
							Config.ARGB_8888);
					Canvas currCanvas = new Canvas(currBitmap);
					currCanvas.drawColor(Color.WHITE);
					tv_pageindex.setText((nextPage + 1) + " / "
							+ data.size());
					int page = nextPage;
					log.e("page = " + page + ", currPage = " + currPage);
					if (page > currPage) {
						pageWidget.setBitmaps(lastBitmap, currBitmap);
						pageWidget.startNextPageAnim();
					} else {
						pageWidget.setBitmaps(currBitmap, lastBitmap);
						pageWidget.startPrePageAnim();
					}
					// Hides the foreground image view 100 ms after the animation starts.
					mHandler.sendEmptyMessageDelayed(101, 100);
					currPage = page;
				}
				break;
			case 101:
				log.e("iv_forground is gone");
				iv_forground.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@ViewInject(id = R.id.fingerPaint)
	private FingerPaint fingerPaint;
	@ViewInject(id = R.id.layout_album_paly)
	private RelativeLayout layout_album_paly;

	@ViewInject(id = R.id.ll_draw_button_pg)
	private LinearLayout ll_draw_button_pg;

	@ViewInject(click = "click", id = R.id.btn_draw_exit)
	private ImageView btn_draw_exit;// 退出
	@ViewInject(click = "click", id = R.id.tv_draw_exit)
	private TextView tv_draw_exit;// 退出

	@ViewInject(click = "click", id = R.id.btn_draw_save)
	private ImageView btn_draw_save;// 保存
	@ViewInject(click = "click", id = R.id.tv_draw_save)
	private TextView tv_draw_save;// 保存

	@ViewInject(click = "click", id = R.id.btn_draw_delete)
	private ImageView btn_draw_delete;// 清除
	@ViewInject(click = "click", id = R.id.tv_draw_delete)
	private TextView tv_draw_delete;// 清除
	@ViewInject(click = "click", id = R.id.btn_draw_reverse)
	private ImageView btn_draw_reverse;// 撤回
	@ViewInject(click = "click", id = R.id.tv_draw_reverse)
	private TextView tv_draw_reverse;// 撤回
	@ViewInject(id = R.id.ll_draw_button)
	private LinearLayout ll_draw_button;
	@ViewInject(click = "click", id = R.id.tv_choose_image)
	private TextView tv_choose_image;
	@ViewInject(id = R.id.rl_draw)
	private RelativeLayout rl_draw;

	private File drawFile, srcFile, paintFile;

	/**
	 * 记录未完成的批注状态
	 */
	private SharedPreferences sharedPreferences;
	private Editor edit;
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;
	@ViewInject(id = R.id.video_view)
	private RelativeLayout video_view;
	private int orientation;

	private AlbumDB albumDB;

	private AlbumDBBean bean;

	private PageTurnView pageWidget;

	private List<File> data;

	@ViewInject(id = R.id.pb_video_persent)
	private SeekBar pb_video_persent;
	private Timer currPositionTimer;

	private boolean isDraw = false;// 是否在批注

	@ViewInject(id = R.id.fsvv_video)
	private FullScreenVideoView fsvv_video;
	@ViewInject(click = "click", id = R.id.iv_video_play)
	private ImageView iv_video_play;// 播放按钮
	@ViewInject(click = "click", id = R.id.iv_video_fullscreen)
	private ImageView iv_video_fullscreen;// 全屏按钮

	@ViewInject(click = "click", id = R.id.ll_controller)
	private LinearLayout ll_controller;

	private boolean isOnPause = false;

	private int currPosition = 0;
	private boolean videoIsPlay = false;

	private boolean isFullScreen = false;

	private boolean isNew = false;

	private int videoLeft = 0;
	private int videoTop = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;

	private String autoplay;
	private String loop;

	private float downX, downY;
	private boolean seekBarIsShow;
	private boolean isUpdateProgress = false;

	private long downTime;

	private int width, height;

	private boolean isTips = false;

	/**
	 * Extras are read before initView and initData because both depend on direction, fullscreen
	 * and album_id; a missing album_id makes initData fail when parsing it. isNew makes the first
	 * onResume skip restoring video, and message 2 hides the bars after three seconds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			shop_id = extras.getString("shop_id");
			filename = extras.getString("filename");
			direction = extras.getString("direction");
			fullscreen = extras.getString("fullscreen");
			album_id = extras.getString("album_id");
		}

		setContentView(R.layout.activity_album_reader);

		initView();

		initData();

		if (Constant.IS_AD_TEST) {
			AdViewTargeting.setUpdateMode(UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(RunMode.TEST);
		}

		adview.setAdViewInterface(this);
		adview.setClosed(false);

		isNew = true;

		mHandler.sendEmptyMessageDelayed(2, 3000);
	}

	/**
	 * Both setContentView overrides only log their argument and then delegate to the base class.
	 */
	@Override
	public void setContentView(int layoutResID) {
		log.e("layoutResID = " + layoutResID);
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		log.e("view = " + view.getClass().getName());
		super.setContentView(view, params);
	}

	/**
	 * Locks the orientation, then measures the screen. The page-turn view and the clamps for the
	 * annotation toolbar use that width and height. In landscape the toolbar is dragged sideways;
	 * otherwise it is made full-width and horizontal and is dragged up and down.
	 */
	private void initView() {
		resetOrientation();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		log.e("width = " + width + ", height = " + height);
		pageWidget = new PageTurnView(this, width, height);

		if (Constant.AD == 0) {
			adview.setVisibility(View.GONE);
			rl_adview.setVisibility(View.GONE);
		}

		if ("2".equals(direction)) {
			adview.setVisibility(View.GONE);
			rl_adview.setVisibility(View.GONE);
			ll_draw_button.setOnTouchListener(new OnTouchListener() {
				private android.widget.RelativeLayout.LayoutParams params;
				private int leftMagins;
				private float downX;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						params = (android.widget.RelativeLayout.LayoutParams) ll_draw_button
								.getLayoutParams();
						leftMagins = params.leftMargin;
						downX = event.getRawX();
						break;
					case MotionEvent.ACTION_MOVE:
						// Clamps the left margin to the range from 0 to width minus the toolbar
						// width. With width 1280, a 300 px toolbar, a margin of 900 and a drag of
						// +200, 1100 + 300 exceeds 1280, so the margin becomes 980.
						int move = (int) (event.getRawX() - downX);
						int resetLeftMagins;
						if (leftMagins + move < 0) {
							resetLeftMagins = 0;
						} else if (leftMagins + move + ll_draw_button.getWidth() > width) {
							resetLeftMagins = width - ll_draw_button.getWidth();
						} else {
							resetLeftMagins = leftMagins + move;
						}
						params.leftMargin = resetLeftMagins;
						ll_draw_button.setLayoutParams(params);
						break;
					default:
						break;
					}
					return true;
				}
			});
		} else {
			LayoutParams params = ll_draw_button.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			ll_draw_button.setLayoutParams(params);
			LayoutParams params1 = ll_draw_button_pg.getLayoutParams();
			params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params1.width = ViewGroup.LayoutParams.FILL_PARENT;
			ll_draw_button_pg.setLayoutParams(params1);
			ll_draw_button_pg.setOrientation(LinearLayout.HORIZONTAL);
			ll_draw_button.setOnTouchListener(new OnTouchListener() {
				private android.widget.RelativeLayout.LayoutParams params;
				private int topMagins;
				private float downY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					log.e("event.getX() = " + event.getX() + ", event.getY() = " + event.getY());

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						params = (android.widget.RelativeLayout.LayoutParams) ll_draw_button
								.getLayoutParams();
						topMagins = params.topMargin;
						downY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// The same clamp on the vertical axis, between 0 and height minus the
						// toolbar height, measured from the raw screen Y at ACTION_DOWN.
						int move = (int) (event.getRawY() - downY);
						int resetTopMagins;
						if (topMagins + move < 0) {
							resetTopMagins = 0;
						} else if (topMagins + move + ll_draw_button.getHeight() > height) {
							resetTopMagins = height - ll_draw_button.getHeight();
						} else {
							resetTopMagins = topMagins + move;
						}
						params.topMargin = resetTopMagins;
						ll_draw_button.setLayoutParams(params);
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
		// The page-turn view is added full-size over the page layout but starts hidden; message
		// 100 feeds it bitmaps and starts its animations.
		pageWidget.setVisibility(View.GONE);
		layout_album_paly.addView(pageWidget, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		/* 滑动绘制回调 */
		fingerPaint.setOnFingerPaintListener(new OnFingerPaintListener() {
			/**
			 * 滑动绘制回调
			 * 
			 * @param mDatas 所有要绘制的路径点集合
			 */
			@Override
			public void OnFingerPaint(List<List<DrawPoint>> mDatas) {
				// The undo control turns active as soon as there is at least one stroke. It is
				// made inactive again in click, when undo empties the list, saving resets it or
				// annotation opens.
				if (mDatas.size() != 0) {
					btn_draw_reverse
							.setImageResource(R.drawable.btn_draw_reverse);
					tv_draw_reverse.setTextColor(getResources().getColor(
							R.color.white));
				}
			}

		});

		pb_video_persent.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb seeks the video and clears isUpdateProgress, so message 204
				// resumes moving the bar. The play icon is set from the state before the seek.
				int progress = seekBar.getProgress();// 得到拖动条当前位置
				if (fsvv_video.isPlaying()) {
					iv_video_play.setImageResource(R.drawable.ic_media_pause);
				} else {
					iv_video_play.setImageResource(R.drawable.ic_media_play);
				}
				fsvv_video.seekTo(progress);// 跳转到指定位置
				isUpdateProgress = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isUpdateProgress = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		OnKeyListener onKeyListener = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back exits the player's own fullscreen. The listener returns false, so the key
				// still reaches the activity's onKeyDown.
				if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
					exitFullScreen();
				}
				return false;
			}
		};

		fsvv_video.setOnKeyListener(onKeyListener);
		fsvv_video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// loop holds the page video's loop attribute from getVideoLocation. Only the exact
				// value "loop" restarts playback; otherwise the video rewinds to zero and stays
				// paused.
				if ("loop".equals(loop)) {// 循环播放
					pb_video_persent.setProgress(0);
					fsvv_video.seekTo(0);
					fsvv_video.start();
					iv_video_play.setImageResource(R.drawable.ic_media_pause);
				} else {
					pb_video_persent.setProgress(0);
					fsvv_video.seekTo(0);
					fsvv_video.pause();
					iv_video_play.setImageResource(R.drawable.ic_media_play);
				}
			}
		});

		// The web view passes touches inside its video rectangle to the native player lying over
		// that area. The rectangle is set in initVideoView and cleared by message 200 on pages
		// without video.
		webview.setOnRectTouchListener(new OnRectTouchListener() {
			@Override
			public void onRectTouch(MotionEvent event) {
				fsvv_video.dispatchTouchEvent(event);
			}
		});
		// Shows a one-time reading tip. While it is up, isTips makes dispatchTouchEvent skip
		// page-turn and tap handling, and "first_read" is stored only when the user confirms it.
		final SharedPreferences sp = getSharedPreferences("start_mode", MODE_PRIVATE);
		boolean firstRead = sp.getBoolean("first_read", false);
		if (Constant.IS_NEW_VISION) {
			if (firstRead == false) {
				isTips = true;
				View view = LayoutInflater.from(this).inflate(R.layout.layout_prompt_book, null);
				((ImageView)view.findViewById(R.id.iv_prompt)).setImageResource(R.drawable.img_prompt_book_tips);
				view.findViewById(R.id.btn_i_know).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isTips = false;
						dismissPromptMsg();
						sp.edit().putBoolean("first_read", true).commit();
					}
				});
				showPromptMsg(view);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != currPositionTimer) {
			currPositionTimer.cancel();
			currPositionTimer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		currPositionTimer = new Timer();
		// Starts at once and repeats every 500 ms. It runs on the timer's thread, so it only posts
		// message 204 and never touches the seek bar itself.
		currPositionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(204);
			}
		}, 0, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause) {
				if (null != webview) {
					webview.onResume();
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.e("onResume");
		if (isNew) {
			isNew = false;
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fsvv_video.seekTo(currPosition);
					if (videoIsPlay) {
						playVideo();
					} else {
						pauseVideo();
					}
				}
			}, 500);
		}
		// 开启循环播放音乐
		MusicUtil.startMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MusicUtil.pauseMusic();
		videoIsPlay = fsvv_video.isPlaying();
		currPosition = fsvv_video.getCurrentPosition();
		if (videoIsPlay) {
			pauseVideo();
		}
		if ("2".equals(fullscreen) && isFullScreen) {
			chromeClient.onHideCustomView();
		}

		try {
			if (null != webview) {
				isOnPause = true;
				webview.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places the native player over the page's video element, using the left, top, width and
	 * height the page script reported through videoLocation. The controller bar takes the same
	 * left edge and width. If the video is narrower than 200 dp, the seek bar is hidden and
	 * seekBarIsShow records that, so exitFullScreen can hide it again.
	 */
	private void initVideoView() {
		webview.setRect(new Rect(videoLeft, videoTop, videoLeft + videoWidth,
				videoTop + videoHeight));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		layoutParams.setMargins(videoLeft, videoTop, 0, 0);
		fsvv_video.setLayoutParams(layoutParams);
		// The video file is the first entry listed in the "video" folder beside the page's
		// index.html.
		Uri uri = Uri.parse(new File(data.get(currPage).getParent(), "video").listFiles()[0].getAbsolutePath());
		fsvv_video.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
					exitFullScreen();
				}
				return false;
			}
		});
		fsvv_video.setOnVideoClick(new OnVideoClickListener() {
			@Override
			public void onVideoClick() {
				mHandler.sendEmptyMessage(205);
			}
		});
		fsvv_video.setVideoURI(uri);
		// autoplay holds the value of the video source's autoplay attribute. Only the exact string
		// "autoplay" starts playback at once.
		if ("autoplay".equals(autoplay)) {
			fsvv_video.start();
			iv_video_play.setImageResource(R.drawable.ic_media_pause);
		} else {
			iv_video_play.setImageResource(R.drawable.ic_media_play);
		}
		fsvv_video.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller
				.getLayoutParams();
		layoutParams_controller.width = videoWidth;
		layoutParams_controller.setMargins(videoLeft, 0, 0, 0);
		ll_controller.setLayoutParams(layoutParams_controller);
		ll_controller.setVisibility(View.GONE);
		if (videoWidth < DeviceUtil.dip2px(this, 200)) {
			seekBarIsShow = false;
			rl_seekbar.setVisibility(View.INVISIBLE);
		} else {
			seekBarIsShow = true;
		}
	}

	/**
	 * Turns the native player into fullscreen by hiding the ads and the web view and stretching
	 * the player and its controller to the parent. The current orientation is saved so
	 * exitFullScreen can undo a forced landscape. The seek bar is always shown in fullscreen, and
	 * message 2 hides the bars.
	 */
	private void requestFullScreen() {
		adview.setVisibility(View.GONE);
		rl_adview.setVisibility(View.GONE);
		webview.setVisibility(View.GONE);
		orientation = getResources().getConfiguration().orientation;
		// In portrait the screen is forced to landscape, and exitFullScreen restores portrait
		// only in that case.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		fsvv_video.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller
				.getLayoutParams();
		layoutParams_controller.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams_controller.setMargins(0, 0, 0, 0);
		ll_controller.setLayoutParams(layoutParams_controller);

		iv_video_fullscreen
				.setImageResource(R.drawable.ic_media_fullscreen_exit);
		rl_seekbar.setVisibility(View.VISIBLE);
		isFullScreen = true;

		mHandler.sendEmptyMessage(2);
	}

	/**
	 * 退出全屏，切换屏幕播放控制条的状态
	 * 
	 */
	private void exitFullScreen() {
		// Uses the same rule as initView: the ad area stays hidden when ads are off or the album
		// is landscape.
		if (Constant.AD == 0 || "2".equals(direction)) {
			adview.setVisibility(View.GONE);
			rl_adview.setVisibility(View.GONE);
		} else {
			adview.setVisibility(View.VISIBLE);
			rl_adview.setVisibility(View.VISIBLE);
		}
		webview.setVisibility(View.VISIBLE);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Puts the player back at the rectangle saved from the page. The seek bar is hidden again
		// only if initVideoView found the video too narrow.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				videoWidth, videoHeight);
		layoutParams.setMargins(videoLeft, videoTop, 0, 0);
		fsvv_video.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller
				.getLayoutParams();
		layoutParams_controller.width = videoWidth;
		layoutParams_controller.setMargins(videoLeft, 0, 0, 0);
		ll_controller.setLayoutParams(layoutParams_controller);

		iv_video_fullscreen.setImageResource(R.drawable.ic_media_fullscreen);
		if (!seekBarIsShow) {
			rl_seekbar.setVisibility(View.INVISIBLE);
		}
		isFullScreen = false;
	}

	/**
	 * Stops the album music and closes the ad view when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtil.stopMusic();
		adview.setClosed(true);
	}

	/**
	 * If a previous annotation session was left open ("is_ondraw" still true), it lists that
	 * session's folder. A name containing "origin" is taken as the drawn image and any name
	 * without "paint" as the source image, and the pair is passed to ImageUtils.swapFilename. Then
	 * it loads the album record, builds the table of contents, starts music and collects the page
	 * files.
	 */
	private void initData() {
		ShareSDK.initSDK(this);
		webview_setting = getSharedPreferences("webview_setting", MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("draw_cache", MODE_PRIVATE);
		edit = sharedPreferences.edit();

		if (sharedPreferences.getBoolean("is_ondraw", false)) {
			File[] list = new File(sharedPreferences.getString("file_dir", "")).listFiles();

			File srcFile = null;
			File drawFile = null;

			for (File file : list) {
				if (file.getAbsolutePath().contains("origin")) {
					drawFile = file;
				} else if (!file.getAbsolutePath().contains("paint")) {
					srcFile = file;
				}
			}
			if (null != drawFile && null != srcFile) {
				ImageUtils.swapFilename(srcFile, drawFile);
			}
		}

		albumDB = new AlbumDB(this);
		bean = albumDB.query(Integer.parseInt(album_id));
		log.e(bean);

		List<CateLog> cateLogs = new ArrayList<CateLog>();

		// Titles and pages are parallel ";"-separated lists, for example "Intro;Part 2" with
		// "1;5", which give two entries. The loop follows the titles, so pages needs at least as
		// many entries. Without a catalog, the directory button is replaced by a "first page"
		// button.
		if (!TextUtils.isEmpty(bean.getCatelog_titles()) && !TextUtils.isEmpty(bean.getCatelog_pages())) {
			String [] titles = bean.getCatelog_titles().split(";");
			String [] pages = bean.getCatelog_pages().split(";");
			for (int i = 0; i < titles.length; i++) {
				CateLog cateLog = new CateLog();
				cateLog.setPage(pages[i]);
				cateLog.setTitle(titles[i]);
				cateLogs.add(cateLog);
			}
		} else {
			iv_directory.setVisibility(View.GONE);
			tv_pagefirst.setVisibility(View.VISIBLE);
		}

		MusicUtil.play(album_id, bean.getMusic(), this);

		menuAdapter = new MenuAdapter(this, cateLogs);
		list_menu.setAdapter(menuAdapter);
		chromeClient = new MyChromeClient();

		// Pages come from DownLoadService.FILE_DIR/album_id, one index.html per numeric folder, in
		// numeric order as sorted by getData.
		File path = new File(DownLoadService.FILE_DIR, album_id);
		data = getData(path);
		for (File f : data) {
			log.e(f.getAbsolutePath());
		}
		InitWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void InitWebView() {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		int size = webview_setting.getInt("text_size", 0);
		switch (size) {
		case 0:
			iv_text_size_normal
					.setImageResource(R.drawable.text_size_normal_pressed);
			webview.getSettings().setTextSize(TextSize.NORMAL);
			break;
		case 1:
			iv_text_size_large
					.setImageResource(R.drawable.text_size_large_pressed);
			webview.getSettings().setTextSize(TextSize.LARGER);
			break;
		case 2:
			iv_text_size_larger
					.setImageResource(R.drawable.text_size_larger_pressed);
			webview.getSettings().setTextSize(TextSize.LARGEST);
			break;
		default:
			break;
		}

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);// 缩放开关，设置此属性，传值给 设置缩放控件的属性
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); // 设置为远程
		webview.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setPluginState(PluginState.ON);
		webview.setWebChromeClient(chromeClient);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDomStorageEnabled(true);

		// The name "local_obj" must match the window.local_obj calls in the scripts sent by
		// messages 200 and 202 and by getVideoLocation.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webview.setWebViewClient(new MyWebviewCient());
		webview.setInitialScale(100);
		// getRead_page is one-based, so it must be between 1 and data.size(). For example, a saved
		// page 3 opens data.get(2), shows "3 / N" and sets currPage to 2.
		updateOldVersion(data.get(bean.getRead_page() - 1).getAbsolutePath());
		webview.loadUrl("file:///" + data.get(bean.getRead_page() - 1).getAbsolutePath());
		tv_pageindex.setText(bean.getRead_page() + " / " + data.size());
		currPage = bean.getRead_page() - 1;// 更新当前页码
		// In mode "2" the annotation button shows the text-size icon, and click opens the
		// text-size panel instead of starting annotation.
		if ("2".equals(fullscreen)) {
			webview.useCustom(false);
			webview.setLayerType(View.LAYER_TYPE_NONE, null);
			iv_graffiti.setImageResource(R.drawable.btn_text_size);
			iv_graffiti.setClickable(true);
		}
	}

	/**
	 * 处理升级问题
	 * 
	 * @param path
	 */
	private void updateOldVersion(String path) {
		try {
			File f = new File(path);
			File dir = new File(f.getParent(), "image");
			File[] listFiles = dir.listFiles();
			srcFile = null;
			drawFile = null;
			paintFile = null;
			for (File file : listFiles) {
				if (file.getAbsolutePath().contains("_origin")) {
					drawFile = file;
				} else if (file.getAbsolutePath().contains("paint")) {
					paintFile = file;
				} else {
					srcFile = file;
				}
			}
			if (null != drawFile) {
				File newDrawFile = new File(dir, "tuya.jpg");
				drawFile.renameTo(newDrawFile);
				ImageUtils.swapFilename(newDrawFile, srcFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回文件夹内各数字页目录下的index.html，按页码排序
	 * 
	 * @param path
	 * @return
	 */
	private List<File> getData(File path) {
		List<File> fs = new ArrayList<File>();
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			for (int j = i; j < files.length; j++) {
				if (files[i].isDirectory() && files[j].isDirectory()) {
					try {
						if (Integer.parseInt(files[i].getName()) > Integer
								.parseInt(files[j].getName())) {
							File temp = files[i];
							files[i] = files[j];
							files[j] = temp;
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && files[i].getName().matches("\\d+")) {
				fs.add(new File(files[i], "index.html"));
			}
		}
		return fs;
	}

	/**
	 * Only logs the new orientation; no layout is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			log.e("land");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			log.e("port");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 returns the playback state from a player screen,
		// and onResume applies it.
		if (resultCode == RESULT_OK && requestCode == 1) {
			data.getData();
		} else if (resultCode == RESULT_OK && requestCode == 100) {
			log.e("onActivityResult");
			try {
				videoIsPlay = data.getExtras().getBoolean("videoIsPlay", false);
				currPosition = data.getExtras().getInt("currPosition", 0);
				log.e("currPosition = " + currPosition + ", videoIsPlay = "
						+ videoIsPlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击事件处理
	 * 
	 * @param v
	 */
	@Override
	public void click(View v) {
		mHandler.removeMessages(1);
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.iv_video_play:// 播放按钮
			if (fsvv_video.isPlaying()) {
				fsvv_video.pause();
				iv_video_play.setImageResource(R.drawable.ic_media_play);
			} else {
				fsvv_video.start();
				iv_video_play.setImageResource(R.drawable.ic_media_pause);
			}
			break;
		case R.id.iv_video_fullscreen:// 全屏按钮
			if (isFullScreen) {
				exitFullScreen();
			} else {
				requestFullScreen();
			}
			break;
		case R.id.iv_directory:// 目录--显示、隐藏 判断
			// Opening the catalog sets isDraw so that dispatchTouchEvent does not turn pages while
			// the menu covers the screen.
			ll_menu.setVisibility(View.VISIBLE);
			ll_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			isDraw = true;
			break;
		case R.id.tv_pagefirst:// 回首页
			if (currPage == 0) {
				showTips("当前已是第一页", TipStyle.Warning);
			} else {
				toThePage(0);
			}
			break;
		case R.id.iv_favorites:// 添加收藏
			// The photo id and cover come from the album's ";"-separated lists at currPage. The
			// visit is reported to the server only when the insert succeeds; otherwise the same
			// "saved" tip is shown without a report.
			FavoritesDBBean favoritesBean = new FavoritesDBBean();
			favoritesBean.setAlbum_id(Integer.parseInt(album_id));
			favoritesBean.setPhoto_id(Integer.parseInt(bean.getPhoto_ids().split(";")[currPage]));
			favoritesBean.setPage_number(currPage + 1);
			favoritesBean.setPhoto_cover(bean.getPhoto_covers().split(";")[currPage]);
			favoritesBean.setFavorite_time(TimeUtil.getStringDate());
			FavoritesDB favoritesDB = new FavoritesDB(this);
			if (favoritesDB.insert(favoritesBean)) {
				addFavoriteTimes();
				showTips("已收藏", TipStyle.OperateOK);
			} else {
				showTips("已收藏", TipStyle.OperateOK);
			}
			break;
		case R.id.iv_graffiti:// 文字大小--批注
			// In mode "2" this button toggles the text-size panel, and the share panel is closed
			// first so only one panel is open. The panel appears only while the bottom bar is
			// visible, scaling from a pivot outside its lower edge.
			if ("2".equals(fullscreen)) {
				ll_share.clearAnimation();
				ll_share.setVisibility(View.GONE);
				if (rl_bottombar.getVisibility() == View.GONE) {
					ll_text_size.setVisibility(View.GONE);
				} else {
					if (ll_text_size.getVisibility() != View.VISIBLE) {
						ll_text_size.setVisibility(View.VISIBLE);
						AnimationSet set = new AnimationSet(true);
						Animation alpha = new AlphaAnimation(0.5f, 1.0f);
						set.addAnimation(alpha);
						Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 1.5f);
						set.addAnimation(scale);
						set.setDuration(700);
						Interpolator i = new AccelerateDecelerateInterpolator();
						set.setInterpolator(i);
						ll_text_size.startAnimation(set);
					} else {
						AnimationSet set = new AnimationSet(true);
						Animation alpha = new AlphaAnimation(1.0f, 0.5f);
						set.addAnimation(alpha);
						Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 1.5f);
						set.addAnimation(scale);
						set.setDuration(700);
						Interpolator i = new AccelerateInterpolator();
						set.setInterpolator(i);
						ll_text_size.startAnimation(set);
						ll_text_size.setVisibility(View.GONE);
					}
				}
			} else {
				// Starting annotation resets zoom so strokes line up with the unscaled page. The
				// toolbar moves to the top-left corner and keeps its right and bottom margins. The
				// session and the page's image folder are stored in "draw_cache", so initData can
				// tidy the files if the screen is closed mid-session.
				webview.resetMatrix();
				fingerPaint.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_draw_button.getLayoutParams();
				params.setMargins(0, 0, params.rightMargin, params.bottomMargin);
				ll_draw_button.setLayoutParams(params);
				ll_draw_button.setVisibility(View.VISIBLE);
				isDraw = true;
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Imagazine/album/" + album_id + "/" + (currPage + 1) + "/image");
				edit.putBoolean("is_ondraw", true).commit();
				edit.putString("file_dir", dir.getAbsolutePath()).commit();
				File[] list = dir.listFiles();
				srcFile = null;
				drawFile = null;
				paintFile = null;

				// Shows the page's .myBlock elements again and hides any saved drawing overlay
				// while the user draws.
				webview.loadUrl("javascript: $('.myBlock').css('opacity', 1);"
						+ "if ($('.tuyaImg').length > 0) {$('.tuyaImg').css('opacity', 0).hide()}");

				// A page without an image folder lists nothing.
				for (File file : list != null ? list : new File[0]) {
					// Sorting follows the file names: "tuya.jpg" is the saved drawing, "paint" is
					// the stroke data and anything else is the source image. With an empty listing
					// all three stay null.
					if (file.getAbsolutePath().contains("tuya.jpg")) {
						drawFile = file;
					} else if (file.getAbsolutePath().contains("paint")) {
						paintFile = file;
					} else {
						srcFile = file;
					}
				}

				if (null == drawFile) {
					btn_draw_delete
							.setImageResource(R.drawable.btn_draw_delete_unable);
					tv_draw_delete.setTextColor(getResources().getColor(
							R.color.draw_text_unable_color));
				} else {
					btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
					tv_draw_delete.setTextColor(getResources().getColor(
							R.color.white));
				}
				btn_draw_reverse
						.setImageResource(R.drawable.btn_draw_reverse_unable);
				tv_draw_reverse.setTextColor(getResources().getColor(
						R.color.draw_text_unable_color));
				// Loads earlier strokes from paintFile, which is null when none were saved.
				// visibility records the share panel's state so message 3 can restore it on exit.
				fingerPaint.loadData(paintFile);
				visibility = ll_share.getVisibility();
				mHandler.sendEmptyMessage(2);
			}
			break;
		case R.id.iv_share:// 分享--调分享SDK
			ll_text_size.clearAnimation();
			ll_text_size.setVisibility(View.GONE);
			// Works like the text-size panel but with the pivot centred horizontally; the other
			// panel is closed first.
			if (rl_bottombar.getVisibility() == View.GONE) {
				ll_share.setVisibility(View.GONE);
			} else {
				if (ll_share.getVisibility() != View.VISIBLE) {
					ll_share.setVisibility(View.VISIBLE);
					AnimationSet set = new AnimationSet(true);
					Animation alpha = new AlphaAnimation(0.5f, 1.0f);
					set.addAnimation(alpha);
					Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.5f);
					set.addAnimation(scale);
					set.setDuration(700);
					Interpolator i = new AccelerateDecelerateInterpolator();
					set.setInterpolator(i);
					ll_share.startAnimation(set);
				} else {
					AnimationSet set = new AnimationSet(true);
					Animation alpha = new AlphaAnimation(1.0f, 0.5f);
					set.addAnimation(alpha);
					Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.5f);
					set.addAnimation(scale);
					set.setDuration(700);
					Interpolator i = new AccelerateInterpolator();
					set.setInterpolator(i);
					ll_share.startAnimation(set);
					ll_share.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.iv_share_wchat:// 微信
			share(1);
			break;
		case R.id.iv_share_wchat_friend:// 朋友圈
			share(2);
			break;
		case R.id.iv_share_qq:// QQ
			share(3);
			break;
		case R.id.iv_share_sina:// 微博
			share(4);
			break;
		case R.id.iv_share_renren:// 人人网
			share(5);
			break;
		case R.id.iv_share_douban:// 豆瓣
			share(6);
			break;
		case R.id.iv_text_size_normal:// 字体小
			// Each size is stored in "webview_setting" so InitWebView restores it on the next
			// visit. resetBackground then refits the page's background image to the new document
			// height.
			webview_setting.edit().putInt("text_size", 0).commit();
			webview.getSettings().setTextSize(TextSize.NORMAL);
			iv_text_size_normal.setImageResource(R.drawable.text_size_normal_pressed);
			iv_text_size_large.setImageResource(R.drawable.text_size_large);
			iv_text_size_larger.setImageResource(R.drawable.text_size_larger);
			resetBackground();
			break;
		case R.id.iv_text_size_large:// 字体中
			webview_setting.edit().putInt("text_size", 1).commit();
			webview.getSettings().setTextSize(TextSize.LARGER);
			iv_text_size_normal.setImageResource(R.drawable.text_size_normal);
			iv_text_size_large.setImageResource(R.drawable.text_size_large_pressed);
			iv_text_size_larger.setImageResource(R.drawable.text_size_larger);
			resetBackground();
			break;
		case R.id.iv_text_size_larger:// 字体大
			webview_setting.edit().putInt("text_size", 2).commit();
			webview.getSettings().setTextSize(TextSize.LARGEST);
			iv_text_size_normal.setImageResource(R.drawable.text_size_normal);
			iv_text_size_large.setImageResource(R.drawable.text_size_large);
			iv_text_size_larger.setImageResource(R.drawable.text_size_larger_pressed);
			resetBackground();
			break;
		case R.id.btn_draw_reverse:// 撤销
		case R.id.tv_draw_reverse:
			// Removes the last stroke and turns the undo control inactive once no strokes remain.
			fingerPaint.reverse();
			if (fingerPaint.getData().size() == 0) {
				btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse_unable);
				tv_draw_reverse.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
			}
			break;
		case R.id.btn_draw_delete:// 清除
		case R.id.tv_draw_delete:
			// Clearing works only when a saved drawing exists. After confirmation it deletes the
			// drawing and the stroke file and empties the canvas.
			if (null != drawFile && drawFile.exists()) {
				btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
				tv_draw_delete.setTextColor(getResources().getColor(R.color.white));
				new AlertDialog.Builder(this)
				.setMessage("您确定要删除所有批注吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						drawFile.delete();
						if (null != paintFile) {
							paintFile.delete();
						}
						fingerPaint.clear();
						btn_draw_delete.setImageResource(R.drawable.btn_draw_delete_unable);
						tv_draw_delete.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
						btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse_unable);
						tv_draw_reverse.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			break;
		case R.id.btn_draw_save:// 保存
		case R.id.tv_draw_save:
			// Rebuilding the drawing cache forces a fresh capture of page plus strokes. The image
			// is saved as tuya.jpg in the page's image folder (file_dir), beside the source image,
			// and the strokes go to paint.txt. An IO error shows a failure tip instead of "saved".
			View v1 = rl_draw;
			// Saving fills in drawFile and paintFile from the stored session folder when this page
			// had no saved drawing or stroke file yet. saved takes the result of writing the
			// strokes, and any IOException turns it to false.
			v1.setDrawingCacheEnabled(false);
			v1.setDrawingCacheEnabled(true);
			Bitmap b1 = v1.getDrawingCache();
			boolean saved = false;
			try {
				if (drawFile == null) {
					drawFile = new File(sharedPreferences.getString("file_dir", ""), "tuya.jpg");
				}
				if (paintFile == null || !paintFile.exists()) {
					String fileName = "paint.txt";
					paintFile = new File(sharedPreferences.getString("file_dir", ""), fileName);
					paintFile.createNewFile();
				}
				saved = fingerPaint.saveData(paintFile);
				ImageUtils.saveImage(this, drawFile.getAbsolutePath(), b1, 100);
			} catch (IOException e) {
				saved = false;
			}
			// Turns the cache off again to free the captured bitmap.
			v1.setDrawingCacheEnabled(false);
			// 重置右侧按钮状态
			btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
			tv_draw_delete.setTextColor(getResources().getColor(R.color.white));
			btn_draw_reverse
					.setImageResource(R.drawable.btn_draw_reverse_unable);
			tv_draw_reverse.setTextColor(getResources().getColor(
					R.color.draw_text_unable_color));
			showTips(saved ? "保存成功" : "保存失败", saved ? TipStyle.OperateOK : TipStyle.Error);
			break;
		case R.id.btn_draw_exit:// 退出
		case R.id.tv_draw_exit:
			// Leaving annotation discards unsaved strokes and clears the session flag. The saved
			// drawing, if any, is shown again as the page overlay, and message 3 brings the bars
			// back.
			fingerPaint.clear();
			fingerPaint.setVisibility(View.GONE);
			ll_draw_button.setVisibility(View.GONE);
			edit.putBoolean("is_ondraw", false).commit();
			isDraw = false;
			if (null != drawFile && drawFile.exists()) {
				webview.loadUrl("javascript: $('.myBlock').css('opacity', 0);"
						+ "if ($('.tuyaImg').length > 0) {$('.tuyaImg').attr('src', 'image/tuya.jpg?='+ Math.random()).css('opacity', 1).show();} "
						+ "else {var html = '<img class=\"tuyaImg\" src=\"image/tuya.jpg?='+ Math.random() +'\" style=\"width:100%; height:100%; position:absolute; left:0px; top:0px; z-index:20;\"/>'; "
						+ "$('body').append(html);}");
			}
			mHandler.sendEmptyMessage(3);
			break;
		case R.id.ll_menu:// 目录界面--点击空白处关闭界面
			// Tapping outside the catalog list closes it and clears isDraw, so page gestures work
			// again.
			ll_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			ll_menu.setVisibility(View.GONE);
			isDraw = false;
			break;
		case R.id.tv_choose_image:
			// Opens a system image picker with request code 1; its result arrives in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Share panel visibility captured when annotation starts, read by message 3 when annotation
	 * ends.
	 */
	private int visibility;

	/**
	 * 点击分享
	 * 
	 * @param flag
	 */
	private void share(int flag) {
		if (!NetWorkUtil.netWorkConnection(this)) {
			showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
		} else {
			webview.resetMatrix();
			String text;
			String redirectUrl = Constant.APP_URL;
			text = "《" + bean.getTitle() + "》";
			text += bean.getDesc();
			// The text is "《title》" plus the description, cut to its first 90 characters before
			// the fixed suffix. For example, a 10-character title wrapped in the two marks plus a
			// 100-character description makes 112 characters, and the first 90 are kept.
			if (text.length() > 90) {
				text = text.substring(0, 90);
			}
			text += "更多精彩点击";

			ShareParams shareParams = new ShareParams();
			// Pages without video share the saved drawing tuya.jpg if one exists, and otherwise
			// the page's cover image. Video pages always share the cover.
			if (videoCount == 0) {
				File file = new File(DownLoadService.FILE_DIR + "/" + album_id + "/" + (currPage + 1) + "/image/tuya.jpg");
				if (file.exists()) {
					shareParams.setImagePath(file.getAbsolutePath());
				} else {
					shareParams.setImagePath(DownLoadService.FILE_DIR + "/" + album_id + "/cover/" + bean.getPhoto_covers().split(";")[currPage]);
				}
			} else {
				log.e(DownLoadService.FILE_DIR + "/" + album_id + "/cover/" + bean.getPhoto_covers().split(";")[currPage]);
				shareParams.setImagePath(DownLoadService.FILE_DIR + "/" + album_id + "/cover/" + bean.getPhoto_covers().split(";")[currPage]);
			}
			Photo photo = App.getIns().getAlbum().getPhoto_data().get(currPage);
			Platform platform = null;
			switch (flag) {
			case 1:// 微信
				shareParams.setShareType(4);
				platform = ShareSDK.getPlatform(this, Wechat.NAME);
				shareParams.setTitle(bean.getTitle());
				shareParams.setText(bean.getDesc());
				shareParams.setUrl(redirectUrl);
				break;
			case 2:
				shareParams.setShareType(4);
				platform = ShareSDK.getPlatform(this, WechatMoments.NAME);
				shareParams.setTitle("《" + bean.getTitle() + "》" + bean.getDesc());
				shareParams.setUrl(redirectUrl);
				break;
			case 3:
				shareParams.setShareType(Platform.SHARE_IMAGE);
				platform = ShareSDK.getPlatform(this, QQ.NAME);
				shareParams.setTitle(bean.getTitle());
				shareParams.setTitleUrl(redirectUrl);
				shareParams.setText(bean.getDesc());
				break;
			case 4:
				platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				shareParams.setText(text + redirectUrl);
				shareParams.setTitle(bean.getTitle());
				break;
			case 5:
				platform = ShareSDK.getPlatform(this, Renren.NAME);
				shareParams.setText(text + redirectUrl);
				shareParams.setTitle(bean.getTitle());
				break;
			case 6:
				platform = ShareSDK.getPlatform(this, Douban.NAME);
				shareParams.setText(text + redirectUrl);
				shareParams.setTitle(bean.getTitle());
				break;
			}
			// Platforms set up directly report success through message 21 after 300 ms and record
			// the share through addShareTimes; errors and cancels are only logged.
			if (platform != null) {
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						log.e(platform.getName() + "  --->>  onError" + ", action = " + action);
						log.e(" t = " + t.toString());
						t.printStackTrace();
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						log.e(platform.getName() + "  --->>  onComplete");
						addShareTimes();
						mHandler.sendEmptyMessageDelayed(21, 300);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						log.e(platform.getName() + "  --->>  onCancel");
					}
				});
				String name = platform.getName();
				// 使用客户端分享的平台直接分享，其余平台进入编辑页
				if (platform instanceof CustomPlatform
						|| ShareCore.isUseClientToShare(name)) {
					log.e("use client to share");
					platform.share(shareParams);
				} else {

					// Copies the prepared parameters into the map the edit page expects. The
					// requested orientation is included so the edit page can match the reader's
					// screen.
					HashMap<String, Object> reqData = new HashMap<String, Object>();
					reqData.put("platform", name);
					reqData.put("text", shareParams.getText());
					reqData.put("title", shareParams.getTitle());
					reqData.put("titleUrl", shareParams.getTitleUrl());
					reqData.put("imagePath", shareParams.getImagePath());
					reqData.put("site", shareParams.getSite());
					reqData.put("comment", shareParams.getComment());
					reqData.put("imageUrl", shareParams.getImageUrl());
					reqData.put("orientation",
							AlbumReaderActivity.this.getRequestedOrientation());
					reqData.put("title_name", bean.getTitle());
					List<Platform> platforms = new ArrayList<Platform>();
					platforms.add(platform);
					EditPage page = new EditPage();
					page.setShareData(reqData);
					page.setPlatforms(platforms);
					page.showForResult(
							AlbumReaderActivity.this,
							null,
							new FakeActivity() {
								@SuppressWarnings("unchecked")
								@Override
								public void onResult(
										HashMap<String, Object> data) {
									if (data != null && data.containsKey("editRes")) {
										HashMap<Platform, HashMap<String, Object>> editRes = (HashMap<Platform, HashMap<String, Object>>) data.get("editRes");
										Message msg = new Message();
										msg.what = 20;
										msg.obj = editRes;
										mHandler.sendMessageDelayed(msg, 1000);
									}
								}
							});
				}
			}
			// The share panel is made INVISIBLE instead of GONE after every attempt that had a
			// network connection.
			ll_share.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 目录项点击，跳转到对应页
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		mHandler.removeMessages(1);
		if (Integer.parseInt(menuAdapter.getItem(position).getPage()) <= data.size()) {
			if (Integer.parseInt(menuAdapter.getItem(position).getPage()) > data.size()) {
				toThePage(data.size() - 1);
			}
			toThePage(Integer.parseInt(menuAdapter.getItem(position).getPage()) - 1);
		}
		ll_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		ll_menu.setVisibility(View.GONE);
		isDraw = false;
	}

	/**
	 * 分发触摸事件
	 * 
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDraw || isFullScreen || isTips) {
			return super.dispatchTouchEvent(ev);
		}

		// A second finger sets downX and downY to -1, which switches off swipe and tap handling
		// until the next ACTION_DOWN, so pinch zoom never turns a page.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {// 多点触控时不做翻页和点击判断
			downX = -1;
			downY = -1;
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = ev.getEventTime();
			downX = ev.getX();
			downY = ev.getY();
			webview.setInitialScale(100);
		}

		if (downX == -1 || downY == -1) {
			return super.dispatchTouchEvent(ev);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			webview.setInitialScale(100);
			float scale = webview.getScale();
			double displacementX = ev.getX() - downX;
			log.e("scale = " + scale);
			// A swipe needs the page at scale 1, a speed above 0.7 px/ms and a horizontal distance
			// over 200 px. For example, a 300 px move to the right in 250 ms gives 1.2 px/ms and
			// opens the previous page, while -300 px opens the next one.
			if (scale == 1 && Math.abs(displacementX / (ev.getEventTime() - downTime)) > 0.7f) {
				if (displacementX > 200) {
					toThePage(currPage - 1);
					return super.dispatchTouchEvent(ev);
				} else if (displacementX < -200) {
					toThePage(currPage + 1);
					return super.dispatchTouchEvent(ev);
				}
			}

			// Squared distance, so the 1000 threshold is roughly 31.6 px. Longer moves count as
			// drags, not taps.
			double distance = Math.pow((downX - ev.getX()), 2) + Math.pow((downY - ev.getY()), 2);
			log.e("distance = " + distance);
			if (distance > 1000) {
				return super.dispatchTouchEvent(ev);
			}

			// Click counting works like this. The first tap schedules message 1, which toggles the
			// bars, 300 ms later. A second tap within those 300 ms is a double tap: it
			// cancels that toggle and resets the counter. A slower second tap is treated as a new
			// single tap and becomes the first click.
			count++;
			log.e("count = " + count);
			if (count == 1) {
				firClick = ev.getEventTime();
				log.e("count == 1 单击事件 ");
				// 300毫秒内没有第二次点击则按单击处理，切换顶部和底部栏
				mHandler.sendEmptyMessageDelayed(1, 300);
			} else if (count == 2) {
				secClick = ev.getEventTime();
				if (secClick - firClick < 300) {
					log.e("count == 2 双击事件 ");
					mHandler.removeMessages(1);
					count = 0;
					firClick = 0;
					secClick = 0;
				} else {
					log.e("count == 2 单击事件 ");
					if (null != rl_topbar) {
						// A slow second tap counts as a new first tap: the bars toggle after 500
						// ms, and its time becomes firClick for the next double-tap check.
						mHandler.sendEmptyMessageDelayed(1, 500);
						count = 1;
						firClick = secClick;
						secClick = 0;
					}
				}

			} else {
				count = 0;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Calls a resetSize(height, width) function that each page's script must define, passing the
	 * web view's current size in pixels.
	 */
	private void resetWebViewSize() {
		log.e("webview.getHeight() = " + webview.getHeight()
				+ ", webview.getWidth() = " + webview.getWidth());
		webview.loadUrl("javascript:resetSize('" + webview.getHeight() + "', '" + webview.getWidth() + "')");
	}

	/**
	 * 跳转到某页
	 * 
	 * @param page
	 */
	private void toThePage(int page) {
		if (page > data.size() - 1 || page < 0 || page == currPage) {
			return;
		}
		fsvv_video.seekTo(0);
		fsvv_video.pause();
		fsvv_video.setVisibility(View.GONE);
		mHandler.removeMessages(205);
		ll_controller.setVisibility(View.GONE);

		// 获取当前图片
		View v1 = rl_curr_page;
		v1.setDrawingCacheEnabled(false);
		// Turning the cache off and on again forces a fresh capture of the page as it looks now.
		v1.setDrawingCacheEnabled(true);
		Bitmap b1 = v1.getDrawingCache();
		if (lastBitmap == null) {
			lastBitmap = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(),
					Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(lastBitmap);
		} else {
			lastCanvas.drawColor(Color.WHITE);
		}
		lastCanvas.drawBitmap(b1, 0, 0, null);

		webview.resetMatrix();
		webview.setInitialScale(100);
		// Pages in the older layout are moved to the tuya.jpg naming before loading, so the
		// overlay script in message 202 can find the drawing.
		updateOldVersion(data.get(page).getAbsolutePath());
		webview.loadUrl("file:///" + data.get(page).getAbsolutePath());

		albumDB.updateRead_page(bean.getAlbum_id(), page + 1);

		nextPage = page;

		mHandler.sendEmptyMessage(100);
	}

	/**
	 * 返回键：收起目录，或退出全屏
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean retval;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				ll_menu.setVisibility(View.GONE);
				isDraw = false;
			} else if (isFullScreen) {
				chromeClient.onHideCustomView();
			}
			retval = false;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	/**
	 * 退出当前界面
	 */
	@Override
	public void finish() {
		super.finish();
		webview.loadUrl("file:///android_asset/black.html");
	}

	/**
	 * 字体大小成改变时，重设背景
	 */
	private void resetBackground() {
		webview.loadUrl("javascript:" +
				"if($(\".backImg\").length != 0) {$(\".backImg\").hide();" +
				"$(\".backImg\").css(\"height\",$(document).height());" +
				" $(\".backImg\").css(\"width\",$(window).width());" +
				"$(\".backImg\").show();}");
	}

	/**
	 * Reads the offset and size of the first video's parent element and the autoplay and loop
	 * attributes of the video's first child. It returns them as "x,y,width,height,autoplay,loop",
	 * for example "0,120,640,360,autoplay,null", where a missing attribute becomes the text
	 * "null".
	 */
	private void getVideoLocation() {
		log.e("getVideoLocation");
		webview.loadUrl("javascript:"
				+ "var node = $('video').parent(); "
				+ " var X = node.offset().left; var Y = node.offset().top; var XLength = node.width(); var YLength = node.height();"
				+ "var src = $('video').children()[0]; var autoplay = src.getAttribute('autoplay'); var loop = src.getAttribute('loop');"
				+ "window.local_obj.videoLocation(X+ ',' + Y + ',' + XLength + ',' + YLength + ',' + autoplay + ',' + loop);");
	}

	private void playVideo() {
		log.e("playVideo");
		fsvv_video.start();
	}

	private void pauseVideo() {
		log.e("pauseVideo");
		fsvv_video.pause();
	}

	/**
	 * 各页加载完毕后的回调处理
	 */
	private class MyWebviewCient extends WebViewClient {
		// 覆盖链接语句，使网页内部的外链打开调用系统的方法
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					startActivity(Intent.createChooser(intent, "选择电子邮件客户端"));
				} catch (Exception e) {
				}
			} else if ("file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
			return true;
		}

		/**
		 * Any SSL certificate error cancels the load, so such pages are not shown.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mHandler.sendEmptyMessageDelayed(202, 300);
			resetBackground();
		}
	}

	/**
	 * Methods the page scripts call through window.local_obj. The web view calls them off the main
	 * thread, so each one only parses the string and stores fields, then posts a Handler message
	 * for the view work.
	 */
	final class InJavaScriptLocalObj {
		/**
		 * For the reply "0,120,640,360,autoplay,null", the player goes at left 0, top 120, size
		 * 640 by 360, autoplay is "autoplay" and loop is "null", so playback does not loop. The
		 * first four values must be integers for parseInt.
		 */
		public void videoLocation(String location) {
			log.e("location = " + location);
			String[] split = location.split(",");
			videoLeft = Integer.parseInt(split[0]);
			videoTop = Integer.parseInt(split[1]);
			videoWidth = Integer.parseInt(split[2]);
			videoHeight = Integer.parseInt(split[3]);
			autoplay = split[4];
			loop = split[5];
			mHandler.sendEmptyMessage(203);
		}

		public void getImageAndVideoCount(String result) {
			log.e("result = " + result);
			String[] split = result.split(",");
			imgCount = Integer.parseInt(split[0]);
			videoCount = Integer.parseInt(split[1]);
			mHandler.sendEmptyMessage(200);
		}
	}

	/**
	 * Hosts fullscreen views requested by page content inside video_view. While one is shown,
	 * further requests are refused through their callback. Portrait is forced to landscape and
	 * restored on hide, using the orientation field that the native player's fullscreen also uses.
	 */
	private class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			webview.setVisibility(View.GONE);
			adview.setVisibility(View.GONE);
			rl_adview.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				video_view.addView(view, params);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_view.setVisibility(View.VISIBLE);
				orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				isFullScreen = true;
			}
		}

		@Override
		public void onHideCustomView() {
			// Restores the ad area with the same rule as exitFullScreen. The rest runs only if a
			// custom view is actually shown, so calling this from onPause or back without one
			// changes nothing else.
			if (Constant.AD == 0 || "2".equals(direction)) {
				adview.setVisibility(View.GONE);
				rl_adview.setVisibility(View.GONE);
			} else {
				adview.setVisibility(View.VISIBLE);
				rl_adview.setVisibility(View.VISIBLE);
			}
			if (xCustomView != null) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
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

	/**
	 * List adapter for the catalog. Each row shows a title and its page number as text, and
	 * getItem returns the CateLog that itemClick uses for navigation.
	 */
	public class MenuAdapter extends BaseAdapter {

		private List<CateLog> cateLogs;

		private LayoutInflater inflater;

		public MenuAdapter(Context context, List<CateLog> cateLogs) {
			this.cateLogs = cateLogs;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cateLogs.size();
		}

		@Override
		public CateLog getItem(int position) {
			return cateLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their text views in a ViewHolder tag, so findViewById runs only when
		 * a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			CateLog item = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_album_menu, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_page = (TextView) convertView
						.findViewById(R.id.tv_page);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			viewHolder.tv_title.setText(item.getTitle());
			viewHolder.tv_page.setText(item.getPage());
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_page;
			public TextView tv_title;
		}
	}

	/**
	 * Reports a completed share of the current page with kbn "3" and send type 4. Offline, or when
	 * the server answers with anything other than result "8", or when the request fails, the
	 * record goes into the local queue. The record is built before the request, so it keeps the
	 * page from the moment of sharing.
	 */
	private void addShareTimes() {
		final SendFailDBBean dbBean = new SendFailDBBean();
		dbBean.setAlbum_photo_id(Integer.parseInt(bean.getPhoto_ids().split(";")[currPage]));
		dbBean.setSend_type(4);
		if (!NetWorkUtil.netWorkConnection(AlbumReaderActivity.this)) {
			log.e("插入数据库");
			sendFailDB.insert(dbBean);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("photo_id", bean.getPhoto_ids().split(";")[currPage]);
			params.put("kbn", "3");
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateShareTimes",
					params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSucceed(BaseResponse t) {
							super.onSucceed(t);
							if ("8".equals(t.getResult())) {
								log.e("无处理");
							} else {
								log.e("插入数据库");
								sendFailDB.insert(dbBean);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							log.e("插入数据库");
							sendFailDB.insert(dbBean);
						}
					});
		}
	}

	private int imgCount;

	/**
	 * Same flow as addShareTimes for favorites, using kbn "1" and send type 2 on the same
	 * endpoint.
	 */
	private void addFavoriteTimes() {
		final SendFailDBBean dbBean = new SendFailDBBean();
		dbBean.setAlbum_photo_id(Integer.parseInt(bean.getPhoto_ids().split(";")[currPage]));
		dbBean.setSend_type(2);
		if (!NetWorkUtil.netWorkConnection(this)) {
			sendFailDB.insert(dbBean);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("photo_id", bean.getPhoto_ids().split(";")[currPage]);
			params.put("kbn", "1");
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateShareTimes", params,
					new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSucceed(BaseResponse t) {
							super.onSucceed(t);
							if (!"8".equals(t.getResult())) {
								sendFailDB.insert(dbBean);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							sendFailDB.insert(dbBean);
						}
					});
		}
	}

	@Override
	public void onClickAd() {

	}

	/**
	 * Asks before closing the ad: cancel keeps it open and confirm closes it. The dialog cannot be
	 * dismissed by touching outside it.
	 */
	@Override
	public void onClosedAd() {
		new AlertDialog.Builder(this).setTitle("确定要关闭广告？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				adview.setClosed(false);
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				adview.setClosed(true);
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Logs details of the ad being shown; it changes nothing on screen.
	 */
	@Override
	public void onDisplayAd() {
		log.e("onDisplayAd");
		log.e("adview.adViewManager.keyAdView = " + adview.adViewManager.keyAdView
				+ ", adview.mDensity = " + adview.mDensity + ", adview.nextRation = "
				+ adview.nextRation.adType + ", adview.nextRation.name = "
				+ adview.nextRation.name);
	}
}
