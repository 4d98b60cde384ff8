/* Stand-in for Umeng's social SDK (WeChat sign-in), which is not served here: no WeChat client runs. */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
