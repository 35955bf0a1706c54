package com.evvemex.blemishremover;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class a_ImageUtils {

    private a_ImageUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the picked image, sampled down by powers of two while its longer side stays at least
     * maxSize, then scaled so that the longer side is at most maxSize, and turned upright by the
     * EXIF orientation of its file.
     *
     * @param imageUri a content:// or file:// Uri
     */
    public static Bitmap getResampleImageBitmap(Uri imageUri, Context context, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(imageUri, context, options);
        int longer = Math.max(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(imageUri, context, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imageUri);
        }

        Matrix matrix = new Matrix();
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        String path = getPath(imageUri, context);
        matrix.postRotate(path == null ? 0 : a_ExifUtils.getExifRotation(path));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(Uri imageUri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    // The file behind the Uri, or null when the provider names none.
    private static String getPath(Uri imageUri, Context context) {
        if ("file".equals(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The bitmap scaled to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        int[] sizes = getResizeDim(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return Bitmap.createScaledBitmap(bitmap, sizes[0], sizes[1], true);
    }

    /**
     * {width, height} of width x height scaled, up or down, to fit inside maxWidth x maxHeight.
     * For example, 1000x500 in 400x400 gives 400x200.
     */
    public static int[] getResizeDim(int width, int height, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }
}
