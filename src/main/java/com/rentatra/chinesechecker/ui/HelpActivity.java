/*
 * Builds a pager whose adapter asks this activity, through the EventOnLastPage methods, how many
 * help pages there are and which fragment goes at each position. It then hands the pager to the
 * indicator view, whose last-page callback finishes the activity.
 */
package com.rentatra.chinesechecker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.helpviewpager.EventOnLastPage;
import com.rentatra.chinesechecker.helpviewpager.OnLastPageListener;
import com.rentatra.chinesechecker.helpviewpager.PageIndicator;

/**
 * The help pages, then a blank page: swiping onto the blank page closes the help.
 */
public class HelpActivity extends FragmentActivity implements EventOnLastPage {
    /**
     * One help page per drawable, in this order; adding an entry adds a page and an indicator dot.
     */
    private static final int[] HELP_IMAGES = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3,
            R.drawable.help_4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to getHelpCount()−1 are help pictures; the single extra position is
                // the blank page.
                return position < getHelpCount() ? getHelpItem(position) : getBlankPage();
            }

            @Override
            public int getCount() {
                // The extra page is the one the indicator leaves without a dot and reports as
                // last, e.g. 4 images give 5 pages and 4 dots.
                return getHelpCount() + 1;
            }
        });

        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnLastPageListener(new OnLastPageListener() {
            @Override
            public void onLastPage() {
                finish();
            }
        });
    }

    @Override
    public int getHelpCount() {
        return HELP_IMAGES.length;
    }

    @Override
    public Fragment getHelpItem(int position) {
        return HelpPageFragment.newInstance(HELP_IMAGES[position]);
    }

    @Override
    public Fragment getBlankPage() {
        return new Fragment();
    }
}
