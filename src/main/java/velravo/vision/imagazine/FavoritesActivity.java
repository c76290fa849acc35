/*
 * Shows saved favorites as a grid of covers, reloading them from FavoritesDB on a worker thread at
 * every onStart and handing the result to mHandler, which builds the adapter on the main thread. A
 * long press enters delete mode, where each cell animates and shows a delete button that removes
 * the item from the list and from the database; a later tap on an item or on blank grid space
 * leaves that mode. A tap in normal mode looks up the album in AlbumDB and opens
 * FavoritesDetailActivity. mHandler's message 0 means data loaded, 1 an empty list and 2 a
 * non-empty one.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.widget.MyGridView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 收藏Activity
 * 
 */

public class FavoritesActivity extends TopBarActivity {

	@ViewInject(id = R.id.gv_favorites_list, itemClick = "itemClick", itemLongClick = "itemLongClick")
	private MyGridView gv_favorites_list;
	@ViewInject(id = R.id.iv_no_favorites)
	private ImageView iv_no_favorites;
	
	private boolean deleteMode = false;
	/**
	 * Becomes true on the first item tap after delete mode starts. itemLongClick returns false, so
	 * lifting the finger after a long press also reaches itemClick; this flag absorbs that tap, so
	 * only a later tap ends delete mode.
	 */
	private boolean lastDeleteMode = false;
	private FavoritesDB favoritesDB = new FavoritesDB(this);
	/**
	 * Written on the worker thread in initData and read on the main thread only after message 0;
	 * the adapter holds this same list, so deletions shrink it as well.
	 */
	private List<FavoritesDBBean> queryAll;
	private FavoritesAdapter adapter;
	private String shop_id;
	
	private Animation animation;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new FavoritesAdapter(queryAll);
				gv_favorites_list.setAdapter(adapter);
				// An empty query shows the placeholder image instead of an empty grid.
				if(queryAll.size() == 0){
					iv_no_favorites.setVisibility(View.VISIBLE);
				}else{
					iv_no_favorites.setVisibility(View.GONE);
				}
				break;
			case 1:
				iv_no_favorites.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv_no_favorites.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			shop_id = extras.getString("shop_id");
		}
		setContentView(R.layout.activity_favorites);
		// Tablets get four columns, other devices three.
		if(Constant.IS_TABLET){
			gv_favorites_list.setNumColumns(4);
		}else{
			gv_favorites_list.setNumColumns(3);
		}
		showTitle("收藏");
		showLeftButton("书架");
		
		gv_favorites_list.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
			@Override
			public boolean onTouchBlankPosition() {
				// Touching blank grid space leaves delete mode; returning false lets the grid go
				// on handling the touch.
				if(deleteMode){
					stopDeleteMode();
				}
				return false;
			}
		});
		
		// The hint about deleting favorites appears only in the new layout, and only until its
		// button is tapped once, which stores collection = true.
		final SharedPreferences sp = getSharedPreferences("start_mode", MODE_PRIVATE);
	    boolean collection = sp.getBoolean("collection", false);
	    if(Constant.IS_NEW_VISION && !collection){
	    	View view = LayoutInflater.from(FavoritesActivity.this).inflate(R.layout.layout_prompt_book, null);
	    	ImageView iv_prompt = (ImageView) view.findViewById(R.id.iv_prompt);
			iv_prompt.setImageResource(R.drawable.img_prompt_delete_favorite);
			view.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPromptMsg();
					sp.edit().putBoolean("collection", true).commit();
				}
			});
			showPromptMsg(view);
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Querying in onStart rather than onCreate refreshes the grid whenever the screen comes
		// back into view, for example after a detail view.
		initData();
	}
	
	private void initData() {
		// Loaded before the query starts, so the animation exists when the adapter first draws
		// cells in delete mode.
		animation = AnimationUtils.loadAnimation(this, R.anim.delete_mode_anim);
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryAll = favoritesDB.queryAll();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void deleteFavorite(FavoritesDBBean favoritesDBBean) {
		favoritesDB.delete(favoritesDBBean.getPhoto_id());
	}

	public class FavoritesAdapter extends BaseAdapter {
		
		private List<FavoritesDBBean> beans;
		private LayoutInflater inflater;
		
		public FavoritesAdapter(List<FavoritesDBBean> queryAll) {
			beans = queryAll;
			inflater = LayoutInflater.from(FavoritesActivity.this);
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public FavoritesDBBean getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoritesDBBean item = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_favorites, null);
				viewHolder.iv_favorites = (ImageView) convertView.findViewById(R.id.iv_favorites);
				viewHolder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				viewHolder.rl_favorites = (RelativeLayout) convertView.findViewById(R.id.rl_favorites);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(deleteMode){
				// The position tag tells mClickListener which item to remove; it is set again on
				// each redraw, so after a removal the later cells carry their new positions.
				viewHolder.btn_delete.setTag(position);
				viewHolder.btn_delete.setOnClickListener(mClickListener);
				viewHolder.btn_delete.setVisibility(View.VISIBLE);
				viewHolder.rl_favorites.startAnimation(animation);
			}else{
				viewHolder.btn_delete.setVisibility(View.GONE);
				viewHolder.rl_favorites.clearAnimation();
			}
			
			// For album 12 with cover a.jpg this gives FILE_DIR + "/12/cover/a.jpg".
			String imageUrl = DownLoadService.FILE_DIR + "/" + item.getAlbum_id() + "/cover/" + item.getPhoto_cover();
			// The image view keeps the path it last showed as its tag, so a recycled cell reloads
			// its image only when the item changed.
			if(!imageUrl.equals(viewHolder.iv_favorites.getTag())){
				App.getIns().displayImageView(viewHolder.iv_favorites, imageUrl, App.DefautBitmap.DEFAULT_COVER);
				viewHolder.iv_favorites.setTag(imageUrl);
			}
			return convertView;
		}

		public class ViewHolder {

			public ImageView iv_favorites;
			public ImageView btn_delete;
			public RelativeLayout rl_favorites;

		}
		
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				log.e(position);
				// The item first leaves the shown list, then its row is deleted by photo id, then
				// the grid redraws.
				FavoritesDBBean remove = beans.remove(position);
				deleteFavorite(remove);
				FavoritesAdapter.this.notifyDataSetChanged();
			}
		};
		
		@Override
		public void notifyDataSetChanged() {
			// Each data change also tells mHandler whether to show the empty image, so deleting
			// the last item brings it back.
			if(beans.size() == 0){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
			super.notifyDataSetChanged();
		}
		
		
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_top_left:
			finish();
			break;
		}
	}
	
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// In delete mode a tap never opens the item: the first one only sets lastDeleteMode, and
		// the next one ends delete mode.
		if(deleteMode && lastDeleteMode){
			stopDeleteMode();
		}else if(deleteMode){
			lastDeleteMode = true;
		}else{
			// The ids are sent as strings, together with the album's direction, fullscreen flag
			// and description read from AlbumDB.
			FavoritesDBBean item = adapter.getItem(position);
			AlbumDB albumDB = new AlbumDB(this);
			AlbumDBBean albumDBBean = albumDB.query(item.getAlbum_id());
			Intent intent = new Intent();
			intent.setClass(this, FavoritesDetailActivity.class);
			intent.putExtra("direction", albumDBBean.getDirection());
			intent.putExtra("album_id", Integer.toString(item.getAlbum_id()));
			intent.putExtra("photo_id", Integer.toString(item.getPhoto_id()));
			intent.putExtra("fullscreen", albumDBBean.getFullscreen());
			intent.putExtra("shop_id", shop_id);
			intent.putExtra("page_number", item.getPage_number());
			intent.putExtra("desc", albumDBBean.getDesc());
			intent.putExtra("photo_cover", item.getPhoto_cover());
			startActivity(intent);
		}
	}

	public boolean itemLongClick(AdapterView<?> parent, View view, int position, long id) {
		startDeleteMode();
		return false;
	}
	
	@Override
	protected void startDeleteMode() {
		// Without the new layout a long press does nothing.
		if(!Constant.IS_NEW_VISION){
			return;
		}
		super.startDeleteMode();
		deleteMode = true;
		// deleteMode becomes true only here, after the adapter was built by message 0, so
		// stopDeleteMode and onPause find an adapter when they act.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void stopDeleteMode() {
		super.stopDeleteMode();
		deleteMode = false;
		// Both flags are reset, so the next long press starts the two-tap cycle again.
		lastDeleteMode = false;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		// Delete mode is dropped when the screen is left so it does not come back animating;
		// lastDeleteMode goes with it, so the tap ending the next long press keeps delete mode.
		if(deleteMode){
			deleteMode = false;
			lastDeleteMode = false;
			adapter.notifyDataSetChanged();
		}
		super.onPause();
	}

}
