/*
 * Copies a raw resource into the file at targetPath, creating or overwriting it, in 1024-byte
 * chunks. Each stream is closed once the copy loop ends or fails, and any exception is rethrown,
 * so callers must handle Throwable.
 */
package com.evvemex.blemishremover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class a_FileUtils {
    @NonNull
    public static final void copyFileFromRawToOthers(@NonNull final Context context, @RawRes int id, @NonNull final String targetPath) throws Throwable {
        InputStream in = context.getResources().openRawResource(id);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                // read returns -1 at end of stream, which ends the loop; it can return 0 only for
                // an empty buffer, which this 1024-byte buffer never is.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            throw e;
        }

    }
}
