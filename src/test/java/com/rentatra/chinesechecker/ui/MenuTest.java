/*
 * Robolectric tests of the main menu, its back-key handling and the crash handler the app
 * installs. startLauncher starts whatever activity the manifest marks as the launcher, and click
 * taps a view and returns the intent that tap started. GameResultTest, HelpAboutTest and
 * TopPlayerTest open their screens through these two helpers.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.rentatra.chinesechecker.CrashHandler;
import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static Activity startLauncher() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package's launch intent rather than a fixed class, so
        // the test follows the manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // This takes the started intent off Robolectric's queue, so each click's intent is read
        // once, and it is null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensEachScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // The app object must have built its record manager and board info before any screen
        // opens.
        assertNotNull(MyApp.instance().getCombatRecordManager());
        assertNotNull(MyApp.instance().getBoardInfo());

        Activity menu = startLauncher();
        assertTrue(menu instanceof ChineseCheckerActivity);
        int[] levels = { R.id.rongyi, R.id.yiban, R.id.kunnan };
        for (int i = 0; i < levels.length; i++) {
            // The three level buttons open BoardActivity with searchLevel 1, 2 and 3 in that
            // order, and -1 stands for a missing extra.
            Intent intent = click(menu, levels[i]);
            assertEquals(BoardActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("searchLevel", -1));
        }
        assertEquals(GameResultActivity.class.getName(), click(menu, R.id.game_result).getComponent().getClassName());
        assertEquals(TopPlayerActivity.class.getName(), click(menu, R.id.top_players).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(menu, R.id.help).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(menu, R.id.guanyu).getComponent().getClassName());
    }

    @Test
    public void backWarnsFirstAndLeavesOnSecond() throws Exception {
        Activity menu = startLauncher();
        pressBack(menu);
        // The first back only shows the warning toast and keeps the menu open, and the second
        // finishes it.
        assertEquals(menu.getString(R.string.tips_keydown_from_menu_page), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        pressBack(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void crashesAreWrittenToTheAppsFiles() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The handler is called directly, as the runtime would call it for an uncaught exception,
        // so nothing is actually thrown.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("board lost"));
        // The handler writes crash.log in the app's files directory, and the test reads it as
        // UTF-8 and looks for the exception's class and message.
        String log = new String(Files.readAllBytes(new File(MyApp.instance().getFilesDir(), "crash.log").toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: board lost"));
    }

    static void pressBack(Activity activity) {
        // Both down and up are sent, as a real key press would send them, so the test does not
        // depend on which event the activity acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
