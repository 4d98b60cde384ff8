/*
 * Starts one activity of the app under Robolectric and prints its view tree to standard output.
 * The activity is either the manifest's launcher or the class named by the activity system
 * property. start() builds the intent, loads the activity class from the intent's component and
 * runs it through setup(). It then hands the content root to print(), which walks the tree depth
 * first.
 */
package com.lf.dbsl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric and prints the views it shows:
 * {@code mvn test -Dtest=Start} starts the launcher intent of the manifest,
 * {@code -Dactivity=com.lf.dbsl.CeshiActivity} an explicit one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// On a device the WebView's construction allows CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(app);
		// Stays null unless the run passes -Dactivity, and null selects the launcher intent.
		String name = System.getProperty("activity");
		Intent intent = name == null ? app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		// Class.forName throws for a name that is not on the classpath. asSubclass throws
		// ClassCastException when the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("Started " + intent);
		// The walk starts at android.R.id.content, so only the views the activity's own layout
		// adds are printed.
		print(activity.findViewById(android.R.id.content), "");
	}

	/**
	 * Prints one line per view: simple class name, the id's entry name if one is set, the text if
	 * the view is a TextView, and "(hidden)" unless the view is VISIBLE. Each level of nesting
	 * adds two spaces. For example, a Button with id ceshi_wxlogin one level down prints as two
	 * spaces, then Button ceshi_wxlogin, then its quoted text.
	 */
	private static void print(View view, String indent) {
		// View.NO_ID is skipped because getResourceEntryName would throw for an id that names no
		// resource.
		String id = view.getId() == View.NO_ID ? "" : " "
				+ view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \""
				+ ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
