/*
 * Records liked albums in the good_lst table. isLauded checks whether a row exists, insert adds
 * one with its time, and delete removes all rows for the album. Each call opens and closes its own
 * handle.
 */
package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velravo.vision.imagazine.db.bean.LaudDBBean;

/**
 * 只记录专辑点赞信息
 */
public class LaudDB extends BaseDB {
	private SQLiteDatabase db = null;
	
	public LaudDB(Context context){
		super(context);
	}
	/**
	 * 查询是否已点赞
	 * @param album_id
	 * @return 已经点赞返回true 反之返回false
	 */
	public boolean isLauded(int album_id){
		db = getDbHelper().getReadableDatabase();
		
		Cursor cursor=db.query("good_lst", 
				new String[] {"album_id","good_time"}, "album_id = ?", 
				new String[]{Integer.toString(album_id)}, null, null, null);
		boolean result = false;
		// Any matching row counts, so duplicate rows from repeated inserts still read as liked.
		if(cursor.moveToFirst()){
			result = true;
		}
		cursor.close();
		db.close();
		return result;		
	}

	/**
	 * 点击赞存入数据库保存只记录点赞时间，album_id
	 * @param likeDBBean
	 * @return
	 */
	public boolean insert(LaudDBBean likeDBBean){
		db = getDbHelper().getReadableDatabase();
		db.beginTransaction();
		try{
			db.execSQL("insert into good_lst(album_id, good_time) "
					+ "values(?,?)",
					new Object[] {likeDBBean.getAlbum_id(),
					              likeDBBean.getGood_time()});
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			db.endTransaction();
			db.close();
		}
		return true;
	}
	
	
	/**
	 * 删除记录点赞信息 取消赞
	 * @param album_id
	 */
	public void delete(int album_id){
		db = getDbHelper().getReadableDatabase();
		// Deletes every row for the album, so any duplicates are cleared together.
		db.delete("good_lst", "album_id = ?", new String[]{Integer .toString(album_id)});
		db.close();
	}
}
