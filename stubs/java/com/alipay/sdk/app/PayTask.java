package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the served SDK has no pay(String) nor
 * checkAccountIfExist()). No payment is ever made: pay answers unpaid, in the form PayResult
 * parses, with a status other than 9000 (paid) and 8000 (pending), unless a test has set the next
 * answer with setNextResult.
 */
public class PayTask {

	private static final String UNPAID = "resultStatus={6001};result={};memo={stand-in: no payment made}";

	private static volatile String nextResult;

	public PayTask(Activity activity) {
	}

	/**
	 * ONLY TESTS CALL THIS; the app never does. The next pay() answers result (e.g.
	 * "resultStatus={9000};result={...};memo={}") instead of unpaid, once.
	 */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String orderInfo) {
		String result = nextResult;
		nextResult = null;
		return result != null ? result : UNPAID;
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	/**
	 * This stub always returns a fixed value, whereas the Alipay SDK reports its own version.
	 */
	public String getVersion() {
		return "stand-in";
	}
}
