/*
 * Draws a stroked white ring at a given point, then over 500 ms shrinks its radius to 1 while
 * fading the paint alpha from 255 to 0. Two animators write the radius field and the paint alpha
 * that onDraw reads. Only the alpha listener calls invalidate, so each fade frame redraws with the
 * latest radius. isDrawingEnable gates drawing and is cleared when the fade animator ends or is
 * cancelled.
 */
package com.evvemex.blemishremover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Implements simple {@link View} which on demand shows a white circle that shrinks and fades out.
 * For showing the circle, call {@code animateCircle} method that animates
 * the radius from the given value ({@code r}) down to 1.
 */

public class a_CustomAnimView extends View {

    private Paint paint;

    private float radius;
    private float cx;
    private float cy;

    /**
     * va fades the alpha and va1 shrinks the radius; both become non-null together on the first
     * animateCircle call.
     */
    private ValueAnimator va, va1;

    private boolean isDrawingEnable = false;


    public a_CustomAnimView(Context context) {
        super(context);
        initView(context);
    }


    public a_CustomAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public a_CustomAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context ctx) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(a_ImageUtils.dpToPx(ctx, 2));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDrawingEnable) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    public void animateCircle(float x, float y, float r) {
        // A circle still animating from an earlier tap is stopped, so it can't change this one.
        if (va != null) {
            va.cancel();
            va1.cancel();
        }
        isDrawingEnable = true;

        this.cx = x;
        this.cy = y;
        this.radius = r;

        // Both animators run for 500 ms with the same default interpolator, so they stay in step.
        // For example, with r = 100, halfway through the radius is about 50 and the alpha about
        // 127.
        va = ValueAnimator.ofInt(255, 0);
        va.setDuration(500);
        va.addUpdateListener(new AlphaUpdateListener());

        va1 = ValueAnimator.ofInt((int) radius, 1);
        va1.setDuration(500);
        va1.addUpdateListener(new RadiusUpdateListener());

        va1.start();
        va.start();

        // Only the fade animator's end or cancel turns drawing off; the radius animator has no
        // such listener.
        va.addListener(new DrawingToggleListener());
    }

    class DrawingToggleListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            isDrawingEnable = true;
        }


        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isDrawingEnable = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isDrawingEnable = false;
        }
    }

    class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Only stores the new radius; the redraw comes from invalidate in the alpha listener.
            radius = (Integer) animation.getAnimatedValue();
        }
    }

    class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            paint.setAlpha((Integer) animation.getAnimatedValue());
            invalidate();
        }
    }
}
