/* Stand-in for Umeng's social SDK (WeChat sign-in), which is not served here: no WeChat client runs. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
