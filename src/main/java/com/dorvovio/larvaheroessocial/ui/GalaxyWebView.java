/*
 * Wraps one WebView in a full-size layer and places it by margins. setScale and initView only
 * store the scale and the rect; calculateView applies them, so it must be called after both.
 */
package com.dorvovio.larvaheroessocial.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web page in a rect of the screen: this layer fills the FrameLayout, and its WebView sits at
 * the rect, given in screen-resolution coordinates and scaled to the device.
 */
public class GalaxyWebView extends FrameLayout {

	public static final FrameLayout.LayoutParams FRAMELAYOUT_FILL =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private final WebView mWebView;
	private float mScaleW = 1.0f;
	private float mScaleH = 1.0f;
	private int mX, mY, mWidth, mHeight;
	private boolean mIsLoaded = false;

	public GalaxyWebView(Context context) {
		super(context);
		mWebView = new WebView(context);
		// With a WebViewClient set, links open inside this WebView instead of going to another
		// app.
		mWebView.setWebViewClient(new WebViewClient());
		addView(mWebView);
	}

	public void setScale(float scaleW, float scaleH) {
		mScaleW = scaleW;
		mScaleH = scaleH;
	}

	public void initView(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
	}

	public void calculateView() {
		// Example: rect (100, 50, 400, 300) at scale 1.5 gives a 600 by 450 view with margins 150
		// and 75; the casts truncate.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (mWidth * mScaleW), (int) (mHeight * mScaleH));
		params.leftMargin = (int) (mX * mScaleW);
		params.topMargin = (int) (mY * mScaleH);
		mWebView.setLayoutParams(params);
	}

	public void openUrl(String url) {
		mWebView.loadUrl(url);
		// Set when the load is requested, not when the page finishes loading.
		mIsLoaded = true;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public void closeUrl() {
		mWebView.stopLoading();
		// StartTest checks for this blank page after the terms are accepted.
		mWebView.loadUrl("about:blank");
		mIsLoaded = false;
	}
}
