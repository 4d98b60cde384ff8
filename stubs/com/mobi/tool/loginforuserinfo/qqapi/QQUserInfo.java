/* Stand-in for the QQ sign-in library, which is not served here: no QQ client runs. */
package com.mobi.tool.loginforuserinfo.qqapi;

import org.json.JSONObject;

import java.util.Map;

public class QQUserInfo {
	private final Map<String, String> mFields;

	QQUserInfo(Map<String, String> fields) {
		mFields = fields;
	}

	/** @return the account's fields as JSON */
	@Override
	public String toString() {
		return new JSONObject(mFields).toString();
	}
}
