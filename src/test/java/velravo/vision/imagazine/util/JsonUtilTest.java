/*
 * Checks how JsonUtil and the AjaxCallBackJson callback turn replies into beans. Two tests post to
 * the album-list address through HttpUtil and use Screens.until to wait for onSucceed to fill a
 * one-slot array. Three call JsonUtil.getObject directly on literal JSON, with an optional
 * slash-separated path to the object that holds the fields.
 */
package velravo.vision.imagazine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.tsz.afinal.http.AjaxParams;

import velravo.vision.imagazine.Screens;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.AppAdInfo;
import velravo.vision.imagazine.bean.GetAlbumList;
import velravo.vision.imagazine.bean.TopTimes;

/**
 * Server replies mapped into the beans by JsonUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest extends Screens.WithServer {

	@Test
	public void albumListReplyParsesIntoBeans() throws Exception {
		// A one-element array lets the anonymous callback store its result while the local itself
		// stays final.
		final GetAlbumList[] reply = new GetAlbumList[1];
		AjaxParams params = new AjaxParams();
		params.put("page", "1");
		HttpUtil.post(Constant.URL_BASE + Constant.GET_ALBUMLIST, params,
				new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
					@Override
					public void onSucceed(GetAlbumList result) {
						reply[0] = result;
					}
				});
		// The test waits here until the callback has delivered the reply.
		Screens.until(() -> reply[0] != null);

		assertEquals("8", reply[0].getResult());
		assertEquals("2", reply[0].getTotal_page());
		assertEquals(6, reply[0].getAlbum_list().size());
		Album album = reply[0].getAlbum_list().get(0);
		assertEquals("101", album.getAlbum_id());
		assertEquals("101.zip", album.getPackage_file());
		assertEquals(1, album.getRead_page());
		assertEquals(3, album.getCatelog_data().size());
		assertEquals("3", album.getCatelog_data().get(2).getPage());
		// Non-ASCII text comes through the reply's decoding with its characters intact.
		assertEquals("三顾茅庐", album.getCatelog_data().get(2).getTitle());
		assertEquals("10101", album.getPhoto_data().get(0).getId());
		assertEquals("p1.png", album.getPhoto_data().get(0).getCover());
	}

	@Test
	public void beanWithNullFieldsIsPostedWithoutThem() throws Exception {
		final GetAlbumList[] reply = new GetAlbumList[1];
		// An Album with every field null is posted as the parameters; a result of "8" shows the
		// request still succeeded.
		HttpUtil.post(Constant.URL_BASE + Constant.GET_ALBUMLIST, new Album(),
				new AjaxCallBackJson<GetAlbumList>(GetAlbumList.class) {
					@Override
					public void onSucceed(GetAlbumList result) {
						reply[0] = result;
					}
				});
		Screens.until(() -> reply[0] != null);
		assertEquals("8", reply[0].getResult());
	}

	@Test
	public void emptyAdListHasAnEmptyLocalForm() {
		// An empty ad_list turns into an empty local string.
		assertEquals("", JsonUtil.getObject("{\"result\":\"8\",\"ad_list\":[]}", AppAdInfo.class, null).toLocalString());
	}

	@Test
	public void dataWrapperAndPathReachTheFields() {
		// Fields inside the "data" object are read into the bean along with the "result" outside
		// it.
		TopTimes wrapped = JsonUtil.getObject("{\"result\":\"8\",\"data\":{\"good_count\":\"3\",\"download_count\":\"7\"}}",
				TopTimes.class, null);
		assertEquals("8", wrapped.getResult());
		assertEquals("3", wrapped.getGood_count());
		assertEquals("7", wrapped.getDownload_count());
		// A field the reply lacks reads as an empty string, not null.
		assertEquals("", wrapped.getComment_count());

		// The path "reply/body" walks down the nested objects to the one holding the fields.
		TopTimes nested = JsonUtil.getObject("{\"reply\":{\"body\":{\"result\":\"8\",\"good_count\":\"4\"}}}",
				TopTimes.class, "reply/body");
		assertEquals("4", nested.getGood_count());
	}

	@Test
	public void missingResultGivesNullAndBadJsonAnEmptyBean() {
		// A reply without a "result" gives null.
		assertNull(JsonUtil.getObject("{\"good_count\":\"3\"}", TopTimes.class, null));
		// Text that is not JSON gives a bean whose fields are all null, rather than null.
		TopTimes empty = JsonUtil.getObject("<html>", TopTimes.class, null);
		assertNotNull(empty);
		assertNull(empty.getResult());
		assertNull(empty.getGood_count());
	}
}
