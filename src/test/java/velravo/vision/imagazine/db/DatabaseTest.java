/*
 * Checks the SQLite tables behind AlbumDB, FavoritesDB, LaudDB, AdHistoryDB and SendFailDB under
 * Robolectric, each reached through the App instance. One test reruns App.onCreate and checks how
 * the statuses of album rows are rewritten. One writes, reads and deletes rows in each table in
 * turn. One gives each table a helper whose cursor factory records every cursor, so that after the
 * queries each recorded cursor can be checked for being closed.
 */
package velravo.vision.imagazine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.bean.AdHistoryDBBean;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.db.bean.LaudDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;

/**
 * The user database: made by App at start, and the rows each table class keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Robolectric builds the application class before each test and runs its onCreate, so the cast
	 * holds and the database already exists when a test begins.
	 */
	private final App app = (App) RuntimeEnvironment.getApplication();

	@Test
	public void startCreatesTheDatabaseAndCorrectsInterruptedStatuses() {
		assertTrue(app.getDatabasePath(Constant.USER_DATABASE_NAME).isFile());
		AlbumDB albums = new AlbumDB(app);
		// Albums 101, 102 and 103 get statuses 1, 4 and 5. After the restart, 1 becomes 2, 4
		// becomes 3, and 5 is left as it was.
		int[] before = { 1, 4, 5 };
		for (int i = 0; i < before.length; i++) {
			albums.update(album(String.valueOf(101 + i)));
			albums.updateStatus(String.valueOf(101 + i), before[i]);
		}

		// The next start of the app.
		app.onCreate();
		assertEquals(2, albums.query(101).getStatus());
		assertEquals(3, albums.query(102).getStatus());
		assertEquals(5, albums.query(103).getStatus());
	}

	@Test
	public void tablesKeepAndReturnTheirRows() {
		AlbumDB albums = new AlbumDB(app);
		Album album = album("101");
		album.setTitle("first");
		albums.update(album);
		album.setTitle("second");
		// A second update on an id that already has a row leaves the stored title as first
		// written, so the read below still sees "first".
		albums.update(album);
		// The sizes 1024 and 512 give 512 / 1024 = 50 percent, kept as the text "50".
		albums.updateProgress("101", 1024, 512);
		albums.updateRead_page(101, 4);
		AlbumDBBean row = albums.query(101);
		assertEquals("first", row.getTitle());
		// The list fields are flattened into semicolon-joined columns in list order: titles "A;B",
		// pages "1;3", and photo ids made from the album id plus "01" and "03".
		assertEquals("A;B", row.getCatelog_titles());
		assertEquals("1;3", row.getCatelog_pages());
		assertEquals("10101;10103", row.getPhoto_ids());
		assertEquals("p1.png;p3.png", row.getPhoto_covers());
		// A new row starts at status 0.
		assertEquals(0, row.getStatus());
		assertEquals("50", row.getProgress());
		assertEquals(4, row.getRead_page());
		assertEquals(1, albums.queryAll().size());
		albums.delete("101");
		assertNull(albums.query(101));

		FavoritesDB favorites = new FavoritesDB(app);
		favorites.insert(favorite(10101, 101, "2026-01-01 10:00:00"));
		favorites.insert(favorite(10103, 101, "2026-01-03 10:00:00"));
		favorites.insert(favorite(10201, 102, "2026-01-02 10:00:00"));
		// queryAll orders by favorite_time from latest to earliest, which puts 10103 first, then
		// 10201, then 10101.
		assertEquals(Arrays.asList(10103, 10201, 10101), photoIds(favorites.queryAll()));
		favorites.delete(10103);
		assertEquals(Arrays.asList(10201, 10101), photoIds(favorites.queryAll()));
		// deleteByAlbumID removes only the rows of album 101, so photo 10201 of album 102 remains.
		favorites.deleteByAlbumID(101);
		assertEquals(Arrays.asList(10201), photoIds(favorites.queryAll()));

		LaudDB likes = new LaudDB(app);
		LaudDBBean like = new LaudDBBean();
		like.setAlbum_id(101);
		likes.insert(like);
		// isLauded is true only for an album that has a row.
		assertTrue(likes.isLauded(101));
		assertFalse(likes.isLauded(102));
		likes.delete(101);
		assertFalse(likes.isLauded(101));

		AdHistoryDB history = new AdHistoryDB(app);
		history.insert(adRecord(201, 1));
		history.insert(adRecord(203, 2));
		// findAll returns rows in insertion order, so the record for ad 203 is second.
		List<AdHistoryDBBean> records = history.findAll();
		assertEquals(2, records.size());
		assertEquals(2, records.get(1).getRecord_type());
		// delete takes beans as findAll returned them; the one-element sublist removes only the
		// record for ad 201.
		history.delete(records.subList(0, 1));
		assertEquals(1, history.findAll().size());
		assertEquals(203, history.findAll().get(0).getAd_id());

		SendFailDB queue = new SendFailDB(app);
		// An empty table gives an empty list rather than null.
		assertTrue(queue.findAll().isEmpty());
		queue.insert(sendFail(101, 1));
		queue.insert(sendFail(10103, 2));
		List<SendFailDBBean> sent = queue.findAll();
		assertEquals(2, sent.size());
		assertEquals(10103, sent.get(1).getAlbum_photo_id());
		assertEquals(2, sent.get(1).getSend_type());
		queue.deleteAll();
		assertTrue(queue.findAll().isEmpty());
	}

	@Test
	public void queriesCloseTheirCursors() {
		List<Cursor> cursors = new ArrayList<Cursor>();
		AlbumDB albums = watch(new AlbumDB(app), cursors);
		albums.update(album("101"));
		albums.query(101);
		albums.correctStatus();
		watch(new FavoritesDB(app), cursors).queryAll();
		watch(new LaudDB(app), cursors).isLauded(101);
		watch(new AdHistoryDB(app), cursors).findAll();
		watch(new SendFailDB(app), cursors).findAll();
		// Seven cursors are expected across the seven calls above, and the loop then requires
		// every one of them to be closed.
		assertEquals(7, cursors.size());
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	/** The table class with a helper of its own that keeps each cursor its queries open. */
	private <T extends BaseDB> T watch(T table, final List<Cursor> cursors) {
		// A new helper that has not opened the database yet is used, so the cursor factory set
		// next applies when it first opens.
		table.dbHelper = new MyDBOpenHelper(app);
		// Every cursor this helper's database creates passes through the factory, which builds the
		// ordinary SQLiteCursor and records it before returning it.
		table.dbHelper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, name, query) -> {
			Cursor cursor = new SQLiteCursor(driver, name, query);
			cursors.add(cursor);
			return cursor;
		}).build());
		return table;
	}

	private static Album album(String id) {
		Album album = new Album();
		album.setAlbum_id(id);
		album.setPackage_file(id + ".zip");
		album.setCatelog_data(Arrays.asList(cateLog("A", "1"), cateLog("B", "3")));
		// Photo ids are the album id plus "01" and "03", so album "101" gives 10101 and 10103.
		album.setPhoto_data(Arrays.asList(photo(id + "01", "p1.png"), photo(id + "03", "p3.png")));
		return album;
	}

	private static CateLog cateLog(String title, String page) {
		CateLog c = new CateLog();
		c.setTitle(title);
		c.setPage(page);
		return c;
	}

	private static Photo photo(String id, String cover) {
		Photo p = new Photo();
		p.setId(id);
		p.setCover(cover);
		return p;
	}

	private static FavoritesDBBean favorite(int photoId, int albumId, String time) {
		FavoritesDBBean f = new FavoritesDBBean();
		f.setPhoto_id(photoId);
		f.setAlbum_id(albumId);
		f.setFavorite_time(time);
		return f;
	}

	private static List<Integer> photoIds(List<FavoritesDBBean> list) {
		// An Integer array makes Arrays.asList return a List<Integer>, which compares equal to
		// Arrays.asList of the expected int values.
		Integer[] ids = new Integer[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getPhoto_id();
		}
		return Arrays.asList(ids);
	}

	private static AdHistoryDBBean adRecord(int adId, int type) {
		AdHistoryDBBean r = new AdHistoryDBBean();
		r.setAd_id(adId);
		r.setRecord_type(type);
		r.setRecord_time("2026-01-01 10:00:00");
		return r;
	}

	private static SendFailDBBean sendFail(int id, int type) {
		SendFailDBBean s = new SendFailDBBean();
		s.setAlbum_photo_id(id);
		s.setSend_type(type);
		return s;
	}
}
