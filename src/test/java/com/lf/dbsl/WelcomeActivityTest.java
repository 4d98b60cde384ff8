/*
 * Drives WelcomeActivity under Robolectric through the manifest's launcher intent and checks its
 * WebView page. The tests cover the welcome image and the one-time reload on first launch, links
 * staying in the same view, WeChat and QQ sign-in through the JavaScript bridge object ending in a
 * callback URL, cookie sync and logout, the alert and confirm dialog, and the back key. Tests call
 * the WebViewClient and WebChromeClient callbacks by hand in place of a page engine. They move
 * time with the main looper, whose clock the double-click guard also reads.
 */
package com.lf.dbsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.tool.CheckDoubleClick;
import com.mobi.tool.loginforuserinfo.qqapi.QQ;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * The page the activity loads at launch. The bridge acts only after a page on this site has
	 * started.
	 */
	private static final String SITE = "https://app.example/index1.php";
	private static final String HOME = SITE + "/mobile/home";

	/**
	 * Static fields of the sign-in classes outlive each test, so setUp resets them, while the
	 * application is new for every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<WelcomeActivity> controller;
	private WelcomeActivity activity;
	private WebView webView;
	private ShadowWebView page;
	private WebViewClient client;
	private WelcomeActivity.InJavaScriptLocalObj bridge;
	/**
	 * Collects what each JsResult's receiver gets. It stays empty while dialogs are only
	 * cancelled.
	 */
	private final List<Boolean> confirmed = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		// On a device the WebView's construction allows CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(app);
		// Robolectric restarts its clock for each test but keeps the app's static
		// fields: tap once and let the interval pass, so no earlier test's tap counts.
		CheckDoubleClick.isDoubleClickInShortTime();
		pass(2000);
		// A null account makes both sign-in flows cancel. Status 200 makes the WeChat info request
		// answer with the account's fields.
		UMSocialService.account = null;
		UMSocialService.infoStatus = 200;
		QQ.account = null;
	}

	/**
	 * With firstLaunch false, the needreload preference is stored as false before the activity is
	 * built, which selects the path without the welcome reload. With firstLaunch true, the
	 * preference is left unset.
	 */
	private void launch(boolean firstLaunch) {
		if (!firstLaunch) {
			app.getSharedPreferences("reload", 0).edit()
					.putBoolean("needreload", false).commit();
		}
		Intent intent = app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest's launcher is WelcomeActivity, so launch() really starts the
		// activity a user would see.
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent()
				.getClassName());
		controller = Robolectric.buildActivity(WelcomeActivity.class, intent)
				.setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.main_web);
		page = shadowOf(webView);
		client = page.getWebViewClient();
		// The object registered under the name myObject. Tests call its methods directly, the way
		// page script would.
		bridge = (WelcomeActivity.InJavaScriptLocalObj) page
				.getJavascriptInterface("myObject");
	}

	private void launchOnSite() {
		launch(false);
		// Marks the site page as started, which the bridge needs before it acts on any call.
		client.onPageStarted(webView, SITE, null);
	}

	/**
	 * Advances the main looper's clock and runs every task due by then. SystemClock moves too, so
	 * pass(2000) ends the 1000 ms double-click window.
	 */
	private static void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * On first launch the welcome image covers a hidden WebView. After the first finish, a reload
	 * comes at 5000 ms and not before: launch and finish share one clock time here, so 4000 ms
	 * shows none and 1000 ms more shows one. The next finish then shows the page and stores
	 * needreload as false.
	 */
	@Test
	public void firstLaunchReloadsThenShowsThePage() {
		launch(true);
		View welcome = activity.findViewById(R.id.welcomebg);
		assertEquals(R.drawable.image_welcome, shadowOf(
				((ImageView) welcome).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertTrue(webView.getVisibility() != View.VISIBLE);
		assertEquals(SITE, page.getLastLoadedUrl());

		client.onPageFinished(webView, SITE);
		pass(4000);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals(0, page.getReloadInvocations());
		pass(1000);
		assertEquals(1, page.getReloadInvocations());

		client.onPageFinished(webView, SITE);
		assertEquals(View.GONE, welcome.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
		SharedPreferences sp = app.getSharedPreferences("reload", 0);
		assertFalse(sp.getBoolean("needreload", true));
	}

	/**
	 * Leaving at 1000 ms, before the 5000 ms reload is due, must destroy the WebView. No reload
	 * may run on it afterwards.
	 */
	@Test
	public void leavingBeforeTheFirstReloadDestroysThePage() {
		launch(true);
		pass(1000);
		controller.pause().stop().destroy();
		pass(5000);
		assertTrue(page.wasDestroyCalled());
		assertEquals(0, page.getReloadInvocations());
	}

	/**
	 * Without needreload, the first finish already shows the page. Running 6000 ms past the
	 * first-launch delay proves that no reload was scheduled.
	 */
	@Test
	public void laterLaunchShowsTheFirstFinishedPage() {
		launch(false);
		client.onPageFinished(webView, SITE);
		assertEquals(View.GONE, activity.findViewById(R.id.welcomebg)
				.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
		pass(6000);
		assertEquals(0, page.getReloadInvocations());
	}

	@Test
	public void linksLoadInTheSameWebView() {
		launchOnSite();
		String link = SITE + "/mobile/news";
		// Returning true tells the WebView that the client handled the link; the client loads the
		// link itself in the same view.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(link, page.getLastLoadedUrl());
	}

	/**
	 * The three rounds are 2000 ms apart so the double-click guard does not drop them. In the
	 * first round the account is null, so doOauthVerify cancels. In the second, verify completes
	 * but status 500 gives no info. In the third, info is a copy of the account, which ends up in
	 * the callback URL. PLATFORMS shows that the activity added the WeChat handler with its app
	 * id; without it, verify would call onError.
	 */
	@Test
	public void wechatLoginLoadsTheCallbackAndACancelLoadsNothing() throws Exception {
		launchOnSite();
		bridge.loginWx();
		// Runs whatever the bridge call queued on the main looper before the toast and URL are
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertEquals(SITE, page.getLastLoadedUrl());

		pass(2000);
		UMSocialService.account = Collections.<String, Object> singletonMap(
				"openid", "wx-user");
		UMSocialService.infoStatus = 500;
		bridge.loginWx();
		ShadowLooper.idleMainLooper();
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertEquals(SITE, page.getLastLoadedUrl());

		pass(2000);
		UMSocialService.infoStatus = 200;
		bridge.loginWx();
		ShadowLooper.idleMainLooper();
		assertEquals("wx_app_id", UMSocialService.PLATFORMS.get(SHARE_MEDIA.WEIXIN));
		assertTrue(ShadowToast.showedToast("授权开始"));
		assertTrue(ShadowToast.showedToast("授权完成"));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("wx-user", loadedCallback("wxptlogin").getString("openid"));
	}

	/** @return the account that the last loaded login callback URL carries */
	private JSONObject loadedCallback(String api) throws Exception {
		// A callback URL is the site, then /api/ and the api name, then /callback?code=, then the
		// URL-encoded JSON of the account. For example, qqptlogin with nickname qq-user ends in
		// code= followed by the encoded form of {"nickname":"qq-user"}.
		String prefix = SITE + "/api/" + api + "/callback?code=";
		String url = page.getLastLoadedUrl();
		assertTrue(url, url.startsWith(prefix));
		return new JSONObject(Uri.decode(url.substring(prefix.length())));
	}

	@Test
	public void qqLoginLoadsTheCallback() throws Exception {
		launchOnSite();
		QQ.account = Collections.singletonMap("nickname", "qq-user");
		bridge.loginQq();
		// The start toast is checked before the looper runs, so it must be shown during the bridge
		// call itself. The callback URL is loaded only after the looper runs.
		assertEquals("开始登录", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertEquals("qq-user", loadedCallback("qqptlogin").getString("nickname"));
	}

	/**
	 * After a QQ login, finishing the home page twice logs the cookie only once. Each log line is
	 * syncCookie--cookie followed directly by the cookie string, here
	 * syncCookie--cookiesession=abc.
	 */
	@Test
	public void homeKeepsTheLoginCookieOncePerLogin() {
		launchOnSite();
		QQ.account = Collections.singletonMap("nickname", "qq-user");
		bridge.loginQq();
		ShadowLooper.idleMainLooper();
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(HOME, "session=abc");
		client.onPageFinished(webView, HOME);
		client.onPageFinished(webView, HOME);
		List<String> synced = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WelcomeActivity")) {
			if (item.msg.startsWith("syncCookie--cookie")) {
				synced.add(item.msg);
			}
		}
		assertEquals(Collections.singletonList("syncCookie--cookiesession=abc"),
				synced);
	}

	/**
	 * cookieend must clear the cookie stored for the home URL and then load the site's cook_end
	 * page.
	 */
	@Test
	public void logoutRemovesCookiesAndLoadsCookEnd() {
		launchOnSite();
		CookieManager.getInstance().setCookie(HOME, "session=abc");
		bridge.cookieend();
		ShadowLooper.idleMainLooper();
		assertNull(CookieManager.getInstance().getCookie(HOME));
		assertEquals(SITE + "/mobile/user/cook_end", page.getLastLoadedUrl());
	}

	/**
	 * While another site's page is started, bridge calls show no toast and load nothing, so the
	 * URL stays at the one loaded at launch. Back on the site, a second loginQq 200 ms after the
	 * first falls inside the 1000 ms window, so only the first shows its toast.
	 */
	@Test
	public void bridgeIgnoresOtherSitesAndQuickSecondTaps() {
		launch(false);
		QQ.account = Collections.singletonMap("nickname", "qq-user");
		client.onPageStarted(webView, "http://other.example/page", null);
		bridge.loginQq();
		bridge.cookieend();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(SITE, page.getLastLoadedUrl());

		client.onPageStarted(webView, SITE, null);
		bridge.loginQq();
		pass(200);
		bridge.loginQq();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Plays the page engine: a confirm reaches the receiver, a cancel is kept by the shadow. */
	private JsResult openDialog(boolean confirm, String message) {
		// The receiver sees only confirms; a cancel goes to the shadow, where wasCancelled reports
		// it.
		JsResult result = new JsResult(r -> confirmed.add(r.getResult()));
		WebChromeClient chrome = page.getWebChromeClient();
		// The chrome client must return true, meaning it shows its own dialog and answers the
		// JsResult later.
		assertTrue(confirm ? chrome.onJsConfirm(webView, SITE, message, result)
				: chrome.onJsAlert(webView, SITE, message, result));
		return result;
	}

	private Button button(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	@Test
	public void alertShowsTheDialogAndSureConfirms() {
		launchOnSite();
		openDialog(false, "hello");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title))
				.getText().toString());
		assertEquals("hello", ((TextView) dialog.findViewById(R.id.dialog_messege))
				.getText().toString());
		assertEquals("确定", button(dialog, R.id.dailog_btn_left).getText()
				.toString());
		assertEquals("取消", button(dialog, R.id.dailog_btn_right).getText()
				.toString());
		View root = (View) dialog.findViewById(R.id.dialog_title).getParent();
		// The dialog's root is sized to nine tenths of the screen width in integer pixels. For
		// example, a 1080 px wide screen gives 1080 * 9 / 10 = 972.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels * 9 / 10,
				root.getLayoutParams().width);

		// The left button confirms with true and dismisses the dialog.
		button(dialog, R.id.dailog_btn_left).performClick();
		assertEquals(Collections.singletonList(true), confirmed);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Both the right button and the back key cancel a confirm and close its dialog. The receiver
	 * never runs, so confirmed stays empty.
	 */
	@Test
	public void confirmIsCancelledByItsRightButtonOrBack() {
		launchOnSite();
		JsResult result = openDialog(true, "sure?");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("sure?", ((TextView) dialog.findViewById(R.id.dialog_messege))
				.getText().toString());
		button(dialog, R.id.dailog_btn_right).performClick();
		assertTrue(shadowOf(result).wasCancelled());
		assertFalse(dialog.isShowing());

		result = openDialog(true, "sure?");
		dialog = ShadowDialog.getLatestDialog();
		dialog.onBackPressed();
		// Runs the dismiss and cancel work that back queued before the result is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(result).wasCancelled());
		assertFalse(dialog.isShowing());
		assertTrue(confirmed.isEmpty());
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
	}

	/**
	 * With history, back goes back a page and keeps the activity. Without history, the first back
	 * only shows the warning toast. A second back 300 ms later, inside the 1000 ms window,
	 * finishes the activity. The 2000 ms pause keeps the earlier press from counting toward that
	 * window.
	 */
	@Test
	public void backGoesBackThenWarnsThenQuits() {
		launchOnSite();
		page.setCanGoBack(true);
		pressBack();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		pass(2000);
		page.setCanGoBack(false);
		pressBack();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pass(300);
		pressBack();
		assertTrue(activity.isFinishing());
	}
}
