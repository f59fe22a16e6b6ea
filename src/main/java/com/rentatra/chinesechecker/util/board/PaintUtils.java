/*
 * Holds the static state shared by the board view and the turn handler, and turns board position
 * indices into pixel rectangles for pieces, selections, device move frames, warnings and paths.
 * Position p has its row at mBoardInfo.chessPos[2p] and its column at chessPos[2p+1]; a square's
 * top-left is OFFSET_X_BOARD + column * mColumn_Width - 2 by OFFSET_Y_BOARD + row * mRow_Height,
 * and each bitmap is scaled into an mDiameter square from there. Drawing works in unscaled board
 * units, while touchedChess, tooSmall and checkEdge_translate work in screen pixels through
 * mScaleFactor and the canvas origin. Every result depends on the metric fields being set before
 * drawing or hit testing.
 */
package com.rentatra.chinesechecker.util.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.WindowManager;

import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.data.MoveStack;
import com.rentatra.chinesechecker.ui.TouchView;
import com.rentatra.chinesechecker.util.ChessMoveUtils;

public class PaintUtils {


    // 棋盘背景
    public static Bitmap mBitmap_background;
    /**
     * Its width and height times mScaleFactor give the on-screen board size in the zoom and pan
     * checks.
     */
    public static Bitmap mBoard_bitmap;
    public static RectF board_area;
    public static RectF screen_area;
    // 游戏结束的结果
    public static final int GAME_RESULT = 10;
    // 棋盘坐标数
    public static final int BOARD_COLUMNS = 25;
    public static final int BOARD_ROWS = 17;
    /**
     * Spacing between neighbouring columns and rows in board pixels; chessPos columns and rows are
     * multiplied by these.
     */
    public static float mColumn_Width;
    public static float mRow_Height;
    public static float DISTANCE_BETWEEN_ROWS;
    // 棋子直径
    public static float mDiameter;
    public static Bitmap bitmap_greenball;
    public static Bitmap bitmap_redball;
    public static Bitmap bitmap_blackball;
    public static Bitmap bitmap_invalid_warning;
    public static Bitmap bitmap_ind;
    public static Bitmap chess_container_opposite;
    public static RectF competitor_chess = new RectF();
    public static Paint chessPaint = new Paint();
    // 棋盘坐标偏移
    public static float OFFSET_X_BOARD;
    public static float OFFSET_Y_BOARD;

    // 棋盘中心子距离开边框距离
    public static float OFFSET_DRAW_CHESS_HEIGHT_TOP;
    public static float OFFSET_DRAW_CHESS_HEIGHT_BOTTOM;
    public static float OFFSET_DRAW_CHESS_LEFT;

    // 棋盘信息
    public static BoardInfo mBoardInfo = MyApp.instance().getBoardInfo();
    // 最优棋谱
    public static MoveStack.Move mBestMove = new MoveStack.Move();
    // 动画参数
    public static ChessMoveUtils moveUtils = new ChessMoveUtils();
    /**
     * Rectangles reused by each draw call and overwritten every time.
     */
    public static RectF myChess = new RectF();
    public static RectF sor_container = new RectF();
    public static RectF des_container = new RectF();
    public static RectF selected_chess = new RectF();
    public static RectF selected_chess_container = new RectF();
    public static RectF warning_container = new RectF();
    /**
     * Player's last destination, -1 when none.
     */
    public static int mDesPos = -1;
    /**
     * Selected player piece, -1 when none; drawMyBrackes draws nothing at -1.
     */
    public static int mChessSelected = -1;
    /**
     * Origin of the player's last move, where undo puts the piece back.
     */
    public static int mChessSelected_last = -1;
    // 选子以后，等待目标位置的输入
    public static  boolean mWaitforPos = false;
    /**
     * Reused by every touchedChess test: after a call it holds the box of the hit position, or of
     * the last position tried when none was hit, and drawCircleAroundTouchedChess draws whatever
     * it holds.
     */
    public static RectF chessRange = new RectF();
    /**
     * Target flagged as invalid; -1 hides the warning, and the WARNING_TIMEOUT message resets it
     * to -1.
     */
    public static int mInvalidDes = -1;
    /**
     * Screen pixels per board-bitmap pixel.
     */
    public static float mScaleFactor = 1;
    public static int mScreen_width;
    public static int mScreen_height;
    // view坐标计算
    public static float mCanvas_left = 0.0f;
    /**
     * mCanvas_left and mCanvas_top are the canvas origin on screen, added unscaled in
     * touchedChess.
     */
    public static float mCanvas_top = 0.0f;

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕的宽度和高度
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Example: column 4, mColumn_Width 10 and OFFSET_X_BOARD 20 give left 20 + 40 - 2 = 58; the
     * top gets no -2 shift.
     */
    private static ChessCoordinate getChessCoordinate(int position) {
        ChessCoordinate coordinate = new ChessCoordinate();
        float left;
        float top;
        left = PaintUtils.OFFSET_X_BOARD
                + PaintUtils.mBoardInfo.chessPos[(position) * 2 + 1] * PaintUtils.mColumn_Width
                - 2.0F;
        top = PaintUtils.OFFSET_Y_BOARD
                + PaintUtils.mBoardInfo.chessPos[(position) * 2] * PaintUtils.mRow_Height;
        coordinate.setLeft(left);
        coordinate.setTop(top);
        return coordinate;
    }

    // 对方棋子
    public static void drawCompetitor(Canvas cv) {

        float left;
        float top;
        for (int i = 0; i < 10; i++) {
            // 用动画效果
            left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.mDeviceChessCoordinate[i * 2 + 1]
                    * PaintUtils.mColumn_Width - 2.0F;
            // The piece on the last device destination is drawn at the animator's current point
            // instead of its stored square, so the device's last move slides into place; the
            // others use their row, column pairs from mDeviceChessCoordinate.
            left = PaintUtils.mBoardInfo.mDeviceChessIndex[i] == PaintUtils.mBestMove.des
                    ? moveUtils.getX()
                    : left;
            top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.mDeviceChessCoordinate[i * 2] * PaintUtils.mRow_Height;
            top = PaintUtils.mBoardInfo.mDeviceChessIndex[i] == PaintUtils.mBestMove.des
                    ? moveUtils.getY()
                    : top;
            competitor_chess.set(left, top, left + PaintUtils.mDiameter,
                    top + PaintUtils.mDiameter);
            cv.drawBitmap(bitmap_redball, null, competitor_chess, chessPaint);
        }
    }

    public static void drawMe(Canvas cv) {

        for (int i = 0; i < 10; i++) {
            // Player pieces come straight from mPlayerChessCoordinate and are never animated.
            float left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2 + 1]
                    * PaintUtils.mColumn_Width - 2.0F;
            float top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2] * PaintUtils.mRow_Height;

            myChess.set(left, top, left + PaintUtils.mDiameter, top + PaintUtils.mDiameter);
            cv.drawBitmap(bitmap_greenball, null, myChess, chessPaint);
        }
    }

    public static void drawWaringInvalidMove(int position, Canvas cv) {
        // A negative position, such as the -1 that marks no warning, draws nothing.
        if (position >= 0) {
            ChessCoordinate coordinate = getChessCoordinate(position);
            warning_container.set(coordinate.getLeft(), coordinate.getTop(),
                    coordinate.getLeft() + PaintUtils.mDiameter,
                    coordinate.getTop() + PaintUtils.mDiameter);
            cv.drawBitmap(bitmap_invalid_warning, null, warning_container, chessPaint);
        }
    }

    /**
     * Frames the device's last origin and destination, and draws nothing while sor equals des,
     * which means no device move is recorded. Each frame starts 2 pixels above and left of the
     * piece square (the left shift is the one in the piece formula, the top shift is extra) and is
     * mDiameter + 2 across.
     */
    public static void drawAIBrackes(Canvas cv) {
        // 电脑走棋
        if (PaintUtils.mBestMove.des != PaintUtils.mBestMove.sor) {
            //源点
            float left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mBestMove.sor) * 2 + 1]
                    * PaintUtils.mColumn_Width
                    - 2.0F;
            float top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mBestMove.sor) * 2] * PaintUtils.mRow_Height
                    - 2.0F;
            sor_container.set(left, top,
                    left + PaintUtils.mDiameter + 2.0F,
                    top + PaintUtils.mDiameter + 2.0F);
            cv.drawBitmap(chess_container_opposite, null, sor_container, chessPaint);
            // 目标位置
            left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mBestMove.des) * 2 + 1]
                    * PaintUtils.mColumn_Width
                    - 2.0F;
            top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mBestMove.des) * 2] * PaintUtils.mRow_Height
                    - 2.0F;
            des_container.set(left, top,
                    left + PaintUtils.mDiameter + 2.0F,
                    top + PaintUtils.mDiameter + 2.0F);
            cv.drawBitmap(chess_container_opposite, null, des_container, chessPaint);
        }
    }

    /**
     * Draws only while waiting for a target with a piece selected: a black ball over that piece,
     * then the indicator frame on top, shifted 2 pixels up and mDiameter + 2 across.
     */
    public static void drawMyBrackes(Canvas cv) {
        // 等待目标位置
        if (mWaitforPos) {
            if (PaintUtils.mChessSelected == -1) {
                return;
            }
            // 选中的棋子
            float left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mChessSelected) * 2 + 1]
                    * PaintUtils.mColumn_Width
                    - 2.0F;
            float top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mChessSelected) * 2] * PaintUtils.mRow_Height;
            selected_chess.set(left, top, left + PaintUtils.mDiameter,
                    top + PaintUtils.mDiameter);
            cv.drawBitmap(bitmap_blackball, null, selected_chess, chessPaint);
            // 黑框
            left = PaintUtils.OFFSET_X_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mChessSelected) * 2 + 1]
                    * PaintUtils.mColumn_Width
                    - 2.0F;
            top = PaintUtils.OFFSET_Y_BOARD
                    + PaintUtils.mBoardInfo.chessPos[(PaintUtils.mChessSelected) * 2] * PaintUtils.mRow_Height
                    - 2.0F;
            selected_chess_container.set(left, top,
                    left + PaintUtils.mDiameter + 2.0F,
                    top + PaintUtils.mDiameter + 2.0F);
            cv.drawBitmap(bitmap_ind, null, selected_chess_container, chessPaint);
        }
    }

    public static void drawCircleAroundTouchedChess(Canvas c) {
        c.drawRect(chessRange, chessPaint);
    }

    /**
     * Segments run from the last entry back to the first and join neighbouring positions at their
     * top-left corners; a one-entry path draws nothing because the loop starts at -1.
     */
    public static void drawMovePath(Canvas cv, int[] path) {
        if ((path == null) || (path.length == 0)) {
            return;

        }
        for (int i = path.length - 2; i >= 0; i--) {
            ChessCoordinate start = getChessCoordinate(path[i + 1]);
            ChessCoordinate stop = getChessCoordinate(path[i]);
            cv.drawLine(start.getLeft(), start.getTop(), stop.getLeft(), stop.getTop(),
                    PaintUtils.chessPaint);
        }
    }

    /**
     * Reads only the matrix translation, taking the size from the board bitmap times mScaleFactor
     * rather than from the matrix scale. True only when all four edges lie strictly inside the
     * screen; a null matrix gives false.
     */
    public static boolean tooSmall(Matrix matrix) {
        boolean isTooSmall = false;
        if (matrix != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            float left = values[Matrix.MTRANS_X];
            float top = values[Matrix.MTRANS_Y];
            float right = left + mBoard_bitmap.getWidth() * mScaleFactor;
            float bottom = top + mBoard_bitmap.getHeight() * mScaleFactor;
            if (left > 0 && top > 0 && right < mScreen_width && bottom < mScreen_height) {
                isTooSmall = true;
            }
        }
        return isTooSmall;
    }

    public static boolean checkEdge_translate(Matrix matrix, float x, float y) {

        boolean isInEdge = false;
        if (matrix != null) {

            // preTranslate changes the caller's matrix in place, and the shift stays applied
            // whatever this returns.
            matrix.preTranslate(x, y);
            float[] values = new float[9];
            matrix.getValues(values);
            float left = values[Matrix.MTRANS_X];
            float top = values[Matrix.MTRANS_Y];
            float right = left + mBoard_bitmap.getWidth() * mScaleFactor;
            float bottom = top + mBoard_bitmap.getHeight() * mScaleFactor;
            // True while the shifted board still covers the screen centre, e.g. the point (540,
            // 960) on a 1080 by 1920 screen.
            if (!(left > mScreen_width / 2 || top > mScreen_height / 2
                    || right < mScreen_width / 2 || bottom < mScreen_height / 2)) {

                isInEdge = true;
            }
        }
        return isInEdge;
    }

    public static void resetBoardSize(TouchView touchView) {
        // Fits the board width to the screen: a 1080-pixel screen and a 720-pixel bitmap give 1.5;
        // the layout request and invalidate make the view measure and draw again at that scale.
        mScaleFactor = (float) mScreen_width / mBoard_bitmap.getWidth();
        touchView.requestLayout();
        touchView.invalidate();
    }

    public static int touchedChess(float x, float y) {
        int position = -1;

        float row_distant_changed = mRow_Height * mScaleFactor;
        float line_distant_changed = mColumn_Width * mScaleFactor;
        // The hit diameter is the smaller scaled spacing times 6/5.
        float diameter_changed = (row_distant_changed < line_distant_changed
                ? row_distant_changed
                : line_distant_changed)
                * 6.0F / 5.0F;

        for (int i = 0; i < BoardInfo.NUMBER_OF_CHESS; i++) {
            // Each box starts a third of a spacing before its square and spans the diameter plus
            // two thirds of a spacing. Example: spacings of 15 across and 20 down give diameter
            // 18, a box 28 wide starting 5 left of the column and about 31.3 tall starting about
            // 6.7 above the row.
            float left = (PaintUtils.mBoardInfo.chessPos[(i) * 2 + 1]) * line_distant_changed
                    - line_distant_changed / 3.0F;
            float top = (PaintUtils.mBoardInfo.chessPos[(i) * 2]) * row_distant_changed
                    - row_distant_changed / 3.0F;
            float right = left + diameter_changed + 2.0F * line_distant_changed / 3.0F;
            float bottom = top + diameter_changed + 2.0F * row_distant_changed / 3.0F;
            chessRange.set(left, top, right, bottom);
            // Moves the box from board space onto the screen: board and draw offsets are scaled,
            // the canvas origin is not.
            chessRange.offset(OFFSET_X_BOARD * mScaleFactor
                            + mCanvas_left
                            + OFFSET_DRAW_CHESS_LEFT * mScaleFactor,
                    mCanvas_top
                            + OFFSET_Y_BOARD * mScaleFactor
                            + OFFSET_DRAW_CHESS_HEIGHT_TOP * mScaleFactor
            );
            // The first position in index order whose box holds the point wins, so where boxes
            // overlap the lower index is returned; -1 means no hit.
            if (chessRange.contains(x, y)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Holder for the top-left pixel corner returned by getChessCoordinate.
     */
    private static class ChessCoordinate {
        float left;

        public float getTop() {
            return top;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public float getLeft() {
            return left;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        float top;
    }
}
