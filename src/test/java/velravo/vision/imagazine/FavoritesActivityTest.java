/*
 * Tests the favourites grid against kept pages of one unpacked album. setUp clears storage and
 * unpacks album 101, keep inserts a favourites row pointing at one of that album's page covers,
 * and open starts the screen with the shop id. The grid is filled from a loader thread, so the
 * grid helper waits until both the adapter and the laid-out children reach the expected count. tap
 * and longPress send touch events to a cell's centre and differ only in how long the finger is
 * held.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.service.DownLoadService;

/**
 * The favourites grid, opened from the bookshelf's "收藏" on pages kept from an unpacked album.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends Screens.WithServer {

	@Before
	public void setUp() throws Exception {
		Screens.emptyStorage();
		Screens.unpack(app, "101");
	}

	@Test
	public void gridShowsTheKeptPagesNewestFirstOpensAndDeletesThem() throws Exception {
		// The later favourite time comes first, so 10103 is at position 0 although it was kept
		// second.
		keep(10102, 2, "2026-12-01 10:00:00");
		keep(10103, 3, "2026-12-02 10:00:00");
		FavoritesActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_prompt).getVisibility());
		assertEquals(R.drawable.img_prompt_delete_favorite, resId(a, R.id.iv_prompt));
		a.findViewById(R.id.btn_i_know).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_prompt).getVisibility());
		// Dismissing the prompt is stored under the collection key, which the second test sets
		// beforehand to skip the prompt.
		assertTrue(app.getSharedPreferences("start_mode", 0).getBoolean("collection", false));

		GridView grid = grid(a, 2);
		assertEquals("收藏", text(a, R.id.tv_top_title));
		assertEquals(Arrays.asList(10103, 10102), Arrays.asList(item(grid, 0).getPhoto_id(), item(grid, 1).getPhoto_id()));
		// The covers load on threads, from the unpacked album.
		String covers = new File(DownLoadService.FILE_DIR, "101/cover").getAbsolutePath();
		// Each expected path joins the album's cover folder with the photo_cover that keep stored,
		// so page 3 is read from p3.png.
		until(() -> (covers + "/p3.png").equals(cover(grid, 0)) && (covers + "/p2.png").equals(cover(grid, 1)));

		tap(grid, 0);
		Intent page = started(FavoritesDetailActivity.class);
		// Every extra comes from the tapped row or its album: album and photo ids as strings, the
		// page number as an int, the cover name, the fullscreen and direction strings, and the
		// shop id.
		assertEquals(Arrays.<Object>asList("101", "10103", 3, "p3.png", "0", "1", Constant.SHOP_ID),
				Arrays.<Object>asList(page.getStringExtra("album_id"), page.getStringExtra("photo_id"), page.getIntExtra("page_number", 0),
						page.getStringExtra("photo_cover"), page.getStringExtra("fullscreen"), page.getStringExtra("direction"),
						page.getStringExtra("shop_id")));

		// A long press starts delete mode on every cell and must not also open the page.
		longPress(grid, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());
		// After the first cell is deleted the adapter refills, so 10102 moves to position 0 and
		// the grid is not yet empty.
		grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new FavoritesDB(app).queryAll().size());
		assertEquals(10102, item(grid, 0).getPhoto_id());
		assertEquals(View.GONE, a.findViewById(R.id.iv_no_favorites).getVisibility());
		grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new FavoritesDB(app).queryAll().isEmpty());
		// The empty picture appears only once the last favourite is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no_favorites).getVisibility());
		// No shaking cell is left drawn over the empty grid.
		List<?> drawn = ReflectionHelpers.getField(grid, "mDisappearingChildren");
		assertTrue(drawn == null || drawn.isEmpty());
	}

	@Test
	public void deleteModeEndsOnATapOrABlankTapAndOpensNothing() throws Exception {
		app.getSharedPreferences("start_mode", 0).edit().putBoolean("collection", true).commit();
		keep(10101, 1, "2026-12-01 10:00:00");
		FavoritesActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.rl_prompt).getVisibility());
		GridView grid = grid(a, 1);
		longPress(grid, 0);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		// In delete mode, a tap on a cell ends the mode and does not open the page.
		tap(grid, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());

		// Below the last row is blank.
		longPress(grid, 0);
		// A 50 ms touch at x 10, 5 pixels above the grid's bottom edge, ends delete mode just as a
		// tap on a cell does.
		long t = SystemClock.uptimeMillis();
		float y = grid.getHeight() - 5;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		// Once delete mode is over, the same tap opens the page again.
		tap(grid, 0);
		started(FavoritesDetailActivity.class);
	}

	@Test
	public void noKeptPagesShowsTheEmptyPicture() throws Exception {
		FavoritesActivity a = open();
		// Waiting for zero cells makes sure the loader has finished before the empty picture is
		// checked.
		grid(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no_favorites).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** A page of album 101 kept as the reader keeps it. */
	private void keep(int photoId, int page, String time) {
		FavoritesDBBean bean = new FavoritesDBBean();
		bean.setPhoto_id(photoId);
		bean.setAlbum_id(101);
		bean.setPage_number(page);
		// The cover name follows the page number, which the expected cover paths and detail extras
		// rely on.
		bean.setPhoto_cover("p" + page + ".png");
		bean.setFavorite_time(time);
		new FavoritesDB(app).insert(bean);
	}

	/** The grid as the bookshelf's "收藏" opens it. */
	private FavoritesActivity open() {
		Intent intent = new Intent(app, FavoritesActivity.class).putExtra("shop_id", Constant.SHOP_ID);
		return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
	}

	/** The grid once its loader thread has filled it with the given number of cells. */
	private static GridView grid(Activity a, int cells) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.gv_favorites_list);
		// All three checks are needed, because the adapter can be set before it holds the rows and
		// the children appear only after layout.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells && grid.getChildCount() == cells);
		return grid;
	}

	private static FavoritesDBBean item(GridView grid, int position) {
		return (FavoritesDBBean) grid.getAdapter().getItem(position);
	}

	/** The file the cell's picture was read from. */
	private static String cover(GridView grid, int position) {
		ImageView iv = (ImageView) grid.getChildAt(position).findViewById(R.id.iv_favorites);
		// Robolectric's bitmap shadow keeps the path a bitmap was decoded from, so the picture can
		// be matched to its cover file.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	private static void tap(GridView grid, int position) {
		touch(grid, position, 50);
	}

	private static void longPress(GridView grid, int position) {
		// Long-press timeout plus 200 ms is safely past the long-press threshold, while the 50 ms
		// of a tap stays under it.
		touch(grid, position, ViewConfiguration.getLongPressTimeout() + 200);
	}

	/** A finger held on the cell for the given time. */
	private static void touch(GridView grid, int position, long millis) {
		View cell = grid.getChildAt(position);
		// A cell's left and top are relative to the grid, which matches events dispatched straight
		// to the grid.
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
		// The 300 ms idle after lifting lets the click or delete-mode change the grid posts run
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
