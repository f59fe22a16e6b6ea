/*
 * Indicator contract for a ViewPager that is itself a page-change listener. It binds to a pager
 * with an optional starting position, accepts another page-change listener and a last-page
 * listener, and can be told to refresh.
 */
package com.rentatra.chinesechecker.helpviewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	/**
	 * 监听最后划到赋页
	 * @param listener
	 */
	void setOnLastPageListener(OnLastPageListener listener);
	void notifyDataSetChanged();
}
