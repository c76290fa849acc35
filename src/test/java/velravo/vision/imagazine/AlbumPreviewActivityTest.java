/*
 * Tests the album preview screen under Robolectric, reached the way a user reaches it: from the
 * detail screen of album 101 through its preview button. Gestures and polling come from the
 * Screens helpers; the "n / 3" page index is the check that a page turned or stayed. The main
 * looper is moved on by fixed times, because the page-turn view and the loading overlay are still
 * shown just after a turn and gone a second later. Each assertion therefore comes after the idle
 * it depends on.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.album;
import static velravo.vision.imagazine.Screens.buildStarted;
import static velravo.vision.imagazine.Screens.swipe;
import static velravo.vision.imagazine.Screens.text;
import static velravo.vision.imagazine.Screens.until;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.widget.PageTurnView;

/**
 * The online preview of an album's sample pictures, opened from the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest extends Screens.WithServer {

	@Test
	public void swipesTurnTheSamplePagesATapTogglesTheBarAndBackCloses() throws Exception {
		AlbumDetailActivity detail = AlbumDetailActivityTest.open(album("101"), 0);
		detail.findViewById(R.id.btn_preview).performClick();
		AlbumPreviewActivity a = buildStarted(AlbumPreviewActivity.class);
		ImageView image = (ImageView) a.findViewById(R.id.iv_image);
		View preview = a.findViewById(R.id.iv_preview);
		View pageTurn = pageTurnView(a);
		assertEquals("1 / 3", text(a, R.id.tv_pageindex));
		// Waits for the first sample to arrive as a bitmap, then keeps that drawable so that a
		// later check can tell, by identity, that the second page's picture replaced it.
		until(() -> image.getDrawable() instanceof BitmapDrawable);
		Object first = image.getDrawable();
		// The first-use tip holds the swipes until it is dismissed.
		swipe(a, 0.9f, 0.15f);
		// The swipe made while the tip is shown leaves the index on page 1.
		assertEquals("1 / 3", text(a, R.id.tv_pageindex));
		a.findViewById(R.id.btn_i_know).performClick();

		// A swipe from 0.9 to 0.15 turns forward, as this index shows; the reverse stroke, 0.1 to
		// 0.85, turns back.
		swipe(a, 0.9f, 0.15f);
		assertEquals("2 / 3", text(a, R.id.tv_pageindex));
		// The overlay is shown straight after the turn and is checked again once the turn has had
		// 1.3 s.
		assertEquals(View.VISIBLE, preview.getVisibility());
		until(() -> image.getDrawable() != first);
		// At 300 ms the turn is still on screen; after one more second both the page-turn view and
		// the overlay are gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, pageTurn.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, pageTurn.getVisibility());
		assertEquals(View.GONE, preview.getVisibility());
		swipe(a, 0.9f, 0.15f);
		assertEquals("3 / 3", text(a, R.id.tv_pageindex));
		// On the last page a further forward swipe stays at "3 / 3": turning does not wrap round.
		swipe(a, 0.9f, 0.15f);
		assertEquals("3 / 3", text(a, R.id.tv_pageindex));
		swipe(a, 0.1f, 0.85f);
		assertEquals("2 / 3", text(a, R.id.tv_pageindex));
		// The backward turn animates as well, and it is given its full time so that the bar's own
		// timer is checked from a quiet screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, pageTurn.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The bar hides by itself after 3 s; a tap shows it, a later tap hides it.
		View bar = a.findViewById(R.id.rl_topbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, bar.getVisibility());
		tap(a);
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(a);
		assertEquals(View.GONE, bar.getVisibility());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** The page's picture can be taken after each page turn, forward and back, and while it animates. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePageCanBeCapturedAfterEachPageTurn() throws Exception {
		AlbumDetailActivityTest.open(album("101"), 0).findViewById(R.id.btn_preview).performClick();
		AlbumPreviewActivity a = buildStarted(AlbumPreviewActivity.class);
		a.findViewById(R.id.btn_i_know).performClick();
		ImageView image = (ImageView) a.findViewById(R.id.iv_image);
		until(() -> image.getDrawable() instanceof BitmapDrawable);
		// Each pair is one swipe, forward first and then back; each is captured mid-turn and again
		// after 300 ms, with a second to finish before the next.
		for (float[] s : new float[][] { { 0.9f, 0.15f }, { 0.1f, 0.85f } }) {
			swipe(a, s[0], s[1]);
			draw(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			draw(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// One turn forward and one back bring the preview to the first page again.
		assertEquals("1 / 3", text(a, R.id.tv_pageindex));
	}

	/** Takes the page's picture from its drawing cache, as a screenshot tool does, and draws it. */
	private static void draw(Activity a) {
		View page = a.findViewById(R.id.rl_image);
		// The cache is built before it is read; if no bitmap came back, the getWidth call would
		// throw and fail the test.
		page.buildDrawingCache();
		Bitmap shot = page.getDrawingCache();
		// Drawing into a fresh ARGB_8888 bitmap of the same size uses the pixels the way a
		// screenshot tool would; native graphics mode makes these real bitmaps.
		new Canvas(Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888)).drawBitmap(shot, 0, 0, null);
	}

	/**
	 * Returns the first direct child of rl_root that is a PageTurnView; if there is none, the
	 * AssertionError fails the test.
	 */
	private static View pageTurnView(Activity a) {
		ViewGroup root = (ViewGroup) a.findViewById(R.id.rl_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof PageTurnView) {
				return root.getChildAt(i);
			}
		}
		throw new AssertionError("no page-turn view");
	}

	/** A tap in the middle of the page, then the 1.5 s until a second tap is no double tap. */
	private static void tap(Activity a) {
		View decor = a.getWindow().getDecorView();
		// The tap goes to the middle of the decor view, so it lands on the page and not on the top
		// bar.
		Screens.tap(a, decor.getWidth() / 2, decor.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}
}
