// Stand-in for GPUImage, which renders with OpenGL: the filter is applied to each pixel in Java.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void requestRender() {
    }

    /**
     * Returns a new bitmap: the given one with the filter applied, alpha kept.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            rgb[0] = Color.red(c) / 255f;
            rgb[1] = Color.green(c) / 255f;
            rgb[2] = Color.blue(c) / 255f;
            filter.filterPixel(rgb);
            pixels[i] = Color.argb(Color.alpha(c), Math.round(GPUImageFilter.clamp(rgb[0]) * 255),
                    Math.round(GPUImageFilter.clamp(rgb[1]) * 255), Math.round(GPUImageFilter.clamp(rgb[2]) * 255));
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
