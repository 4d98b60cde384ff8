/*
 * Hosts the site in a WebView and bridges its login buttons to native QQ and WEIXIN login.
 * onCreate loads the site; on a first launch (preference needreload still true) the load is
 * stopped after 3000 ms and reloaded 2000 ms later, and the welcome background is hidden only when
 * that reload finishes, after which needreload is stored as false. Page scripts call loginWx,
 * loginQq or cookieend on the myObject bridge; each result becomes a URL sent through mUrlHandler,
 * so the WebView loads it on the main thread. A login sets mIsCookieNeedSave, and when a page then
 * finishes at mSendCookieUrl its cookies are rewritten by syncCookie, which clears the flag.
 */
package com.lf.dbsl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.tool.CheckDoubleClick;
import com.lf.tool.R;
import com.lf.tool.ScreenParameter;
import com.mobi.tool.loginforuserinfo.qqapi.QQ;
import com.mobi.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private final String TAG = "WelcomeActivity";
	private WebView mWebView;
	/**
	 * Set true once a QQ or WEIXIN login queues its callback URL; cleared by syncCookie, so
	 * cookies are rewritten at most once per login.
	 */
	private boolean mIsCookieNeedSave;
	/**
	 * Last WEIXIN callback URL: mMYSERVER_WX followed by the URI-encoded JSON of the platform
	 * info.
	 */
	private String mWX_BIND;
	private String mMYSERVER_WX = "https://app.example/index1.php/api/wxptlogin/callback?code=";
	/**
	 * Last QQ callback URL: mMYSERVER_QQ followed by the URI-encoded QQUserInfo text.
	 */
	private String mQQ_BIND;
	private String mMYSERVER_QQ = "https://app.example/index1.php/api/qqptlogin/callback?code=";
	/** 同步cookie的页面地址 */
	private String mSendCookieUrl = "https://app.example/index1.php/mobile/home";
	/**
	 * Loaded by cookieend right after all local cookies are removed.
	 */
	private String removeCookieUrl = "https://app.example/index1.php"
			+ "/mobile/user/cook_end";
	private String mHomeUrl = "https://app.example/index1.php/mobile/mobile/";
	/** 当前网页地址 */
	private volatile String mCurrentUrl;
	/** 网页弹窗使用的对话框 */

	private Dialog mDialog;

	/**
	 * ARGB: alpha 0x90 (144 of 255) over black, giving dialogs a translucent dark window
	 * background.
	 */
	private final int BACKGROUD_COLOR = 0x90000000;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "activity_welcome"));
		// needreload in this private preference file defaults to true, which marks a first launch.
		mReloadSp = getSharedPreferences("reload", MODE_PRIVATE);
		mWebView = findViewById(R.id(this, "main_web"));
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Exposes InJavaScriptLocalObj to page scripts as window.myObject.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "myObject");
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation, whatever its host, is loaded in this WebView; returning true
				// tells WebView the app has handled it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted--->" + url);
				// isAppPage judges bridge calls by this value, the latest navigation start, not
				// the last finished page.
				mCurrentUrl = url;
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				Log.d(TAG, "onPageStarted---cookie-->" + CookieStr);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished--->" + url);
				// 输出页面的cookie
				CookieManager shuchucookieManager = CookieManager.getInstance();
				String shuchuCookieStr = shuchucookieManager.getCookie(url);
				Log.d(TAG, "onPageFinished---cookie-->" + shuchuCookieStr);
					// Three cases: on a first launch before the reload (reload false, needreload
					// true) the welcome background stays; when the delayed reload finishes it is
					// hidden and needreload stored as false; on later launches needreload is
					// already false, so the first finished page hides it.
					if(reload&&mReloadSp.getBoolean("needreload", true)){
					//当前页面已经重新刷新，且需要刷新时
					findViewById(R.id(WelcomeActivity.this, "welcomebg")).setVisibility(View.GONE);
					mReloadSp.edit().putBoolean("needreload", false).commit();
					mWebView.setVisibility(View.VISIBLE);
				}else if(!mReloadSp.getBoolean("needreload", true)) {
					//已经刷新，不需要刷新时
					findViewById(R.id(WelcomeActivity.this, "welcomebg")).setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
				if (mIsCookieNeedSave) {
					// Exact string match: a trailing slash or query string on the finished URL
					// skips the rewrite.
					if (mSendCookieUrl.equals(url)) {
						// 需要保存并且跳转到主页时
						CookieManager cookieManager = CookieManager
								.getInstance();
						String CookieStr = cookieManager.getCookie(url);
						// getCookie gives null when the URL has no cookies; syncCookie would fail
						// on split, so the flag stays set for a later page.
						if (CookieStr != null) {
							syncCookie(CookieStr);
						}

						Log.d(TAG,
								"=====================================================");
					}
				}
				super.onPageFinished(view, url);
			}

		});
		mWebView.loadUrl("https://app.example/index1.php");
		// The 3000 ms here plus 2000 ms in stoploadRunnable put the reload about 5 s after launch.
		if(mReloadSp.getBoolean("needreload", true)){
		//首次启动时先停止加载，稍后重新加载
		mUrlHandler.postDelayed(stoploadRunnable, 3000);
		}
	}

	private boolean isAppPage() {
		String url = mCurrentUrl;
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null
				&& host.equalsIgnoreCase(Uri.parse(mSendCookieUrl).getHost());
	}

	/**
	 * Clears session and persistent cookies, then syncs so the removal is flushed; cookieend calls
	 * it before loading removeCookieUrl.
	 */
	protected void removeCookie() {
		Log.d(TAG, "删除本地cookie信息");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

	}

	/***
	 * 同步一下cookie
	 */
	public void syncCookie(String cookie) {
		// Before Lollipop, CookieSyncManager must be created before getInstance().sync() below can
		// be called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}
		Log.d(TAG, "syncCookie--cookie" + cookie);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Example: "a=1; b=2" gives two setCookie calls,
		// "a=1;domain=app.example;path=/mobile/home" and
		// "b=2;domain=app.example;path=/mobile/home".
		String[] cookies = cookie.split(";");
		StringBuilder sbCookie = new StringBuilder();
		sbCookie.append(String.format(";domain=%s", "app.example"));
		sbCookie.append(String.format(";path=%s", "/mobile/home"));
		for (String cook : cookies) {
			cookieManager.setCookie(mSendCookieUrl, cook.trim() + sbCookie);
		}

		CookieSyncManager.getInstance().sync();
		mIsCookieNeedSave = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order: a quick repeat reported by CheckDoubleClick finishes the activity, otherwise
		// WebView history steps back, and only at the start of history a toast asks for another
		// press; other keys return false unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CheckDoubleClick.isDoubleClickInShortTime()) {
				finish();
				return true;
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				Toast.makeText(this,
						R.string(this, "quit_onemoretime"), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return false;
	}

	/**
	 * Builds a new Dialog each call and stores it in mDialog, which the alert and confirm buttons
	 * read when clicked; width is nine tenths of the first value from ScreenParameter, e.g. 1080
	 * gives 972.
	 */
	private Dialog getDialog(View v) {
		mDialog = new Dialog(this);
		mDialog.setCancelable(true);
		Window win = mDialog.getWindow();
		// requestFeature has to run before setContentView, which comes at the end of this method.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dw = new ColorDrawable(BACKGROUD_COLOR);
		win.setBackgroundDrawable(dw);

		int[] widthAndHeight = ScreenParameter.getDisplayWidthAndHeight(this);
		int dialogWidth = widthAndHeight[0] * 9 / 10;
		LinearLayout.LayoutParams lap = new LinearLayout.LayoutParams(dialogWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(v, lap);
		return mDialog;
	}

	

	/**
	 * 在首次加载时开启的一个定时器
	 */
	Runnable stoploadRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs 3000 ms after onCreate on a first launch; stops the load and schedules
			// loadAgainRunnable 2000 ms later.
			mWebView.stopLoading();
			mUrlHandler.postDelayed(loadAgainRunnable, 2000);
		}
	};
	Runnable loadAgainRunnable = new Runnable() {

		@Override
		public void run() {
			mWebView.reload();
			// Set here so onPageFinished for the reloaded page sees reload true and hides the
			// welcome background.
			reload = true;
		}
	};
	private boolean reload;
	private SharedPreferences mReloadSp;

	/**
	 * Created with the activity, so handleMessage runs on the main looper; bridge methods and
	 * login callbacks send URLs through it because the WebView must be driven from that thread.
	 */
	Handler mUrlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG, "Handler加载网页--->" + msg.obj);
			mWebView.loadUrl((String) msg.obj);
		}

	};

	@Override
	protected void onDestroy() {
		// Pending runnables and URL messages dereference mWebView, so they are dropped before it
		// is destroyed and nulled.
		mUrlHandler.removeCallbacksAndMessages(null);
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	/**
	 * WebView calls these methods off the main thread, which is why mCurrentUrl is volatile and
	 * page loads go through mUrlHandler.
	 */
	class InJavaScriptLocalObj {
		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void loginWx() {
			Log.d(TAG, "loginWx()...");
			// Calls from pages on other hosts are ignored.
			if (!isAppPage()) {
				return;
			}
			// A quick repeat is dropped so one tap does not start two authorizations.
			if (CheckDoubleClick.isDoubleClickInShortTime()) {
				// 点击过快，本次点击不做处理
			} else {
				final UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.login");
				String WX_APP_ID = "";
				String WX_SECRET = "";
				try {
					// App id and secret come from the wxappid and wxsecret meta-data entries; if
					// the package lookup fails both stay empty.
					ApplicationInfo appInfo = getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
					WX_APP_ID = String.valueOf(appInfo.metaData
							.getString("wxappid"));
					WX_SECRET = String.valueOf(appInfo.metaData
							.getString("wxsecret"));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Log.d(TAG, "WX_APP_ID-->" + WX_APP_ID);

				UMWXHandler wxHandler = new UMWXHandler(WelcomeActivity.this,
						WX_APP_ID, WX_SECRET);
				wxHandler.addToSocialSDK();
				// Two steps: doOauthVerify authorizes, and only its onComplete asks
				// getPlatformInfo for the data sent to the server.
				mController.doOauthVerify(WelcomeActivity.this,
						SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
							@Override
							public void onStart(SHARE_MEDIA platform) {
								Log.d(TAG, "onStart");
								Toast.makeText(WelcomeActivity.this, "授权开始",
										Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								Log.d(TAG, "onError");
								Toast.makeText(WelcomeActivity.this, "授权错误",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {

								Log.d(TAG, "onComplete");
								Toast.makeText(WelcomeActivity.this, "授权完成",
										Toast.LENGTH_SHORT).show();

								// 获取相关授权信息
								mController.getPlatformInfo(
										WelcomeActivity.this,
										SHARE_MEDIA.WEIXIN,
										new SocializeListeners.UMDataListener() {
											@Override
											public void onStart() {

											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {
												Log.d(TAG, "获取平台数据--onComplete"
														+ info);
												// Only status 200 with a non-null map counts as
												// success; a failing put is logged and skipped, so
												// the other entries still go in.
												if (status == 200
														&& info != null) {
													JSONObject mJsonObject = new JSONObject();

													for (Map.Entry<String, Object> entry : info
															.entrySet()) {
														try {
															mJsonObject.put(
																	entry.getKey(),
																	entry.getValue());
														} catch (JSONException e) {
															e.printStackTrace();
														}

													}
													mIsCookieNeedSave = true;
													// Example: info {nickname=A} yields
													// {"nickname":"A"}, which Uri.encode turns into
													// %7B%22nickname%22%3A%22A%22%7D after code=; the
													// flag was set above so the following mSendCookieUrl
													// page saves cookies.
													mWX_BIND = mMYSERVER_WX
															+ Uri.encode(mJsonObject
																	.toString());
													Message msg = mUrlHandler
															.obtainMessage();
													msg.obj = mWX_BIND;
													mUrlHandler.sendMessage(msg);
													Toast.makeText(
															WelcomeActivity.this,
															"登陆成功",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(
															WelcomeActivity.this,
															"登陆失败",
															Toast.LENGTH_SHORT)
															.show();
												}

											}
										});

							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								Log.d(TAG, "onCancel");
								Toast.makeText(WelcomeActivity.this, "授权取消",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
		
		
		/**
		 * Same host and repeat checks as loginWx; error and cancel do nothing, so the page gets no
		 * reply.
		 */
		@JavascriptInterface
		public void loginQq() {
			if (!isAppPage()) {
				return;
			}
			if (CheckDoubleClick.isDoubleClickInShortTime()) {
				// 点击过快，本次点击不做处理
			} else {
				Toast.makeText(WelcomeActivity.this, R.string(WelcomeActivity.this, "start_login"), Toast.LENGTH_SHORT).show();
				QQ.getInstance(WelcomeActivity.this)
				.loginForInfo(new QQ.UserInfoListener(){

					@Override
					public void success(QQUserInfo qqUserInfo) {
						mQQ_BIND = mMYSERVER_QQ + Uri.encode(qqUserInfo.toString());
						Log.d("CeshiActivity", "QQ登录访问网址-->" + mQQ_BIND);
						mIsCookieNeedSave = true;
						Message msg = mUrlHandler.obtainMessage();
						msg.obj = mQQ_BIND;
						mUrlHandler.sendMessage(msg);
					}

					@Override
					public void error() {
						
					}

					@Override
					public void cancel() {
						

					}
				}, WelcomeActivity.this);
			}
		}
		/**
		 * Clears all local cookies synchronously first, then queues removeCookieUrl for the
		 * WebView.
		 */
		@JavascriptInterface
		public void cookieend() {
			if (!isAppPage()) {
				return;
			}
			removeCookie();
			Message removeCookiemessage = mUrlHandler.obtainMessage();
			removeCookiemessage.obj = removeCookieUrl;
			mUrlHandler.sendMessage(removeCookiemessage);
		}
	}

	/**
	 * Returning true from these methods tells WebView the app will settle the JsResult, so every
	 * path through the dialog calls confirm or cancel; otherwise the page's script stays blocked.
	 */
	class MyWebChromeClient extends WebChromeClient {

		/**
		 * The sure button confirms; the cancel button and any dismissal through the cancel
		 * listener cancel.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url,
				final String message, final JsResult result) {
			View dialogview = LayoutInflater.from(WelcomeActivity.this).inflate(
					R.layout(WelcomeActivity.this, "layout_dialog_confirm"),
					null);
			TextView dialog_title = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dialog_title"));
			dialog_title.setText(getResources().getString(
					R.string(WelcomeActivity.this, "notice")));
			TextView dialog_messege = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dialog_messege"));
			dialog_messege.setText(message);
			Button dailog_btn_left = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dailog_btn_left"));
			dailog_btn_left.setText(getResources().getString(
					R.string(WelcomeActivity.this, "dialog_sure")));
			dailog_btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					result.confirm();
					mDialog.cancel();
				}
			});
			Button dailog_btn_right = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dailog_btn_right"));
			dailog_btn_right.setText(getResources().getString(
					R.string(WelcomeActivity.this, "dialog_cancel")));
			dailog_btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					result.cancel();
					mDialog.cancel();
				}
			});
			// getDialog assigns mDialog, so the listener set next and the button clicks refer to
			// this new dialog.
			getDialog(dialogview);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();

				}
			});
			mDialog.show();
			return true;
		}

		/**
		 * Same steps as onJsAlert; the page's confirm() returns true only when the sure button is
		 * pressed.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url,
				final String message, final JsResult result) {
			View dialogview = LayoutInflater.from(WelcomeActivity.this).inflate(
					R.layout(WelcomeActivity.this, "layout_dialog_confirm"),
					null);
			TextView dialog_title = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dialog_title"));
			dialog_title.setText(getResources().getString(
					R.string(WelcomeActivity.this, "notice")));
			TextView dialog_messege = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dialog_messege"));
			dialog_messege.setText(message);
			Button dailog_btn_left = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dailog_btn_left"));
			dailog_btn_left.setText(getResources().getString(
					R.string(WelcomeActivity.this, "dialog_sure")));
			dailog_btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					result.confirm();
					mDialog.cancel();
				}
			});
			Button dailog_btn_right = dialogview
					.findViewById(R.id(WelcomeActivity.this, "dailog_btn_right"));
			dailog_btn_right.setText(getResources().getString(
					R.string(WelcomeActivity.this, "dialog_cancel")));
			dailog_btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					result.cancel();
					mDialog.cancel();
				}
			});
			getDialog(dialogview);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();

				}
			});
			mDialog.show();
			return true;
		}
	}

}
