package velravo.vision.imagazine.db.bean;

/**
 * One row of good_lst: an album the user liked, with the time.
 */
public class LaudDBBean {

	/**
	 * good_lst has no primary key, so the table does not stop the same album_id appearing twice.
	 */
	private int album_id;
	private String good_time;

	public int getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
	public String getGood_time() {
		return good_time;
	}
	public void setGood_time(String good_time) {
		this.good_time = good_time;
	}
}
