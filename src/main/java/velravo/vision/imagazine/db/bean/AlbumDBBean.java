/*
 * Mirrors one bookshelf_master row field for field, with the same names and types as the columns.
 * Catalogue and photo data are single strings (catelog_titles, catelog_pages, photo_ids,
 * photo_covers); nothing here splits or joins them. Identity is the album id alone: equals and
 * hashCode both use it, so two beans of one album with different status or progress count as
 * equal.
 */
package velravo.vision.imagazine.db.bean;

/**
 * One row of bookshelf_master: an album on the bookshelf with its download status (0 new,
 * 1 downloading, 2 paused/error, 3 downloaded, 4 unpacking, 5 readable) and progress.
 */
public class AlbumDBBean {

	/**
	 * Primary key of the table and the only input to equals and hashCode, so changing it on a bean
	 * held in a HashSet or used as a HashMap key makes that bean impossible to find there.
	 */
	private int album_id;
	private String title;
	private String desc;
	private String direction;
	private String category_cds;
	private String cover;
	private String publish_time;
	private String package_file;
	private String music;
	private String catelog_titles;
	private String catelog_pages;
	private String photo_ids;
	private String photo_covers;
	private String download_time;
	private int status;
	/**
	 * Kept as text, unlike status; no number conversion happens here.
	 */
	private String progress;
	/**
	 * An INTEGER column; a bean that was never set reads 0.
	 */
	private int read_page;
	private String fullscreen;

	public int getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getCategory_cds() {
		return category_cds;
	}
	public void setCategory_cds(String category_cds) {
		this.category_cds = category_cds;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public String getPackage_file() {
		return package_file;
	}
	public void setPackage_file(String package_file) {
		this.package_file = package_file;
	}
	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public String getCatelog_titles() {
		return catelog_titles;
	}
	public void setCatelog_titles(String catelog_titles) {
		this.catelog_titles = catelog_titles;
	}
	public String getCatelog_pages() {
		return catelog_pages;
	}
	public void setCatelog_pages(String catelog_pages) {
		this.catelog_pages = catelog_pages;
	}
	public String getPhoto_ids() {
		return photo_ids;
	}
	public void setPhoto_ids(String photo_ids) {
		this.photo_ids = photo_ids;
	}
	public String getPhoto_covers() {
		return photo_covers;
	}
	public void setPhoto_covers(String photo_covers) {
		this.photo_covers = photo_covers;
	}
	public String getDownload_time() {
		return download_time;
	}
	public void setDownload_time(String download_time) {
		this.download_time = download_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public int getRead_page() {
		return read_page;
	}
	public void setRead_page(int read_page) {
		this.read_page = read_page;
	}
	public String getFullscreen() {
		return fullscreen;
	}
	public void setFullscreen(String fullscreen) {
		this.fullscreen = fullscreen;
	}

	/**
	 * Equality rests on album_id, so list lookups find the same album read twice from the table.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false; a subclass with the same id
		// also counts as equal.
		if (o instanceof AlbumDBBean) {
			return album_id == ((AlbumDBBean) o).album_id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which matches equals: a bean with id 7 hashes to 7 whatever its
		// other fields hold.
		return album_id;
	}

	@Override
	public String toString() {
		// desc, category_cds, cover, publish_time, photo_covers and download_time are left out, so
		// they never show in logs.
		return "AlbumDBBean [album_id=" + album_id + ", title=" + title
				+ ", direction=" + direction + ", package_file=" + package_file
				+ ", music=" + music + ", catelog_titles=" + catelog_titles
				+ ", catelog_pages=" + catelog_pages + ", photo_ids=" + photo_ids
				+ ", status=" + status + ", progress=" + progress
				+ ", read_page=" + read_page + ", fullscreen=" + fullscreen + "]";
	}
}
