/*
 * Stores records in the ad_history table. insert adds one row and reports failure as false,
 * findAll reads every row back as beans, and delete removes a batch by record_id. Each method
 * opens a database through the helper, keeps it in the db field and closes it before returning, so
 * no connection stays open between calls.
 */
package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import velravo.vision.imagazine.db.bean.AdHistoryDBBean;

/**
 * 广告历史记录
 */
public class AdHistoryDB extends BaseDB {
	private SQLiteDatabase db = null;
	
	public AdHistoryDB(Context context){
		super(context);
	}
	
	/**
	 * Returns false when the insert fails.
	 */
	public boolean insert(AdHistoryDBBean adhistroyDBbean){
		db = getDbHelper().getReadableDatabase();
		db.beginTransaction();
		try{
			db.execSQL("insert into ad_history( ad_id, record_type, record_time) values(?,?,?)",
					new Object[] {adhistroyDBbean.getAd_id(),
					              adhistroyDBbean.getRecord_type(),
					              adhistroyDBbean.getRecord_time()});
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
	 * Column indexes 0 to 3 follow the projection order in findAll; changing one needs the same
	 * change in the other.
	 */
	private AdHistoryDBBean readCursor(Cursor cursor){
		AdHistoryDBBean adhistroyDBbean = new AdHistoryDBBean();
		adhistroyDBbean.setRecord_id(cursor.getInt(0));
		adhistroyDBbean.setAd_id(cursor.getInt(1));
		adhistroyDBbean.setRecord_type(cursor.getInt(2));
		adhistroyDBbean.setRecord_time(cursor.getString(3));
		return adhistroyDBbean;
	}
	
	public List<AdHistoryDBBean> findAll(){
		db = getDbHelper().getReadableDatabase();
		
		Cursor cursor=db.query("ad_history", 
				new String[] {"record_id","ad_id","record_type","record_time"}, 
				null, 
				null, null, null, null);
		ArrayList<AdHistoryDBBean> aciton_arraylist = new ArrayList<AdHistoryDBBean>();
		while (cursor.moveToNext()) {
			AdHistoryDBBean adhistroyDBbean = readCursor(cursor);
			aciton_arraylist.add(adhistroyDBbean);
		}
		cursor.close();
		db.close();
		return aciton_arraylist;
	}
	
	/**
	 * All deletes run in one transaction. If any delete throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls back every delete in the batch, and the exception is only
	 * printed. An empty list commits nothing.
	 */
	public void delete(List<AdHistoryDBBean> list){
		db = getDbHelper().getReadableDatabase();
		db.beginTransaction();
		try{
			for(AdHistoryDBBean adHistoryDBBean:list){
				db.delete("ad_history", "record_id = ?", new String[]{Integer.toString(adHistoryDBBean.getRecord_id())});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
		
		db.close();
	}

	
}
