// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager: initialize gives this install a client id, kept in memory.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private String mClientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		if (mClientId == null) {
			mClientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** The client id, or null before initialize. */
	public String getClientid(Context context) {
		return mClientId;
	}

	/** Accepts the receipt of a pushed message once initialized. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return mClientId != null && taskid != null && messageid != null;
	}
}
