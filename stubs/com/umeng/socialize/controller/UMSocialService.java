/* Stand-in for Umeng's social SDK (WeChat sign-in), which is not served here: no WeChat client runs. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	/** The account that signs in, set by a test or a run; null: the user cancels. */
	public static Map<String, Object> account;
	/** Status that the platform info request answers; other than 200, it gives no info. */
	public static int infoStatus = 200;
	/** App id of each platform whose handler was added to the SDK. */
	public static final Map<SHARE_MEDIA, String> PLATFORMS = new HashMap<SHARE_MEDIA, String>();

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			UMAuthListener listener) {
		listener.onStart(platform);
		if (!PLATFORMS.containsKey(platform)) {
			listener.onError(new SocializeException("no handler added for "
					+ platform), platform);
		} else if (account == null) {
			listener.onCancel(platform);
		} else {
			Bundle value = new Bundle();
			for (Map.Entry<String, Object> entry : account.entrySet()) {
				value.putString(entry.getKey(), String.valueOf(entry.getValue()));
			}
			listener.onComplete(value, platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			UMDataListener listener) {
		listener.onStart();
		listener.onComplete(infoStatus, infoStatus == 200
				? new HashMap<String, Object>(account) : null);
	}
}
