/* Stand-in for Umeng's social SDK (WeChat sign-in), which is not served here: no WeChat client runs. */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
