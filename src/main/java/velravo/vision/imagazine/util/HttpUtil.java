package velravo.vision.imagazine.util;

import java.io.File;
import java.lang.reflect.Field;

import velravo.vision.imagazine.app.Constant;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.utils.FieldUtils;

public class HttpUtil {
	
	private static FinalHttp http;

	private static final int NET_TIMEOUT=15000;
	
	/**
	 * Lazily builds one shared client with a 15000 ms timeout; the null check is unsynchronized.
	 */
	private static FinalHttp getFinalHttp(){
		if(http==null){
			http=new FinalHttp();
			http.configTimeout(NET_TIMEOUT);
		}
		return http;
	}
	
	/**
	 * 发送请求
	 * @param url 地址
	 * @param callback AjaxCallBack对象
	 */
	public static void post(String url,AjaxCallBack<String> callback){
		// A null literal picks the more specific AjaxParams overload, which sends app_id alone.
		post(url,null,callback);
	}
	
	/**
	 * 发送请求
	 * @param url 地址
	 * @param callback AjaxCallBack对象
	 */
	public static void post(String url,Object object,AjaxCallBack<String> callback){
		AjaxParams params = new AjaxParams();
		// Every declared field, including private and static ones, becomes a form parameter; a
		// field whose value is null is left out.
		Field fields[]=object.getClass().getDeclaredFields();
		for(Field field:fields){
			Object value = FieldUtils.getFieldValue(object,field);
			params.put(field.getName(), value == null ? null : value.toString());
		}
		post(url,params,callback);
	}
	
	public static void post(String url,AjaxParams params,AjaxCallBack<String> callback){
		// app_id is always appended, overwriting any caller value under that key.
		if(params==null) params=new AjaxParams();
		params.put("app_id", Constant.APP_ID);
		getFinalHttp().post(url, params, callback);
	}
	
	/**
	 * Download.
	 *
	 * @param url 地址
	 * @param target the target 文件位置
	 * @param callBack the call back
	 */
	public static void download(String url,String target,AjaxCallBack<File> callBack){
		if(target!=null){
			// A target with no parent directory makes getParentFile return null and throws here.
			File file=new File(target).getParentFile();
			if(!file.exists()){
				file.mkdirs();
			}
		}
		getFinalHttp().download(url, target, callBack);
	}
}
