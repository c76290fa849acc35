package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.server.MagazineServer;
import velravo.vision.imagazine.widget.PageTurnView;

/**
 * The online preview of an album's sample pictures, opened from the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

	private MagazineServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = MagazineServer.startAsProxy();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void swipesTurnTheSamplePagesATapTogglesTheBarAndBackCloses() throws Exception {
		AlbumDetailActivity detail = AlbumDetailActivityTest.open(AlbumDetailActivityTest.album("101"), 0);
		detail.findViewById(R.id.btn_preview).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AlbumPreviewActivity.class.getName(), intent.getComponent().getClassName());
		AlbumPreviewActivity a = Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().get();
		ImageView image = (ImageView) a.findViewById(R.id.iv_image);
		View preview = a.findViewById(R.id.iv_preview);
		View pageTurn = pageTurnView(a);
		assertEquals("1 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
		Launch.until(() -> image.getDrawable() instanceof BitmapDrawable);
		Object first = image.getDrawable();
		// The first-use tip holds the swipes until it is dismissed.
		swipe(a, 0.9f, 0.15f);
		assertEquals("1 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
		a.findViewById(R.id.btn_i_know).performClick();

		swipe(a, 0.9f, 0.15f);
		assertEquals("2 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
		assertEquals(View.VISIBLE, preview.getVisibility());
		Launch.until(() -> image.getDrawable() != first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, pageTurn.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, pageTurn.getVisibility());
		assertEquals(View.GONE, preview.getVisibility());
		swipe(a, 0.9f, 0.15f);
		assertEquals("3 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
		swipe(a, 0.9f, 0.15f);
		assertEquals("3 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
		swipe(a, 0.1f, 0.85f);
		assertEquals("2 / 3", AlbumDetailActivityTest.text(a, R.id.tv_pageindex));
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

	private static View pageTurnView(Activity a) {
		ViewGroup root = (ViewGroup) a.findViewById(R.id.rl_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof PageTurnView) {
				return root.getChildAt(i);
			}
		}
		throw new AssertionError("no page-turn view");
	}

	/** A quick horizontal swipe of a finger across the middle, between the fractions of the width. */
	private static void swipe(Activity a, float from, float to) {
		View decor = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		int y = decor.getHeight() / 2;
		int w = decor.getWidth();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
		for (int i = 1; i <= 5; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 5), y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * to, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap in the middle of the page, then the 1.5 s until a second tap is no double tap. */
	private static void tap(Activity a) {
		View decor = a.getWindow().getDecorView();
		AlbumDetailActivityTest.tap(a, decor.getWidth() / 2, decor.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}
}
