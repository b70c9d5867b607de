/* Stand-in for T store's in-app purchase plugin (see IapPlugin): the plugin's JSON answer. */
package com.skplanet.dodo;

public class IapResponse {
	private final String mContent;

	IapResponse(String content) {
		mContent = content;
	}

	public int getContentLength() {
		return mContent.length();
	}

	public String getContentToString() {
		return mContent;
	}
}
