/*
 * Downscales large JPEG images before upload and clears the app's files directory afterwards.
 * resizeImage decodes the file. When the longer side exceeds 1600 pixels, it writes a scaled copy
 * at JPEG quality 90 into getFilesDir, named by the current time. The copy is returned only when
 * it is larger than 300 KB; otherwise it is deleted and the original is returned.
 * removeResizedFile deletes the directory's entries, including those copies.
 */
package jp.co.beltelio.np.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.util.NPFileUtil;

public class ImageHandler {

    private static final float RESIZE_SCALE = 1600.0f;
    private static final float RESIZE_TO_SMALL_SCALE = 1.0f;
    private static final int QUALITY = 90;
    private static final int RESIZE_IMAGE_FILE_SIZE = 300 * 1024;
    private static final String TEMP_JPEG_SUFFIX = ".jpeg";

    /**
     * Non-JPEG files, files that fail to decode and images that run out of memory all come back
     * unchanged as the original File.
     */
    public static File resizeImage(NPActivity activity, File file) throws IOException {
        Bitmap result = null;
        File resultFile = file;
        if (!NPFileUtil.isJpeg(file)) {
            return resultFile;
        }
        try {
            result = BitmapFactory.decodeFile(file.getPath());
            if (result == null) {
                return resultFile;
            }
            int x = result.getWidth();
            int y = result.getHeight();
            int maxLen = x > y ? x : y;
            // Scaling keeps the aspect ratio: a 4000x3000 image gives scale 0.4 and a 1600x1200
            // copy, while an image whose longer side is 1600 or less is not resized.
            if (maxLen > RESIZE_SCALE) {
                float scale = RESIZE_SCALE / maxLen;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The last argument is always true, so the scaled bitmap is filtered.
                Bitmap resized = Bitmap.createBitmap(result, 0, 0, x, y, matrix, RESIZE_TO_SMALL_SCALE > 0);
                File fileDir = activity.getFilesDir();
                File tempFile = new File(fileDir, System.currentTimeMillis() + TEMP_JPEG_SUFFIX);
                if (tempFile != null) {
                    OutputStream out = null;
                    try {
                        tempFile.createNewFile();
                        out = new FileOutputStream(tempFile);
                        resized.compress(Bitmap.CompressFormat.JPEG,
                                QUALITY, out);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                        }
                        if (resized != null) {
                            resized.recycle();
                        }
                    }
                    // 300 * 1024 = 307200 bytes; a copy of that size or smaller is removed and the
                    // original is kept.
                    if(RESIZE_IMAGE_FILE_SIZE >= tempFile.length()) {
                        tempFile.delete();
                    } else {
                        resultFile = tempFile;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        } finally {
            if (result != null) {
                result.recycle();
            }
        }
        return resultFile;
    }

    /**
     * Deletes every entry of getFilesDir, not only resized copies, and ignores failures.
     */
    public static void removeResizedFile(Context context) {
        File fileDir = context.getFilesDir();
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
    }
}
