/* Stand-in for the QQ sign-in library, which is not served here: no QQ client runs. */
package com.mobi.tool.loginforuserinfo.qqapi;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class QQ {
	/** The account that signs in, set by a test or a run; null: the user cancels. */
	public static Map<String, String> account;
	private static QQ sInstance;

	public interface UserInfoListener {
		void success(QQUserInfo qqUserInfo);

		void error();

		void cancel();
	}

	public static synchronized QQ getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QQ();
		}
		return sInstance;
	}

	public void loginForInfo(UserInfoListener listener, Activity activity) {
		if (account == null) {
			listener.cancel();
		} else {
			listener.success(new QQUserInfo(account));
		}
	}
}
