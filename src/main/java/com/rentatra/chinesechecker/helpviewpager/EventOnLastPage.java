/*
 * Supplies help pages by position, their total count, and a separate blank page.
 */
package com.rentatra.chinesechecker.helpviewpager;

import android.support.v4.app.Fragment;

public interface EventOnLastPage {
	int getHelpCount();
	Fragment getHelpItem(int position);
	Fragment getBlankPage();
}
