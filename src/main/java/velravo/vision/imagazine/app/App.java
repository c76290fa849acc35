/*
 * Application subclass that publishes itself through a static field for getIns, installs crash
 * handling, prepares the database and a FinalBitmap image loader at startup, and holds a shared
 * Album. It keeps activities in a list, in the order they are passed to add, and drops them via
 * remove; finishToActivity and finishProgram walk that list to close activities. displayImageView
 * decodes placeholder bitmaps once and reuses them.
 */
package velravo.vision.imagazine.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.BaseDB;

import net.tsz.afinal.FinalBitmap;

public class App extends Application {
	private List<Activity> activityList = new ArrayList<Activity>();
	private FinalBitmap finalBitmap;
	private Album album;
	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	private Bitmap default_cover;
	private Bitmap default_little_image;
	/**
	 * Set in onCreate, so getIns returns null before the application has been created.
	 */
	private static App app = null;

	public static App getIns() {
		return app;
	}

	public enum DefautBitmap {
		DEFAULT_COVER, DEFAULT_LITTLE_IMAGE
	}

	public void onCreate() {
		super.onCreate();
		app = this;
		CrashHandler crashHandler=CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// Opening and closing a writable database lets the helper create or upgrade it before
		// AlbumDB runs correctStatus.
		new BaseDB(getApplicationContext()).getDbHelper().getWritableDatabase().close();
		AlbumDB albumDB = new AlbumDB(this);
		albumDB.correctStatus();
		finalBitmap = FinalBitmap.create(this);
	}

	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * The same placeholder serves as loading and failure image; a null defautBitmap passes no
	 * placeholder.
	 */
	public void displayImageView(ImageView iv, String url,
			DefautBitmap defautBitmap) {
		Bitmap bitmap = null;
		if (defautBitmap == DefautBitmap.DEFAULT_COVER) {
			if (default_cover == null) {
				default_cover = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_cover);
			}
			bitmap = default_cover;
		} else if (defautBitmap == DefautBitmap.DEFAULT_LITTLE_IMAGE) {
			if (default_little_image == null) {
				default_little_image = BitmapFactory.decodeResource(
						getResources(), R.drawable.default_little_image);
			}
			bitmap = default_little_image;
		}
		finalBitmap.display(iv, url, bitmap, bitmap);
	}

	public void displayImageView(View iv, String url) {
		finalBitmap.display(iv, url);
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	public void add(Activity activity) {
		activityList.add(activity);
	}

	private int topActivityNum = 0;

	public void addtopActivity() {
		topActivityNum++;
	}

	public void removetopActivity() {
		topActivityNum--;
	}

	/**
	 * Finishes every listed activity added after the first one of class cls, or starts cls if none
	 * is listed, then always finishes the caller. For example, with [Main, List, Detail], cls Main
	 * and caller Detail, List and Detail finish and Main remains. Entries stay in the list until
	 * remove is called.
	 */
	public void finishToActivity(Activity activity, Class<? extends Activity> cls) {
		Class current;
		boolean flag = false;
		for (Activity a : activityList) {
			current = a.getClass();
			if (!flag) {
				if (current.equals(cls)) {
					flag = true;
				}
				continue;
			} else {
				a.finish();
			}
		}
		if (!flag) {
			Intent intent = new Intent(activity, cls);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	public void finishToActivity(Activity activity,
			Class<? extends Activity> cls, String[] params, String[] values) {
		Class current;
		boolean flag = false;
		for (Activity a : activityList) {
			current = a.getClass();
			if (!flag) {
				if (current.equals(cls)) {
					flag = true;
				}
				continue;
			} else {
				a.finish();
			}
		}
		if (!flag) {// 没找到，就启动这个界面
			Intent intent = new Intent(activity, cls);
			// Extras pair by index and stop at the shorter array, so two params with one value add
			// only the first pair.
			for (int i = 0; i < params.length && i < values.length; i++) {
				intent.putExtra(params[i], values[i]);
			}
			activity.startActivity(intent);
		}
		activity.finish();
	}

	public void finishProgram() {
		// Each entry is removed before it is finished, leaving the list empty afterwards.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity temp = it.next();
			it.remove();
			temp.finish();
		}
	}
}
