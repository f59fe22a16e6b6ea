/*
 * Shows the about screen: the app version, a back button, and a button that opens a QQ group
 * through the Tencent SDK. The feedback button is wired to the Umeng feedback screen but hidden
 * straight afterwards, so it cannot be tapped while it stays gone.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.umeng.fb.FeedbackAgent;
import com.rentatra.chinesechecker.R;

public class AboutActivity extends Activity implements View.OnClickListener {
	private Tencent mTencent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 //QQ_APP_ID
		 mTencent= Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.about);
		 String packageName =   getPackageName();
		 try {
			 // The version text is the label string with versionName appended. If the package is
			 // not found, the view keeps its text from the layout.
			 String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
			 ((TextView)findViewById(R.id.version)).setText(getResources().getString(R.string.label_version) + versionName);
		 } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		 }
		 findViewById(R.id.btn_back).setOnClickListener(this);
		 findViewById(R.id.feed_btn).setOnClickListener(this);
		 // Visibility is set after the listener is attached, so making the button visible again is
		 // enough to restore feedback.
		 findViewById(R.id.feed_btn).setVisibility(View.GONE);
		 findViewById(R.id.join_qq_group).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.feed_btn:{
			FeedbackAgent agent = new FeedbackAgent(AboutActivity.this);
			agent.startFeedbackActivity();
			break;
		}
		case R.id.join_qq_group:{
			mTencent.joinQQGroup(this, "YOUR_QQ_GROUP_KEY");
			break;
		}
		default:
			break;
		}
	}
}
