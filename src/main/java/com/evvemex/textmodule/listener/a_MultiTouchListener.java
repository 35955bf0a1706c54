package com.evvemex.textmodule.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and, when rotation is enabled, turns it with two. Points
 * are taken in the parent's coordinates, so the view's own move and turn do not feed back into
 * the gesture.
 */
public class a_MultiTouchListener implements View.OnTouchListener {

    private boolean isRotateEnabled = false;
    private TouchCallbackListener mCallback;
    private float prevX, prevY;
    private double prevAngle;
    // Set when a finger lifts, so the next move starts from where the remaining finger is.
    private boolean restartDrag = false;

    public a_MultiTouchListener enableRotation(boolean enable) {
        isRotateEnabled = enable;
        return this;
    }

    public a_MultiTouchListener setOnTouchCallbackListener(TouchCallbackListener callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] down = inParent(view, event, 0);
                prevX = down[0];
                prevY = down[1];
                restartDrag = false;
                if (mCallback != null)
                    mCallback.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2)
                    prevAngle = angle(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (isRotateEnabled) {
                        double angle = angle(view, event);
                        view.setRotation((float) (view.getRotation() + angle - prevAngle));
                        prevAngle = angle;
                    }
                } else {
                    float[] point = inParent(view, event, 0);
                    if (!restartDrag) {
                        view.setX(view.getX() + point[0] - prevX);
                        view.setY(view.getY() + point[1] - prevY);
                    }
                    prevX = point[0];
                    prevY = point[1];
                    restartDrag = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                restartDrag = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null)
                    mCallback.onTouchUpCallback(view);
                break;
        }
        return true;
    }

    private static float[] inParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    // Angle in degrees of the line from the first finger to the second.
    private static double angle(View view, MotionEvent event) {
        float[] p0 = inParent(view, event, 0);
        float[] p1 = inParent(view, event, 1);
        return Math.toDegrees(Math.atan2(p1[1] - p0[1], p1[0] - p0[0]));
    }

    public interface TouchCallbackListener {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }
}
