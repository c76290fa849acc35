/*
 * Holds one album's data as a plain bean: identifiers, text, cover and package references, timing
 * strings, a reading position, and the catalogue and photo lists. AlbumDB.reverse reads these
 * fields to build a database row and joins the two lists into semicolon-separated strings. equals
 * identifies albums by album_id alone.
 */
package velravo.vision.imagazine.bean;

import java.util.List;

public class Album {

	private String album_id; 
	private String title;
	private String desc;
	private String cover;
	private String direction;
	private String publish_time;
	private String package_file;
	private String category_cds;
	private String download_time;
	private String music; 
	/**
	 * Starts at 1, so an album built without a stored position reports page 1. AlbumDB.reverse
	 * copies this value into the row it builds.
	 */
	private int read_page = 1;
	/**
	 * AlbumDB.reverse loops over both lists with no null check, so each list must be set before an
	 * album is converted.
	 */
	private List<CateLog> catelog_data;
	private List<Photo> photo_data;
	private String fullscreen;//是否全屏
	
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
	public String getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}
	public String getCategory_cds() {
		return category_cds;
	}
	public void setCategory_cds(String category_cds) {
		this.category_cds = category_cds;
	}
	public String getDownload_time() {
		return download_time;
	}
	public void setDownload_time(String download_time) {
		this.download_time = download_time;
	}
	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public List<CateLog> getCatelog_data() {
		return catelog_data;
	}
	public void setCatelog_data(List<CateLog> catelog_data) {
		this.catelog_data = catelog_data;
	}
	public List<Photo> getPhoto_data() {
		return photo_data;
	}
	public int getRead_page() {
		return read_page;
	}
	public void setRead_page(int read_page) {
		this.read_page = read_page;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public void setPhoto_data(List<Photo> photo_data) {
		this.photo_data = photo_data;
	}
	
	/**
	 * Equality rests only on album_id and ignores every other field, so two copies of one album
	 * with different read pages compare equal. This lets list lookups such as contains find an
	 * album by its id. A null album_id on the receiver throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Album){
			return getAlbum_id().equals(((Album)o).getAlbum_id());
		}else{
			return false;
		}
	}
	public String getFullscreen() {
		return fullscreen;
	}
	public void setFullscreen(String fullscreen) {
		this.fullscreen = fullscreen;
	}
	@Override
	public String toString() {
		return "Album [album_id=" + album_id + ", title=" + title + ", desc="
				+ desc + ", cover=" + cover + ", direction=" + direction
				+ ", publish_time=" + publish_time + ", package_file="
				+ package_file + ", category_cds=" + category_cds
				+ ", download_time=" + download_time + ", music=" + music
				+ ", read_page=" + read_page + ", catelog_data=" + catelog_data
				+ ", photo_data=" + photo_data + ", fullscreen=" + fullscreen
				+ "]";
	}

	
}
