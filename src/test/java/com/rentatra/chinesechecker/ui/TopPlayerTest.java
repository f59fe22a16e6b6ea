/*
 * Robolectric test of the ranking screen against a live GameServer. setUp saves games whose
 * remaining pieces the server adds up per user: a gets 10+3=13, b 7, c -2 and d 20, ranked highest
 * first. The test checks the first list, then a refresh by button after c gains 30 (to 28). It
 * finally checks a pull to refresh with the server down, which must leave the list as it was.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.TestSupport;
import com.rentatra.chinesechecker.util.CombatResultService;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopPlayerTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        save("a", 10);
        save("a", 3);
        save("b", 7);
        save("c", -2);
        save("d", 20);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void save(String user, int pieces) {
        // This fails the test at once if the server rejects the save.
        assertTrue(CombatResultService.getInstance().saveCombatRemote(GameResultTest.game(user, pieces)));
    }

    static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // Each row gives one line: the rank with its surrounding spaces trimmed, the name and the
        // score.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.user_seq)).getText().toString().trim())
                    .append(' ').append(((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText())
                    .append(' ').append(((TextView) list.getChildAt(i).findViewById(R.id.user_score)).getText())
                    .append('\n');
        }
        return rows.toString();
    }

    @Test
    public void rankListRefreshesAndSurvivesTheServerGoingDown() throws Exception {
        ActivityController<TopPlayerActivity> controller = Robolectric.buildActivity(TopPlayerActivity.class,
                MenuTest.click(MenuTest.startLauncher(), R.id.top_players)).setup();
        TopPlayerActivity activity = controller.get();
        // This gives the screen window focus, as a shown activity would have.
        controller.windowFocusChanged(true);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.top_player_list);
        // Loading counts as done when the swipe layout stops refreshing and the list has rows.
        TestSupport.waitFor("the rank list", () -> !swipe.isRefreshing() && list.getChildCount() > 0);
        // The top three ranks carry escaped prefix characters before their numbers, and the fourth
        // has none.
        String ranked = "\uD83D\uDC511 phone 20\n\uD83C\uDFC62 phone 13\n\uD83C\uDF893 phone 7\n4 phone -2\n";
        assertEquals(ranked, rows(list));

        // c goes from -2 to 28 and now leads, and b at 7 falls to last.
        save("c", 30);
        activity.findViewById(R.id.btn_refresh).performClick();
        // The button sets refreshing at once, before the server answers.
        assertTrue(swipe.isRefreshing());
        TestSupport.waitFor("the new rank list", () -> !swipe.isRefreshing());
        String reranked = "\uD83D\uDC511 phone 28\n\uD83C\uDFC62 phone 20\n\uD83C\uDF893 phone 13\n4 phone 7\n";
        assertEquals(reranked, rows(list));

        // With the server down, the next refresh fails.
        server.stop();
        long now = android.os.SystemClock.uptimeMillis();
        // This is a 290-pixel downward drag: down at y 10, move to 150 and up at 300, and
        // SwipeRefreshLayout starts a refresh when the release lies far enough below the press.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 150, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(swipe.isRefreshing());
        // A failed refresh still ends refreshing, and the earlier rows stay.
        TestSupport.waitFor("the failed refresh", () -> !swipe.isRefreshing());
        assertEquals(reranked, rows(list));

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
