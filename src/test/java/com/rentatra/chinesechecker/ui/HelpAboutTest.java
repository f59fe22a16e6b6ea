/*
 * Robolectric tests of the help pager and the about screen. startHelp opens help through the
 * launcher's help button and runs the main looper so the pager's page fragments exist. page then
 * selects a page, runs the looper again and finds that page's fragment by the tag format
 * FragmentPagerAdapter uses. assertWhollyShown checks that a view is neither clipped nor placed
 * outside the pager, and the tests apply it to each text page's description and to the last page's
 * go button.
 */
package com.rentatra.chinesechecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentatra.chinesechecker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    static ActivityController<HelpActivity> startHelp() throws Exception {
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class,
                MenuTest.click(MenuTest.startLauncher(), R.id.help)).setup();
        // Posted main-looper work, such as the pager's fragment transactions, runs here, before
        // any page is read.
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    static View page(HelpActivity help, int position) {
        ((ViewPager) help.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag joins android:switcher:, the pager's id and the position, for example
        // android:switcher:<pager id>:3 for the last text page.
        return help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The view lies wholly inside the pager's visible height, at the height that it needs.
     */
    static void assertWhollyShown(HelpActivity help, View view) {
        View pager = help.findViewById(R.id.pager);
        int[] pagerAt = new int[2], viewAt = new int[2];
        pager.getLocationInWindow(pagerAt);
        view.getLocationInWindow(viewAt);
        // The laid-out height is read first, because the measure call below overwrites the
        // measured size.
        int shown = view.getHeight();
        // An exact width with an unspecified height makes the view report the full height its
        // content needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredHeight() > 0);
        // Equal heights mean the view was laid out at its needed height, so none of its text is
        // cut off, and the check above rules out an empty view.
        assertEquals(view.getMeasuredHeight(), shown);
        // Both positions are in window coordinates, so the view's top and bottom must fall between
        // the pager's top and bottom.
        assertTrue(viewAt[1] >= pagerAt[1] && viewAt[1] + shown <= pagerAt[1] + pager.getHeight());
    }

    @Test
    public void helpPagesThenGoOpensTheMenu() throws Exception {
        HelpActivity help = startHelp().get();
        int[] guides = { R.string.help_guide_1, R.string.help_guide_2, R.string.help_guide_3 };
        // The first three pages share the method title, each has its own guide text, and none
        // shows the go button.
        for (int i = 0; i < guides.length; i++) {
            View page = page(help, i);
            assertEquals(help.getString(R.string.help_title_method), text(page, R.id.title));
            assertEquals(help.getString(guides[i]), text(page, R.id.desc));
            assertWhollyShown(help, page.findViewById(R.id.desc));
            assertEquals(View.GONE, page.findViewById(R.id.go).getVisibility());
        }
        // Position 3 is the last text page: it has the tip title, the fourth guide text and a
        // visible go button.
        View last = page(help, 3);
        assertEquals(help.getString(R.string.help_title_tip), text(last, R.id.title));
        assertEquals(help.getString(R.string.help_guide_4), text(last, R.id.desc));
        assertEquals(View.VISIBLE, last.findViewById(R.id.go).getVisibility());
        assertWhollyShown(help, last.findViewById(R.id.desc));
        assertWhollyShown(help, last.findViewById(R.id.go));
        assertFalse(help.isFinishing());

        // Go starts the menu activity and finishes help.
        last.findViewById(R.id.go).performClick();
        assertEquals(ChineseCheckerActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void aRecreatedHelpShowsTheSamePages() throws Exception {
        ActivityController<HelpActivity> controller = startHelp();
        // pages 1 to 3 are up, so both pages read below come back from the saved state
        page(controller.get(), 2);
        // recreate destroys the activity and builds a new one from its saved state, and the
        // controller's get then returns the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        HelpActivity help = controller.get();
        assertEquals(help.getString(R.string.help_guide_2), text(page(help, 1), R.id.desc));
        assertEquals(View.VISIBLE, page(help, 3).findViewById(R.id.go).getVisibility());
    }

    @Test
    public void swipingPastTheLastPageClosesHelp() throws Exception {
        HelpActivity help = startHelp().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        // There are five pages: the four text pages plus one more, and selecting that fifth page
        // finishes help, as a swipe past the last page would.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndJoinsTheQQGroup() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                MenuTest.click(MenuTest.startLauncher(), R.id.guanyu)).setup().get();
        assertEquals("版本：2.9.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The about screen keeps its feedback button hidden.
        assertEquals(View.GONE, about.findViewById(R.id.feed_btn).getVisibility());

        about.findViewById(R.id.join_qq_group).performClick();
        // The join button opens a view intent whose data carries the QQ group key string.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("YOUR_QQ_GROUP_KEY"));

        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
