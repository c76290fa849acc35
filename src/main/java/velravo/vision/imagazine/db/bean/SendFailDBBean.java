package velravo.vision.imagazine.db.bean;

/**
 * One row of send_fail_lst: a count update that could not be sent. send_type 1 download
 * (album_photo_id is the album id), 2 favourite added, 3 favourite removed, 4 shared (photo ids).
 */
public class SendFailDBBean {

	private int album_photo_id;
	private int send_type;

	public int getAlbum_photo_id() {
		return album_photo_id;
	}
	public void setAlbum_photo_id(int album_photo_id) {
		this.album_photo_id = album_photo_id;
	}
	public int getSend_type() {
		return send_type;
	}
	public void setSend_type(int send_type) {
		this.send_type = send_type;
	}
}
