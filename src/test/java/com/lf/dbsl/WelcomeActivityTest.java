package com.lf.dbsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private static final String SITE = "http://app.example/index1.php";

	private final Application app = RuntimeEnvironment.getApplication();
	private WelcomeActivity activity;
	private WebView webView;
	private ShadowWebView page;
	private WebViewClient client;

	@Before
	public void setUp() {
		// On a device the WebView's construction allows CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(app);
	}

	private void launch(boolean firstLaunch) {
		if (!firstLaunch) {
			app.getSharedPreferences("reload", 0).edit()
					.putBoolean("needreload", false).commit();
		}
		Intent intent = app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent()
				.getClassName());
		activity = Robolectric.buildActivity(WelcomeActivity.class, intent)
				.setup().get();
		webView = (WebView) activity.findViewById(R.id.main_web);
		page = shadowOf(webView);
		client = page.getWebViewClient();
	}

	private static void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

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
}
