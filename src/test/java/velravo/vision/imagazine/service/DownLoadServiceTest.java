/*
 * Exercises DownLoadService end to end. Each test writes an album row, sends start intents through
 * one ServiceController, and waits on the statuses and ProcessItem progress that the receiver
 * registered in setUp collects from the service's broadcasts. MagazineServer serves the zip as the
 * HTTP proxy. The pause, delete and destroy tests point http.proxyPort at a slow socket from
 * Screens.slowServer instead, so the transfer is still running when the service is told to stop,
 * and they put the port back before asserting. Results are read from the album table, the
 * send-fail queue, the unpacked files under FILE_DIR, and the zip and its .info file in ZIP_DIR.
 */
package velravo.vision.imagazine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vision.imagazine.Screens.slowServer;
import static velravo.vision.imagazine.Screens.until;
import static velravo.vision.imagazine.server.MagazineServer.readAll;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.CateLog;
import velravo.vision.imagazine.bean.Photo;
import velravo.vision.imagazine.db.AlbumDB;
import velravo.vision.imagazine.db.FavoritesDB;
import velravo.vision.imagazine.db.SendFailDB;
import velravo.vision.imagazine.db.bean.FavoritesDBBean;
import velravo.vision.imagazine.db.bean.SendFailDBBean;
import velravo.vision.imagazine.download.ProcessItem;
import velravo.vision.imagazine.server.MagazineServer;

/**
 * Downloads, pauses, unpacks and deletes albums through DownLoadService, fed by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

	/** ZIP_FILE_DIR of the service (private), next to FILE_DIR. */
	private static final File ZIP_DIR = new File(DownLoadService.FILE_DIR.getParentFile(), "packege");

	/**
	 * A fresh server is started for each test and stopped in tearDown.
	 */
	private MagazineServer server;
	private Application app;
	private AlbumDB albumDB;
	/**
	 * Created by the first send and reused by later ones, so every intent of a test reaches the
	 * same running service.
	 */
	private ServiceController<DownLoadService> service;
	/**
	 * Statuses are kept in arrival order with repeats; assertions that care only about the order
	 * of distinct values collapse repeats through a LinkedHashSet.
	 */
	private final List<Integer> statuses = new ArrayList<Integer>();
	/**
	 * Only broadcasts that carry a "data" extra add an entry here.
	 */
	private final List<ProcessItem> progress = new ArrayList<ProcessItem>();

	@Before
	public void setUp() throws Exception {
		// The tests later set http.proxyPort back to server.getPort(), so the zip URLs reach this
		// server through the JVM proxy setting.
		server = MagazineServer.startAsProxy();
		app = RuntimeEnvironment.getApplication();
		albumDB = new AlbumDB(app);
		// A broadcast without a "status" extra is recorded as 0.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getIntExtra("status", 0));
				if (intent.hasExtra("data")) {
					progress.add((ProcessItem) intent.getParcelableExtra("data"));
				}
			}
		}, new IntentFilter(DownLoadService.DOWNLOADINFO_BROADCAST));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadsUnpacksAndCountsAnAlbum() throws Exception {
		int before = server.getDownloadCount("101");
		download("101", "101.zip", 5);

		// Progress broadcasts repeat status 1, so repeats are collapsed before the distinct order
		// 1, 3, 4, 5 is compared.
		assertEquals(Arrays.asList(1, 3, 4, 5), new ArrayList<Integer>(new LinkedHashSet<Integer>(statuses)));
		ProcessItem last = progress.get(progress.size() - 1);
		assertEquals("101", last.getId());
		// The last progress item reports the whole file as received.
		assertEquals(last.getFileLength(), last.getCurrLength());
		// The zip is unpacked under FILE_DIR/101, with a folder for each page number.
		assertTrue(new File(DownLoadService.FILE_DIR, "101/1/index.html").isFile());
		assertTrue(new File(DownLoadService.FILE_DIR, "101/3/image/page3.png").isFile());
		assertEquals(5, albumDB.query(101).getStatus());
		assertEquals("100", albumDB.query(101).getProgress());
		// The count reaches the server while the test runs on, so it is polled for rather than
		// read once.
		until(() -> server.getDownloadCount("101") == before + 1);
		// The send-fail queue stays empty when the count went through.
		assertTrue(new SendFailDB(app).findAll().isEmpty());
		// The zip is removed 3 s after the unpack.
		assertTrue(new File(ZIP_DIR, "101.zip").isFile());
		// Idling the main looper for 3 s runs the delayed removal of the zip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(new File(ZIP_DIR, "101.zip").exists());
	}

	@Test
	public void countThatCannotBeSentIsQueued() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the count is not sent and is queued instead with send type 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		int before = server.getDownloadCount("101");
		download("101", "101.zip", 5);
		assertEquals(before, server.getDownloadCount("101"));
		assertQueued(101);

		// An album the server does not know: it refuses the count.
		shadowOf(cm).setActiveNetworkInfo(network);
		// Row 999 downloads the same 101 zip, so only the count step differs. The queue then holds
		// 101 and 999 in insertion order.
		albumDB.update(album("999", "101.zip"));
		send("999", url("101.zip"), null);
		until(() -> new SendFailDB(app).findAll().size() == 2);
		assertQueued(101, 999);
	}

	@Test
	public void pausedDownloadResumesFromTheBytesOnDisk() throws Exception {
		// The whole zip is fetched first through the normal proxy, so the slow socket can serve
		// the same bytes.
		byte[] zip = readAll(new URL(url("101.zip")).openStream());
		// More than one 8 KB read at once, then a trickle: the stop lands mid-way.
		ServerSocket slow = slowServer(zip, 9000);
		// Every request for the zip now goes to the slow socket.
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		albumDB.update(album("101", "101.zip"));
		albumDB.updateStatus("101", 1);
		send("101", url("101.zip"), null);
		// Waiting for status 1 makes sure the transfer has begun before the stop is sent.
		until(() -> statuses.contains(1));

		// As AlbumDetailActivity pauses: status 2 first, then isStop.
		albumDB.updateStatus("101", 2);
		send("101", url("101.zip"), "isStop");
		File part = new File(ZIP_DIR, "101.zip");
		File info = new File(ZIP_DIR, "101.zip.info");
		// The pause has finished once the .info file holds exactly the part file's length as text;
		// it is polled because another thread writes it.
		until(() -> info.exists() && new String(Files.readAllBytes(info.toPath())).equals(String.valueOf(part.length())));
		slow.close();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		long kept = part.length();
		// A part shorter than the zip shows the stop landed before the end.
		assertTrue(kept < zip.length);
		assertEquals(2, albumDB.query(101).getStatus());
		// While paused, no status other than 1 was broadcast.
		assertEquals(Arrays.asList(1), new ArrayList<Integer>(new LinkedHashSet<Integer>(statuses)));

		statuses.clear();
		progress.clear();
		albumDB.updateStatus("101", 1);
		send("101", url("101.zip"), null);
		until(() -> statuses.contains(5));
		// Every progress item after the resume is at least the kept length, so the transfer went
		// on from the bytes on disk rather than from zero.
		for (ProcessItem p : progress) {
			assertTrue(p.getCurrLength() >= kept);
		}
		// The .info file is removed once the download completes.
		assertFalse(info.exists());
		assertTrue(new File(DownLoadService.FILE_DIR, "101/3/index.html").isFile());
		assertEquals(5, albumDB.query(101).getStatus());
	}

	@Test
	public void deleteWhileDownloadingLeavesNothingBehind() throws Exception {
		ServerSocket slow = slowServer(readAll(new URL(url("101.zip")).openStream()), 9000);
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		download("101", "101.zip", 1);
		// The delete reaches the service while the slow transfer is still running.
		send("101", null, "isDelete");
		// The download sees the stop with the next byte, 50 ms on.
		Thread.sleep(300);
		slow.close();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Neither the row nor any file in ZIP_DIR whose name starts with "101." is left.
		assertNull(albumDB.query(101));
		assertEquals(Arrays.asList(), Arrays.asList(ZIP_DIR.list((dir, name) -> name.startsWith("101."))));
	}

	@Test
	public void destroyStopsTheRunningDownload() throws Exception {
		ServerSocket slow = slowServer(readAll(new URL(url("101.zip")).openStream()), 9000);
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		download("101", "101.zip", 1);
		// Destroying the service mid-transfer must record the part length in the .info file, as a
		// pause does.
		service.destroy();
		File part = new File(ZIP_DIR, "101.zip");
		File info = new File(ZIP_DIR, "101.zip.info");
		until(() -> info.exists() && new String(Files.readAllBytes(info.toPath())).equals(String.valueOf(part.length())));
		long kept = part.length();
		// The trickle would add a byte each 50 ms.
		Thread.sleep(300);
		slow.close();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// An unchanged length after the wait shows no more bytes were written once the service was
		// destroyed.
		assertEquals(kept, part.length());
		// Destroying the service also writes status 2 to the row.
		assertEquals(2, albumDB.query(101).getStatus());
	}

	@Test
	public void completeUnpacksAgainAndDeleteRemovesTheAlbum() throws Exception {
		download("101", "101.zip", 5);
		File page = new File(DownLoadService.FILE_DIR, "101/1/index.html");
		page.delete();
		albumDB.updateStatus("101", 3);
		statuses.clear();
		// isComplete unpacks the zip already on disk without downloading again. The uncollapsed
		// list 3, 4, 5 shows each status was sent exactly once.
		send("101", url("101.zip"), "isComplete");
		until(() -> statuses.contains(5));
		assertEquals(Arrays.asList(3, 4, 5), statuses);
		assertTrue(page.isFile());

		FavoritesDB favorites = new FavoritesDB(app);
		favorites.insert(favorite(10101, 101));
		favorites.insert(favorite(10201, 102));
		File zip = new File(ZIP_DIR, "101.zip");
		File info = new File(ZIP_DIR, "101.zip.info");
		// An .info file is created so the delete has to remove it too.
		info.createNewFile();
		// An album still unpacking is kept.
		albumDB.updateStatus("101", 4);
		send("101", null, "isDelete");
		assertEquals(4, albumDB.query(101).getStatus());

		albumDB.updateStatus("101", 5);
		send("101", null, "isDelete");
		// The files may go after send returns, so their removal is polled for.
		until(() -> !zip.exists() && !info.exists() && !new File(DownLoadService.FILE_DIR, "101").exists());
		assertNull(albumDB.query(101));
		// Only the favourites of album 101 are deleted; the row for album 102 stays.
		assertEquals(1, favorites.queryAll().size());
		assertEquals(102, favorites.queryAll().get(0).getAlbum_id());
	}

	@Test
	public void zipThatCannotBeUnpackedPutsTheAlbumBackToDownloaded() throws Exception {
		albumDB.update(album("101", "101.zip"));
		albumDB.updateStatus("101", 3);
		ZIP_DIR.mkdirs();
		// Bytes that are not a zip make the unpack fail.
		Files.write(new File(ZIP_DIR, "101.zip").toPath(), "not a zip".getBytes("UTF-8"));
		send("101", url("101.zip"), "isComplete");
		until(() -> statuses.contains(6));
		// The failed unpack broadcasts 3, 4 and then 6, and the row is set back to 3.
		assertEquals(Arrays.asList(3, 4, 6), statuses);
		assertEquals(3, albumDB.query(101).getStatus());
	}

	@Test
	public void failedDownloadLeavesStatusTwoAndCanBeRetried() throws Exception {
		int before = server.getDownloadCount("101");
		download("101", "missing.zip", 2);
		// No such file exists on the server, so the download fails and only status 2 is broadcast.
		assertEquals(Arrays.asList(2), statuses);
		assertEquals(2, albumDB.query(101).getStatus());

		statuses.clear();
		download("101", "101.zip", 5);
		// A second download of the same album then succeeds and is counted once.
		until(() -> server.getDownloadCount("101") == before + 1);
	}

	/** Writes the row and status 1 and starts the download, as AlbumDetailActivity does; waits for the status. */
	private void download(String id, String urlFile, int status) throws Exception {
		// The package file is always "101.zip", so the local zip keeps that name even when the URL
		// names another file.
		albumDB.update(album(id, "101.zip"));
		albumDB.updateStatus(id, 1);
		send(id, url(urlFile), null);
		until(() -> statuses.contains(status));
	}

	private void send(String id, String url, String flag) {
		Intent intent = new Intent(app, DownLoadService.class).putExtra("id", id);
		if (url != null) {
			intent.putExtra("url", url);
		}
		if (flag != null) {
			// A flag goes in as a boolean extra set to true.
			intent.putExtra(flag, true);
		}
		if (service == null) {
			// Every command is sent with flags 0 and start id 1.
			service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		} else {
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	private static String url(String file) {
		// The URL always points at album 101's folder whatever the id, so album 999 fetches the
		// same zip.
		return Constant.getUrlZip(Constant.SHOP_ID, "101", file);
	}

	private static Album album(String id, String file) {
		Album album = new Album();
		album.setAlbum_id(id);
		album.setPackage_file(file);
		album.setCatelog_data(new ArrayList<CateLog>());
		album.setPhoto_data(new ArrayList<Photo>());
		return album;
	}

	private static FavoritesDBBean favorite(int photoId, int albumId) {
		FavoritesDBBean bean = new FavoritesDBBean();
		bean.setPhoto_id(photoId);
		bean.setAlbum_id(albumId);
		return bean;
	}

	private void assertQueued(int... ids) {
		List<SendFailDBBean> rows = new SendFailDB(app).findAll();
		// The queue must hold exactly the given ids, in insertion order, each with send type 1.
		assertEquals(ids.length, rows.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], rows.get(i).getAlbum_photo_id());
			assertEquals(1, rows.get(i).getSend_type());
		}
	}
}
