package com.pelvevia.dgmath.plugin.alipay;

/**
 * Reads what PayTask.pay returns: "resultStatus={9000};result={...};memo={...}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start > -1) {
			start += key.length();
			int end = rawResult.indexOf('}', start);
			if (end > -1) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	/**
	 * 9000 支付成功, 8000 支付结果确认中, 其他为支付失败; null when the text holds no resultStatus.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
