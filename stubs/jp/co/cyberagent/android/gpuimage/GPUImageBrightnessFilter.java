// Stand-in for GPUImage's brightness filter: the amount, from -1 to 1, is added to each colour.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public void filterPixel(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
