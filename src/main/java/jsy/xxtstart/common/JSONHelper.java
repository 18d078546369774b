/*
 * Serializes any object to JSON text by reflection, treating every public, non-static, no-argument
 * get method except getClass as a property.
 */
package jsy.xxtstart.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把实体对象按其 get 方法转成 JSON 文本
 */
public class JSONHelper {
	public static String toJSON(Object obj) {
		JSONObject json = new JSONObject();
		for (Method method : obj.getClass().getMethods()) {
			String name = method.getName();
			if (!name.startsWith("get") || name.length() < 4 || name.equals("getClass")
					|| method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers()))
				continue;
			// The key is the getter name without get, first letter lowercased: getMsgType gives
			// msgType.
			String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			try {
				Object value = method.invoke(obj);
				// Null values become JSONObject.NULL so the key still appears in the output.
				json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return json.toString();
	}
}
