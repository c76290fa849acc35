/*
 * Shows one downloaded magazine page from local storage in a WebView, together with album music, a
 * native video player laid over the page's HTML video, finger drawing saved into the page's
 * folder, a text size choice, social sharing and removal of the favorite. After a page load the
 * WebView client posts message 202 to MyHandler, which injects JavaScript; the page answers
 * through the local_obj bridge, whose methods post 200 and 203 so that drawing is enabled or
 * disabled and the video view is placed and loaded on the main thread. Lifecycle methods save and
 * restore video position and play state, pause music and the WebView, and run a 500 ms timer that
 * drives the seek bar through message 204. Drawing state is spread over the draw files, the
 * draw_cache preferences and isDraw, which also turns off the tap handling in dispatchTouchEvent.
 * Share-count changes are posted to the server, and a change the server does not confirm is stored
 * in SendFailDB.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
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
import com.galribex.interfaces.AdViewInterface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.DeviceUtil;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.ImageUtils;
import velravo.vision.imagazine.util.MusicUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.widget.FingerPaint;
import velravo.vision.imagazine.widget.FullScreenVideoView;
import velravo.vision.imagazine.widget.MyWebView;
import velravo.vision.imagazine.widget.SquareLayout;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * Activity for one favorite page; all UI work from timers, the JavaScript bridge and share
 * callbacks is funneled through the handler field by message codes so it runs on the main thread.
 */
@SuppressLint("HandlerLeak")
public class FavoritesDetailActivity extends BaseActivity implements AdViewInterface{

    /**
     * Identifiers read from the launching intent; album_id and photo_id must be decimal strings,
     * because initView, deleteShareTimes and addShareTimes pass them to Integer.parseInt, which
     * throws on null or non-numeric text.
     */
    private String album_id;
    private String photo_id;
    private String photo_cover;
    /**
     * A direction of "2" marks a landscape page: the activity is locked to landscape, ads stay
     * hidden and the drawing toolbar is dragged sideways instead of up and down.
     */
    private String direction;
    private String desc;
    /**
     * Path of the page's index.html, built as FILE_DIR/album_id/page_number/index.html, so album
     * 12 page 3 gives .../12/3/index.html; its parent folder holds the image and video subfolders
     * that drawing, video and upgrade code read.
     */
    private String html_path ;
    /**
     * The three page image files found by scanning the image folder, once in updateOldVersion and
     * again on entering drawing mode; delete and save read and fill them.
     */
    private File drawFile;
    private File srcFile;
    private File paintFile;
    private View myView = null;
    /**
     * View the WebChromeClient supplies for HTML5 full screen; it is non-null only while shown,
     * which lets onShowCustomView refuse a second one and onHideCustomView do nothing when none is
     * shown.
     */
    private View xCustomView;

    /**
     * Raw attribute strings sent by the page script through videoLocation; only the exact values
     * "autoplay" and "loop" change behavior, and a missing attribute arrives as the text "null",
     * which selects the other branch.
     */
    private String autoplay ;
    private String loop ;
    /**
     * A fullscreen value of "2" skips the page-finished setup in message 202, turns the drawing
     * button into the text size button and makes onPause close an open HTML5 full screen view.
     */
    private String fullscreen;

    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Created in onCreate before InitWebView installs it on the WebView, and called again by
     * onPause and onKeyDown to leave HTML5 full screen.
     */
    private MyChromeClient chromeClient = null;

    private String shop_id;

    @ViewInject(click = "click", id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(click = "click", id = R.id.iv_delete)
    private ImageView iv_delete;
    @ViewInject(id = R.id.ll_share)
    private LinearLayout ll_share;
    @ViewInject(click = "click", id = R.id.ll_text_size)
    private LinearLayout ll_text_size;
    @ViewInject(click = "click", id = R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(click = "click", id = R.id.iv_graffiti)
    private ImageView iv_graffiti;
    @ViewInject(id = R.id.rl_topbar)
    private RelativeLayout rl_topbar;
    @ViewInject(id = R.id.rl_bottombar)
    private RelativeLayout rl_bottombar;

    /**
     * Editor and reader for the draw_cache preferences; graffiti entry writes is_ondraw and
     * file_dir, and save reads file_dir to place new drawing files.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences sharedPreferences;

    @ViewInject(click = "click", id = R.id.iv_video_play)
    private ImageView iv_video_play;
    @ViewInject(click = "click", id = R.id.iv_video_fullscreen)
    private ImageView iv_video_fullscreen;
    @ViewInject(id = R.id.fsvv_video)
    private FullScreenVideoView fsvv_video;
    @ViewInject(id = R.id.rl_adview)
    private SquareLayout rl_adview;
    @ViewInject(id = R.id.video_view)
    private RelativeLayout video_view;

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

    @ViewInject(click = "click", id = R.id.btn_draw_reverse)
    private ImageView btn_draw_reverse;
    @ViewInject(click = "click", id = R.id.btn_draw_delete)
    private ImageView btn_draw_delete;
    @ViewInject(click = "click", id = R.id.btn_draw_save)
    private ImageView btn_draw_save;
    @ViewInject(click = "click", id = R.id.btn_draw_exit)
    private ImageView btn_draw_exit;

    @ViewInject(click = "click", id = R.id.tv_draw_reverse)
    private TextView tv_draw_reverse;
    @ViewInject(click = "click", id = R.id.tv_draw_delete)
    private TextView tv_draw_delete;
    @ViewInject(click = "click", id = R.id.tv_draw_save)
    private TextView tv_draw_save;
    @ViewInject(click = "click", id = R.id.tv_draw_exit)
    private TextView tv_draw_exit;

    @ViewInject(click = "click", id = R.id.iv_text_size_large)
    private ImageView iv_text_size_large;
    @ViewInject(click = "click", id = R.id.iv_text_size_normal)
    private ImageView iv_text_size_normal;
    @ViewInject(click = "click", id = R.id.iv_text_size_larger)
    private ImageView iv_text_size_larger;

    @ViewInject(id = R.id.fingerPaint)
    private FingerPaint fingerPaint;
    @ViewInject(id = R.id.rl_draw)
    private RelativeLayout rl_draw;
    @ViewInject(id = R.id.ll_draw_button)
    private LinearLayout ll_draw_button;
    @ViewInject(id = R.id.ll_draw_button_pg)
    private LinearLayout ll_draw_button_pg;

    @ViewInject(id = R.id.webview)
    private MyWebView webview;
    /**
     * Preferences file holding the chosen text size as 0, 1 or 2, read in InitWebView and written
     * by the three text size buttons.
     */
    private SharedPreferences webview_setting;

    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so delayed messages, such as the 3 s bar hide, do
     * not keep a finished activity in memory; when the reference is cleared, every message is
     * dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FavoritesDetailActivity> mActivity;

        public MyHandler(FavoritesDetailActivity activity) {
            mActivity = new WeakReference<FavoritesDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FavoritesDetailActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Single-tap toggle with 500 ms fades: hiding the bars also closes the share
                    // and text size panels, while showing them leaves both panels closed.
                    case 1:
                        if (activity.rl_topbar != null){
                            if(activity.rl_topbar.getVisibility() == View.VISIBLE){
                                activity.rl_topbar.startAnimation(activity.outAlphaAnimation(null));
                                activity.rl_topbar.setVisibility(View.GONE);
                                activity.rl_bottombar.startAnimation(activity.outAlphaAnimation(null));
                                activity.rl_bottombar.setVisibility(View.GONE);
                                activity.ll_share.setVisibility(View.GONE);
                                activity.ll_text_size.setVisibility(View.GONE);
                            }else{
                                activity.rl_topbar.startAnimation(activity.inAlphaAnimation(null));
                                activity.rl_topbar.setVisibility(View.VISIBLE);
                                activity.rl_bottombar.startAnimation(activity.inAlphaAnimation(null));
                                activity.rl_bottombar.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Hide-only form of the toggle, sent 3 s after creation, on entering native
                    // video full screen and on entering drawing mode; it does nothing when the
                    // bars are already hidden.
                    case 2:
                        if (activity.rl_topbar != null){
                            if(activity.rl_topbar.getVisibility() == View.VISIBLE){
                                activity.rl_topbar.startAnimation(activity.outAlphaAnimation(null));
                                activity.rl_topbar.setVisibility(View.GONE);
                                activity.rl_bottombar.startAnimation(activity.outAlphaAnimation(null));
                                activity.rl_bottombar.setVisibility(View.GONE);
                                activity.ll_share.setVisibility(View.GONE);
                                activity.ll_text_size.setVisibility(View.GONE);
                            }
                        }
                        break;
                    // Shows the bars without animation after drawing mode ends; the share panel
                    // comes back only if the visibility recorded when drawing began was VISIBLE.
                    case 3:
                        if (activity.rl_topbar != null && activity.rl_topbar.getVisibility() != View.VISIBLE){
                            activity.rl_topbar.setVisibility(View.VISIBLE);
                            activity.rl_bottombar.setVisibility(View.VISIBLE);
                            if(activity.visibility == View.VISIBLE)activity.ll_share.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Results from the share edit page: each platform the user kept gets its own
                    // listener, replacing the one set in share, and is then shared with its edited
                    // data; here an error shows the failure tip through message 22.
                    case 20:
                        HashMap<Platform, HashMap<String, Object>> editRes = (HashMap<Platform, HashMap<String, Object>>) msg.obj;
                        for (Map.Entry<Platform, HashMap<String, Object>> ent : editRes.entrySet()) {
                            Platform plat = ent.getKey();
                            // 设置分享事件回调
                            plat.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onError(Platform platform, int action, Throwable t) {
                                    activity.log.e(platform.getName() + "  --->>  onError" + ", action = " + action);
                                    activity.log.e(" t = " + t.toString());
                                    t.printStackTrace();
                                    activity.handler.sendEmptyMessageDelayed(22, 300);
                                }

                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                                    activity.log.e(platform.getName() + "  --->>  onComplete");
                                    activity.addShareTimes();
                                    // Called on this MyHandler itself, which is the same object as
                                    // activity.handler, so the success tip arrives as message 21
                                    // after 300 ms.
                                    sendEmptyMessageDelayed(21, 300);
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    activity.log.e(platform.getName() + "  --->>  onCancel");
                                }
                            });
                            // 执行图文分享
                            HashMap<String, Object> dat = ent.getValue();
                            Platform.ShareParams shareParams = new Platform.ShareParams(dat);
                            plat.share(shareParams);
                        }
                        break;
                    case 21:
                        activity.showTips("分享成功", TipStyle.OperateOK);
                        break;
                    case 22:
                        activity.showTips("分享失败", TipStyle.Error);
                        break;
                    // Runs after the page reports its image and video counts; with no video the
                    // page may zoom, touch forwarding is cleared and drawing is allowed, while
                    // with a video drawing is disabled and zoom is turned off, since the native
                    // player sits at fixed page coordinates.
                    case 200:
                        if(activity.videoCount == 0){
                            activity.webview.canZoom(true);
                            activity.webview.setRect(null);
                            activity.iv_graffiti.setImageResource(R.drawable.btn_graffiti);
                            activity.iv_graffiti.setClickable(true);
                        }else{
                            activity.iv_graffiti.setImageResource(R.drawable.btn_graffiti_unable);
                            activity.iv_graffiti.setClickable(false);
                            // Attaches ontimeupdate and onpause attributes to the first video
                            // element, each passing "currentTime,paused,duration" as one
                            // comma-joined string to local_obj.updataPlayStatus.
                            activity.webview.loadUrl("javascript:var ms=document.getElementsByTagName('video');" +
                                    " ms[0].setAttribute('ontimeupdate','window.local_obj.updataPlayStatus(ms[0].currentTime + \",\" + ms[0].paused + \",\" + ms[0].duration);');" +
                                    "ms[0].setAttribute('onpause','window.local_obj.updataPlayStatus(ms[0].currentTime + \",\" + ms[0].paused + \",\" + ms[0].duration);');");
                            activity.webview.canZoom(false);
                        }
                        break;
                    // Page setup after each load, skipped for fullscreen "2" pages; the local
                    // drawFile shadows the field, so this check leaves the field untouched.
                    case 202:// 显示手绘图片
                        if (!"2".equals(activity.fullscreen)) {
                            File file = new File(activity.html_path);
                            File drawFile = new File(file.getParent(),"image/tuya.jpg");
                            if (drawFile != null && drawFile.exists()) {
                                // Hides the .myBlock elements and shows image/tuya.jpg over the
                                // whole page at z-index 20, creating the img element on the first
                                // call; the random query string makes the WebView fetch the file
                                // again instead of reusing an older copy.
                                activity.webview.loadUrl("javascript: $('.myBlock').css('opacity', 0);if ($('.tuyaImg').length > 0) {$('.tuyaImg').attr('src', 'image/tuya.jpg?=' + Math.random()).css('opacity', 1).show();} else {var html = '<img class=\"tuyaImg\" src=\"image/tuya.jpg?=' + Math.random() + '\" style=\"width:100%; height:100%; position:absolute; left:0px; top:0px; z-index:20;\"/>';$('body').append(html);}");
                            }
                            // Resizes the page first, then asks for the image and video counts,
                            // resets the saved play position to 0 for the new page and finally
                            // asks for the video's position, which leads to message 203.
                            activity.resetWebViewSize();
                            activity.webview.loadUrl("javascript:window.local_obj.getImageAndVideoCount(document.getElementsByTagName('img').length + ',' + document.getElementsByTagName('video').length);");
                            activity.currPosition = 0;
                            activity.getVideoLocation();
                        }
                        break;
                    case 203: // 视频显示位置
                        activity.initVideoView();
                        break;
                    // Sent every 500 ms by currPositionTimer; skipped while the user drags the
                    // seek bar so the thumb follows the finger instead of jumping back to the play
                    // position.
                    case 204: // 进度条更新
                        if (!activity.isUpdateProgress && activity.fsvv_video != null) {
                            activity.pb_video_persent.setMax(activity.fsvv_video.getDuration());
                            activity.pb_video_persent.setProgress(activity.fsvv_video.getCurrentPosition());
                        }
                        break;
                    // Sent when the native video is tapped; shows or hides the play, seek and full
                    // screen controls.
                    case 205: // 控制关闭打开
                        if(activity.ll_controller.getVisibility() == View.VISIBLE){
                            activity.ll_controller.setVisibility(View.GONE);
                        }else{
                            activity.ll_controller.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Started in onStart and cancelled in onStop; its background thread only posts message 204 and
     * touches no views itself.
     */
    private Timer currPositionTimer; // 播放时间
    /**
     * Orientation in effect when full screen began, written by requestFullScreen and
     * onShowCustomView; leaving full screen restores portrait only when this was portrait.
     */
    private int orientation;
    /**
     * True only between onCreate and the first onResume, so the first resume skips the video
     * restore that later resumes perform.
     */
    private boolean isNew = false;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.rl_seekbar)
    private RelativeLayout rl_seekbar;
    @ViewInject(id = R.id.pb_video_persent)
    private SeekBar pb_video_persent;
    @ViewInject(click = "click", id = R.id.ll_controller)
    private LinearLayout ll_controller;

    private int page_number;

    /**
     * Share panel visibility saved when drawing mode begins, so message 3 can reopen the panel
     * when drawing ends.
     */
    private int visibility;

    /**
     * Screen size in pixels read in initView; they bound how far the drawing toolbar can be
     * dragged.
     */
    private int width; //屏幕宽高
    private int height;
    /**
     * Position and time of the last ACTION_DOWN; a value of -1 in downX or downY marks a
     * multi-finger gesture that tap detection ignores until the next ACTION_DOWN.
     */
    private long downTime; //按下时间
    private float downX; //点击事件坐标
    private float downY;

    /**
     * Number of taps in the current sequence, with firClick and secClick holding the event times
     * in milliseconds of the first and second tap.
     */
    private int count;//单击双击事件处理
    private long firClick;
    private long secClick;

    /**
     * True while drawing mode is open; dispatchTouchEvent skips all tap handling then, so strokes
     * never toggle the bars.
     */
    private boolean isDraw = false;
    /**
     * Album row loaded in initView; its title feeds the header and share text and its music name
     * is played in onCreate.
     */
    private AlbumDBBean dbBean;
    /**
     * Receives a record for each share-count update the server did not confirm or that could not
     * be sent offline.
     */
    private SendFailDB sendFailDB = new SendFailDB(this); //发送失败数据库

    /**
     * Set in onPause so onResume calls webview.onResume only after a matching webview.onPause.
     */
    private boolean isOnPause = false; //是否onpause
    /**
     * Position in milliseconds and play state captured in onPause and applied 500 ms after a later
     * onResume; currPosition is reset to 0 each time a page finishes loading.
     */
    private int currPosition = 0; //播放进度
    private boolean videoIsPlay = false; //视频是否播放
    /**
     * Rectangle of the video's parent element as reported by the page script; the values are used
     * directly as pixel margins and sizes for the native video view and its controls.
     */
    private int videoLeft = 0; //视频页面各个属性
    private int videoTop = 0 ;
    private int videoWidth = 0 ;
    private int videoHeight = 0;
    /**
     * False when the video is narrower than 200 dp; exitFullScreen then hides the seek bar again
     * after full screen showed it.
     */
    private boolean seekBarIsShow;

    private int imgCount;
    /**
     * Stays 0 until the page reports its counts; it decides whether drawing is allowed and whether
     * sharing may use the drawing instead of the cover.
     */
    private int videoCount = 0;
    /**
     * Set by both native video full screen and HTML5 custom view full screen; it turns off tap
     * handling and steers the back key and onPause.
     */
    private boolean isFullScreen = false; // 是否全屏标识
    /**
     * True from the start to the end of a seek bar drag, keeping message 204 from moving the thumb
     * meanwhile.
     */
    private boolean isUpdateProgress = false; // 是否拖动条时更新
    @ViewInject(id = R.id.adview)
    private AdViewStream adview;// 广告

    /**
     * The order of steps matters: extras must be read before initView parses album_id, initView
     * loads dbBean before the music call, and chromeClient must exist before InitWebView hands it
     * to the WebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_detail);

        // Without extras album_id stays null and the Integer.parseInt call in initView throws, so
        // the launching intent must carry at least album_id and page_number.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            album_id = extras.getString("album_id");
            photo_id = extras.getString("photo_id");
            shop_id = extras.getString("shop_id");
            page_number = extras.getInt("page_number");
            photo_cover = extras.getString("photo_cover");
            fullscreen = extras.getString("fullscreen");
            direction = extras.getString("direction");
            desc = extras.getString("desc");
            // Example: FILE_DIR /data/x, album_id "12" and page_number 3 give
            // /data/x/12/3/index.html.
            html_path = DownLoadService.FILE_DIR.getAbsolutePath() + "/" + album_id + "/" + page_number  + "/index.html";
        }
        isNew = true;
        initView();
        // In ad test builds the ad SDK is set to refresh every time and run in test mode before
        // the ad view gets its callback.
        if (Constant.IS_AD_TEST){
            AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
            AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
        }
        adview.setAdViewInterface(this); // 设置广告回调

        // 初始化ShareSDK
        ShareSDK.initSDK(this);

        // The draw_cache preferences and their editor must be ready before the drawing button is
        // pressed, since its branch commits to edit at once.
        sharedPreferences = getSharedPreferences("draw_cache", MODE_PRIVATE);
        edit = sharedPreferences.edit();
        chromeClient = new MyChromeClient();

        // 播放背景音乐
        String music = dbBean.getMusic();
        // Starts the album's background music by album id and music name; onPause, onResume and
        // onDestroy pause, resume and stop it.
        MusicUtil.play(album_id, music, this);
        InitWebView();
        // Hides the top and bottom bars 3 s after opening unless the user has toggled them sooner.
        handler.sendEmptyMessageDelayed(2, 3000);
    }

    /**
     * 初始化页面及控件
     */
    private void initView() {
        // Requests the orientation before reading the display size below.
        resetOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Loads the album row by numeric id; the header then reads like "Title（第3页）" for page 3.
        dbBean = new AlbumDB(this).query(Integer.parseInt(album_id));
        tv_title.setText(dbBean.getTitle() + "（第" + page_number + "页）");
        // With ads switched off in Constant.AD both the ad view and its frame are hidden;
        // exitFullScreen and onHideCustomView follow the same rule.
        if (Constant.AD == 0) {
            adview.setVisibility(View.GONE);
            rl_adview.setVisibility(View.GONE);
        }

        // Landscape pages hide ads and let the drawing toolbar be dragged horizontally by changing
        // its left margin.
        if ("2".equals(direction)){
            adview.setVisibility(View.GONE);
            rl_adview.setVisibility(View.GONE);
            ll_draw_button.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                private int leftMagins;
                private RelativeLayout.LayoutParams params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The margin and raw x at touch-down are the baseline for each move,
                            // so the toolbar follows the finger without drift.
                            params = (RelativeLayout.LayoutParams) ll_draw_button.getLayoutParams();
                            leftMagins = params.leftMargin;
                            downX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The new margin is clamped to 0 through width minus toolbar width;
                            // with a 1080 px screen, a 400 px toolbar at margin 600 and a 200 px
                            // move, 600 + 200 + 400 = 1200 exceeds 1080, so the margin becomes
                            // 680.
                            int move = (int) (event.getRawX() - downX);
                            int resetLeftMagins;
                            if (leftMagins + move < 0) {
                                resetLeftMagins = 0;
                            } else if(leftMagins + move + ll_draw_button.getWidth() > width){
                                resetLeftMagins = width - ll_draw_button.getWidth();
                            } else {
                                resetLeftMagins = leftMagins + move;
                            }

                            params.leftMargin = resetLeftMagins;
                            ll_draw_button.setLayoutParams(params);
                            break;
                    }
                    return true;
                }
            });
        } else {
            // Portrait pages stretch the toolbar to full width and lay its buttons out in a row,
            // then drag it vertically with the top margin clamped to 0 through height minus
            // toolbar height.
            ViewGroup.LayoutParams params = ll_draw_button.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ll_draw_button.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = ll_draw_button_pg.getLayoutParams();
            params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ll_draw_button_pg.setLayoutParams(params1);
            ll_draw_button_pg.setOrientation(LinearLayout.HORIZONTAL);

            ll_draw_button.setOnTouchListener(new View.OnTouchListener() {
                private float downY;
                private int topMagins;
                private RelativeLayout.LayoutParams params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    log.e("event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            params = (RelativeLayout.LayoutParams) ll_draw_button.getLayoutParams();
                            topMagins = params.topMargin;
                            downY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int move = (int) (event.getRawY() - downY);
                            int resetTopMagins;
                            if (topMagins + move < 0) {
                                resetTopMagins = 0;
                            } else if(topMagins + move + ll_draw_button.getHeight() > height){
                                resetTopMagins = height - ll_draw_button.getHeight();
                            } else {
                                resetTopMagins = topMagins + move;
                            }

                            params.topMargin = resetTopMagins;
                            ll_draw_button.setLayoutParams(params);
                            break;
                    }
                    return true;
                }
            });
        }



        // The undo button starts disabled when drawing begins and turns active once the stroke
        // list is non-empty.
        fingerPaint.setOnFingerPaintListener(new FingerPaint.OnFingerPaintListener() {
            @Override
            public void OnFingerPaint(List<List<FingerPaint.DrawPoint>> points) {
                if (points.size() != 0) {
                    btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse);
                    tv_draw_reverse.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // 视频进度条监听
        pb_video_persent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the video seeks to the chosen millisecond position and the play icon
                // is set to match whether the player is running.
                int progress = seekBar.getProgress();
                if (fsvv_video.isPlaying()) {
                    iv_video_play.setImageResource(R.drawable.ic_media_pause);
                } else {
                    iv_video_play.setImageResource(R.drawable.ic_media_play);
                }
                fsvv_video.seekTo(progress);

                isUpdateProgress = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUpdateProgress = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }


        });

        // 全屏时返回键退出全屏
        fsvv_video.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false still lets the activity see the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
                    exitFullScreen();
                }
                return false;
            }
        });

        // 播放结束监听
        fsvv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With a loop value of "loop" the video rewinds and plays again; otherwise it
                // rewinds, pauses and shows the play icon.
                if ("loop".equals(loop)) {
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

        // 视频区域内的触摸事件转给视频控件
        webview.setOnRectTouchListener(new MyWebView.OnRectTouchListener() {
            @Override
            public void onRectTouch(MotionEvent ev) {
                // Touches inside the rectangle set by initVideoView are passed to the native video
                // view, so taps over the video reach its click handling.
                fsvv_video.dispatchTouchEvent(ev);
            }
        });
    }

    /**
     * With myView null, a direction of "2" locks landscape and any other value locks portrait.
     */
    private void resetOrientation() {
        if (myView == null && !"2".equals(direction)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 页面从后台回到前台刷新webview视频播放
     */
    @Override
    protected void onResume() {
        // The WebView is resumed only when onPause paused it, and any exception from that call is
        // printed and ignored.
        super.onResume();
        try{
            if (isOnPause){
                if (webview != null) webview.onResume();
                isOnPause = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        log.e("onResume");
        // Skipped on the first resume after onCreate; later resumes wait 500 ms and then seek to
        // the saved position and resume or pause to match the state saved in onPause.
        if(isNew){
            isNew = false;
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fsvv_video.seekTo(currPosition);
                    if(videoIsPlay){
                        playVideo();
                    }else{
                        pauseVideo();
                    }
                }
            }, 500);

        }
        // 音乐继续播放
        MusicUtil.startMusic();

    }


    /**
     * 页面从前屏转至后台暂停视频
     */
    @Override
    protected void onPause() {
        // The play state and position are read before pausing, so videoIsPlay records whether the
        // user had the video running, not the paused state this method creates.
        super.onPause();
        // 音乐暂停
        MusicUtil.pauseMusic();

        videoIsPlay = fsvv_video.isPlaying();
        currPosition = fsvv_video.getCurrentPosition();
        if(videoIsPlay){
            pauseVideo();
        }

        // A fullscreen "2" page showing HTML5 full screen video leaves that view when the activity
        // goes to the background.
        if ("2".equals(fullscreen) && isFullScreen){
            chromeClient.onHideCustomView();
        }
        try{
            if (webview != null){
                isOnPause = true;
                webview.onPause();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 视频放置位置确定并显示
     */
    private void initVideoView() {
        // 初始化视频显示位置
        webview.setRect(new Rect(videoLeft, videoTop, videoLeft + videoWidth, videoTop + videoHeight));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        layoutParams.setMargins(videoLeft, videoTop, 0, 0);
        fsvv_video.setLayoutParams(layoutParams);
        fsvv_video.setVisibility(View.VISIBLE);
        File file = new File(html_path);
        File video_dir = new File(file.getParent(),"video");
        Uri uri = Uri.parse(video_dir.listFiles()[0].getAbsolutePath());

        // Sets the same back-key behavior as initView, leaving full screen when it is active.
        fsvv_video.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
                    exitFullScreen();
                }
                return false;
            }
        });
        // A tap on the video toggles its controls through message 205 instead of acting on the
        // video directly.
        fsvv_video.setOnVideoClick(new FullScreenVideoView.OnVideoClickListener() {
            @Override
            public void onVideoClick() {
                handler.sendEmptyMessage(205);
            }
        });

        fsvv_video.setVideoURI(uri);
        // Starts playback only when the page's autoplay attribute value is the text "autoplay";
        // the play button icon is set to match either way.
        if ("autoplay".equals(autoplay)) {
            fsvv_video.start();
            iv_video_play.setImageResource(R.drawable.ic_media_pause);
        } else {
            iv_video_play.setImageResource(R.drawable.ic_media_play);
        }

        // The controls bar is given the video's width and left offset so it lines up under the
        // video, and stays hidden until the video is tapped.
        RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller.getLayoutParams();
        layoutParams_controller.width = videoWidth;
        layoutParams_controller.setMargins(videoLeft, 0, 0, 0);
        ll_controller.setLayoutParams(layoutParams_controller);
        ll_controller.setVisibility(View.GONE);

        // Videos narrower than 200 dp, about 600 px on a density of 3, keep the seek bar
        // invisible; the bar shows only in full screen.
        if (videoWidth < DeviceUtil.dip2px(this, 200.0F)) {
            seekBarIsShow = false;
            rl_seekbar.setVisibility(View.INVISIBLE);

        } else {
            seekBarIsShow = true;
        }
    }

    /**
     * 设置视频为全屏
     */
    private void requestFullScreen() {
        adview.setVisibility(View.GONE);
        rl_adview.setVisibility(View.GONE);
        webview.setVisibility(View.GONE);
        // The current orientation is stored so exitFullScreen knows whether to return to portrait.
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        fsvv_video.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller.getLayoutParams();
        layoutParams_controller.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams_controller.setMargins(0, 0, 0, 0);
        ll_controller.setLayoutParams(layoutParams_controller);

        iv_video_fullscreen.setImageResource(R.drawable.ic_media_fullscreen_exit);

        rl_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = true;
        // Hides the top and bottom bars, which would otherwise cover the full screen video.
        handler.sendEmptyMessage(2);
    }

    /**
     * 退出全屏展示小视频
     */
    private void exitFullScreen() {
        // Ads come back only when enabled in Constant.AD and the page is not a landscape page.
        if (Constant.AD != 0 && !"2".equals(direction)) {
            adview.setVisibility(View.VISIBLE);
            rl_adview.setVisibility(View.VISIBLE);
        } else {
            adview.setVisibility(View.GONE);
            rl_adview.setVisibility(View.GONE);
        }
        webview.setVisibility(View.VISIBLE);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        layoutParams.setMargins(videoLeft, videoTop, 0, 0);
        fsvv_video.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) ll_controller.getLayoutParams();
        layoutParams_controller.width = videoWidth;
        layoutParams_controller.setMargins(videoLeft, 0, 0, 0);
        ll_controller.setLayoutParams(layoutParams_controller);


        iv_video_fullscreen.setImageResource(R.drawable.ic_media_fullscreen);
        if (!seekBarIsShow) {
            rl_seekbar.setVisibility(View.INVISIBLE);
        }
        isFullScreen = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            log.e("land");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            log.e("port");
        }
    }

    @Override
    protected void onStop() {
        // Cancelling the timer here and creating a fresh one in onStart keeps exactly one progress
        // timer per visible period.
        super.onStop();


        if (currPositionTimer != null) {
            currPositionTimer.cancel();
            currPositionTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posts message 204 at once and then every 500 ms for as long as the activity is started.
        currPositionTimer = new Timer();
        currPositionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(204);
            }
        }, 0, 500);
    }


    @Override
    protected void onDestroy() {
        // Stops the music, replaces the page with the bundled black.html asset and marks the ad
        // view closed.
        super.onDestroy();
        //音乐停止
        MusicUtil.stopMusic();
        webview.loadUrl("file:///android_asset/black.html");
        adview.setClosed(true);

    }

    /**使用支持视频全屏的webview**/
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void InitWebView() {
        // 获取上次文字大小设置
        webview_setting = getSharedPreferences("webview_setting", MODE_PRIVATE);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滑动样式

        int size = webview_setting.getInt("text_size", 0);
        switch (size) {
            case 0:
                iv_text_size_normal.setImageResource(R.drawable.text_size_normal_pressed);
                webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 1:
                iv_text_size_large.setImageResource(R.drawable.text_size_large_pressed);
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 2:
                iv_text_size_larger.setImageResource(R.drawable.text_size_larger_pressed);
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                break;
        }

        // 支持js
        webview.getSettings().setJavaScriptEnabled(true);
        // 支持缩放
        webview.getSettings().setSupportZoom(true);
        // 设置默认缩放级别
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webview.getSettings().setBuiltInZoomControls(false);
        //自适应屏幕
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // File access is needed because the page and its images, video and drawing are loaded from
        // file paths; with caching off each load reads them from disk again.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(chromeClient);
        webview.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

        // 设置webview排列形式
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置html5中的数据存储是否可用
        webview.getSettings().setDomStorageEnabled(true);
        // 绑定js的内容
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        // 设置H5回调类
        webview.setWebViewClient(new MyWebviewCient());
        webview.setInitialScale(100);
        // Runs before loading so that a drawing stored under the older naming is already renamed
        // to image/tuya.jpg when the page and message 202 look for it.
        updateOldVersion(html_path);
        webview.loadUrl("file:///" + html_path);
        // Full screen pages use the drawing button as the text size button, which the click
        // handler's fullscreen "2" branch relies on.
        if ("2".equals(fullscreen)) {
            webview.useCustom(false);
            webview.setLayerType(View.LAYER_TYPE_NONE, null);
            iv_graffiti.setImageResource(R.drawable.btn_text_size);
            iv_graffiti.setClickable(true);
        }
    }
    /**
     * Scans the page's image folder: a name containing "_origin" marks an older drawing, "paint"
     * marks saved strokes and any other file is taken as the source, the last match winning; a
     * found drawing is renamed to tuya.jpg and passed with the source file to
     * ImageUtils.swapFilename.
     */
    private void updateOldVersion(String path) {
        try {
            File f = new File(path);
            File dir = new File(f.getParent(),"image");
            // A page without an image folder makes listFiles return null and the loop throw; the
            // catch below prints it and the page loads normally.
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

            if (drawFile != null) {
                File newDrawFile = new File(dir, "tuya.jpg");
                drawFile.renameTo(newDrawFile);
                ImageUtils.swapFilename(newDrawFile, srcFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单击切换顶部和底部栏的显示，双击不处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!isDraw && !isFullScreen){
            log.e(ev.getAction());
            // A second finger marks the gesture as multi-touch, so its later up event is not
            // treated as a tap.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                downX = -1;
                downY = -1;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = ev.getEventTime();
                downX = ev.getX();
                downY = ev.getY();
            }
            // The second ACTION_DOWN block repeats the first and also resets the WebView's initial
            // scale to 100 on each new touch.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = ev.getEventTime();
                downX = ev.getX();
                downY = ev.getY();
                webview.setInitialScale(100);
            }
            if(downX == -1 || downY == -1){
                return super.dispatchTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                double displacementX = ev.getX() - downX;
                log.e("displacementX = " + displacementX);
                log.e("speed = " + (displacementX / (ev.getEventTime() - downTime)));
                // A movement whose squared distance exceeds 1000, about 31.6 px, is not a tap; for
                // example dx 20 and dy 25 give 400 + 625 = 1025, so that touch counts as a drag.
                if (Math.pow(downX - ev.getX(), 2) + Math.pow(downY - ev.getY(), 2) > 1000) {
                    return super.dispatchTouchEvent(ev);
                }
                // count tracks taps. The first tap schedules bar toggle message 1 after 500 ms. A
                // second tap within those 500 ms cancels that toggle, so a double tap changes
                // nothing. A later second tap is treated as a new first tap.
                count++;
                log.e("count = " + count);
                if(count == 1){//单击事件
                    firClick = ev.getEventTime();
                    log.e("count == 1 单击事件 ");
                    handler.sendEmptyMessageDelayed(1, 500);

                }else if(count == 2){ //双击事件
                    secClick = ev.getEventTime();

                    // 计算两次点击的时间间隔
                    if(secClick - firClick < 500){
                        log.e("count == 2 双击事件 ");
                        handler.removeMessages(1);

                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }else{
                        log.e("count == 2 单击事件 ");
                        if (rl_topbar != null){
                            handler.sendEmptyMessageDelayed(1, 500);
                            count = 1;
                            firClick = secClick;
                            secClick = 0;
                        }
                    }
                }else{
                    count = 0;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**继承子WebviewCient的类，可以监控load url的过程**/
    private class MyWebviewCient extends WebViewClient{

        // 当点击webview中的超链接时,会触发该方法
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果当前的url是电话号码
            if (url.startsWith("tel:")) {
                // 创建拨打电话的intent
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Without a dialer, as on most tablets, a phone link does nothing.
                }

            } else if (url.startsWith("mailto:")) {
                // 如果当前url为邮件地址
                try {
                    // 调用系统的mail软件
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "选择电子邮件客户端"));
                }catch(Exception e) {

                }
            } else if ("file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                view.loadUrl(url);

            } else {
                // 其他链接交给系统浏览器打开
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page setup is posted 300 ms after loading finishes, and the background image is
            // resized to the document at once.
            handler.sendEmptyMessageDelayed(202, 300);
            resetBackground();
        }
    }

    /**扩展WebviewChromeClient类支持视频全屏播放**/
    private class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // The page and ads are hidden even when the request is refused just after.
            webview.setVisibility(View.GONE);
            adview.setVisibility(View.GONE);
            rl_adview.setVisibility(View.GONE);

            // 如果一个视图已经存在，那么立刻终止
            if (xCustomView != null) {
                // A second full screen request while one is shown is refused by telling its
                // callback the view is already hidden.
                callback.onCustomViewHidden();
                return;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            video_view.addView(view, params);

            xCustomView = view;
            xCustomViewCallback = callback;
            video_view.setVisibility(View.VISIBLE);
            // The current orientation is stored so onHideCustomView can return a portrait screen
            // to portrait.
            orientation = FavoritesDetailActivity.this.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                FavoritesDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            isFullScreen = true;
        }

        @Override
        public void onHideCustomView() {
            // The ad rule runs before the null check, so ads are updated even when no custom view
            // is shown.
            if (Constant.AD != 0 && !"2".equals(direction)) {
                adview.setVisibility(View.VISIBLE);
                rl_adview.setVisibility(View.VISIBLE);
            } else {
                adview.setVisibility(View.GONE);
                rl_adview.setVisibility(View.GONE);
            }
            if (xCustomView == null)
                return;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                FavoritesDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // 退出全屏
            xCustomView.setVisibility(View.GONE);
            video_view.removeView(xCustomView);
            xCustomView = null;
            video_view.setVisibility(View.GONE);
            // The stored callback is told the view is gone only after the view has been removed
            // from video_view.
            xCustomViewCallback.onCustomViewHidden();
            webview.setVisibility(View.VISIBLE);
            isFullScreen = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                if (isFullScreen) {
                    chromeClient.onHideCustomView();
                } else {
                    log.e("chromeClient = null");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    public void click(View v) {
        // The tap that reached this control was also counted by dispatchTouchEvent, which queued
        // the bar toggle; removing message 1 keeps a button press from also hiding or showing the
        // bars.
        handler.removeMessages(1);
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.iv_video_play: // 播放暂停
                if (fsvv_video.isPlaying()) {
                    fsvv_video.pause();
                    iv_video_play.setImageResource(R.drawable.ic_media_play);
                } else {
                    fsvv_video.start();
                    iv_video_play.setImageResource(R.drawable.ic_media_pause);
                }
                break;
            case R.id.iv_video_fullscreen: // 屏幕切换
                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    requestFullScreen();
                }
                break;
            case R.id.iv_graffiti: // 涂鸦
                // 全屏页面显示字号设置
                if ("2".equals(fullscreen)) {
                    ll_share.clearAnimation();
                    ll_share.setVisibility(View.GONE);
                    if ( rl_bottombar.getVisibility() == View.GONE) {
                        ll_text_size.setVisibility(View.GONE);
                        return;
                    }
                    if (ll_text_size.getVisibility() != View.VISIBLE) {
                        ll_text_size.setVisibility(View.VISIBLE);
                        AnimationSet set = new AnimationSet(true);
                        Animation alpha = new AlphaAnimation(0.5f, 1f);
                        set.addAnimation(alpha);
                        // The panel grows from nothing over 700 ms around a pivot at three
                        // quarters of its width and one and a half times its height, a point below
                        // it.
                        Animation scale = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.75f,Animation.RELATIVE_TO_SELF,1.5f);
                        set.addAnimation(scale);
                        set.setDuration(700);
                        Interpolator i = new AccelerateDecelerateInterpolator();
                        set.setInterpolator(i);
                        ll_text_size.startAnimation(set);


                    }else{
                        AnimationSet set = new AnimationSet(true);
                        Animation alpha = new AlphaAnimation(1f, 0.5f);
                        set.addAnimation(alpha);
                        Animation scale = new ScaleAnimation(1f, 0f, 1f, 0, Animation.RELATIVE_TO_SELF, 0.75f,Animation.RELATIVE_TO_SELF,1.5f);
                        set.addAnimation(scale);
                        set.setDuration(700);
                        Interpolator i = new AccelerateInterpolator();
                        set.setInterpolator(i);
                        ll_text_size.startAnimation(set);
                        ll_text_size.setVisibility(View.GONE);
                    }
                } else {
                    // Drawing mode: zoom is reset so the strokes line up with the page, the canvas
                    // and toolbar appear and isDraw turns off tap handling.
                    webview.resetMatrix();
                    fingerPaint.setVisibility(View.VISIBLE);
                    ll_draw_button.setVisibility(View.VISIBLE);
                    Configuration config = getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

                    }
                    isDraw = true;
                    File dir = new File(html_path.substring(0, html_path.lastIndexOf("/")) + "/image");
                    // The is_ondraw and file_dir settings are saved in "draw_cache" for code
                    // outside this class; saving reads file_dir too.
                    edit.putBoolean("is_ondraw", true).commit();
                    edit.putString("file_dir", dir.getAbsolutePath()).commit();
                    File[] list = dir.listFiles();
                    srcFile = null;
                    drawFile = null;
                    paintFile = null;
                    // Makes the .myBlock elements visible again and hides any shown drawing
                    // overlay, so the page is shown without the old drawing while the user draws.
                    webview.loadUrl("javascript: $('.myBlock').css('opacity', 1);if ($('.tuyaImg').length > 0) {$('.tuyaImg').css('opacity', 0).hide()}");
                    // tuya.jpg is the saved drawing, names containing "paint" hold strokes, and
                    // any other file is taken as the source image. A page without an image folder
                    // lists nothing.
                    for (File file : list != null ? list : new File[0]) {
                        if (file.getAbsolutePath().contains("tuya.jpg")) {
                            drawFile = file;
                        } else if (file.getAbsolutePath().contains("paint")) {
                            paintFile = file;
                        } else {
                            srcFile = file;
                        }
                    }
                    // Delete is enabled only when a saved drawing exists, and undo stays disabled
                    // until the first new stroke.
                    if (drawFile == null) {
                        btn_draw_delete.setImageResource(R.drawable.btn_draw_delete_unable);
                        tv_draw_delete.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
                    } else {
                        btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
                        tv_draw_delete.setTextColor(getResources().getColor(R.color.white));
                    }

                    btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse_unable);
                    tv_draw_reverse.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
                    // Strokes saved in paint.txt are loaded back into the canvas; paintFile is
                    // null when the folder holds none.
                    fingerPaint.loadData(paintFile);
                    // The share panel visibility is saved for message 3 before message 2 hides the
                    // bars.
                    visibility = ll_share.getVisibility();
                    handler.sendEmptyMessage(2);
                }
                break;
            case R.id.iv_share: // 展开分享控件

                // Opens or closes the share panel after closing the text size panel; the scale
                // pivot sits at half the panel width, one and a half heights down.
                ll_text_size.clearAnimation();
                ll_text_size.setVisibility(View.GONE);
                if ( rl_bottombar.getVisibility() == View.GONE) {
                    ll_share.setVisibility(View.GONE);
                    return;
                }
                if (ll_share.getVisibility() != View.VISIBLE) {
                    ll_share.setVisibility(View.VISIBLE);
                    AnimationSet set = new AnimationSet(true);
                    Animation alpha = new AlphaAnimation(0.5f, 1f);
                    set.addAnimation(alpha);
                    Animation scale = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1.5f);
                    set.addAnimation(scale);
                    set.setDuration(700);
                    Interpolator i = new AccelerateDecelerateInterpolator();
                    set.setInterpolator(i);
                    ll_share.startAnimation(set);


                }else{
                    AnimationSet set = new AnimationSet(true);
                    Animation alpha = new AlphaAnimation(1f, 0.5f);
                    set.addAnimation(alpha);
                    Animation scale = new ScaleAnimation(1f, 0f, 1f, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1.5f);
                    set.addAnimation(scale);
                    set.setDuration(700);
                    Interpolator i = new AccelerateInterpolator();
                    set.setInterpolator(i);
                    ll_share.startAnimation(set);
                    ll_share.setVisibility(View.GONE);
                }
                break;
            // Share buttons map to share flags 1 to 6: WeChat, WeChat Moments, QQ, Sina Weibo,
            // Renren and Douban.
            case R.id.iv_share_wchat: // 微信
                share(1);
                break;
            case R.id.iv_share_wchat_friend: //微信朋友圈
                share(2);
                break;
            case R.id.iv_share_qq: // qq
                share(3);
                break;
            case R.id.iv_share_sina: // 新浪微博
                share(4);
                break;
            case R.id.iv_share_renren: // 人人
                share(5);
                break;
            case R.id.iv_share_douban: // 豆瓣
                share(6);
                break;
            case R.id.iv_text_size_normal:
                // Each text size button stores its value, applies the size, highlights itself and
                // resizes the page background to the new document height.
                webview_setting.edit().putInt("text_size", 0).commit();
                webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                iv_text_size_normal.setImageResource(R.drawable.text_size_normal_pressed);
                iv_text_size_large.setImageResource(R.drawable.text_size_large);
                iv_text_size_larger.setImageResource(R.drawable.text_size_larger);
                resetBackground();
                break;

            case R.id.iv_text_size_large:
                webview_setting.edit().putInt("text_size", 1).commit();
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                iv_text_size_normal.setImageResource(R.drawable.text_size_normal);
                iv_text_size_large.setImageResource(R.drawable.text_size_large_pressed);
                iv_text_size_larger.setImageResource(R.drawable.text_size_larger);
                resetBackground();
                break;

            case R.id.iv_text_size_larger:
                webview_setting.edit().putInt("text_size", 2).commit();
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                iv_text_size_normal.setImageResource(R.drawable.text_size_normal);
                iv_text_size_large.setImageResource(R.drawable.text_size_large);
                iv_text_size_larger.setImageResource(R.drawable.text_size_larger_pressed);
                resetBackground();
                break;

            case R.id.btn_draw_reverse:
            case R.id.tv_draw_reverse: // 撤销
                // Undo removes the last stroke and disables itself when no strokes remain.
                fingerPaint.reverse();
                if (fingerPaint.getData().size() == 0) {
                    btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse_unable);
                    tv_draw_reverse.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
                }
                break;

            case R.id.btn_draw_delete:
            case R.id.tv_draw_delete: // 删除手绘
                // The confirm dialog is offered only while a saved drawing file exists on disk.
                if (drawFile != null && drawFile.exists()) {
                    btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
                    tv_draw_delete.setTextColor(getResources().getColor(R.color.white));
                    new AlertDialog.Builder(this)
                            .setMessage("您确定要删除所有批注吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // drawFile keeps its path after the file is deleted, so a
                                    // later save in this session writes to the same tuya.jpg.
                                    drawFile.delete();
                                    if (paintFile != null) paintFile.delete();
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
                            })
                            .show();
                }
                break;
            case R.id.btn_draw_save:
            case R.id.tv_draw_save: // 保存
                View v1 = rl_draw;
                // Turning the drawing cache off and back on discards the old cached bitmap, so
                // getDrawingCache captures rl_draw as it looks now.
                v1.setDrawingCacheEnabled(false);
                v1.setDrawingCacheEnabled(true);
                Bitmap b1 = v1.getDrawingCache();

                boolean saved = false;
                try {
                    if (drawFile == null) {
                        // A new drawing is saved in the page's image folder, next to the source
                        // image; file_dir holds that folder even when it has no files.
                        drawFile = new File(sharedPreferences.getString("file_dir", ""), "tuya.jpg");
                    }

                    // A missing strokes file is created as paint.txt in the page's image folder
                    // before saving the strokes into it.
                    if (paintFile == null || !paintFile.exists()) {
                        String fileName = "paint.txt";
                        paintFile = new File(sharedPreferences.getString("file_dir", ""), fileName);
                        paintFile.createNewFile();
                    }
                    saved = fingerPaint.saveData(paintFile);
                    ImageUtils.saveImage(FavoritesDetailActivity.this, drawFile.getAbsolutePath(), b1, 100);
                } catch (IOException e) {
                    saved = false;
                }
                btn_draw_delete.setImageResource(R.drawable.btn_draw_delete);
                tv_draw_delete.setTextColor(getResources().getColor(R.color.white));
                btn_draw_reverse.setImageResource(R.drawable.btn_draw_reverse_unable);
                tv_draw_reverse.setTextColor(getResources().getColor(R.color.draw_text_unable_color));
                // The result tip reflects the value saveData returned, or failure when creating or
                // saving a file throws IOException; the delete button is enabled and undo disabled
                // either way.
                showTips(saved ? "保存成功" : "保存失败", saved ? TipStyle.OperateOK : TipStyle.Error);
                break;
            case R.id.btn_draw_exit:
            case R.id.tv_draw_exit: // 退出涂鸦
                // Leaving drawing mode clears the canvas, resets is_ondraw and shows the saved
                // drawing over the page with the same cache-busting script as message 202.
                fingerPaint.clear();
                fingerPaint.setVisibility(View.GONE);
                ll_draw_button.setVisibility(View.GONE);
                edit.putBoolean("is_ondraw", false).commit();
                isDraw = false;
                if (drawFile != null && drawFile.exists()) {
                    webview.loadUrl("javascript: $('.myBlock').css('opacity', 0);if ($('.tuyaImg').length > 0) {$('.tuyaImg').attr('src', 'image/tuya.jpg?=' + Math.random()).css('opacity', 1).show();} else {var html = '<img class=\"tuyaImg\" src=\"image/tuya.jpg?=' + Math.random() + '\" style=\"width:100%; height:100%; position:absolute; left:0px; top:0px; z-index:20;\"/>';$('body').append(html);}");
                }
                handler.sendEmptyMessage(3);
                break;
            case R.id.iv_delete:
                // Removes the favorite by photo_id, asks the server to lower its share count and
                // closes the page.
                FavoritesDB db = new FavoritesDB(this);
                db.delete(Integer.parseInt(photo_id));
                deleteShareTimes(); // 更新服务端数据
                finish();
                break;
        }
    }

    /**
     * 收藏页面删除时更新服务端分享次数
     */
    private void deleteShareTimes() {
        final SendFailDBBean dbBean = new SendFailDBBean();
        dbBean.setAlbum_photo_id(Integer.parseInt(photo_id));
        dbBean.setSend_type(3);
        if (NetWorkUtil.netWorkConnection(this)) {
            AjaxParams params = new AjaxParams();
            params.put("photo_id", photo_id);
            params.put("kbn", "2"); // 减少分享次数
            HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateShareTimes", params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {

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
        } else {
            sendFailDB.insert(dbBean);
        }
    }

    /**
     * Builds share data from the album title and page description, picks the platform for flag 1
     * to 6 and either shares directly or opens the share edit page; with no network only a warning
     * is shown.
     */
    private void share(int flag) {
        if (!NetWorkUtil.netWorkConnection(this)) {
            showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
        } else {
            webview.resetMatrix();
            String redirectUrl = Constant.APP_URL;
            String description = "《" + dbBean.getTitle() + "》" + desc;
            // The text is cut to 90 characters before the suffix is added: 《ABC》 plus a 100
            // character description is 105 characters, cut to 90, then 96 with the six-character
            // suffix.
            if (description.length() > 90) {
                description = description.substring(0, 90);
            }
            description += "更多精彩点击";

            Platform platform = null;
            Platform.ShareParams shareParams = new Platform.ShareParams();

            // Pages with no video share the saved drawing when tuya.jpg exists and otherwise the
            // album cover; pages with a video always share the cover.
            if(videoCount == 0){
                // 有涂鸦图片时分享涂鸦图片，否则分享封面
                File file = new File(DownLoadService.FILE_DIR + "/" + album_id + "/" + page_number + "/image/tuya.jpg");
                if(file.exists()){
                    shareParams.setImagePath(file.getAbsolutePath());
                }else{
                    shareParams.setImagePath(DownLoadService.FILE_DIR + "/" + album_id + "/cover/" + photo_cover);
                }
            }else{
                shareParams.setImagePath(DownLoadService.FILE_DIR + "/" + album_id + "/cover/" + photo_cover);
            }
            switch (flag) {
                case 1:
                    // Share type 4 is used for both WeChat targets and SHARE_IMAGE for QQ. The
                    // values are passed to ShareSDK as they are.
                    shareParams.setShareType(4);
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, Wechat.NAME);
                    shareParams.setTitle(dbBean.getTitle());
                    shareParams.setText(dbBean.getDesc());
                    shareParams.setUrl(redirectUrl);
                    break;
                case 2:
                    shareParams.setShareType(4);
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, WechatMoments.NAME);
                    shareParams.setTitle("《" + dbBean.getTitle() + "》" + dbBean.getDesc());
                    shareParams.setUrl(redirectUrl);
                    break;
                case 3:
                    shareParams.setShareType(Platform.SHARE_IMAGE);
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, QQ.NAME);
                    shareParams.setTitle(dbBean.getTitle());
                    shareParams.setTitleUrl(redirectUrl);
                    shareParams.setText(dbBean.getDesc());
                    break;
                case 4:
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, SinaWeibo.NAME);
                    shareParams.setText(description + redirectUrl);
                    shareParams.setTitle(dbBean.getTitle());
                    break;
                case 5:
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, Renren.NAME);
                    shareParams.setText(description + redirectUrl);
                    shareParams.setTitle(dbBean.getTitle());
                    break;
                case 6:
                    platform = ShareSDK.getPlatform(FavoritesDetailActivity.this, Douban.NAME);
                    shareParams.setText(description + redirectUrl);
                    shareParams.setTitle(dbBean.getTitle());
                    break;
            }

            // An unknown flag leaves platform null, so nothing is shared but the share panel is
            // still hidden below.
            if (platform != null) {
                // On this path a platform error is only logged; success raises the server share
                // count and shows the success tip after 300 ms.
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
                        handler.sendEmptyMessageDelayed(21, 300);
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        log.e(platform.getName() + "  --->>  onCancel");
                    }
                });

                // 从ShareSDK中拿到的名字
                String name = platform.getName();

                // 自定义平台或使用客户端分享的平台直接分享
                if (platform instanceof CustomPlatform || ShareCore.isUseClientToShare(name)) {
                    platform.share(shareParams);
                } else {
                    // 显示分享页面
                    HashMap<String, Object> reqData = new HashMap<String, Object>();
                    reqData.put("platform", name);
                    reqData.put("text", shareParams.getText());
                    reqData.put("title", shareParams.getTitle());
                    reqData.put("titleUrl", shareParams.getTitleUrl());
                    reqData.put("imagePath", shareParams.getImagePath());
                    reqData.put("site", shareParams.getSite());
                    reqData.put("comment", shareParams.getComment());
                    reqData.put("imageUrl", shareParams.getImageUrl());
                    reqData.put("orientation", getRequestedOrientation());
                    reqData.put("title_name", dbBean.getTitle());

                    List<Platform> platforms = new ArrayList<Platform>();
                    platforms.add(platform);
                    // 显示分享编辑页面
                    EditPage page = new EditPage();
                    page.setShareData(reqData);
                    page.setPlatforms(platforms);
                    boolean dialogMode = "true".equals(String.valueOf(reqData.get("dialogMode")));

                    // 显示编辑页面
                    page.showForResult(FavoritesDetailActivity.this, null, new FakeActivity() {
                        @Override
                        public void onResult(HashMap<String, Object> data) {
                            // Only a result carrying editRes continues; the edited data is passed
                            // to message 20 after 300 ms, which shares it on the main thread.
                            if (data != null && data.containsKey("editRes")) {
                                // 从回调数据中获取用户设置的分享平台
                                HashMap<Platform, HashMap<String, Object>> editRes = (HashMap<Platform, HashMap<String, Object>>) data.get("editRes");

                                Message msg = new Message();
                                msg.what = 20;
                                msg.obj = editRes;
                                handler.sendMessageDelayed(msg, 300);
                            }
                        }
                    });
                }
            }
            // The share panel is made invisible after any share attempt made with a network
            // connection.
            ll_share.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 页面分享成功更新服务端分享次数
     */
    private void addShareTimes() {
        final SendFailDBBean dbBean = new SendFailDBBean();
        dbBean.setAlbum_photo_id(Integer.parseInt(photo_id));
        dbBean.setSend_type(4);
        if (NetWorkUtil.netWorkConnection(this)) {
            AjaxParams params = new AjaxParams();
            params.put("photo_id", photo_id);
            params.put("kbn", "3"); // 增加分享次数
            HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateShareTimes", params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class) {

                @Override
                public void onSucceed(BaseResponse t) {
                    super.onSucceed(t);
                    if("8".equals(t.getResult())){
                        log.e("无处理");
                    }else{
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
        } else {
            log.e("插入数据库");
            sendFailDB.insert(dbBean);
        }
    }

    /**
     * 500 ms fade-in used by the bar toggles; the listener may be null, as every caller passes.
     */
    private Animation inAlphaAnimation(Animation.AnimationListener animationlistener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setAnimationListener(animationlistener);
        return alphaAnimation;
    }

    /**
     * 500 ms fade-out matching inAlphaAnimation.
     */
    private Animation outAlphaAnimation(Animation.AnimationListener animationlistener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setAnimationListener(animationlistener);
        return alphaAnimation;
    }

    /**
     * If the page has .backImg elements, hides them, sizes them to the full document height and
     * window width, then shows them again.
     */
    private void resetBackground() {
        webview.loadUrl("javascript:if($(\".backImg\").length != 0) {$(\".backImg\").hide();" +
                "$(\".backImg\").css(\"height\",$(document).height()); $(\".backImg\").css(\"width\",$(window).width());" +
                "$(\".backImg\").show();}");
    }

    /**
     * Calls the page's own resetSize function with the WebView height first and width second, both
     * passed as strings.
     */
    private void resetWebViewSize() {
        log.e("webview.getHeight() = " + webview.getHeight()+", webview.getWidth() = " + webview.getWidth());
        webview.loadUrl("javascript:resetSize('" + webview.getHeight() + "', '" + webview.getWidth() + "')");
    }

    /**
     * Methods the injected scripts call as window.local_obj; they store the values and post a
     * message, so view changes happen on the main thread.
     */
    final class InJavaScriptLocalObj {

        /**
         * Expects six comma-separated fields: left, top, width, height, autoplay and loop, such as
         * "0,120,640,360,autoplay,null"; a fractional number such as 12.5 makes Integer.parseInt
         * throw and no video view is set up.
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
            handler.sendEmptyMessage(203);
        }

        /**
         * Expects "images,videos", for example "3,1", which sets videoCount to 1 so message 200
         * disables drawing.
         */
        public void getImageAndVideoCount(String result){
            log.e("result = " + result);
            String[] split = result.split(",");
            imgCount = Integer.parseInt(split[0]);
            videoCount = Integer.parseInt(split[1]);
            handler.sendEmptyMessage(200);

        }
    }

    /**
     * On a page without a video the script fails reading offset().left of an empty selection, so
     * videoLocation is never called and no native player is shown.
     */
    private void getVideoLocation() {
        log.e("getVideoLocation");
        // autoplay and loop are read from the first child of the video element, such as its source
        // tag, not from the video element itself.
        webview.loadUrl("javascript:var node = $('video').parent();  var X = node.offset().left; var Y = node.offset().top; var XLength = node.width(); var YLength = node.height();" +
                "var src = $('video').children()[0]; var autoplay = src.getAttribute('autoplay'); var loop = src.getAttribute('loop');" +
                "window.local_obj.videoLocation(X+ ',' + Y + ',' + XLength + ',' + YLength + ',' + autoplay + ',' + loop);");
    }

    /**
     * Used by onResume to restore a video that was playing before onPause.
     */
    private void playVideo() {
        log.e("playVideo");
        fsvv_video.start();
    }

    private void pauseVideo() {
        log.e("pauseVideo");
        fsvv_video.pause();
    }

    @Override
    public void onDisplayAd() {

    }

    @Override
    public void onClosedAd() {
        new AlertDialog.Builder(this)
                .setTitle("确定要关闭广告？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adview.setClosed(false);

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adview.setClosed(true);


                    }
                }).show().setCanceledOnTouchOutside(false); // 设置窗口外的区域点击不可取消
    }

    @Override
    public void onClickAd() {

    }
}
