/*
 * Front menu screen that opens the game screen at search level 1, 2 or 3, or the result, help and
 * about screens. Each button also logs an analytics event. On the first launch it shows a one-time
 * promotion dialog whose buttons copy a fixed string to the clipboard. Leaving by the back key
 * needs two presses within two seconds: the first press sets mExit, and a single-thread executor
 * clears it once the window ends.
 */
package com.rentatra.chinesechecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.rentatra.chinesechecker.ui.AboutActivity;
import com.rentatra.chinesechecker.ui.GameMapActivity;
import com.rentatra.chinesechecker.ui.GameResultActivity;
import com.rentatra.chinesechecker.ui.HelpActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// navigate between available game levels.
public class ChineseCheckerActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ChineseCheckerActivity";
	private Dialog mDialog;
	/**
	 * Single-thread scheduler used only to clear mExit two seconds after a back press; onDestroy
	 * shuts it down.
	 */
	private ScheduledThreadPoolExecutor mExecutor;
	private int mBackKeyHitCount = 0;
	/**
	 * True during the two-second window after a first back press. It is written on the executor
	 * thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean mExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "the main activity created");
		setContentView(R.layout.frontpage);

		findViewById(R.id.rongyi).setOnClickListener(this);
		findViewById(R.id.yiban).setOnClickListener(this);
		findViewById(R.id.kunnan).setOnClickListener(this);
		findViewById(R.id.game_result).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.guanyu).setOnClickListener(this);
		
		UmengUpdateAgent.update(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		
		// Created in onCreate so it exists before any back press can schedule the reset task.
		mExecutor = new ScheduledThreadPoolExecutor(1);

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("settings", 0);

		// A missing "open" key reads as -1, which marks the first launch. Writing 1 before the
		// dialog is shown means the dialog appears once only, however it is later closed.
		int open = settings.getInt("open", -1);
		if(open==-1){
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("open", 1);
			editor.commit();
			mDialog = new Dialog(this, R.style.MyDialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(R.layout.promotion_dialog);
			// Tapping the content and tapping cancel do the same thing: copy the fixed string and
			// show a toast. Neither one dismisses the dialog; only the ok button does.
			mDialog.findViewById(R.id.content).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText("123456789");
						Toast.makeText(ChineseCheckerActivity.this,"已复制到粘贴板", Toast.LENGTH_SHORT).show();
					}
				});
			
			Button cancelBtn = (Button) mDialog.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText("123456789");
							Toast.makeText(ChineseCheckerActivity.this,"已复制到粘贴板", Toast.LENGTH_SHORT).show();
						}
					}
				);
			
			Button okBtn = (Button) mDialog.findViewById(R.id.btn_ok);
			okBtn.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					}
				);
			mDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow drops a pending mExit reset, so no task runs after the activity is gone.
		mExecutor.shutdownNow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "the configuration changed!");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns a constant string to be kept across a configuration change; nothing in this
		// class reads it back.
		final String retainObject = new String("hi, this is a retained object");
		return retainObject;
	}

	@Override
	public void onClick(View view) {
		// Each branch logs its event id as a string (1, 2 and 3 for the levels, 9 results, 8 help,
		// 5 about), then starts the target screen. The level buttons pass "searchLevel", which
		// GameMapActivity reads with a default of -1.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.rongyi:
			MobclickAgent.onEvent(this, String.valueOf(1));
			intent = new Intent(this, GameMapActivity.class);
			intent.putExtra("searchLevel", 1);
			startActivity(intent);
			
			break;
		case R.id.yiban:
			MobclickAgent.onEvent(this, String.valueOf(2));
			intent = new Intent(this, GameMapActivity.class);
			intent.putExtra("searchLevel", 2);
			startActivity(intent);

			break;
		case R.id.kunnan:
			MobclickAgent.onEvent(this, String.valueOf(3));
			intent = new Intent(this, GameMapActivity.class);
			intent.putExtra("searchLevel", 3);			
			startActivity(intent);
			
			break;
		case R.id.game_result:
			MobclickAgent.onEvent(this, String.valueOf(9));
			intent = new Intent(this, GameResultActivity.class);
			startActivity(intent);
			
			break;
		case R.id.help:
			MobclickAgent.onEvent(this, String.valueOf(8));
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			
			break;
		case R.id.guanyu:
			MobclickAgent.onEvent(this, String.valueOf(5));
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	
	private void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 0 s shows the toast, sets mExit and returns true, consuming the key.
		// A second press at 1 s finds mExit set and passes to the default back handling. A press
		// after 2 s finds mExit cleared again and shows the toast once more.
		boolean result = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
					if(!mExit) {
					Toast.makeText(this, getString(R.string.tips_keydown_from_menu_page),Toast.LENGTH_SHORT).show();
					
					mExit = true;
					Runnable exit_run = new Runnable() {
						@Override
						public void run() {
							// Runs on the executor thread, not the UI thread; mExit is volatile,
							// so onKeyDown sees the change.
							mExit = false;
						}
					};
					// The reset runs once, two seconds after the first press; later presses inside
					// the window schedule nothing.
					mExecutor.schedule(exit_run, 2, TimeUnit.SECONDS);
					result = true;
				} else {
					result = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		} 
		return result;
	}
}
