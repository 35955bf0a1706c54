/*
 * Builds one of three GPUImage filters from a FilterType. FilterAdjuster wraps a filter and sets
 * its one parameter from a percentage by linear mapping. adjust picks the setter by the filter's
 * runtime class, so a filter of any other class is left unchanged. createFilterForType does not
 * use its context.
 */
package com.evvemex.demo;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Creates the sticker filters by type and sets their strength from a 0 to 100 percentage.
 */
public class a_GPUImageFilterTools {

    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            default:
                // Every FilterType constant has a case, so this branch runs only if a constant is
                // added to the enum without a case here.
                throw new IllegalStateException("No filter of type " + type);
        }
    }

    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION
    }

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Maps 0 to 100 onto the filter's range: contrast and saturation 0 to 2, brightness -1 to 1,
         * so 50 leaves the colours as they are.
         */
        public void adjust(final int percentage) {
            // Percentages are not clamped: 150 gives a contrast of 3, and -50 gives a brightness
            // of -2.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            }
        }

        private float range(final int percentage, final float start, final float end) {
            // Linear map from 0 to 100 onto start to end. For example, 25 with -1 to 1 gives 2 *
            // 25 / 100 - 1 = -0.5.
            return (end - start) * percentage / 100f + start;
        }
    }
}
