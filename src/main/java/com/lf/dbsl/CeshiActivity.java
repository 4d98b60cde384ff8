/*
 * Test screen: a click on the ceshi_wxlogin button starts the QQ login flow through
 * QQ.getInstance(...).loginForInfo, and on success the returned QQUserInfo is logged.
 */
package com.lf.dbsl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lf.tool.R;
import com.mobi.tool.loginforuserinfo.qqapi.QQ;
import com.mobi.tool.loginforuserinfo.qqapi.QQUserInfo;

public class CeshiActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "activity_main"));		
		
		Button btn = findViewById(R.id(this, "ceshi_wxlogin"));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity goes both to getInstance and as the last loginForInfo argument;
				// error and cancel are empty, so a failed or cancelled login leaves no trace.
				QQ.getInstance(CeshiActivity.this)
				.loginForInfo(new QQ.UserInfoListener(){

					@Override
					public void success(QQUserInfo qqUserInfo) {
						Log.d("CeshiActivity", "QQ登录成功信息-->"+qqUserInfo.toString());
					}

					@Override
					public void error() {
						
					}

					@Override
					public void cancel() {
						

					}
				}, CeshiActivity.this);
			}
		});

	}

}
