package velravo.vision.imagazine.bean;

/**
 * One page picture of an album: its id and preview cover file name.
 */
public class Photo {

	private String id;
	/**
	 * This is a preview file name, not the full page picture.
	 */
	private String cover;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}

	@Override
	public String toString() {
		return "Photo [id=" + id + ", cover=" + cover + "]";
	}
}
