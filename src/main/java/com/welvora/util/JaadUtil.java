/*
 * Process-wide mutable string, null until some code assigns it.
 */
package com.welvora.util;

public class JaadUtil {

	public static String BrowseData = null;
}
