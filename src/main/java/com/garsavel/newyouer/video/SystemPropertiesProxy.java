/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through
 * reflection and calling its static getInt, get and set methods. Each method rethrows
 * IllegalArgumentException and swallows every other exception. On failure getInt falls back to
 * def, get falls back to an empty string, and set does nothing. getInt and get load the class
 * through the given context's class loader, while set uses Class.forName and ignores its context.
 */
package com.garsavel.newyouer.video;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 用于使用java反射调用android的 系统属性的类
 */
public class SystemPropertiesProxy {

	/**
	 * 获取一个int 值
	 * 
	 * @param context
	 * @param key
	 *            属性的名称
	 * @param def
	 *            默认值
	 * @return key所对应的值,如果没有则为def
	 * @throws IllegalArgumentException
	 */
	public static Integer getInt(Context context, String key, int def)
			throws IllegalArgumentException {
		Integer ret = def;
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl
					.loadClass("android.os.SystemProperties");
			// 参数类型
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class, int.class };
			@SuppressWarnings("unchecked")
			Method get = SystemProperties.getMethod("getInt", paramTypes);
			// 参数
			Object[] params = { new String(key), new Integer(def) };
			// The Class object is passed as the receiver, but Method.invoke ignores the receiver
			// for static methods. The boxed result is cast straight to Integer.
			ret = (Integer) get.invoke(SystemProperties, params);
		} catch (IllegalArgumentException iAE) {
			// Only an IllegalArgumentException raised by reflection itself reaches this catch. One
			// thrown inside the target method arrives wrapped in InvocationTargetException and is
			// swallowed by the catch below.
			throw iAE;
		} catch (Exception e) {
			ret = def;
			/**
			 * 此处吞掉了几个异常 IllegarAccessException InvocationTargetException
			 * ClassNotFoundException NoSuchMethodException
			 */
		}
		return ret;
	}

	/**
	 * getString
	 */
	public static String get(Context context, String key)
			throws IllegalArgumentException {
		String ret = "";
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl
					.loadClass("android.os.SystemProperties");
			// 参数类型
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class };
			@SuppressWarnings("unchecked")
			Method get = SystemProperties.getMethod("get", paramTypes);
			// 参数
			Object[] params = { new String(key) };
			// On any reflection failure the caller gets "", the same value a property with empty
			// content would give.
			ret = (String) get.invoke(SystemProperties, params);
		} catch (IllegalArgumentException iAE) {
			throw iAE;
		} catch (Exception e) {
			ret = "";
			/**
			 * 此处吞掉了几个异常 IllegarAccessException InvocationTargetException
			 * ClassNotFoundException NoSuchMethodException
			 */
		}
		return ret;
	}

    public static void set(Context context, String key, String val)
                                        throws IllegalArgumentException {
        try {
            @SuppressWarnings("rawtypes")
            Class SystemProperties = Class.forName("android.os.SystemProperties");

            // 参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= { String.class, String.class };
            Method set = SystemProperties.getMethod("set", paramTypes);

            // 参数
            Object[] params = { new String(key), new String(val) };
            set.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            /**
             * 此处吞掉了几个异常 IllegarAccessException InvocationTargetException
             * ClassNotFoundException NoSuchMethodException
             */
        }
    }
}
