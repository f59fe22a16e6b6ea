/*
 * Draws the dots of a ViewPager and sits between the pager and the caller. setViewPager makes this
 * view the pager's page-change listener, and each pager callback is passed on to the listener set
 * through setOnPageChangeListener. onPageSelected also records the page, redraws and checks for
 * the last page. setCurrentItem goes through mViewPager, so setViewPager has to be called first.
 */
package com.rentatra.chinesechecker.helpviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page before the pager's last (blank) one, the current page's dot filled; the
 * last-page listener hears when the pager selects that last page.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnLastPageListener mLastPageListener;
    private int mCurrentPage;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The last adapter page gets no dot, so an adapter of 5 pages draws 4 dots and one of 1
        // page draws none.
        int count = mViewPager.getAdapter().getCount() - 1;
        float radius = getHeight() / 4f;
        // Dots have a radius of a quarter of the height and centres 4 radii apart, so the row
        // spans (2·count−1)·2·radius and is centred. For example, height 40, width 300 and count 4
        // give radius 10, span 140, first centre 80+10=90, then 130, 170 and 210.
        float left = (getWidth() - (count * 2 - 1) * radius * 2) / 2 + radius;
        for (int i = 0; i < count; i++) {
            // While the last page is selected, mCurrentPage equals count, so every dot is drawn
            // outlined.
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, mPaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // the pager tells onPageSelected, which moves the filled dot
        mViewPager.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnLastPageListener(OnLastPageListener listener) {
        mLastPageListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        // Fires after the caller's own listener has heard the selection, and only for the
        // adapter's final position.
        if (mLastPageListener != null && position == mViewPager.getAdapter().getCount() - 1) {
            mLastPageListener.onLastPage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
