package com.evvemex.blemishremover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A gallery cell that is as tall as it is wide.
 */
public class a_CustomSquareFrameLayout extends FrameLayout {

    public a_CustomSquareFrameLayout(Context context) {
        super(context);
    }

    public a_CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_CustomSquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width's spec is given for both sides.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
