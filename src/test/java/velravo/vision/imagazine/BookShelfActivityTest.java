/*
 * Exercises the bookshelf screen against the local databases and the test server. shelve writes an
 * album into the album table and then sets its download time with SQL. open starts the screen with
 * the shop id and drains the looper. cell, titles and longPress read and touch the grid's visible
 * children. The first test follows one album from a paused download, through a DownLoadService run
 * driven by a ServiceController, to the unpacking state; it then opens the album's detail, deletes
 * another album in delete mode and leaves that mode. The other tests cover the empty shelf, a
 * download of unknown length, a delete after scrolling, and the dismissed prompt.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.album;
import static velravo.vision.imagazine.Screens.record;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.tap;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.BaseDB;
import velravo.vision.imagazine.db.bean.AlbumDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.service.DownLoadService;

/**
 * The bookshelf: the downloaded albums with their states, the way to their detail, and delete mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest extends Screens.WithServer {

	/**
	 * Created fresh in setUp for each test, and used both by shelve and by the assertions that
	 * read album state back.
	 */
	private AlbumDB albums;

	@Before
	public void setUp() {
		albums = new AlbumDB(app);
	}

	@Test
	public void shelfFollowsTheDownloadsOpensTheDetailAndDeletesInDeleteMode() throws Exception {
		// Albums are listed with the newest download first, so 103, downloaded later, is cell 0
		// and 101 is cell 1, as the title order below shows.
		shelve("101", 5, "2026-12-01 08:00:00");
		shelve("103", 2, "2026-12-02 08:00:00");
		// Progress of 425 out of 1000 is shown with one decimal place, as "42.5 %".
		albums.updateProgress("103", 1000, 425);
		BookShelfActivity a = open().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_prompt).getVisibility());
		a.findViewById(R.id.btn_i_know).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_prompt).getVisibility());
		// Dismissing the prompt is stored under the bookrack key; the second test sets that key
		// beforehand to keep the prompt hidden.
		assertTrue(app.getSharedPreferences("start_mode", 0).getBoolean("bookrack", false));
		assertEquals(Arrays.asList("射雕英雄传·华山论剑", "三国演义·桃园结义"), titles(a));
		// The status-2 cell shows its progress bar and the pause icon; the status-5 cell in
		// position 1 shows no progress bar.
		View paused = cell(a, 0);
		assertEquals("42.5 %", text(paused, R.id.tv_process));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.pb_book).getVisibility());
		assertEquals(R.drawable.download_status_pause, resId(paused, R.id.iv_book_status));
		assertEquals(View.GONE, cell(a, 1).findViewById(R.id.pb_book).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_no_book).getVisibility());

		// The download goes on from the detail screen; the shelf follows its broadcasts.
		List<String> shown = record((TextView) paused.findViewById(R.id.tv_process));
		albums.updateStatus("103", 1);
		Intent resume = new Intent(app, DownLoadService.class).putExtra("id", "103")
				.putExtra("url", Constant.getUrlZip(Constant.SHOP_ID, "103", "103.zip"));
		// Start id 1 runs the download for the intent above; the same controller is used again
		// below, with start id 2, for the next service intent the shelf starts.
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, resume).create()
				.startCommand(0, 1);
		// The download runs on another thread, so the test waits for the album's status in the
		// database to reach 5 before draining the broadcasts on the looper.
		until(() -> albums.query(103).getStatus() == 5);
		shadowOf(Looper.getMainLooper()).idle();
		// The cell shows "100 %" from the last progress broadcast and then the unpacking text, in
		// that order.
		assertEquals(Arrays.asList("100 %", "展开中..."), shown.subList(shown.size() - 2, shown.size()));
		assertEquals(View.GONE, paused.findViewById(R.id.pb_book).getVisibility());
		assertEquals(View.GONE, paused.findViewById(R.id.iv_book_status).getVisibility());

		// A plain tap on the finished album opens its detail as the main album and puts that
		// album, with its two photos, on App's shared instance.
		tap(a, paused);
		Intent detail = started(AlbumDetailActivity.class);
		assertEquals(1, detail.getIntExtra("is_main", 0));
		assertEquals(Constant.SHOP_ID, detail.getStringExtra("shop_id"));
		assertEquals("射雕英雄传·华山论剑", App.getIns().getAlbum().getTitle());
		assertEquals(2, App.getIns().getAlbum().getPhoto_data().size());

		// A long press on any cell puts the whole grid into delete mode: every cell shows its
		// delete button and shakes with a rotation, and no activity is started.
		longPress(a, cell(a, 1));
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, cell(a, i).findViewById(R.id.btn_delete).getVisibility());
			assertTrue(cell(a, i).findViewById(R.id.rl_book).getAnimation() instanceof RotateAnimation);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		cell(a, 1).findViewById(R.id.btn_delete).performClick();
		// The delete button passes the removal to DownLoadService as a started-service intent;
		// running that intent is what removes album 101 from the table and from the grid.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(albums.query(101));
		assertEquals(Arrays.asList("射雕英雄传·华山论剑"), titles(a));

		GridView grid = (GridView) a.findViewById(R.id.gv_book_list);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// The point is centred across the grid and 10 pixels above its bottom edge, below the one
		// remaining cell; a tap on blank grid ends delete mode and stops the animation.
		Screens.tap(a, at[0] + grid.getWidth() / 2, at[1] + grid.getHeight() - 10);
		assertEquals(View.GONE, cell(a, 0).findViewById(R.id.btn_delete).getVisibility());
		assertNull(cell(a, 0).findViewById(R.id.rl_book).getAnimation());

		// The top-right button leads to favourites and passes on the same shop id.
		a.findViewById(R.id.tv_top_right).performClick();
		Intent favourites = started(FavoritesActivity.class);
		assertEquals(Constant.SHOP_ID, favourites.getStringExtra("shop_id"));
	}

	@Test
	public void emptyShelfShowsItsPictureAndAnUnpackingAlbumCannotBeDeleted() throws Exception {
		// Setting bookrack beforehand marks the prompt as already dismissed, so it stays hidden.
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("bookrack", true).commit();
		ActivityController<BookShelfActivity> c = open();
		BookShelfActivity a = c.get();
		assertEquals(View.GONE, a.findViewById(R.id.rl_prompt).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no_book).getVisibility());

		shelve("101", 4, "2026-12-01 08:00:00");
		shelve("102", 3, "2026-11-01 08:00:00");
		// Pause then resume reloads the shelf from the table, which is how the two albums shelved
		// after opening appear.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.iv_no_book).getVisibility());
		// Album 101, with status 4 and the newer download time, is cell 0 and shows the unpacking
		// text.
		assertEquals("展开中...", text(cell(a, 0), R.id.tv_process));
		// In delete mode the unpacking album in cell 0 gets no delete button, while cell 1 does.
		longPress(a, cell(a, 1));
		assertEquals(View.GONE, cell(a, 0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, cell(a, 1).findViewById(R.id.btn_delete).getVisibility());

		// A tap on the top bar ends delete mode too.
		a.findViewById(R.id.rl_top_bar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, cell(a, 1).findViewById(R.id.btn_delete).getVisibility());
		assertNull(cell(a, 1).findViewById(R.id.rl_book).getAnimation());
	}

	@Test
	public void progressBeforeTheFileLengthIsKnownShowsZero() throws Exception {
		shelve("103", 1, "2026-12-02 08:00:00");
		// With a file length of 0 the share cannot be divided out; the cell must read "0 %" both
		// before and after a progress broadcast.
		albums.updateProgress("103", 0, 0);
		BookShelfActivity a = open().get();
		assertEquals("0 %", text(cell(a, 0), R.id.tv_process));
		// The broadcast uses the action and extras the shelf listens for.
		app.sendBroadcast(new Intent("velravo.vision.imagazine.download").putExtra("status", 1)
				.putExtra("data", new ProcessItem(100, 0, "103")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 %", text(cell(a, 0), R.id.tv_process));
	}

	/** On a short screen the grid scrolls; a cell that comes into view in delete mode deletes its own album. */
	@Test
	@Config(qualifiers = "h320dp")
	public void aDeleteAfterScrollingRemovesTheAlbumTapped() throws Exception {
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("bookrack", true).commit();
		// Eight finished albums overfill a screen only 320dp tall, so the grid has room to scroll.
		for (int i = 1; i <= 8; i++) {
			shelve("10" + i, 5, "2026-12-0" + i + " 08:00:00");
		}
		BookShelfActivity a = open().get();
		GridView grid = (GridView) a.findViewById(R.id.gv_book_list);
		longPress(a, cell(a, 0));
		// Scrolling by one cell height plus 20 pixels brings new rows into view after delete mode
		// began.
		grid.scrollListBy(cell(a, 0).getHeight() + 20);
		shadowOf(Looper.getMainLooper()).idle();
		int last = grid.getLastVisiblePosition();
		AlbumDBBean tapped = (AlbumDBBean) grid.getItemAtPosition(last);
		// getChildAt counts from the first visible position, so the subtraction turns the last
		// visible position into a child index.
		cell(a, last - grid.getFirstVisiblePosition()).findViewById(R.id.btn_delete).performClick();
		// The service intent carries the album id as a string, and it must be the album at the
		// tapped position.
		assertEquals(Integer.toString(tapped.getAlbum_id()), shadowOf(app).getNextStartedService().getStringExtra("id"));
	}

	@Test
	public void aDismissedPromptLeavesNoViewForTheNextOne() throws Exception {
		BookShelfActivity a = open().get();
		a.findViewById(R.id.btn_i_know).performClick();
		// After a dismissal, showing a prompt with a fresh view must leave the container with only
		// that one child.
		a.showPromptMsg(new View(a));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.rl_prompt)).getChildCount());
	}

	/** Puts the album on the shelf as the detail screen does, with this status and download time. */
	private void shelve(String id, int status, String time) throws Exception {
		albums.update(album(id));
		albums.updateStatus(id, status);
		// The download time is written straight into bookshelf_master because it sets the shelf
		// order, and each caller chooses it.
		SQLiteDatabase db = new BaseDB(app).getDbHelper().getWritableDatabase();
		db.execSQL("update bookshelf_master set download_time = ? where album_id = ?", new Object[] { time, id });
		db.close();
	}

	/** The shelf as the home screen opens it. */
	private ActivityController<BookShelfActivity> open() {
		Intent intent = new Intent(app, BookShelfActivity.class).putExtra("shop_id", Constant.SHOP_ID);
		ActivityController<BookShelfActivity> c = Robolectric.buildActivity(BookShelfActivity.class, intent).setup();
		// Draining the main looper lets work posted during setup finish before the caller reads
		// the grid.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static View cell(Activity a, int i) {
		// The index counts visible children, not adapter positions; the tests that do not scroll
		// treat the two as the same.
		return ((GridView) a.findViewById(R.id.gv_book_list)).getChildAt(i);
	}

	private static List<String> titles(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.gv_book_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(text(grid.getChildAt(i), R.id.tv_book));
		}
		return titles;
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates are used because the events are dispatched to the activity, not to
		// the view.
		float x = at[0] + v.getWidth() / 2;
		float y = at[1] + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap timeout plus the long-press timeout, with 100 ms to spare, makes
		// the grid see a long press rather than a tap; the up event is stamped at that same
		// moment.
		long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
