/*
 * Drives the home screen: an auto-rotating ad banner in a ViewFlipper, a year-filtered album list
 * loaded from the server, an optional list of health tips, and a version check that can prompt for
 * or force an update. Network callbacks only store their parsed result in a field and post a
 * numbered message. mHandler's handleMessage then updates the views, so each field must be set
 * before its message is sent. The banner's state is spread across appAdInfo, the flipper's
 * children and the radio dots, and initViewFlipper or updateViewFlipper always rebuild all three
 * together. While the activity is started, a Timer posts message 1 every five seconds to rotate
 * the banner, and touches or manual flips restart that timer.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.AdInfo;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.AppAdInfo;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.bean.HealthTip;
import velravo.vision.imagazine.bean.HealthTipList;
import velravo.vision.imagazine.bean.ProgressVersion;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.DeviceUtil;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.ChildTouchFirstScrollView;
import velravo.vision.imagazine.widget.HorizontalListView;
import velravo.vision.imagazine.widget.LinearListView;
import velravo.vision.imagazine.widget.PullToRefreshView;
import velravo.vision.imagazine.widget.SquareLayout;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements OnTouchListener so the activity itself can be the flipper's touch listener, which is
 * where onTouch reads swipes and pauses rotation.
 */
public class MainActivity extends TopBarActivity implements View.OnTouchListener {
    /**
     * Only footer (load-more) pulls are enabled, in initView. This view is visible only when
     * HAS_TIPS is 0.
     */
    @net.tsz.afinal.annotation.view.ViewInject(id = R.id.prv_album)
    private PullToRefreshView prv_album;
    /**
     * Grid used for albums when HAS_TIPS is 0. The annotation routes its item clicks to itemClick.
     */
    @net.tsz.afinal.annotation.view.ViewInject(id = R.id.gv_album, itemClick = "itemClick")
    private GridView gv_album;

    /**
     * Horizontal album list used instead of the grid when HAS_TIPS is 1. The two arrow buttons
     * step it through click.
     */
    @ViewInject(id = R.id.lv_album, itemClick = "itemClick")
    private HorizontalListView lv_album;
    @ViewInject(id = R.id.sv_main)
    private ChildTouchFirstScrollView sv_main;
    @ViewInject(click = "click", id = R.id.btn_arrow_left)
    private ImageView btn_arrow_left;
    @ViewInject(click = "click", id = R.id.btn_arrow_right)
    private ImageView btn_arrow_right;

    // vf轮播
    private AdHistoryDB adHistoryDB;
    /**
     * Holds one ImageView per banner: built-in pictures from initViewFlipper, or downloaded ad
     * images from updateViewFlipper.
     */
    @ViewInject(id = R.id.viewflipper)
    private ViewFlipper viewflipper;
    /**
     * Holds one dot per flipper child, at the same index. changeshowNextBanner checks the dot
     * whose index matches the displayed child.
     */
    @ViewInject(id = R.id.rg_viewflipper)
    private RadioGroup rg_viewflipper;
    /**
     * Link overlay over the banner. It is visible only when the current ad has a non-empty link,
     * and its click listener is replaced on every banner change.
     */
    @ViewInject(id = R.id.iv_viewflipper)
    private ImageView iv_viewflipper;
    /**
     * Stores the last fully downloaded ad list under the key "banner". initData reads it so the
     * banner can show real ads before any network reply.
     */
    private SharedPreferences banner_list;
    @ViewInject(id = R.id.rl_viewflipper)
    private SquareLayout rl_viewflipper;

    @ViewInject(id = R.id.rl_ablum)
    private RelativeLayout rl_ablum;
    @ViewInject(id = R.id.rl_gv_album)
    private RelativeLayout rl_gv_album;
    @ViewInject(id = R.id.ll_has_tips)
    private LinearLayout ll_has_tips;
    @ViewInject(id = R.id.rl_tips)
    private RelativeLayout rl_tips;
    @ViewInject(id = R.id.tv_tips_title)
    private TextView tv_tips_title;
    @ViewInject(id = R.id.ll_tips)
    private LinearListView ll_tips;
    @ViewInject(id = R.id.lv_year)
    private LinearLayout lv_year;

    /**
     * Width of lv_album, read when an album list arrives. While it is 0, getView leaves the item
     * width as the layout sets it.
     */
    private int albumWidth;
    /**
     * Non-null only between onStart and onStop. resetTimer does nothing while it is null, so
     * flipping the banner never starts rotation on a stopped activity.
     */
    private Timer timer;
    /**
     * Last album response. The network callback sets it before posting message 3, which reads it.
     */
    private GetAlbumList albumList;
    private AlbumListViewAdapter albumListViewAdapter;
    /**
     * Set before message 11 or 12 is posted. Message 11 shows its content in the update dialog.
     */
    private ProgressVersion progressVersion;
    /**
     * Null until the first tips response. Messages 8 and 9 check it so tips that were already
     * shown stay up after a later failure.
     */
    private HealthTipList tipList;
    /**
     * Ad list behind the current flipper children. It is null or has an empty list while the
     * built-in pictures are shown, and then changeshowNextBanner checks no dot and shows no link.
     */
    private AppAdInfo appAdInfo;
    // The server's ad list; it becomes appAdInfo when message 13 shows its pictures.
    private AppAdInfo newAdInfo;
    /**
     * Sent with album requests and used to build cover URLs and to start the bookshelf and detail
     * screens.
     */
    private String shop_id = Constant.SHOP_ID;

    /**
     * Number of ads in the current download pass. The worker thread sets it before it counts any
     * image.
     */
    private int bannerCount = 0;
    // Counted from the worker thread and from the download callbacks.
    private AtomicInteger downloadCount = new AtomicInteger();
    /**
     * A value of -1 sends no year. initYear replaces it with the current year during initView,
     * before the first request is made.
     */
    private int albumYear = -1;

    /**
     * 1-based album page. It is sent only in grid mode (HAS_TIPS 0). The footer pull raises it,
     * and messages 6 and 7 lower it again after a failed later page.
     */
    private int page = 1;
    /**
     * False only after a year tap made while offline. It keeps messages 6 and 7 from clearing the
     * list or lowering page for a request that was never sent. Each handled result sets it back to
     * true.
     */
    private boolean needFresh = true;

    /**
     * Created on the main thread during construction, so every message runs on the UI thread.
     * Message 1 rotates the banner, 2 ends the touch pause, 3, 6 and 7 handle album results, 4 and
     * 13 drive the ad download, 5, 8 and 9 handle tips, 11 and 12 are update prompts, and 105
     * sizes the album pane.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A timer tick. It is skipped while isOntouch is set, which lasts until one second
                // after the last touch event on the flipper.
                case 1:
                    if (!isOntouch) {
                        showNext();
                    }
                    break;
                // Posted one second after the latest touch event. onTouch removes any earlier copy
                // first, so only the last event's copy arrives.
                case 2:
                    isOntouch = false;
                    break;
                // Only one of rl_ablum and rl_gv_album is in use, depending on HAS_TIPS. Both are
                // cleared so the step does not depend on which one it is.
                case 3:
                    prv_album.onHeaderRefreshComplete();
                    prv_album.onFooterRefreshComplete();
                    dismissLoadingBar(rl_ablum);
                    dismissLoadingFail(rl_ablum);
                    dismissLoadingBar(rl_gv_album);
                    dismissLoadingFail(rl_gv_album);
                    // Only the result "8" is treated as a loaded list. Any other result falls
                    // through to message 6 and is shown as a failure.
                    if ("8".equals(albumList.getResult())) {
                        // Footer loading stays enabled while pages remain. For example, total_page
                        // "5" with page 2 enables it, and page 5 disables it.
                        if (Integer.parseInt(albumList.getTotal_page()) > page) {
                            prv_album.setPullLoadEnable(true);
                        } else {
                            prv_album.setPullLoadEnable(false);
                        }
                        // A first page replaces the list and scrolls the grid to the top. Later
                        // pages append only albums that are not already listed, judged by
                        // Album.equals.
                        if (page == 1) {
                            albumListViewAdapter.resetData(albumList.getAlbum_list());
                            prv_album.setLastUpdated(TimeUtil.getStringDate());
                            gv_album.smoothScrollToPosition(0);
                        } else {
                            albumListViewAdapter.addData(albumList.getAlbum_list());
                        }
                        // An empty result shows a tap-to-retry overlay on whichever container
                        // HAS_TIPS selects. Tapping it calls getAlbums again with the same page
                        // and year.
                        if (albumListViewAdapter.getCount() == 0) {
                            if (Constant.HAS_TIPS == 1) {
                                showLoadingFail(rl_ablum,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dismissLoadingFail(rl_ablum);
                                                getAlbums();
                                            }
                                        }, "暂无信息", "请点击刷新");
                            } else {
                                showLoadingFail(rl_gv_album,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dismissLoadingFail(rl_ablum);
                                                getAlbums();
                                            }
                                        }, "暂无信息", "请点击刷新");
                            }
                        }
                        // The width is taken here, after layout has run. notifyDataSetChanged then
                        // re-runs getView, so each item is resized to albumWidth /
                        // MAGAZINE_ROW_NUM.
                        albumWidth = lv_album.getWidth();
                        albumListViewAdapter.notifyDataSetChanged();

                        needFresh = true;
                    } else {
                        // Inside the anonymous Handler this posts to mHandler itself, so a
                        // non-success result is handled exactly like a failed request.
                        sendEmptyMessage(6);
                    }
                    break;
                // Ad list received. The download pass starts only for the result "8"; otherwise
                // the current banner stays.
                case 4:
                    if ("8".equals(newAdInfo.getResult())) {
                        downloadAd();
                    }
                    break;
                // Tip list received. For an empty list the adapter is still set, and the overlay
                // has no click handler, so tapping it does not reload.
                case 5:
                    dismissLoadingBar(rl_tips);
                    dismissLoadingFail(rl_tips);
                    if ("8".equals(tipList.getResult())) {
                        if (tipList.getPaper_list().size() == 0) {
                            showLoadingFail(rl_tips, null, "暂无内容", "请点击刷新");
                        }
                        final TipsListViewAdapter adapter = new TipsListViewAdapter(tipList
                                .getPaper_list());
                        ll_tips.setAdapter(adapter);
                        ll_tips.notifyDataSetChange();
                        // A tip row opens WebActivity on GET_HEALTHTIPS_DETAIL followed by that
                        // tip's paper_id, with a back button shown.
                        ll_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                intent.putExtra("title", "健康小贴士");
                                intent.putExtra("show_back", true);
                                intent.putExtra("url",
                                        Constant.GET_HEALTHTIPS_DETAIL + adapter.getItem(position).getPaper_id());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // A non-"8" tips result goes through the same path as a failed tips
                        // request.
                        sendEmptyMessage(8);
                    }
                    break;
                // The album request failed or returned a non-success result. With needFresh set, a
                // failed first page clears the list so stale albums from another year or page are
                // not kept.
                case 6:
                    prv_album.onHeaderRefreshComplete();
                    prv_album.onFooterRefreshComplete();
                    dismissLoadingBar(rl_ablum);
                    dismissLoadingBar(rl_gv_album);

                    if (page == 1 && needFresh) {
                        albumListViewAdapter.resetData(new ArrayList<Album>());
                        albumListViewAdapter.notifyDataSetChanged();
                    }
                    // A failed later page is asked again on the next footer pull; an offline year
                    // tap (needFresh false) asked for no page.
                    if (page > 1 && needFresh) {
                        page--;
                    }
                    // The retry overlay appears only when nothing is listed. A failed later page
                    // leaves the albums already loaded visible, with just the warning tip.
                    if (albumListViewAdapter.getCount() == 0) {
                        if (Constant.HAS_TIPS == 1) {
                            showLoadingFail(rl_ablum, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissLoadingFail(rl_ablum);
                                    getAlbums();
                                }
                            });
                        } else {
                            showLoadingFail(rl_gv_album, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissLoadingFail(rl_ablum);
                                    getAlbums();
                                }
                            });
                        }
                    }
                    // The network warning is shown for every failure, whether or not the overlay
                    // was added.
                    showTips(Constant.NETWORK_BAD, TipStyle.Warning);
                    needFresh = true;
                    break;
                // No network was available. The steps match message 6, but the overlay is added
                // only when none is showing already, and the tip asks the user to check the
                // connection.
                case 7:
                    prv_album.onHeaderRefreshComplete();
                    prv_album.onFooterRefreshComplete();
                    dismissLoadingBar(rl_ablum);
                    dismissLoadingBar(rl_gv_album);

                    if (page == 1 && needFresh) {
                        albumListViewAdapter.resetData(new ArrayList<Album>());
                        albumListViewAdapter.notifyDataSetChanged();
                    }
                    if (page > 1 && needFresh) {
                        page--;
                    }
                    if (albumListViewAdapter.getCount() == 0) {
                        if (Constant.HAS_TIPS == 1) {
                            if (!getLoadFailIsShow(rl_ablum)) {
                                showLoadingFail(rl_ablum, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissLoadingFail(rl_ablum);
                                        getAlbums();
                                    }
                                });
                            }
                        } else {
                            if (!getLoadFailIsShow(rl_gv_album)) {
                                showLoadingFail(rl_gv_album, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissLoadingFail(rl_ablum);
                                        getAlbums();
                                    }
                                });
                            }
                        }
                    }
                    showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
                    needFresh = true;
                    break;
                // Tips request failed or returned a non-success result. The retry overlay appears
                // only when there are no tips to show, so earlier tips stay visible.
                case 8:
                    dismissLoadingBar(rl_tips);
                    if (tipList == null || tipList.getPaper_list() == null
                            || tipList.getPaper_list().size() == 0) {
                        showLoadingFail(rl_tips, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismissLoadingFail(rl_tips);
                                getTips();
                            }
                        });
                    }
                    showTips(Constant.NETWORK_BAD, TipStyle.Warning);
                    break;
                // No network for tips. The steps match message 8, with the check-connection
                // wording.
                case 9:
                    dismissLoadingBar(rl_tips);
                    if (tipList == null || tipList.getPaper_list() == null
                            || tipList.getPaper_list().size() == 0) {
                        showLoadingFail(rl_tips, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismissLoadingFail(rl_tips);
                                getTips();
                            }
                        });
                    }
                    showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
                    break;
                // Optional update. The dialog is shown only when TimeUtil.getStringNowDate()
                // differs from the value saved in UPDATE at the last showing. The new value is
                // saved before the dialog opens, so dismissing it still counts as a showing.
                case 11:
                    SharedPreferences update = getSharedPreferences("UPDATE", MODE_PRIVATE);
                    String last_time = update.getString("last_time", "");
                    String curr_time = TimeUtil.getStringNowDate();
                    if (!curr_time.equals(last_time)) {
                        update.edit().putString("last_time", curr_time).commit();
                        // "Update now" opens APP_URL with ACTION_VIEW. The other button only
                        // closes the dialog.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("更新咯~")
                                .setMessage(progressVersion.getContent())
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(Constant.APP_URL));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    break;
                // Forced update. Confirming opens APP_URL and ends the program, and cancelling
                // also ends it, so the app cannot continue at this version.
                case 12:
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("当前版本太低，请立即更新")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Constant.APP_URL));
                                    startActivity(intent);
                                    App.getIns().finishProgram();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    App.getIns().finishProgram();
                                }
                            }).show();
                    break;
                // Posted one second after the last ad image is on disk. It swaps in the new list
                // and rebuilds the flipper and dots from it.
                case 13:
                    appAdInfo = newAdInfo;
                    updateViewFlipper(true);
                    break;
                // Posted 500 ms after initView so the measured heights are available. For example,
                // a 1600px scroll view, a 600px banner and a 60px year strip at 2x density give
                // 1600 - 600 - 60 - 2 - 40 = 898px for the album pane.
                case 105:
                    ViewGroup.LayoutParams params = prv_album.getLayoutParams();
                    params.height = sv_main.getHeight()
                            - rl_viewflipper.getHeight()
                            - lv_year.getHeight()
                            - 2
                            - DeviceUtil.dip2px(MainActivity.this, 20);
                    log.e("sv_main.getHeight() = " + sv_main.getHeight()
                            + ", rl_viewflipper.getHeight() = "
                            + rl_viewflipper.getHeight()
                            + ", lv_year.getHeight() = " + lv_year.getHeight()
                            + ", DeviceUtil.dip2px(MainActivity.this, 20) = "
                            + DeviceUtil.dip2px(MainActivity.this, 20));
                    prv_album.setLayoutParams(params);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initView must run before initData. The data steps use the adapter, the views and albumYear,
     * which initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initData();
    }

    /**
     * Shows the cached ad list at once, or the built-in pictures when no cache exists or the
     * cached list is empty. It then starts the album and tips requests and the ad fetch, whose
     * result replaces the banner later through messages 4 and 13.
     */
    private void initData() {
        banner_list = getSharedPreferences("BANNER_LIST", MODE_PRIVATE);
        String banner = banner_list.getString("banner", "");
        adHistoryDB = new AdHistoryDB(this);
        if (TextUtils.isEmpty(banner)) {
            initViewFlipper();
        } else {
            // Parses the string that downloadAd saved with toLocalString. The images it names are
            // expected under IMAGE_FILE_DIR, because that pass saves the list only after counting
            // every image.
            appAdInfo = AppAdInfo.resolveString(banner);
            if (appAdInfo.getAd_list().size() == 0) {
                initViewFlipper();
            } else {
                updateViewFlipper(false);
            }
        }
        if (Constant.HAS_TIPS == 1) {
            tv_tips_title.setText("健康小贴士");
        }
        initNetData();
        getAdInfo();
    }

    /**
     * Clears old failure overlays and reloads albums, and tips too when HAS_TIPS is 1. It is used
     * at startup and by the top-right refresh button.
     */
    private void initNetData() {
        dismissLoadingFail(rl_ablum);
        dismissLoadingFail(rl_tips);
        getAlbums();
        if (Constant.HAS_TIPS == 1) {
            getTips();
        }
    }

    /**
     * When online, it shows a loading bar on the container in use and posts the request. Otherwise
     * it goes straight to message 7. The loading bar also makes yearClickListener ignore taps
     * until a result is handled.
     */
    private void getAlbums() {
        if (NetWorkUtil.netWorkConnection(this)) {
            dismissLoadingFail(rl_ablum);
            dismissLoadingFail(rl_gv_album);
            if (Constant.HAS_TIPS == 1) {
                showLoadingBar(rl_ablum);
            } else {
                showLoadingBar(rl_gv_album);
            }
            String url_album = Constant.URL_BASE
                    + "/index.php?m=Interface&a=getAlbumList";
            AjaxParams params = new AjaxParams();
            params.put("shop_id", shop_id);
            // Only grid mode sends a page. Horizontal-list mode sends shop_id and year alone.
            if (Constant.HAS_TIPS == 0) {
                params.put("page", Integer.toString(page));
            }
            if (albumYear != -1) {
                params.put("year", String.valueOf(albumYear));
            }
            // AjaxCallBackJson parses the reply into GetAlbumList. onSucceed stores it before
            // posting message 3, and failures post message 6.
            HttpUtil.post(url_album, params, new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {

                @Override
                public void onSucceed(GetAlbumList t) {
                    super.onSucceed(t);
                    log.e(t.toString());
                    albumList = t;
                    log.e("albumList.getAlbum_list().size() = " + albumList.getAlbum_list().size());
                    mHandler.sendEmptyMessage(3);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mHandler.sendEmptyMessage(6);
                }
            });
        } else {
            mHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Fetches the ad list to show in the banner. When offline, or when the server returns no ads,
     * nothing is posted and the cached or built-in banner stays.
     */
    private void getAdInfo() {
        if (NetWorkUtil.netWorkConnection(this)) {
            String url_tips = Constant.URL_BASE
                    + "/index.php?m=Interface&a=getAppAdInfo";
            AjaxParams params = new AjaxParams();
            params.put("ad_type", "2");
            params.put("model", "2");
            // The device type sent is "2" for tablets and "1" otherwise.
            params.put("device_type", Constant.IS_TABLET ? "2" : "1");
            HttpUtil.post(url_tips, params, new AjaxCallBackJson<AppAdInfo>(AppAdInfo.class) {

                @Override
                public void onSucceed(AppAdInfo t) {
                    super.onSucceed(t);
                    if (t.getAd_list().size() > 0) {
                        newAdInfo = t;

                        mHandler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * When online, it shows a loading bar and requests the top tip list for APP_ID. Success posts
     * 5, failure posts 8, and being offline posts 9.
     */
    private void getTips() {
        if (NetWorkUtil.netWorkConnection(this)) {
            showLoadingBar(rl_tips);
            String url_tips = Constant.URL_BASE
                    + "/index.php?m=Interface&a=getTopThreePaperLst";
            AjaxParams params = new AjaxParams();
            params.put("app_id", Constant.APP_ID);
            HttpUtil.post(url_tips, params, new AjaxCallBackJson<HealthTipList>(HealthTipList.class) {

                @Override
                public void onSucceed(HealthTipList t) {
                    super.onSucceed(t);
                    tipList = t;
                    mHandler.sendEmptyMessage(5);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mHandler.sendEmptyMessage(8);
                }
            });
        } else {
            mHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Runs on every onStart. The result "3" posts the forced-update dialog (12), "2" posts the
     * optional one (11), and "1" posts nothing.
     */
    private void getNewVersion() {
        if (NetWorkUtil.netWorkConnection(this)) {
            String url_album = Constant.URL_BASE
                    + "/index.php?m=Interface&a=detectVersion";
            AjaxParams params = new AjaxParams();
            params.put("model", "2");
            params.put("version", App.getIns().getVersionName());
            HttpUtil.post(url_album, params, new AjaxCallBackJson<ProgressVersion>(
                    ProgressVersion.class) {

                @Override
                public void onSucceed(ProgressVersion t) {
                    super.onSucceed(t);
                    progressVersion = t;
                    if ("3".equals(t.getResult())) {
                        mHandler.sendEmptyMessage(12);
                    } else if ("2".equals(t.getResult())) {
                        mHandler.sendEmptyMessage(11);
                    } else if ("1".equals(t.getResult())) {

                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Failure shows only a warning tip. No dialog appears and the app continues.
                    showTips(Constant.NETWORK_BAD, TipStyle.Warning);
                }
            });
        } else {
            showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
        }
    }

    /**
     * Starts a background pass that makes sure each ad image in newAdInfo is on disk. Once all are
     * present it saves the list and posts message 13 to rebuild the flipper from it.
     */
    private void downloadAd() {
        // Both counters are zeroed on the calling thread before the worker starts. The worker sets
        // bannerCount to the list size before counting any image.
        bannerCount = 0;
        downloadCount.set(0);
        new Thread(new Runnable() {

            @Override
            public void run() {
                bannerCount = newAdInfo.getAd_list().size();
                for (AdInfo info : newAdInfo.getAd_list()) {
                    // The file name comes from the ad's ad_pic under IMAGE_FILE_DIR. isInsideDir
                    // skips names that resolve outside that folder, such as "../x.png", and
                    // skipped ads are never counted.
                    File image = new File(DownLoadService.IMAGE_FILE_DIR, info.getAd_pic());
                    if (!isInsideDir(DownLoadService.IMAGE_FILE_DIR, image)) {
                        continue;
                    }
                    // Images already on disk are counted at once, and the others are counted when
                    // their download succeeds. incrementAndGet lets only the increment that
                    // reaches bannerCount save the list and post 13. For example, with three ads,
                    // two of them cached, the worker counts to 2 and the download callback makes
                    // it 3.
                    if (image.exists()) {
                        if (downloadCount.incrementAndGet() == bannerCount) {
                            banner_list.edit().putString("banner", newAdInfo.toLocalString())
                                    .commit();
                            // The one-second delay comes before the flipper is rebuilt with
                            // message 13.
                            mHandler.sendEmptyMessageDelayed(13, 1000);
                        }
                    } else {
                        // Each image is downloaded from the roll URL built from SHOP_ID, the ad id
                        // and the picture name, straight to the file path inside IMAGE_FILE_DIR.
                        HttpUtil.download(
                                Constant.getUrlRoll(Constant.SHOP_ID, info.getAd_id(),
                                        info.getAd_pic()), image.getAbsolutePath(),
                                new AjaxCallBack<File>() {

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    }

                                    @Override
                                    public void onSuccess(File t) {
                                        if (downloadCount.incrementAndGet() == bannerCount) {
                                            banner_list.edit()
                                                    .putString("banner", newAdInfo.toLocalString())
                                                    .commit();
                                            mHandler.sendEmptyMessageDelayed(13, 1000);
                                        }
                                    }
                                });
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a folder "/a/img" does not accept "/a/img2/x". If either path cannot be resolved, it
     * returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks for a new version on every start. It creates the rotation timer only when none
     * exists, and the first tick comes five seconds later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getNewVersion();
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }, 5000L, 5000L);
        }
    }

    /**
     * Cancels the timer so no ticks are posted while the screen is hidden. Clearing the field lets
     * onStart make a new one and makes resetTimer skip while stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * One instance serves both layouts. initView binds it to the grid or the horizontal list
     * according to HAS_TIPS, and message 3 fills it.
     */
    private class AlbumListViewAdapter extends BaseAdapter {
        private List<Album> list = new ArrayList<Album>();
        private LayoutInflater inflater;

        public AlbumListViewAdapter() {
            inflater = LayoutInflater.from(MainActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Album getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends only albums that are not already in the list, by Album.equals, so a page that
         * overlaps earlier ones adds no duplicates.
         */
        public void addData(List<Album> album_list) {
            for (Album album : album_list) {
                if (!list.contains(album))
                    list.add(album);
            }
        }

        /**
         * Copies the given albums into the adapter's own list. Message 6 passes an empty list to
         * clear it.
         */
        public void resetData(List<Album> album_list) {
            list.clear();
            list.addAll(album_list);
        }

        /**
         * Reuses row views through ViewHolder tags. Each bind sets the title and cover, and sets
         * the width once albumWidth is known.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Album item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_main_album, null);
                viewHolder.iv_imagazine = (ImageView) convertView.findViewById(R.id.iv_imagazine);
                viewHolder.tv_imagazine = (TextView) convertView.findViewById(R.id.tv_imagazine);
                viewHolder.rl_imagazine = (LinearLayout) convertView.findViewById(R.id.rl_imagazine);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_imagazine.setText(item.getTitle());
            // The cover URL is built from shop_id, the album id and the cover name. DEFAULT_COVER
            // is shown until the image loads.
            App.getIns()
                    .displayImageView(
                            viewHolder.iv_imagazine,
                            Constant.getUrlCover(shop_id, item.getAlbum_id(), item.getCover()),
                            App.DefautBitmap.DEFAULT_COVER);
            log.e("albumWidth = " + albumWidth);
            // With albumWidth 900 and MAGAZINE_ROW_NUM 3, each item is set to 300px wide. While
            // albumWidth is 0, the inflated width is kept.
            if (albumWidth != 0) {
                ViewGroup.LayoutParams params = viewHolder.rl_imagazine.getLayoutParams();
                params.width = albumWidth / Constant.MAGAZINE_ROW_NUM;
                viewHolder.rl_imagazine.setLayoutParams(params);
            }
            return convertView;
        }

        public class ViewHolder {

            public ImageView iv_imagazine;
            public TextView tv_imagazine;
            public LinearLayout rl_imagazine;

        }
    }

    /**
     * Wraps the list it is given without copying it. Message 5 makes a new adapter for each tips
     * response.
     */
    private class TipsListViewAdapter extends BaseAdapter {
        private List<HealthTip> list = new ArrayList<HealthTip>();
        private LayoutInflater inflater;

        public TipsListViewAdapter(List<HealthTip> album_list) {
            list = album_list;
            inflater = LayoutInflater.from(MainActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public HealthTip getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HealthTip item = getItem(position);
            // Inflates a fresh row on every call instead of reusing convertView.
            View view = inflater.inflate(R.layout.list_main_health_tip, null);
            ImageView iv_tips = (ImageView) view.findViewById(R.id.iv_tips);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            TextView tv_line = (TextView) view.findViewById(R.id.tv_line);

            // The tip image URL is built from SHOP_ID, the paper id and the cover.
            // DEFAULT_LITTLE_IMAGE is shown until the image loads.
            App.getIns()
                    .displayImageView(
                            iv_tips,
                            Constant.getUrlTips(Constant.SHOP_ID, item.getPaper_id(),
                                    item.getCover()), App.DefautBitmap.DEFAULT_LITTLE_IMAGE);
            tv_title.setText(item.getTitle());
            tv_content.setText(item.getContent());
            // The divider is hidden under the last row only. Rows are inflated fresh, so VISIBLE
            // is set explicitly for the others.
            if (position == getCount() - 1) {
                tv_line.setVisibility(View.GONE);
            } else {
                tv_line.setVisibility(View.VISIBLE);
            }
            return view;
        }

    }

    /**
     * Sets up the top bar, picks the album container and adapter by HAS_TIPS, and sizes rl_ablum
     * from the screen width. It then adds the year labels and schedules message 105 to size the
     * paged pane.
     */
    private void initView() {
        if (Constant.IS_TABLET) {
            // Tablets show four grid columns and phones three.
            gv_album.setNumColumns(4);
        } else {
            gv_album.setNumColumns(3);
        }
        showLeftButton(R.drawable.btn_personal);
        showRightButton("书架");
        showTitle(getResources().getString(R.string.app_name));

        if (Constant.IS_NEW_VISION) {
            setTitleCompoundDrawables(null, null,
                    getResources().getDrawable(R.drawable.btn_search), null);
        }

        albumListViewAdapter = new AlbumListViewAdapter();
        if (Constant.HAS_TIPS == 1) {
            lv_album.setAdapter(albumListViewAdapter);
        } else {
            gv_album.setAdapter(albumListViewAdapter);
        }

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = rl_ablum.getLayoutParams();
        // For example, a width of 1080 at density 3 with MAGAZINE_ROW_NUM 3: (1080 - 180) * 4 / 3
        // = 1200, 1200 / 3 = 400, plus 60 gives 460px. The integer divisions run left to right.
        layoutParams.height = (width - DeviceUtil.dip2px(this, 3 * 20)) * 4 / 3
                / Constant.MAGAZINE_ROW_NUM + DeviceUtil.dip2px(this, 20);
        rl_ablum.setLayoutParams(layoutParams);
        // Only the footer pull is active. A full reload comes from the top-right button or a year
        // change.
        prv_album.setPullRefreshEnable(false);
        prv_album.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The footer pull asks for the next page, and a failure lowers it again. page
                // returns to 1 only on a year change or a manual refresh.
                page++;
                getAlbums();
            }
        });
        // On tablets the banner's left, right and top margins are removed so it spans the full
        // width.
        if (Constant.IS_TABLET) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rl_viewflipper
                    .getLayoutParams();
            layoutParams2.leftMargin = 0;
            layoutParams2.rightMargin = 0;
            layoutParams2.topMargin = 0;
            rl_viewflipper.setLayoutParams(layoutParams2);
        }

        // The paged grid is shown when HAS_TIPS is 0. The tips section, which holds the horizontal
        // list, is shown when HAS_TIPS is 1.
        if (Constant.HAS_TIPS == 1) {
            prv_album.setVisibility(View.GONE);
            ll_has_tips.setVisibility(View.VISIBLE);
        } else {
            prv_album.setVisibility(View.VISIBLE);
            ll_has_tips.setVisibility(View.GONE);
        }
        initYear();
        // The delay gives layout time to measure sv_main, the banner and the year strip before
        // message 105 reads their heights.
        mHandler.sendEmptyMessageDelayed(105, 500);
    }

    /**
     * Year labels in display order. yearClickListener restyles all of them when a new year is
     * picked.
     */
    private List<TextView> years = new ArrayList<TextView>();

    /**
     * Adds one label per year from the current year down to START_YEAR, with the current year
     * highlighted and set as albumYear. Each tag holds the year as an Integer for the click
     * listener. If START_YEAR is after the current year, no labels are added.
     */
    private void initYear() {
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        albumYear = currYear;
        for (int i = currYear; i >= Constant.START_YEAR; i--) {
            TextView textView = new TextView(this);
            if (i == currYear) {
                textView.setTextColor(getResources().getColor(R.color.app_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.larger_text_size));
            } else {
                textView.setTextColor(getResources().getColor(R.color.second_text_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.small_text_size));
            }
            textView.setPadding(DeviceUtil.dip2px(this, 15), DeviceUtil.dip2px(this, 5),
                    DeviceUtil.dip2px(this, 5), DeviceUtil.dip2px(this, 5));
            textView.setText("" + i);
            textView.setTag(i);
            textView.setOnClickListener(yearClickListener);
            lv_year.addView(textView);
            years.add(textView);
        }
    }

    /**
     * A tap is ignored while either loading bar shows or when the year is already selected. When
     * online, it restyles the labels, stores the year, resets to page 1 and reloads. When offline,
     * it leaves the selection and list unchanged, clears needFresh, and posts 7 for the offline
     * warning.
     */
    private View.OnClickListener yearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int year = (Integer) v.getTag();
            if (!getLoadingBarIsShow(rl_gv_album) && !getLoadingBarIsShow(rl_ablum)
                    && albumYear != year) {
                if (NetWorkUtil.netWorkConnection(MainActivity.this)) {
                    for (TextView textView : years) {
                        textView.setTextColor(getResources().getColor(R.color.second_text_color));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimension(R.dimen.small_text_size));
                    }
                    ((TextView) v).setTextColor(getResources().getColor(R.color.app_color));
                    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimension(R.dimen.larger_text_size));
                    albumYear = year;
                    page = 1;
                    getAlbums();
                } else {
                    needFresh = false;
                    mHandler.sendEmptyMessage(7);
                }
            }

        }
    };

    /**
     * The dot's tag is its index, set in updateViewFlipper. show jumps the flipper to that index.
     */
    private View.OnClickListener radioButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            show(tag);
        }
    };

    /**
     * Builds AD_SIZE children. The first three get built-in pictures and any later ones stay
     * blank. The children have no tags, so flipping them records no ad history.
     */
    private void initViewFlipper() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // Each dot is 25 by 25 pixels.
        ViewGroup.LayoutParams lpDot = new ViewGroup.LayoutParams(25, 25);
        viewflipper.removeAllViews();
        rg_viewflipper.removeAllViews();
        for (int i = 0; i < Constant.AD_SIZE; i++) {
            ImageView child = new ImageView(this);
            child.setLayoutParams(lp);
            child.setScaleType(ImageView.ScaleType.FIT_XY);
            switch (i) {
                case 0:
                    child.setImageResource(R.drawable.main_top_img1);
                    break;
                case 1:
                    child.setImageResource(R.drawable.main_top_img2);
                    break;
                case 2:
                    child.setImageResource(R.drawable.main_top_img3);
                    break;
                default:
                    break;
            }
            viewflipper.addView(child);
            RadioButton dot = new RadioButton(this);
            dot.setButtonDrawable(R.drawable.res_radio_home_page);
            dot.setGravity(Gravity.CENTER);
            dot.setLayoutParams(lpDot);
            dot.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            dot.setPadding(0, 0, 0, 0);
            dot.setClickable(false);
            dot.setFocusable(false);
            rg_viewflipper.addView(dot);
        }
        viewflipper.setOnTouchListener(this);
        // With appAdInfo null or empty, this call checks no dot and changes no link overlay.
        changeshowNextBanner(0);
    }

    /**
     * Builds one child per ad in appAdInfo from its image file under IMAGE_FILE_DIR, and tags each
     * child with its ad id for history records. The dots are rebuilt alongside so the indexes
     * match.
     */
    private void updateViewFlipper(boolean flag) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ViewGroup.LayoutParams lpDot = new ViewGroup.LayoutParams(25, 25);
        List<AdInfo> adInfos = appAdInfo.getAd_list();
        viewflipper.removeAllViews();
        rg_viewflipper.removeAllViews();
        for (int i = 0; i < adInfos.size(); i++) {
            ImageView child = new ImageView(this);
            child.setLayoutParams(lp);
            child.setScaleType(ImageView.ScaleType.FIT_XY);
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leaves that page blank.
            child.setImageBitmap(BitmapFactory.decodeFile(DownLoadService.IMAGE_FILE_DIR.getAbsolutePath()
                    + "/" + adInfos.get(i).getAd_pic()));
            child.setTag(adInfos.get(i).getAd_id());
            viewflipper.addView(child);
            RadioButton dot = new RadioButton(this);
            dot.setButtonDrawable(R.drawable.res_radio_home_page);
            dot.setGravity(Gravity.CENTER);
            dot.setLayoutParams(lpDot);
            dot.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            dot.setPadding(0, 0, 0, 0);
            dot.setTag(i);
            dot.setOnClickListener(radioButtonClickListener);
            dot.setClickable(false);
            dot.setFocusable(false);
            rg_viewflipper.addView(dot);
        }
        viewflipper.setOnTouchListener(this);
        changeshowNextBanner(0);
    }

    /**
     * Set by every touch event on the flipper and cleared by message 2 one second after the last
     * one. While it is set, timer ticks do not flip the banner.
     */
    private boolean isOntouch;

    /**
     * Does nothing with fewer than two children. Otherwise it slides to the next child, syncs the
     * dot and link overlay, and records a type-1 history row for tagged ads. It then restarts the
     * timer so the next automatic flip comes a full five seconds later.
     */
    private void showNext() {

        if (viewflipper.getChildCount() > 1) {
            int in = R.anim.push_left_in;
            int out = R.anim.push_left_out;
            Animation inAnimation = AnimationUtils.loadAnimation(this, in);
            viewflipper.setInAnimation(inAnimation);
            viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));

            viewflipper.showNext();
            changeshowNextBanner(viewflipper.getDisplayedChild());
            Object tag = viewflipper.getCurrentView().getTag();
            if (tag != null) {
                AdHistoryDBBean dbBean = new AdHistoryDBBean();
                // The tag is the ad id string set in updateViewFlipper. Built-in pictures have no
                // tag and are skipped.
                dbBean.setAd_id(Integer.parseInt((String) tag));
                dbBean.setRecord_type(1);
                dbBean.setRecord_time(TimeUtil.getStringDate());
                adHistoryDB.insert(dbBean);
            }
            resetTimer();
        }
    }

    /**
     * Jumps straight to a given index. It slides left when moving forward and right when moving
     * back, and does nothing if that index is already shown. Like showNext, it records a view and
     * restarts the timer.
     */
    private void show(int position) {
        if (viewflipper.getChildCount() > 1 && viewflipper.getDisplayedChild() != position) {
            if (viewflipper.getDisplayedChild() < position) {
                int in = R.anim.push_left_in;
                int out = R.anim.push_left_out;
                Animation inAnimation = AnimationUtils.loadAnimation(this, in);
                viewflipper.setInAnimation(inAnimation);
                viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));

            } else if (viewflipper.getDisplayedChild() > position) {
                int in = R.anim.push_right_in;
                int out = R.anim.push_right_out;
                Animation inAnimation = AnimationUtils.loadAnimation(this, in);
                viewflipper.setInAnimation(inAnimation);
                viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));

            }
            viewflipper.setDisplayedChild(position);
            changeshowNextBanner(position);
            Object tag = viewflipper.getCurrentView().getTag();
            if (tag != null) {
                AdHistoryDBBean dbBean = new AdHistoryDBBean();
                dbBean.setAd_id(Integer.parseInt((String) tag));
                dbBean.setRecord_type(1);
                dbBean.setRecord_time(TimeUtil.getStringDate());
                adHistoryDB.insert(dbBean);
            }
            resetTimer();
        }
    }

    /**
     * Mirrors showNext in the opposite direction. onTouch calls it for a rightward swipe.
     */
    private void showPrev() {

        if (viewflipper.getChildCount() > 1) {
            int in = R.anim.push_right_in;
            int out = R.anim.push_right_out;
            Animation inAnimation = AnimationUtils.loadAnimation(this, in);
            viewflipper.setInAnimation(inAnimation);
            viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));
            viewflipper.showPrevious();
            changeshowNextBanner(viewflipper.getDisplayedChild());
            Object tag = viewflipper.getCurrentView().getTag();
            if (tag != null) {
                AdHistoryDBBean dbBean = new AdHistoryDBBean();
                dbBean.setAd_id(Integer.parseInt((String) tag));
                dbBean.setRecord_type(1);
                dbBean.setRecord_time(TimeUtil.getStringDate());
                adHistoryDB.insert(dbBean);
            }
            resetTimer();
        }
    }

    /**
     * Acts only while started. It replaces the Timer rather than rescheduling it, because a
     * cancelled java.util.Timer cannot take new tasks.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }, 5000L, 5000L);
        }
    }

    /**
     * The bounds checks need the index to exist both among the dots and in appAdInfo, so built-in
     * pictures never reach the link lookup. For an ad with a link, the overlay click records a
     * type-2 history row and opens the link in WebNoTitleActivity.
     */
    private void changeshowNextBanner(int position) {
        if (position < rg_viewflipper.getChildCount() && appAdInfo != null
                && position < appAdInfo.getAd_list().size()) {
            RadioButton page = (RadioButton) rg_viewflipper.getChildAt(position);
            if (page != null) {
                page.setChecked(true);
                String link_url;
                if (appAdInfo != null && appAdInfo.getAd_list().size() != 0) {
                    link_url = appAdInfo.getAd_list().get(position).getAd_link();
                } else {
                    link_url = null;
                }
                if (TextUtils.isEmpty(link_url)) {
                    iv_viewflipper.setVisibility(View.GONE);
                } else {
                    iv_viewflipper.setVisibility(View.VISIBLE);
                    final String url = link_url;
                    iv_viewflipper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AdHistoryDBBean dbBean = new AdHistoryDBBean();
                            // The listener reads appAdInfo when clicked, using the captured
                            // position. Message 13 rebuilds the flipper right after swapping the
                            // list, which resets this listener.
                            dbBean.setAd_id(Integer.parseInt(appAdInfo.getAd_list().get(position)
                                    .getAd_id()));
                            dbBean.setRecord_type(2);
                            dbBean.setRecord_time(TimeUtil.getStringDate());
                            adHistoryDB.insert(dbBean);
                            Intent intent = new Intent(MainActivity.this, WebNoTitleActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the arrows, which step the horizontal list, and the top bar. The right text opens
     * the bookshelf, the left icon or text opens settings, and the title opens search only when
     * IS_NEW_VISION is set. The right icon reloads from page 1.
     */
    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_arrow_left:
                lv_album.toPre();
                break;
            case R.id.btn_arrow_right:
                lv_album.toNext();
                break;
            case R.id.tv_top_right:
                Intent intent = new Intent(this, BookShelfActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
                break;
            case R.id.tv_top_left:
            case R.id.iv_top_left:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_top_right:
                needFresh = true;
                page = 1;
                initNetData();
                break;
            case R.id.tv_top_title:
                if (Constant.IS_NEW_VISION)
                    startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the tapped album in App before starting AlbumDetailActivity, with is_main set to 0.
     * The same adapter backs both lists, so the position maps to the same album in either view.
     */
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_album:
            case R.id.gv_album:
                App.getIns().setAlbum(albumListViewAdapter.getItem(position));
                Intent intent = new Intent(this, AlbumDetailActivity.class);
                intent.putExtra("shop_id", shop_id);
                intent.putExtra("is_main", 0);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Raw X at ACTION_DOWN, compared with the X at ACTION_UP to find the swipe direction.
     */
    private float mDx;

    /**
     * Every event sets isOntouch and pushes message 2 to one second later, which pauses rotation
     * until a second after the last event. For example, a press at x 500 released at 420 gives
     * -80, below -40, so the banner moves to the next ad. A move of 40px or less flips nothing.
     * Down, move and up return true so the rest of the gesture keeps coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        // 接收touch事件
        isOntouch = true;
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 1000);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                mDx = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX();
                float x = dx - mDx;
                log.e("dx = " + dx + ", mDx = " + mDx);
                mDx = 0;
                if (x > 40) {
                    showPrev();
                } else if (x < -40) {
                    showNext();
                }
                break;
            default:
                flag = false;
                break;

        }

        return flag;
    }
}
