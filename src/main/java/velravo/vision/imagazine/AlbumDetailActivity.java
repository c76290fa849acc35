/*
 * Shows one magazine album's detail page: cover, description, like, comment and download counters,
 * a download button that steps through a saved status, and a horizontal strip of recommended
 * albums. Network calls in initNetData, updateTopTimes and getAlbums store their parsed result in
 * a field and post a numbered message to mHandler, which updates the views on the main thread. The
 * download button starts DownLoadService with the album's package URL. The service's broadcasts,
 * caught by mReceiver, then move download_status and the progress views forward. The current album
 * comes from App at creation and is replaced when a recommended item is tapped, after which the
 * page is rebuilt through initData.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.bean.TopTimes;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.LaudDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.LaudDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.DeviceUtil;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.HorizontalListView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * Extends TopBarActivity, whose showTitle, showLeftButton, showTips and loading-bar helpers are
 * used throughout; fields marked with ViewInject are bound to layout views, and their click and
 * itemClick attributes route events to the methods of those names.
 */
public class AlbumDetailActivity extends TopBarActivity {


	@ViewInject(id = R.id.ll_recommended)
	private LinearLayout ll_recommended;

	@ViewInject(id = R.id.rl_recommended)
	private RelativeLayout rl_recommended;

	@ViewInject(id = R.id.lv_recommended, itemClick = "itemClick")
	private HorizontalListView lv_recommended;

	@ViewInject(id = R.id.iv_album)
	private ImageView iv_album;

	@ViewInject(id = R.id.tv_description)
	private TextView tv_description;

	@ViewInject(id = R.id.tv_process)
	private TextView tv_process;

	@ViewInject(click = "click", id = R.id.tv_laud)
	private TextView tv_laud;

	@ViewInject(click = "click", id = R.id.tv_message)
	private TextView tv_message;

	@ViewInject(id = R.id.tv_download_times)
	private TextView tv_download_times;

	@ViewInject(click = "click", id = R.id.iv_laud)
	private ImageView iv_laud;

	@ViewInject(id = R.id.iv_status)
	private ImageView iv_status;

	@ViewInject(id = R.id.pb_album)
	private ProgressBar pb_album;

	@ViewInject(click = "click", id = R.id.rl_album)
	private RelativeLayout rl_album;

	@ViewInject(click = "click", id = R.id.btn_arrow_left)
	private ImageView btn_arrow_left;

	@ViewInject(click = "click", id = R.id.btn_arrow_right)
	private ImageView btn_arrow_right;

	@ViewInject(click = "click", id = R.id.btn_preview)
	private Button btn_preview;

	@ViewInject(click = "click", id = R.id.btn_download)
	private Button btn_download;

	/**
	 * Latest counters from the server, written by the network callbacks and read only in handler
	 * message 1.
	 */
	private TopTimes topTimes;

	/**
	 * Like action sent to the server: "1" when adding and "2" when removing. It is null after a
	 * plain refresh, so message 1 leaves the local like table alone.
	 */
	private String kbn;

	/**
	 * Album currently shown; every request and database key uses its album id, parsed to int for
	 * the database.
	 */
	private Album album;

	/**
	 * Last recommendation response, set just before message 5 is posted.
	 */
	private GetAlbumList albumList;

	private String shop_id;

	/**
	 * Chooses the top-left button: 1 and 2 show text labels, and any other value shows a home
	 * icon.
	 */
	private int is_main = 0;

	/** 该杂志的下载状态 **/
	private int download_status = 0;

	/**
	 * Pixel width of the recommendation strip, captured when the list loads; while it is zero,
	 * items keep their inflated width.
	 */
	private int albumWidth;

	private AlbumListViewAdapter albumListViewAdapter;

	/**
	 * Formats the download percentage with one decimal, e.g. 33.333 becomes "33.3".
	 */
	private DecimalFormat df = new DecimalFormat("#.0");

	/**
	 * Database helpers built with this activity as their context when the activity object is
	 * constructed.
	 */
	private AlbumDB albumDB = new AlbumDB(this);

	private LaudDB laudDB = new LaudDB(this);

	/**
	 * Main-thread dispatcher for the results of background requests. Code 1 shows counters, 2 and
	 * 3 show tips, 4 re-enables liking, and 5 to 7 handle the recommendation outcomes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A non-empty comment count refreshes the message and download counts; otherwise
				// kbn decides whether the like is stored or removed locally, with its animation.
				if (!TextUtils.isEmpty(topTimes.getComment_count())) {
					tv_message.setTextColor(getResources().getColor(R.color.second_text_color));
					tv_message.setText(topTimes.getComment_count() + "条留言");
					tv_download_times.setText(topTimes.getDownload_count() + "次");
				} else {
					if ("1".equals(kbn)) {
						LaudDBBean laudDBBean = new LaudDBBean();
						laudDBBean.setAlbum_id(Integer.parseInt(album.getAlbum_id()));
						laudDBBean.setGood_time(TimeUtil.getStringDate());
						laudDB.insert(laudDBBean);
						iv_laud.setImageResource(R.drawable.btn_laud_pressed);
						iv_laud.startAnimation(AnimationUtils.loadAnimation(AlbumDetailActivity.this, R.anim.laud_anim));
					} else if ("2".equals(kbn)) {
						laudDB.delete(Integer.parseInt(album.getAlbum_id()));
						iv_laud.setImageResource(R.drawable.btn_laud_normal);
						iv_laud.startAnimation(AnimationUtils.loadAnimation(AlbumDetailActivity.this, R.anim.laud_anim));
					}

				}

				// Runs after both branches; the heart icon is then set from the local like table,
				// so it follows the database rather than the server count.
				tv_laud.setText(topTimes.getGood_count() + "个");

				if(laudDB.isLauded(Integer.parseInt(album.getAlbum_id())))
				{
					iv_laud.setImageResource(R.drawable.btn_laud_pressed);
				}else
				{
					iv_laud.setImageResource(R.drawable.btn_laud_normal);
				}

			
				break;
			case 2:
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;
			case 3:
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			// Re-enables the like controls disabled in click; updateTopTimes posts it after
			// message 1, so the counts change first.
			case 4:
				tv_laud.setClickable(true);
				iv_laud.setClickable(true);
				break;

			case 5:
				dismissLoadingBar(rl_recommended);
				dismissLoadingFail(rl_recommended);
				// Only a result of "8" is treated as a list; any other result goes to the failure
				// view of message 6.
				if("8".equals(albumList.getResult()))
				{
					// An empty list shows a retry view saying there are no magazines, and the
					// adapter below is still set.
					if (albumList.getAlbum_list().size() == 0) {
						showLoadingFail(rl_recommended, new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								dismissLoadingFail(rl_recommended);
								getAlbums();
							}
						}, "暂无杂志", "请点击刷新");
					}
	
					albumListViewAdapter = new AlbumListViewAdapter(albumList.getAlbum_list());
					lv_recommended.setAdapter(albumListViewAdapter);
					// The strip width is read after setAdapter; the adapter reads albumWidth each
					// time it builds an item.
					albumWidth = lv_recommended.getWidth();
					albumListViewAdapter.notifyDataSetChanged();
					sendEmptyMessageDelayed(0, 200);
				}else 
				{
					sendEmptyMessage(6);
				}
			
				break;

			// Request failure: clears the current strip, shows a retry view that calls getAlbums
			// again, and warns about a bad network.
			case 6:
				dismissLoadingBar(rl_recommended);
				if (albumListViewAdapter != null) {
					albumListViewAdapter.clear();
				}
				showLoadingFail(rl_recommended, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissLoadingFail(rl_recommended);
						getAlbums();
					}
				});
				
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				
				break;
			// Same as 6, but reached without a request because no connection was found, so the tip
			// asks the user to check the connection.
			case 7:
				dismissLoadingBar(rl_recommended);
				if (albumListViewAdapter != null) {
					albumListViewAdapter.clear();
				}
				showLoadingFail(rl_recommended, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissLoadingFail(rl_recommended);
						getAlbums();
					}
				});
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail);
		// album is fetched from App only when extras exist; initData dereferences it, so callers
		// must set App's album and pass extras.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shop_id = bundle.getString("shop_id");
			is_main = bundle.getInt("is_main", 0);
			album = App.getIns().getAlbum();
		}

		initView();
		initData();
		// An APP_TYPE of 0 hides the recommendation block, and the list is never requested.
		if (Constant.APP_TYPE == 0) {
			ll_recommended.setVisibility(View.GONE);
		} else {
			getAlbums();
		}
		// Registered here and unregistered in onDestroy, so progress broadcasts reach the page for
		// its whole life.
		IntentFilter intentFilter = new IntentFilter(DownLoadService.DOWNLOADINFO_BROADCAST);
		registerReceiver(mReceiver, intentFilter);

	}

	private void initView() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		log.e("width = " + (width - btn_arrow_left.getWidth() + btn_arrow_right.getWidth()));
		
		
		ViewGroup.LayoutParams layoutParams = rl_recommended.getLayoutParams();
		// Height fits one row of covers at a 4:3 height-to-width ratio plus 60 pixels. With a
		// 1080-pixel screen, a 180-pixel margin and a row count of 4: (900*4/3)/4 + 60 = 360.
		layoutParams.height = ((width - DeviceUtil.dip2px(this, 60.0F)) * 4 / 3) / Constant.MAGAZINE_ROW_NUM + 60;
		rl_recommended.setLayoutParams(layoutParams);
	
		
		// The guide overlay shows each time the page opens until its button is tapped, because
		// only that tap writes the flag.
		final SharedPreferences sp = getSharedPreferences("start_mode", MODE_PRIVATE);
		 final boolean albumdetail  = sp.getBoolean("albumdetail", false);
		
		if (Constant.IS_NEW_VISION && !albumdetail) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_prompt_book, null);
			ImageView iv_prompt = (ImageView) view.findViewById(R.id.iv_prompt);
			iv_prompt.setImageResource(R.drawable.img_prompt_book_detail);
			view.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPromptMsg();
					
		
					sp.edit().putBoolean("albumdetail", true).commit();
				}
			});
			showPromptMsg(view);
		}
		
		
	}

	@Override
	protected void onDestroy() {
		// Nulling after unregistering keeps a second pass from unregistering again.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Fills the title, back button, cover, description and download controls from album and its
	 * saved database row; it runs again for each recommended album picked.
	 */
	private void initData() {
		log.e(album);
		showTitle(album.getTitle());
		switch (is_main) {
		case 1:
			showLeftButton("书架");
			break;
		case 2:
			showLeftButton("搜索");
			break;
		default:
			showLeftButton(R.drawable.btn_home);
			break;
		}
		tv_description.setText(album.getDesc());
		App.getIns().displayImageView(iv_album, Constant.getUrlCover(shop_id, album.getAlbum_id(), album.getCover()), App.DefautBitmap.DEFAULT_COVER);
		// No saved row means the album was never downloaded, so the status is 0.
		AlbumDBBean dbBean = albumDB.query(Integer.parseInt(album.getAlbum_id()));

		if (dbBean == null) {
			download_status = 0;
		} else {
			download_status = dbBean.getStatus();
		}

		log.e("download_status = " + download_status);

		switch (download_status) {
		case 0:
			pb_album.setVisibility(View.GONE);
			tv_process.setVisibility(View.GONE);
			btn_download.setText("下  载");
			btn_download.setClickable(true);
			iv_status.setVisibility(View.VISIBLE);

			if (Constant.IS_TABLET) {
				iv_status.setImageResource(R.drawable.download_status_new_large);
			} else {
				iv_status.setImageResource(R.drawable.download_status_new);
			}

			break;

		// Status 1 (downloading) and 2 (paused) both show the stored progress, e.g. "37.5" puts 37
		// on the bar and "37.5 %" in the text; only the button label and badge differ.
		case 1:
		case 2:
			pb_album.setVisibility(View.VISIBLE);
			tv_process.setVisibility(View.VISIBLE);
			pb_album.setMax(100);
			pb_album.setProgress((int) Double.parseDouble(dbBean.getProgress()));
			tv_process.setText(dbBean.getProgress() + " %");
			btn_download.setClickable(true);
			iv_status.setVisibility(View.VISIBLE);
			if (dbBean.getStatus() == 1) {
				btn_download.setText("暂  停");
				if (Constant.IS_TABLET) {
					iv_status.setImageResource(R.drawable.download_status_loading_large);
				} else {
					iv_status.setImageResource(R.drawable.download_status_loading);
				}

			} else {
				btn_download.setText("继  续");
				if (Constant.IS_TABLET) {
					iv_status.setImageResource(R.drawable.download_status_pause_large);
				} else {
					iv_status.setImageResource(R.drawable.download_status_pause);
				}

			}

			break;
		case 3:
			// 下载完成态
			pb_album.setVisibility(View.GONE);
			tv_process.setVisibility(View.GONE);
			btn_download.setText("展  开");
			btn_download.setClickable(true);
			iv_status.setVisibility(View.GONE);
			break;
		// While unpacking, the button is disabled; click also returns early for this status.
		case 4:
			// 展开中
			pb_album.setVisibility(View.VISIBLE);
			tv_process.setVisibility(View.VISIBLE);
			pb_album.setMax(100);
			pb_album.setProgress((int) Double.parseDouble(dbBean.getProgress()));
			tv_process.setText("展开中...");
			btn_download.setText("阅  读");
			btn_download.setClickable(false);
			iv_status.setVisibility(View.GONE);
			break;
		// Status 5 is set after unpacking completes and offers reading.
		case 5:
			pb_album.setVisibility(View.GONE);
			tv_process.setVisibility(View.GONE);
			btn_download.setText("阅  读");
			btn_download.setClickable(true);
			iv_status.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Reset to normal here; message 1 later sets the true state from the like table.
		iv_laud.setImageResource(R.drawable.btn_laud_normal);

	}

	/**
	 * Loads albums related to the current one by shop and category. Results arrive in mHandler as
	 * message 5 or 6, and no connection gives 7.
	 */
	private void getAlbums() {

		if (NetWorkUtil.netWorkConnection(this)) {
			showLoadingBar(rl_recommended);
			String url_album = Constant.URL_BASE + "/index.php?m=Interface&a=getAlbumList";

			AjaxParams params = new AjaxParams();
			params.put("shop_id", shop_id);
			params.put("kbn", "3");
			params.put("album_id", album.getAlbum_id());
			params.put("page", "1");

			log.e(album.getCategory_cds());
			params.put("category_cd", album.getCategory_cds());
			HttpUtil.post(url_album, params, new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
				@Override
				public void onSucceed(GetAlbumList t) {
					super.onSucceed(t);

					log.e(t.toString());
					// The field is set before posting so the handler sees this response.
					albumList = t;
					mHandler.sendEmptyMessage(5);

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
	 * Runs on every start, so the counts refresh after returning from the message board or other
	 * screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initNetData();

	}

	private void initNetData() {

		if (NetWorkUtil.netWorkConnection(this)) {
			AjaxParams params = new AjaxParams();
			params.put("album_id", album.getAlbum_id());
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=getAlbumTopTimes", params,
					new AjaxCallBackJson<TopTimes>(TopTimes.class) {
						@Override
						public void onSucceed(TopTimes t) {
							super.onSucceed(t);

							topTimes = t;
							// Clearing kbn keeps message 1 from repeating a like change that was
							// already applied.
							kbn = null;
							mHandler.sendEmptyMessage(1);

						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							mHandler.sendEmptyMessage(2);
						}

					});

		} else {
			mHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * Central click handler named in the ViewInject annotations.
	 */
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_album:
		case R.id.btn_download:
			// Only starting or resuming needs the network; pausing, unpacking and reading go ahead
			// offline.
			if (download_status == 0 || download_status == 2) {
				// 网络不可用
				if (!NetWorkUtil.netWorkConnection(this)) {
					mHandler.sendEmptyMessage(3);
					return;
				}
			}

			log.e(shop_id + ", " + album.getAlbum_id() + ", " + album.getPackage_file());
			log.e("url = " + Constant.getUrlZip(shop_id, album.getAlbum_id(), album.getPackage_file()));

			// The album row is written before the status switch below changes it.
			albumDB.update(album);

			// One intent serves every case: pausing adds isStop and unpacking adds isComplete.
			// Statuses 4 and 5 return before it is sent.
			Intent intent = new Intent(AlbumDetailActivity.this, DownLoadService.class);
			intent.putExtra("url", Constant.getUrlZip(shop_id, album.getAlbum_id(), album.getPackage_file()));
			intent.putExtra("id", album.getAlbum_id());
			log.e("download_status = " + download_status);

			// 0 to 1 starts, 1 to 2 pauses and 2 to 1 resumes; each new status is stored so
			// initData restores it later.
			switch (download_status) {
			case 0:
				// 下载
				btn_download.setText("暂  停");
				download_status = 1;
				iv_status.setVisibility(View.VISIBLE);
				if (Constant.IS_TABLET) {
					iv_status.setImageResource(R.drawable.download_status_loading_large);
				} else {
					iv_status.setImageResource(R.drawable.download_status_loading);
				}

				pb_album.setVisibility(View.VISIBLE);
				tv_process.setVisibility(View.VISIBLE);
				pb_album.setMax(100);
				pb_album.setProgress(0);
				tv_process.setText("0.0 %");

				albumDB.updateStatus(album.getAlbum_id(), download_status);

				break;

			case 1:
				// 暂停
				intent.putExtra("isStop", true);
				btn_download.setText("继  续");
				download_status = 2;
				iv_status.setVisibility(View.VISIBLE);
				if (Constant.IS_TABLET) {
					iv_status.setImageResource(R.drawable.download_status_pause_large);
				} else {
					iv_status.setImageResource(R.drawable.download_status_pause);
				}
				albumDB.updateStatus(album.getAlbum_id(), download_status);
				break;
			case 2:
				// 继续
				btn_download.setText("暂  停");
				download_status = 1;
				iv_status.setVisibility(View.VISIBLE);
				if (Constant.IS_TABLET) {
					iv_status.setImageResource(R.drawable.download_status_loading_large);
				} else {
					iv_status.setImageResource(R.drawable.download_status_loading);
				}

				albumDB.updateStatus(album.getAlbum_id(), download_status);
				break;
			case 3:
				// 展开
				intent.putExtra("isComplete", true);
				break;
			case 4:
				// 展开中
				return;

			case 5:
				// 跳转阅读器
				String name = album.getPackage_file();
				Intent intent2 = new Intent();
				intent2.setClass(this, AlbumReaderActivity.class);
				intent2.putExtra("fullscreen", album.getFullscreen());
				intent2.putExtra("direction", album.getDirection());
				intent2.putExtra("filename", name.substring(0, name.lastIndexOf(".")));
				intent2.putExtra("album_id", album.getAlbum_id());
				intent2.putExtra("shop_id", shop_id);
				startActivity(intent2);

				return;
			}
			startService(intent);
			break;

		case R.id.btn_preview:
			if (!NetWorkUtil.netWorkConnection(this)) {
				mHandler.sendEmptyMessage(3);
				return;
			}
			Intent intent3 = new Intent(AlbumDetailActivity.this, AlbumPreviewActivity.class);
			intent3.putExtra("shop_id", shop_id);
			startActivity(intent3);
			break;

		// Toggles the like: "2" removes an existing like and "1" adds one. Both controls stay
		// disabled until message 4.
		case R.id.tv_laud:
		case R.id.iv_laud:
			if (laudDB.isLauded(Integer.parseInt(album.getAlbum_id()))) {
				kbn = "2";
				updateTopTimes();
			} else {
				kbn = "1";
				updateTopTimes();
			}
			tv_laud.setClickable(false);
			iv_laud.setClickable(false);
			break;

		case R.id.tv_message:
			// 进入留言版
			Intent intent4 = new Intent(AlbumDetailActivity.this, MessageBoardActivity.class);
			intent4.putExtra("album_id", album.getAlbum_id());
			startActivity(intent4);
			break;
		case R.id.btn_arrow_left:

			lv_recommended.toPre();
			break;
			
		case R.id.btn_arrow_right:
			lv_recommended.toNext();
			break;
		// The top-bar back controls, shown as either text or icon, close the page.
		case R.id.iv_top_left:
		case R.id.tv_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the page to the tapped recommendation. It stores it in App, rebuilds the views,
	 * zeroes the counters until the refresh returns, and reloads the strip for the new album.
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.lv_recommended:
			album = albumListViewAdapter.getItem(position);
			App.getIns().setAlbum(album);
			initData();
			tv_message.setText("0条留言");
			tv_download_times.setText("0次");
			tv_laud.setText("0个");
			initNetData();
			if(Constant.APP_TYPE == 0)
			{
				ll_recommended.setVisibility(View.GONE);	
			}else
			{
				getAlbums();
			}
			break;

		}
	}



	/**
	 * Adapter over the recommendation list; it keeps the list it is given, so clear empties that
	 * same list object.
	 */
	private class AlbumListViewAdapter extends BaseAdapter {

		private List<Album> list;

		private LayoutInflater inflater;

		public AlbumListViewAdapter(List<Album> album_list) {
			list = album_list;
			inflater = LayoutInflater.from(AlbumDetailActivity.this);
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

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Reuses recycled rows through ViewHolder. Each bind sets the title and cover, and once
		 * albumWidth is known, a width of albumWidth / MAGAZINE_ROW_NUM, e.g. 960 / 4 = 240.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Album item = getItem(position);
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
			App.getIns().displayImageView(viewHolder.iv_imagazine, Constant.getUrlCover(shop_id, item.getAlbum_id(), item.getCover()),
					App.DefautBitmap.DEFAULT_COVER);

			if (albumWidth != 0) {
				log.e("albumWidth = " + albumWidth);
				ViewGroup.LayoutParams params = viewHolder.rl_imagazine.getLayoutParams();
				params.width = albumWidth / Constant.MAGAZINE_ROW_NUM;
				viewHolder.rl_imagazine.setLayoutParams(params);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_imagazine;

			public LinearLayout rl_imagazine;

			public TextView tv_imagazine;
		}

	}

	/**
	 * Sends the like change held in kbn; every path, success, failure or no connection, posts 4
	 * last, so the like controls are re-enabled.
	 */
	private void updateTopTimes() {

		if (NetWorkUtil.netWorkConnection(this)) {

			AjaxParams params = new AjaxParams();
			params.put("album_id", album.getAlbum_id());

			params.put("kbn", kbn);
			HttpUtil.post(Constant.URL_BASE + "/index.php?m=Interface&a=updateAlbumTopTimes", params,
					new AjaxCallBackJson<TopTimes>(TopTimes.class) {
						@Override
						public void onSucceed(TopTimes t) {
							super.onSucceed(t);

							topTimes = t;
							mHandler.sendEmptyMessage(1);
							mHandler.sendEmptyMessage(4);

						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							mHandler.sendEmptyMessage(2);
							mHandler.sendEmptyMessage(4);

						}

					});

		} else {
			mHandler.sendEmptyMessage(3);
			mHandler.sendEmptyMessage(4);
		}

	}

	/**
	 * Follows DownLoadService broadcasts; each case acts only when the broadcast id equals the
	 * current album's, so other downloads leave this page unchanged. RELEASEZIP_ERROR only logs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int status = bundle.getInt("status");

			switch (status) {
			case DownLoadService.DOWNLOAD_PROCESSINFO:
				// 更新进度
				ProcessItem processItem = bundle.getParcelable("data");

				if (processItem.getId().equals(album.getAlbum_id())) {
					// The bar's max becomes the file length and its progress the current length,
					// e.g. 512 of 2048 shows "25.0 %".
					pb_album.setMax((int) processItem.getFileLength());
					pb_album.setProgress((int) processItem.getCurrLength());
					tv_process.setText(df.format((processItem.getCurrLength() * 100.0 / processItem.getFileLength())) + " %");

				}
				break;
			case DownLoadService.DOWNLOAD_ERROR:
				// 下载失败
				if (bundle.getString("id").equals(album.getAlbum_id())) {
					// A failed download falls back to paused, so the next tap resumes it.
					download_status = 2;
					btn_download.setText("继  续");
					if (Constant.IS_TABLET) {
						iv_status.setImageResource(R.drawable.download_status_pause_large);
					} else {
						iv_status.setImageResource(R.drawable.download_status_pause);
					}
					showTips(Constant.NETWORK_BAD, TipStyle.Error);
				}
				break;

			case DownLoadService.DOWNLOAD_COMPLETE:
				// 下载完成
				if (bundle.getString("id").equals(album.getAlbum_id())) {
					download_status = 3;
					pb_album.setVisibility(View.GONE);
					tv_process.setVisibility(View.GONE);
					btn_download.setText("展  开");
					btn_download.setClickable(true);
					iv_status.setVisibility(View.GONE);
				}

				break;

			case DownLoadService.RELEASEZIP_COMPLETE:
				if (bundle.getString("id").equals(album.getAlbum_id())) {
					download_status = 5;
					pb_album.setVisibility(View.GONE);
					tv_process.setVisibility(View.GONE);
					btn_download.setText("阅  读");
					btn_download.setClickable(true);
				}
				break;

			case DownLoadService.RELEASEZIP_START:
				// 展开中
				if (bundle.getString("id").equals(album.getAlbum_id())) {
					// Unpacking shows a full bar and disables the button until RELEASEZIP_COMPLETE
					// sets status 5.
					download_status = 4;
					pb_album.setVisibility(View.VISIBLE);
					pb_album.setMax(100);
					pb_album.setProgress(100);
					tv_process.setVisibility(View.VISIBLE);
					tv_process.setText("展开中...");
					btn_download.setText("阅  读");
					btn_download.setClickable(false);
					iv_status.setVisibility(View.GONE);
				}
				break;

			case DownLoadService.RELEASEZIP_ERROR:
				// 解压错误
				if (bundle.getString("id").equals(album.getAlbum_id())) {

					log.e("RELEASEZIP_ERROR");

				}
				break;
			}

		}
	};

}
