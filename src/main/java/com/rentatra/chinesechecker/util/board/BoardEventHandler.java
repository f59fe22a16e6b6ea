/*
 * Coordinates turns between the player and the device on the board state held in PaintUtils.
 * Player moves go through afterMakeMove, which updates the player's piece arrays, checks for a
 * result and hands the turn to the device. Device moves go through afterMoveOpposite, which
 * records the move, updates the device arrays, sets up the slide animation and hands the turn
 * back. checkWin posts a result code to this same handler, and handleMessage turns it into a
 * dialog through the Callback, so setCallback must run before any result can arrive. Turn, round
 * and undo flags are static and shared by every instance.
 */
package com.rentatra.chinesechecker.util.board;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.ui.BoardView;
import com.rentatra.chinesechecker.util.ChessPreference;
import com.rentatra.chinesechecker.util.MyLog;
import com.rentatra.chinesechecker.util.StepCalculator;

public class BoardEventHandler extends Handler {

    /**
     * Thread running the device's search; undo is refused while it is alive.
     */
    public static Thread mAIPlayer = null;
    public static boolean isPlayerTurn = true;
    /**
     * undo steps this back only while it is below 5, so from 5 on an undo leaves it unchanged.
     */
    public static int mRound = 0;
    /**
     * Must be true for undo to act; undo clears it, so only one undo is allowed each time it is
     * set.
     */
    public static boolean mUndoable = false;
    public static int mSearchLevel;
    public static Activity mContext;
    public static Vibrator mVibrator;
    public static SoundPool mSoudPool;
    public static int mSoundId_down;
    public static int mSoundId_faultSelect;
    private BoardView boardView;
    public BoardEventHandler.Callback callback;

    public BoardEventHandler() {
    }

    /**
     * True when no device index is smaller than any player index; the labelled break leaves both
     * loops at the first counterexample. Example: a device piece at 40 and a player piece at 55
     * give 40 < 55, so the result is false.
     */
    public static boolean ending() {
        boolean isEnd = true;
        end_loop:
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                if (PaintUtils.mBoardInfo.mDeviceChessIndex[i] < PaintUtils.mBoardInfo.mPlayerChessIndex[j]) {
                    isEnd = false;
                    break end_loop;
                }
            }
        }
        return isEnd;
    }

    public void setBoardView(BoardView boardView) {
        this.boardView = boardView;
    }

    /**
     * With isplayer true, counts device pieces standing on the player's starting positions and
     * returns ten minus that count; otherwise counts player pieces on the device's starting
     * positions and returns that count minus ten. Example: 3 matches give 7 in the first branch
     * and -7 in the second.
     */
    public static int remainingChessNumber(boolean isplayer) {
        int number_of_chess_on_camp = 0;
        if (isplayer) {
            for (int oppo = 0; oppo < PaintUtils.mBoardInfo.mDeviceChessIndex.length; oppo++) {
                for (int my = 0; my < PaintUtils.mBoardInfo.PlayerChessIndexOriginal.length; my++) {
                    if (PaintUtils.mBoardInfo.mDeviceChessIndex[oppo] == PaintUtils.mBoardInfo.PlayerChessIndexOriginal[my]) {
                        number_of_chess_on_camp++;
                    }
                }
            }
            number_of_chess_on_camp = 10 - number_of_chess_on_camp;

        } else {
            for (int my = 0; my < PaintUtils.mBoardInfo.mPlayerChessIndex.length; my++) {
                for (int oppo = 0; oppo < PaintUtils.mBoardInfo.DeviceChessIndexOriginal.length; oppo++) {
                    if (PaintUtils.mBoardInfo.mPlayerChessIndex[my] == PaintUtils.mBoardInfo.DeviceChessIndexOriginal[oppo]) {
                        number_of_chess_on_camp++;
                    }
                }
            }
            number_of_chess_on_camp -= 10;

        }
        return number_of_chess_on_camp;
    }

    @Override
    public void handleMessage(Message msg) {
        // The codes are the ones sent by checkWin and by the invalid-move reset; A_DRAW currently
        // triggers no dialog.
        switch (msg.what) {
        case BoardInfo.YOU_WIN: // you win
            callback.popupDialog(true, this);
            MobclickAgent.onEvent(mContext, "12");
            break;
        case BoardInfo.YOU_LOSE: // you lose
            callback.popupDialog(false, this);
            MobclickAgent.onEvent(mContext, "11");
            break;
        case BoardInfo.A_DRAW: // a draw
            break;
        // With -1 here, drawWaringInvalidMove skips the warning on the next draw.
        case BoardInfo.WARNING_TIMEOUT: // reset the invalid target position
            PaintUtils.mInvalidDes = -1;
            break;
        }
        super.handleMessage(msg);
    }

    public void setCallback(BoardEventHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Each side's ten indices are summed and compared with its goal total; with ten distinct
     * non-negative indices the player reaches 45 only by filling 0 to 9. Both goals give A_DRAW,
     * one alone gives YOU_WIN or YOU_LOSE, and neither sends nothing. Results are posted to this
     * handler, so the dialog opens from handleMessage on the handler's thread.
     */
    public void checkWin() {
        int sum1 = 0;  // goal = 0 + 1 + 2 + 3 + ... + 9 = 45
        int sum2 = 0;  // goal = 111 + 112 + 113 + ... + 120 = 1155
        for (int i = 0; i < 10; i++) {
            sum1 += PaintUtils.mBoardInfo.mPlayerChessIndex[i];
            sum2 += PaintUtils.mBoardInfo.mDeviceChessIndex[i];
        }
        MyLog.d("BoardView", "checkwin sum1:" + sum1 + ",sum2:" + sum2);

        if ((sum1 == 45) || (sum2 == 1155)) {
            if ((sum1 == 45) && (sum2 != 1155)) {
                MyLog.d("BoardView", "message YOU_WIN");
                this.sendEmptyMessage(BoardInfo.YOU_WIN);
            }
            if ((sum1 == 45) && (sum2 == 1155)) {
                MyLog.d("BoardView", "message A_DRAW");
                this.sendEmptyMessage(BoardInfo.A_DRAW);
            }
            if ((sum1 != 45) && (sum2 == 1155)) {
                MyLog.d("BoardView", "message YOU_LOSE");
                this.sendEmptyMessage(BoardInfo.YOU_LOSE);
            }
        }
        return;
    }

    // evaluate position
    private int evaluate() {
        // Positive scores favour the device: each device piece adds the chessValue of its position
        // and each player piece subtracts the value of its own.
        int score = 0;
        for (int i = 0; i < 10; i++) {
            score = score + BoardInfo.
                    chessValue[PaintUtils.mBoardInfo.mDeviceChessIndex[i]];
            score = score - BoardInfo.
                    chessValue[PaintUtils.mBoardInfo.mPlayerChessIndex[i]];
        }
        return score;
    }

    /**
     * Undo is refused while the AI thread is alive, before any device move exists (sor equals
     * des), or when an undo was already used since the last move.
     */
    public void undo(BoardView boardView) {
        if (mAIPlayer != null && mAIPlayer.isAlive()) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.noregret_thinking), Toast.LENGTH_LONG).show();
        } else if (PaintUtils.mBestMove.sor == PaintUtils.mBestMove.des) {
            // if nobady has moved
            Toast.makeText(mContext,
                    mContext.getString(R.string.noregret_not_start), Toast.LENGTH_SHORT)
                    .show();
        } else if (!mUndoable) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.noregret_many), Toast.LENGTH_LONG).show();
        } else {
            // Cleared first, so another undo is refused until the flag is set again.
            mUndoable = false;
            // The player's last destination becomes the piece to move; it is saved here before
            // mDesPos is overwritten with the previous origin.
            PaintUtils.mChessSelected = PaintUtils.mDesPos;

            PaintUtils.mDesPos = PaintUtils.mChessSelected_last;
            boardView.makeMove(PaintUtils.mChessSelected, PaintUtils.mDesPos);

            if (mRound < 5) {
                mRound--;
            }
            // move the computer's last piece back
            boardView.makeMoveOpposite(PaintUtils.mBestMove.des, PaintUtils.mBestMove.sor);

            // Leaves the restored piece selected and waiting for a target, with the turn back to
            // the player.
            PaintUtils.mWaitforPos = true;
            isPlayerTurn = true;
        }
    }

    // when a chess piece is selected
    public void selectChess(int chessSelected, BoardView boardView) {
        PaintUtils.mChessSelected = chessSelected;

        // mWaitforPos being set is what makes drawMyBrackes draw the selection on the next pass.
        boardView.postInvalidate();
        // waiting for target position
        PaintUtils.mWaitforPos = true;
    }

    /**
     * Moves the first player piece found at chessSelected to DesPos, copying its row and column
     * from chessPos (row at 2*pos, column at 2*pos+1). If no piece matches, the arrays stay
     * untouched but the turn still passes and the step count still grows.
     */
    public void afterMakeMove(int chessSelected, int DesPos, View view) {
        for (int i = 0; i < 10; i++) {
            if (PaintUtils.mBoardInfo.mPlayerChessIndex[i] == chessSelected) {
                PaintUtils.mBoardInfo.mPlayerChessIndex[i] = DesPos;
                PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2] = PaintUtils.mBoardInfo.chessPos[(DesPos) * 2];
                PaintUtils.mBoardInfo.mPlayerChessCoordinate[i * 2 + 1] = PaintUtils.mBoardInfo.chessPos[(DesPos) * 2 + 1];
                break;
            }
        }

        view.postInvalidate();
        checkWin();
        // now is 电脑的turn
        isPlayerTurn = false;
        StepCalculator.addOne();
    }

    public void afterMoveOpposite(int chessSelected, int DesPos, int[] posNowOpposit, View view) {
        // A 0 to 0 pair counts as no move and keeps the last recorded device move, which undo and
        // drawAIBrackes read.
        if(chessSelected != 0 || DesPos != 0) {
            PaintUtils.mBestMove.sor = chessSelected;
            PaintUtils.mBestMove.des = DesPos;
        }
        // now is person's turn
        isPlayerTurn = true;
        // get ready for Player's move
        // establish selected_chess_container
        selectChess(PaintUtils.mDesPos ,boardView);

        // set the chess coordinate array of AI
        for (int i = 0; i < posNowOpposit.length; i++) {
            // posNowOpposit holds row, column pairs for the device pieces and is copied from index
            // 0.
            PaintUtils.mBoardInfo.mDeviceChessCoordinate[i] = posNowOpposit[i];
        }
        // 指针数组整理
        for (int i = 0; i < 10; i++) {
            // Every device index equal to chessSelected is replaced; unlike afterMakeMove the loop
            // does not stop at the first match.
            if (PaintUtils.mBoardInfo.mDeviceChessIndex[i] == chessSelected) {
                PaintUtils.mBoardInfo.mDeviceChessIndex[i] = DesPos;
            }
        }
        // 设置动画初起点
        float left = PaintUtils.OFFSET_X_BOARD
                + PaintUtils.mBoardInfo.chessPos[(chessSelected) * 2 + 1] * PaintUtils.mColumn_Width
                - 2.0F;
        float top = PaintUtils.OFFSET_Y_BOARD
                + PaintUtils.mBoardInfo.chessPos[(chessSelected) * 2] * PaintUtils.mRow_Height;
        // Both ends use the same pixel formula as getChessCoordinate; drawCompetitor then draws
        // the piece at mBestMove.des at the animator's current point.
        PaintUtils.moveUtils.setStartPosition(left, top);

        // 设置动画终点位置
        left = PaintUtils.OFFSET_X_BOARD
                + PaintUtils.mBoardInfo.chessPos[(DesPos) * 2 + 1] * PaintUtils.mColumn_Width
                - 2.0F;
        top = PaintUtils.OFFSET_Y_BOARD
                + PaintUtils.mBoardInfo.chessPos[(DesPos) * 2] * PaintUtils.mRow_Height;
        PaintUtils.moveUtils.setEndPosition(left, top);

        // make the move
        view.postInvalidate();

        // check wether you(or a draw) has WON
        checkWin();
    }

    public void vibrate() {
        // Vibrates for 50 ms, only when the stored vibrate flag equals 1.
        if (ChessPreference.getVibrateFlag(mContext) == 1) {
            mVibrator.vibrate(50L);
        }
    }
    public void playPlaceMusic(int resourceId) {
        if (ChessPreference.getSoundFlag(mContext) == 1) {
            // Plays once at full left and right volume, priority 0, no loop, normal rate.
            mSoudPool.play(resourceId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    private void vibrateAndPlaySound() {
        vibrate();
        playPlaceMusic(mSoundId_down);
    }

    public interface Callback {
        void onGameFinished(int what);

        void showProgressBar();

        void hideProgressBar();

        void showAd();

        /**
         * Receives whether the player won, together with this handler.
         */
        void popupDialog(boolean isPlayerWin, BoardEventHandler boardEventHandler);
    }
}
