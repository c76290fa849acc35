/*
 * Drives the search screen through its result grid: open builds the activity from an explicit
 * intent, and search types a word into the box, sends the key's down and up events, runs the main
 * looper and hands back the grid. Results come from the server the base class provides, so each
 * test waits with until for the adapter to reach a count and then idles the looper so rows are
 * bound before they are read. One album is also put on the local shelf to show that a match kept
 * there carries its stored status and progress.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.loading;
import static velravo.vision.imagazine.Screens.panel;
import static velravo.vision.imagazine.Screens.pullUp;
import static velravo.vision.imagazine.Screens.resId;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.tapItem;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.tip;
import static velravo.vision.imagazine.Screens.titles;
import static velravo.vision.imagazine.Screens.until;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.server.MagazineServer;

/**
 * The search screen: a word lists the matching albums with their shelf status, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends Screens.WithServer {

	@Test
	public void wordListsTheMatchingAlbumsWithTheirShelfStatus() throws Exception {
		// Album 102 is on the shelf, its download paused half way.
		Album album = new Album();
		// Album 102 is saved with empty catalog and photo lists, then given status 2 and the
		// progress numbers 200 and 100; its row later reads 50 %, half of 200.
		album.setAlbum_id("102");
		album.setTitle("西游记·大闹天宫");
		album.setCover("cover.png");
		album.setCatelog_data(new ArrayList<CateLog>());
		album.setPhoto_data(new ArrayList<Photo>());
		AlbumDB shelf = new AlbumDB(app);
		shelf.update(album);
		shelf.updateStatus("102", 2);
		shelf.updateProgress("102", 200, 100);

		SearchActivity search = open();
		// This word matches two albums; the shelf copy of 102 comes first with its stored status,
		// and the other is new.
		GridView grid = search(search, "山", KeyEvent.KEYCODE_ENTER);
		until(() -> grid.getAdapter().getCount() > 0);
		// A filled adapter is not enough: idling lets the rows be bound before getChildAt reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("西游记·大闹天宫", "射雕英雄传·华山论剑"), titles(grid));
		View paused = grid.getChildAt(0);
		assertEquals("西游记·大闹天宫", text(paused, R.id.tv_book));
		assertEquals(R.drawable.download_status_pause, resId(paused, R.id.iv_book_status));
		assertEquals("50 %", text(paused, R.id.tv_process));
		assertEquals(50, ((ProgressBar) paused.findViewById(R.id.pb_book)).getProgress());
		View fresh = grid.getChildAt(1);
		// An album not on the shelf shows the new-download picture and no progress bar.
		assertEquals(R.drawable.download_status_new, resId(fresh, R.id.iv_book_status));
		assertEquals(View.GONE, fresh.findViewById(R.id.pb_book).getVisibility());

		// Tapping the second row opens the detail screen with is_main 2 and the shop id, and makes
		// album 103 the app's current album.
		tapItem(grid, 1);
		Intent detail = started(AlbumDetailActivity.class);
		assertEquals(2, detail.getIntExtra("is_main", -1));
		assertEquals(Constant.SHOP_ID, detail.getStringExtra("shop_id"));
		assertEquals("103", App.getIns().getAlbum().getAlbum_id());
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		SearchActivity search = open();
		// The search key works like enter; this word's first page holds six albums.
		GridView grid = search(search, "。", KeyEvent.KEYCODE_SEARCH);
		until(() -> grid.getAdapter().getCount() == 6);
		shadowOf(Looper.getMainLooper()).idle();
		// Two pull-ups are made before waiting; the grid must then grow from six to eight, with
		// the new titles appended after the first page.
		pullUp(search, grid);
		pullUp(search, grid);
		until(() -> grid.getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("海底两万里", "守株待兔"), titles(grid).subList(6, 8));
	}

	@Test
	public void aFailedPullUpIsAskedAgainOnTheNextOne() throws Exception {
		SearchActivity search = open();
		GridView grid = search(search, "。", KeyEvent.KEYCODE_SEARCH);
		until(() -> grid.getAdapter().getCount() == 6);
		shadowOf(Looper.getMainLooper()).idle();
		// With the server stopped the pull-ups fail, and the screen tips NETWORK_BAD.
		server.stop();
		pullUp(search, grid);
		pullUp(search, grid);
		until(() -> Constant.NETWORK_BAD.equals(tip(search)));
		server = MagazineServer.startAsProxy();
		// With the server back, one pull-up gives exactly eight rows, so the page that failed is
		// asked for again rather than skipped.
		pullUp(search, grid);
		until(() -> grid.getAdapter().getCount() == 8);
	}

	@Test
	public void progressBeforeTheFileLengthIsKnownShowsZero() throws Exception {
		SearchActivity search = open();
		GridView grid = search(search, "西游", KeyEvent.KEYCODE_ENTER);
		until(() -> grid.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A download broadcast for album 102 with status 1 carries a ProcessItem of 100 and 0;
		// with the length not yet known the row must read 0 %.
		app.sendBroadcast(new Intent("velravo.vision.imagazine.download").putExtra("status", 1)
				.putExtra("data", new ProcessItem(100, 0, "102")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 %", text(grid.getChildAt(0), R.id.tv_process));
	}

	@Test
	public void blankWordTipsAndNoMatchOrNoNetworkShowsNoResults() throws Exception {
		SearchActivity search = open();
		// A word of only spaces is refused with a tip, and no loading is shown.
		GridView grid = search(search, "  ", KeyEvent.KEYCODE_ENTER);
		assertEquals("关键字不能为空", tip(search));
		assertFalse(loading(search, R.id.rl_album));

		search(search, "火星", KeyEvent.KEYCODE_ENTER);
		until(() -> panel(search, R.id.rl_album) != null);
		// The no-result panel text keeps its trailing space, so the comparison includes it.
		assertEquals("无搜索结果 ", panel(search, R.id.rl_album));
		assertEquals(0, grid.getAdapter().getCount());

		// A new word hides the panel; without a network it comes back with a tip.
		search(search, "西游", KeyEvent.KEYCODE_ENTER);
		until(() -> grid.getAdapter().getCount() == 1);
		assertNull(panel(search, R.id.rl_album));
		// Taking the network away makes the next search empty the grid, show the no-result panel
		// and tip CHECK_NETCONNECTION at once, without any waiting.
		Screens.network(null);
		search(search, "山", KeyEvent.KEYCODE_ENTER);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("无搜索结果 ", panel(search, R.id.rl_album));
		assertEquals(Constant.CHECK_NETCONNECTION, tip(search));
	}

	/** Opens the search as the home screen's title does. */
	private SearchActivity open() {
		// setup takes the activity through create, start and resume, so the box and grid are ready
		// for input.
		return Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
	}

	/** Types the word into the box and presses the key; returns the result grid. */
	private static GridView search(SearchActivity search, String word, int key) {
		EditText box = (EditText) search.findViewById(R.id.et_search);
		box.setText(word);
		// A full key press, down then up, is sent before idling so that whatever the key triggers
		// runs before the grid is returned.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) search.findViewById(R.id.gv_album);
	}
}
