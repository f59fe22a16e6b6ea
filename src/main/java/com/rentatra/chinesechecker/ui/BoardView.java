/*
 * Draws a checkers board on a surface and runs the human-versus-engine turn cycle. A render thread
 * created in surfaceCreated locks the surface canvas and calls onDraw in a loop. onDraw paints the
 * background, then the board and pieces through PaintUtils under a pan-and-zoom matrix. Taps on
 * the player's turn either select one of the player's pieces or, while a destination is awaited,
 * check the move with the native engine, apply it and start a thread whose run() computes the
 * reply. The state is held in static fields of PaintUtils, BoardEventHandler and BoardInfo. The
 * constructor must set BoardEventHandler.mContext before init() and setParameter() read resources
 * through it.
 */
package com.rentatra.chinesechecker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.util.ChessMoveUtils;
import com.rentatra.chinesechecker.util.GameTimeCalculator;
import com.rentatra.chinesechecker.util.ScreenUtils;
import com.rentatra.chinesechecker.util.StepCalculator;
import com.rentatra.chinesechecker.util.board.BoardEventHandler;
import com.rentatra.chinesechecker.util.board.PaintUtils;

public class BoardView extends TouchView implements Runnable, SurfaceHolder.Callback {
    public static final String TAG = "BoardView";
    public static final boolean DEBUG = false;

    private BoardSurfaceViewThread mySurfaceViewThread;
    public Matrix mMatrix = new Matrix();
    /**
     * Gates onDraw. It is cleared only when a frame is drawn while mRefreshCount is already zero,
     * and mRefreshCount drops only on frames skipped while this flag is false. Every handled touch
     * on the player's turn sets it back to true.
     */
    private boolean mDrawable = true;
    /**
     * Reusable buffer for the nine entries of mMatrix, read on each drawn frame to publish the
     * canvas translation.
     */
    private float[] values = new float[9];
    BoardEventHandler mHandler = new BoardEventHandler();
    /**
     * Registered on PaintUtils.moveUtils in setParameter, so each completed piece move vibrates
     * and plays the placement sound.
     */
    private ChessMoveUtils.MoveListener moveListener = new ChessMoveUtils.MoveListener() {

        @Override
        public void moveComplete() {
            mHandler.vibrate();
            mHandler.playPlaceMusic(BoardEventHandler.mSoundId_down);
        }
    };
    private int TIMEOUT_WARNING = 1000;
    private int mRefreshCount = 2;
    private int[] path = null;

    /**
     * Native methods bound to the library loaded below. makeMove applies the player's move and
     * makeMoveOpposite applies the engine's move.
     */
    public native void makeMove(int sor, int des);

    private native int searchAlgorithm(int level, int a, int b, boolean max);

    public native void dataInit();

    private native boolean isValidMove(int sor, int des, Context context);

    private native void searchfinal();

    public native void makeMoveOpposite(int sor, int des);

    static {
        // Runs once when the class is initialised. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and no BoardView can be created.
        System.loadLibrary("engine");
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires an Activity context; any other context throws ClassCastException. It
        // must come before init(), which loads every resource through this static field.
        BoardEventHandler.mContext = (Activity) context;
        getHolder().addCallback(this);
        init();
    }

    /**
     * Body of the thread started in onTouchEvent after the player's move.
     */
    public void run() {
        AISearch();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once. surfaceDestroyed clears this field, so each new
        // surface gets a fresh render thread.
        if (mySurfaceViewThread == null) {
            mySurfaceViewThread = new BoardSurfaceViewThread(holder);
        }

        mySurfaceViewThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the render loop finishes its current frame, so the canvas is not locked
        // after the surface is gone.
        mySurfaceViewThread.requestExitAndWait();
        mySurfaceViewThread = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the full screen size stored in
        // PaintUtils.
        setMeasuredDimension(PaintUtils.mScreen_width, PaintUtils.mScreen_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside the player's turn every touch is consumed here, so neither selection nor
        // TouchView's drag and zoom react.
        if (BoardEventHandler.isPlayerTurn) {

            // selection chess piece.
            if (event.getAction() == MotionEvent.ACTION_UP && !mDraging) {

                // Maps the tap to a board position index, or -1 when no position was hit.
                int touchedPos = PaintUtils.touchedChess(event.getX(), event.getY());
                if (touchedPos == -1) {
                    // selected a wrong position, ignore this action
                    return true;
                }
                // Both arrays store x,y pairs, hence the halved length and the index*2 lookups. A
                // tap on one of the player's own pieces always reselects and returns, even while a
                // destination is pending.
                for (int i = 0; i < PaintUtils.mBoardInfo.mPlayerChessCoordinate.length / 2; i++) {
                    if (BoardInfo.chessPos[touchedPos * 2] == PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2]
                            && BoardInfo.chessPos[touchedPos * 2 + 1] == PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2 + 1]) {
                        mHandler.selectChess(touchedPos, this);
                        return true;
                    }
                }
            }
            // selecting destination
            if (PaintUtils.mWaitforPos && event.getAction() == MotionEvent.ACTION_UP && !mDraging) {
                int touchedPos = PaintUtils.touchedChess(event.getX(), event.getY());
                if (touchedPos == -1) {
                    return true;
                }
                // For example, with piece 12 selected, a tap on position 20 that the engine
                // accepts sets mDesPos to 20, applies 12→20 and starts the engine. A rejected tap
                // shows the warning at 20 instead.
                if (isValidMove(PaintUtils.mChessSelected, touchedPos, BoardEventHandler.mContext)) {
                    PaintUtils.mDesPos = touchedPos;
                    mHandler.vibrate();
                    mHandler.playPlaceMusic(BoardEventHandler.mSoundId_down);
                    PaintUtils.mChessSelected_last = PaintUtils.mChessSelected;// set this to draw
                    // brackes;
                    makeMove(PaintUtils.mChessSelected, PaintUtils.mDesPos);
                    // Clearing mWaitforPos stops further taps from issuing a second move before a
                    // new selection.
                    BoardEventHandler.mUndoable = true;
                    PaintUtils.mWaitforPos = false;

                    // AI's search time ;
                    BoardEventHandler.mAIPlayer = new Thread(this);
                    BoardEventHandler.mAIPlayer.start();
                } else {
                    mHandler.playPlaceMusic(BoardEventHandler.mSoundId_faultSelect);
                    // onDraw draws the invalid-move warning at this position via
                    // drawWaringInvalidMove.
                    PaintUtils.mInvalidDes = touchedPos;
                    // WARNING_TIMEOUT is posted after TIMEOUT_WARNING ms, 1000 by default, to the
                    // board handler.
                    mHandler.sendEmptyMessageDelayed(BoardInfo.WARNING_TIMEOUT, TIMEOUT_WARNING);
                }
            }
            mDrawable = true;
            // Passes the event on so TouchView can update the drag offset and zoom used in onDraw.
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Builds layout metrics and sound and board resources and resets the per-game fields: best
     * move, round counter and selection. Calling it again releases the previous SoundPool first.
     */
    public void setParameter() {
        // init first
        PaintUtils.OFFSET_DRAW_CHESS_LEFT = BoardEventHandler.mContext.getResources().getDimension(
                R.dimen.OFFSET_DRAW_CHESS_LEFT)
                * ScreenUtils.getDensity(this);
        PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_TOP = BoardEventHandler.mContext.getResources().getDimension(
                R.dimen.OFFSET_DRAW_CHESS_HEIGHT_TOP)
                * ScreenUtils.getDensity(this);
        PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_BOTTOM = BoardEventHandler.mContext.getResources().getDimension(
                R.dimen.OFFSET_DRAW_CHESS_HEIGHT_BOTTOM)
                * ScreenUtils.getDensity(this);
        PaintUtils.DISTANCE_BETWEEN_ROWS = BoardEventHandler.mContext.getResources().getDimension(
                R.dimen.DISTANCE_BETWEEN_ROWS)
                * ScreenUtils.getDensity(this);

        PaintUtils.mBestMove.sor = -1;
        PaintUtils.mBestMove.des = -1;

        BoardEventHandler.mRound = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        PaintUtils.mBoard_bitmap = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.board, options);
        // One extra row spacing is added before dividing by the row count. For example, with a 900
        // px bitmap, 50 px top and bottom margins and 40 px spacing, the height is 840, and 15
        // rows would give 56 px rows.
        float board_height = PaintUtils.mBoard_bitmap.getHeight() - PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_TOP
                - PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_BOTTOM + PaintUtils.DISTANCE_BETWEEN_ROWS;
        float board_width = PaintUtils.mBoard_bitmap.getWidth() - PaintUtils.OFFSET_DRAW_CHESS_LEFT * 2;
        PaintUtils.mRow_Height = board_height / PaintUtils.BOARD_ROWS;
        PaintUtils.mColumn_Width = board_width / PaintUtils.BOARD_COLUMNS;
        // The diameter is 6/5 of the smaller cell side. A 56 px row and 50 px column give 60 px,
        // so pieces slightly overlap their cells.
        PaintUtils.mDiameter = ((PaintUtils.mRow_Height < PaintUtils.mColumn_Width) ? PaintUtils.mRow_Height
                : PaintUtils.mColumn_Width) * 6.f / 5.f;

        PaintUtils.mChessSelected = -1;
        PaintUtils.mWaitforPos = false;

        // for phones vibration and down sound effect
        BoardEventHandler.mVibrator = (Vibrator) BoardEventHandler.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (BoardEventHandler.mSoudPool != null) {
            BoardEventHandler.mSoudPool.release();
        }
        // With one stream, a new sound stops the one still playing. The load calls return sound
        // ids at once, while the loading itself finishes asynchronously.
        BoardEventHandler.mSoudPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        BoardEventHandler.mSoundId_down = BoardEventHandler.mSoudPool.load(BoardEventHandler.mContext, R.raw.down, 0);
        BoardEventHandler.mSoundId_faultSelect = BoardEventHandler.mSoudPool.load(BoardEventHandler.mContext,
                R.raw.select_fault, 0);

        PaintUtils.moveUtils.setMoveListener(moveListener);
        PaintUtils.mBitmap_background = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.bg, options);

        // Centres the board bitmap on screen. Both offsets become negative when the bitmap is
        // larger than the screen.
        PaintUtils.OFFSET_Y_BOARD = (PaintUtils.mScreen_height - PaintUtils.mBoard_bitmap.getHeight()) / 2f;
        PaintUtils.OFFSET_X_BOARD = (PaintUtils.mScreen_width - PaintUtils.mBoard_bitmap.getWidth()) / 2f;
        PaintUtils.resetBoardSize(this);
    }

    public void onDraw(Canvas canvas) {
        if (!mDrawable) {
            mRefreshCount--;
            return;
        }
        if (canvas != null) {

            // Drawn before the matrix is set, so the background fills the screen and does not pan
            // or zoom.
            canvas.drawBitmap(PaintUtils.mBitmap_background, null, PaintUtils.screen_area, PaintUtils.chessPaint);

            // Starts from the canvas's current matrix, shares it with TouchView, then applies the
            // drag offset first and the zoom about the pinch point second. Reversing the order
            // would scale the drag distance too.
            canvas.getMatrix(mMatrix);
            super.setCanvasMatrix(mMatrix);
            mMatrix.postTranslate(drag_x, drag_y);
            mMatrix.postScale(PaintUtils.mScaleFactor, PaintUtils.mScaleFactor, point.x, point.y);

            canvas.setMatrix(mMatrix);
            mMatrix.getValues(values);
            // The resulting on-screen translation is published in PaintUtils for code outside this
            // method.
            PaintUtils.mCanvas_left = values[Matrix.MTRANS_X];
            PaintUtils.mCanvas_top = values[Matrix.MTRANS_Y];

            canvas.drawBitmap(PaintUtils.mBoard_bitmap, PaintUtils.OFFSET_X_BOARD, PaintUtils.OFFSET_Y_BOARD,
                    PaintUtils.chessPaint);
            // Moves the origin by the board margins, so piece drawing uses coordinates relative to
            // the playable area.
            canvas.translate(PaintUtils.OFFSET_DRAW_CHESS_LEFT, PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_TOP);

            PaintUtils.drawCompetitor(canvas);
            PaintUtils.drawMe(canvas);

            PaintUtils.drawAIBrackes(canvas);
            PaintUtils.drawMyBrackes(canvas);
            PaintUtils.drawWaringInvalidMove(PaintUtils.mInvalidDes, canvas);

            if (mRefreshCount == 0) {
                mRefreshCount = 2;
                mDrawable = false;
            }
        }
    }

    private void AISearch() {
        try {
            // Pauses 750 ms so the player's move is shown before the engine replies. An
            // interruption is only logged.
            Thread.sleep(750);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Rounds 0 to 4 take source and destination from row mRound of openLib without searching.
        // Only this branch requests a redraw and advances mRound.
        if (BoardEventHandler.mRound < 5) {
            // opening moves come from the fixed opening library
            PaintUtils.mBestMove.sor = BoardInfo.openLib[BoardEventHandler.mRound][0];
            PaintUtils.mBestMove.des = BoardInfo.openLib[BoardEventHandler.mRound][1];
            makeMoveOpposite(PaintUtils.mBestMove.sor, PaintUtils.mBestMove.des);
            BoardView.this.postInvalidate();
            BoardEventHandler.mRound++;

        } else {
            mHandler.callback.showProgressBar();
            // Level 1, or any position where ending() is true, uses searchfinal. Otherwise the
            // engine searches at the chosen level with a -100000 to 100000 window and the
            // maximising flag set.
            if (!BoardEventHandler.ending() && BoardEventHandler.mSearchLevel != 1)
                searchAlgorithm(BoardEventHandler.mSearchLevel, -100000, 100000, true);
            else
                searchfinal();
            mHandler.callback.hideProgressBar();
        }
    }

    /**
     * Must run after mContext is set. It creates the screen rectangle for the background, resets
     * the step and time counters, decodes the piece and marker bitmaps, then calls setParameter.
     */
    private void init() {
        PaintUtils.screen_area = new RectF(0, 0, PaintUtils.mScreen_width, PaintUtils.mScreen_height);
        mHandler.setBoardView(this);

        StepCalculator.reset();
        GameTimeCalculator.reset();

        PaintUtils.bitmap_redball = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.red_chess);
        PaintUtils.bitmap_greenball = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.green_chess);
        PaintUtils.bitmap_blackball = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.selected);
        PaintUtils.bitmap_ind = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.selected_ind);
        PaintUtils.chess_container_opposite = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.selected_ind);

        PaintUtils.bitmap_invalid_warning = BitmapFactory.decodeResource(BoardEventHandler.mContext.getResources(),
                R.drawable.invalid_move_warning);

        setParameter();
    }

    public void setSearchLevel(int searchLevel) {
        // Stored statically, so AISearch reads it on its next search.
        BoardEventHandler.mSearchLevel = searchLevel;
    }

    public void setCallback(BoardEventHandler.Callback callback) {
        mHandler.setCallback(callback);
    }

    private void afterMoveOpposite(int mChessSelected_last, int mDesPos_last, int[] posNowOpposit) {
        mHandler.afterMoveOpposite(mChessSelected_last, mDesPos_last, posNowOpposit, this);
    }

    private void afterMakeMove(int mChessSelected, int mDesPos) {
        mHandler.afterMakeMove(mChessSelected, mDesPos, this);
    }

    /**
     * Renders continuously for as long as the surface exists.
     */
    class BoardSurfaceViewThread extends Thread {
        /**
         * Volatile so the write made on the UI thread in requestExitAndWait is seen by the loop.
         */
        private volatile boolean done = false;
        private SurfaceHolder surfaceHolder;

        BoardSurfaceViewThread(SurfaceHolder holder) {
            this.surfaceHolder = holder;
        }

        /**
         * onDraw is called directly on a locked surface canvas, which lint flags as WrongCall.
         */
        @SuppressLint("WrongCall")
        public void run() {
            while (!done) {
                Canvas canvas = surfaceHolder.lockCanvas();
                // lockCanvas returns null while the surface is not ready. In that case the loop
                // retries at once without sleeping.
                if (canvas != null) {
                    canvas.drawBitmap(PaintUtils.mBoard_bitmap, PaintUtils.OFFSET_X_BOARD, PaintUtils.OFFSET_Y_BOARD,
                            PaintUtils.chessPaint);
                    BoardView.this.onDraw(canvas);
                    surfaceHolder.unlockCanvasAndPost(canvas);

                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void requestExitAndWait() {
            done = true;

            try {
                join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
