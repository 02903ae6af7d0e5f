package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio video library's Vitamio class (the library is not served by any
 * registry). There are no native players to load, so it is always ready.
 */
public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
