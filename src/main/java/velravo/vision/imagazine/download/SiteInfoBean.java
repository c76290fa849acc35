package velravo.vision.imagazine.download;

/**
 * What to download and where: the album id, the file url, the target folder and file name, and
 * the number of parts (the service always asks for 1).
 */
public class SiteInfoBean {

	private String id;
	private String siteURL;
	private String filePath;
	private String fileName;
	private int splitter;

	public SiteInfoBean(String id, String siteURL, String filePath, String fileName, int splitter) {
		this.id = id;
		this.siteURL = siteURL;
		this.filePath = filePath;
		this.fileName = fileName;
		this.splitter = splitter;
	}

	public String getId() {
		return id;
	}
	public String getSiteURL() {
		return siteURL;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public int getSplitter() {
		return splitter;
	}
}
