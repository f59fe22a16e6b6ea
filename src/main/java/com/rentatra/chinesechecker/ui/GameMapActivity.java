/*
 * Game screen that hosts GameMapView at the search level passed in the launching intent. The view
 * reports back through a callback. Its progress calls are sent as "progress" broadcasts, which the
 * receiver turns into progress-bar visibility, and only while the activity is resumed. A finished
 * game adds its count to the stored account score, then a background fetch overwrites the score,
 * level and username with remote values. The help, restart and settings dialogs share one field,
 * so only one opens at a time. Back and the return-to-menu button share a two-second double-press
 * exit window.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.ChessPreference;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.GameTimeCalculator;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.MyLog;
import com.rentatra.chinesechecker.util.StringUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GameMapActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "GameMapActivity";
	private GameMapView mGameView;
	/**
	 * Shared by the help, restart and settings dialogs; each checks isShowing first, so none opens
	 * on top of another.
	 */
	private Dialog mDialog;
	private TextView mHelpView;
	private TextView mScoreView;
	private GifView mGuideView;
	private IWXAPI api;
	/**
	 * Search level from the launch intent, -1 if the extra is missing; it is applied again on
	 * every restart.
	 */
	private int searchLevel;
	private AdView adView;
	private ScheduledThreadPoolExecutor mExecutor;
	private ProgressBar mProgress;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts sent while paused change
	 * nothing.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "onReceive");
			// A "progress" broadcast without an "action" extra changes nothing.
			String action = intent.getStringExtra("action");
			if ("show".equals(action)) {
				MyLog.d(TAG, "show");
				mProgress.setVisibility(View.VISIBLE);
			}
			if ("hide".equals(action)) {
				MyLog.d(TAG, "hide");
				mProgress.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Implemented by this activity and passed to GameMapView. The progress calls go through a
	 * broadcast instead of touching mProgress directly; the receiver, registered without a
	 * handler, runs on the main thread.
	 */
	GameMapView.Callback callback = new GameMapView.Callback() {
		@Override
		public void showProgressBar() {
			Intent intent = new Intent();
			intent.setAction("progress");
			intent.putExtra("action", "show");
			sendBroadcast(intent);
		}

		@Override
		public void hideProgressBar() {
			Intent intent = new Intent();
			intent.setAction("progress");
			intent.putExtra("action", "hide");
			sendBroadcast(intent);
		}

		@Override
		public void onGameFinished(int chesses) {
			int total_chesses = 0;
			MyAccount account = MyAccountStore.getMyAccount(GameMapActivity.this);
			
			// With no stored account the total is just this game's count. Otherwise it
			// accumulates: stored 40 plus 10 gives 50, which is shown and saved.
			if (account == null) {
				total_chesses = chesses;
				account = new MyAccount();
			} else 
				total_chesses = account.getScore() + chesses;
			
			String text = StringUtils.format(getString(R.string.user_game_score), total_chesses);
			mScoreView.setText(text);		
			account.setScore(total_chesses);
			MyAccountStore.setMyAccountInfo(GameMapActivity.this, account);
			
			// Starts only after the local total has been saved, so the remote values fetched next
			// replace it.
			updateUserInfo(account.getUser_id());
		}
	};

	/**
	 * Fetches the account on a background thread. Only a non-null result changes anything: the
	 * score text switches to the my_score format, and the remote level, score and username are
	 * copied into the stored account. On a null result the local total stays.
	 */
	private void updateUserInfo(final String userId) {
		new AsyncTask<Void, Void, MyAccount>() {
			@Override
			protected MyAccount doInBackground(Void... arg0) {
				return CombatResultService.getInstance().getUserInfoRemote(userId);
			}

			@Override
			protected void onPostExecute(MyAccount resultModel) {
				if (resultModel != null) {
					mScoreView.setText(
						StringUtils.format(getString(R.string.my_score), 
						resultModel.getScore()));
					
					// Reads back the account that onGameFinished saved, the only caller, and
					// updates only three of its fields.
					MyAccount model = MyAccountStore.getMyAccount(GameMapActivity.this);
					model.setLevel(resultModel.getLevel());
					model.setScore(resultModel.getScore());
					model.setUsername(resultModel.getUsername());
					MyAccountStore.setMyAccountInfo(GameMapActivity.this, model);
				}
			}
		}.execute();
	}
	
	/**
	 * Undoes what onResume set up: it removes the receiver and stops the timer that onResume
	 * started.
	 */
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver);
		MobclickAgent.onPause(this);
		GameTimeCalculator.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("progress");
		registerReceiver(myReceiver, mFilter);
		
		// Paired with stop() in onPause, so the timer runs only while this screen is in the
		// foreground.
		GameTimeCalculator.startTimer();
	}

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);  
		MobclickAgent.updateOnlineConfig(this);
		
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mProgress = (ProgressBar) findViewById(R.id.thinking_bar);
		// Indeterminate, so the bar shows activity without a value; the receiver only toggles its
		// visibility.
		mProgress.setIndeterminate(true);

		MyAccount account = MyAccountStore.getMyAccount(this);

		mHelpView = (TextView) this.findViewById(R.id.help);
		mHelpView.setOnClickListener(this);

		mScoreView = (TextView) this.findViewById(R.id.score);
		String text = null;
		// A missing stored account displays a score of 0.
		if (account == null) 
			text = StringUtils.format(getString(R.string.user_game_score), 0);
		else 
			text = StringUtils.format(getString(R.string.user_game_score), account.getScore());
		mScoreView.setText(text);
		
		mGameView = (GameMapView) findViewById(R.id.gameView);
		mGameView.setCallback(callback);
		this.findViewById(R.id.undo).setOnClickListener(this);
		this.findViewById(R.id.returnToMenu).setOnClickListener(this);
		this.findViewById(R.id.reStart).setOnClickListener(this);
		this.findViewById(R.id.setting).setOnClickListener(this);
		
		searchLevel = getIntent().getIntExtra("searchLevel", -1);
		MyLog.d(TAG, searchLevel + "");
		((GameMapView) findViewById(R.id.gameView))
				.setSearchLevel(searchLevel); // the depth of the AI searching
												// tree
		mExecutor = new ScheduledThreadPoolExecutor(1);
		// Reset comes after setSearchLevel, so the new game uses the level from the intent;
		// restart keeps the same order.
		mGameView.reset();

		// A banner built in code, added to adLayout and loaded with a default request.
		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {});

		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The handler is created on the main thread; one second after creation it shows a centered
		// toast from the common_toast layout.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(GameMapActivity.this);
				toast.setDuration(3);
				View v = LayoutInflater.from(GameMapActivity.this).inflate(
						R.layout.common_toast, null);
				toast.setView(v);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mExecutor.shutdownNow();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		
		if (layout != null) {
			super.onPostCreate(savedInstanceState);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.help:
			// A dialog already showing blocks this one; the same check guards restart and
			// settings.
			if (mDialog != null && mDialog.isShowing()) {
				break;
			}

			mDialog = new Dialog(this, R.style.MyDialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(R.layout.help_dialog);
			
			mGuideView = (GifView) mDialog.findViewById(R.id.guide);
			mGuideView.setGifImage(R.drawable.guide);
			ImageView btnConfirm = (ImageView) mDialog.findViewById(R.id.btn_close);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
			
			mDialog.show();

			break;
		case R.id.returnToMenu:
			MobclickAgent.onEvent(this, String.valueOf(8));

			// Shares mExit with the back key, so pressing this button and then back within two
			// seconds passes back to the default handling. A second press of this button calls
			// finish() directly.
			if(!mExit) {
				Toast.makeText(this, getString(R.string.tips_keydown_from_game_page),Toast.LENGTH_SHORT).show();
				
				mExit = true;
				Runnable exit_run = new Runnable() {
					@Override
					public void run() {
						mExit = false;
					}
				};
				mExecutor.schedule(exit_run, 2, TimeUnit.SECONDS);
			} else {
				finish();
			}

			break;
		case R.id.setting:
			showSettingDialog();
			
			break;
		case R.id.reStart:
			if (mDialog != null && mDialog.isShowing()) {
				break;
			}
			
			mDialog = new Dialog(this, R.style.MyDialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(R.layout.restart_dialog);
			
			Button btnCancel = (Button) mDialog.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
			
			Button btnOK = (Button) mDialog.findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Re-applies searchLevel before reset(), as onCreate does, then confirms the
					// restart with a toast.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						MobclickAgent.onEvent(GameMapActivity.this, String.valueOf(9));
	
						((GameMapView) findViewById(R.id.gameView)).setSearchLevel(searchLevel);
						mGameView.reset();
	                    
						Toast.makeText(
								GameMapActivity.this,
								GameMapActivity.this.getString(R.string.toast_restart), 
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			mDialog.show();
			
			break;
		case R.id.undo:
			MobclickAgent.onEvent(this, String.valueOf(10));

			// Logged as event 10, then handed to the view.
			mGameView.undo();
			
			break;
		default:
			break;
		}
	}

	private void showSettingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}

		mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(R.layout.setting_dialog);

		CheckBox soundToggleButton = (CheckBox) mDialog.findViewById(R.id.sound_switcher);
		CheckBox vibrateToggleButton = (CheckBox) mDialog.findViewById(R.id.vibrate_switcher);
		ImageView closeButton = (ImageView) mDialog.findViewById(R.id.btn_setting_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		// A stored flag of 1 means on; any other value leaves the box unchecked.
		soundToggleButton.setChecked(ChessPreference
				.getSoundFlag(this) == 1 ? true : false);
		vibrateToggleButton.setChecked(ChessPreference
				.getVibrateFlag(this) == 1 ? true : false);
		// Listeners are attached after setChecked, so showing the saved state does not log events
		// or write the flags again.
		soundToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MobclickAgent.onEvent(GameMapActivity.this, String.valueOf(6));

				ChessPreference.setSoundToggleFlag(GameMapActivity.this,
						isChecked ? 1 : 0);
			}
		});
		vibrateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A 50 ms vibration as feedback, only when vibration is being switched on.
				if (isChecked) {
					Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(50);
				}
				
				MobclickAgent.onEvent(GameMapActivity.this, String.valueOf(7));

				ChessPreference.setVibrateToggleFlag(GameMapActivity.this,
						isChecked ? 1 : 0);
			}
		});

		mDialog.show();
	}

	/**
	 * Shared by onKeyDown and the returnToMenu button; written by the executor thread, hence
	 * volatile.
	 */
	private volatile boolean mExit = false;
	/**
	 * Same two-second pattern as the menu screen: the first back press shows the toast and
	 * consumes the key, and a press within the window goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(!mExit) {
					Toast.makeText(this, getString(R.string.tips_keydown_from_game_page),Toast.LENGTH_SHORT).show();
					
					mExit = true;
					Runnable exit_run = new Runnable() {
						@Override
						public void run() {
							mExit = false;
						}
					};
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
