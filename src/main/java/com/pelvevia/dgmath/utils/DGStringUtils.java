package com.pelvevia.dgmath.utils;

/**
 * Null-safe string checks.
 */
public class DGStringUtils {

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isBlank(CharSequence cs) {
		if (cs == null) {
			return true;
		}
		for (int i = 0; i < cs.length(); i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}

	/**
	 * True when both are null or both hold the same text.
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * True when both are null, or when str ends with suffix.
	 */
	public static boolean endsWith(String str, String suffix) {
		if (str == null || suffix == null) {
			// Exactly one null gives false.
			return str == null && suffix == null;
		}
		// An empty suffix matches any non-null str.
		return str.endsWith(suffix);
	}

	/**
	 * The index of the first searchStr in str, or -1 when it is absent or either is null.
	 */
	public static int indexOf(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return -1;
		}
		// An empty searchStr is found at 0.
		return str.indexOf(searchStr);
	}

	/**
	 * True when str is not empty and holds only letters and digits; false for null.
	 */
	public static boolean isAlphanumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Letters and digits of any script pass, Chinese characters and full-width digits
			// included.
			if (!Character.isLetterOrDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
