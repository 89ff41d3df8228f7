/*
 * Holds one shared Gson that reads and writes dates as yyyy-MM-dd HH:mm:ss, so every model parsed
 * or written through these helpers uses the same date format.
 */
package com.syvezo.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtil {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	/** For generic types, e.g. new TypeToken&lt;List&lt;BusLine&gt;&gt;() {}.getType(). */
	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}
}
