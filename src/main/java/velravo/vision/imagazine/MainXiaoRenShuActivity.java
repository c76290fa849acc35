/*
 * Runs the main screen: a swipeable, timed banner carousel above a row of category tabs and a
 * paged, pull-to-load grid of albums. Network calls for albums, banner ads and the version check
 * go through HttpUtil callbacks, which store the parsed result in a field and post a numbered
 * message to mHandler, where the screen is then updated. Album paging shares page, category_cd and
 * needFresh between the tab and pull listeners and the result messages. Banner pictures are first
 * read from the list stored in preferences, then downloaded on a worker thread, and they replace
 * the carousel only once every picture is on disk. A Timer started in onStart and cancelled in
 * onStop drives auto-advance.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import velravo.vision.imagazine.bean.Classification;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.bean.ProgressVersion;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.DeviceUtil;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.PullToRefreshView;
import velravo.vision.imagazine.widget.SquareLayout;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 主界面
 * 
 */
public class MainXiaoRenShuActivity extends TopBarActivity implements View.OnTouchListener {

	/**
	 * The ViewInject annotations tie these fields to layout ids; the itemClick attribute on
	 * gv_album names the itemClick method below as the grid's tap handler.
	 */
	@ViewInject(id = R.id.hsv_classification)
	private HorizontalScrollView hsv_classification;
	@ViewInject(id = R.id.lv_classification)
	private LinearLayout lv_classification;
	@ViewInject(id = R.id.rl_album)
	private RelativeLayout rl_album;
	@ViewInject(id = R.id.prv_album)
	private PullToRefreshView prv_album;
	@ViewInject(id = R.id.gv_album, itemClick = "itemClick")
	private GridView gv_album;

	/**
	 * Created once in initView; the result messages replace or extend its list, and its count
	 * decides whether the retry panel appears.
	 */
	private AlbumListViewAdapter albumListViewAdapter;
	
	/**
	 * The last album response; message 3 reads it, and onStart posts 3 again when it is not null
	 * so a returning screen reapplies it.
	 */
	private GetAlbumList albumList;
	
	/**
	 * Set by the version check before message 11 or 12 is posted; message 11 uses its content as
	 * the dialog text.
	 */
	private ProgressVersion progressVersion;

	/**
	 * Sent with every album request and passed on to the detail and shelf screens.
	 */
	private String shop_id = Constant.SHOP_ID;
	// 图书分类
	private String category_cd = "";
	// 分页数
	private int page = 1;

	/**
	 * False marks a reload that must not empty the grid or step page back on failure. An offline
	 * tab tap and the top-right refresh set it false; messages 3, 6 and 7 set it true again.
	 */
	private boolean needFresh = true;
	/**
	 * Null while the activity is stopped; onStart creates it, and resetTimer rebuilds it only when
	 * it exists, so resetTimer never starts auto-advance on its own.
	 */
	private Timer timer;

	@ViewInject(id = R.id.rl_viewflipper)
	private SquareLayout rl_viewflipper;
	@ViewInject(id = R.id.viewflipper)
	private ViewFlipper viewflipper;
	@ViewInject(id = R.id.iv_viewflipper)
	private ImageView iv_viewflipper;
	@ViewInject(id = R.id.rg_viewflipper)
	private RadioGroup rg_viewflipper;
	@ViewInject(id = R.id.slider)
	private View slider;
	/**
	 * Raw x of the last ACTION_DOWN on the flipper, compared with the ACTION_UP position to detect
	 * a swipe.
	 */
	private float mDx;
	/**
	 * The ad list the flipper now shows, indexed by slide position in changeshowNextBanner; null
	 * when no stored list was found at startup.
	 */
	private AppAdInfo appAdInfo;
	// The server's ad list; it becomes appAdInfo when message 13 shows its pictures.
	private AppAdInfo newAdInfo;
	/**
	 * Preferences holding, under "banner", the text form of the last ad list whose pictures were
	 * all on disk; initData restores the carousel from it.
	 */
	private SharedPreferences banner_list;
	/**
	 * Set by any touch on the flipper and cleared by message 2 one second after the last touch;
	 * while it is set, the timer's message 1 does not advance the banner.
	 */
	private boolean isOntouch;
	private AdHistoryDB adHistoryDB;
	/**
	 * Number of ads in newAdInfo for the current download round; downloadCount reaching it marks
	 * the round complete.
	 */
	private int bannerCount = 0;
	// Counted from the loop's thread and from the download callbacks.
	private AtomicInteger downloadCount = new AtomicInteger();
	/**
	 * Size of the first tab, measured by message 101 and used as the slider's size by message 100.
	 */
	private int sliderwidth;
	private int sliderheight;
	/**
	 * Starting x and travel of the slider, computed in the tab click handler just before message
	 * 100 is posted.
	 */
	private int sliderleft;
	private int sliderdistance;

	/**
	 * Runs the screen updates that follow network callbacks and the timer thread, keyed by message
	 * code: 1 and 2 for banner auto-advance and touch hold, 3, 6 and 7 for album results, 4 and 13
	 * for the ad download, 11 and 12 for the version check, and 100 and 101 for the tab slider.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by the timer every five seconds; a touch within the last second holds the
			// banner in place.
			case 1:
				if (!isOntouch)
					showNext();
				break;
			case 2:
				isOntouch = false;
				break;
			// Album response: stop both pull indicators and the loading panels, then apply the
			// result. Any result other than "8" is handled as a failure through message 6.
			case 3:
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				log.e(albumList.getAlbum_list());
				dismissLoadingBar(rl_album);
				dismissLoadingFail(rl_album);
				if ("8".equals(albumList.getResult())) {
					// A successful but empty result shows a retry panel with its own text; the
					// code below still runs, so on page 1 the grid is reset to empty.
					if (albumList.getAlbum_list().size() == 0)
						showLoadingFail(rl_album, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissLoadingFail(rl_album);
								getAlbums();
							}
						}, "暂无杂志", "请点击刷新");
					log.e("total_page = "
							+ albumList.getTotal_page());
					// Footer loading stays on only while more pages exist: with total_page 3, page
					// 2 keeps it on and page 3 turns it off. A non-numeric total_page throws
					// NumberFormatException here.
					if (Integer.parseInt(albumList.getTotal_page()) > page) {
						prv_album.setPullLoadEnable(true);
					} else {
						prv_album.setPullLoadEnable(false);
					}
					// Page 1 replaces the grid and scrolls to the top; later pages append through
					// addData, which skips albums already listed.
					if (page == 1) {
						albumListViewAdapter.resetData(albumList
								.getAlbum_list());
						prv_album
								.setLastUpdated(TimeUtil.getStringDate());
						gv_album.smoothScrollToPosition(0);
					} else {
						albumListViewAdapter.addData(albumList
								.getAlbum_list());
					}
					albumListViewAdapter.notifyDataSetChanged();
					sendEmptyMessageDelayed(0, 200);
					needFresh = true;
				} else {
					sendEmptyMessage(6);
				}
				break;
			case 4:
				// Pictures are fetched only when the ad list's result is "8"; any other result
				// keeps the current banners.
				if ("8".equals(newAdInfo.getResult()))
					downloadAd();
				break;
			// Request failure: on page 1 of a normal load the grid is emptied, and the retry panel
			// appears whenever nothing is left to show.
			case 6:
				dismissLoadingBar(rl_album);
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				if (page == 1 && needFresh) {
					albumListViewAdapter.resetData(new ArrayList<Album>());
					albumListViewAdapter.notifyDataSetChanged();
				}
				// A failed later page is asked again on the next footer pull; an offline tab tap
				// (needFresh false) asked for no page.
				if (page > 1 && needFresh)
					page--;
				if (albumListViewAdapter.getCount() == 0)
					showLoadingFail(rl_album, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissLoadingFail(rl_album);
							getAlbums();
						}
					});
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				needFresh = true;
				break;
			// Offline path, posted without any request: like message 6, but it adds no second
			// retry panel when one already shows, and it gives a connection tip instead.
			case 7:
				dismissLoadingBar(rl_album);
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				if (page == 1 && needFresh) {
					albumListViewAdapter.resetData(new ArrayList<Album>());
					albumListViewAdapter.notifyDataSetChanged();
				}
				if (page > 1 && needFresh)
					page--;
				if (albumListViewAdapter.getCount() == 0 && !getLoadFailIsShow(rl_album))
					showLoadingFail(rl_album, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissLoadingFail(rl_album);
							getAlbums();
						}
					});
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				needFresh = true;
				break;
			// Optional update: the dialog appears only when TimeUtil.getStringNowDate() differs
			// from the value stored in UPDATE. That value is written before the dialog shows, so
			// later checks returning the same string show nothing.
			case 11:
				SharedPreferences sharedPreferences = getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
				String last_time = sharedPreferences.getString("last_time", "");
				String curr_time = TimeUtil.getStringNowDate();
				if(!curr_time.equals(last_time)){
					sharedPreferences.edit().putString("last_time", curr_time).commit();
					new AlertDialog.Builder(MainXiaoRenShuActivity.this).setTitle("更新咯~")
							.setMessage(progressVersion.getContent())
						    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Constant.APP_URL)); 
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
			// Required update: the positive button opens Constant.APP_URL and ends the program,
			// and cancelling the dialog ends the program too.
			case 12:
				new AlertDialog.Builder(MainXiaoRenShuActivity.this)
				.setMessage("当前版本太低，请立即更新")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Constant.APP_URL)); 
			            startActivity(intent);
			            App.getIns().finishProgram();
			        }
			    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						App.getIns().finishProgram();
					}
				})
			    .show();
				break;
			// Every picture of newAdInfo is on disk, so it becomes the shown list and the flipper
			// is rebuilt from the files.
			case 13:
				appAdInfo = newAdInfo;
				updateViewFlipper(true);
				break;
			// Places the slider over the old tab at sliderleft with the first tab's size, slides
			// it by sliderdistance in 200 ms, then hides it and gives the tab at lastPosition the
			// selected background. The click handler updates lastPosition before this message
			// runs, so that index is the newly chosen tab.
			case 100:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
				params.height = sliderheight;
				params.width = sliderwidth;
				params.setMargins(sliderleft, 0, 0, 0);
				slider.setLayoutParams(params);
				slider.setVisibility(View.VISIBLE);
				Animation anim=new TranslateAnimation(0, sliderdistance, 0, 0);
				anim.setDuration(200);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						slider.setVisibility(View.GONE);
						((TextView) lv_classification.getChildAt(lastPosition).findViewById(R.id.tv_classification)).setBackgroundResource(R.drawable.btn_classification);
					}
				});
				slider.startAnimation(anim);
				break;
			// Measures the first tab 200 ms after startup, once layout has run, so the slider can
			// take its size; a zero size is measured again 200 ms later.
			case 101:
				if(sliderheight==0||sliderwidth==0){
					View currView = lv_classification.getChildAt(0).findViewById(R.id.tv_classification);
					sliderheight = currView.getMeasuredHeight();
					sliderwidth = currView.getMeasuredWidth();
					if(sliderheight==0||sliderwidth==0)
						sendEmptyMessageDelayed(101, 200);
				}
				break;
			}
		}
	};
	List<Classification> classificationList;

	private int lastPosition=0;

	/**
	 * Moves the flipper to the dot's index, read from the tag set in updateViewFlipper.
	 */
	private View.OnClickListener radioButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			show(tag);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_xiaorenshu);
		initView();
		initData();
	}
	
	/**
	 * Order matters: the carousel is filled from the cache first so something shows before any
	 * reply, then the album and ad requests start, and message 101 measures the first tab after
	 * layout.
	 */
	private void initData() {
		banner_list = getSharedPreferences("BANNER_LIST", Context.MODE_PRIVATE);
		String banner = banner_list.getString("banner", "");
		adHistoryDB = new AdHistoryDB(this);
		if (TextUtils.isEmpty(banner)) {
			// A stored banner list is shown at once from cached files, and the network ad list
			// refreshes it later through messages 4 and 13. With no cache, or an empty one, the
			// built-in images are used.
			initViewFlipper();
		} else {
			// A stored list is shown straight from the picture files it names.
			appAdInfo = AppAdInfo.resolveString(banner);
			if (appAdInfo.getAd_list().size() == 0) {
				initViewFlipper();
			} else {
				updateViewFlipper(false);
			}
		}
		initNetData();
		getAdInfo();
		mHandler.sendEmptyMessageDelayed(101, 200);
	}

	private void initNetData() {
		dismissLoadingFail(rl_album);
		getAlbums();
	}

	/**
	 * Asks for one page of the current category. With a connection it shows the loading bar, then
	 * posts message 3 with the stored response or message 6 on failure; without one it sends
	 * nothing and posts message 7.
	 */
	private void getAlbums() {
		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar(rl_album);
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=getAlbumList";
			AjaxParams params = new AjaxParams();
			params.put("shop_id", shop_id);
			params.put("kbn", "2");
			params.put("category_cd", category_cd);
			params.put("page", Integer.toString(page));
			HttpUtil.post(url_album, params, new AjaxCallBackJson<GetAlbumList>(
					GetAlbumList.class) {
				@Override
				public void onSucceed(GetAlbumList t) {
					super.onSucceed(t);
					log.e(t.toString());
					albumList = t;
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
	 * Fetches the ad list only when online; a failure posts nothing, so the cached or built-in
	 * banners stay.
	 */
	private void getAdInfo() {
		if (NetWorkUtil.netWorkConnection(this)) {
			String url_tips = Constant.URL_BASE
					+ "/index.php?m=Interface&a=getAppAdInfo";
			AjaxParams params = new AjaxParams();
			params.put("model", "2");
			params.put("ad_type", "2");
			// Tablets ask for device type "2", other devices for "1".
			params.put("device_type", Constant.IS_TABLET ? "2" : "1");
			HttpUtil.post(url_tips, params, new AjaxCallBackJson<AppAdInfo>(AppAdInfo.class) {
				@Override
				public void onSucceed(AppAdInfo t) {
					super.onSucceed(t);
					newAdInfo = t;
					mHandler.sendEmptyMessage(4);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}
	
	/**
	 * Runs on every onStart. Result "3" posts the required-update message 12 and "2" the optional
	 * one 11; "1" or any other result does nothing. A failure or no connection shows a tip.
	 */
	private void getNewVersion() {
		if (NetWorkUtil.netWorkConnection(this)) {
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=detectVersion";
			AjaxParams params = new AjaxParams();
			params.put("model", "2");
			params.put("version",
					App.getIns().getVersionName());
			HttpUtil.post(url_album, params,
					new AjaxCallBackJson<ProgressVersion>(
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
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showTips(Constant.NETWORK_BAD, TipStyle.Warning);
						}
					});
		} else {
			showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
		}
	}

	/**
	 * Makes sure every ad picture of newAdInfo is on disk. A worker thread walks the list,
	 * counting pictures already present and starting downloads for the rest, and each successful
	 * download adds one. With 3 ads of which 2 exist, the loop counts 2 and the third download's
	 * success makes 3, which saves the list and schedules message 13. A failed download or an
	 * unresolved name is never counted, so that round posts nothing and the current banners stay.
	 */
	private void downloadAd() {
		// Both counters restart here, before the thread starts, so a new round counts from zero.
		bannerCount = 0;
		downloadCount.set(0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Set before the loop so the loop and the download callbacks compare against this
				// round's size; an empty list counts nothing and posts nothing.
				bannerCount = newAdInfo.getAd_list().size();
				for (AdInfo info : newAdInfo.getAd_list()) {
					final File image = resolveAdImage(info.getAd_pic());
					if (image == null) {
						continue;
					}
					if (image.exists()) {
						if (downloadCount.incrementAndGet() == bannerCount) {
							banner_list
									.edit()
									.putString("banner",
											newAdInfo.toLocalString()).commit();
							// The one-second delay lets the loop and any pending downloads settle
							// before message 13 rebuilds the flipper from newAdInfo.
							mHandler.sendEmptyMessageDelayed(13, 1000);
						}
					} else {
						// The URL is built from the shop, the ad id and the picture name; the file
						// lands at the resolved path that updateViewFlipper later decodes.
						HttpUtil.download(Constant.getUrlRoll(Constant.SHOP_ID,
								info.getAd_id(), info.getAd_pic()), image
								.getAbsolutePath(), new AjaxCallBack<File>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
							}

							@Override
							public void onSuccess(File t) {
								if (downloadCount.incrementAndGet() == bannerCount) {
									banner_list
											.edit()
											.putString("banner",
													newAdInfo.toLocalString())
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
	 * Maps a picture name to a file in DownLoadService.IMAGE_FILE_DIR. It returns null when the
	 * canonical path is not inside that directory or when resolving throws IOException. A name
	 * like "a.png" gives a file in the directory, while "../a.png" resolves to the parent and
	 * gives null.
	 */
	private static File resolveAdImage(String name) {
		File image = new File(DownLoadService.IMAGE_FILE_DIR, name);
		try {
			String base = DownLoadService.IMAGE_FILE_DIR.getCanonicalPath();
			String path = image.getCanonicalPath();
			if (path.startsWith(base + File.separator)) {
				return image;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Fills the flipper with Constant.AD_SIZE built-in slides: indices 0 to 2 get the bundled
	 * images, and any further index gets an empty ImageView. The slides carry no tag, so showing
	 * them records no history. With no ad list, changeshowNextBanner(0) returns before it touches
	 * the link overlay.
	 */
	private void initViewFlipper() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Dots are 25 by 25 pixels; they are neither clickable nor focusable and only mark the
		// shown slide.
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
		changeshowNextBanner(0);
	}

	// 专辑列表项点击
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.gv_album) {
			App.getIns().setAlbum(albumListViewAdapter.getItem(position));
			Intent intent = new Intent(this, AlbumDetailActivity.class);
			intent.putExtra("shop_id", shop_id);
			intent.putExtra("is_main", 0);
			startActivity(intent);
		}
	}

	/**
	 * Sets the grid columns (4 on tablets, 3 otherwise), the top bar, the pull listeners and the
	 * tab row; tablets also drop the banner's side and top margins.
	 */
	private void initView() {
		
		if (Constant.IS_TABLET) {
			gv_album.setNumColumns(4);
		} else {
			gv_album.setNumColumns(3);
		}
		
		showLeftButton(R.drawable.btn_personal);
		showRightButton("书架");
		showTitle(getResources().getString(R.string.app_name));
		// 如果是搜索调，小人书首页要显示搜索按钮
		if(Constant.IS_NEW_VISION)
			setTitleCompoundDrawables(
					null,
					null,
					getResources()
							.getDrawable(R.drawable.btn_search),
					null);
		albumListViewAdapter = new AlbumListViewAdapter();
		gv_album.setAdapter(albumListViewAdapter);
		// The header listener resets to page 1 but stays inactive while pull refresh is off.
		// Footer pulls add one to page before loading, and messages 6 and 7 take that step back on
		// failure.
		prv_album.setPullRefreshEnable(false);
		prv_album
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						page = 1;
						getAlbums();
					}
				});
		prv_album
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						page += 1;
						getAlbums();
					}
				});
		initClassification();
		if (Constant.IS_TABLET) {
			LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) rl_viewflipper
					.getLayoutParams();
			layoutParams2.leftMargin = 0;
			layoutParams2.rightMargin = 0;
			layoutParams2.topMargin = 0;
			rl_viewflipper.setLayoutParams(layoutParams2);
		}
	}

	/**
	 * CATEGORY_CODE and CATEGORY_NAME are read as parallel arrays, so they must have the same
	 * length; the first tab starts selected, matching lastPosition 0.
	 */
	private void initClassification() {
		classificationList = new ArrayList<Classification>();
		for (int i = 0; i < Constant.CATEGORY_CODE.length; i++) {
			Classification classification = new Classification();
			classification.setId(Constant.CATEGORY_CODE[i]);
			classification.setName(Constant.CATEGORY_NAME[i]);
			classificationList.add(classification);
		}
		addChildren(0);
	}

	/**
	 * Adds one tab per category, tagged with its index. Only the tab at index gets the selected
	 * style, and only the first and last tabs get an outer 7 dp margin.
	 */
	private void addChildren(int index) {
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i = 0; i<Constant.CATEGORY_CODE.length; i++) {
			Classification item = classificationList.get(i);
			View convertView = inflater.inflate(R.layout.list_main_classification, null);
			TextView tv_classification = (TextView) convertView.findViewById(R.id.tv_classification);
			tv_classification.setText(item.getName());
			tv_classification.setTag(i);
			tv_classification.setPadding(DeviceUtil.dip2px(this, 7), 0, DeviceUtil.dip2px(this, 7), 0);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) tv_classification.getLayoutParams();
			layoutParams.setMargins(i==0?DeviceUtil.dip2px(this, 7):0, 0, i==classificationList.size()-1?DeviceUtil.dip2px(this, 7):0, 0);
			if(i==index){
				tv_classification.setBackgroundResource(R.drawable.btn_classification);
				tv_classification.setTextColor(getResources().getColor(R.color.white));
				tv_classification.setTextSize(16);
			}else{
				tv_classification.setBackgroundColor(Color.TRANSPARENT);
				tv_classification.setTextColor(getResources().getColor(R.color.second_text_color));
				tv_classification.setTextSize(15);
			}
			tv_classification.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Taps are ignored while the loading bar shows or when the selected tab is
					// tapped again.
					if(getLoadingBarIsShow(rl_album)||position==lastPosition)
						return;
					
					if(NetWorkUtil.netWorkConnection(MainXiaoRenShuActivity.this)){
						updateChildren(lastPosition, position);
						View lastViewParent = lv_classification.getChildAt(lastPosition);
						View currViewParent = lv_classification.getChildAt(position);
						try {
							log.e("no exception");
							// The slider starts at the old tab's left edge minus the row's scroll,
							// which gives its place on screen. Moving right, it travels between
							// right edges; moving left, between left edges. An old tab at left 100
							// and right 180, a new tab ending at 300 and a scroll of 40 give a
							// start of 60 and a distance of 120.
							int scrollX = hsv_classification.getScrollX();
							sliderleft = lastViewParent.getLeft()-scrollX;
							if(position>lastPosition){
								sliderdistance = currViewParent.getRight()-lastViewParent.getRight();
							}else{
								sliderdistance = (currViewParent.getLeft()-lastViewParent.getLeft());
							}
							mHandler.sendEmptyMessage(100);
						} catch (Exception e) {
							sliderleft = lastViewParent.getLeft()+DeviceUtil.dip2px(MainXiaoRenShuActivity.this, 5);
							if(position>lastPosition){
								sliderleft = -sliderwidth;
								sliderdistance = currViewParent.getRight();
							}else{
								DisplayMetrics dm = new DisplayMetrics();
						        getWindowManager().getDefaultDisplay().getMetrics(dm);
						        int screenWidth = dm.widthPixels;
						        sliderleft = screenWidth;
						        sliderdistance = (currViewParent.getLeft()-screenWidth);
							}
							mHandler.sendEmptyMessage(100);
						}
						lastPosition = position;
					}else{
						// Offline: the tab stays unchanged, and needFresh false tells message 7
						// neither to empty the grid nor to step page back.
						needFresh = false;
						mHandler.sendEmptyMessage(7);
					}
				}
			});
			lv_classification.addView(convertView);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateChildren(int oldPosition, int newPosition){
		category_cd = classificationList.get(newPosition).getId();
		TextView oldTextView = (TextView) lv_classification.getChildAt(oldPosition).findViewById(R.id.tv_classification);
		oldTextView.setBackgroundColor(Color.TRANSPARENT);
		oldTextView.setTextColor(getResources().getColor(R.color.second_text_color));
		oldTextView.setTextSize(15);
		TextView newTextView = (TextView) lv_classification.getChildAt(newPosition).findViewById(R.id.tv_classification);
		newTextView.setTextColor(getResources().getColor(R.color.white));
		newTextView.setTextSize(16);
		page = 1;
		dismissLoadingFail(rl_album);
		getAlbums();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		isOntouch = true;
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessageDelayed(2, 1000);
		float dx;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDx = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			dx = event.getRawX();
			float x = dx - mDx;
			mDx = 0;
			if (x > 40.0f)
				showPrev();
			else if (x < -40f)
				showNext();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return false;
		}
		return true;
	}

	// 切换到下一张
	private void showNext() {
		// Needs at least two slides. After the flip the dot is updated, and a slide tagged with an
		// ad id records a view (record type 1); the tag must parse as an int. The timer then
		// restarts, so the next auto-advance waits its full delay.
		if (viewflipper.getChildCount() > 1) {
			int in = R.anim.push_left_in;
			int out = R.anim.push_left_out;
			Animation inAnimation = AnimationUtils.loadAnimation(this, in);
			viewflipper.setInAnimation(inAnimation);
			viewflipper.setOutAnimation(AnimationUtils
					.loadAnimation(this, out));
			viewflipper.showNext();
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

	// 切换到指定position位置的
	private void show(int position) {
		// Jumps to position, sliding left when moving forward and right when moving back; nothing
		// happens with one slide or when that slide already shows.
		if (viewflipper.getChildCount() > 1
				&& viewflipper.getDisplayedChild() != position) {
			if (viewflipper.getDisplayedChild() < position) {
				int in = R.anim.push_left_in;
				int out = R.anim.push_left_out;
				Animation inAnimation = AnimationUtils.loadAnimation(this, in);
				viewflipper.setInAnimation(inAnimation);
				viewflipper.setOutAnimation(AnimationUtils
						.loadAnimation(this, out));
			} else if (viewflipper.getDisplayedChild() > position) {
				int in = R.anim.push_right_in;
				int out = R.anim.push_right_out;
				Animation inAnimation = AnimationUtils.loadAnimation(this, in);
				viewflipper.setInAnimation(inAnimation);
				viewflipper.setOutAnimation(AnimationUtils
						.loadAnimation(this, out));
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

	// 切换到前一张
	private void showPrev() {
		// Mirrors showNext with right-moving animations; showPrevious wraps from the first slide
		// to the last.
		if (viewflipper.getChildCount() > 1) {
			int in = R.anim.push_right_in;
			int out = R.anim.push_right_out;
			Animation inAnimation = AnimationUtils.loadAnimation(this, in);
			viewflipper.setInAnimation(inAnimation);
			viewflipper.setOutAnimation(AnimationUtils
					.loadAnimation(this, out));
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
	 * Restarts auto-advance only if a timer is running: the old one is cancelled, and a new one
	 * posts message 1 after 3 seconds and then every 5 seconds.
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
			}, 3000, 5000);
		}
	}

	private void changeshowNextBanner(int position) {
		// Checks the dot for position and shows the link overlay only when that ad has a non-empty
		// link. It returns early when there is no ad list or position is past its end, and then
		// the overlay is left as it was. A tap records a click (record type 2) for the ad, then
		// opens the link in WebNoTitleActivity.
		if (position < rg_viewflipper.getChildCount()) {
			if(appAdInfo==null||position>=appAdInfo.getAd_list().size())
				return;
			RadioButton page = (RadioButton) rg_viewflipper
					.getChildAt(position);
			if (page == null)
				return;
			page.setChecked(true);
			String link_url = null;
			if (appAdInfo != null && appAdInfo.getAd_list().size() != 0) {
				link_url = appAdInfo.getAd_list().get(position)
						.getAd_link();
			}
			if (TextUtils.isEmpty(link_url)) {
				iv_viewflipper.setVisibility(View.GONE);
			} else {
				iv_viewflipper.setVisibility(View.VISIBLE);
				final String s = link_url;
				iv_viewflipper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AdHistoryDBBean dbBean = new AdHistoryDBBean();
						dbBean.setAd_id(Integer.parseInt(appAdInfo
								.getAd_list().get(position).getAd_id()));
						dbBean.setRecord_type(2);
						dbBean.setRecord_time(TimeUtil.getStringDate());
						adHistoryDB.insert(dbBean);

						Intent intent = new Intent(
								MainXiaoRenShuActivity.this,
								WebNoTitleActivity.class);
						intent.putExtra("url", s);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Each start checks the version, reapplies a stored album response through message 3, and
	 * starts the auto-advance timer when none exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		getNewVersion();
		if (albumList != null)
			mHandler.sendEmptyMessage(3);
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 3000, 5000);
		}
	}

	/**
	 * Cancelling the timer here means no message 1 is posted while the activity is hidden; onStart
	 * makes a new one.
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
	 * Rebuilds slides and dots from appAdInfo, one per ad, decoding each picture from disk. An
	 * unresolved name, or a file BitmapFactory cannot decode, leaves that slide without a bitmap.
	 * Each slide is tagged with its ad id for the history records, and each dot with its index.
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
			File image = resolveAdImage(adInfos.get(i).getAd_pic());
			child.setImageBitmap(image == null ? null
					: BitmapFactory.decodeFile(image.getAbsolutePath()));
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
	 * Holds the albums shown in the grid; the result messages fill it and call
	 * notifyDataSetChanged themselves.
	 */
	private class AlbumListViewAdapter extends BaseAdapter {

		private List<Album> list = new ArrayList<Album>();
		private LayoutInflater inflater = null;

		public AlbumListViewAdapter() {
			inflater = LayoutInflater.from(MainXiaoRenShuActivity.this);
		}

		/**
		 * Appends in order, skipping any album that list.contains, and so Album.equals, already
		 * matches.
		 */
		public void addData(List<Album> album_list) {
			for (Album album : album_list) {
				if (!list.contains(album))
					list.add(album);
			}
		}

		/**
		 * Replaces the whole list; an empty list clears the grid.
		 */
		public void resetData(List<Album> album_list) {
			list.clear();
			list.addAll(album_list);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Album item = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_main_album, null);
				viewHolder.iv_imagazine = (ImageView) convertView
						.findViewById(R.id.iv_imagazine);
				viewHolder.tv_imagazine = (TextView) convertView
						.findViewById(R.id.tv_imagazine);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_imagazine.setText(item.getTitle());
			App.getIns().displayImageView(
					viewHolder.iv_imagazine,
					Constant.getUrlCover(shop_id, item.getAlbum_id(),
							item.getCover()), App.DefautBitmap.DEFAULT_COVER);
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_imagazine;
			public ImageView iv_imagazine;
		}
	}

	/**
	 * Top bar taps: the right text opens the shelf, and the right icon reloads page 1 with
	 * needFresh false so a failure keeps the current grid. The left items open settings, and the
	 * title opens search only when Constant.IS_NEW_VISION is set.
	 */
	@Override
	public void click(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_top_right:
			intent = new Intent(MainXiaoRenShuActivity.this,
					BookShelfActivity.class);
			intent.putExtra("shop_id", shop_id);
			startActivity(intent);
			break;
		case R.id.iv_top_right:
			needFresh = false;
			page = 1;
			initNetData();
			break;
		case R.id.iv_top_left:
		case R.id.tv_top_left:
			startActivity(new Intent(MainXiaoRenShuActivity.this,
					SettingActivity.class));
			break;
		case R.id.tv_top_title:
			if(Constant.IS_NEW_VISION)
				startActivity(new Intent(MainXiaoRenShuActivity.this,
						SearchActivity.class));
		}
	}
	
	/**
	 * Sets all four margins and requests layout only when the view's params support margins;
	 * otherwise nothing changes.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
}
