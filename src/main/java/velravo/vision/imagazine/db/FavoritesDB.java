/*
 * Keeps favourite photos in the favorite_lst table, one row per photo with its album, page number,
 * cover and time. insert adds a row and reports failure as false. queryAll returns all rows
 * ordered by favorite_time descending, and the two delete methods remove rows by photo or by
 * album. Every method opens its own database handle and closes it before returning.
 */
package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import velravo.vision.imagazine.db.bean.FavoritesDBBean;

/**
 * 我的收藏
 */
public class FavoritesDB extends BaseDB {

	private SQLiteDatabase db = null;
	
	public FavoritesDB(Context context){
		super(context);
	}
	
	/**
	 * 收藏
	 * @param favoritesDBBean
	 * @return
	 */
	public boolean insert(FavoritesDBBean favoritesDBBean){
		db = getDbHelper().getReadableDatabase();
		db.beginTransaction();
		try{
			// On an exception the method returns false, but the finally block still ends the
			// transaction without marking success and closes the database.
			db.execSQL("insert into favorite_lst(photo_id, album_id, page_number, photo_cover, favorite_time) "
					+ "values(?,?,?,?,?)",
					new Object[] {favoritesDBBean.getPhoto_id(),
					              favoritesDBBean.getAlbum_id(),
					              favoritesDBBean.getPage_number(),
					              favoritesDBBean.getPhoto_cover(),
					              favoritesDBBean.getFavorite_time()});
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
	 * Indexes 0 to 4 match the projection order in queryAll.
	 */
	private FavoritesDBBean readCursor(Cursor cursor){
		FavoritesDBBean favoritesDBBean = new FavoritesDBBean();
		favoritesDBBean.setPhoto_id(cursor.getInt(0));
		favoritesDBBean.setAlbum_id(cursor.getInt(1));
		favoritesDBBean.setPage_number(cursor.getInt(2));
		favoritesDBBean.setPhoto_cover(cursor.getString(3));
		favoritesDBBean.setFavorite_time(cursor.getString(4));
		
		return favoritesDBBean;
	}
	
	/**
	 * 查询所有收藏
	 * @return 
	 */
	public List<FavoritesDBBean> queryAll(){
		db = getDbHelper().getReadableDatabase();
		
		Cursor cursor=db.query("favorite_lst", 
				new String[] {"photo_id","album_id","page_number","photo_cover","favorite_time"}, null, 
				null, null, null, "favorite_time desc");
		ArrayList<FavoritesDBBean> aciton_arraylist = new ArrayList<FavoritesDBBean>();
		while (cursor.moveToNext()) {
			FavoritesDBBean favoritesDBBean = readCursor(cursor);
			aciton_arraylist.add(favoritesDBBean);
		}
		cursor.close();
		db.close();
		return aciton_arraylist;
	}
	
	/**
	 * 删除指定照片收藏
	 * @param photo_id 照片id
	 */
	public void delete(int photo_id){
		db = getDbHelper().getReadableDatabase();
		// Removes every row with this photo_id. Finding no matching row is not an error.
		db.delete("favorite_lst", "photo_id = ?", new String[]{Integer .toString(photo_id)});
		db.close();
	}
	
	/**
	 * 删除此专辑所有收藏
	 * @param album_id 专辑ID
	 */
	public void deleteByAlbumID(int album_id){
		db = getDbHelper().getReadableDatabase();
		// Removes all favourites for the album in one statement, whatever their photo ids.
		db.delete("favorite_lst", "album_id = ?", new String[]{Integer .toString(album_id)});
		db.close();
	}
}
