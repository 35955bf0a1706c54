package com.evvemex.blemishremover;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * The editor's image work, on Bitmap pixels: finds the skin, heals blemishes from their
 * surroundings, replays kept taps and smooths the skin. a_MainActivity makes one, and the editor's
 * tasks call it from their worker threads, so every call is synchronized.
 */
public class a_FaceProcessor {

    // The slider's max in activity_beard: full strength of the smoothing.
    public static final int MAX_SMOOTH = 100;
    // Less skin than this share of the photo means there is no face.
    private static final float MIN_SKIN_SHARE = 0.05f;

    private Bitmap original;
    // Skin mask at full size, row by row; null when no face was found.
    private boolean[] skinMask;
    private int maskWidth, maskHeight;

    /**
     * Keeps a copy of src as the original that replays start from, and finds its skin on a copy
     * scaled to maskWidth x maskHeight. dst, the bitmap that will be edited, is left as it is.
     *
     * @return -1 and no mask when too little skin is found; else the width of the skin region in
     * full-size pixels, which the editor scales its brushes by
     */
    public synchronized int setFaceMask(@NonNull Bitmap src, @NonNull Bitmap dst, int maskWidth, int maskHeight, int width, int height) {
        original = src.copy(Bitmap.Config.ARGB_8888, false);
        skinMask = null;

        Bitmap small = Bitmap.createScaledBitmap(src, maskWidth, maskHeight, true);
        int[] pixels = new int[maskWidth * maskHeight];
        small.getPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        boolean[] skin = new boolean[pixels.length];
        int count = 0, minX = maskWidth, maxX = -1;
        for (int i = 0; i < pixels.length; i++) {
            skin[i] = isSkin(pixels[i]);
            if (skin[i]) {
                count++;
                minX = Math.min(minX, i % maskWidth);
                maxX = Math.max(maxX, i % maskWidth);
            }
        }
        if (count < MIN_SKIN_SHARE * pixels.length) {
            return -1;
        }

        skinMask = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                skinMask[y * width + x] = skin[(y * maskHeight / height) * maskWidth + x * maskWidth / width];
            }
        }
        this.maskWidth = width;
        this.maskHeight = height;
        return Math.round((maxX - minX + 1) * (float) width / maskWidth);
    }

    // Skin colour by its chroma: Cb from 77 to 127 and Cr from 133 to 173.
    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Rebuilds the disc of the given radius around (x, y) in dst from the src pixels just outside
     * it; every pixel outside the disc stays as it was. src and dst may be the same bitmap.
     *
     * @throws IllegalArgumentException when (x, y) is outside the bitmap
     */
    public synchronized void removeBlemish(@NonNull Bitmap src, @NonNull Bitmap dst, int x, int y, int radius) {
        if (x < 0 || y < 0 || x >= src.getWidth() || y >= src.getHeight()) {
            throw new IllegalArgumentException("Point (" + x + ", " + y + ") is outside the photo");
        }
        heal(src, dst, x, y, radius);
    }

    /**
     * Each disc pixel is the mean of two straight-line blends: between the ring pixels left and
     * right of it, and between those above and below it.
     */
    private static void heal(Bitmap src, Bitmap dst, int cx, int cy, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int r = Math.max(1, radius);
        int left = Math.max(0, cx - r - 1), top = Math.max(0, cy - r - 1);
        int right = Math.min(w - 1, cx + r + 1), bottom = Math.min(h - 1, cy + r + 1);
        int bw = right - left + 1, bh = bottom - top + 1;
        int[] in = new int[bw * bh];
        int[] out = new int[bw * bh];
        src.getPixels(in, 0, bw, left, top, bw, bh);
        dst.getPixels(out, 0, bw, left, top, bw, bh);

        for (int y = top; y <= bottom; y++) {
            int dy = y - cy;
            if (dy * dy > r * r) {
                continue;
            }
            int half = (int) Math.sqrt(r * r - dy * dy);
            int x0 = Math.max(left, cx - half - 1), x1 = Math.min(right, cx + half + 1);
            for (int x = Math.max(left, cx - half); x <= Math.min(right, cx + half); x++) {
                int dx = x - cx;
                int vhalf = (int) Math.sqrt(r * r - dx * dx);
                int y0 = Math.max(top, cy - vhalf - 1), y1 = Math.min(bottom, cy + vhalf + 1);
                int horizontal = blend(in[(y - top) * bw + x0 - left], in[(y - top) * bw + x1 - left], x - x0, x1 - x0);
                int vertical = blend(in[(y0 - top) * bw + x - left], in[(y1 - top) * bw + x - left], y - y0, y1 - y0);
                out[(y - top) * bw + x - left] = blend(horizontal, vertical, 1, 2);
            }
        }
        dst.setPixels(out, 0, bw, left, top, bw, bh);
    }

    // The colour pos/len of the way from a to b.
    private static int blend(int a, int b, int pos, int len) {
        float t = len == 0 ? 0.5f : (float) pos / len;
        return Color.argb(Color.alpha(a) + Math.round((Color.alpha(b) - Color.alpha(a)) * t),
                Color.red(a) + Math.round((Color.red(b) - Color.red(a)) * t),
                Color.green(a) + Math.round((Color.green(b) - Color.green(a)) * t),
                Color.blue(a) + Math.round((Color.blue(b) - Color.blue(a)) * t));
    }

    /**
     * Puts dst back to the original, heals each kept tap with its own brush size in order (taps
     * outside the photo changed nothing, and are passed over), then smooths the skin at strength
     * smooth when applySmooth is set.
     */
    public synchronized void performUndoRedo(List<Point> points, List<Integer> brushes, @NonNull Bitmap dst, int smooth, boolean applySmooth) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (p.x >= 0 && p.y >= 0 && p.x < w && p.y < h) {
                heal(dst, dst, p.x, p.y, brushes.get(i));
            }
        }
        if (applySmooth) {
            applySkinSmoothning(dst.copy(Bitmap.Config.ARGB_8888, false), dst, smooth);
        }
    }

    /**
     * Writes src into dst, with a blur of src blended in on the skin: not at all at progress 0,
     * fully at MAX_SMOOTH. Without a mask dst just equals src.
     */
    public synchronized void applySkinSmoothning(@NonNull Bitmap src, @NonNull Bitmap dst, int progress) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (progress > 0 && skinMask != null && maskWidth == w && maskHeight == h) {
            int radius = Math.max(2, Math.min(w, h) / 60);
            int[] blurred = boxBlur(boxBlur(pixels, w, h, radius, true), w, h, radius, false);
            float strength = Math.min(1f, (float) progress / MAX_SMOOTH);
            for (int i = 0; i < pixels.length; i++) {
                if (skinMask[i]) {
                    pixels[i] = blend(pixels[i], blurred[i], Math.round(strength * 1000), 1000);
                }
            }
        }
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Mean of each pixel's run of 2 * radius + 1 neighbours along rows, or along columns.
    private static int[] boxBlur(int[] in, int w, int h, int radius, boolean rows) {
        int[] out = new int[in.length];
        int lines = rows ? h : w, length = rows ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[rows ? line * w + k : k * w + line];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[rows ? line * w + i : i * w + line] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }
}
