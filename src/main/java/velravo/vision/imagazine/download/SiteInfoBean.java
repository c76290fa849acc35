package velravo.vision.imagazine.download;

/**
 * What to download and where: the album id, the file url, the target folder and file name. The
 * number of parts the service gives (always 1) isn't kept: a file comes in one part.
 */
public class SiteInfoBean {

	private String id;
	private String siteURL;
	private String filePath;
	private String fileName;

	public SiteInfoBean(String id, String siteURL, String filePath, String fileName, int splitter) {
		this.id = id;
		this.siteURL = siteURL;
		this.filePath = filePath;
		this.fileName = fileName;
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
}
