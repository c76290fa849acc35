/*
 * Splash screen that either moves on at once or shows a stored transit ad image for three seconds
 * first. The next screen depends on the start_mode is_start flag. A first launch goes to
 * UserGuideActivity when Constant.NAVI_PAGE is 1. Otherwise Constant.APP_TYPE 0 picks MainActivity
 * and any other value MainXiaoRenShuActivity. Showing the ad records a type-1 history row. Tapping
 * it, when a link exists, records a type-2 row, opens the next screen and then the link in
 * WebNoTitleActivity.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.db.AdHistoryDB;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.TimeUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class AdActivity extends BaseActivity{
	@ViewInject(id = R.id.iv_ad)
	private ImageView iv_ad;
	private SharedPreferences sp;
	private boolean is_start;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 1 means move on to the next screen and close this one, sent either at once
			// or after the ad delay.
			switch (msg.what) {
			case 1:
				if (is_start) {
					if (Constant.APP_TYPE == 0) {
						startActivity(new Intent(AdActivity.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(AdActivity.this,
								MainXiaoRenShuActivity.class));
					}
				} else {
					// Marks the first launch as done, so later launches skip the guide and go
					// straight to a main screen.
					sp.edit().putBoolean("is_start", true).commit();
					if(Constant.NAVI_PAGE==1){
						startActivity(new Intent(AdActivity.this,
								UserGuideActivity.class));	
					}else{
						if (Constant.APP_TYPE == 0) {
							startActivity(new Intent(AdActivity.this,
									MainActivity.class));
						} else {
							startActivity(new Intent(AdActivity.this,
									MainXiaoRenShuActivity.class));
						}
					}
				}
				AdActivity.this.finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		
		final SharedPreferences transit = getSharedPreferences("TRANSIT", MODE_PRIVATE);
		final String transit_id = transit.getString("TRANSIT_ID", "");
		String transit_page = transit.getString("TRANSIT_PAGE", "");
		final String transit_link = transit.getString("TRANSIT_LINK", "");
		
		sp = getSharedPreferences("start_mode", MODE_PRIVATE);
		is_start = sp.getBoolean("is_start", false);
		
		// Without both a stored ad id and an image page name there is no ad to show, so routing
		// happens at once.
		if(TextUtils.isEmpty(transit_id)||TextUtils.isEmpty(transit_page)){
			mHandler.sendEmptyMessage(1);
		} else {
			final AdHistoryDB adHistoryDB = new AdHistoryDB(AdActivity.this);
			// The image is read from the download directory by the stored page name; an unreadable
			// file just leaves the view without an image.
			iv_ad.setImageBitmap(BitmapFactory.decodeFile(DownLoadService.IMAGE_FILE_DIR.getAbsolutePath()+"/"+transit_page));
			iv_ad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(transit_link)){
						// Drops the pending timed move so the handler does not open a second
						// screen after this tap has already routed.
						mHandler.removeMessages(1);
						if (is_start) {
							if (Constant.APP_TYPE == 0) {
								startActivity(new Intent(AdActivity.this,
										MainActivity.class));
							} else {
								startActivity(new Intent(AdActivity.this,
										MainXiaoRenShuActivity.class));
							}
						} else {
							sp.edit().putBoolean("is_start", true).commit();
							if (Constant.NAVI_PAGE == 1) {
								startActivity(new Intent(AdActivity.this,
										UserGuideActivity.class));
							} else if (Constant.APP_TYPE == 0) {
								startActivity(new Intent(AdActivity.this,
										MainActivity.class));
							} else {
								startActivity(new Intent(AdActivity.this,
										MainXiaoRenShuActivity.class));
							}
						}
						AdHistoryDBBean dbBean = new AdHistoryDBBean();
						// TRANSIT_ID must be numeric here, or parseInt throws
						// NumberFormatException.
						dbBean.setAd_id(Integer.parseInt(transit_id));
						dbBean.setRecord_type(2);
						dbBean.setRecord_time(TimeUtil.getStringDate());
						adHistoryDB.insert(dbBean);
						
						// Started after the next screen, so the web page opens above it.
						Intent intent = new Intent(AdActivity.this,WebNoTitleActivity.class);
						intent.putExtra("url", transit_link);
						startActivity(intent);
						AdActivity.this.finish();
					}
				}
			});
			AdHistoryDBBean dbBean = new AdHistoryDBBean();
			// The type-1 row is recorded on every display, before any tap, using the same
			// numeric-id rule as the click row.
			dbBean.setAd_id(Integer.parseInt(transit_id));
			dbBean.setRecord_type(1);
			dbBean.setRecord_time(TimeUtil.getStringDate());
			adHistoryDB.insert(dbBean);
			// Gives the ad 3000 ms on screen before the automatic move, unless a tap routes first.
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		// An ad left early, e.g. by back, drops its pending move to the next screen.
		mHandler.removeMessages(1);
		super.onDestroy();
	}
}
