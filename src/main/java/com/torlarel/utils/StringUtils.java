package com.torlarel.utils;

public class StringUtils {
	
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
	/**
	 * A server answer counts only when it is not null and not blank.
	 */
	public static boolean isNotEmptyResponse(String response) {
		// trim() drops characters up to U+0020, so "\n" counts as empty.
		return response != null && response.trim().length() > 0;
	}
}
