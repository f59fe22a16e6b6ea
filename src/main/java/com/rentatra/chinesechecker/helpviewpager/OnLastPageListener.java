/*
 * Declares one no-argument callback, called when paging reaches the final page.
 */
package com.rentatra.chinesechecker.helpviewpager;

/**
 * 监听最后面的一页
 */
public interface OnLastPageListener {
	void onLastPage();
}
