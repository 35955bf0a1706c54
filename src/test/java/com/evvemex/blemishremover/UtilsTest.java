/*
 * Tests two utilities. a_ExifUtils.getExifRotation is checked on a JPEG whose orientation tag is
 * rewritten for each case, and on a missing file. a_FileUtils.copyFileFromRawToOthers is checked
 * by comparing the copy byte for byte with a platform raw resource, then by requiring an
 * IOException for a target that cannot be opened and for one whose write fails.
 */
package com.evvemex.blemishremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The two utilities: the EXIF rotation the import reads, and the raw resource copy. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exifRotationFollowsTheOrientationTag() throws Exception {
        // A small JPEG in the cache directory, written without any orientation tag.
        File file = TestSupport.save(TestSupport.face(40, 30, new int[0][]), new File(context.getCacheDir(), "exif.jpg"));
        assertEquals("no tag", 0, a_ExifUtils.getExifRotation(file.getPath()));
        // Each pair maps a tag value to the degrees expected back. The normal and horizontal-flip
        // tags both give 0, because only the three turns count as rotation.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            // The file is re-opened for each case, so each tag is written and saved on its own
            // before being read back.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals("orientation " + c[0], c[1], a_ExifUtils.getExifRotation(file.getPath()));
        }
        // A missing file gives 0 rather than throwing.
        assertEquals("no file", 0, a_ExifUtils.getExifRotation(new File(context.getCacheDir(), "none.jpg").getPath()));
    }

    @Test
    public void copiesRawResourceByteForByte() throws Throwable {
        File target = new File(context.getCacheDir(), "copy.png");
        // A platform raw resource serves as a ready, non-empty source.
        a_FileUtils.copyFileFromRawToOthers(context, android.R.raw.loaderror, target.getPath());
        try (InputStream in = context.getResources().openRawResource(android.R.raw.loaderror)) {
            byte[] expected = in.readAllBytes();
            assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
            // Guards against an empty resource, which would make the byte comparison pass for
            // nothing.
            assertEquals(true, expected.length > 0);
        }
        // A target that can't be opened, or a write that fails midway (a full disk), is an error.
        assertThrows(IOException.class, () -> a_FileUtils.copyFileFromRawToOthers(context, android.R.raw.loaderror, new File(target, "none.png").getPath()));
        // On Linux, writes to /dev/full fail with a no-space error, which stands in for a full
        // disk.
        assertThrows(IOException.class, () -> a_FileUtils.copyFileFromRawToOthers(context, android.R.raw.loaderror, "/dev/full"));
    }
}
