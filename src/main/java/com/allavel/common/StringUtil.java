/*
 * Delegates literal, non-regex substring replacement to String.replace.
 */
package com.allavel.common;

public class StringUtil {
	/**
	 * Replaces every occurrence of token in s with value.
	 */
	public static String replace(String s, String token, String value) {
		return s.replace(token, value);
	}
}
