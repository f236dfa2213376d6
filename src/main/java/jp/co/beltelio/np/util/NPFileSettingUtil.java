/*
 * Builds the localized choice lists for print settings (paper size, orientation, color,
 * reservation-number type) and maps a saved index back to its display string. Every list is made
 * from string resource ids in the fixed arrays here, and the display methods index into the same
 * arrays, so the order of each array is part of what gets stored. The sizes and orientations
 * offered depend on a print-type code taken from PrintSettingInfo or on a file's extension. JPEG
 * types get all six sizes, text-like types the first four, and the rest five, with index 4 left
 * out.
 */
package jp.co.beltelio.np.util;

import android.content.Context;

import java.io.File;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.PrintSettingInfo;

public class NPFileSettingUtil {

    // サイズForファイル（サポート範囲内）
    private final static int[] JPEG_PRINT_SIZE = { R.string.printTypeA4, R.string.printTypeA3, R.string.printTypeB5,
            R.string.printTypeB4, R.string.printTypeL, R.string.printTypePostcard };

    // 方向（サポート範囲内）
    private final static int[] TEXT_AND_HTML_PRINT_DIRECTION = { R.string.printVertical, R.string.printHorizontal };

    // カラー設定
    private final static int[] PRINT_COLOR = { R.string.selectWhenPrint, R.string.printMultiColor,
            R.string.printBlackWhite };

    // 予約番号
    private final static int[] PRINT_RESERVE_NUMBER = { R.string.reserveTypeEnNumber, R.string.reserveTypeNumber };

    // 照合番号
    private final static int[] PRINT_VERIFY_NUMBER = { R.string.verifyNotSelected, R.string.verifySelected };

    /**
     * get print size according to different print type
     */
    public static String[] getPrintSize(PrintSettingInfo printSettingMode, Context context) {
        // Both printSettingMode and its file info must be non-null, or a NullPointerException is
        // thrown here.
        String printType = printSettingMode.getFileInfo().getPrintType();
        // Each comparison calls equals on the constant, so a null printType matches nothing and
        // gets the five-size list.
        if (NPConstants.JPEG_NUM.equals(printType)
                || NPConstants.JPG_NUM.equals(printType)
                || NPConstants.JPE_NUM.equals(printType)) {
            // All six sizes, in array order, so a position in this list equals the index that
            // getPrintSizeDisplay expects.
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]),
                    context.getString(JPEG_PRINT_SIZE[4]), context.getString(JPEG_PRINT_SIZE[5])};
        } else if (NPConstants.TXT_NUM.equals(printType)
                || NPConstants.MMS_TXT_MAIL_NUM.equals(printType)
                || NPConstants.PHONE_TXT_NUM.equals(printType)
                || NPConstants.HTML_MAIL_NUM.equals(printType)
                || NPConstants.URL_NUM.equals(printType)
                || NPConstants.HTM_NUM.equals(printType)
                || NPConstants.HTML_NUM.equals(printType)
        ) {
            // URL_NUM gets these four sizes here but only one orientation in getPrintDirection,
            // where it is not listed.
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]) };
        } else {
            // Index 4 is skipped, so position 4 in this list is JPEG_PRINT_SIZE[5], while
            // getPrintSizeDisplay(4) returns JPEG_PRINT_SIZE[4].
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]),
                    context.getString(JPEG_PRINT_SIZE[5]) };
        }
    }

    /**
     * get print direction according to different print type
     */
    public static String[] getPrintDirection(PrintSettingInfo printSettingMode, Context context) {
        String printType = printSettingMode.getFileInfo().getPrintType();
        // A null or unlisted printType falls through to the one-orientation list.
        if (NPConstants.TXT_NUM.equals(printType)
                || NPConstants.HTML_NUM.equals(printType)
                || NPConstants.HTM_NUM.equals(printType)
                || NPConstants.MMS_TXT_MAIL_NUM.equals(printType)
                || NPConstants.HTML_MAIL_NUM.equals(printType)
                || NPConstants.PHONE_TXT_NUM.equals(printType)
        ) {
            return new String[] { context.getString(TEXT_AND_HTML_PRINT_DIRECTION[0]),
                    context.getString(TEXT_AND_HTML_PRINT_DIRECTION[1]) };
        } else {
            // Only the first orientation is offered.
            return new String[] { context.getString(TEXT_AND_HTML_PRINT_DIRECTION[0])};
        }
    }

    public static String[] getFileTypeForSize(File uploadFile, Context context) {
        // Lowercased so that names such as "PHOTO.JPG" match; only the name is checked, not the
        // file's content.
        String fileName = uploadFile.getName().toLowerCase();
        if (fileName.endsWith(".jpeg")
                || fileName.endsWith(".jpe")
                || fileName.endsWith(".jpg")) {
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]),
                    context.getString(JPEG_PRINT_SIZE[4]), context.getString(JPEG_PRINT_SIZE[5])};
        } else {
            // The same five sizes as the last branch of getPrintSize, with index 4 left out.
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]),
                    context.getString(JPEG_PRINT_SIZE[5]) };
        }
    }

    public static String[] getFileTypeForWebPage(Context context) {
            // The same four sizes that getPrintSize offers for text, HTML and URL types.
            return new String[] { context.getString(JPEG_PRINT_SIZE[0]), context.getString(JPEG_PRINT_SIZE[1]),
                    context.getString(JPEG_PRINT_SIZE[2]), context.getString(JPEG_PRINT_SIZE[3]) };
    }

    public static String[] getFileTypeForPostcard(Context context) {
        // A one-entry list holding only the last size in the array.
        return new String[] { context.getString(JPEG_PRINT_SIZE[5]) };
    }

    public static String[] getFileTypeForDirection(File uploadFile, Context context) {
        String fileName = uploadFile.getName().toLowerCase();
        // Only these three extensions get both orientations; ".htm", for example, gets one.
        if (fileName.endsWith(".txt")
                || fileName.endsWith(".mail")
                || fileName.endsWith(".html")) {
            return new String[] { context.getString(TEXT_AND_HTML_PRINT_DIRECTION[0]),
                    context.getString(TEXT_AND_HTML_PRINT_DIRECTION[1]) };
        } else {
            return new String[] { context.getString(TEXT_AND_HTML_PRINT_DIRECTION[0])};
        }
    }

    public static String[] getTextDirection(Context context) {
        // Both orientations, whatever the file type.
        return new String[] { context.getString(TEXT_AND_HTML_PRINT_DIRECTION[0]),
                context.getString(TEXT_AND_HTML_PRINT_DIRECTION[1]) };
    }

    public static String[] getPrintColor(Context context) {
        // The three color choices in PRINT_COLOR order, matching the indices that
        // getPrintColorDisplay takes.
        return new String[] { context.getString(PRINT_COLOR[0]), context.getString(PRINT_COLOR[1]),
                context.getString(PRINT_COLOR[2]) };
    }

    public static String[] getPrintReserveNumber(Context context) {
        // The two choices in PRINT_RESERVE_NUMBER order, matching getPrintReserveNumberDisplay.
        return new String[] { context.getString(PRINT_RESERVE_NUMBER[0]), context.getString(PRINT_RESERVE_NUMBER[1]) };
    }

    private static String getStringById(int index, Context context, int[] valuesIds) {
        // The bounds check turns a negative or too-large index into an empty string rather than an
        // exception; for the six sizes, index 6 or -1 gives the empty result.
        if (index >= 0 && index < valuesIds.length) {
            return context.getString(valuesIds[index]);
        }else {
            return "";
        }
    }

    public static String getPrintSizeDisplay(int index, Context context) {
        // The index is read against the full six-entry JPEG_PRINT_SIZE array, whichever list it
        // was chosen from.
        return getStringById(index, context, JPEG_PRINT_SIZE);
    }

    public static String getPrintColorDisplay(int index, Context context) {
        return getStringById(index, context, PRINT_COLOR);
    }

    public static String getPrintReserveNumberDisplay(int index, Context context) {
        return getStringById(index, context, PRINT_RESERVE_NUMBER);
    }

    public static String getPrintVerifyNumberDisplay(int index, Context context) {
        // Only this display mapping uses PRINT_VERIFY_NUMBER; no method here builds a list from
        // it.
        return getStringById(index, context, PRINT_VERIFY_NUMBER);
    }
}
