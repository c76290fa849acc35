/*
 * Holds one ad_history row as plain fields with getters and setters; ad_id and record_type are
 * ints, and record_time is kept as text.
 */
package velravo.vision.imagazine.db.bean;

/**
 * One row of ad_history: an ad shown (record_type 1) or clicked (2), waiting to be uploaded.
 */
public class AdHistoryDBBean {

	/**
	 * The table's AUTOINCREMENT key; a bean not read from the table keeps Java's default 0.
	 */
	private int record_id;
	private int ad_id;
	private int record_type;
	private String record_time;

	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public int getAd_id() {
		return ad_id;
	}
	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}
	public int getRecord_type() {
		return record_type;
	}
	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}
	public String getRecord_time() {
		return record_time;
	}
	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}
}
