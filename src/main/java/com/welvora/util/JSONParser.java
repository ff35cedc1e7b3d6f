/*
 * Wraps Gson to turn JSON text into objects and back. On a JSON syntax error, the two class-based
 * parse methods return an empty instance made with the no-argument constructor, or null if that
 * cannot be built. The Type overload lets the error propagate, and toJson returns an empty string
 * on any failure.
 */
package com.welvora.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JSONParser {

	/**
	 * Shared default Gson used by every method except the overload that skips fields.
	 */
	private static final Gson GSON = new Gson();

	public static <T> T parse(String respJson, Class<T> klass) {
		try {
			return GSON.fromJson(respJson, klass);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			try {
				return klass.newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public static <T> T parse(String respJson, final Class<T> klass, final Class... klassesToSkip) {
		try {
			// A new Gson is built on each call because the exclusion rule captures this call's
			// klassesToSkip.
			Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes fieldAttributes) {
					boolean result = false;
					for (Class classToSkip : klassesToSkip) {
						// Matches a field's declared type by exact class name, so fields typed as
						// a subclass of a skipped class are still parsed. When no classes are
						// given, nothing is skipped.
						result = fieldAttributes.getDeclaredClass().getName().equals(classToSkip.getName());
						if (result) break;
					}
					return result;
				}

				@Override
				public boolean shouldSkipClass(Class<?> aClass) {
					return false;
				}
			}).create();
			return gson.fromJson(respJson, klass);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			try {
				return klass.newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public static <T> T parse(String respJson, Type t) {
		return GSON.fromJson(respJson, t);
	}

	public static String toJson(Object object) {
		String json = "";
		try {
			json = GSON.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
