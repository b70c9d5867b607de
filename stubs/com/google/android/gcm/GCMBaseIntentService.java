/*
 * Stand-in for Google's GCM client base service (not served by any registry reached here):
 * the intents GCM delivers, handed to the four callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		final Context context = getApplicationContext();
		final String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			final String registrationId = intent.getStringExtra("registration_id");
			final String unregistered = intent.getStringExtra("unregistered");
			final String error = intent.getStringExtra("error");
			if (registrationId != null) onRegistered(context, registrationId);
			else if (unregistered != null) onUnregistered(context, unregistered);
			else if (error != null) onError(context, error);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// Every RECEIVE goes to onMessage here; Google's GCM client routes deleted-messages
			// notices to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}
}
