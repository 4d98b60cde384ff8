/*
 * Checks under Robolectric that tapping the ceshi_wxlogin button of CeshiActivity runs the QQ
 * sign-in and writes exactly one log line under the tag CeshiActivity: a fixed prefix followed by
 * the signed-in user's fields as JSON.
 */
package com.lf.dbsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mobi.tool.loginforuserinfo.qqapi.QQ;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CeshiActivityTest {

	@Test
	public void buttonRunsQqLoginAndLogsTheUserInfo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				CeshiActivity.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0));
		CeshiActivity activity = Robolectric.buildActivity(CeshiActivity.class,
				intent).setup().get();
		// A non-null account makes QQ.loginForInfo call success with these fields; left null, it
		// would call cancel, and the test would fail its count of one log line.
		QQ.account = Collections.singletonMap("nickname", "qq-user");
		activity.findViewById(R.id.ceshi_wxlogin).performClick();

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CeshiActivity");
		assertEquals(1, logs.size());
		String prefix = "QQ登录成功信息-->";
		assertTrue(logs.get(0).msg.startsWith(prefix));
		// QQUserInfo.toString writes its fields as JSON, so the text after the prefix parses back
		// to the same nickname.
		assertEquals("qq-user", new JSONObject(logs.get(0).msg.substring(
				prefix.length())).getString("nickname"));
	}
}
