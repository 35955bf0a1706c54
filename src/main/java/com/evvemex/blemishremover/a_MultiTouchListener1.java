/*
 * Passes every touch event on the photo first to a scale detector and then to a tap detector. A
 * pinch writes the clamped zoom straight into the touched view's scaleX and scaleY, and a single
 * tap goes to the TouchCallbackListener given at construction. The view is taken from the latest
 * onTouch, so onScale depends on onTouch having stored it first.
 */
package com.evvemex.blemishremover;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch listener of the photo in blemish mode: a single tap is handed to the callback, and a pinch
 * zooms the view between its own size and four times that.
 */
public class a_MultiTouchListener1 implements View.OnTouchListener {

    private static final float MAX_ZOOM = 4f;

    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;
    private View mView;

    public a_MultiTouchListener1(Context context, final TouchCallbackListener callback) {
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                callback.onSingleTap(e);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this gesture step and clamps it: at 3.5, a step
                // of 1.2 gives 4.2, which is cut to 4; at 1, a step of 0.8 stays at 1. Only scaleX
                // is read, because both axes are always set together.
                float scale = Math.max(1f, Math.min(MAX_ZOOM, mView.getScaleX() * detector.getScaleFactor()));
                mView.setScaleX(scale);
                mView.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mView = view;
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        // Returning true consumes every event, so the view's own touch and click handling never
        // sees them.
        return true;
    }

    public interface TouchCallbackListener {
        void onSingleTap(MotionEvent event);
    }
}
