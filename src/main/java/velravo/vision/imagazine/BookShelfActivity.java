/*
 * Shows the albums stored in AlbumDB as a grid of covers, keeps each cell's download state current
 * from DownLoadService broadcasts, and lets the user open or delete an album. onResume reloads the
 * whole list from the database into BookShelfAdapter. The receiver registered in onCreate patches
 * single rows in place through the adapter's reset methods and updateView, so only visible cells
 * are redrawn. The activity and adapter share deleteMode, lastDeleteMode, shop_id, animation and
 * mHandler: a long press turns delete mode on, and each bind then shakes the cell and shows a
 * delete button. Tapping an album outside delete mode rebuilds an Album from the row's ';'-joined
 * fields, hands it to App and opens AlbumDetailActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.widget.MyGridView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 书架
 */

public class BookShelfActivity extends TopBarActivity {

    /**
     * The annotation names itemClick and itemLongClick as strings, so renaming those methods would
     * detach the grid's handlers.
     */
    @ViewInject(id = R.id.gv_book_list, itemClick = "itemClick", itemLongClick = "itemLongClick")
    private MyGridView gv_book_list;

    /**
     * Visible only while the adapter's list is empty; mHandler messages 0 and 1 toggle it.
     */
    @ViewInject(id = R.id.iv_no_book)
    private ImageView iv_no_book;

    /**
     * The annotation routes taps on this layout to click(View) by name.
     */
    @ViewInject(id = R.id.rl_test, click = "click")
    private RelativeLayout rl_test;

    /**
     * Loaded once in initData and started on every shaking cell, so all cells share one animation
     * object.
     */
    private Animation animation;
    private BookShelfAdapter adapter;
    /**
     * True while cells shake and show delete buttons; it decides how getView, updateView,
     * itemClick and onPause behave.
     */
    private boolean deleteMode = false;
    /**
     * Set by the first item tap after delete mode begins; itemClick ends delete mode only when
     * both flags are true.
     */
    private boolean lastDeleteMode = false;

    private long lastTime;

    /**
     * Taken from the launching intent's extras and stays null without them; it feeds the cover
     * URLs and is forwarded to FavoritesActivity and AlbumDetailActivity.
     */
    private String shop_id;

    /**
     * Built during field initialisation with the activity as its context, before onCreate runs.
     */
    private AlbumDB albumDB = new AlbumDB(this);

    /**
     * Written by the worker thread started for message 3 and read when message 2 is handled on the
     * handler's thread.
     */
    List<AlbumDBBean> albumDBlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shop_id = extras.getString("shop_id");
        }

        setContentView(R.layout.activity_book_shelf);

        // Four columns on tablets, three otherwise.
        if (Constant.IS_TABLET) {
            gv_book_list.setNumColumns(4);
        } else {
            gv_book_list.setNumColumns(3);
        }

        showTitle("书架");
        showLeftButton(R.drawable.btn_home);
        showRightButton("收藏");
        gv_book_list.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

            @Override
            public boolean onTouchBlankPosition() {
                // Touching empty grid space ends delete mode; outside delete mode it does nothing.
                if (deleteMode) {
                    stopDeleteMode();
                }
                return false;
            }
        });

        initData();

        // 第一次进入书架进行弹框提示
        final SharedPreferences sp = getSharedPreferences("start_mode", Context.MODE_PRIVATE);
        // The flag is written only in the btn_i_know handler, so the prompt appears on each visit
        // until that button is tapped.
        boolean bookrack = sp.getBoolean("bookrack", false);

        if (Constant.IS_NEW_VISION && !bookrack) {
            // 新的特殊提醒
            View view = LayoutInflater.from(BookShelfActivity.this).inflate(R.layout.layout_prompt_book, null);
            view.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BookShelfActivity.this.dismissPromptMsg();
                    // commit writes the flag synchronously before the handler returns.
                    sp.edit().putBoolean("bookrack", true).commit();

                }
            });
            showPromptMsg(view);

        }

        // Registered here and unregistered in onDestroy, so broadcasts keep updating rows while
        // the activity is paused or stopped.
        IntentFilter filter = new IntentFilter(DownLoadService.DOWNLOADINFO_BROADCAST);
        registerReceiver(mReceiver, filter);
    }

    private void initData() {
        animation = AnimationUtils.loadAnimation(this, R.anim.delete_mode_anim);
        lastTime = System.currentTimeMillis();

        // The adapter starts with an empty list; rows first arrive from the database in onResume.
        adapter = new BookShelfAdapter();
        gv_book_list.setAdapter(adapter);
    }

    @Override
    protected void startDeleteMode() {
        // Long presses enter delete mode only when IS_NEW_VISION is set; otherwise the call
        // changes nothing.
        if(Constant.IS_NEW_VISION){
            super.startDeleteMode();
            deleteMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void stopDeleteMode() {
        super.stopDeleteMode();
        deleteMode = false;
        lastDeleteMode = false;
        // Rebinding every visible cell makes getView clear the shaking animation and hide the
        // delete buttons.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Delete mode is left while paused, without calling stopDeleteMode; lastDeleteMode is
        // reset too, so the tap that ends the next long press does not stop delete mode.
        if (deleteMode) {
            deleteMode = false;
            lastDeleteMode = false;
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs later on the handler's thread, after onResume returns; reloading the full
        // list on each resume picks up rows changed while another screen was shown.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<AlbumDBBean> list = initDBData();
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // DOWNLOAD_PROCESSINFO carries a ProcessItem with byte counts, so progress is worked
            // out here; every other status carries only a status code and an album id.
            if (intent.getExtras().getInt("status") == DownLoadService.DOWNLOAD_PROCESSINFO) {
                ProcessItem item = intent.getExtras().getParcelable("data");
                // Matching is by album id inside reset; a broadcast for an album not on the shelf
                // changes nothing.
                adapter.reset(item);

            } else {
                int status = intent.getExtras().getInt("status");
                String id = intent.getExtras().getString("id");
                adapter.reset(status, id);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Built with no Looper argument while the activity is constructed, so every message and posted
     * runnable runs on that thread's looper, the one that also runs the lifecycle methods.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Messages 0 and 1 come from the adapter's notifyDataSetChanged and show or hide the
            // empty-shelf image.
            case 0:
                iv_no_book.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_no_book.setVisibility(View.GONE);
                break;
            // Applies the list loaded by message 3 on the handler's thread, where the adapter may
            // be touched.
            case 2:
                adapter.setData(albumDBlist);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                // The query runs off the handler's thread; the result goes through albumDBlist and
                // message 2 back to it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        albumDBlist = initDBData();
                        sendEmptyMessage(2);
                    }
                }).start();
                break;
            case 4:
                // Same main-thread reload as onResume.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        List<AlbumDBBean> list = initDBData();
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    };
    /**
     * 查询数据库中的全部书
     */
    private List<AlbumDBBean> initDBData() {
        return albumDB.queryAll();
    }

    private void deleteDB(String album_id) {
        // Deletion itself is asked of DownLoadService with isDelete set; the adapter has already
        // dropped the row before the service runs.
        Intent service = new Intent(this, DownLoadService.class);
        service.putExtra("isDelete", true);
        service.putExtra("id", album_id);
        startService(service);
    }

    @Override
    public void click(View v) {
        // The base class handles its own views first; the switch then adds this screen's actions.
        super.click(v);
        switch (v.getId()) {

        // No break here, so rl_test falls through and only logs, like gv_book_list.
        case R.id.rl_test:

        case R.id.gv_book_list:
            log.e("rl_test");
            break;

        case R.id.tv_top_right:
            // The shop id travels on to the favorites screen.
            Intent intent = new Intent(this, FavoritesActivity.class);
            intent.putExtra("shop_id", shop_id);
            startActivity(intent);

            break;
        case R.id.iv_top_left:
            finish();
            break;
        }
    }

    public void itemClick(AdapterView<?> gv, View v, int pos, long id) {
        // Trace: after a long press deleteMode is true and lastDeleteMode false, so a tap only
        // sets lastDeleteMode; the next tap sees both true and stops delete mode; with deleteMode
        // false the tap opens the album.
        if (deleteMode && lastDeleteMode) {
            stopDeleteMode();
        } else if (!deleteMode) {

            // 转换数据,传递数据
            AlbumDBBean item = adapter.getItem(pos);
            Album album = new Album();
            album.setAlbum_id(Integer.toString(item.getAlbum_id()));

            String catelog_pages = item.getCatelog_pages();
            String catelog_titles = item.getCatelog_titles();

            // Pages and titles are paired by index, so titles must split into at least as many
            // parts as pages; for example "1;5;9" with "A;B;C" gives (1,A), (5,B), (9,C).
            String[] pages = catelog_pages.split(";");
            String[] titles = catelog_titles.split(";");

            List<CateLog> catelog_data = new ArrayList<CateLog>();
            for (int i = 0; i < pages.length; i++) {
                CateLog cateLog = new CateLog();
                cateLog.setPage(pages[i]);
                cateLog.setTitle(titles[i]);

                catelog_data.add(cateLog);
            }

            album.setCatelog_data(catelog_data);

            album.setCover(item.getCover());
            album.setDesc(item.getDesc());
            album.setMusic(item.getMusic());
            album.setCategory_cds(item.getCategory_cds());
            album.setDirection(item.getDirection());

            album.setPackage_file(item.getPackage_file());

            String photo_ids = item.getPhoto_ids();
            String photo_covers = item.getPhoto_covers();

            // Ids and covers are paired the same way, so covers needs at least as many parts as
            // ids.
            String[] ids = photo_ids.split(";");
            String[] covers = photo_covers.split(";");

            List<Photo> photo_data = new ArrayList<Photo>();

            for (int i = 0; i < ids.length; i++) {
                Photo photo = new Photo();
                photo.setId(ids[i]);
                photo.setCover(covers[i]);
                photo_data.add(photo);
            }

            album.setPhoto_data(photo_data);

            album.setPublish_time(item.getPublish_time());
            album.setTitle(item.getTitle());
            album.setRead_page(item.getRead_page());
            album.setFullscreen(item.getFullscreen());

            // The Album travels through the App singleton; the intent carries only shop_id and
            // is_main.
            App.getIns().setAlbum(album);

            Intent intent = new Intent(this, AlbumDetailActivity.class);
            intent.putExtra("shop_id", shop_id);
            intent.putExtra("is_main", 1);
            startActivity(intent);

        } else {
            lastDeleteMode = true;
        }
    }

    public boolean itemLongClick(AdapterView<?> gv, View v, int pos, long id) {
        // Returning false leaves the long click unconsumed.
        startDeleteMode();
        return false;
    }

    /**
     * getView does a full bind, including cover and title; updateView repeats only the delete-mode
     * and status parts for one visible cell, so a change to either part must be made in both
     * places.
     */
    public class BookShelfAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<AlbumDBBean> albums = new ArrayList<AlbumDBBean>();

        /**
         * At most one fraction digit and no forced zeros: 33.333 becomes "33.3" and 50.0 becomes
         * "50".
         */
        DecimalFormat format = new DecimalFormat("##.#");

        public BookShelfAdapter() {
            inflater = LayoutInflater.from(BookShelfActivity.this);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public AlbumDBBean getItem(int i) {
            return albums.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            final AlbumDBBean item = getItem(pos);

            ViewHolder viewHolder;
            // New cells inflate the layout once and keep their child views in a ViewHolder tag;
            // recycled cells reuse it.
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

            // Items being unpacked (RELEASEZIP_START) never get a delete button or the shaking
            // animation, even in delete mode. The listener and animation are only set up when no
            // animation is already running, so a recycled view that is already shaking keeps its
            // current state.
            if (item.getStatus() != DownLoadService.RELEASEZIP_START && deleteMode) {
                // The position is stored on the button so mClickListener knows which album to
                // remove. It is reset on each bind, shaking or not, because views are recycled.
                viewHolder.btn_delete.setTag(pos);
                // 如果未注入 并且 处于删除状态
                if (viewHolder.rl_book.getAnimation() == null) {
                    viewHolder.btn_delete.setOnClickListener(mClickListener);

                    viewHolder.btn_delete.setVisibility(View.VISIBLE);
                    viewHolder.rl_book.startAnimation(animation);
                }
            } else {
                viewHolder.btn_delete.setVisibility(View.GONE);
                viewHolder.rl_book.clearAnimation();
            }

            /** 显示图片 */
            log.e(Integer.toString(item.getAlbum_id()) + ", " + item.getCover());
            String imageUrl = Constant.getUrlCover(shop_id, Integer.toString(item.getAlbum_id()), item.getCover());

            // The ImageView's tag holds the last URL loaded into it, so a recycled cell reloads
            // only when the URL differs.
            if (!imageUrl.equals(viewHolder.iv_book.getTag())) {
                App.getIns().displayImageView(viewHolder.iv_book, imageUrl, App.DefautBitmap.DEFAULT_COVER);
                viewHolder.iv_book.setTag(imageUrl);
            }

            // Status 0 shows only the new badge; 1 and 2 show bar and percentage with the loading
            // or pause icon; 3 and 5 hide all three; 4 shows a full bar and fixed text; any other
            // value leaves a recycled cell as it was.
            switch (item.getStatus()) {
            case 0:
                viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                viewHolder.pb_book.setVisibility(View.GONE);
                viewHolder.tv_process.setVisibility(View.GONE);
                viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(R.drawable.download_status_new));
                break;
            case 1:
                viewHolder.pb_book.setVisibility(View.VISIBLE);
                viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                viewHolder.tv_process.setVisibility(View.VISIBLE);
                viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
                        R.drawable.download_status_loading));
                viewHolder.pb_book.setMax(100);
                // The stored string is parsed and truncated for the bar, so "33.3" fills to 33
                // while the label keeps "33.3 %".
                viewHolder.pb_book.setProgress((int) Double.parseDouble(item.getProgress()));
                viewHolder.tv_process.setText(item.getProgress() + " %");
                break;
            case 2:
                viewHolder.pb_book.setVisibility(View.VISIBLE);
                viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                viewHolder.tv_process.setVisibility(View.VISIBLE);
                viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
                        R.drawable.download_status_pause));
                viewHolder.pb_book.setMax(100);
                viewHolder.pb_book.setProgress((int) Double.parseDouble(item.getProgress()));
                viewHolder.tv_process.setText(item.getProgress() + " %");
                break;
            case 3:
                viewHolder.pb_book.setVisibility(View.GONE);
                viewHolder.iv_book_status.setVisibility(View.GONE);
                viewHolder.tv_process.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.pb_book.setVisibility(View.VISIBLE);
                viewHolder.iv_book_status.setVisibility(View.GONE);
                viewHolder.tv_process.setVisibility(View.VISIBLE);
                viewHolder.pb_book.setMax(100);
                viewHolder.pb_book.setProgress(100);
                viewHolder.tv_process.setText("展开中...");
                break;
            case 5:
                viewHolder.pb_book.setVisibility(View.GONE);
                viewHolder.iv_book_status.setVisibility(View.GONE);
                viewHolder.tv_process.setVisibility(View.GONE);
                break;

            default:
                break;
            }
            viewHolder.tv_book.setText(item.getTitle());

            return convertView;
        }

        public void setData(List<AlbumDBBean> albums) {
            // The given list itself is kept, so reset and the delete listener change that same
            // list object.
            this.albums = albums;
        }

        public void reset(ProcessItem item) {
            // Only the first album with the matching id is updated; the id must parse as an int.
            for (int i = 0; i < albums.size(); i++) {
                AlbumDBBean dbBean = albums.get(i);
                if (dbBean.getAlbum_id() == Integer.parseInt(item.getId())) {

                    // A progress broadcast always marks the row as status 1, whatever its stored
                    // status was.
                    dbBean.setStatus(1);
                    // Progress is currLength * 100 / fileLength, formatted with "##.#"; for
                    // example 512 of 2048 bytes gives "25". While fileLength is still 0 it is "0",
                    // as the symbols for NaN and infinity do not parse in getView.
                    dbBean.setProgress(format.format(item.getFileLength() == 0 ? 0
                            : item.getCurrLength() * 100.0 / item.getFileLength()));
                    updateView(i);

                    break;
                }
            }
        }

        /**
         * Updates the first row whose album id equals the parsed id, then redraws it if visible.
         */
        public void reset(int status, String id) {
            // RELEASEZIP_ERROR from the broadcast is shown as DOWNLOAD_COMPLETE; DOWNLOAD_ERROR is
            // kept unchanged, and any other value is stored as is.
            if (status == DownLoadService.RELEASEZIP_ERROR) {
                status = DownLoadService.DOWNLOAD_COMPLETE;
            } else if (status == DownLoadService.DOWNLOAD_ERROR) {
                status = DownLoadService.DOWNLOAD_ERROR;
            }
            for (int i = 0; i < albums.size(); i++) {
                AlbumDBBean dbBean = albums.get(i);
                if (dbBean.getAlbum_id() == Integer.parseInt(id)) {
                    dbBean.setStatus(status);
                    updateView(i);
                    break;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh path goes through here, so the empty-shelf image follows the list
            // size; the visibility change runs later from the handler's queue.
            if (albums.size() == 0) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(1);
            }
            super.notifyDataSetChanged();
        }

        public void updateView(int index) {
            // Only visible cells exist as children; off-screen rows pick up the changed bean in
            // getView when scrolled in.
            int firstVisiblePosition = gv_book_list.getFirstVisiblePosition();
            int lastVisiblePosition = gv_book_list.getLastVisiblePosition();

            if ((index >= firstVisiblePosition) && (index <= lastVisiblePosition)) {
                // Children are indexed from the first visible position: with first visible 6,
                // index 8 is child 2.
                View view = gv_book_list.getChildAt(index - firstVisiblePosition);

                AlbumDBBean item = albums.get(index);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (item.getStatus() != DownLoadService.RELEASEZIP_START && deleteMode) {
                    // 如果未注入 并且 处于删除状态
                    if (viewHolder.rl_book.getAnimation() == null) {
                        viewHolder.btn_delete.setTag(index);
                        viewHolder.btn_delete.setOnClickListener(mClickListener);
                        viewHolder.btn_delete.setVisibility(View.VISIBLE);
                        viewHolder.rl_book.startAnimation(animation);
                    }
                } else {
                    viewHolder.btn_delete.setVisibility(View.GONE);
                    viewHolder.rl_book.clearAnimation();
                }

                switch (item.getStatus()) {
                case 0:
                    viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                    viewHolder.pb_book.setVisibility(View.GONE);
                    viewHolder.tv_process.setVisibility(View.GONE);
                    viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
                            R.drawable.download_status_new));
                    break;
                case 1:
                    viewHolder.pb_book.setVisibility(View.VISIBLE);
                    viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                    viewHolder.tv_process.setVisibility(View.VISIBLE);
                    viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
                            R.drawable.download_status_loading));
                    viewHolder.pb_book.setMax(100);
                    viewHolder.pb_book.setProgress((int) Double.parseDouble(item.getProgress()));
                    viewHolder.tv_process.setText(item.getProgress() + " %");
                    break;
                case 2:
                    viewHolder.pb_book.setVisibility(View.VISIBLE);
                    viewHolder.iv_book_status.setVisibility(View.VISIBLE);
                    viewHolder.tv_process.setVisibility(View.VISIBLE);
                    viewHolder.iv_book_status.setImageDrawable(getResources().getDrawable(
                            R.drawable.download_status_pause));
                    viewHolder.pb_book.setMax(100);
                    viewHolder.pb_book.setProgress((int) Double.parseDouble(item.getProgress()));
                    viewHolder.tv_process.setText(item.getProgress() + " %");
                    break;
                case 3:
                    viewHolder.pb_book.setVisibility(View.GONE);
                    viewHolder.iv_book_status.setVisibility(View.GONE);
                    viewHolder.tv_process.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.pb_book.setVisibility(View.VISIBLE);
                    viewHolder.iv_book_status.setVisibility(View.GONE);
                    viewHolder.tv_process.setVisibility(View.VISIBLE);
                    viewHolder.pb_book.setMax(100);
                    viewHolder.pb_book.setProgress(100);
                    viewHolder.tv_process.setText("展开中...");
                    break;
                case 5:
                    viewHolder.pb_book.setVisibility(View.GONE);
                    viewHolder.iv_book_status.setVisibility(View.GONE);
                    viewHolder.tv_process.setVisibility(View.GONE);
                    break;

                default:
                    break;
                }
            }
        }

        private View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Casting the tag to Integer and storing it in an int makes albums.remove pick the
                // index overload, not remove(Object).
                int pos = (Integer) v.getTag();
                AlbumDBBean remove = albums.remove(pos);
                deleteDB(Integer.toString(remove.getAlbum_id()));
                // The rebind refreshes every button's position tag, since positions after the
                // removed row shift down by one.
                notifyDataSetChanged();
            }
        };

        /**
         * Stored as each cell's tag; getView and updateView read it back instead of calling
         * findViewById again.
         */
        public class ViewHolder {
            public ImageView iv_book;
            public ImageView iv_book_status;
            public TextView tv_book;
            public ProgressBar pb_book;
            public TextView tv_process;
            public ImageView btn_delete;
            public RelativeLayout rl_book;
        }
    }
}
