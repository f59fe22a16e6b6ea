package com.rentatra.chinesechecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program (README: mvn -q test -Dtest=Start): the game's server stand-in on this
 * machine's loopback, then, under Robolectric, the activity the manifest names MAIN/LAUNCHER. It
 * prints the screen it reached and the texts that screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(0);
        try {
            System.out.println("Game server (stand-in): " + server.getAddress());
            TestSupport.signPackage();
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent names the MAIN/LAUNCHER activity, so the start screen follows the
            // manifest.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Runs what the main looper still has queued, so posted work is done before the texts
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            // The server stops even when the start fails.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden and gone views are left out, with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
