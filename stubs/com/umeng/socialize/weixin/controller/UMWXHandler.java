/* Stand-in for Umeng's social SDK (WeChat sign-in), which is not served here: no WeChat client runs. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class UMWXHandler {
	private final String mAppId;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
	}

	public void addToSocialSDK() {
		UMSocialService.PLATFORMS.put(SHARE_MEDIA.WEIXIN, mAppId);
	}
}
