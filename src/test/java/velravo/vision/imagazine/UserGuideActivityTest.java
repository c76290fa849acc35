/*
 * Builds the guide, swipes it left page by page through Screens.swipeLeft and checks the scroll
 * offset, then checks that one more swipe starts the home screen and finishes the guide.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.started;
import static velravo.vision.imagazine.Screens.swipeLeft;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;

/**
 * The first-run guide: its pages swipe across, and a swipe past the last opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

	@Test
	public void swipingPastTheLastPageOpensTheHomeScreen() {
		Application app = RuntimeEnvironment.getApplication();
		UserGuideActivity activity = Robolectric.setupActivity(UserGuideActivity.class);
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.svg_user_guide);
		assertEquals(4, pages.getChildCount());

		for (int page = 1; page < 4; page++) {
			swipeLeft(activity);
			// Each swipe moves one full page: after the second, for example, the scroll is twice
			// the page width.
			assertEquals(page * pages.getWidth(), pages.getScrollX());
		}
		// On the last page the guide is still open and has started nothing; only a further swipe
		// leaves it.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		swipeLeft(activity);
		started(MainXiaoRenShuActivity.class);
		assertTrue(activity.isFinishing());
	}
}
