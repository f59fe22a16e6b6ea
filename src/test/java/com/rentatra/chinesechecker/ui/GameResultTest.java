/*
 * Robolectric tests of the game-result screen: how a tap on the avatar signs in or opens the
 * log-out menu, how the account, score and avatar are stored, and how past games are listed. Each
 * test gets a fresh GameServer on a port the system picks and a cleared QQ account on Tencent, so
 * every test starts signed out. startResults reaches the screen as a user does, through the
 * launcher's game_result button. The other helpers read text, pick avatar menu items and build
 * records, and TopPlayerTest reuses game.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.TestSupport;
import com.rentatra.chinesechecker.model.CombatRecord;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.FileUtils;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GameResultTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        Tencent.setQQAccount(null, null, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity from the intent that the launcher's click started, so it gets the same
     * extras the menu gives it.
     */
    static GameResultActivity startResults() throws Exception {
        return (GameResultActivity) Robolectric.buildActivity(GameResultActivity.class,
                MenuTest.click(MenuTest.startLauncher(), R.id.game_result)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This only works signed in: the assertion checks that the tap showed a popup before an item
     * is chosen.
     */
    static void chooseFromAvatarMenu(Activity activity, int item) {
        activity.findViewById(R.id.photo).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        menu.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Every record carries the user name "phone" and level "1", and only the user id and remaining
     * pieces vary, which is why every rank row in TopPlayerTest reads phone.
     */
    static CombatRecord game(String userId, int remainingChess) {
        CombatRecord record = new CombatRecord();
        record.setUserID(userId);
        record.setUserName("phone");
        record.setGameDate("2026-12-12%2010:00:00");
        record.setGameLevel("1");
        record.setRemainingChess("" + remainingChess);
        return record;
    }

    @Test
    public void signedOutTapSignsInAndSignedInTapOpensTheMenuToLogOut() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/win.png"));
        // A loopback HTTP server on a port the system picks serves the app's win.png as the QQ
        // figure, so the avatar download really runs and yields a decodable bitmap.
        HttpServer figures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        figures.createContext("/figure.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            out.close();
        });
        figures.start();
        String figureUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + figures.getAddress().getPort() + "/figure.png";
        try {
            // These are two games with 10 and 3 pieces left for GameEndTest.MAC, and the score the
            // screen later shows is their sum, 13.
            CombatResultService.getInstance().saveCombatRemote(game(GameEndTest.MAC, 10));
            CombatResultService.getInstance().saveCombatRemote(game(GameEndTest.MAC, 3));
            // The shown and stored name is expected to read 小明, without the nickname's leading
            // space and trailing escaped characters.
            Tencent.setQQAccount("openid", "token", " 小明\uD83D\uDE00", figureUrl);

            GameResultActivity activity = startResults();
            // Signed out, this tap starts the sign-in, which completes before the next line with
            // the account given to Tencent.setQQAccount above.
            activity.findViewById(R.id.photo).performClick();
            assertEquals("小明", text(activity, R.id.my_name));
            assertEquals(View.GONE, activity.findViewById(R.id.my_home_tip).getVisibility());
            // The score arrives from the server later, so the test polls rather than asserting at
            // once.
            TestSupport.waitFor("the server's score", () -> "积分：13".equals(text(activity, R.id.my_score)));
            ImageView photo = (ImageView) activity.findViewById(R.id.photo);
            TestSupport.waitFor("the avatar", () -> photo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
            // The downloaded avatar is also written through FileUtils under the
            // GameResultActivity.AVATAR name.
            assertNotNull(new FileUtils(activity).getBitmap(GameResultActivity.AVATAR));
            MyAccount account = MyAccountStore.getMyAccount(activity);
            assertEquals("小明", account.getUsername());
            assertEquals(13, account.getScore());
            // The stored account takes GameEndTest.MAC as its user id, not the QQ openid, and
            // keeps the figure URL.
            assertEquals(GameEndTest.MAC, account.getUser_id());
            assertEquals(figureUrl, account.getPhoto_url());

            // reopened, the avatar comes from the saved file and a tap opens the menu, with no new sign-in
            GameResultActivity reopened = startResults();
            assertEquals("小明", text(reopened, R.id.my_name));
            chooseFromAvatarMenu(reopened, R.id.menu_logout);
            assertNull(MyAccountStore.getMyAccount(reopened));
            assertEquals(View.VISIBLE, reopened.findViewById(R.id.my_home_tip).getVisibility());
            assertEquals(View.GONE, reopened.findViewById(R.id.my_name).getVisibility());
        } finally {
            // The figure server is stopped in finally with no delay, so its port is freed even
            // when an assertion fails.
            figures.stop(0);
        }
    }

    @Test
    public void signedOutShowsTheTipAndACancelledSignInLeavesItSignedOut() throws Exception {
        Activity activity = startResults();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_home_tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_name).getVisibility());
        ImageView photo = (ImageView) activity.findViewById(R.id.photo);
        // Signed out, the avatar shows the transparent_avatar placeholder.
        assertEquals(R.drawable.transparent_avatar, shadowOf(photo.getDrawable()).getCreatedFromResId());

        // setUp cleared the Tencent account, so the sign-in this tap starts gets no user: no menu
        // opens and no account is stored.
        photo.performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_home_tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_name).getVisibility());
        assertNull(MyAccountStore.getMyAccount(activity));
    }

    @Test
    public void recordsAreListedNewestFirst() throws Exception {
        MyAccount account = new MyAccount();
        account.setUsername("小明");
        account.setScore(12);
        // The account is stored only locally, this test saves nothing to the server, and the score
        // shown is this 12.
        MyAccountStore.setMyAccountInfo(MyApp.instance(), account);
        // The rows are inserted oldest first, so the list must reverse them; the assertions below
        // read the level, the seconds played, the steps and the pieces.
        MyApp.instance().getCombatRecordManager().insert("id", "phone", "CN", "2026-12-11%2009:05:03", 1, 59, 30, -4, 0, 1);
        MyApp.instance().getCombatRecordManager().insert("id", "phone", "CN", "2026-12-12%2010:00:00", 3, 135, 40, 7, 1, 1);

        Activity activity = startResults();
        assertEquals("小明", text(activity, R.id.my_name));
        assertEquals("积分：12", text(activity, R.id.my_score));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter is set later, so the test waits for it before counting rows.
        TestSupport.waitFor("the records", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Expected rows, newest first: level 3 shows as 困难 and level 1 as 容易, 135 seconds as 2分15秒
        // (2×60+15) and 59 as 0分59秒, and the date column keeps only the part before %20.
        String[][] rows = { { "2026-12-12", "困难", "2分15秒", "40", "7" }, { "2026-12-11", "容易", "0分59秒", "30", "-4" } };
        int[] columns = { R.id.game_date, R.id.game_level, R.id.game_time, R.id.game_steps, R.id.game_chesses };
        for (int i = 0; i < rows.length; i++) {
            // Passing no recycled view asks the adapter for a new row for each position.
            View row = list.getAdapter().getView(i, null, list);
            for (int c = 0; c < columns.length; c++) {
                assertEquals(rows[i][c], ((TextView) row.findViewById(columns[c])).getText().toString());
            }
        }
    }
}
