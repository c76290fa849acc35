/*
 * Stand-in for afinal: FieldUtils, reflective reads and writes of bean fields.
 */
package net.tsz.afinal.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads and writes a field through the bean's getter or setter (getXxx/isXxx, setXxx) when
 * there is one, else through the field itself. Errors are swallowed, as afinal does.
 */
public class FieldUtils {

	public static Object getFieldValue(Object entity, Field field) {
		try {
			String name = capitalize(field.getName());
			Method get = findMethod(entity.getClass(), "get" + name);
			if (get == null && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
				get = findMethod(entity.getClass(), "is" + name);
			}
			if (get != null) {
				return get.invoke(entity);
			}
			field.setAccessible(true);
			return field.get(entity);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets the field; a null value for a primitive field leaves the field as it is.
	 */
	public static void setFieldValue(Object entity, Field field, Object value) {
		if (value == null && field.getType().isPrimitive()) {
			return;
		}
		try {
			Method set = findMethod(entity.getClass(), "set" + capitalize(field.getName()),
					field.getType());
			if (set != null) {
				set.invoke(entity, value);
			} else {
				field.setAccessible(true);
				field.set(entity, value);
			}
		} catch (Exception e) {
			// left as it is
		}
	}

	private static Method findMethod(Class<?> clazz, String name, Class<?>... types) {
		try {
			return clazz.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String capitalize(String name) {
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
}
