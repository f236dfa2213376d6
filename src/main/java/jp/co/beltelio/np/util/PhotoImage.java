/*
 * Reads a photo's size and writes a resized, padded or cropped JPEG copy of it. The constructor
 * decodes only the image bounds and keeps the width, height, orientation and long and short sides,
 * which isValid, getRatio and the encode methods use afterwards. encode resizes by the long side
 * and uses the native encoder when the native library loaded, and otherwise decodes with a
 * power-of-two sample size, scales the bitmap and compresses it at quality 100. encodeForMargin
 * and encodeForTrimming always pass their sizes, margins or crop rectangle to the native encoder.
 * The getBitmap overloads decode a sampled Bitmap from a path, file or stream and return null on
 * failure.
 */
package jp.co.beltelio.np.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoImage {
    public static final boolean DEBUG = false;

    private static final String TAG = "NPL.PhotoImage";

    /**
     * Result codes returned by the encode methods; RESULT_MEMORY_ERROR is also returned for decode
     * and compress failures.
     */
    public static final int RESULT_SUCCEEDED = 0;
    public static final int RESULT_MEMORY_ERROR = 1;
    public static final int RESULT_INVALID_ERROR = 2;

    /**
     * Set to true only when both library loads in the static block succeed; otherwise it stays
     * false and encode uses the Java decode path.
     */
    private static boolean mEnableNativeCode;
    private static final String JNI_LIBNAME = "PhotoImage-jni";

    static {
        try {
            // This library is loaded before the JNI library so that it is already present when the
            // JNI library loads.
            System.loadLibrary("gnustl_shared");

            System.loadLibrary(JNI_LIBNAME);
            mEnableNativeCode = true;
            Log.i(TAG, "lib" + JNI_LIBNAME + ".so loaded.");
        } catch (Throwable e) {
            Log.e(TAG, "System.loadLibrary(\"" + JNI_LIBNAME + "\") failed. " + e);
        }
    }

    private String mPath;
    private int mWidth;
    private int mHeight;
    private boolean mIsLandscape;

    /**
     * Holds the last bitmap that encode wrote, through the Java path only, for getEncodeSrcBitmap.
     */
    private Bitmap mEncodeSrcBitmap;

    private int mLongSide;
    private int mShortSide;

    public PhotoImage(String path) {
        mPath = path;
        // If the file cannot be opened, all sizes stay 0 and isValid returns false.
        InputStream ist = openInputStream(new File(mPath));
        if (ist == null) {
            return;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are decoded here, so no pixel memory is allocated; outWidth and
            // outHeight stay -1 if decoding fails, which isValid also rejects.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ist, null, opts);
            Log.i(TAG, "PhotoImage: w:" + opts.outWidth + " h:" + opts.outHeight);

            mWidth = opts.outWidth;
            mHeight = opts.outHeight;

            // A square image counts as landscape, so its width becomes the long side.
            mIsLandscape = (mWidth >= mHeight);

            if (mIsLandscape) {
                mLongSide = mWidth;
                mShortSide = mHeight;
            } else {
                mLongSide = mHeight;
                mShortSide = mWidth;
            }
        } finally {
            Util.close(ist);
        }
    }

    public boolean isValid() {
        return ((mWidth > 0) && (mHeight > 0));
    }

    public float getRatio() {
        float ratio = 0;
        if(mShortSide != 0) {
            // For a 4000x3000 image this gives 4000 / 3000, about 1.33; it is 0 when the short
            // side is 0.
            ratio = ((float) mLongSide) / mShortSide;
        }
        return ratio;
    }

    public int getLongSide() {
        return mLongSide;
    }

    public int getShortSide() {
        return mShortSide;
    }
    
    public int encode(File dest, int maxLongSide) {
        if (!isValid()) {
            return RESULT_INVALID_ERROR;
        }
    
        boolean needResize = false;
        int dstWidth = 0;
        int dstHeight = 0;
        float ratio;
    
        // Resizing happens only when a positive limit is given and the long side exceeds it; for a
        // 4000x3000 image with limit 1000 the ratio is 0.25.
        if (maxLongSide > 0 && mLongSide > maxLongSide) {
            ratio = ((float) maxLongSide) / mLongSide;
            needResize = true;
        } else {
            ratio = 1;
        }
    
        if (needResize) {
            // With ratio 0.25 a 4000x3000 image becomes 1000x750; without a resize both stay 0 for
            // the native call.
            dstWidth = (int) (mWidth * ratio);
            dstHeight = (int) (mHeight * ratio);
            // The shorter target side is moved by one pixel when the truncated ratio is above 1.5
            // or below 1.3; 1000/750 is about 1.33, so that example is not changed.
            if (dstHeight > dstWidth) {
                if (dstHeight / ((float) dstWidth) > 1.5) {
                    dstWidth++;
                } else if (dstHeight / ((float) dstWidth) < 1.3) {
                    dstWidth--;
                }
            } else {
                if (dstWidth / ((float) dstHeight) > 1.5) {
                    dstHeight++;
                } else if (dstWidth / ((float) dstHeight) < 1.3) {
                    dstHeight--;
                }
            }
        }
    
        if (mEnableNativeCode) {
            if (mPath == null) {
                return RESULT_INVALID_ERROR;
            }
            // Margins and crop values are all 0, so the native encoder only resizes, or keeps the
            // size when dstWidth and dstHeight are 0.
            return nativeEncodeWrapper(mPath, dest.getPath(),
                    dstWidth, dstHeight, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        int inSampleSize = 1;
        if (needResize) {
            int longSide = mLongSide;
            inSampleSize = 1;
            // Finds the first power of two at which the limit reaches the long side, then halves
            // it so the decoded image stays larger than the limit: for long side 4000 and limit
            // 1000 the loop stops at 4 and the result is 2, giving a 2000-pixel decode.
            while (maxLongSide * inSampleSize < longSide) {
                inSampleSize <<= 1;
            }
            if (inSampleSize > 1) {
                inSampleSize >>= 1;
            }
        }
        Bitmap bitmap = getBitmap(mPath, inSampleSize);
        if (bitmap == null) {
            return RESULT_MEMORY_ERROR;
        }
        if (needResize) {
            // Scales the sampled bitmap to the exact target size computed above.
            bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        }
        mEncodeSrcBitmap = bitmap;
        return compress(mEncodeSrcBitmap, dest, 100) ? RESULT_SUCCEEDED : RESULT_MEMORY_ERROR;
    }

    public int encodeForMargin(File dest, int maxSide) {
        if (!isValid()) {
            return RESULT_INVALID_ERROR;
        }
    
        // The short side is stretched by 1.4 to get the padded long side; for 3000x2500 this is
        // 3500.
        int shortSideToFit = (int) (mShortSide * 1.4f);
        boolean needResize = false;
        int dstWidth = 0;
        int dstHeight = 0;
        float ratio;
    
        if (maxSide > 0 && shortSideToFit > maxSide) {
            // With that 3500 and maxSide 1750 the ratio is 0.5, giving a 1750x1250 target for the
            // landscape case.
            ratio = maxSide / (float) shortSideToFit;
            needResize = true;
        } else {
            ratio = 1;
        }
    
        if (needResize) {
            if (mIsLandscape) {
                dstWidth = (int) (shortSideToFit * ratio);
                dstHeight = (int) (mHeight * ratio);
            } else {
                dstWidth = (int) (mWidth * ratio);
                dstHeight = (int) (shortSideToFit * ratio);
            }
        }
    
        int margin_top = 0;
        int margin_bottom = 0;
        int margin_left = 0;
        int margin_right = 0;
    
        if (mIsLandscape) {
            // For 3000x2500 the 500 extra pixels split into 250 left and 250 right; with an odd
            // difference such as 5, left gets 2 and right gets 3.
            margin_left = (shortSideToFit - mWidth) / 2;
            margin_right = shortSideToFit - mWidth - margin_left;
        } else {
            margin_top = (shortSideToFit - mHeight) / 2;
            margin_bottom = shortSideToFit - mHeight - margin_top;
        }
    
        if (mPath == null) {
            return RESULT_INVALID_ERROR;
        }
        // Unlike encode, this goes straight to the native encoder without checking
        // mEnableNativeCode.
        return nativeEncodeWrapper(mPath, dest.getPath(), dstWidth, dstHeight,
                margin_top, margin_bottom, margin_left, margin_right,
                0, 0, 0, 0);
    }

    public int encodeForTrimming(File dest, int maxSide, int crop_x, int crop_y, int crop_width, int crop_height) {
        if (!isValid()) {
            return RESULT_INVALID_ERROR;
        }
    
        // Target sizing is the same as in encodeForMargin; the crop rectangle is passed through
        // unchanged, and the margins are 0.
        int shortSideToFit = (int) (mShortSide * 1.4f);
        boolean needResize = false;
        int dstWidth = 0;
        int dstHeight = 0;
        float ratio;
    
        if (maxSide > 0 && shortSideToFit > maxSide) {
            ratio = maxSide / (float) shortSideToFit;
            needResize = true;
        } else {
            ratio = 1;
        }
    
        if (needResize) {
            if (mIsLandscape) {
                dstWidth = (int) (shortSideToFit * ratio);
                dstHeight = (int) (mHeight * ratio);
            } else {
                dstWidth = (int) (mWidth * ratio);
                dstHeight = (int) (shortSideToFit * ratio);
            }
        }
    
        if (mPath == null) {
            return RESULT_INVALID_ERROR;
        }
        return nativeEncodeWrapper(mPath, dest.getPath(), dstWidth, dstHeight,
                0, 0, 0, 0,
                crop_x, crop_y, crop_width, crop_height);
    }
    
    public Bitmap getEncodeSrcBitmap() {
        return mEncodeSrcBitmap;
    }

    public Bitmap getBitmap(int reqLongSide) {
        if (!isValid()) {
            return null;
        }

        // The sample size is computed against the stored short side, even though the parameter is
        // named reqLongSide.
        int inSampleSize = getSampleSize(reqLongSide, mShortSide);

        return getBitmap(mPath, inSampleSize);
    }

    private Bitmap getBitmap(String path, int inSampleSize) {
        InputStream ist = openInputStream(new File(path));
        if (ist == null) {
            return null;
        }
        try {
            return getBitmap(ist, inSampleSize);
        } finally {
            Util.close(ist);
        }
    }

    /**
     * Makes two passes over the file: a bounds-only decode to find the short side, then a new
     * stream for the sampled decode, because the first decode has already read the stream.
     */
    public static Bitmap getBitmap(File file, int reqShortSide) {
        int inSampleSize;
        InputStream ist = openInputStream(file);
        if (ist == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ist, null, opts);
            Log.i(TAG, "getBitmap: w:" + opts.outWidth + " h:" + opts.outHeight);

            boolean isLandscape = (opts.outWidth >= opts.outHeight);

            int shortSide;
            if (isLandscape) {
                shortSide = opts.outHeight;
            } else {
                shortSide = opts.outWidth;
            }

            // For reqShortSide 500 and a short side of 3000 this gives 4, so the decoded short
            // side is 750.
            inSampleSize = getSampleSize(reqShortSide, shortSide);
        } finally {
            Util.close(ist);
        }

        ist = openInputStream(file);

        try {
            return getBitmap(ist, inSampleSize);
        } finally {
            Util.close(ist);
        }
    }

    private int nativeEncodeWrapper(String src_path, String dst_path,
                                  int dst_width, int dst_height,
                                  int margin_top, int margin_bottom, int margin_left, int margin_right,
                                  int crop_xs, int crop_ys, int crop_width, int crop_height) {
        Log.i(TAG, "nativeEncode" + " srcPath: " + src_path + ", dstPath: " + dst_path
                + ", dstWidth: " + dst_width + ", dstHeight: " + dst_height
                + ", margin_top: " + margin_top + ", margin_bottom: " + margin_bottom
                + ", margin_left: " + margin_left + ", margin_right: " + margin_right
                + ", crop_xs: " + crop_xs + ", crop_ys: " + crop_ys
                + ", crop_width: " + crop_width + ", crop_height: " + crop_height);
        // The arguments are passed through unchanged after being logged.
        return nativeEncode(src_path, dst_path, dst_width, dst_height, margin_top, margin_bottom,
                margin_left, margin_right, crop_xs, crop_ys, crop_width, crop_height);
    }

    /**
     * Bitmap#compress() を呼び出し、JPEG 画像を書き出す。
     * @return 成功したとき true
     */
    private static boolean compress(Bitmap bitmap, File outputFile, int quality) {
        OutputStream ost;
        try {
            ost = new BufferedOutputStream(new FileOutputStream(outputFile));
        } catch (Exception e) {
            Log.e(TAG, "new FileOutputStream(" + outputFile + ") failed. " + e);
            return false;
        }

        try {
            // JPEG is always used; a false return from compress is logged and reported as failure.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ost);
            if (!ok) {
                Log.e(TAG, "bitmap.compress() returns false.");
                return false;
            }

            try {
                // Flushed explicitly so that a write error from the buffer shows up as failure
                // instead of being lost on close.
                ost.flush();
            } catch (Exception e) {
                Log.e(TAG, "ost.flush() failed. " + e);
                return false;
            }
        } finally {
            // Closed on every path, including after a failed compress or flush.
            Util.close(ost);
        }

        return true;
    }

    /**
     * Same as the path overload, but reads the image through a ContentResolver.
     */
    private static Bitmap getBitmap(ContentResolver cr, Uri uri, int inSampleSize) {
        InputStream ist = openInputStream(cr, uri);
        if (ist == null) {
            return null;
        }
        try {
            return getBitmap(ist, inSampleSize);
        } finally {
            Util.close(ist);
        }
    }

    private static Bitmap getBitmap(InputStream ist, int inSampleSize) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The decoder shrinks each side by this factor; 1 means full size.
            opts.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(ist, null, opts);
        } catch (Exception e) {
            Log.e(TAG, "BitmapFactory.decodeStream() failed. " + e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "BitmapFactory.decodeStream() failed. " + e);
            return null;
        }
    }

    private static InputStream openInputStream(ContentResolver cr, Uri uri) {
        try {
            return cr.openInputStream(uri);
        } catch (Exception e) {
            Log.e(TAG, "openInputStream(" + uri + ") failed. " + e);
            return null;
        }
    }

    private static InputStream openInputStream(File file) {
        try {
            // Buffered because BitmapFactory reads the stream in small pieces; any opening failure
            // is logged and gives null.
            return new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            Log.e(TAG, "new FileInputStream(" + file + ") failed. " + e);
            return null;
        }
    }

    /*
     * 横長の写真の場合には、true を返す。
     */
    public boolean isLandscape() {
        return mIsLandscape;
    }

    private static int getSampleSize(int reqLongSide, int imageLongSide) {
        int inSampleSize = 1;
        // Doubles until the requested size times the factor reaches the image size, then steps
        // back one power so the decoded size stays above the request; for 500 and 3000 it stops at
        // 8 and returns 4.
        while (reqLongSide * inSampleSize < imageLongSide) {
            inSampleSize <<= 1;
        }
        if (inSampleSize > 1) {
            inSampleSize >>= 1;
        }
        return inSampleSize;
    }

    // src_path: 変換する写真のパス
    // dst_path: 変換済み写真の出力先
    private static native int nativeEncode(String src_path, String dst_path,
                                           int dst_width, int dst_height,
                                           int margin_top, int margin_bottom, int margin_left, int margin_right,
                                           int crop_xs, int crop_ys, int crop_width, int crop_height);

}
