/*
 * Pairs accumulate in call order, and put returns this so calls can be chained.
 */
package com.telsalin.purchase.tstore.helper;

import android.net.Uri;

/**
 * Builds the payment request string the T store plugin reads: key=value pairs joined by '&',
 * each value URI-encoded.
 */
public class ParamsBuilder {
	private final StringBuilder mParams = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (mParams.length() > 0) mParams.append('&');
		// Example: put("a", "x y").put("b", "1&2") builds a=x%20y&b=1%262.
		mParams.append(key).append('=').append(Uri.encode(value));
		return this;
	}

	public String build() {
		return mParams.toString();
	}
}
