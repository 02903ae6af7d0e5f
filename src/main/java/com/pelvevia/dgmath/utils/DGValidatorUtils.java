package com.pelvevia.dgmath.utils;

import java.util.regex.Pattern;

public class DGValidatorUtils {
	/**
	 * Only the leading 1 and the length are checked; the other digits can be anything.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * \S excludes spaces, tabs and line breaks. Length counts chars.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

	/**
	 * A mainland mobile number: 11 digits beginning with 1.
	 */
	public static boolean mobileValidator(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 6 to 20 characters, none of them blank.
	 */
	public static boolean passwordValidtor(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
