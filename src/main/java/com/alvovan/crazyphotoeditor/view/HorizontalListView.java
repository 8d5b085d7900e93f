package com.alvovan.crazyphotoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Gallery;

/**
 * A horizontal, scrolling list of the adapter's views; a tap reports the tapped position to the
 * item click listener. The editor's layout strip, colour list and font list use it.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpacing(8);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
