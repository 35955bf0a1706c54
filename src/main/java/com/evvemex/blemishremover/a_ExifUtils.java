package com.evvemex.blemishremover;

import android.media.ExifInterface;
import android.text.TextUtils;

public class a_ExifUtils {

    private a_ExifUtils() {
    }

    /**
     * It recognizes what the image orientation needs according to EXIF data
     * and returns the angle required for further rotate
     *
     * @param imgPath the full path for the image file
     * @return the value of degrees that image was rotated according to the EXIF data
     */
    public static int getExifRotation(String imgPath) {
        // Returns 0 for a missing tag, an orientation other than the three plain rotations (flips
        // included), text that is not a number, or any read error.
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(rotationAmount)) {
                int rotationParam = Integer.parseInt(rotationAmount);
                switch (rotationParam) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        return 0;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

}
