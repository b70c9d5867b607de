/* Stand-in for U+'s in-app purchase library (see LguIAPLib): the app's settings and listener. */
package com.feelingk.lguiab.vo;

import android.content.Context;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting {
	public final String appId;
	public final String bpIp;
	public final String bpPort;
	public final boolean serverType;
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Context context, String appId, String bpIp, String bpPort, boolean serverType,
			LguIAPLib.OnClientListener listener) {
		this.appId = appId;
		this.bpIp = bpIp;
		this.bpPort = bpPort;
		this.serverType = serverType;
		this.listener = listener;
	}
}
