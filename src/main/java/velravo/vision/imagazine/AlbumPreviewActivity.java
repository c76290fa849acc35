/*
 * Shows an album's photos one page at a time, with a page-turn animation, a fading top bar and an
 * optional ad strip. onCreate takes the album from the App singleton, loads page 1 and lays a
 * hidden PageTurnView over the layout. Fast swipes caught in dispatchTouchEvent call showNext or
 * showPrev. These snapshot the current image into lastBitmap, cover the view with that snapshot in
 * iv_preview, load the new photo and post message 100. The handler then snapshots the new image
 * into currBitmap, gives both bitmaps to the PageTurnView and hides the preview 300 ms later.
 * Short taps toggle the top bar through delayed handler messages.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galribex.AdViewStream;
import com.galribex.AdViewTargeting;
import com.galribex.AdViewTargeting.RunMode;
import com.galribex.AdViewTargeting.UpdateMode;
import com.galribex.interfaces.AdViewInterface;

import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.widget.PageTurnView;
import velravo.vision.imagazine.widget.SquareLayout;

import net.tsz.afinal.annotation.view.ViewInject;

public class AlbumPreviewActivity extends BaseActivity implements AdViewInterface {
	@ViewInject(id = R.id.rl_root)
	private RelativeLayout rl_root;
	@ViewInject(click = "click", id = R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(id = R.id.tv_pageindex)
	private TextView tv_pageindex;

	@ViewInject(id = R.id.iv_preview)
	private ImageView iv_preview;
	@ViewInject(id = R.id.rl_image)
	private RelativeLayout rl_image;
	@ViewInject(id = R.id.iv_image)
	private ImageView iv_image;

	@ViewInject(id = R.id.iv_image_bg)
	private ImageView iv_image_bg;
	@ViewInject(id = R.id.rl_topbar)
	private RelativeLayout rl_topbar;
	@ViewInject(id = R.id.rl_adview)
	private SquareLayout rl_adview;
	@ViewInject(id = R.id.adview)
	private AdViewStream adview;

	/**
	 * Combined with the album id and a photo's cover in Constant.getUrlSample to build each image
	 * URL.
	 */
	private String shop_id;
	private Album album;
	/**
	 * One-based page number; the photo shown is photo_data.get(currPage - 1).
	 */
	private int currPage;
	private PageTurnView pageWidget;
	/**
	 * lastBitmap holds the page being left and currBitmap the page arriving. Each is allocated
	 * once, at the size of the first snapshot, then cleared to white and redrawn on every later
	 * turn.
	 */
	private Bitmap lastBitmap, currBitmap;
	private Canvas lastCanvas, currCanvas;

	/**
	 * Read only by message 1 and cleared only by message 2.
	 */
	private boolean isOntouch;
	private float downX;
	private float downY;
	private long downTime;

	/**
	 * True while the first-read prompt is showing; dispatchTouchEvent then passes every touch
	 * straight to super, so no swipe or tap acts on the pages.
	 */
	private boolean isTips = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_preview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			shop_id = extras.getString("shop_id");
			album = App.getIns().getAlbum();
		}
		initData();

		/* 广告 */
		if (Constant.IS_AD_TEST) {
			AdViewTargeting.setUpdateMode(UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(RunMode.TEST);
		}
		adview.setAdViewInterface(this);
		adview.setClosed(false);
		// 判断显示
		if (Constant.AD == 0 || "2".equals(album.getDirection())) {
			adview.setVisibility(View.GONE);
			rl_adview.setVisibility(View.GONE);
		}

		// 设置翻书
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// Sized to the full screen and kept GONE. Added after the inflated layout, so it draws
		// above the other children of rl_root.
		pageWidget = new PageTurnView(this, w_screen, h_screen);
		pageWidget.setVisibility(View.GONE);
		rl_root.addView(pageWidget, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		log.d("album.getFullscreen() = " + album.getFullscreen());
		// A fullscreen value of "0" keeps the photo's aspect ratio; any other value, null
		// included, stretches it to fill the view.
		iv_image.setScaleType("0".equals(album.getFullscreen()) ? ScaleType.FIT_CENTER
				: ScaleType.FIT_XY);

		final SharedPreferences sp = getSharedPreferences("start_mode", MODE_PRIVATE);
		// Defaults to false, so the prompt keeps appearing until its button stores true.
		boolean firstRead = sp.getBoolean("first_read", false);
		if (Constant.IS_NEW_VISION && !firstRead) {
			isTips = true;
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_prompt_book, null);
			((ImageView) view.findViewById(R.id.iv_prompt))
					.setImageResource(R.drawable.img_prompt_book_tips);
			view.findViewById(R.id.btn_i_know).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							isTips = false;
							dismissPromptMsg();
							sp.edit().putBoolean("first_read", true).commit();
						}
					});
			showPromptMsg(view);
		}
		// Message 4 hides the top bar 3 s after start if it is still visible.
		mHandler.sendEmptyMessageDelayed(4, 3000);
	}

	@Override
	protected void onResume() {
		// Direction "2" asks for landscape and any other value asks for portrait; a new
		// orientation is requested only when it differs from the current request.
		if ("2".equals(album.getDirection())) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		super.onResume();
	}

	private Animation inAlphaAnimation(AnimationListener animationlistener) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(500L);
		alphaAnimation.setAnimationListener(animationlistener);
		return alphaAnimation;
	}

	private Animation outAlphaAnimation(AnimationListener animationlistener) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(500L);
		alphaAnimation.setAnimationListener(animationlistener);
		return alphaAnimation;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message codes: 1 goes to the next page unless a touch is active, 2 clears that flag, 3
		// toggles the top bar, 4 only hides it, 100 finishes a page turn and 101 hides the
		// preview.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isOntouch) {
					showNext();
				}
				break;
			case 2:
				isOntouch = false;
				break;
			case 3:
				if (rl_topbar != null) {
					if (rl_topbar.getVisibility() == View.VISIBLE) {
						rl_topbar
								.startAnimation(outAlphaAnimation(null));
						rl_topbar.setVisibility(View.GONE);
					} else {
						rl_topbar.startAnimation(inAlphaAnimation(null));
						rl_topbar.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 4:
				if (rl_topbar != null
						&& rl_topbar.getVisibility() == View.VISIBLE) {
					rl_topbar.startAnimation(outAlphaAnimation(null));
					rl_topbar.setVisibility(View.GONE);
				}
				break;
			case 100:
				// Message 100 does nothing until showNext or showPrev has created lastBitmap.
				if(lastBitmap!=null){
				/* 开始翻书动画 */
				View v = rl_image;
				// Turning the cache off and on again forces a fresh capture of rl_image as it
				// looks now, not a bitmap cached earlier.
				v.setDrawingCacheEnabled(false);
				v.setDrawingCacheEnabled(true);
				Bitmap b = v.getDrawingCache();
				if (currBitmap == null) {
					currBitmap = Bitmap.createBitmap(b.getWidth(),
							b.getHeight(), Config.ARGB_8888);
					currCanvas = new Canvas(currBitmap);
				} else {
					currCanvas.drawColor(Color.WHITE);
				}
				currCanvas.drawBitmap(b, 0, 0, null);
				// The pixels were already copied into currBitmap, so the cache can go: turning it
				// off recycles the cache bitmap and the view lets go of it. The same holds for
				// lastBitmap in showNext/showPrev.
				v.setDrawingCacheEnabled(false);
				// Going from page 3 to page 4 gives lastPage 3 < currPage 4: the old page is
				// passed first and the next-page animation runs. Going from 4 back to 3 passes the
				// new page first and runs the previous-page animation.
				if (currPage > lastPage) {
					pageWidget.setBitmaps(lastBitmap, currBitmap);
					pageWidget.startNextPageAnim();
				} else {
					pageWidget.setBitmaps(currBitmap, lastBitmap);
					pageWidget.startPrePageAnim();
				}
				// The old snapshot stays over the image for 300 ms more while the animation
				// starts; message 101 then hides it.
				mHandler.sendEmptyMessageDelayed(101, 300);
				}
				break;
			case 101:
				iv_preview.setVisibility(View.GONE);
				break;
			}
		}
	};

	private int count = 0;

	private long firClick;
	private long secClick;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isTips) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = ev.getEventTime();
			downX = ev.getX();
			downY = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Horizontal speed in pixels per millisecond. For example, 300 px to the right in 200
			// ms gives 1.5, which is above 0.7 and beyond 200 px, so it turns to the previous
			// page.
			double speed = java.lang.Math
					.abs((double) (ev.getX() - downX)
							/ (ev.getEventTime() - downTime));
			if (speed > 0.7f) {
				if (ev.getX() - downX > 200) {
					/* 长距离移动上一页 */
					showPrev();
					return super.dispatchTouchEvent(ev);
				} else if (ev.getX() - downX < -200) {
					/* 长距离移动下一页 */
					showNext();
					return super.dispatchTouchEvent(ev);
				}
			}
			// Squared distance, so the limit of 1000 allows about 31.6 px of movement; anything
			// farther is not treated as a tap.
			double distance = java.lang.Math.pow(downX - ev.getX(), 2)
					+ java.lang.Math.pow(downY - ev.getY(), 2);
			if (distance > 1000) {
				return super.dispatchTouchEvent(ev);
			}
			// Press duration; only presses shorter than 150 ms count as single taps.
			long times = ev.getEventTime() - downTime;
			count++;
			log.e("count = " + count);
			// The first tap toggles the top bar only after 500 ms. A second tap within those 500 ms
			// removes that pending message, so a double tap leaves the bar unchanged.
			if (count == 1) {
				firClick = ev.getEventTime();
				if (times < 150) {// 单击事件
					log.e("count == 1 单击事件 ");
					mHandler.sendEmptyMessageDelayed(3, 500);
				}
			} else if (count == 2) {
				secClick = ev.getEventTime();
				if (secClick - firClick < 500) {// 双击事件
					log.e("count == 2 双击事件 ");
					mHandler.removeMessages(3);
					count = 0;
					firClick = 0;
					secClick = 0;
				} else {
					// A second tap more than 500 ms after the first is treated as a new first tap.
					log.e("count == 2 单击事件 ");
					if (times < 150) {// 单击事件
						mHandler.sendEmptyMessageDelayed(3, 500);
						count = 1;
						firClick = secClick;
						secClick = 0;
					}
				}
			} else {
				// Reached when a slow second tap left count at 2; the next tap only resets the
				// counter.
				count = 0;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void initData() {
		// Expects at least one photo; the label starts at "1 / n".
		List<Photo> photo_data = album.getPhoto_data();
		App.getIns().displayImageView(
				iv_image,
				Constant.getUrlSample(shop_id, album.getAlbum_id(),
						photo_data.get(0).getCover()));
		tv_pageindex.setText("1 / " + photo_data.size());
		currPage = 1;
	}

	private void showNext() {
		int page = currPage + 1;
		// On the last page the bound fails and nothing happens.
		if (page >= 2 && page <= album.getPhoto_data().size()) {
			// Records the page being left before currPage moves, so message 100 can tell the
			// direction.
			lastPage = currPage++;

			View v = rl_image;
			v.setDrawingCacheEnabled(false);
			v.setDrawingCacheEnabled(true);
			Bitmap b = v.getDrawingCache();
			if (lastBitmap == null) {
				lastBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
						Config.ARGB_8888);
				lastCanvas = new Canvas(lastBitmap);
			} else {
				lastCanvas.drawColor(Color.WHITE);
			}
			lastCanvas.drawBitmap(b, 0, 0, null);
			v.setDrawingCacheEnabled(false);
			if (lastBitmap != null) {
				// The snapshot covers rl_image, so the new photo loading underneath stays hidden
				// until the turn animation.
				iv_preview.setImageBitmap(lastBitmap);
				iv_preview.setVisibility(View.VISIBLE);
			}

			App.getIns().displayImageView(
					iv_image,
					Constant.getUrlSample(shop_id, album.getAlbum_id(), album
							.getPhoto_data().get(currPage - 1).getCover()));
			tv_pageindex.setText(currPage + " / "
					+ album.getPhoto_data().size());
			// Message 100 takes the second snapshot 300 ms later.
			mHandler.sendEmptyMessageDelayed(100, 300);
		}
	}

	private int lastPage;

	private void showPrev() {
		int page = currPage - 1;
		// Mirror of showNext; on page 1 nothing happens.
		if (page >= 1 && page <= album.getPhoto_data().size()) {
			lastPage = currPage--;
			View v = rl_image;
			v.setDrawingCacheEnabled(false);
			v.setDrawingCacheEnabled(true);
			Bitmap b = v.getDrawingCache();
			if (lastBitmap == null) {
				lastBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
						Config.ARGB_8888);
				lastCanvas = new Canvas(lastBitmap);
			} else {
				lastCanvas.drawColor(Color.WHITE);
			}
			lastCanvas.drawBitmap(b, 0, 0, null);
			v.setDrawingCacheEnabled(false);
			if (lastBitmap != null) {
				iv_preview.setImageBitmap(lastBitmap);
				iv_preview.setVisibility(View.VISIBLE);
			}

			App.getIns().displayImageView(
					iv_image,
					Constant.getUrlSample(shop_id, album.getAlbum_id(), album
							.getPhoto_data().get(currPage - 1).getCover()));
			tv_pageindex.setText(currPage + " / "
					+ album.getPhoto_data().size());
			mHandler.sendEmptyMessageDelayed(100, 300);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super here, so the screen is left through iv_back's click
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onClickAd() {

	}

	@Override
	public void onClosedAd() {
		// Cancel keeps the ad open and confirm closes it; touching outside the dialog does not
		// dismiss it.
		new AlertDialog.Builder(this).setTitle("确定要关闭广告？")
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
				}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDisplayAd() {
		log.e("onDisplayAd");
		// Only logs fields of the ad view that is being shown.
		log.e("adview.adViewManager.keyAdView = "
				+ adview.adViewManager.keyAdView + ", adview.mDensity = "
				+ adview.mDensity + ", adview.nextRation = "
				+ adview.nextRation.adType + ", adview.nextRation.name = "
				+ adview.nextRation.name);
	}

}
