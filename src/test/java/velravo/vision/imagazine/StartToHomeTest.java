/*
 * Runs the whole launch with Launch.run against a proxy server started here, since this class does
 * not extend the shared server base, and checks the home grid's titles in order. The server is
 * stopped in finally so that a failed assertion does not leave it running.
 */
package velravo.vision.imagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.server.MagazineServer;

/**
 * The start from the launcher reaches the home screen, which shows the server's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {

	@Test
	public void launcherStartReachesTheHomeScreenWithTheServersAlbums() throws Exception {
		MagazineServer server = MagazineServer.startAsProxy();
		try {
			Activity home = Launch.run(RuntimeEnvironment.getApplication(), false);
			assertTrue(home instanceof MainXiaoRenShuActivity);
			assertEquals(Arrays.asList("三国演义·桃园结义", "西游记·大闹天宫", "射雕英雄传·华山论剑", "小兵张嘎", "地道战", "孟姜女"),
					Screens.titles((GridView) home.findViewById(R.id.gv_album)));
		} finally {
			server.stop();
		}
	}
}
