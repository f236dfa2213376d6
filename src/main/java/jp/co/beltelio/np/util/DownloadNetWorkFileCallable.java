/*
 * Copies the content behind a picked Uri into the app's private UploadContentActivity directory
 * and reports the outcome as a DownloadNetworkFileResult. call reads a first block to reject files
 * shorter than four bytes. It then picks the file name in one of three ways: a resolvable local
 * file's own name, the last segment of a Uri that ends in a supported extension, or NPS_ plus a
 * timestamp plus an extension taken from the MIME type or the leading bytes. The path is confirmed
 * to sit directly in that directory before the data is written. Each failure becomes a
 * SAVE_STATUS_FAIL result with a localized message.
 */
package jp.co.beltelio.np.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.beltelio.np.activity.AddSelectFileActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;

/**
 * pdf、images、docs等を判断し、bmp在がないフォーマットimageのダウンロードcallableクラスです.
 */
public class DownloadNetWorkFileCallable implements Callable<DownloadNetworkFileResult> {

    // URI
    private Uri uri;
    // AddSelectFileActivity
    private AddSelectFileActivity activity;

    // NPSがサポートしているimageのタイプ
    private static final Map<String, String> NPS_SUPPORTED_IMAGE_TYPES = new HashMap<>();
    static {
        // Keys are the first four bytes as eight uppercase hex digits, compared by getImageType;
        // values are the extension given to the saved file.
        NPS_SUPPORTED_IMAGE_TYPES.put("504B0304", ".xps");
        NPS_SUPPORTED_IMAGE_TYPES.put("600E8201", ".xdw");
    }

    /**
     * The activity supplies the content resolver, the private directory and the message strings
     * used throughout call.
     */
    public DownloadNetWorkFileCallable(Uri uri, AddSelectFileActivity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    /**
     * pdf、images、docs等を判断し、ダウンロードおよびローカルにセーブするメソッドです.
     * ネットワークから取れないNPSがサポートするファイルのタイプ画像をダウンロードし、ローカルディレクトリ内にセーブします.
     * @return ファイルパス
     */
    @Override
    public DownloadNetworkFileResult call() {
        // These are declared outside the try so the finally block can close whichever streams were
        // opened.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Uriより、ファイルの指定したFileDescriptorを開いて返します.
            ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver()
                                              .openFileDescriptor(uri, "r");
            // The stream owns the descriptor, so closing bis below also closes it.
            bis = new BufferedInputStream(new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor));
            byte[] buf = new byte[1024];
            // Only this first read is checked against the size limit; an empty file returns -1,
            // which also falls below 4.
            int length = bis.read(buf);
            // 空のファイルを選択した場合
            if (length < 4) {
                return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                        activity.getString(R.string.NOT_SUPPORT_FILE_ERROR), null);
            }
            // 画像のタイプ
            String type;
            String path;
            // ローカルUriよりファイルパスが取得して値が存在する場合
            String filePath = NPFileUtil.getFilePathByUri(activity, uri);
            // Branch one: a resolvable file path lends only its file name, and the bytes are still
            // copied from the Uri stream.
            if (null != filePath && !filePath.isEmpty()) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                            activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
                }
                String fileName = file.getName();
                path = getTempLocalFilePath(fileName);
            } else if (isFileFormatSuffix(uri)) {
                path = getTempLocalFilePath(uri);
            } else {
                ContentResolver cr = activity.getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // Branch three: the extension comes from the MIME type the resolver reports, and a
                // leading dot is added so it matches the suffix checks.
                type = mime.getExtensionFromMimeType(cr.getType(uri));
                if (type != null && !type.startsWith(".")) {
                    type = "." + type;
                }
                // zip, jar　ファイルの場合
                if (isNoSupportFileFormatSuffix(type)) {
                    return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                            activity.getString(R.string.NOT_SUPPORT_FILE_ERROR), null);
                }
                // A non-null extension outside the String list is replaced by the one matched from
                // the leading bytes, or by null. That list lacks .xps and .xdw, so those two are
                // settled by signature. A null extension skips this step and fails just below.
                if (type != null && !isFileFormatSuffix(type)) {
                    type = getImageType(buf);
                }
                if (type == null) {
                    return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                            activity.getString(R.string.NOT_SUPPORT_FILE_ERROR), null);
                }
                path = getNetWorkImagePath(type);
            }
            // This check applies to all three branches before any file is opened for writing. A
            // name outside the directory raises an IOException, which the catch reports as a
            // connection failure.
            requireInUploadDirectory(path);
            // FileOutputStream creates the file, or truncates an existing file of the same name.
            bos = new BufferedOutputStream(new FileOutputStream(path));
            // The size check already consumed the first block, so it is written here before the
            // loop copies the rest.
            bos.write(buf, 0, length);
            while ((length = bis.read(buf)) != -1) {
                bos.write(buf, 0 , length);
            }

            return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_SUCCESS, null, path);
        } catch (IOException e) {
            return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                    activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                // A return inside finally replaces the result already chosen in try or catch, so a
                // failed close turns even a finished copy into SAVE_STATUS_FAIL.
                return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                        activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
            }
        }
    }

    /**
     * 保存先のファイルパスがアップロード用ディレクトリの直下にあることを確認するメソッドです.
     * @param path 保存先のファイルパス
     * @throws IOException ディレクトリの直下にない場合
     */
    private void requireInUploadDirectory(String path) throws IOException {
        // Both paths are made canonical so that segments such as .. and symbolic links are
        // resolved before the comparison; for example, a name of ../x resolves to the directory's
        // parent and is refused.
        File directory = activity.getDir("UploadContentActivity", Context.MODE_PRIVATE).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!directory.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + path);
        }
    }

    /**
     * ファイルのタイプを処理するメソッドです.
     * @param imgData ファイル読込の1024個の1バイドのバックオフ
     * @return ファイルのタイプ
     */
    private String getImageType(byte[] imgData){
        String imgType = null;

        // Only the first four bytes are compared, and the size check in call ensures they were
        // read. For example, bytes 60 0E 82 01 become 600E8201, which maps to .xdw.
        String data = bytesToHexString(imgData, 4);

        // NPSがサポートするサポートファイル
        Set<String> supportedTypes = NPS_SUPPORTED_IMAGE_TYPES.keySet();
        // Both keys are eight characters and data is exactly eight, so at most one key can match
        // and HashMap iteration order does not matter.
        for (String type : supportedTypes) {
            if (data.startsWith(type)) {
                imgType = NPS_SUPPORTED_IMAGE_TYPES.get(type);
                return imgType;
            }
        }

        return imgType;
    }

    /**
     * Byte列を16進数符号に変換します.
     * @param src バイト列
     * @param length 変換するバイト数
     * @return 16進数符号
     */
    private String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF keeps a negative byte positive: 0x82 becomes 130 and prints as 82,
            // not as a sign-extended value.
            int b1 = src[i] & 0xFF;
            String hex = Integer.toHexString(b1).toUpperCase();
            // A single-digit value gets a leading zero so every byte takes two characters; for
            // example, 0x03 gives 03.
            if (hex.length() < 2) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * ネットワークより取得した pdf、images、xps等ファイルを指定されたディレクトリ内にセーブするメソッドです.
     * @param suffix ファイルのタイプ
     * @return ファイルのパス
     */
    private String getNetWorkImagePath(String suffix){
        // The timestamp has one-second resolution, so two saves with the same suffix in the same
        // second produce the same file name.
        File directory = activity.getDir("UploadContentActivity", Context.MODE_PRIVATE);
        String currentTime = DateManager.formatCurrentTimeToyyyyMMddHHmmss();
        String fileName = "NPS_" + currentTime + suffix;
        return directory + File.separator + fileName;
    }

    /**
     * 選択されたファイルパスとnameを取得するメソッドです.
     * @param uri 選択されたファイルUri
     * @return ファイルのパス
     */
    private String getTempLocalFilePath(Uri uri) {
        // Takes everything after the last slash of the Uri path. A path with no slash is used
        // whole, because lastIndexOf returns -1.
        return activity.getDir("UploadContentActivity", Context.MODE_PRIVATE) + File.separator +
                uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
    }

    /**
     * 選択されたファイルnameを取得するメソッドです.
     * @param name 選択されたファイル名
     * @return ファイルのパス
     */
    private String getTempLocalFilePath(String name) {
        return activity.getDir("UploadContentActivity", Context.MODE_PRIVATE) + File.separator +
                name;
    }

    /**
     * 選択されたファイルのタイプをチェックするメソッドです.
     * @param name 選択されたファイル名
     * @return 対応する拡張子の場合true
     */
    private boolean isFileFormatSuffix(Uri name) {
        // Compares against the whole Uri string, ignoring case, so any text after the extension,
        // such as a query, prevents a match.
        return name.toString().toLowerCase().endsWith(".jpg")
                || name.toString().toLowerCase().endsWith(".jpe")
                || name.toString().toLowerCase().endsWith(".jpeg")
                || name.toString().toLowerCase().endsWith(".png")
                || name.toString().toLowerCase().endsWith(".pdf")
                || name.toString().toLowerCase().endsWith(".xps")
                || name.toString().toLowerCase().endsWith(".tif")
                || name.toString().toLowerCase().endsWith(".tiff")
                || name.toString().toLowerCase().endsWith(".doc")
                || name.toString().toLowerCase().endsWith(".docx")
                || name.toString().toLowerCase().endsWith(".ppt")
                || name.toString().toLowerCase().endsWith(".pptx")
                || name.toString().toLowerCase().endsWith(".xls")
                || name.toString().toLowerCase().endsWith(".xlsx")
                || name.toString().toLowerCase().endsWith(".xdw");
    }

    /**
     * Applied to MIME-derived extensions; unlike the Uri overload, it leaves out .xps and .xdw.
     */
    private boolean isFileFormatSuffix(String name) {
        return name.toLowerCase().endsWith(".jpg")
                || name.toLowerCase().endsWith(".jpe")
                || name.toLowerCase().endsWith(".jpeg")
                || name.toLowerCase().endsWith(".png")
                || name.toLowerCase().endsWith(".pdf")
                || name.toLowerCase().endsWith(".tif")
                || name.toLowerCase().endsWith(".tiff")
                || name.toLowerCase().endsWith(".doc")
                || name.toLowerCase().endsWith(".docx")
                || name.toLowerCase().endsWith(".ppt")
                || name.toLowerCase().endsWith(".pptx")
                || name.toLowerCase().endsWith(".xls")
                || name.toLowerCase().endsWith(".xlsx");
    }

    private boolean isNoSupportFileFormatSuffix(String name) {
        // Returns false for null and leaves that case to the null check in call.
        return name != null && (name.toLowerCase().endsWith(".zip")
                || name.toLowerCase().endsWith(".jar"));
    }
}
