package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import velravo.vision.imagazine.app.Constant;

/**
 * Opens the user database and creates its tables. The constructor only stores the context, so it
 * may run in a component's field initialiser before the base context is attached.
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

	public MyDBOpenHelper(Context context) {
		// Raising DATABASE_VERSION runs onUpgrade on existing installs, which empties all five
		// tables.
		super(context, Constant.USER_DATABASE_NAME, null, Constant.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 书架
		db.execSQL("create table if not exists bookshelf_master("
				+ "album_id INTEGER PRIMARY KEY, title TEXT, desc TEXT, direction TEXT, "
				+ "category_cds TEXT, cover TEXT, publish_time TEXT, package_file TEXT, music TEXT, "
				+ "catelog_titles TEXT, catelog_pages TEXT, photo_ids TEXT, photo_covers TEXT, "
				+ "download_time TEXT, status INTEGER, progress TEXT, read_page INTEGER, fullscreen TEXT)");
		// 收藏
		db.execSQL("create table if not exists favorite_lst("
				+ "photo_id INTEGER, album_id INTEGER, page_number INTEGER, photo_cover TEXT, favorite_time TEXT)");
		// 点赞
		db.execSQL("create table if not exists good_lst(album_id INTEGER, good_time TEXT)");
		// 广告记录
		db.execSQL("create table if not exists ad_history("
				+ "record_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, record_type INTEGER, record_time TEXT)");
		// 待上传的用户行为
		db.execSQL("create table if not exists send_fail_lst("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, album_photo_id INTEGER, send_type INTEGER)");
	}

	/**
	 * Older versions are dropped and created again; their rows are not kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists bookshelf_master");
		db.execSQL("drop table if exists favorite_lst");
		db.execSQL("drop table if exists good_lst");
		db.execSQL("drop table if exists ad_history");
		db.execSQL("drop table if exists send_fail_lst");
		// The tables are recreated through onCreate so the schema has one definition. A new table
		// must be added both there and to the drops above.
		onCreate(db);
	}
}
