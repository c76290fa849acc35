package velravo.vision.imagazine.util;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Parses the raw response body into a T and hands it to onSucceed; subclasses override onSucceed
 * rather than onSuccess.
 */
public class AjaxCallBackJson<T> extends AjaxCallBack<String> {
	
	/** The clazz. */
	private Class<T> clazz;
	
	/** The path. */
	private String path;
	
	/**
	 * Instantiates a new ajax call back json.
	 *
	 * @param clazz the clazz
	 */
	public AjaxCallBackJson(Class<T> clazz){
		super();
		this.clazz = clazz;
	}
	
	/**
	 * Instantiates a new ajax call back json.
	 *
	 * @param clazz the clazz
	 * @param path the path
	 */
	public AjaxCallBackJson(Class<T> clazz,String path) {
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
		new CommonLog().e(response);
		// JsonUtil returns an empty T or null on parse failure, so onSucceed may receive either.
		T result = JsonUtil.getObject(response, clazz,path);
		onSucceed(result);
	}
	
}
