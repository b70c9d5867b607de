/*
 * Handles one finished HTTP download according to its numeric data type. Image replies go to the
 * login UI view as profile data. JSON replies drive the invite flow through BicoreLoginSystem's
 * static result methods. Each JSON body is decoded from UTF-8, parsed into a JSONObject, and one
 * field is read. On the invite paths, a missing body or bad JSON still produces a result call, so
 * the listener hears back. Types 3 and 7 are only logged.
 */
package com.telsalin.login;

import android.util.Log;

import com.telsalin.login.channel.AndroidFacebook;
import com.telsalin.login.net.GalaxyHttpDataTaskResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one download result together with its listener; nothing happens until run is invoked.
 */
class BicoreLoginHttpResultRunnable implements Runnable {
	BicoreLoginHttpResultRunnable(BicoreLoginHttpListener outer, GalaxyHttpDataTaskResult result) {
		this.outer = outer;
		this.result = result;
	}

	/**
	 * Kept from the constructor; run itself never reads it.
	 */
	final BicoreLoginHttpListener outer;
	private final GalaxyHttpDataTaskResult result;

	@Override
	public void run() {
		JSONObject jsonObject = null;
		String receiveIds[];
		String resultStr = null;
		String sendUserId = null;
		
		// Values outside 1 to 8 match no case, so such a result is dropped without a log line.
		switch (result.getDataType()) {
		case 1: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_IMAGE_PNG");
			
			// Null data means nothing was downloaded, so the profile is left as it was; the URL is
			// passed along with the bytes.
			if(result.getHttpData() != null) {
				BicoreLoginSystem.mBicoreLoginSystemUiView.loadProfile(result.getUrl(), result.getHttpData());
			}
		}
			break;
		case 2: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_IMAGE_JPEG");
			
			if(result.getHttpData() != null) {
				BicoreLoginSystem.mBicoreLoginSystemUiView.loadProfile(result.getUrl(), result.getHttpData());
			}
		}
			break;
		case 3: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY");
		}
			break;
		case 4: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY_FACEBOOK_RECEIVER_LIST");
			
			if(result.getHttpData() != null)
			{
				try {
					resultStr = new String(result.getHttpData(), "UTF-8");
					
					jsonObject = new JSONObject(resultStr);
					// The ids arrive as one comma-separated string, e.g. "11,22,33" gives three
					// ids; an empty string gives a one-element array holding "".
					receiveIds = jsonObject.getString("receiveid").split(",");
					
					// The received ids are handed to the view first; only then is the friend list
					// requested from AndroidFacebook.
					BicoreLoginSystem.mBicoreLoginSystemUiView.setFacebookInviteReceivedIds(receiveIds);
					
					AndroidFacebook.Instance().friendsList();
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body or a missing receiveid key ends the invite through the fail
					// result, the same as a null body below.
					BicoreLoginSystem.bicoreFacebookInviteFailResult();
				}
			}
			else
			{
				BicoreLoginSystem.bicoreFacebookInviteFailResult();
			}
			
		}
			break;
		case 5: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY_FACEBOOK_RESULT_COUNT");
			
			if(result.getHttpData() != null) {
				try {
					resultStr = new String(result.getHttpData(), "UTF-8");
					
					jsonObject = new JSONObject(resultStr);
					resultStr = jsonObject.getString("result");
					
					if(resultStr == null)
						resultStr = "0";
					
					Log.i(BicoreLoginSystem.TAG, "mFacebookInviteFinalCount: " + resultStr);
					
					// The count text becomes an int, e.g. "3" reports three invited friends.
					BicoreLoginSystem.bicoreFacebookInvitedResult(Integer.parseInt(resultStr));
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					BicoreLoginSystem.bicoreFacebookInviteFailResult();
				}
			}
			else
			{
				BicoreLoginSystem.bicoreFacebookInviteFailResult();
			}
		}
			break;
		case 6: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY_FACEBOOK_REQUEST_INVITOR_TO_ME");
			
			if(result.getHttpData() != null) {
				try {
					resultStr = new String(result.getHttpData(), "UTF-8");
					jsonObject = new JSONObject(resultStr);
					sendUserId = jsonObject.getString("sendid");
					
					if(sendUserId == null)
						sendUserId = "";
					
					Log.i(BicoreLoginSystem.TAG, "mFacebookInvitorUserId: " + sendUserId);
					BicoreLoginSystem.bicoreFacebookInvitorUserResult(sendUserId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error or missing sendid reports an empty id, the same value used for
					// a null body, so the listener cannot tell the two apart.
					BicoreLoginSystem.bicoreFacebookInvitorUserResult("");
				}
			} else {
				sendUserId = "";
				
				Log.i(BicoreLoginSystem.TAG, "mFacebookInvitorUserId: " + sendUserId);
				BicoreLoginSystem.bicoreFacebookInvitorUserResult(sendUserId);
			}
		}
			break;
		case 7: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY_ANALYTICS_UV");
		}
			break;
		case 8: {
			Log.i(BicoreLoginSystem.TAG, "OnHttpDataTaskFinish HTTP_BINARY_ANALYTICS_USER");
			
			if(result.getHttpData() != null) {
				try {
					resultStr = new String(result.getHttpData(), "UTF-8");
					jsonObject = new JSONObject(resultStr);
					resultStr = jsonObject.getString("result");
					
					if(resultStr == null) {
						resultStr = "";
					}
					
					Log.i(BicoreLoginSystem.TAG, "HTTP_BINARY_ANALYTICS_USER: " + resultStr);
					
					// "true"/"false" 이외의 값은 마켓 URL
					if(resultStr.equalsIgnoreCase("true") || resultStr.equalsIgnoreCase("false")) {
						
					} else {
						Log.i(BicoreLoginSystem.TAG, "Go to market!!!!! URL: " + resultStr);
						// displayNewVersionDialog shows its dialog immediately; the Update button
						// opens this value as a URI and finishes the activity.
						BicoreLoginSystem.displayNewVersionDialog(resultStr);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// For this type a parse error is only printed; no result method is called.
					e.printStackTrace();
				}
			} else {
				resultStr = "";
				
				Log.i(BicoreLoginSystem.TAG, "HTTP_BINARY_ANALYTICS_USER: " + resultStr);
			}
		}
			break;
		}
	}
}
