package velravo.vision.imagazine.bean;

/**
 * One catalogue entry of an album. page is the 1-based page number as a String.
 */
public class CateLog {

	private String title;
	/**
	 * Kept as a String. Parse it before use and subtract 1 for a 0-based index, so "1" is index 0.
	 */
	private String page;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "CateLog [title=" + title + ", page=" + page + "]";
	}
}
