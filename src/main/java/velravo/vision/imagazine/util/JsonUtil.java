package velravo.vision.imagazine.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.utils.FieldUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 此类用反射拼装json返回的实体.
 * 默认将实体的属性名和json中的键对应，例如:
 * 	public class people{
 * 		public String p_name;
 * 	};
 * 	JSON：{"p_name":"name"}
 * 
 * String属性取对应的字符串（不存在时为""），List属性取对应的数组，
 * 其它属性按子object解析。
 * path参数表示要解析的节点，如果有多层，用'/'分割。
 * 节点中的"data"子对象的内容会被合并到该节点中。
 *
 */
public class JsonUtil {
	
	
	/**
	 * Gets the object by json.
	 *
	 * @param <T> the generic type
	 * @param json_data the json_data
	 * @param clazz the clazz
	 * @param path the node path, separated by '/'
	 * @return the object by json
	 */
	public static <T>T getObject(String json_data,Class<T> clazz,String path){
		// Each path segment must name a nested object; a missing one throws and falls back to an
		// empty instance.
		Object o;
		try {
			JSONObject jsonObject = new JSONObject(json_data);
			if(!TextUtils.isEmpty(path)){
				String[] x=path.split("/");
				for(String s:x){
					jsonObject=jsonObject.getJSONObject(s);
				}
				// Same work as the no-path branch; returning early just skips the shared
				// assignment.
				return getObjectPrepare(jsonObject, clazz);
			}
			o = getObjectPrepare(jsonObject, clazz);
		} catch (Exception e) {
			try {
				//json解析失败
				o=clazz.newInstance();
			} catch (Exception e2) {
				o=null;
			}
		}
		return (T)o;
	}

	/**
	 * Gets the object prepare.
	 *
	 * @param <T> the generic type
	 * @param jsonObject the json object
	 * @param clazz the clazz
	 * @return the object prepare
	 */
	private static <T> T getObjectPrepare(JSONObject jsonObject,
			Class<T> clazz) {
		Object o;
		try {
			// Flattens "data" into its parent, e.g. {"a":1,"data":{"b":2}} becomes {"a":1,"b":2};
			// a clashing key takes the data value.
			if(jsonObject.has("data")){
				//有data节点
				JSONObject data = jsonObject.getJSONObject("data");
				Iterator<String> it = data.keys();
				while(it.hasNext()){
					String key = it.next();
					jsonObject.put(key, data.get(key));
				}
				jsonObject.remove("data");
			}
			o=getObject(jsonObject, clazz);
		} catch (JSONException e) {
			// A non-object "data" throws here, and the node is mapped unflattened.
			o=getObject(jsonObject, clazz);
		}
		return (T)o;
	}

	/**
	 * Gets the object.
	 *
	 * @param jsonObject the json object
	 * @param clazz the clazz
	 * @return the object
	 */
	private static <T> T getObject(JSONObject jsonObject,Class<T> clazz) {
		try {
			Object object = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			
			// Only a direct superclass named BaseResponse is mapped; each of its fields must be
			// present as a string or the whole object becomes null.
			if("BaseResponse".equals(clazz.getSuperclass().getSimpleName())){
				//获得基类型
				Field[] fs = clazz.getSuperclass().getDeclaredFields();
				for (Field field : fs) {
					field.setAccessible(true);
					field.set(object, jsonObject.getString(field.getName()));
				}
			}
			
			for (Field field : fields) {
				if (field.getType().getName().equals("java.lang.String")) {
					FieldUtils.setFieldValue(object, field,
							jsonObject.optString(field.getName(), ""));
				}
				else if(field.getType().getName().equals("java.util.List")){
					ParameterizedType pt = (ParameterizedType)field.getGenericType();
					// Requires a declared element type such as List<Item>; a raw List throws and
					// the whole result becomes null.
					Class<?>clz = (Class<?>) pt.getActualTypeArguments()[0];
					JSONArray ja = jsonObject.optJSONArray(field.getName());
					if(ja!=null){
						if(clz.getName().equals("java.lang.String")){
							List<String>list = new ArrayList<String>();
								for (int i = 0; i < ja.length(); i++) {
									list.add(ja.getString(i));
								}
								FieldUtils.setFieldValue(object, field, list);
						}else
						{
							List<Object>list = new ArrayList<Object>();
							for (int i = 0; i < ja.length(); i++) {
								Object item = getObject(ja.getJSONObject(i), clz);
								list.add(item);
								}
							FieldUtils.setFieldValue(object, field, list);
						}
					}
				}else{
					// Any other field type is treated as a nested object; a missing key passes
					// null down, which makes that field null.
					FieldUtils.setFieldValue(object, field,
					getObject(jsonObject.optJSONObject(field.getName()), field.getType()));
				}
			}
			return (T) object;
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection or JSON error discards the partially built object.
			return null;
		}
	}
}
