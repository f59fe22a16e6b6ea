/*
 * Stand-in for the GifView library (com.ant.liao), which no registry serves: it shows the image
 * still. Only the older screen GameMapActivity, which nothing starts, uses it.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
    }
}
