/*
 * Runs one game against the AI: it shows the board view, the stored account score, undo, restart,
 * settings and menu buttons, a banner ad, and an interstitial requested when a game ends. The
 * board's event handler drives the screen through the callback field. showProgressBar and
 * hideProgressBar send a "progress" broadcast, and myReceiver, registered only between onResume
 * and onPause, turns it into visibility changes of the thinking bar. On game over, popupDialog
 * builds the result dialog, writes a combat record, adds the game's piece count to the stored
 * score and requests the interstitial. The back key and the menu button share the mExit flag, so
 * leaving takes two presses within two seconds.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.ChessPreference;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.DeviceUtils;
import com.rentatra.chinesechecker.util.GameTimeCalculator;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.MyLog;
import com.rentatra.chinesechecker.util.StepCalculator;
import com.rentatra.chinesechecker.util.StringUtils;
import com.rentatra.chinesechecker.util.board.BoardEventHandler;
import com.rentatra.chinesechecker.util.board.PaintUtils;
import com.rentatra.chinesechecker.wxapi.WeiXinUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoardActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag passed to MyLog by this activity and its receiver.
	 */
	protected static final String TAG = "BoardActivity";
	
	/**
	 * Board view from the layout; every restart and undo acts on this instance.
	 */
	private BoardView boardView;
	
	/**
	 * Shared by the restart dialog and the settings dialog, so each one checks isShowing before it
	 * builds a new dialog, and only one of them is open at a time.
	 */
	private Dialog mDialogForBottomBar;
	
	/**
	 * Requested at the end of each game in popupDialog; its listener shows it as soon as it loads
	 * and shows the play-again button when it fails or closes.
	 */
	private InterstitialAd mInterstitial;

	/**
	 * Single-thread scheduler whose only tasks clear mExit two seconds after it is armed; it is
	 * shut down in onDestroy.
	 */
	private ScheduledThreadPoolExecutor mExecutor;
	
	private ProgressBar mProgress;
	
	private TextView mScoreView;

	/**
	 * AI search level from the "searchLevel" intent extra, -1 when the extra is absent; it is set
	 * on the board again on each restart from the restart dialog.
	 */
	private int searchLevel;

	/**
	 * Static so the share worker thread can dismiss it once the share text is built.
	 */
	public static ProgressDialog loading;
	
	private Handler mHander;
	
	/**
	 * Static result dialog; popupDialog builds a new one only when none is showing, so a repeated
	 * game-over call while it is open changes nothing.
	 */
	public static Dialog mDialog;
	
	/**
	 * Static so the result dialog's listeners can restart the given board; every caller here sets
	 * the search level on the view before calling it.
	 */
	public static void reset(BoardView boardView) {
		
		// A restart is refused with a toast while the AI thread is alive (in its pause or its search),
		// and the game is left as it is; otherwise the board data, board info, view parameters,
		// steps and time start anew.
		if (BoardEventHandler.mAIPlayer != null && 
				BoardEventHandler.mAIPlayer.isAlive()) {
			
			Toast.makeText(BoardEventHandler.mContext, BoardEventHandler.mContext.getString(R.string.norestart_thinking), Toast.LENGTH_LONG).show();
			
		} else {
			
			boardView.dataInit();
			// Reset board informations.
			PaintUtils.mBoardInfo.reset();
			boardView.setParameter();
			// Steps and elapsed time go back to zero, so the next result dialog and combat record
			// count only the new game.
			StepCalculator.reset();
			GameTimeCalculator.reset();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with registerReceiver in onResume; progress broadcasts sent while paused are not
		// received, so the bar keeps its last state.
		unregisterReceiver(myReceiver);
		MobclickAgent.onPause(this);
		// Pairs with startTimer in onResume, so the timer runs only while the activity is in the
		// foreground.
		GameTimeCalculator.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Matches the "progress" action that showProgressBar and hideProgressBar put on their
		// intents.
		IntentFilter filter = new IntentFilter();
		filter.addAction("progress");
		registerReceiver(myReceiver, filter);
		GameTimeCalculator.startTimer();
	}
	
	/**
	 * Returns the hash code of the first signature in this package's info and logs it, or returns
	 * -1 when the package lookup fails.
	 */
	private int getSignature(){  
		
        int hashCode;
        
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
			                                                      PackageManager.GET_SIGNATURES);
			Signature sign = info.signatures[0];
			Log.i("test", "hashCode : " + sign.hashCode());
			hashCode = sign.hashCode();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			hashCode = -1;
		}
        return hashCode;  
    } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		
		super.onCreate(savedInstanceState);
		
		getSignature();
		
		mHander = new Handler();
		
		// Shows a custom toast, centred on screen, one second after creation; the Handler belongs
		// to the main thread, so the toast is built on it.
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast( BoardActivity.this );
		        toast.setDuration( Toast.LENGTH_SHORT );

		        View view = LayoutInflater.from(BoardActivity.this).inflate(R.layout.common_toast, null);
		        toast.setView(view);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
		}, 1000);
		
		// Keeps the screen awake while this window is visible, so the display does not sleep while
		// the player waits for the AI.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mProgress = (ProgressBar) findViewById(R.id.thinking_bar);
		mProgress.setIndeterminate(true);
		
		// The label shows the stored account score, or 0 when no account has been stored yet.
		MyAccount myAccount = MyAccountStore.getMyAccount(BoardActivity.this);
		
		mScoreView = (TextView) findViewById(R.id.score);
		String str;
		
		if (myAccount == null) {
			
			str = StringUtils.format(getString(R.string.user_game_score), 0);
		} else {
			
			str = StringUtils.format(getString(R.string.user_game_score), myAccount.getScore());
		}
		mScoreView.setText(str);
		
		boardView = (BoardView) findViewById(R.id.gameView);

		// The callback is set before the first reset so that board events from the start of the
		// game reach this activity.
		boardView.setCallback(callback);
		
		findViewById(R.id.undo).setOnClickListener(this);
		findViewById(R.id.returnToMenu).setOnClickListener(this);
		findViewById(R.id.reStart).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		searchLevel = getIntent().getIntExtra("searchLevel", -1);
		MyLog.d(TAG, "" + searchLevel);
		((BoardView) findViewById(R.id.gameView)).setSearchLevel(searchLevel);

		// One thread is enough because the only scheduled work is the short mExit reset.
		mExecutor = new ScheduledThreadPoolExecutor(1);
		
		// Starts a fresh game; if an AI thread from an earlier game is still alive, reset shows
		// the refusal toast instead.
		reset(boardView);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Because loadAd is called only at game end, the interstitial appears right after
				// the result dialog opens.
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
			}
			/**
			 * Called when an ad request failed.
			 */
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// With no interstitial to show, the play-again button on the result dialog is made
				// visible at once.
				mDialog.findViewById(R.id.btn_playagain).setVisibility(View.VISIBLE);
			}
			/**
			 * Called when an ad is clicked and going to start a new Activity that will leave the
			 * application.
			 */
			@Override
			public void onAdLeftApplication() {
	
			}
			/**
			 * Called when an Activity is created in front of the app (e.g. an interstitial is
			 * shown, or an ad is clicked and launches a new Activity).
			 */
			@Override
			public void onAdOpened() {
	
			}
			/**
			 * Called when a user is about to return to the application after clicking on an ad.
			 */
			@Override
			public void onAdClosed() {
				// Once the interstitial is closed, the player can start a new game from the result
				// dialog.
				mDialog.findViewById(R.id.btn_playagain).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * onReceive runs on the main thread, so the progress bar can be changed here even when the
	 * board asked for the change from the AI thread.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "onReceive");
			String action = intent.getStringExtra("action");
			// A broadcast without an "action" extra changes nothing.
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
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending mExit reset; nothing else runs on this executor.
		mExecutor.shutdownNow();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.undo:
			MobclickAgent.onEvent(BoardActivity.this, "10");
			// Undo is handled by the board's event handler, which is given the view to redraw.
			boardView.mHandler.undo(boardView);
			break;
		
		case R.id.reStart:
			// A tap while the restart or settings dialog is showing does nothing.
			if (mDialogForBottomBar != null && mDialogForBottomBar.isShowing()) {
				
			} else {
				mDialogForBottomBar = new Dialog(BoardActivity.this, R.style.MyDialog);
				mDialogForBottomBar.setCancelable(true);
				mDialogForBottomBar.setCanceledOnTouchOutside(true);
				mDialogForBottomBar.setContentView(R.layout.restart_dialog);
				
				Button btnCancel = (Button) mDialogForBottomBar.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogForBottomBar != null && 
								mDialogForBottomBar.isShowing()) {
							
							mDialogForBottomBar.dismiss();
						}
					}
				});
				
				Button btnOK = (Button) mDialogForBottomBar.findViewById(R.id.btn_ok);
				// Confirming dismisses the dialog, puts the stored search level back on the board
				// and restarts through reset, which still refuses while the AI is thinking.
				btnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (mDialogForBottomBar != null &&
								mDialogForBottomBar.isShowing()) {
							
							mDialogForBottomBar.dismiss();
							MobclickAgent.onEvent(BoardActivity.this, "9");
							((BoardView) findViewById(R.id.gameView)).setSearchLevel(searchLevel);
							reset(boardView);
							Toast.makeText(BoardActivity.this, 
									getString(R.string.toast_restart), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				mDialogForBottomBar.show();
			}
			break;

		case R.id.returnToMenu:
			MobclickAgent.onEvent(BoardActivity.this, "8");
			// The first press shows a hint and arms mExit, and a second press while it is armed
			// finishes. Example: a press at 0 s arms, a press at 1.5 s exits, while a press at 2.5
			// s only arms again because the scheduled task has cleared the flag.
			if (!mExit) {
                Toast.makeText(BoardActivity.this, getString(R.string.tips_keydown_from_game_page), Toast.LENGTH_SHORT).show();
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
		}
	}
	
	/**
	 * Opens the settings dialog unless a bottom-bar dialog is showing. Each checkbox writes its
	 * flag (1 on, 0 off) to ChessPreference as soon as it changes; there is no save step.
	 */
	private void showSettingDialog() {
		
		if (mDialogForBottomBar != null && 
				mDialogForBottomBar.isShowing()) {
			
		} else {
			mDialogForBottomBar = new Dialog(BoardActivity.this, R.style.MyDialog);
			mDialogForBottomBar.setCancelable(true);
			mDialogForBottomBar.setCanceledOnTouchOutside(true);
			mDialogForBottomBar.setContentView(R.layout.setting_dialog);
			
			final CheckBox soundToggleButton = (CheckBox) mDialogForBottomBar.findViewById(R.id.sound_switcher);
			final CheckBox vibrateToggleButton = (CheckBox) mDialogForBottomBar.findViewById(R.id.vibrate_switcher);
			
			ImageView closeButton =(ImageView)mDialogForBottomBar.findViewById(R.id.btn_setting_close);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialogForBottomBar != null &&
							mDialogForBottomBar.isShowing()) {
						
						mDialogForBottomBar.dismiss();
					}
				}
			});
			
			// Initial states are set before the listeners are attached, so loading the stored
			// flags fires no analytics event and writes nothing back.
			soundToggleButton.setChecked(ChessPreference.getSoundFlag(BoardActivity.this) == 1);
			vibrateToggleButton.setChecked(ChessPreference.getVibrateFlag(BoardActivity.this) == 1);
			
			soundToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					MobclickAgent.onEvent(BoardActivity.this, "6");
					ChessPreference.setSoundToggleFlag(BoardActivity.this, isChecked ? 1 : 0);
				}
			});
			
			vibrateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked) {
						
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// A 50 ms buzz when vibration is turned on lets the player feel the new
						// setting.
						vibrator.vibrate(50);
					}
					MobclickAgent.onEvent(BoardActivity.this, "7");
					ChessPreference.setVibrateToggleFlag(BoardActivity.this, isChecked ? 1 : 0);
				}
			});
			
			mDialogForBottomBar.show();
		}
	}

	BoardEventHandler.Callback callback = new BoardEventHandler.Callback() {

		@Override
		public void showAd() {
		}

		@Override
		public void popupDialog(final boolean win, BoardEventHandler handler) {
					
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = new Dialog(BoardEventHandler.mContext, R.style.MyDialog);
				// Not cancelable, so the dialog closes only through its exit or play-again button.
				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setContentView(R.layout.dialog);
				
				String level = null;
				ImageView dialog_image = (ImageView) mDialog.findViewById(R.id.result_img);
				TextView dialog_text = (TextView) mDialog.findViewById(R.id.result_text);
				
				int timeElapsed = GameTimeCalculator.getTimeElapsed();
				// Splits the elapsed seconds, e.g. 125 gives minute 2 and second 5, shown as 2,
				// the minute text, 5, the second text.
				int minute = timeElapsed / 60;
				int second = timeElapsed - (minute) * 60;
				String timeInfo = minute + BoardEventHandler.mContext.getString(R.string.minute) + second + BoardEventHandler.mContext.getString(R.string.second);
				
				// Levels 1 to 3 map to the easy, normal and hard labels; any other value leaves
				// level null.
				if (BoardEventHandler.mSearchLevel == 1) {
					level = BoardEventHandler.mContext.getResources().getString(R.string.menu_easy);
				} else if (BoardEventHandler.mSearchLevel == 2) {
					level = BoardEventHandler.mContext.getResources().getString(R.string.menu_normal);
				} else if (BoardEventHandler.mSearchLevel == 3) {
					level = BoardEventHandler.mContext.getResources().getString(R.string.menu_hard);
				}
				
				// The remaining piece count is the score for this game; on a loss it is zero or less
				// and shown negated, so -4 reads as 4 in the lose text.
				final int chesses = BoardEventHandler.remainingChessNumber(win);
				
				String text;
				if (win) {
					text = BoardEventHandler.mContext.getResources().getString(R.string.result_win_text);
				} else {
					text = BoardEventHandler.mContext.getResources().getString(R.string.result_lose_text);
				}
				final String finalString = StringUtils.
						format(text, StepCalculator.getStep(), level, win ? chesses : -chesses);
				
				dialog_text.setText(finalString);
				
				final int drawableId = win ? R.drawable.win : R.drawable.lose;
				dialog_image.setImageResource(drawableId);
				
				// The space between date and time is written as "%20", so the record string is
				// already URL encoded. Fields are zero-padded, e.g. "2024-03-05%2009:07:02", so the
				// text order is the time order.
				String gameDate = String.format(Locale.US, "%1$tY-%1$tm-%1$td%%20%1$tH:%1$tM:%1$tS",
						Calendar.getInstance());
				
				String deviceId = new DeviceUtils(BoardEventHandler.mContext).getDeviceID();
				// The device ID is the record's user ID; when it is null or empty the MAC address
				// is used instead.
				if (deviceId == null || deviceId.equalsIgnoreCase("")) {
					
					deviceId = new DeviceUtils(BoardEventHandler.mContext).getMacAddress();
				}
				
				final String userID = deviceId;
				// The fallback player name is the device brand and device type joined by an
				// underscore.
				final String userName = new DeviceUtils(BoardEventHandler.mContext).getDeviceBrand() + "_" + new DeviceUtils(BoardEventHandler.mContext).getDeviceType();
				String country = Locale.getDefault().getCountry();
				
				// The record holds elapsed seconds, steps, remaining pieces, 1 for a win or 0 for
				// a loss, and a final 0; save writes the record manager's data after the insert.
				MyApp.instance().
				getCombatRecordManager()
				.insert(userID, userName, country, gameDate, BoardEventHandler.mSearchLevel, GameTimeCalculator.getTimeElapsed(),
						StepCalculator.getStep(), BoardEventHandler.remainingChessNumber(win), win ? 1 : 0, 0);
				
				MyApp.instance().getCombatRecordManager().save();
				
				// The exit button shares the result: it shows a loading dialog, builds the share
				// text on a worker thread (on a win it asks CombatResultService for a challenge
				// text), closes both dialogs, sends the text through WeiXinUtils, and then reports
				// success or failure in a toast.
				mDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							loading = ProgressDialog.show(v.getContext(), " ", 
									BoardEventHandler.mContext.getResources().getString(R.string.loading));
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									MyAccount myAccount = MyAccountStore.getMyAccount(BoardEventHandler.mContext);
							        
							        // Uses the stored account's username when there is one;
							        // otherwise, or when that username is null, it uses the
							        // device-based userName.
							        final String playerName = myAccount == null ? 
							        		userName : (myAccount.getUsername() == null ? 
							        				userName : myAccount.getUsername());
							        
							        final String shareName;
							        
							        // A name that is the literal text "null", in any case, is
							        // replaced by the R.string.wo string.
							        if (playerName != null && playerName.equalsIgnoreCase("null")) {
							        	
							        	shareName = BoardEventHandler.mContext.getResources().getString(R.string.wo);
							        } else {
							        	
							        	shareName = playerName;
							        }
							        
									String shareString;
									if (win) {
										
										// A win is sent as a record holding this device's ID, the
										// remaining piece count as its score, and the search
										// level.
										MyAccount record = new MyAccount();
										record.setUser_id(userID);
										record.setScore(chesses);
										record.setLevel(BoardEventHandler.mSearchLevel);
										
										String challenge = 
												CombatResultService.getInstance().getGameResult(record);
										
										shareString = 
												StringUtils.format(
														BoardEventHandler.mContext.getString(R.string.share_game_result_success),
														shareName, challenge);
										
									} else {
										shareString = 
												StringUtils.format(
												BoardEventHandler.mContext.getString(R.string.share_game_result_fail), shareName);
									}
									
									if (mDialog != null) {
										
										mDialog.dismiss();
									}
									
									if (loading != null) {
										
										loading.dismiss();
									}
									
									final boolean flag = WeiXinUtils.sendText2(BoardActivity.this, StringUtils.format(shareString));
									// Toasts must be shown from the UI thread.
									BoardActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (flag) {
												Toast.makeText(BoardActivity.this, " 已分享到微信朋友圈", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(boardView.getContext(), 
														"分享失败,请检查微信是否已安装或者网络是否正常", Toast.LENGTH_SHORT).show();
											}
										}
									});
									
							    }
							}).start();
							
							// The board restarts right away on the main thread; it does not wait
							// for the share thread to finish.
							boardView.setSearchLevel(BoardEventHandler.mSearchLevel);
							reset(boardView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				mDialog.findViewById(R.id.btn_playagain).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mDialog.dismiss();
							MobclickAgent.onEvent(BoardEventHandler.mContext, "9");
							// Play again keeps the current AI level and restarts the same board.
							boardView.setSearchLevel(BoardEventHandler.mSearchLevel);
							reset(boardView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				mDialog.show();
				
				// Adds this game's piece count (negative on a loss) to the stored account total and
				// refreshes the score label.
				onGameFinished(chesses);
				
				// A new request is made for each finished game; the listener shows the ad once it
				// loads.
				mInterstitial.loadAd(new AdRequest.Builder().build());
			}
		}

		@Override
		public void showProgressBar() {

			// The board's request goes out as a broadcast, so it reaches the bar only while
			// myReceiver is registered.
			Intent intent = new Intent();
			intent.setAction("progress");
			intent.putExtra("action", "show");
			BoardActivity.this.sendBroadcast(intent);
		}

		@Override
		public void hideProgressBar() {

			Intent intent = new Intent();
			intent.setAction("progress");
			intent.putExtra("action", "hide");
			BoardActivity.this.sendBroadcast(intent);
		}
		
		// Adds score to the stored total and saves it. Example: a stored 10 and a loss of -3 give
		// 7. With no stored account, a new account is created with this game's score alone.
		@Override
		public void onGameFinished(int score) {
			
			MyAccount myAccount = MyAccountStore.getMyAccount(BoardActivity.this);
			String str = null;
			
			if (myAccount == null) {
				myAccount = new MyAccount();
				
			} else {
				score += myAccount.getScore();
			}
			
			str = StringUtils.format(getString(R.string.user_game_score), score);
			
			mScoreView.setText(str);
			
			myAccount.setScore(score);
			
			MyAccountStore.setMyAccountInfo(BoardActivity.this, myAccount);
		}
	};

	/**
	 * Exit or not.
	 */
	private volatile boolean mExit = false;

	/**
	 * Back works like the menu button: the first press only arms mExit and is consumed by
	 * returning true. A second back press within two seconds, and any other key, goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && !mExit) {
			Toast.makeText(BoardActivity.this, getString(R.string.tips_keydown_from_game_page), Toast.LENGTH_SHORT).show();
			mExit = true;
			
			Runnable exit_run = new Runnable() {
				@Override
				public void run() {
					mExit = false;
				}
			};
			mExecutor.schedule(exit_run, 2, TimeUnit.SECONDS);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
