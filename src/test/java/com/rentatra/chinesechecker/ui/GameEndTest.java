/*
 * Ends games of BoardActivity by placing both sides' pieces directly and calling checkWin. It then
 * checks the result dialog, the score shown and stored, the combat record uploaded to a GameServer
 * started with 0 for each test, and the share request collected by WXAPIFactory. setUp plays one
 * opening move, so every game ended here has one step unless play again has started a new game.
 * Uploads are awaited by polling the record manager's task flag and its record counts.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.TestSupport;
import com.rentatra.chinesechecker.model.CombatRecord;
import com.rentatra.chinesechecker.model.CombatRecordManager;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.board.BoardEventHandler;
import com.rentatra.chinesechecker.util.board.PaintUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
    static final String MAC = "02:00:00:00:00:00";
    static final int[] PLAYER_HOME = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    /** three device pieces left on the player's camp: a win by 7 */
    static final int[] DEVICE_LATE = { 111, 112, 113, 20, 21, 22, 23, 24, 25, 26 };
    /** two player pieces on the device's camp when the device gets home: a loss by 8 */
    static final int[] PLAYER_LATE = { 0, 1, 30, 31, 32, 33, 34, 35, 36, 37 };
    /**
     * All ten of the player's starting cells, which form the device's target camp.
     */
    static final int[] DEVICE_HOME = { 111, 112, 113, 114, 115, 116, 117, 118, 119, 120 };

    /**
     * A fresh server per test; a test may stop it and start another, so tearDown stops whichever
     * one is current.
     */
    private GameServer server;
    private BoardActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.signPackage();
        BoardActivity.mDialog = null;
        server = GameServer.start(0);
        activity = BoardTest.startBoard(1).get();
        // One move is played so the game is under way; this gives the 1 step reported in the
        // results.
        BoardTest.play(BoardTest.boardView(activity), 111, 102);
    }

    @After
    public void tearDown() throws Exception {
        if (BoardActivity.mDialog != null) {
            // The result dialog is static in BoardActivity and would otherwise outlive the test.
            BoardActivity.mDialog.dismiss();
        }
        server.stop();
        // The play in setUp started the device's thread, so the field is set here.
        BoardEventHandler.mAIPlayer.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the pieces where given and lets checkWin end the game; returns the result dialog.
     */
    Dialog endGame(int[] player, int[] device) {
        // Copies into the live arrays rather than replacing them, so everything holding those
        // arrays sees the new positions.
        System.arraycopy(player, 0, PaintUtils.mBoardInfo.mPlayerChessIndex, 0, 10);
        System.arraycopy(device, 0, PaintUtils.mBoardInfo.mDeviceChessIndex, 0, 10);
        BoardTest.boardView(activity).mHandler.checkWin();
        // Runs pending main-looper work, so the dialog is in place before mDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return BoardActivity.mDialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void waitForUploads(int flag, int count) throws Exception {
        CombatRecordManager manager = MyApp.instance().getCombatRecordManager();
        // Tests pass flag 0 for a record still waiting to upload and 1 for one that has been
        // uploaded. Both the count and an idle task are required, so a record that is mid-upload
        // is not taken as settled.
        TestSupport.waitFor("uploads", () -> !manager.isTaskExecuting() && manager.getCompeteRecordsByFlag(flag).size() == count);
    }

    @Test
    public void winAndLossShowTheirDialogsAndAddUpTheScore() throws Exception {
        Dialog dialog = endGame(PLAYER_HOME, DEVICE_LATE);
        // Three device pieces left in the player's camp give 10 - 3 = 7, and the one step is
        // setUp's move.
        assertEquals("你赢了！用了1步，难度：容易，赢得7子", text(dialog, R.id.result_text));
        ImageView image = (ImageView) dialog.findViewById(R.id.result_img);
        assertEquals(R.drawable.win, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("积分：7", ((TextView) activity.findViewById(R.id.score)).getText().toString());
        // the interstitial fails to load, which shows the play-again button
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_playagain).getVisibility());
        dialog.findViewById(R.id.btn_playagain).performClick();
        assertArrayEquals(BoardTest.PLAYER_START, PaintUtils.mBoardInfo.mPlayerChessIndex);
        assertArrayEquals(BoardTest.DEVICE_START, PaintUtils.mBoardInfo.mDeviceChessIndex);

        // both home at once is a draw, which opens no dialog
        assertSame(dialog, endGame(PLAYER_HOME, DEVICE_HOME));

        // play again started a new game with no steps yet
        dialog = endGame(PLAYER_LATE, DEVICE_HOME);
        assertEquals("你输了！用了0步，难度：容易，输了8子", text(dialog, R.id.result_text));
        assertEquals(R.drawable.lose, shadowOf(((ImageView) dialog.findViewById(R.id.result_img)).getDrawable())
                .getCreatedFromResId());
        // The loss by 8 takes the score from 7 to 7 - 8 = -1, both on screen and in the stored
        // account.
        assertEquals("积分：-1", ((TextView) activity.findViewById(R.id.score)).getText().toString());
        assertEquals(-1, MyAccountStore.getMyAccount(activity).getScore());
    }

    @Test
    public void theGameIsRecordedAndUploaded() throws Exception {
        // the game ends at about 08:00:00 local time, where unpadded hour, minute and second have one digit
        long start = System.currentTimeMillis() / 1000 * 1000;
        TimeZone zone = TimeZone.getDefault();
        // The offset is 8 hours minus the time past midnight UTC, so start plus the offset falls
        // exactly at 08:00:00. With start at 01:00 UTC the offset is +7 hours; at 20:00 UTC it is
        // -12 hours.
        TimeZone eight = new SimpleTimeZone((int) (8 * 3600000 - start % 86400000), "eight");
        TimeZone.setDefault(eight);
        try {
            endGame(PLAYER_HOME, DEVICE_LATE);
        } finally {
            // The default zone is global to the JVM, so it is restored even if ending the game
            // throws.
            TimeZone.setDefault(zone);
        }
        long end = System.currentTimeMillis();
        waitForUploads(1, 1);
        List<CombatRecord> records = MyApp.instance().getCombatRecordManager().getLocalCompeteScores();
        assertEquals(1, records.size());
        CombatRecord record = records.get(0);
        assertEquals(MAC, record.getUserID());
        assertTrue(record.getUserName().endsWith("_" + android.os.Build.MODEL));
        // fixed widths, largest field first: the text order is the time order
        assertTrue(record.getGameDate(), record.getGameDate().matches("\\d{4}-\\d{2}-\\d{2}%2008:\\d{2}:\\d{2}"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'%20'HH:mm:ss", Locale.US);
        format.setTimeZone(eight);
        // Parsing in the same zone gives back the epoch time. Since start is floored to whole
        // seconds, a record written during endGame falls between start and end.
        long time = format.parse(record.getGameDate()).getTime();
        assertTrue(time >= start && time <= end);
        assertEquals("1", record.getGameLevel());
        assertEquals("1", record.getSteps());
        assertEquals("7", record.getRemainingChess());
        assertEquals("1", record.getRaceResult());
        // The server's score for this user equals the game's 7, which shows that the upload
        // arrived.
        assertEquals(7, CombatResultService.getInstance().getUserInfoRemote(MAC).getScore());
    }

    @Test
    public void recordsWaitForTheNetworkWhileTheServerIsDown() throws Exception {
        // With the server down, the upload fails and the record stays with flag 0.
        server.stop();
        endGame(PLAYER_HOME, DEVICE_LATE);
        waitForUploads(0, 1);

        server = GameServer.start(0);
        // A connectivity broadcast makes the pending record retry against the newly started
        // server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForUploads(1, 1);
        assertEquals(7, CombatResultService.getInstance().getUserInfoRemote(MAC).getScore());
    }

    @Test
    public void shareSendsTheServersChallengeToWeChat() throws Exception {
        Dialog dialog = endGame(PLAYER_HOME, DEVICE_LATE);
        waitForUploads(1, 1);
        // Counted before the click, so only the request sent by the share is checked.
        int sent = WXAPIFactory.getSentRequests().size();
        dialog.findViewById(R.id.btn_exit).performClick();
        // The share finishes after the click returns, so the test polls until both a new request
        // and a toast exist.
        TestSupport.waitFor("the share", () -> WXAPIFactory.getSentRequests().size() > sent
                && ShadowToast.getTextOfLatestToast() != null);

        MyAccount game = new MyAccount();
        game.setUser_id(MAC);
        game.setScore(7);
        game.setLevel(1);
        // The same account fields are sent to the server to get the challenge text the share is
        // expected to contain.
        String challenge = CombatResultService.getInstance().getGameResult(game);
        assertNotNull(challenge);
        SendMessageToWX.Req req = WXAPIFactory.getSentRequests().get(sent);
        // The share is sent to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(activity.getString(R.string.share_game_result_success,
                android.os.Build.BRAND + "_" + android.os.Build.MODEL, challenge),
                ((WXTextObject) req.message.mediaObject).text);
        assertEquals(" 已分享到微信朋友圈", ShadowToast.getTextOfLatestToast());
    }
}
