package velravo.vision.imagazine.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Decodes the response as UTF-8 bytes and parses it as XML into a T, delivered through onSucceed.
 */
public class AjaxCallBackXml<T> extends AjaxCallBack<String>{

	/** The clazz. */
	private Class<T> clazz;
	
	/** The path. */
	private String path;
	
	/**
	 * Instantiates a new ajax call back xml.
	 *
	 * @param clazz the clazz
	 */
	public AjaxCallBackXml(Class<T> clazz){
		super();
		this.clazz = clazz;
	}
	
	/**
	 * Instantiates a new ajax call back xml.
	 *
	 * @param clazz the clazz
	 * @param path the path
	 */
	public AjaxCallBackXml(Class<T> clazz,String path) {
		super();
		this.clazz = clazz;
		this.path = path;
	}
	
	/**
	 * On succeed.
	 *
	 * @param result the parsed result
	 */
	public void onSucceed(T result) {
	}

	/* (non-Javadoc)
	 * @see net.tsz.afinal.http.AjaxCallBack#onSuccess(java.lang.Object)
	 */
	@Deprecated
	@Override
	public void onSuccess(String response) {
		InputStream in_withcode;
		try {
			// Re-encodes the string because XmlUtil parses a byte stream, not a String.
			in_withcode = new ByteArrayInputStream(response.getBytes("UTF-8")); 
			// A null result here means the XML failed to parse or map.
			T result = XmlUtil.getPullXml(in_withcode,clazz,path);
			onSucceed(result);
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 is unsupported, which Java requires every platform to support.
			onSucceed(null);
		}
	}
	
}
