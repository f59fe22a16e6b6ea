/*
 * Draws a Chinese checkers board on a surface, turns taps into player moves and runs the
 * computer's reply on its own thread. A render thread calls paint in a loop. Each frame layers the
 * fixed background, the panned and zoomed board, both sides' pieces, the selection and last-move
 * markers and an invalid-move warning. A tap goes through touchedChess: it either selects one of
 * the player's pieces or tries a destination, which native methods check and apply before a new
 * thread runs AISearch. Piece positions live in the application-wide BoardInfo as parallel index
 * and coordinate arrays. checkWin posts the outcome to a handler, which opens the result dialog,
 * stores a combat record and offers sharing; setParameter must have run before painting or hit
 * testing, since it loads the board bitmap and computes the cell sizes.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.data.MoveStack;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.ChessMoveUtils;
import com.rentatra.chinesechecker.util.ChessPreference;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.DeviceUtils;
import com.rentatra.chinesechecker.util.GameTimeCalculator;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.MyLog;
import com.rentatra.chinesechecker.util.StepCalculator;
import com.rentatra.chinesechecker.util.StringUtils;
import com.rentatra.chinesechecker.wxapi.WeiXinUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Pan and zoom state (drag_x, drag_y, mScaleFactor, point, screen size) comes from TouchView; this
 * class overrides its checkEdge_translate, tooSmall and resetBoardSize.
 */
public class GameMapView extends TouchView implements Runnable,
		SurfaceHolder.Callback {

	public static final String TAG = "GameMapView";

	public static final boolean DEBUG = false;

	/**
	 * Set in setParameter from a dimension resource times density, then added once to the board
	 * height so the 17 rows divide the whole span.
	 */
	private float DISTANCE_BETWEEN_ROWS; // 棋盘横线之间的距离

	/**
	 * Together with BOARD_COLUMNS this splits the usable area of the board bitmap into the grid
	 * that chessPos row and column values index.
	 */
	private static final int BOARD_ROWS = 17;

	private static final int BOARD_COLUMNS = 25;

	/**
	 * Handler code used only inside this view; msg.obj carries the finished share text.
	 */
	private static final int GAME_RESULT = 10;

	/**
	 * Unscaled pixel height of one grid row; touchedChess multiplies it by mScaleFactor.
	 */
	private float mRow_Height;

	private float mColumn_Width;

	/**
	 * Drawn size of a piece: 6/5 of the smaller of row height and column width.
	 */
	private float mDiameter;

	/**
	 * Counts board positions, not pieces; chessPos holds a row and a column for each, so it has
	 * twice this many entries.
	 */
	public static final int NUMBER_OF_CHESS = 121;

	private Bitmap mBoard_bitmap;

	private Bitmap mBitmap_background;

	/**
	 * Decoded in the runnable that init posts; chess_container_opposite and bitmap_ind decode the
	 * same drawable.
	 */
	Bitmap bitmap_redball, bitmap_greenball, bitmap_blackball, bitmap_position,
			bitmap_ind, chess_container_opposite, bitmap_invalid_warning;

	/**
	 * OFFSET_X_BOARD and OFFSET_Y_BOARD centre the board bitmap on screen; the OFFSET_DRAW_CHESS
	 * values are the bitmap's margins around the playing grid.
	 */
	private float OFFSET_DRAW_CHESS_LEFT, OFFSET_DRAW_CHESS_HEIGHT_TOP,
			OFFSET_DRAW_CHESS_HEIGHT_BOTTOM, OFFSET_Y_BOARD, OFFSET_X_BOARD;

	public float currentRatioh = 1, currentRatiow = 1;

	/**
	 * Reused each frame to hold the canvas matrix plus drag and zoom.
	 */
	public Matrix mMatrix = new Matrix();

	Paint chessPaint = new Paint();

	/**
	 * Set on every handled touch; paint draws only while it is true.
	 */
	boolean mDrawable = true;

	float[] values = new float[9];

	/**
	 * Built when the instance is created, after TouchView's constructor has run, so it takes the
	 * screen size that constructor set and is not rebuilt afterwards.
	 */
	RectF screen_area = new RectF(0, 0, mScreen_width, mScreen_height);

	RectF position = new RectF();

	RectF competitor_chess = new RectF();

	RectF myChess = new RectF();

	RectF sor_container = new RectF();

	RectF des_container = new RectF();

	RectF selected_chess = new RectF();

	RectF selected_chess_container = new RectF();

	RectF warning_container = new RectF();

	/**
	 * Animates the computer's last move; drawCompetitor reads its current position each frame.
	 */
	ChessMoveUtils moveUtils = new ChessMoveUtils();

	private Vibrator mVibrator;

	private SoundPool mSoudPool;

	private int mSoundId_down, mSoundId_faultSelect;

	private Activity mContext;

	private Dialog mDialog;

	private MySurfaceViewThread mySurfaceViewThread;

	private SurfaceHolder mHolder;

	static {
		// Runs once at class initialisation, before any native method below can be called.
		System.loadLibrary("search-algorithm");
	}

	/**
	 * Created without an explicit looper, so it binds to the thread that constructs the view;
	 * checkWin and the share worker thread post into it, and the dialog and toasts are shown from
	 * there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BoardInfo.YOU_WIN: // 玩家胜利
				popupDialog(true);
				MobclickAgent.onEvent(mContext, "12");
				break;
			case BoardInfo.YOU_LOSE: // 玩家失败
				popupDialog(false);
				MobclickAgent.onEvent(mContext, "11");

				break;
			case BoardInfo.WARNING_TIMEOUT: // 非法走法的警告超时
				// With the index back at -1, drawWaringInvalidMove draws no mark on the following
				// frames.
				mInvalidDes = -1;
				break;
			case GAME_RESULT:
			 
				MobclickAgent.onEvent(mContext, "13");
				// Both the result dialog and the loading spinner are closed before the share
				// attempt.
				if(mDialog!=null){
					mDialog.dismiss();
				}
				 if(loading!=null){
					 loading.dismiss();
				 }
					// A false result is the only case that shows the failure toast.
					boolean result=WeiXinUtils.sendText2(mContext, StringUtils.format((String)msg.obj));
					
					if(!result){
						Toast.makeText(getContext()," 分享失败,请检查微信是否已安装或者网络是否正常", Toast.LENGTH_SHORT).show();
					}
		 
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*************************************************************************************************/

	/** **********************************监听器***************************************************** */

	/************************************************************************************************/

	/**
	 * 移动监听器
	 * 
	 */
	 

	ChessMoveUtils.MoveListener moveListener = new ChessMoveUtils.MoveListener() {

		@Override
		public void moveComplete() {
			// Gives the same vibration and sound as a player's move.
			vibrate();
			playPlaceMusic(mSoundId_down);
		}
	};

	/* ******************************************************************************************* */

	/* ***********************************共享变量定义***************************************************** */

	/* ******************************************************************************************* */

	private boolean isPlayerTurn = true;// 是否轮到玩家走棋

	/**
	 * AISearch reads openLib[mRound] only while this is below 5; undo can step it back.
	 */
	private int mRound = 0; // 电脑已按开局库走过的步数

	/**
	 * Allows a single step back: undo clears it, and only the next player move sets it again.
	 */
	private boolean mUndoable = false; // 用作是否可以悔棋的标志

	private float mCanvas_left = 0; // 画布左侧相对左边框的位置

	private float mCanvas_top = 0;// 画布顶部相对上边框的位置

	private boolean mReverseable = false;// 交换双方位置的标识

	private int mDesPos = -1;// 点击选中的目的棋子位置的索引(准备移动到此位置)

	private int mChessSelected = -1; // 点击选中的棋子，属于当前玩家,赋值给sor

	/**
	 * undo moves the piece from mDesPos back to this position.
	 */
	private int mChessSelected_last = -1; // 选中的上一个棋子分配给之

	/**
	 * True once a player piece is selected; the next tap that is not on an own piece is tried as
	 * its destination.
	 */
	private boolean mWaitforPos = false;

	private MoveStack mTemp = null;

	/**
	 * The computer's last move. After setParameter both ends are -1, so sor == des means no
	 * computer move yet; undo and drawAIBrackes test exactly that.
	 */
	private MoveStack.Move mBestMove = new MoveStack.Move();

	private boolean[] mVisited = new boolean[NUMBER_OF_CHESS];

	/**
	 * A new thread is made for each valid player move; reset and undo refuse to act while it is
	 * alive.
	 */
	private Thread mAIPlayer = null;

	private MoveStack[] mMoveStack = null;

	/**
	 * Permuted in place by reversePos and random_movePos.
	 */
	private int[] mMovePos = { 0, 1, 2, 3, 4, 5 };

	/**
	 * Fetched once from the application; reset clears this same object rather than replacing it.
	 */
	private BoardInfo mBoardInfo = MyApp.instance().getBoardInfo();

	/**
	 * Level 1 makes AISearch use searchfinal; otherwise it is the alpha-beta depth. Values 1 to 3
	 * also pick the level label in the result dialog.
	 */
	private int mSearchLevel;

	/**
	 * Milliseconds that the invalid-move mark stays on screen.
	 */
	private int TIMEOUT_WARNING = 1000;

	private int mRefreshCount = 2;

	/**
	 * Board position index of the last rejected destination; -1 means no warning is shown.
	 */
	private int mInvalidDes = -1;

	 

	private ProgressDialog loading;
	/**
	 * Builds the end-of-game dialog only when none is showing, so repeated win or loss messages
	 * while it is open are ignored.
	 */
	private void popupDialog(final boolean win) {

		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new Dialog(mContext,
					R.style.MyDialog);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setContentView(R.layout.dialog);
			ImageView dialog_image = (ImageView) mDialog
					.findViewById(R.id.result_img);
			final TextView dialog_text = (TextView) mDialog
					.findViewById(R.id.result_text);
			// For example, 135 seconds gives 2 minutes and 15 seconds.
			int seconds = GameTimeCalculator.getTimeElapsed();
			int minutes = seconds / 60;
			final String s = minutes + mContext.getString(R.string.minute)
					+ (seconds - minutes * 60)
					+ mContext.getString(R.string.second);
			// A level outside 1 to 3 leaves the label null.
			String level = null;
			if (mSearchLevel == 1) {
				level = getResources().getString(R.string.menu_easy);
			} else if (mSearchLevel == 2) {
				level = getResources().getString(R.string.menu_normal);
			} else if (mSearchLevel == 3) {
				level = getResources().getString(R.string.menu_hard);
			}
			// Positive on a win, zero or negative on a loss; the dialog text negates it on a loss
			// so that a count is shown.
			final int chesses = remainingChessNumber(win);
			final String defaultGameResult = StringUtils.format(getResources()
					.getString(win ? R.string.result_win_text
							: R.string.result_lose_text),
					StepCalculator.getStep(), level, win ? chesses : -chesses);
			dialog_text.setText(defaultGameResult);
			dialog_image.setImageResource(win ? R.drawable.win : R.drawable.lose);
			// Fields are not zero-padded, so five past three reads 3:5:..., and "%20" separates
			// the date from the time.
			final String gameDate = (Calendar.getInstance().get(Calendar.YEAR)
					+ "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
					+ "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
					+ "%20"
					+ Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":"
					+ Calendar.getInstance().get(Calendar.MINUTE) + ":"
					+ Calendar.getInstance().get(Calendar.SECOND);
			// Falls back to the MAC address when the device ID is null or empty.
			String userid = new DeviceUtils(mContext).getDeviceID();
			if (userid == null || userid.equalsIgnoreCase("")) {
				userid = new DeviceUtils(mContext).getMacAddress();
			}
			
			 
			 
			final String userID = userid;
			final String userName=new DeviceUtils(mContext).getDeviceBrand()+"_"+new DeviceUtils(mContext).getDeviceType();
			final String locale=Locale.getDefault().getCountry();
			
			// Stored and saved as soon as the dialog opens, before either button is pressed. It
			// uses the raw remaining count, which is negative on a loss, and a fresh reading of
			// the elapsed time.
			MyApp.instance().getCombatRecordManager().insert(userID, userName, locale, gameDate, mSearchLevel,
							GameTimeCalculator.getTimeElapsed(),
							StepCalculator.getStep(), remainingChessNumber(win),
							win ? 1 : 0, 0);
			MyApp.instance().getCombatRecordManager().save();

			// Exit shows a spinner and builds the share text on a worker thread. The worker posts
			// GAME_RESULT, and that handler case closes the dialog and the spinner.
			mDialog.findViewById(R.id.btn_exit).setOnClickListener(
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							try {
								loading=ProgressDialog.show(v.getContext(), " ", getResources().getString(R.string.loading));
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Name order: the stored account's username, then the
										// device brand and type. A literal "null" string is
										// replaced by the R.string.wo text.
										MyAccount account=MyAccountStore.getMyAccount(mContext);
											String name=userName;
											if(account!=null){
												name=account.getUsername();
												if(name==null){
													name=userName;
												}
											}	
											if(name!=null&&name.equalsIgnoreCase("null")){
												name=getResources().getString(R.string.wo);
											}
											String shareText;
											if(win){
												MyAccount record = new MyAccount();
												record.setUser_id(userID);
												record.setScore(chesses);
												record.setLevel( mSearchLevel);
												String result= CombatResultService.getInstance()
														.getGameResult(record);
												// An empty string stands in for a null service
												// answer, so the format call still gets an argument.
												if(result==null){
													result="";
												}
												if(name==null){
													name="I";
												}
												 shareText=StringUtils.format(mContext.getString(R.string.share_game_result_success), name,result);
											}else{
												 shareText=StringUtils.format(mContext.getString(R.string.share_game_result_fail), name);
											}
										// The text goes through the handler because dialogs and
										// toasts must be touched from the handler's thread, not
										// this worker.
										Message msg=new Message();
										msg.what=GAME_RESULT;
										msg.obj=shareText;
										mHandler.sendMessage(msg);
									}
								}).start();
								// The board resets right away on the click thread while the share
								// text is still being built; if the AI thread is still alive,
								// reset only shows a toast.
								setSearchLevel(mSearchLevel);
								reset();
							 
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
			mDialog.findViewById(R.id.btn_playagain).setOnClickListener(
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							try {
								// Play again closes the dialog itself; exit leaves that to the
								// GAME_RESULT handler case.
								mDialog.dismiss();
								MobclickAgent.onEvent(mContext, "9");
								setSearchLevel(mSearchLevel);
								reset();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			mDialog.show();
			// Receives the raw remainingChessNumber value, negative on a loss.
			if (callback != null) {
				callback.onGameFinished(chesses);
			}
		}
	}

	public Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;

	}

	/**
	 * Hooks for the hosting screen; onGameFinished gets the remaining-piece count.
	 */
	interface Callback {
		public void hideProgressBar();

		public void showProgressBar();

		public void onGameFinished(int chessRemaining);
	}

	/* ******************************************************************************************* */

	/* *************************************构造器函数的重写*************************************************** */

	/* ******************************************************************************************* */

	public GameMapView(Context context) {
		super(context);
		// The context is cast to Activity; an exception thrown from init is printed and not
		// rethrown.
		mContext = (Activity) context;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GameMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GameMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the display scale factor and logs the screen metrics; a density of 2.0, for example,
	 * doubles each offset in setParameter.
	 */
	private float getDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		float density = dm.density;
		Log.d("GameMapView  DisplayMetrics", "widthPixels=" + widthPixels
				+ "; heightPixels=" + heightPixels + ";density=" + density);
		return density;
	}

	public void vibrate() {
		// Vibrates for 50 ms, and only when the vibrate preference equals 1.
		if (ChessPreference.getVibrateFlag(mContext) == 1) {
			mVibrator.vibrate(50);
		}
	}

	public void playPlaceMusic(int soundId) {
		// Plays at full volume on both channels, priority 0, no loop, normal rate, and only when
		// the sound preference equals 1.
		if (ChessPreference.getSoundFlag(mContext) == 1) {
			mSoudPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	private void vibrateAndPlaySound() {
		vibrate();
		playPlaceMusic(mSoundId_down);
	}

	/* ******************************************************************************************* */

	/* ******************************Runnable接口方法的重写************************************************** */

	/* ******************************************************************************************* */
	@Override
	public void run() {
		// Runs on mAIPlayer, the thread that onTouchEvent starts after each valid player move.
		AISearch();

	}

	/* ******************************************************************************************* */

	/* ********************************************************************************************* */

	/* ********************************Callback接口方法的重写*********************************************** */

	/* ********************************************************************************************* */
	public void surfaceCreated(SurfaceHolder holder) {

		// Reuses an existing thread object only if surfaceDestroyed has not cleared it.
		if (mySurfaceViewThread == null) {

			mySurfaceViewThread = new MySurfaceViewThread();

		}

		mySurfaceViewThread.start();

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (mySurfaceViewThread != null) {

		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// Stops the render loop and waits for it, so no frame is drawn to a gone surface. Clearing
		// the field makes the next surfaceCreated build a new thread, since a finished Thread
		// cannot be started again.
		mySurfaceViewThread.requestExitAndWait();
		mySurfaceViewThread = null;
	}

	/* ********************************************************************************************* */

	/* ********************************************************************************************* */

	/* ***************************************成员方法的重写************************************************ */

	/* ********************************************************************************************* */

	/*
	 * 画布的尺寸与屏幕尺寸一致
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's measure specs and always takes the full screen size from TouchView.
		setMeasuredDimension(mScreen_width, mScreen_height);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		// Outside the player's turn the event is consumed without reaching TouchView, so the board
		// can't pan or zoom while the computer moves.
		if (isPlayerTurn) {

			// A release without dragging on one of the player's own pieces selects it, even when
			// another piece is already selected.
			if (event.getAction() == MotionEvent.ACTION_UP && !mDraging) {

				int touchedPos = touchedChess(event.getX(), event.getY());
				if (touchedPos == -1) {
					return result;
				}
				// Ownership is tested by comparing row and column pairs, not position indices.
				for (int i = 0; i < mBoardInfo.mPlayerChessCoordinate.length / 2; i++) {
					if (mBoardInfo.chessPos[touchedPos * 2] == mBoardInfo.mPlayerChessCoordinate[i * 2]
							&& mBoardInfo.chessPos[touchedPos * 2 + 1] == mBoardInfo.mPlayerChessCoordinate[i * 2 + 1]) {
						selectChess(touchedPos);
						return result;
					}
				}

			}

			// Reached only when the tap was not on an own piece and a piece is waiting for a
			// destination.
			if (mWaitforPos && event.getAction() == MotionEvent.ACTION_UP
					&& !mDraging) {
				int touchedPos = touchedChess(event.getX(), event.getY());
				if (touchedPos == -1) {
					return result;
				}
				// Move legality comes from the native library, which also holds the position that
				// makeMove updates.
				if (isValidMove(mChessSelected, touchedPos)) {
					mDesPos = touchedPos;
					vibrate();
					playPlaceMusic(mSoundId_down);
					// Source and destination are kept so that undo can reverse this move.
					mChessSelected_last = mChessSelected;
					makeMove(mChessSelected, mDesPos);
					mUndoable = true;
					mWaitforPos = false;
					// The computer's reply runs off the UI thread, starting with a 750 ms pause.
					mAIPlayer = new Thread(this);
					mAIPlayer.start();

				} else {
					// On a rejected destination the error sound plays and the warning mark is set;
					// selection and turn stay as they were.
					playPlaceMusic(mSoundId_faultSelect);
					mInvalidDes = touchedPos;
					// The warning mark stays on screen for TIMEOUT_WARNING ms, until message
					// WARNING_TIMEOUT clears mInvalidDes.
					mHandler.sendEmptyMessageDelayed(BoardInfo.WARNING_TIMEOUT,
							TIMEOUT_WARNING);

				}
			}
			// Every handled touch re-enables drawing so that pan, zoom or selection shows up.
			mDrawable = true;
			result = super.onTouchEvent(event);
		}
		return result;

	}

	/*
	 * 准备数据
	 */
	private void setParameter() {
		// Each offset is a dimension resource value multiplied again by the display density.
		OFFSET_DRAW_CHESS_LEFT = mContext.getResources().getDimension(
				R.dimen.OFFSET_DRAW_CHESS_LEFT)
				* getDensity();
		OFFSET_DRAW_CHESS_HEIGHT_TOP = mContext.getResources().getDimension(
				R.dimen.OFFSET_DRAW_CHESS_HEIGHT_TOP)
				* getDensity();
		OFFSET_DRAW_CHESS_HEIGHT_BOTTOM = mContext.getResources().getDimension(
				R.dimen.OFFSET_DRAW_CHESS_HEIGHT_BOTTOM)
				* getDensity();
		DISTANCE_BETWEEN_ROWS = mContext.getResources().getDimension(
				R.dimen.DISTANCE_BETWEEN_ROWS)
				* getDensity();

		// sor == des == -1 marks that the computer has not moved yet.
		mBestMove.sor = -1;
		mBestMove.des = -1;
		mRound = 0;

		mBoard_bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.board);

		// Example: a bitmap 800 high with margins of 40 and 40 and a row distance of 40 gives 760,
		// so mRow_Height is about 44.7.
		float board_height = mBoard_bitmap.getHeight()
				- OFFSET_DRAW_CHESS_HEIGHT_TOP
				- OFFSET_DRAW_CHESS_HEIGHT_BOTTOM + DISTANCE_BETWEEN_ROWS;// 消除图片上下部分的白框后，棋盘的实际高度

		float board_width = mBoard_bitmap.getWidth()
				- OFFSET_DRAW_CHESS_LEFT
				* 2;

		mRow_Height = board_height / BOARD_ROWS;// 横线之间的实际距离

		mColumn_Width = board_width / BOARD_COLUMNS;

		// With rows 44.7 and columns 28 the smaller is 28, and the 6/5 factor makes the diameter
		// 33.6.
		mDiameter = (mRow_Height < mColumn_Width ? mRow_Height : mColumn_Width);// 棋子的直径，棋盘单元格的宽高，用来绘制点击选中棋子的周围的淡点

		mDiameter *= 6f / 5f;

		mChessSelected = -1;

		mWaitforPos = false;

		postInvalidate();

		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);

		// reset calls this again, so the old pool is released before a new one is made.
		if (mSoudPool != null) {
			mSoudPool.release();
		}
		// At most one sound plays at a time.
		mSoudPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		mSoundId_down = mSoudPool.load(mContext, R.raw.down, 0);

		mSoundId_faultSelect = mSoudPool.load(mContext, R.raw.select_fault, 0);

		moveUtils.setMoveListener(moveListener);

		mHolder = getHolder();

		mHolder.addCallback(this);

		mBitmap_background = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.bg);
		// Centres the bitmap: a 1080-pixel screen and a 720-pixel bitmap give an offset of 180.
		OFFSET_Y_BOARD = (mScreen_height - mBoard_bitmap.getHeight()) / 2f;
		OFFSET_X_BOARD = (mScreen_width - mBoard_bitmap.getWidth()) / 2f;
		// Fits the board width to the screen through mScaleFactor.
		resetBoardSize();
	}

	/**
	 * Called for each frame by the render thread. The background is drawn before the matrix
	 * changes, so it stays fixed while the board moves.
	 */
	public void paint(Canvas canvas) {

		if (mDrawable) {
			if (canvas != null) {
				/*
				 * 绘制背景
				 */
				canvas.drawBitmap(mBitmap_background, null, screen_area,
						chessPaint);

				// The untransformed canvas matrix is handed to TouchView before drag and zoom are
				// added to it.
				canvas.getMatrix(mMatrix);

				/*
				 * 将画布的Matrix交给父类，平移和缩放的回弹效果由
				 * checkEdge_translate方法和tooSmall方法判断。
				 */
				super.setCanvasMatrix(mMatrix);

				mMatrix.postTranslate(drag_x, drag_y);

				mMatrix.postScale(mScaleFactor, mScaleFactor, point.x, point.y);

				canvas.setMatrix(mMatrix);

				// The resulting translation goes into mCanvas_left and mCanvas_top, which
				// touchedChess uses to map screen taps onto the board.
				mMatrix.getValues(values);

				// 画布的左侧点到左边框的距离
				mCanvas_left = values[Matrix.MTRANS_X];

				// 画布的上侧点到上边框的距离
				mCanvas_top = values[Matrix.MTRANS_Y];

				// 画棋盘
				canvas.drawBitmap(mBoard_bitmap, OFFSET_X_BOARD, OFFSET_Y_BOARD,
						chessPaint);
				// Moves the origin to the grid's top-left corner so that all piece coordinates
				// below are relative to the grid.
				canvas.translate(OFFSET_DRAW_CHESS_LEFT,
						OFFSET_DRAW_CHESS_HEIGHT_TOP);
				// Drawing order sets layering: markers and the warning go on top of the pieces.
				drawCompetitor(canvas);
				drawMe(canvas);
				drawAIBrackes(canvas);
				drawMyBrackes(canvas);
				drawWaringInvalidMove(mInvalidDes, canvas);
				// Drawing stops only when a frame finds mRefreshCount at zero; the counter goes
				// down only in frames that skip drawing.
				if (mRefreshCount == 0) {
					mRefreshCount = 2;
					mDrawable = false;
				}

			}
		} else {
			mRefreshCount--;
		}
	}

	/**
	 * Reused by touchedChess; after a hit test it holds the last box tested.
	 */
	RectF chessRange = new RectF();

	/**
	 * 绘制最近一次触点检测所用的棋子区域
	 * 
	 * @param canvas
	 */
	private void drawCircleAroundTouchedChess(Canvas canvas) {

		canvas.drawRect(chessRange, chessPaint);
	}

	/**
	 * 绘制对手的棋子
	 * 
	 * @param canvas
	 */
	private void drawCompetitor(Canvas canvas) {
		// Coordinates come in pairs of row and column per piece; the column gives x with a 2-pixel
		// nudge left, the row gives y.
		for (int i = 0; i < 10; i++) {
			float left = OFFSET_X_BOARD
					+ mBoardInfo.mDeviceChessCoordinate[i * 2 + 1] * mColumn_Width
					- 2;
			float top = OFFSET_Y_BOARD
					+ mBoardInfo.mDeviceChessCoordinate[i * 2] * mRow_Height;

			/*
			 * 如果绘制的对方棋子是电脑最后一步走的,则执行动画
			 */
			if (mBoardInfo.mDeviceChessIndex[i] == mBestMove.des) {
				left = moveUtils.getX();
				top = moveUtils.getY();
			}
			competitor_chess.set(left, top, left + mDiameter, top + mDiameter);
			canvas.drawBitmap(bitmap_redball, null, competitor_chess,
					chessPaint);
		}
	}

	/**
	 * 绘制我方的棋子
	 * 
	 * @param canvas
	 */
	private void drawMe(Canvas canvas) {
		for (int i = 0; i < 10; i++) {
			float left = OFFSET_X_BOARD
					+ mBoardInfo.mPlayerChessCoordinate[i * 2 + 1] * mColumn_Width
					- 2;
			float top = OFFSET_Y_BOARD
					+ mBoardInfo.mPlayerChessCoordinate[i * 2] * mRow_Height;
			myChess.set(left, top, left + mDiameter, top + mDiameter);
			canvas.drawBitmap(bitmap_greenball, null, myChess, chessPaint);
		}

	}

	/**
	 * 绘制警告标识，表示玩家上一次的走法是非法的
	 * 
	 * @param invalid_des
	 * @param canvas
	 */
	private void drawWaringInvalidMove(int invalid_des, Canvas canvas) {
		// Draws nothing while the index is -1.
		if (invalid_des >= 0) {
			float left = OFFSET_X_BOARD
					+ mBoardInfo.chessPos[invalid_des * 2 + 1] * mColumn_Width - 2;
			float top = OFFSET_Y_BOARD
					+ mBoardInfo.chessPos[invalid_des * 2] * mRow_Height;
			warning_container.set(left, top, left + mDiameter, top + mDiameter);
			canvas.drawBitmap(bitmap_invalid_warning, null, warning_container,
					chessPaint);
		}

	}

	/**
	 * 绘制AI走过了棋后棋子被移动到了新位置的围栏
	 * 
	 * @param canvas
	 */
	private void drawAIBrackes(Canvas canvas) {
		// Marks both ends of the computer's last move; skipped until the computer has moved.
		if (mBestMove.des != mBestMove.sor) {
			float left = OFFSET_X_BOARD
					+ mBoardInfo.chessPos[mBestMove.sor * 2 + 1] * mColumn_Width - 2;
			float top = OFFSET_Y_BOARD
					+ mBoardInfo.chessPos[mBestMove.sor * 2] * mRow_Height - 2;
			sor_container
					.set(left, top, left + mDiameter + 2, top + mDiameter + 2);
			canvas.drawBitmap(chess_container_opposite, null, sor_container,
					chessPaint);

			left = OFFSET_X_BOARD + mBoardInfo.chessPos[mBestMove.des * 2 + 1]
					* mColumn_Width - 2;
			top = OFFSET_Y_BOARD
					+ mBoardInfo.chessPos[mBestMove.des * 2] * mRow_Height - 2;
			des_container
					.set(left, top, left + mDiameter + 2, top + mDiameter + 2);
			canvas.drawBitmap(chess_container_opposite, null, des_container,
					chessPaint);
		}

	}

	/**
	 * 当玩家点击了己方的棋子时围绕点击方的棋子绘制特定的围栏效果
	 * 
	 * @param canvas
	 */
	private void drawMyBrackes(Canvas canvas) {
		// Shown only while a selected piece is waiting for a destination: the piece is redrawn
		// with the selected image and framed 2 pixels larger.
		if (mWaitforPos && mChessSelected != -1) {
			float left = OFFSET_X_BOARD
					+ mBoardInfo.chessPos[mChessSelected * 2 + 1] * mColumn_Width - 2;
			float top = OFFSET_Y_BOARD
					+ mBoardInfo.chessPos[mChessSelected * 2] * mRow_Height;
			selected_chess.set(left, top, left + mDiameter, top + mDiameter);
			canvas.drawBitmap(bitmap_blackball, null, selected_chess, chessPaint);

			left = OFFSET_X_BOARD + mBoardInfo.chessPos[mChessSelected * 2 + 1]
					* mColumn_Width - 2;
			top = OFFSET_Y_BOARD
					+ mBoardInfo.chessPos[mChessSelected * 2] * mRow_Height - 2;
			selected_chess_container.set(left, top, left + mDiameter + 2, top
					+ mDiameter + 2);
			canvas.drawBitmap(bitmap_ind, null, selected_chess_container,
					chessPaint);
		}
	}

	/**
	 * 检测电脑的棋子是否已全部越过玩家的棋子，如果是将不会进入AI算法
	 * 
	 * @return
	 */
	private boolean ending() {

		// Returns false as soon as any computer piece index is lower than any player piece index.
		// Example: computer pieces at 60 to 69 and player pieces at 50 to 59 give true.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				if (mBoardInfo.mDeviceChessIndex[i] < mBoardInfo.mPlayerChessIndex[j])
					return false;
			}
		}

		return true;
	}

	/**
	 * AI搜索,该方法在子线程中(new Thread(this))执行,前五步使用开局库
	 */
	private void AISearch() {
		 
		
		try {
			// The pause runs before any move is chosen; reset and undo treat the thread as busy
			// during it.
			Thread.sleep(750);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The first five computer moves come straight from the opening table, with no search.
		if (mRound < 5) {
			mBestMove.sor = mBoardInfo.openLib[mRound][0];
			mBestMove.des = mBoardInfo.openLib[mRound][1];
			makeMoveOpposite(mBestMove.sor, mBestMove.des);
			postInvalidate();
			mRound++;// 开局库前五步
		} else {
			// Level 1 and the ending() state both use searchfinal instead of the alpha-beta
			// search.
			if (ending() || mSearchLevel == 1) {
				searchfinal(); // 如果是低级的或者AI已经没有跳的棋子了,就进入该方法
			} else {
				// A full window of -100000 to 100000 with the level as depth; the returned value
				// is not read here.
				searchAlgorithm(mSearchLevel, -100000, 100000, true);
			}

		}

	}

	/**
	 * 重新开始一局，AI正在思考时不允许重新开始
	 */
	public void reset() {
		// The thread counts as thinking while it is alive, in its 750 ms pause as in its search. A
		// refused reset leaves the game as it is; otherwise the native state, board, steps and
		// time start anew.
		if (mAIPlayer != null
				&& mAIPlayer.isAlive()) {
			Toast.makeText(mContext,
					mContext.getString(R.string.norestart_thinking),
					Toast.LENGTH_LONG).show();
		} else {
			// The native state is reset first, then the board data, then drawing parameters,
			// counters and timer.
			dataInit();
			mBoardInfo.reset();
			setParameter();
			StepCalculator.reset();
			GameTimeCalculator.reset();
		}

	}


	/**
	 * 程序启动后第一次调用的方法，主要就是数据清零啊等
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		// The bitmap loading and setParameter are posted to the handler, so they run after the
		// constructor has returned.
		StepCalculator.reset();
		GameTimeCalculator.reset();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				/* 棋盘对手棋子 */
				bitmap_redball = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.red_chess);

				bitmap_greenball = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.green_chess);

				bitmap_blackball = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.selected);

				bitmap_ind = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.selected_ind);

				chess_container_opposite = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.selected_ind);

				bitmap_position = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.gezi);

				bitmap_invalid_warning = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.invalid_move_warning);
				setParameter();
			}
		});
		
	}

	/**
	 * 设置AI的等级
	 * 
	 * @param level
	 */
	public void setSearchLevel(int level) {
		// Read on the next computer turn and by the result dialog.
		mSearchLevel = level;
	}

	/**
	 * 悔棋
	 */
	public void undo() {
		// Refused while the AI thread is alive, since it may still be changing the board.
		if (mAIPlayer != null
				&& mAIPlayer.isAlive()) {
			Toast.makeText(mContext,
					mContext.getString(R.string.noregret_thinking),
					Toast.LENGTH_LONG).show();
		} else if (mBestMove.sor == mBestMove.des) {
			Toast.makeText(mContext,
					mContext.getString(R.string.noregret_not_start),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mUndoable) {
				mUndoable = false;// 后退一回之后设置为false
				// Swaps the ends of the player's last move so that makeMove carries the piece back
				// to where it started.
				mChessSelected = mDesPos;
				mDesPos = mChessSelected_last;
				makeMove(mChessSelected, mDesPos);// 让棋子回退
				// When the last computer move came from the opening table, the table is stepped
				// back one entry.
				if (mRound < 5) {
					mRound--;
				}
				// Reverses the computer's last move; mBestMove itself keeps its values.
				makeMoveOpposite(mBestMove.des, mBestMove.sor);
				// The player's piece stays selected, so the next tap can give it a new
				// destination.
				mWaitforPos = true;
				isPlayerTurn = true;
			} else
				Toast.makeText(mContext,
						mContext.getString(R.string.noregret_many),
						Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检测触点是否落在合法的区域
	 * 
	 * @param x
	 * @param y
	 * @return 如果触点属于有效的区域，就用被触点的那个点的顺序索引，如果不是返回-1
	 */
	private int touchedChess(float x, float y) {
		// Cell sizes are scaled by the current zoom. Example at scale 1 with rows 30 and columns
		// 24: the diameter is 28.8, and each box is 44.8 wide and 48.8 tall, starting a third of a
		// cell above and left of the piece.
		float row_distant_changed = mRow_Height * mScaleFactor;
		float column_distant_changed = mColumn_Width * mScaleFactor;

		float diameter_changed = (row_distant_changed < column_distant_changed ? row_distant_changed
				: column_distant_changed);
		diameter_changed *= 6f / 5f;

		for (int i = 0; i < NUMBER_OF_CHESS; i++) {
			float left = mBoardInfo.chessPos[i * 2 + 1]
					* column_distant_changed - column_distant_changed / 3f;
			float top = mBoardInfo.chessPos[i * 2] * row_distant_changed
					- row_distant_changed / 3f;
			float right = left + diameter_changed + 2f
					* column_distant_changed / 3f;
			float bottom = top + diameter_changed + 2f * row_distant_changed
					/ 3f;
			chessRange.set(left, top, right, bottom);

			// Shifts each box by the same board and grid offsets that paint uses, scaled, plus the
			// canvas translation.
			chessRange
					.offset(OFFSET_X_BOARD
							* mScaleFactor
							+ mCanvas_left
							+ OFFSET_DRAW_CHESS_LEFT
							* mScaleFactor, 
							mCanvas_top + OFFSET_Y_BOARD * mScaleFactor+ 
							OFFSET_DRAW_CHESS_HEIGHT_TOP * mScaleFactor);
			// The first box containing the point wins, so where boxes overlap the lower position
			// index is chosen.
			if (chessRange.contains(x, y)) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * 选择己方一棵棋子
	 * 
	 * @param chess_selected
	 */
	private void selectChess(int chess_selected) {
		// Selecting does not check ownership; onTouchEvent and afterMoveOpposite decide which
		// positions get here.
		mChessSelected = chess_selected;// 选中的棋子
		/*
		 * 选中一棵棋子后就会出现围栏，此时让画布重绘一次
		 */
		postInvalidate();
		mWaitforPos = true;

	}

	/**
	 * 交换双方的初始位置
	 */
	private void reversePos() {
		// The first call only sets the flag. The second reverses mMovePos, turning {0,1,2,3,4,5}
		// into {5,4,3,2,1,0}, and clears it, so the array flips on every second call.
		if (!mReverseable) {
			mReverseable = mReverseable ? false : true;
		} else {
			/*
			 * 反转mMovePos，让成员自己和自己交换
			 */
			for (int i = 0; i < mMovePos.length / 2; i++) {
				int temp = mMovePos[i];
				mMovePos[i] = mMovePos[mMovePos.length - 1 - i];
				mMovePos[mMovePos.length - 1 - i] = temp;
			}
			mReverseable = mReverseable ? false : true;
		}

	}

	/**
	 * 随机打乱双方的开局走法
	 */
	public void random_movePos() {
		Random r = new Random();
		for (int i = 0; i < mMovePos.length; i++) {
			// Both indices come from Math.abs of a random int modulo length - 1; equal picks skip
			// the swap.
			int temp1 = Math.abs(r.nextInt()) % (mMovePos.length - 1);
			int temp2 = Math.abs(r.nextInt()) % (mMovePos.length - 1);
			if (temp1 != temp2) {
				int temp3 = mMovePos[temp1];
				mMovePos[temp1] = mMovePos[temp2];
				mMovePos[temp2] = temp3;
			}
		}
	}

	/**
	 * 走了一步棋之后的相关操作
	 * 
	 * @param chess_selected
	 *            选中的棋子
	 * @param des_pos
	 *            目的棋子要移动到的位置
	 */
	private void afterMakeMove(int chess_selected, int des_pos) {
		// Updates the index and the row and column of the first player piece found at the source.
		for (int i = 0; i < 10; i++) {
			if (mBoardInfo.mPlayerChessIndex[i] == chess_selected) {
				mBoardInfo.mPlayerChessIndex[i] = des_pos;
				mBoardInfo.mPlayerChessCoordinate[i * 2] = mBoardInfo.chessPos[des_pos * 2];
				mBoardInfo.mPlayerChessCoordinate[i * 2 + 1] = mBoardInfo.chessPos[des_pos * 2 + 1];
				break;
			}
		}
		/*
		 * 走完一步棋就需要让画布重画
		 */
		postInvalidate();
		// The win check runs before the turn passes to the computer and the step count goes up.
		checkWin();
		isPlayerTurn = false;
		StepCalculator.addOne();

	}

	/**
	 * 走完一步对方的棋之后的相关设置
	 * 
	 * @param chess_selected
	 * @param des_pos
	 * @param posNowOpposit
	 *            对方棋子的新坐标
	 */
	private void afterMoveOpposite(int chess_selected, int des_pos,
			int[] posNowOpposit) {
		// A (0, 0) pair leaves mBestMove unchanged; any other pair becomes the new last computer
		// move.
		if (chess_selected != 0 || des_pos != 0) {
			mBestMove.sor = chess_selected;
			mBestMove.des = des_pos;
		}
		isPlayerTurn = true;
		// Re-selects the player's last moved piece at its new spot, so the next tap can be its
		// destination at once.
		selectChess(mDesPos);
		// The whole coordinate array is copied from the given array.
		for (int i = 0; i < posNowOpposit.length; i++) {
			mBoardInfo.mDeviceChessCoordinate[i] = posNowOpposit[i];
		}
		// 让对方棋子的索引进行更新
		for (int i = 0; i < 10; i++) {
			if (mBoardInfo.mDeviceChessIndex[i] == chess_selected) {
				mBoardInfo.mDeviceChessIndex[i] = des_pos;
			}
		}
		/*
		 * 对方的最后走棋副本，用来播放动画
		 */
		float left = OFFSET_X_BOARD
				+ mBoardInfo.chessPos[chess_selected * 2 + 1] * mColumn_Width - 2;
		float top = OFFSET_Y_BOARD
				+ mBoardInfo.chessPos[chess_selected * 2] * mRow_Height;
		moveUtils.setStartPosition(left, top);
		left = OFFSET_X_BOARD + mBoardInfo.chessPos[des_pos * 2 + 1]
				* mColumn_Width - 2;
		top = OFFSET_Y_BOARD
				+ mBoardInfo.chessPos[des_pos * 2] * mRow_Height;
		moveUtils.setEndPosition(left, top);

		/*
		 * 走完一步棋就需要让画布重画
		 */
		postInvalidate();
		checkWin();

	}

	/* return 电脑的棋子总分减去玩家的棋子总分     */
	private int evaluate() {
		// Example: computer position values summing to 50 and player values summing to 30 give 20.
		int i, score = 0;
		for (i = 0; i < 10; i++) {
			score += mBoardInfo.chessValue[mBoardInfo.mDeviceChessIndex[i]];// 对方的每个局部子力分求和
			score -= mBoardInfo.chessValue[mBoardInfo.mPlayerChessIndex[i]];// 与己方的局部子力减去
		}
		return score;// 最终要考虑的不是自己的棋形好坏，而是己方子力价值和对手子力价值之间的差异
	}

	/**
	 *  检测玩家是否胜利
	 */
	private void checkWin() {
		// Sums the current position indices of each side's ten pieces.
		int sum1 = 0, sum2 = 0;
		for (int i = 0; i < 10; i++) {
			sum1 += mBoardInfo.mPlayerChessIndex[i];
			sum2 += mBoardInfo.mDeviceChessIndex[i];
		}
		MyLog.d(TAG, "checkwin sum1:" + sum1 + ",sum2:" + sum2);
		 
		// A side counts as home when its ten piece indices add up to a fixed total: 45 for the
		// player and 1155 for the computer. The message codes are YOU_WIN, YOU_LOSE and A_DRAW.
		// The handler has no case for A_DRAW, so a draw opens no dialog.
		if (sum1 == 45 || sum2 == 1155) {// 一方走进去了就可以结束了
			if (sum1 == 45 && sum2 != 1155) {
				MyLog.d(TAG, "message YOU_WIN");
				mHandler.sendEmptyMessage(BoardInfo.YOU_WIN);
			}
			if (sum1 == 45 && sum2 == 1155) {
				MyLog.d(TAG, "message A_DRAW");
				mHandler.sendEmptyMessage(BoardInfo.A_DRAW);
			}
			if (sum1 != 45 && sum2 == 1155) {
				MyLog.d(TAG, "message YOU_LOSE");
				mHandler.sendEmptyMessage(BoardInfo.YOU_LOSE);
			}
		}
		 
	}

	@Override
	protected void resetBoardSize() {
		// Example: a 1080-pixel screen and a 720-pixel bitmap give a scale of 1.5.
		mScaleFactor = (float) mScreen_width / mBoard_bitmap.getWidth();
		requestLayout();
		invalidate();

	}

	/**
	 * 获得剩余的棋子的数字
	 * 
	 * @param playerWin
	 * @return 
	 */
	public int remainingChessNumber(boolean playerWin) {
		int result = 0;
		// Example: if 3 computer pieces stand on the player's starting positions, a win scores 7;
		// if 4 player pieces stand on the computer's starting positions, a loss scores -6.
		if (playerWin) {
			 /**
			  * Player Win
			  */
			int count = 0;
			for (int i = 0; i < mBoardInfo.mDeviceChessIndex.length; i++) {
				for (int j = 0; j < mBoardInfo.PlayerChessIndexOriginal.length; j++) {
					if (mBoardInfo.mDeviceChessIndex[i] == mBoardInfo.PlayerChessIndexOriginal[j]) {
						count++;
					}
				}
			}
			result = 10 - count;
		} else {
			/**
			 * Player Lose
			 */

			int count = 0;
			for (int i = 0; i < mBoardInfo.mPlayerChessIndex.length; i++) {
				for (int j = 0; j < mBoardInfo.DeviceChessIndexOriginal.length; j++) {
					if (mBoardInfo.mPlayerChessIndex[i] == mBoardInfo.DeviceChessIndexOriginal[j]) {
						count++;
					}
				}
			}
			result = count - 10;
		}
		return result;
	}

	/**
	 * 平移后检测棋盘是否仍然覆盖屏幕的中心点
	 * 
	 * @param m
	 *            移动所对应的操作矩阵
	 * @param tr_x
	 *            x轴平移的距离
	 * @param tr_y
	 *            y轴平移的距离
	 * @return true 表示允许平移，false表示不允许平移
	 */
	@Override
	public boolean checkEdge_translate(Matrix m, float tr_x, float tr_y) {
		boolean result = false;
		if (m != null) {
			// preTranslate changes the caller's matrix in place, whichever way the check turns
			// out.
			m.preTranslate(tr_x, tr_y);
			float[] values = new float[9];
			m.getValues(values);
			float left = values[Matrix.MTRANS_X];// 左边到左边框的距离
			float top = values[Matrix.MTRANS_Y];// 上边到上边框的距离
			float right = left + mBoard_bitmap.getWidth() * mScaleFactor;
			float bottom = top + mBoard_bitmap.getHeight() * mScaleFactor;// 棋盘的右下角的坐标
			// Allowed only when the board rectangle, sized with mScaleFactor, still covers the
			// screen centre; a null matrix gives false.
			if (left > mScreen_width / 2 || top > mScreen_height / 2
					|| right < mScreen_width / 2 || bottom < mScreen_height / 2) {
				result = false;
			} else
				result = true;
		}
		return result;

	}

	/**
	 * 判断缩放后的棋盘是否完全位于屏幕之内
	 * 
	 * @param m
	 *            缩放所对应的操作矩阵
	 * @return 棋盘的四条边都在屏幕内时返回true，否则返回false
	 */
	@Override
	public boolean tooSmall(Matrix m) {

		boolean result = false;
		if (m != null) {
			float[] values = new float[9];
			m.getValues(values);
			float x = values[Matrix.MTRANS_X];// 左边到左边框的距离
			float y = values[Matrix.MTRANS_Y]; // 上边到上边框的距离
			float right = x + mBoard_bitmap.getWidth() * mScaleFactor;
			float bottom = y + mBoard_bitmap.getHeight() * mScaleFactor;
			// True only when all four edges lie strictly inside the screen; the size comes from
			// mScaleFactor, not from the matrix's own scale.
			if (x > 0 && y > 0 && right < mScreen_width
					&& bottom < mScreen_height) {
				result = true;
			}
		}

		return result;
	}

	/*
	 * 以下为search-algorithm本地库中实现的方法
	 */

	private native void searchfinal();

	/**
	 * reset calls this before BoardInfo is cleared.
	 */
	private native void dataInit();

	/**
	 * 判断当前选中的棋子能否移动到目标位置
	 * 
	 * @param sor
	 *            当前选中的棋子
	 * @param des
	 *            棋子应该被移动到的新位置
	 */
	private native boolean isValidMove(int sor, int des);

	/**
	 * 玩家走棋
	 * 
	 * @param sor
	 * @param des
	 */
	private native void makeMove(int sor, int des);

	/**
	 * 电脑走棋
	 * 
	 * @param sor
	 * @param des
	 */
	private native void makeMoveOpposite(int sor, int des);

	/**
	 * alpha-beta搜索电脑的走法
	 * 
	 * @param SearchLevel
	 *            AI的难度级别，也是搜索的深度
	 * @param alpha
	 *            目前状态的值下界
	 * @param beta
	 *            目前状态的值上界
	 * @param isMaxNode
	 *            该节点属于最大化层还是最小化层
	 */
	private native int searchAlgorithm(int SearchLevel, int alpha, int beta,
			boolean isMaxNode);

	/**
	 * Calls paint in a tight loop with no pause between frames.
	 */
	class MySurfaceViewThread extends Thread {

		/**
		 * Set by requestExitAndWait from another thread to end the loop.
		 */
		private boolean done = false;

		public void run() {
			SurfaceHolder surfaceHolder = mHolder;
			try {
				while (!done) {
					// lockCanvas returns null when the surface can't be drawn on; that frame is
					// skipped.
					Canvas canvas = surfaceHolder.lockCanvas();
					if (canvas != null) {
						paint(canvas);
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void requestExitAndWait() {
			// join blocks the caller, which is surfaceDestroyed, until the current frame has
			// finished.
			done = true;
			try {
				join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

}
