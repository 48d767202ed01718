/*
 * Looks up keys in the com.welravio.util.validation resource bundle, which is loaded once when the
 * class initializes, so a missing bundle fails the first use of the class rather than each lookup.
 */
package com.welravio.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PropertiseManager {

	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.welravio.util.validation");

	/**
	 * @return 配置项的值，未配置时返回null
	 */
	public static String readValue(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
