/*
 * A Thread subclass built from a URL and target file.
 */
package velravo.vision.imagazine.util;

import java.io.File;

public class DownLoadUtil extends Thread{

	private String url;
	
	public DownLoadUtil(String url,File file){
	}
}
