/*
 * Drives BoardActivity under Robolectric the way a player would: taps, drags, pinches and button
 * clicks. It then checks the board, the engine's answers, sounds, toasts, broadcasts and the game
 * timer that follow. The helpers turn a cell index into screen coordinates through PaintUtils'
 * static layout, so a board must be started and laid out before tap is used. Moves go through
 * play, which taps the source and target and then polls until the device's thread has ended and
 * the turn is back with the player. Much of the checked state is static in BoardEventHandler and
 * PaintUtils, so setUp and tearDown reset or drain it between tests.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.TestSupport;
import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.ChessPreference;
import com.rentatra.chinesechecker.util.GameTimeCalculator;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.StepCalculator;
import com.rentatra.chinesechecker.util.board.BoardEventHandler;
import com.rentatra.chinesechecker.util.board.PaintUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Indexed by level minus one, so level 1 clicks R.id.rongyi and level 3 clicks R.id.kunnan.
     */
    static final int[] LEVEL_BUTTONS = { R.id.rongyi, R.id.yiban, R.id.kunnan };
    /**
     * The player's ten cells at the start of a game; DEVICE_START below holds the device's ten.
     */
    static final int[] PLAYER_START = { 111, 112, 113, 114, 115, 116, 117, 118, 119, 120 };
    static final int[] DEVICE_START = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    @Before
    public void setUp() {
        TestSupport.signPackage();
        // mDialog is static, so without this a dialog left by an earlier test would still be seen
        // here.
        BoardActivity.mDialog = null;
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the device's search thread so it cannot post results onto the next test's
        // board; the null check covers tests that never made a move.
        if (BoardEventHandler.mAIPlayer != null) {
            BoardEventHandler.mAIPlayer.join();
        }
        // Runs the messages that the finished thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * BoardActivity as the menu starts it at level 1, 2 or 3.
     */
    static ActivityController<BoardActivity> startBoard(int level) throws Exception {
        // The menu's level button builds the Intent, so the board receives the level exactly as
        // the menu sends it; setup runs create, start and resume.
        Intent intent = MenuTest.click(MenuTest.startLauncher(), LEVEL_BUTTONS[level - 1]);
        return Robolectric.buildActivity(BoardActivity.class, intent).setup();
    }

    static BoardView boardView(Activity activity) {
        return (BoardView) activity.findViewById(R.id.gameView);
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and meta state are 0; only the action and position matter to the view.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform's pool once it has been dispatched.
        event.recycle();
    }

    /**
     * Taps the middle of a cell, where PaintUtils' geometry puts it on the screen.
     */
    static void tap(View view, int cell) {
        // chessPos holds two entries per cell: the row at cell * 2 and the column at cell * 2 + 1.
        // Both are in cell units and are scaled here by the row height and column width.
        float scale = PaintUtils.mScaleFactor;
        float column = PaintUtils.mColumn_Width * scale;
        float row = PaintUtils.mRow_Height * scale;
        // Adding the radius moves the point from the cell's corner to its centre: with a column of
        // 20 and a row of 30 pixels, the radius is min(20, 30) * 6 / 5 / 2 = 12.
        float radius = Math.min(column, row) * 6f / 5f / 2f;
        float x = PaintUtils.mCanvas_left + (PaintUtils.OFFSET_X_BOARD + PaintUtils.OFFSET_DRAW_CHESS_LEFT) * scale
                + BoardInfo.chessPos[cell * 2 + 1] * column + radius;
        float y = PaintUtils.mCanvas_top + (PaintUtils.OFFSET_Y_BOARD + PaintUtils.OFFSET_DRAW_CHESS_HEIGHT_TOP) * scale
                + BoardInfo.chessPos[cell * 2] * row + radius;
        // A down and an up at the same point make a tap, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void waitForDevice() throws Exception {
        // Requires the turn to be back with the player and the search thread to have ended, so the
        // next move starts from a settled board. waitFor idles the main looper on each poll, so
        // results the thread posts get applied.
        TestSupport.waitFor("the device's move", () -> BoardEventHandler.isPlayerTurn
                && !BoardEventHandler.mAIPlayer.isAlive());
    }

    /**
     * The player's move by two taps, then the device's answer.
     */
    static void play(View view, int sor, int des) throws Exception {
        tap(view, sor);
        tap(view, des);
        // A legal move hands the turn to the device at once, so a refused move shows up here
        // rather than as a timeout in waitForDevice.
        assertFalse("move " + sor + "-" + des + " refused", BoardEventHandler.isPlayerTurn);
        waitForDevice();
    }

    static Set<Integer> cells(int[] indexes) {
        // Duplicates collapse, so comparing sets ignores the order in which pieces are stored.
        Set<Integer> cells = new HashSet<Integer>();
        for (int cell : indexes) {
            cells.add(cell);
        }
        return cells;
    }

    /**
     * The cells a piece on from reaches on this board by a step or a chain of jumps.
     */
    static Set<Integer> reachable(Set<Integer> occupied, int from) {
        Set<Integer> reached = new HashSet<Integer>();
        // The moving piece leaves its cell, so it neither blocks a step nor serves as a piece to
        // jump over.
        Set<Integer> others = new HashSet<Integer>(occupied);
        others.remove(from);
        // ChessNeighbor[cell] has one entry per direction, with -1 where the board ends. A step
        // goes to any empty neighbour and ends the move, so steps are never queued for further
        // jumps.
        for (int to : BoardInfo.ChessNeighbor[from]) {
            if (to >= 0 && !others.contains(to)) {
                reached.add(to);
            }
        }
        // Breadth-first search over jump chains: each landing cell is queued, and further jumps
        // start from it.
        List<Integer> queue = new ArrayList<Integer>();
        Set<Integer> landed = new HashSet<Integer>();
        queue.add(from);
        while (!queue.isEmpty()) {
            int cell = queue.remove(0);
            for (int d = 0; d < 6; d++) {
                int over = BoardInfo.ChessNeighbor[cell][d];
                // A jump in direction d passes over the neighbour in d and lands on that
                // neighbour's own neighbour in the same direction, for example 118 over 115 onto
                // 111.
                int to = over < 0 ? -1 : BoardInfo.ChessNeighbor[over][d];
                // landed.add comes last, so only a valid landing is recorded. A cell reached twice
                // is never queued again, which stops chains that loop. Landing back on from is
                // excluded.
                if (to >= 0 && others.contains(over) && !others.contains(to) && to != from && landed.add(to)) {
                    reached.add(to);
                    queue.add(to);
                }
            }
        }
        return reached;
    }

    /**
     * Runs the action while BoardEventHandler.mAIPlayer is a runnable thread, as during the device's search.
     */
    static void whileDeviceThinks(Runnable action) throws Exception {
        // Spins until interrupted, so the thread stays alive and runnable for as long as the
        // action runs.
        Thread thinking = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    Thread.onSpinWait();
                }
            }
        };
        thinking.start();
        Thread device = BoardEventHandler.mAIPlayer;
        // The real thread is kept and restored afterwards, so tearDown and waitForDevice see the
        // device's own thread again.
        BoardEventHandler.mAIPlayer = thinking;
        // start can return before the new thread is scheduled; waiting for RUNNABLE fixes the
        // state the action sees.
        TestSupport.waitFor("a thinking thread", () -> thinking.getState() == Thread.State.RUNNABLE);
        action.run();
        // The interrupt ends the spin loop; join makes sure the thread has stopped before the
        // field is restored.
        thinking.interrupt();
        thinking.join();
        BoardEventHandler.mAIPlayer = device;
    }

    @Test
    public void stepAndJumpChainAreAnsweredFromTheBook() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);

        // The player's first move; the device answers from its book by moving piece 6 onto cell
        // 15, as asserted below.
        play(view, 111, 102);
        assertTrue(cells(PaintUtils.mBoardInfo.mPlayerChessIndex).contains(102));
        assertEquals(1, StepCalculator.getStep());
        assertTrue(shadowOf(BoardEventHandler.mVibrator).isVibrating());
        assertTrue(shadowOf(BoardEventHandler.mSoudPool).wasResourcePlayed(R.raw.down));
        assertEquals(6, PaintUtils.mBestMove.sor);
        assertEquals(15, PaintUtils.mBestMove.des);
        assertEquals(15, PaintUtils.mBoardInfo.mDeviceChessIndex[6]);
        // Device piece 6 keeps its row and column in coordinate slots 12 and 13, which must equal
        // cell 15's chessPos entries 30 and 31.
        assertEquals(BoardInfo.chessPos[30], PaintUtils.mBoardInfo.mDeviceChessCoordinate[12]);
        assertEquals(BoardInfo.chessPos[31], PaintUtils.mBoardInfo.mDeviceChessCoordinate[13]);
        // the player's last moved piece is selected again
        assertEquals(102, PaintUtils.mChessSelected);
        assertTrue(PaintUtils.mWaitforPos);

        // 118 jumps over 115 onto 111, then over 102 onto 89
        play(view, 118, 89);
        assertEquals(cells(new int[] { 89, 102, 112, 113, 114, 115, 116, 117, 119, 120 }),
                cells(PaintUtils.mBoardInfo.mPlayerChessIndex));
        // The second book answer moves device piece 1 onto cell 28.
        assertEquals(28, PaintUtils.mBoardInfo.mDeviceChessIndex[1]);
        assertEquals(2, StepCalculator.getStep());
    }

    @Test
    public void illegalTargetsAreRefusedAndMarked() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);

        // 112 to 60 is neither a step nor a jump, so the turn stays with the player and 60 is
        // marked invalid.
        tap(view, 112);
        tap(view, 60);
        assertTrue(BoardEventHandler.isPlayerTurn);
        assertEquals(60, PaintUtils.mInvalidDes);
        assertTrue(shadowOf(BoardEventHandler.mSoudPool).wasResourcePlayed(R.raw.select_fault));
        // Advancing the main looper by a second clears the invalid mark again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-1, PaintUtils.mInvalidDes);

        tap(view, 111);
        tap(view, 89); // a jump over the empty 102
        tap(view, 111);
        tap(view, 90); // two cells away, no piece between
        assertTrue(BoardEventHandler.isPlayerTurn);
        assertArrayEquals(PLAYER_START, PaintUtils.mBoardInfo.mPlayerChessIndex);

        // taps are ignored while the device thinks
        tap(view, 111);
        // This legal move hands the turn to the device; the two taps after it fall in the device's
        // turn and must change nothing.
        tap(view, 102);
        tap(view, 112);
        tap(view, 103);
        waitForDevice();
        // Only 111 moved, and 112 is still among the player's pieces.
        assertEquals(cells(new int[] { 102, 112, 113, 114, 115, 116, 117, 118, 119, 120 }),
                cells(PaintUtils.mBoardInfo.mPlayerChessIndex));
    }

    @Test
    public void undoRefusesThenTakesBackBothMoves() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);

        activity.findViewById(R.id.undo).performClick();
        // With no move made yet, undo is refused with its own toast.
        assertEquals(activity.getString(R.string.noregret_not_start), ShadowToast.getTextOfLatestToast());

        play(view, 111, 102);
        // An undo during the device's search is refused with a different toast.
        whileDeviceThinks(() -> activity.findViewById(R.id.undo).performClick());
        assertEquals(activity.getString(R.string.noregret_thinking), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.undo).performClick();
        // Lets the undo's pending main-looper work run before the board is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cells(PLAYER_START), cells(PaintUtils.mBoardInfo.mPlayerChessIndex));
        assertArrayEquals(DEVICE_START, PaintUtils.mBoardInfo.mDeviceChessIndex);
        assertTrue(BoardEventHandler.isPlayerTurn);

        activity.findViewById(R.id.undo).performClick();
        // After one undo, a second one straight away is refused.
        assertEquals(activity.getString(R.string.noregret_many), ShadowToast.getTextOfLatestToast());

        // the engine took both moves back too: the book move is played again
        play(view, 111, 102);
        assertEquals(15, PaintUtils.mBoardInfo.mDeviceChessIndex[6]);
    }

    @Test
    public void afterTheBookEachLevelPlaysALegalMove() throws Exception {
        // The first five pairs are played before the move under test, which is 112 to 103.
        int[][] moves = { { 111, 102 }, { 118, 89 }, { 113, 104 }, { 114, 105 }, { 119, 114 }, { 112, 103 } };
        for (int level = 1; level <= 3; level++) {
            BoardActivity activity = startBoard(level).get();
            BoardView view = boardView(activity);
            for (int i = 0; i < 5; i++) {
                play(view, moves[i][0], moves[i][1]);
            }
            // A snapshot of the device's pieces before its answer, used to check that sor belonged
            // to the device.
            int[] device = PaintUtils.mBoardInfo.mDeviceChessIndex.clone();
            Set<Integer> occupied = cells(device);
            occupied.addAll(cells(PaintUtils.mBoardInfo.mPlayerChessIndex));
            // Makes the occupied set match the board the device sees, with the player's 112 moved
            // to 103.
            occupied.remove(112);
            occupied.add(103);
            // Clears earlier broadcasts, so only the show and hide sent for this answer are
            // counted.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

            long start = System.currentTimeMillis();
            play(view, 112, 103);
            // Each level must answer within five seconds of wall time.
            assertTrue(System.currentTimeMillis() - start < 5000);

            int sor = PaintUtils.mBestMove.sor;
            int des = PaintUtils.mBestMove.des;
            assertTrue("level " + level + " device moves from its own piece", cells(device).contains(sor));
            assertTrue("level " + level + " device move " + sor + "-" + des + " is legal",
                    reachable(occupied, sor).contains(des));
            assertTrue(cells(PaintUtils.mBoardInfo.mDeviceChessIndex).contains(des));

            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The thinking indicator is shown once and hidden once for one answer, which leaves
            // the bar gone.
            assertEquals(2, broadcasts.size());
            assertEquals("show", broadcasts.get(0).getStringExtra("action"));
            assertEquals("hide", broadcasts.get(1).getStringExtra("action"));
            assertEquals(View.GONE, activity.findViewById(R.id.thinking_bar).getVisibility());
        }
    }

    @Test
    public void restartDialogCancelsOrResetsBoardAndEngine() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);
        play(view, 111, 102);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.reStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the game going: device piece 6 is still on 15.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(15, PaintUtils.mBoardInfo.mDeviceChessIndex[6]);

        // refused while the device thinks: both sides' pieces stay, and so does the engine's board
        int[] player = PaintUtils.mBoardInfo.mPlayerChessIndex.clone();
        int[] device = PaintUtils.mBoardInfo.mDeviceChessIndex.clone();
        whileDeviceThinks(() -> {
            activity.findViewById(R.id.reStart).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        });
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.norestart_thinking)));
        assertArrayEquals(player, PaintUtils.mBoardInfo.mPlayerChessIndex);
        assertArrayEquals(device, PaintUtils.mBoardInfo.mDeviceChessIndex);
        // A normal move after the refused restart still gets an answer, so the device's pieces
        // change.
        play(view, 102, 90);
        assertFalse(cells(device).equals(cells(PaintUtils.mBoardInfo.mDeviceChessIndex)));

        activity.findViewById(R.id.reStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.toast_restart), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(PLAYER_START, PaintUtils.mBoardInfo.mPlayerChessIndex);
        assertArrayEquals(DEVICE_START, PaintUtils.mBoardInfo.mDeviceChessIndex);
        assertEquals(0, BoardEventHandler.mRound);
        assertEquals(-1, PaintUtils.mBestMove.des);
        // the new game's steps and time start from 0, and its time counts while the screen is resumed
        assertEquals(0, StepCalculator.getStep());
        assertEquals(0, GameTimeCalculator.getTimeElapsed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of main-looper time count as 2 elapsed seconds for the new game.
        assertEquals(2, GameTimeCalculator.getTimeElapsed());

        // the engine is back at the start too: 111 to 102 is legal again, answered by the first book move
        play(view, 111, 102);
        assertEquals(15, PaintUtils.mBoardInfo.mDeviceChessIndex[6]);
    }

    @Test
    public void undoAndRestartAreRefusedInThePauseBeforeTheDevicesReply() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);
        play(view, 111, 102);

        // The two taps make a legal move, but the looper is not idled, so the device's reply has
        // not arrived when undo and restart are clicked.
        tap(view, 118);
        tap(view, 89);
        activity.findViewById(R.id.undo).performClick();
        assertEquals(activity.getString(R.string.noregret_thinking), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.reStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.norestart_thinking)));

        // the reply is the second book move, onto the board as it stands
        waitForDevice();
        assertEquals(cells(new int[] { 89, 102, 112, 113, 114, 115, 116, 117, 119, 120 }),
                cells(PaintUtils.mBoardInfo.mPlayerChessIndex));
        // The first book answer is still in place, and the second adds piece 1 on 28.
        assertEquals(15, PaintUtils.mBoardInfo.mDeviceChessIndex[6]);
        assertEquals(28, PaintUtils.mBoardInfo.mDeviceChessIndex[1]);
    }

    @Test
    public void settingsSwitchSoundAndVibrationOff() throws Exception {
        BoardActivity activity = startBoard(1).get();
        activity.findViewById(R.id.setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox sound = dialog.findViewById(R.id.sound_switcher);
        CheckBox vibrate = dialog.findViewById(R.id.vibrate_switcher);
        assertTrue(sound.isChecked());
        assertTrue(vibrate.isChecked());
        // Each click unchecks its box and stores 0 for its flag at once, before the dialog closes.
        sound.performClick();
        vibrate.performClick();
        assertEquals(0, ChessPreference.getSoundFlag(activity));
        assertEquals(0, ChessPreference.getVibrateFlag(activity));
        dialog.findViewById(R.id.btn_setting_close).performClick();
        assertFalse(dialog.isShowing());

        play(boardView(activity), 111, 102);
        // With both flags at 0, a move neither vibrates nor plays the landing sound.
        assertFalse(shadowOf(BoardEventHandler.mVibrator).isVibrating());
        assertFalse(shadowOf(BoardEventHandler.mSoudPool).wasResourcePlayed(R.raw.down));
    }

    @Test
    public void returnButtonAndBackWarnFirstThenLeave() throws Exception {
        BoardActivity activity = startBoard(1).get();
        activity.findViewById(R.id.returnToMenu).performClick();
        // The first press only warns with a toast.
        assertEquals(activity.getString(R.string.tips_keydown_from_game_page), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.returnToMenu).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity, so back starts with no earlier warning.
        activity = startBoard(1).get();
        MenuTest.pressBack(activity);
        assertFalse(activity.isFinishing());
        MenuTest.pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsScoreAndTipAndCountsTimeWhileResumed() throws Exception {
        MyAccount account = new MyAccount();
        account.setScore(7);
        // The score is stored before the board starts, so the label shows it once setup has run.
        MyAccountStore.setMyAccountInfo(RuntimeEnvironment.getApplication(), account);
        ActivityController<BoardActivity> controller = startBoard(1);
        BoardActivity activity = controller.get();
        assertEquals("积分：7", ((TextView) activity.findViewById(R.id.score)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tip toast appears after a second of looper time and uses a TextView as its view.
        TextView tip = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.app_tip), tip.getText().toString());

        // Worked through: 1 second plus 4 seconds gives 5 elapsed. The 60 paused seconds add
        // nothing, and the 2 seconds after resume make 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5, GameTimeCalculator.getTimeElapsed());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(5, GameTimeCalculator.getTimeElapsed());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(7, GameTimeCalculator.getTimeElapsed());
    }

    @Test
    public void dragMovesAndPinchZoomsTheBoard() throws Exception {
        BoardActivity activity = startBoard(1).get();
        BoardView view = boardView(activity);
        // Drawing once into a bitmap the size of the screen sets PaintUtils' canvas layout and
        // scale, which the drag and zoom checks rely on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(PaintUtils.mScreen_width, PaintUtils.mScreen_height,
                Bitmap.Config.ARGB_8888));
        view.onDraw(canvas);

        // from a quarter of the way into the screen, by more than the touch slop
        float x = PaintUtils.mScreen_width / 4f, y = PaintUtils.mScreen_height / 4f;
        // On an 800 by 1280 screen this is a drag of 100 by 80, starting from (200, 320).
        float dx = PaintUtils.mScreen_width / 8f, dy = PaintUtils.mScreen_height / 16f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        // The view keeps the drag offset exactly as given, to within 0.01 pixels.
        assertEquals(dx, view.drag_x, 0.01f);
        assertEquals(dy, view.drag_y, 0.01f);
        assertFalse(PaintUtils.mWaitforPos); // a drag is no tap

        float scale = PaintUtils.mScaleFactor;
        // the edge checks' matrix keeps the drag; no second draw, as Robolectric's canvas leaves
        // the matrix that getMatrix is given as it is, so the scale would be applied twice
        // halved, the board moved by the drag would sit wholly inside the screen: the zoom is undone
        pinch(view, dx * 2, dx);
        assertEquals(scale, PaintUtils.mScaleFactor, 0.01f);
        // Spreading the fingers from dx to 2 * dx doubles the scale, and this zoom is kept.
        pinch(view, dx, dx * 2);
        assertEquals(scale * 2, PaintUtils.mScaleFactor, 0.01f);
    }

    /**
     * Two fingers on a horizontal line through the screen's middle, a quarter of the way down, from one
     * distance apart to another.
     */
    static void pinch(View view, float from, float to) {
        float middle = PaintUtils.mScreen_width / 2f;
        float y = PaintUtils.mScreen_height / 4f;
        // Pointer ids 0 and 1 stay fixed across the events, so each finger can be followed.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
        }
        // The first finger goes down alone, at the left position of the starting spread.
        touch(view, MotionEvent.ACTION_DOWN, middle - from / 2, y);
        // Pointer index 1, shifted into the action, marks the second finger as the one going down
        // or up.
        int[] actions = { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) };
        // The second finger goes down at the starting spread, and the move and the lift use the
        // final spread. With middle 400 and pinch(200, 100), the fingers start at 300 and 500 and
        // end at 350 and 450.
        float[] distances = { from, to, to };
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = middle + (p == 0 ? -1 : 1) * distances[i] / 2;
                coords[p].y = y;
            }
            // Two pointers follow, then the meta state, button state, x and y precision of 1,
            // device id, edge flags, source and flags, all 0 except the precisions.
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], 2, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first finger lifts last, where the move left it, which ends the gesture.
        touch(view, MotionEvent.ACTION_UP, middle - to / 2, y);
    }
}
