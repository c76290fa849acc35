/*
 * Holds one favorite_lst row as plain getters and setters. That table declares no primary key, so
 * unlike AdHistoryDBBean there is no row id, and a row can be told apart only by its values.
 */
package velravo.vision.imagazine.db.bean;

/**
 * One row of favorite_lst: a favourite page of an album.
 */
public class FavoritesDBBean {

	private int photo_id;
	private int album_id;
	/**
	 * An INTEGER column, while favorite_time is kept as text.
	 */
	private int page_number;
	private String photo_cover;
	private String favorite_time;

	public int getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}
	public int getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
	public int getPage_number() {
		return page_number;
	}
	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}
	public String getPhoto_cover() {
		return photo_cover;
	}
	public void setPhoto_cover(String photo_cover) {
		this.photo_cover = photo_cover;
	}
	public String getFavorite_time() {
		return favorite_time;
	}
	public void setFavorite_time(String favorite_time) {
		this.favorite_time = favorite_time;
	}
}
