/*
 * ImageView that fills its background with solid green when it is built from layout XML, and adds
 * nothing else.
 */
package com.zalrafen.common.carouselm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A green bar
 */
public class TouchBar extends ImageView
{

    public TouchBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTouchBar(context);
    }

    private void initTouchBar(Context context)
    {
        this.setBackgroundColor(Color.GREEN);
    }
}
