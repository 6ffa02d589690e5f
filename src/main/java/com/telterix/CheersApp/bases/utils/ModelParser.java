/*
 * Converts JSON to objects, by Class or by reflective Type for generic targets, and objects back
 * to JSON, using a new default Gson on each call.
 */
package com.telterix.CheersApp.bases.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ModelParser {
	public static <T> T toModel(String json, Class<T> tt) {
		return new Gson().fromJson(json, tt);
	}

	public static <T> T toModel(String json, Type type) {
		return new Gson().fromJson(json, type);
	}

	public static String toJson(Object o) {
		return new Gson().toJson(o);
	}
}
