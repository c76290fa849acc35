/*
 * Persists albums in the bookshelf_master table. reverse flattens an Album into an AlbumDBBean and
 * sets fresh status, progress and download time; update stores that bean only when query finds no
 * row with its id. queryAll, query and readCursor read rows back through one fixed column order.
 * updateProgress, updateStatus, updateRead_page and correctStatus each change single columns in
 * place. Every method opens a handle into the shared db field and closes it before returning.
 */
package velravo.vision.imagazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.util.TimeUtil;

public class AlbumDB extends BaseDB {
	/**
	 * Each method reassigns this field and closes it before returning, so it holds no open
	 * connection between calls.
	 */
	private SQLiteDatabase db = null;
	
	public AlbumDB(Context context){
		super(context);
	}
	
	
	/**
	 * 解析Album
	 * @param album
	 * @return
	 */
	public AlbumDBBean reverse(Album album){
		
		AlbumDBBean albumDBbean = new AlbumDBBean();
		// album_id must be a decimal integer string. Otherwise parseInt throws
		// NumberFormatException before any other field is copied.
		albumDBbean.setAlbum_id(Integer.parseInt(album.getAlbum_id()));
		albumDBbean.setTitle(album.getTitle());
		albumDBbean.setDesc(album.getDesc());
		albumDBbean.setCover(album.getCover());
		albumDBbean.setDirection(album.getDirection());
		albumDBbean.setMusic(album.getMusic());
		
		albumDBbean.setCategory_cds(album.getCategory_cds());
		
		albumDBbean.setPublish_time(album.getPublish_time());
		albumDBbean.setPackage_file(album.getPackage_file());
		
		// The catalogue list must be non-null. Titles and pages are joined in the same order, so
		// entry i of each string describes the same item. For example, titles A and B with pages 3
		// and 7 become "A;B" and "3;7" once the trailing semicolon is cut.
		List<CateLog> catelogs = album.getCatelog_data();
		String temtitles = "";
		String pages = "";
		for(CateLog cateLog : catelogs){
			temtitles += cateLog.getTitle()+";";
			pages +=cateLog.getPage()+";";
		}
		// Any non-empty list leaves at least one semicolon, so this test fails only for an empty
		// list, which stores empty strings.
		if(temtitles.length() > 0){
			albumDBbean.setCatelog_titles(temtitles.substring(0, temtitles.length()-1));
			albumDBbean.setCatelog_pages(pages.substring(0, pages.length()-1));			
		}else{
			albumDBbean.setCatelog_titles("");
			albumDBbean.setCatelog_pages("");
		}
		
		
		List<Photo> photos = album.getPhoto_data();
		String temphotos = "";
		String photoids = "";
		// Ids and covers are joined in step, so position i in photo_ids and photo_covers refers to
		// the same photo. The photo list must be non-null.
		for(Photo photo : photos){
			photoids += photo.getId()+";";
			temphotos +=photo.getCover()+";";
		}
		if(temphotos.length() > 0){
			albumDBbean.setPhoto_ids(photoids.substring(0, photoids.length()-1));//保存photo的ids
			albumDBbean.setPhoto_covers(temphotos.substring(0, temphotos.length()-1));//保存covers
		}else{
			albumDBbean.setPhoto_ids("");
			albumDBbean.setPhoto_covers("");
		}
		
		// A new bean always starts with status 0 and progress "0.0", whatever the Album held,
		// while read_page and fullscreen are copied across.
		albumDBbean.setStatus(0);
		albumDBbean.setProgress("0.0");
		albumDBbean.setRead_page(album.getRead_page());
		albumDBbean.setDownload_time(TimeUtil.getStringDate());
		albumDBbean.setFullscreen(album.getFullscreen());
		
		return albumDBbean;
	}
	
	/**
	 * 专辑不存在时添加
	 * @param sendBean
	 * @return
	 */
	public AlbumDBBean update(Album sendBean){
		AlbumDBBean albumDBbean = reverse(sendBean);
		
		// Inserts only when the row is absent. An existing row is left unchanged, yet the freshly
		// converted bean is still returned; a failed insert returns null.
		if(query(albumDBbean.getAlbum_id()) == null){
			// query has already opened and closed its own handle, so a fresh one is opened for the
			// insert.
			db = getDbHelper().getReadableDatabase();
			db.beginTransaction();
			try{
				
				// The eighteen placeholders line up with the column list. The first value bound is
				// the Album's album_id string, not the parsed int.
				db.execSQL("insert into bookshelf_master(album_id, title, desc, direction, category_cds, cover,publish_time, package_file, music,catelog_titles, catelog_pages, photo_ids, photo_covers, download_time, status, progress, read_page,fullscreen) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {sendBean.getAlbum_id(),
								albumDBbean.getTitle(),
								albumDBbean.getDesc(),
								albumDBbean.getDirection(),
								albumDBbean.getCategory_cds(),
								albumDBbean.getCover(),
								albumDBbean.getPublish_time(),
								albumDBbean.getPackage_file(),
								albumDBbean.getMusic(),
								albumDBbean.getCatelog_titles(),
								albumDBbean.getCatelog_pages(),
								albumDBbean.getPhoto_ids(),
								albumDBbean.getPhoto_covers(),
								albumDBbean.getDownload_time(),
								albumDBbean.getStatus(),
								albumDBbean.getProgress(),
								albumDBbean.getRead_page(),
								albumDBbean.getFullscreen()
								});
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		
		return albumDBbean;
	}
	
	/**
	 * 查找所有专辑
	 * @return
	 */
	public List<AlbumDBBean> queryAll(){
		db = getDbHelper().getReadableDatabase();
		
		// Rows come back with the newest download_time first. This projection order is the index
		// order readCursor relies on.
		Cursor cursor=db.query("bookshelf_master", 
				new String[] {"album_id",
				"title",
				"desc",
				"direction",
				"category_cds",
				"cover",
				"publish_time",
				"package_file",
				"music",
				"catelog_titles",
				"catelog_pages",
				"photo_ids",
				"photo_covers",
				"download_time",
				"status",
				"progress",
				"read_page",
				"fullscreen"
				}, null, 
				null, null, null, "download_time desc");
		ArrayList<AlbumDBBean> aciton_arraylist = new ArrayList<AlbumDBBean>();
		while (cursor.moveToNext()) {
			AlbumDBBean albumDBbean = readCursor(cursor);
			aciton_arraylist.add(albumDBbean);
		}
		cursor.close();
		db.close();
		return aciton_arraylist;
	}
	
	/**
	 * Indexes 0 to 17 follow the projection shared by queryAll and query; adding or moving a
	 * column needs the same change in all three places.
	 */
	private AlbumDBBean readCursor(Cursor cursor){
		AlbumDBBean albumDBbean = new AlbumDBBean();
		albumDBbean.setAlbum_id(cursor.getInt(0));
		albumDBbean.setTitle(cursor.getString(1));
		albumDBbean.setDesc(cursor.getString(2));
		albumDBbean.setDirection(cursor.getString(3));
		albumDBbean.setCategory_cds(cursor.getString(4));
		albumDBbean.setCover(cursor.getString(5));
		albumDBbean.setPublish_time(cursor.getString(6));
		albumDBbean.setPackage_file(cursor.getString(7));
		albumDBbean.setMusic(cursor.getString(8));
		albumDBbean.setCatelog_titles(cursor.getString(9));
		albumDBbean.setCatelog_pages(cursor.getString(10));
		albumDBbean.setPhoto_ids(cursor.getString(11));
		albumDBbean.setPhoto_covers(cursor.getString(12));
		albumDBbean.setDownload_time(cursor.getString(13));
		albumDBbean.setStatus(cursor.getInt(14));
		albumDBbean.setProgress(cursor.getString(15));
		albumDBbean.setRead_page(cursor.getInt(16));
		albumDBbean.setFullscreen(cursor.getString(17));
		return albumDBbean;
	}
	
	/**
	 * 查询指定专辑
	 * @param album_id 专辑ID
	 * @return
	 */
	public AlbumDBBean query(int album_id){
		db = getDbHelper().getReadableDatabase();
		
		// Filters on album_id bound as a string and reads only the first row. When no row matches,
		// the method returns null, which update uses to decide whether to insert.
		Cursor cursor=db.query("bookshelf_master", 
				new String[] {"album_id",
				"title",
				"desc",
				"direction",
				"category_cds",
				"cover",
				"publish_time",
				"package_file",
				"music",
				"catelog_titles",
				"catelog_pages",
				"photo_ids",
				"photo_covers",
				"download_time",
				"status",
				"progress",
				"read_page",
				"fullscreen"
				}, "album_id = ?", 
				new String[]{Integer.toString(album_id)}, null, null, null);
		AlbumDBBean albumDBbean = null;
		if(cursor.moveToFirst()){
			albumDBbean = readCursor(cursor);
		}
		cursor.close();
		db.close();
		return albumDBbean;
	}
	
	/**
	 * 更新单专辑下载进度
	 * @param album_id  专辑id
	 * @param totallen 
	 * @param len
	 */
	public void updateProgress(String album_id ,long totallen,long len){
		db = getDbHelper().getReadableDatabase();
		
		// The pattern drops trailing zeros: 1 of 3 gives "33.3" and 1024 of 1024 gives "100".
		DecimalFormat df = new DecimalFormat("##.#");
		// Percentage with one decimal, e.g. len 512 of 1024 gives "50". A totallen of 0 gives "0",
		// as "∞" or "NaN" would not parse where the progress is shown.
		String progress = df.format(totallen == 0 ? 0 : (len*100.0/totallen));	
		ContentValues cv = new ContentValues();
		cv.put("progress", progress);
    	// Only the progress column changes. An album_id with no row updates nothing and raises no
    	// error.
    	db.update("bookshelf_master", cv, "album_id = ?", new String[]{album_id});
		db.close();
	}
	
	/**
	 * 更新专辑下载状态
	 * @param album_id
	 * @param status 下载状态
	 */
	public void updateStatus(String album_id, int status){
		db = getDbHelper().getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", status);
    	db.update("bookshelf_master", cv, "album_id = ?", new String[]{album_id});
		db.close();
	}
	
	/**
	 * Stores the current page in place, since reverse sets read_page only when the row is first
	 * built.
	 */
	public void updateRead_page(int album_id, int currPage){
		db = getDbHelper().getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("read_page", currPage);
    	db.update("bookshelf_master", cv, "album_id = ?", new String[]{Integer.toString(album_id)});
		db.close();
	}
	
	/**
	 * queryAll closes its own handle, so a new one is opened after it. Rows with status 1 are
	 * rewritten to 2 and rows with status 4 to 3, and all other statuses are left alone. The
	 * updates run without a transaction, so each one commits on its own.
	 */
	public void correctStatus(){
		List<AlbumDBBean> albums = queryAll();
		db = getDbHelper().getReadableDatabase();
		for(AlbumDBBean album : albums){

			if(album.getStatus() == 1){
				ContentValues cv = new ContentValues();
				cv.put("status", 2);
		    	db.update("bookshelf_master", cv, "album_id = ?", new String[]{Integer.toString(album.getAlbum_id())});
			}else if(album.getStatus() == 4){
				ContentValues cv = new ContentValues();
				cv.put("status", 3);
		    	db.update("bookshelf_master", cv, "album_id = ?", new String[]{Integer.toString(album.getAlbum_id())});
			}
		}
		db.close();
	}
	
	/**
	 * 删除专辑
	 * @param album_id 专辑ID
	 */
	public void delete(String album_id){
		db = getDbHelper().getReadableDatabase();
		// Removes only the bookshelf row; the favourite and like rows for the album sit in other
		// tables and are not touched here.
		db.delete("bookshelf_master", "album_id = ?", new String[]{album_id});
		db.close();
	}
	
	/**
	 * 删除专辑
	 * @param album 专辑
	 */
	public void delete(Album album){
		delete(album.getAlbum_id());
	}
}
