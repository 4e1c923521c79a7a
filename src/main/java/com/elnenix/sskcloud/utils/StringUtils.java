package com.elnenix.sskcloud.utils;

public class StringUtils {

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public boolean checkBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
