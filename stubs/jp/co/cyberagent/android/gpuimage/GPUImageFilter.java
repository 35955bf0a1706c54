// Stand-in for GPUImage, which renders with OpenGL and is not served in the 1.x package the code
// imports: a filter works on one pixel at a time, in Java.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /**
     * Changes one pixel's red, green and blue, each from 0 to 1, in place. The plain filter leaves
     * them as they are.
     */
    public void filterPixel(float[] rgb) {
    }

    static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
