// Stand-in for GPUImage: filters applied one after the other, each result clamped to 0..1.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void filterPixel(float[] rgb) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixel(rgb);
            for (int i = 0; i < 3; i++) {
                rgb[i] = clamp(rgb[i]);
            }
        }
    }
}
