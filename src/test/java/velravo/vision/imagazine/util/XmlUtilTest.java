/*
 * Checks XmlUtil parsing in two ways. One passes an XML reply straight to the onSuccess of an
 * AjaxCallBackXml, with "body" naming the element whose children fill the bean. The other calls
 * XmlUtil.getPullXml on a byte stream.
 */
package velravo.vision.imagazine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velravo.vision.imagazine.bean.Album;
import velravo.vision.imagazine.bean.GetAlbumList;

/**
 * XML replies mapped into the beans by XmlUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	@Test
	public void xmlReplyParsesIntoBeansThroughTheCallback() {
		final GetAlbumList[] reply = new GetAlbumList[1];
		new AjaxCallBackXml<GetAlbumList>(GetAlbumList.class, "body") {
			@Override
			public void onSucceed(GetAlbumList result) {
				reply[0] = result;
			}
		}.onSuccess("<reply><result>8</result><body><total_page>2</total_page><album_list>"
				+ "<album><album_id>101</album_id><package_file>101.zip</package_file>"
				+ "<catelog_data><cateLog><title>A</title><page>1</page></cateLog><cateLog><title>B</title><page>3</page></cateLog></catelog_data></album>"
				+ "<album><album_id>102</album_id></album></album_list></body></reply>");

		// total_page is read from inside the body element.
		assertEquals("2", reply[0].getTotal_page());
		assertEquals(2, reply[0].getAlbum_list().size());
		Album album = reply[0].getAlbum_list().get(0);
		assertEquals("101", album.getAlbum_id());
		assertEquals("101.zip", album.getPackage_file());
		assertEquals("B", album.getCatelog_data().get(1).getTitle());
		assertEquals("3", album.getCatelog_data().get(1).getPage());
		// An album that has only an id is still added to the list.
		assertEquals("102", reply[0].getAlbum_list().get(1).getAlbum_id());
	}

	@Test
	public void rootListFillsTheListAndBadXmlGivesNull() throws Exception {
		// ROOT_LIST makes the root's repeated children fill the album list.
		GetAlbumList list = XmlUtil.getPullXml(stream("<albums><album><album_id>101</album_id></album>"
				+ "<album><album_id>102</album_id></album></albums>"), GetAlbumList.class, XmlUtil.ROOT_LIST);
		assertEquals(2, list.getAlbum_list().size());
		assertEquals("102", list.getAlbum_list().get(1).getAlbum_id());

		// Truncated XML gives null.
		assertNull(XmlUtil.getPullXml(stream("<albums><album>"), GetAlbumList.class, null));
	}

	private static ByteArrayInputStream stream(String xml) throws Exception {
		// The text is encoded as UTF-8 bytes for the pull parser.
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}
}
