/*
 * Shows one image as a sticker that can be moved, rotated and resized inside a RelativeLayout,
 * with four corner handles around it: delete at top-left, flip at top-right, rotate at bottom-left
 * and resize at bottom-right. Body gestures go through a_MultiTouchListener, and its down and up
 * callbacks are passed on to an optional TouchEventListener. The rotate and resize handles have
 * their own touch listeners, which change this view's rotation or layout params directly. The
 * width and height fields hold the last committed size, and the resize listener, optimize and the
 * a_ComponentInfo save/restore pair all share them. applyFilters renders a GPUImage filter group
 * on a worker thread and swaps the result in when its progress dialog closes, so setStickerBitmap
 * must run first to create the GPUImage.
 */
package com.evvemex.demo.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.blemishremover.beautiface.R;
import com.evvemex.demo.a_GPUImageFilterTools;
import com.evvemex.textmodule.listener.a_MultiTouchListener;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;


public class a_ResizableStickerView extends RelativeLayout implements a_MultiTouchListener.TouchCallbackListener{

    public static final String TAG = "ResizableStickerView";
    private static final int SELF_SIZE_DP = 30;
    /**
     * Resize-gesture snapshot that ResizeTouchListener takes on ACTION_DOWN: the starting margins,
     * size and raw touch point, against which each ACTION_MOVE measures the total drag.
     */
    int margl;
    int margt;
    int basew;
    int baseh;
    int basex;
    int basey;
    /**
     * Last committed size in pixels, 200dp by default. Only resize ACTION_UP and setComponentInfo
     * update it, and optimize and getComponentInfo read it, so a drag's new size is saved only
     * once the finger lifts.
     */
    private int width;
    private int height;
    /**
     * Stored as transparency: setAlphaProg writes 255 minus this value as the image alpha.
     */
    private int alphaProg = 0;
    private int handleSize;
    /**
     * Rotation-gesture state for RotateTouchListener: cX and cY are the sticker's screen centre,
     * and dAngle is the offset between the view's rotation and the finger's angle at ACTION_DOWN.
     */
    double angle = 0;
    float cX = 0;
    float cY = 0;
    double vAngle;
    double tAngle;
    double dAngle = 0;
    private int drawableId;
    private int hueProg = 0;
    private boolean isBorderVisible = false;
    private boolean isColorFilterEnable = false;
    /**
     * Showing the border also shows the flip handle only while this is true; setComponentInfo sets
     * it from the saved type.
     */
    private boolean isSticker = true;
    private boolean isStrickerEditEnable = false;
    private float rotation;
    private float yRotation;
    private Context context;
    private GPUImage gpuImage;
    public ImageView main_iv;
    private ImageView scale_iv;
    private ImageView border_iv;
    private ImageView flip_iv;
    private ImageView rotate_iv;
    private ImageView delete_iv;
    private TouchEventListener listener = null;
    /**
     * Source for applyFilters; it is replaced by a smaller copy whenever filtering runs out of
     * memory.
     */
    private Bitmap mStickBitmap = null;
    private Uri resUri = null;
    /**
     * Gesture state for ScaleTouchListener, which holds -1 until that listener's ACTION_DOWN sets
     * it.
     */
    private double scale_orgHeight = -1, scale_orgWidth = -1;
    private float scale_orgX = -1, scale_orgY = -1;
    private int stickerColorFiter = 0;
    Animation scale, zoomInScale, zoomOutScale;
    /**
     * Filtered result passed from the applyFilters worker thread to FilterDismissListener; it is
     * kept between calls.
     */
    private Bitmap tempBit = null;
    private float this_orgX = -1, this_orgY = -1;
    /**
     * Screen-space centre of the sticker, computed by ScaleTouchListener on ACTION_DOWN.
     */
    private double centerX;
    private double centerY;
    /**
     * This listener is not attached in init. The resize handle uses resizeTouchListener instead.
     */
    private View.OnTouchListener scaleTouchListener = new ScaleTouchListener();
    private View.OnTouchListener resizeTouchListener = new ResizeTouchListener();
    private View.OnTouchListener rotateTouchListener = new RotateTouchListener();

    public a_ResizableStickerView(Context context) {
        super(context);
        init(context);
    }

    public a_ResizableStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public a_ResizableStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public a_ResizableStickerView setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the children in z-order: the border at the bottom, then the image inset by 5px
     * margins, then the flip, rotate, delete and resize handles. Each handle is a handleSize
     * square (25dp) pinned to a corner, and the view itself starts at 200dp by 200dp. Because
     * scale_iv is added last, it is drawn above the other children wherever they overlap.
     */
    public void init(Context context) {
        this.context = context;
        main_iv = new ImageView(this.context);
        scale_iv = new ImageView(this.context);
        border_iv = new ImageView(context);
        flip_iv = new ImageView(context);
        rotate_iv = new ImageView(context);
        delete_iv = new ImageView(this.context);
        handleSize = dpToPx(context, 25);
        width = dpToPx(context, 200);
        height = dpToPx(context, 200);
        scale_iv.setImageResource(R.drawable.sticker_scale);
        border_iv.setImageResource(R.drawable.sticker_border_gray);
        flip_iv.setImageResource(R.drawable.sticker_flip);
        rotate_iv.setImageResource(R.drawable.sticker_rotate1);
        delete_iv.setImageResource(R.drawable.sticker_delete1);

        LayoutParams lp = new LayoutParams(width, height);
        LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mlp.setMargins(5, 5, 5, 5);
        mlp.addRule(RelativeLayout.END_OF);
        LayoutParams slp = new LayoutParams(handleSize, handleSize);
        slp.addRule(ALIGN_PARENT_BOTTOM);
        slp.addRule(ALIGN_PARENT_RIGHT);
        slp.setMargins(5, 5, 5, 5);
        LayoutParams flp = new LayoutParams(handleSize, handleSize);
        flp.addRule(ALIGN_PARENT_TOP);
        flp.addRule(ALIGN_PARENT_RIGHT);
        flp.setMargins(5, 5, 5, 5);
        LayoutParams elp = new LayoutParams(handleSize, handleSize);
        elp.addRule(ALIGN_PARENT_BOTTOM);
        elp.addRule(ALIGN_PARENT_LEFT);
        elp.setMargins(5, 5, 5, 5);
        LayoutParams dlp = new LayoutParams(handleSize, handleSize);
        dlp.addRule(ALIGN_PARENT_TOP);
        dlp.addRule(ALIGN_PARENT_LEFT);
        dlp.setMargins(5, 5, 5, 5);

        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.setLayoutParams(lp);
        this.addView(border_iv);
        border_iv.setLayoutParams(blp);
        border_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        border_iv.setTag("border_iv");
        this.addView(main_iv);
        main_iv.setLayoutParams(mlp);
        main_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        main_iv.setTag("main_iv");
        this.addView(flip_iv);
        flip_iv.setLayoutParams(flp);
        flip_iv.setOnClickListener(new FlipClickListener());
        this.addView(rotate_iv);
        rotate_iv.setLayoutParams(elp);
        rotate_iv.setOnTouchListener(rotateTouchListener);
        this.addView(delete_iv);
        delete_iv.setLayoutParams(dlp);
        delete_iv.setOnClickListener(new DeleteClickListener());
        this.addView(scale_iv);
        scale_iv.setLayoutParams(slp);
        scale_iv.setOnTouchListener(resizeTouchListener);
        scale_iv.setTag("scale_iv");
        this.rotation = this.getRotation();
        // The three animations are loaded once and reused: scale when the border appears,
        // zoomOutScale when a drawable is set and zoomInScale before removal.
        scale = AnimationUtils.loadAnimation(getContext(), R.anim.sticker_scale_anim);
        zoomOutScale = AnimationUtils.loadAnimation(getContext(), R.anim.sticker_scale_zoom_out);
        zoomInScale = AnimationUtils.loadAnimation(getContext(), R.anim.sticker_scale_zoom_in);
        // Body drags and pinches go through a_MultiTouchListener, whose down and up callbacks come
        // back to onTouchCallback and onTouchUpCallback.
        setDefaultTouchListener();
    }

    /**
     * Replaces the image's layout params, which also resets it to match_parent size; the margins
     * set the gap between the image and the border.
     */
    public void setMainViewMargin(int l, int t, int r, int b) {
        LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mlp.setMargins(l, t, r, b);
        mlp.addRule(RelativeLayout.END_OF);
        main_iv.setLayoutParams(mlp);
        main_iv.requestLayout();
        main_iv.postInvalidate();

    }

    /**
     * Creates the GPUImage that applyFilters uses, so applyFilters depends on this call having run
     * first.
     */
    public void setStickerBitmap(Bitmap mStickBitmap1) {
        mStickBitmap = mStickBitmap1;
        main_iv.setImageBitmap(mStickBitmap);
        gpuImage = new GPUImage(this.context);
    }

    /**
     * Shows a non-cancelable progress dialog, then builds a contrast, brightness and saturation
     * filter group on a new thread and renders mStickBitmap through it. Dismissing the dialog
     * triggers FilterDismissListener, which displays the result. If gpuImage is still null because
     * setStickerBitmap never ran, the exception is caught, the dialog still closes and tempBit
     * keeps its previous value.
     */
    public void applyFilters(final int coSeekVal, final int brSeekVal, final int saSeekVal) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.context, "", this.context.getResources().getString(R.string.pull_to_refresh_refreshing_label), true);
        ringProgressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    GPUImageFilter contrastFilter = a_GPUImageFilterTools.createFilterForType(context, a_GPUImageFilterTools.FilterType.CONTRAST);
                    GPUImageFilter brightnessFilter = a_GPUImageFilterTools.createFilterForType(context, a_GPUImageFilterTools.FilterType.BRIGHTNESS);
                    GPUImageFilter saturationFilter = a_GPUImageFilterTools.createFilterForType(context, a_GPUImageFilterTools.FilterType.SATURATION);
                    // Each seek value is shifted by a fixed offset before it goes to its
                    // FilterAdjuster.
                    new a_GPUImageFilterTools.FilterAdjuster(contrastFilter).adjust(coSeekVal + 25);
                    new a_GPUImageFilterTools.FilterAdjuster(brightnessFilter).adjust(brSeekVal + 40);
                    new a_GPUImageFilterTools.FilterAdjuster(saturationFilter).adjust(saSeekVal + 25);
                    // The group applies its filters in the order they are added: contrast, then
                    // brightness, then saturation.
                    GPUImageFilterGroup group = new GPUImageFilterGroup();
                    group.addFilter(contrastFilter);
                    group.addFilter(brightnessFilter);
                    group.addFilter(saturationFilter);
                    gpuImage.setFilter(group);
                    gpuImage.requestRender();

                    // Shrink the source by 10% after each OutOfMemoryError until filtering succeeds
                    while (true) {
                        try {
                            tempBit = gpuImage.getBitmapWithFilterApplied(mStickBitmap);
                            break;
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            // The shrunken copy replaces mStickBitmap itself, so the reduction
                            // carries into later applyFilters calls. For example, 1000x800 retries
                            // at 900x720 and then 810x648, with each dimension truncated to int.
                            mStickBitmap = Bitmap.createScaledBitmap(mStickBitmap, (int) (mStickBitmap.getWidth() * 0.9), (int) (mStickBitmap.getHeight() * 0.9), true);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached after success or after a caught exception, so the dialog closes either
                // way.
                ringProgressDialog.dismiss();
            }
        }).start();

        // FilterDismissListener shows tempBit: the new result on success, or an earlier result if
        // this run failed before assigning it.
        ringProgressDialog.setOnDismissListener(new FilterDismissListener());

    }

    public void setDefaultTouchListener() {
        this.setOnTouchListener(new a_MultiTouchListener()
                .enableRotation(true)
                .setOnTouchCallbackListener(this));
    }

    /**
     * Hiding removes every handle and the background, and tints the image with a fixed color if
     * enableColorFilter(true) was called. Showing does nothing while the border is already
     * visible, so the scale animation plays only on a change from hidden to shown, and the flip
     * handle appears only for stickers.
     */
    @SuppressLint("WrongConstant")
    public void setBorderVisibility(boolean ch) {
        isBorderVisible = ch;
        if (ch == false) {
            border_iv.setVisibility(GONE);
            scale_iv.setVisibility(GONE);
            flip_iv.setVisibility(GONE);
            rotate_iv.setVisibility(GONE);
            delete_iv.setVisibility(GONE);
            setBackgroundResource(0);
            if (isColorFilterEnable) {
                main_iv.setColorFilter(Color.parseColor("#303828"));

            }
        } else {
            if (border_iv.getVisibility() != VISIBLE) {
                border_iv.setVisibility(VISIBLE);
                scale_iv.setVisibility(VISIBLE);
                if (isSticker)
                    flip_iv.setVisibility(VISIBLE);
                rotate_iv.setVisibility(VISIBLE);
                delete_iv.setVisibility(VISIBLE);
                main_iv.startAnimation(scale);
            }
        }
    }

    public boolean getBorderVisbilty() {
        return isBorderVisible;
    }

    public int getHueProg() {
        return hueProg;
    }

    public void setHueProg(int hueProg) {
        this.hueProg = hueProg;
        // The hue filter replaces any color filter already on the image, including the tint set by
        // setBorderVisibility.
        main_iv.setColorFilter(a_ColorFilterGenerator.adjustHue(hueProg));
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        // For example, alphaProg 55 gives image alpha 200, and 0 leaves the image fully opaque.
        main_iv.setImageAlpha(255 - alphaProg);
    }

    public int getStickerColorFiter() {
        return stickerColorFiter;
    }

    public void setStickerColorFiter(int stickerColorFiter) {
        this.stickerColorFiter = stickerColorFiter;
    }

    /**
     * drawableId is recorded so that getComponentInfo can save it; a nonzero id later tells
     * setComponentInfo to reload this drawable instead of the URI.
     */
    public void setBgDrawable(int redId) {
        main_iv.setImageResource(redId);
        drawableId = redId;
        main_iv.startAnimation(zoomOutScale);
    }

    public void setMainImageUri(Uri uri) {
        resUri = uri;
        main_iv.setImageURI(resUri);
    }

    public Uri getMainImageUri() {
        return resUri;
    }

    /**
     * Unlike setMainImageUri and setBgDrawable, this records nothing, so getComponentInfo does not
     * capture the bitmap.
     */
    public void setMainImageBitmap(Bitmap bit) {
        main_iv.setImageBitmap(bit);
    }

    /**
     * Restores the position, rotation, flip and size saved by getComponentInfo. The image loads
     * from the URI when the resource id is 0 and from the drawable otherwise. Integer.parseInt
     * throws NumberFormatException if RES_ID is not a decimal integer, and a TYPE other than SHAPE
     * or STICKER leaves the flip handle and isSticker unchanged.
     */
    @SuppressLint("WrongConstant")
    public void setComponentInfo(a_ComponentInfo ci) {
        width = ci.getWIDTH();
        height = ci.getHEIGHT();
        drawableId = Integer.parseInt(ci.getRES_ID());
        resUri = ci.getRES_URI();
        rotation = ci.getROTATION();
        yRotation = ci.getY_ROTATION();
        setX(ci.getPOS_X());
        setY(ci.getPOS_Y());
        if (drawableId == 0)
            main_iv.setImageURI(resUri);
        else
            setBgDrawable(drawableId);
        this.setRotation(rotation);
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        if ("SHAPE".equals(ci.getTYPE())) {
            flip_iv.setVisibility(GONE);
            isSticker = false;
        }
        if ("STICKER".equals(ci.getTYPE())) {
            flip_iv.setVisibility(VISIBLE);
            isSticker = true;
        }
        main_iv.setRotationY(yRotation);

    }

    /**
     * Scales the sticker by wr horizontally and hr vertically. Position is multiplied from the
     * current X and Y, but size comes from the stored width and height, which stay unchanged. So
     * with width 400 and wr 0.5 the layout width becomes 200, while getComponentInfo still reports
     * 400.
     */
    public void optimize(float wr, float hr) {
        setX(getX() * wr);
        setY(getY() * hr);
        getLayoutParams().width = (int) (width * wr);
        getLayoutParams().height = (int) (height * hr);

    }

    /**
     * Width and height come from the committed fields rather than the live layout params, and the
     * Y rotation records whether the image is flipped.
     */
    public a_ComponentInfo getComponentInfo() {
        a_ComponentInfo ci = new a_ComponentInfo();

        ci.setPOS_X(this.getX());
        ci.setPOS_Y(this.getY());
        ci.setWIDTH(width);
        ci.setHEIGHT(height);
        ci.setRES_ID(drawableId);
        ci.setRES_URI(resUri);
        ci.setROTATION(this.getRotation());
        ci.setY_ROTATION(main_iv.getRotationY());
        return ci;
    }

    /**
     * Uses the system display density and ignores the context argument; at density 2.0, 25dp gives
     * 50px, and the cast drops any fraction.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     * Euclidean distance between two points, which ScaleTouchListener uses to compare how far the
     * touch is from the centre.
     */
    private double getLength(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
    }

    public void enableColorFilter(boolean b) {
        isColorFilterEnable = b;
    }

    @Override
    public void onTouchCallback(View view) {
        // Forwards multi-touch down events; they are dropped when no listener is set.
        if(listener!=null){
            listener.onTouchDown(view);
        }
    }

    @Override
    public void onTouchUpCallback(View view) {
        if(listener!=null){
            listener.onTouchUp(view);
        }
    }

    // Resizes the sticker symmetrically, measuring the drag along the view's rotated axes
    class ResizeTouchListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Raw screen coordinates do not change with this view's own translation or rotation,
            // so the drag is measured in a fixed frame.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            LayoutParams params = (LayoutParams) getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    basex = X;
                    basey = Y;
                    // Each move is measured from this starting snapshot, not from the previous
                    // event, so the size is recomputed from scratch every time.
                    basew = getWidth();
                    baseh = getHeight();
                    int[] pos = new int[2];
                    getLocationOnScreen(pos);
                    margl = params.leftMargin;
                    margt = params.topMargin;
                    if (listener != null)
                        listener.onTouchDown((View) v.getParent());
                    break;
                case MotionEvent.ACTION_UP:
                    // Only this step commits the new size to width and height, which
                    // getComponentInfo and optimize read.
                    width = getLayoutParams().width;
                    height = getLayoutParams().height;
                    if (listener != null)
                        listener.onTouchUp((View) v.getParent());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = X - basex;
                    int dy = Y - basey;
                    // Projects the screen drag onto the sticker's own axes by subtracting its
                    // rotation from the drag angle. Example: at rotation 0, a drag of (30, 40) has
                    // length 50 at 53.13 degrees, giving dxn 30 and dyn 40; at rotation 90 the
                    // same drag gives dxn 40 and dyn -30.
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    if (angle < 0.0f)
                        angle += 360.0f;
                    int dxn = (int) (Math.sqrt(dx * dx + dy * dy) * Math.cos(Math.toRadians(angle - getRotation())));
                    int dyn = (int) (Math.sqrt(dx * dx + dy * dy) * Math.sin(Math.toRadians(angle - getRotation())));
                    // Each dimension grows by twice the projected drag while its margin shifts
                    // back by one drag, splitting the growth between both sides. With basew 200
                    // and dxn 30, the width becomes 260 and leftMargin moves 30 to the left. A
                    // dimension that would not exceed handleSize keeps its previous value for this
                    // move.
                    int w = dxn * 2 + basew;
                    int h = dyn * 2 + baseh;
                    if (w > handleSize) {
                        params.width = w;
                        params.leftMargin = margl - dxn;
                    }
                    if (h > handleSize) {
                        params.height = h;
                        params.topMargin = margt - dyn;
                    }
                    setLayoutParams(params);
                    // Fires a long click on every move event, so any long-click listener on this
                    // view runs repeatedly during a resize.
                    performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Resizes both dimensions by the same step on each move, but only when the finger moves within
     * 25 degrees of the line through the sticker's centre, toward or away from it. Moving outward
     * grows the sticker and moving inward shrinks it. Shrinking stops once either side is at or
     * below half of SELF_SIZE_DP.
     */
    class ScaleTouchListener implements View.OnTouchListener {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this_orgX = getX();
                    this_orgY = getY();
                    scale_orgX = event.getRawX();
                    scale_orgY = event.getRawY();
                    scale_orgWidth = getLayoutParams().width;
                    scale_orgHeight = getLayoutParams().height;
                    // The centre is built in screen coordinates from the parent's position, this
                    // view's position and half its size. centerY also adds the status bar height,
                    // looked up by resource name and 0 if that resource is absent, to match raw
                    // touch Y.
                    centerX = ((View) getParent()).getX() + getX() + getWidth() / 2f;
                    int statusBarHeight = 0;
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    centerY = ((View) getParent()).getY() + getY() + (double) statusBarHeight + getHeight() / 2f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Angle in degrees between this small movement and the direction from the
                    // centre to the previous touch point.
                    double angle_diff = Math.abs(Math.atan2(event.getRawY() - scale_orgY, event.getRawX() - scale_orgX) - Math.atan2(scale_orgY - centerY, scale_orgX - centerX)) * 180 / Math.PI;
                    Log.v(TAG, "angle_diff: " + angle_diff);
                    double length1 = getLength(centerX, centerY, scale_orgX, scale_orgY);
                    double length2 = getLength(centerX, centerY, event.getRawX(), event.getRawY());
                    int view_min_size = dpToPx(getContext(), SELF_SIZE_DP);
                    if (length2 > length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {
                        // The step is the larger of the horizontal and vertical movement, added to
                        // both sides; a move of (6, 3) px grows width and height by 6 each.
                        double move_scalar = Math.max(Math.abs(event.getRawX() - scale_orgX), Math.abs(event.getRawY() - scale_orgY));
                        move_scalar = Math.round(move_scalar);
                        LayoutParams lp = (LayoutParams) getLayoutParams();
                        lp.width = (int) (lp.width + move_scalar);
                        lp.height = (int) (lp.height + move_scalar);
                    } else if (length2 < length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25) && getLayoutParams().width > view_min_size / 2 && getLayoutParams().height > view_min_size / 2) {
                        double move_scalar = Math.max(Math.abs(event.getRawX() - scale_orgX), Math.abs(event.getRawY() - scale_orgY));
                        move_scalar = Math.round(move_scalar);
                        LayoutParams lp = (LayoutParams) getLayoutParams();
                        lp.width = (int) (lp.width - move_scalar);
                        lp.height = (int) (lp.height - move_scalar);
                    }

                    // Moving the reference point to the current touch makes each ACTION_MOVE use
                    // only the movement since the previous event.
                    scale_orgX = event.getRawX();
                    scale_orgY = event.getRawY();
                    postInvalidate();
                    requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    width = getLayoutParams().width;
                    height = getLayoutParams().height;
                    break;
            }
            return true;
        }
    }

    class RotateTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // v.getParent() is this sticker, since the handle is one of its children.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    Rect rect = new Rect();
                    ((View) v.getParent()).getGlobalVisibleRect(rect);
                    // The centre comes from the global visible rect, so it is in screen
                    // coordinates like getRawX and getRawY; if the sticker is partly clipped, this
                    // is the centre of the visible part.
                    cX = rect.exactCenterX();
                    cY = rect.exactCenterY();
                    vAngle = ((View) v.getParent()).getRotation();
                    tAngle = Math.atan2(cY - event.getRawY(), cX - event.getRawX()) * 180 / Math.PI;
                    // dAngle stops the first move from jumping. If the sticker is at 10 degrees
                    // and the finger's angle about the centre is 135, dAngle is -125, so moving
                    // the finger to 180 sets rotation 55.
                    dAngle = vAngle - tAngle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    angle = Math.atan2(cY - event.getRawY(), cX - event.getRawX()) * 180 / Math.PI;
                    ((View) v.getParent()).setRotation((float) (angle + dAngle));

                    ((View) v.getParent()).invalidate();
                    ((View) v.getParent()).requestLayout();
                    break;
            }
            return true;
        }
    }

    class FlipClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Any rotationY other than exactly -180, including one restored by setComponentInfo,
            // flips to -180, and -180 returns to 0; getComponentInfo saves this value.
            main_iv.setRotationY(main_iv.getRotationY() == -180f ? 0f : -180f);
            main_iv.invalidate();
            requestLayout();
        }
    }

    class DeleteClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The parent is captured now because removal happens later, when zoomInScale ends.
            final ViewGroup parent = (ViewGroup) getParent();
            zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    parent.removeView(a_ResizableStickerView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            main_iv.startAnimation(zoomInScale);
            // The handles disappear at once while the image animates, and onDelete is called
            // before the view is actually removed.
            setBorderVisibility(false);
            if (listener != null)
                listener.onDelete();

        }
    }

    class FilterDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // tempBit stays null until some applyFilters run succeeds; until then the image is
            // left as it was.
            if (tempBit != null)
                main_iv.setImageBitmap(tempBit);
        }
    }

    /**
     * Callbacks for the host: onTouchDown and onTouchUp come from both body gestures and the
     * resize handle, and onDelete comes from the delete handle.
     */
    public interface TouchEventListener {
        void onDelete();

        void onEdit(View v, Uri resUri);

        void onTouchDown(View v);

        void onTouchUp(View v);

    }
}
