/*
 * Searches albums on the server by a typed keyword and shows them in a paged grid, with each cell
 * overlaid by that album's download state. Releasing the search or Enter key, or pulling the
 * footer, calls getAlbums, which posts the keyword and the current page. The HTTP callback stores
 * the response in albumList and posts a message to mHandler, which fills or extends the adapter
 * and decides whether more pages can be pulled. A receiver registered in onCreate and removed in
 * onDestroy passes download progress and status broadcasts to the adapter, which redraws only the
 * matching cell if it is visible. The page field is shared by the key listener, the pull
 * listeners, getAlbums and the handler.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.StringUtil;
import velravo.vision.imagazine.util.TimeUtil;
import velravo.vision.imagazine.widget.ClearEditText;
import velravo.vision.imagazine.widget.PullToRefreshView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends TopBarActivity {

	@ViewInject(id = R.id.rl_album)
	private RelativeLayout rl_album;

	@ViewInject(id = R.id.prv_album)
	private PullToRefreshView prv_album;

	@ViewInject(id = R.id.gv_album, itemClick = "itemClick")
	private GridView gv_album;

	@ViewInject(id = R.id.et_search)
	private ClearEditText et_search;

	/**
	 * Last server response. The HTTP success callback writes it before sending message 3, and the
	 * handler's case 3 reads it.
	 */
	private GetAlbumList albumList;

	private AlbumListViewAdapter albumListViewAdapter;

	/**
	 * The adapter looks up the stored download record for each album id through this.
	 */
	private AlbumDB albumDB = new AlbumDB(SearchActivity.this);

	/**
	 * Keyword of the current search. It is set only when the search or Enter key is released with
	 * non-blank text, and it is sent unchanged with every later page request.
	 */
	private String search_word;

	/**
	 * Gets the broadcasts matched by the filter in onCreate. A status of DOWNLOAD_PROCESSINFO
	 * carries a ProcessItem under "data"; every other status carries the album id under "id".
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 状态 1：下载中，附带进度数据
			if (intent.getExtras().getInt("status") == DownLoadService.DOWNLOAD_PROCESSINFO) {
				ProcessItem item = intent.getExtras().getParcelable("data");
				albumListViewAdapter.reset(item);
			} else {
				int status = intent.getExtras().getInt("status");
				String id = intent.getExtras().getString("id");
				albumListViewAdapter.reset(status, id);
			}
		}

	};

	/**
	 * Handles the outcome of getAlbums on the thread that built the activity: 3 is a response, 6 a
	 * failed request and 7 no connection. Message 4, posted from onStart, opens the keyboard.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 获取专题成功
			case 3:
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				log.e(albumList.getAlbum_list());
				dismissLoadingBar(rl_album);
				dismissLoadingFail(rl_album);
				// Only a result code of "8" is treated as a usable list. Any other code goes
				// through the same path as a failed request, message 6.
				if ("8".equals(albumList.getResult())) {
					if (albumList.getAlbum_list().size() == 0) {
						showLoadingFail(rl_album, null, "无搜索结果", "");
					}
					log.e("total_page = " + albumList.getTotal_page());
					// Footer loading stays on while the server's total page count is larger than
					// the page just shown. With total_page 3, pages 1 and 2 turn it on and page 3
					// turns it off. total_page must parse as an integer.
					if (Integer.parseInt(albumList.getTotal_page()) > page) {
						prv_album.setPullLoadEnable(true);
					} else {
						prv_album.setPullLoadEnable(false);
					}
					// Page 1 replaces the grid and scrolls to the top, so results from an earlier
					// keyword do not remain. Later pages are appended.
					if (page == 1) {
						albumListViewAdapter.resetData(albumList.getAlbum_list());
						prv_album.setLastUpdated(TimeUtil.getStringDate());
						gv_album.smoothScrollToPosition(0);
					} else {
						albumListViewAdapter.addData(albumList.getAlbum_list());
					}
					albumListViewAdapter.notifyDataSetChanged();
					sendEmptyMessageDelayed(0, 200);
				} else {
					sendEmptyMessage(6);
				}
				break;

			// 获取专题失败
			case 6:
				dismissLoadingBar(rl_album);
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				// A failed first page empties the grid.
				if (page == 1) {
					albumListViewAdapter.resetData(new ArrayList<Album>());
					albumListViewAdapter.notifyDataSetChanged();
				} else {
					// The failed page is asked again on the next footer pull.
					page--;
				}
				// The fail view appears only when the grid is empty, so a failed later page keeps
				// the cells already loaded.
				if (albumListViewAdapter.getCount() == 0) {
					showLoadingFail(rl_album, null, "无搜索结果", "");
				}
				showTips(Constant.NETWORK_BAD, TipStyle.Warning);
				break;

			// 无网络连接
			case 7:
				// Same handling as a failed request, but the tip asks the user to check the
				// network connection.
				dismissLoadingBar(rl_album);
				prv_album.onHeaderRefreshComplete();
				prv_album.onFooterRefreshComplete();
				if (page == 1) {
					albumListViewAdapter.resetData(new ArrayList<Album>());
					albumListViewAdapter.notifyDataSetChanged();
				} else {
					page--;
				}
				if (albumListViewAdapter.getCount() == 0) {
					showLoadingFail(rl_album, null, "无搜索结果", "");
				}
				showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
				break;

			case 4:
				// Opens the keyboard on the search box. It runs 300 ms after onStart posts message
				// 4.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, 0);
				break;

			}
		}

	};

	// 分页
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();

		// The receiver is registered for the activity's whole life and unregistered in onDestroy,
		// so progress updates arrive while the activity is stopped too.
		IntentFilter filter = new IntentFilter(DownLoadService.DOWNLOADINFO_BROADCAST);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void initView() {
		// Tablets get four columns and other devices three.
		if (Constant.IS_TABLET) {
			gv_album.setNumColumns(4);
		} else {
			gv_album.setNumColumns(3);
		}

		showTitle("搜索");
		showLeftButton(R.drawable.btn_home);

		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking only ACTION_UP runs the search once per key press rather than on both
				// the down and the up event.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
					log.e("KEYCODE_SEARCH");
					search_word = et_search.getText().toString();
					if (StringUtil.isBlank(search_word)) {
						showTips("关键字不能为空", TipStyle.Warning);
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
						dismissLoadingFail(rl_album);
						// A new search starts again at page 1, so the handler replaces the grid
						// instead of appending to it.
						page = 1;
						getAlbums();
					}
				}
				// Returning false lets the edit text still process the key itself.
				return false;
			}
		});

		albumListViewAdapter = new AlbumListViewAdapter();
		gv_album.setAdapter(albumListViewAdapter);

		// Pull-down refresh is off. New data comes only from searches and from footer pulls, which
		// the handler enables while more pages exist. The header listener below reloads page 1
		// whenever that pull is enabled.
		prv_album.setPullRefreshEnable(false);
		prv_album.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				getAlbums();
			}
		});

		prv_album.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page is raised before the request; a failed request lowers it again, so
				// the next footer pull asks for the same page.
				page++;
				getAlbums();
			}
		});

	}

	@Override
	public void finish() {
		// Hides the keyboard before the window goes away.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		super.finish();
	}

	/**
	 * 获取专题数据
	 */
	private void getAlbums() {
		// Without a connection no request is made and message 7 is sent at once.
		if (NetWorkUtil.netWorkConnection(SearchActivity.this)) {
			showLoadingBar(rl_album);
			String url_album = Constant.URL_BASE
					+ "/index.php?m=Interface&a=getAlbumList";
			// The request carries the shop id, a fixed kbn of "4", the current page and the
			// keyword.
			AjaxParams params = new AjaxParams();
			params.put("shop_id", Constant.SHOP_ID);
			params.put("kbn", "4");
			params.put("page", Integer.toString(page));
			//搜索词
			params.put("search_word", search_word);
			// Both callbacks only hand off to mHandler. The success path sets albumList first so
			// that the handler reads this response.
			HttpUtil.post(url_album, params, new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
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

	@Override
	protected void onStart() {
		super.onStart();
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Called through the itemClick name given in gv_album's ViewInject annotation. The tapped
	 * album is put on App's shared instance before AlbumDetailActivity starts, with shop_id and
	 * is_main 2 as extras.
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_album:
			App.getIns().setAlbum(albumListViewAdapter.getItem(position));
			Intent intent = new Intent(SearchActivity.this, AlbumDetailActivity.class);
			intent.putExtra("shop_id", Constant.SHOP_ID);
			intent.putExtra("is_main", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Holds two parallel lists: list holds Album objects for getCount and getItem, and data holds
	 * AlbumDBBean records for drawing. getView reads data at the same position, so the two stay
	 * aligned only while every album adds one entry to each.
	 */
	private class AlbumListViewAdapter extends BaseAdapter {

		private List<Album> list = new ArrayList<Album>();
		private List<AlbumDBBean> data = new ArrayList<AlbumDBBean>();
		/**
		 * Formats with at most one decimal and no trailing zero: 33.333 becomes "33.3", and 30.0
		 * becomes "30".
		 */
		private DecimalFormat format = new DecimalFormat("##.#");
		private LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);

		public AlbumListViewAdapter() {
		}

		public void addData(List<Album> album_list) {
			for (Album album : album_list) {
				// Uses the stored download record when the album has one, and otherwise builds one
				// from the album with reverse, so every cell has a status to draw. album_id must
				// parse as an integer.
				AlbumDBBean albumDBBean = albumDB.query(Integer.parseInt(album.getAlbum_id()));
				if (albumDBBean == null) {
					albumDBBean = albumDB.reverse(album);
				}
				// Duplicates are skipped by equals, checked in each list on its own.
				if (!list.contains(album)) {
					list.add(album);
				}
				if (!data.contains(albumDBBean)) {
					data.add(albumDBBean);
				}
			}
		}

		/**
		 * Clears both lists and then fills them the same way addData does.
		 */
		public void resetData(List<Album> album_list) {
			list.clear();
			data.clear();
			for (Album album : album_list) {
				AlbumDBBean albumDBBean = albumDB.query(Integer.parseInt(album.getAlbum_id()));
				if (albumDBBean == null) {
					albumDBBean = albumDB.reverse(album);
				}

				if (!list.contains(album)) {
					list.add(album);
				}
				if (!data.contains(albumDBBean)) {
					data.add(albumDBBean);
				}
			}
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cell is drawn from the record in data, not from the Album object in list.
			AlbumDBBean t = data.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_book_shelf, null);
				viewHolder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
				viewHolder.iv_book_status = (ImageView) convertView.findViewById(R.id.iv_book_status);
				viewHolder.tv_book = (TextView) convertView.findViewById(R.id.tv_book);
				viewHolder.pb_book = (ProgressBar) convertView.findViewById(R.id.pb_book);
				viewHolder.tv_process = (TextView) convertView.findViewById(R.id.tv_process);
				viewHolder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				viewHolder.rl_book = (RelativeLayout) convertView.findViewById(R.id.rl_book);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may come from another screen state, so the delete button and any
			// animation are reset on every bind.
			viewHolder.btn_delete.setVisibility(View.GONE);
			viewHolder.rl_book.clearAnimation();

			log.e(Integer.toString(t.getAlbum_id()) + ", " + t.getCover());

			String cover_url = Constant.getUrlCover(Constant.SHOP_ID, Integer.toString(t.getAlbum_id()), t.getCover());
			// The cover is reloaded only when the recycled view's tag differs from this cell's
			// URL, so rebinding the same cell does not request the same image again.
			if (!cover_url.equals(viewHolder.iv_book.getTag())) {
				App.getIns().displayImageView(viewHolder.iv_book, cover_url, App.DefautBitmap.DEFAULT_COVER);
				viewHolder.iv_book.setTag(cover_url);
			}
			// Statuses 0 to 5 each set all three status views. Any other value changes none of
			// them, so a recycled view keeps whatever its last cell showed.
			switch (t.getStatus()) {
			// 未下载
			case 0:
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(R.drawable.download_status_new));
				break;

			// 下载中
			case 1:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
						R.drawable.download_status_loading));
				viewHolder.pb_book.setMax(100);
				// The progress string is parsed and truncated for the bar, so "30.5" shows as 30.
				viewHolder.pb_book.setProgress((int) (Double.parseDouble(t.getProgress())));
				viewHolder.tv_process.setText(t.getProgress() + " %");
				break;

			// 暂停
			case 2:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status
						.setImageDrawable(getResources().getDrawable(R.drawable.download_status_pause));
				viewHolder.pb_book.setMax(100);
				viewHolder.pb_book.setProgress((int) (Double.parseDouble(t.getProgress())));
				viewHolder.tv_process.setText(t.getProgress() + " %");
				break;

			// 下载完成
			case 3:
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				break;

			// 解压中
			case 4:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.pb_book.setMax(100);
				viewHolder.pb_book.setProgress(100);
				viewHolder.tv_process.setText("展开中...");
				break;

			// 可阅读
			case 5:
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				break;

			default:
				break;
			}

			viewHolder.tv_book.setText(t.getTitle());
			return convertView;
		}

		/**
		 * Marks the first record with the item's id as downloading, stores its formatted progress
		 * and redraws that cell. Ids not in the current results are ignored.
		 */
		public void reset(ProcessItem item) {
			for (int i = 0; i < data.size(); i++) {
				AlbumDBBean albumDBBean = data.get(i);
				if (albumDBBean.getAlbum_id() == Integer.parseInt(item.getId())) {
					albumDBBean.setStatus(1);
					// Progress is a percentage of the file length, formatted "##.#": e.g.
					// 3,145,728 of 10,485,760 bytes gives "30". While the file length is still
					// zero it is "0", as the symbols for NaN and infinity do not parse later.
					albumDBBean.setProgress(format.format(item.getFileLength() == 0 ? 0
							: item.getCurrLength() * 100.0 / item.getFileLength()));
					updateView(i);
					break;
				}
			}
		}

		public void reset(int status, String id) {
			// RELEASEZIP_ERROR from the download broadcast is shown as DOWNLOAD_COMPLETE (finished);
			// every other value, including DOWNLOAD_ERROR, passes through unchanged.
			if (status == DownLoadService.RELEASEZIP_ERROR) {
				status = DownLoadService.DOWNLOAD_COMPLETE;
			} else if (status == DownLoadService.DOWNLOAD_ERROR) {
				status = DownLoadService.DOWNLOAD_ERROR;
			}
			// Stores the status on the first record with this id and redraws only that cell. Ids
			// not in the current results are ignored.
			for (int i = 0; i < data.size(); i++) {
				AlbumDBBean albumDBBean = data.get(i);
				if (albumDBBean.getAlbum_id() == Integer.parseInt(id)) {
					albumDBBean.setStatus(status);
					updateView(i);
					break;
				}
			}
		}

		/**
		 * Redraws one cell in place without notifyDataSetChanged. A position outside the visible
		 * range is skipped, because getView draws it from data once it scrolls in. The child index
		 * is the position minus the first visible position: position 14 with 12 first visible is
		 * child 2.
		 */
		public void updateView(int position) {
			int visiblePosition = gv_album.getFirstVisiblePosition();
			int lastVisiblePosition = gv_album.getLastVisiblePosition();
			if (position < visiblePosition || position > lastVisiblePosition) {
				return;
			}
			View view = gv_album.getChildAt(position - visiblePosition);
			AlbumDBBean t = data.get(position);

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.btn_delete.setVisibility(View.GONE);
			viewHolder.rl_book.clearAnimation();

			// Same status mapping as getView. The cover and title are left as they are.
			switch (t.getStatus()) {
			// 未下载
			case 0:
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(R.drawable.download_status_new));
				break;

			// 下载中
			case 1:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
						R.drawable.download_status_loading));
				viewHolder.pb_book.setMax(100);
				viewHolder.pb_book.setProgress((int) (Double.parseDouble(t.getProgress())));
				viewHolder.tv_process.setText(t.getProgress() + " %");
				break;

			// 暂停
			case 2:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.VISIBLE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status
						.setImageDrawable(getResources().getDrawable(R.drawable.download_status_pause));
				viewHolder.pb_book.setMax(100);
				viewHolder.pb_book.setProgress((int) (Double.parseDouble(t.getProgress())));
				viewHolder.tv_process.setText(t.getProgress() + " %");
				break;

			// 下载完成
			case 3:
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				break;

			// 解压中
			case 4:
				viewHolder.pb_book.setVisibility(View.VISIBLE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.VISIBLE);
				viewHolder.pb_book.setMax(100);
				viewHolder.pb_book.setProgress(100);
				viewHolder.tv_process.setText("展开中...");

				break;

			// 可阅读
			case 5:
				viewHolder.pb_book.setVisibility(View.GONE);
				viewHolder.iv_book_status.setVisibility(View.GONE);
				viewHolder.tv_process.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

		/**
		 * Caches a cell's child views so that getView and updateView can reach them through the
		 * view's tag instead of findViewById.
		 */
		private class ViewHolder {
			public ImageView iv_book;
			public TextView tv_book;
			public ProgressBar pb_book;
			public ImageView btn_delete;
			public RelativeLayout rl_book;
			public ImageView iv_book_status;
			public TextView tv_process;
		}
	}

}
