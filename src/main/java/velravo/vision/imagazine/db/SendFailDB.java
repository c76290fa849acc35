/*
 * Keeps a local queue of user actions in the send_fail_lst table: insert adds one row, findAll
 * reads the whole queue back and deleteAll clears it. Each method opens the database from the
 * helper and closes it before it returns, so no connection stays open between calls.
 */
package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import velravo.vision.imagazine.db.bean.SendFailDBBean;

/**
 * 待上传的用户行为（下载、收藏、取消收藏、分享）
 */
public class SendFailDB extends BaseDB {

	private SQLiteDatabase db = null;

	public SendFailDB(Context context) {
		super(context);
	}

	/**
	 * Queues one record. Returns false when the insert fails.
	 */
	public boolean insert(SendFailDBBean sendFailDBBean) {
		db = getDbHelper().getReadableDatabase();
		db.beginTransaction();
		try {
			// The id column is left for SQLite to fill, and findAll orders by it.
			db.execSQL("insert into send_fail_lst(album_photo_id, send_type) values(?,?)",
					new Object[] {sendFailDBBean.getAlbum_photo_id(),
					              sendFailDBBean.getSend_type()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// When setTransactionSuccessful was not reached, endTransaction rolls back, so a
			// failed insert leaves no row.
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/**
	 * All queued records in insert order; an empty list when there are none.
	 */
	public List<SendFailDBBean> findAll() {
		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("send_fail_lst",
				new String[] {"album_photo_id", "send_type"},
				null, null, null, null, "id");
		ArrayList<SendFailDBBean> list = new ArrayList<SendFailDBBean>();
		while (cursor.moveToNext()) {
			SendFailDBBean sendFailDBBean = new SendFailDBBean();
			// Columns are read by position, in the order the query lists them.
			sendFailDBBean.setAlbum_photo_id(cursor.getInt(0));
			sendFailDBBean.setSend_type(cursor.getInt(1));
			list.add(sendFailDBBean);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Empties the queue.
	 */
	public void deleteAll() {
		db = getDbHelper().getReadableDatabase();
		db.delete("send_fail_lst", null, null);
		db.close();
	}
}
