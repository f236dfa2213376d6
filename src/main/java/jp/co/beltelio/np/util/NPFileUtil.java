/*
 * Utility routines for files and content Uris: a byte-by-byte comparison of two files, extension
 * checks for JPEG and other image names, clearing the files in a private app directory, and
 * turning a file or content Uri into a filesystem path. getFilePathByUri picks a branch first by
 * Uri scheme and then by document-provider authority. Some branches build the path directly from
 * the document id, while the others call getDataColumn, which asks the ContentResolver for the
 * "_data" column. Every method is static and no state is shared between calls.
 */
package jp.co.beltelio.np.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class NPFileUtil {

	/**
	 * Authority strings that the three isXxxDocument helpers compare with the Uri's authority to
	 * choose a branch in getFilePathByUri.
	 */
	private final static String EXTERNALSTORAGE = "com.android.externalstorage.documents";
	private final static String DOWNLOADS = "com.android.providers.downloads.documents";
	private final static String MEDIA = "com.android.providers.media.documents";
	
	/**
	 * Number of bytes compareFile reads from each file per loop pass.
	 */
	private static final int READ_SIZE = 1024;	
	
    /**
     * ファイルの内容が同じかどうかを返す
     *
     * @param file1 ファイル1
     * @param file2 ファイル2
     * @return ファイルの内容が同じかどうか
     */
    public static boolean compareFile(File file1, File file2) {
        // Starts true and is cleared only by a mismatch or an IOException, so two empty files
        // compare as equal.
        boolean isMatched = true;

        InputStream fin1 = null;
        InputStream fin2 = null;
        try {
        	fin1 = new FileInputStream(file1);
            fin2 = new FileInputStream(file2);
            byte[] buf1 = new byte[READ_SIZE];
            byte[] buf2 = new byte[READ_SIZE];
            while (true) {
                int size1 = fin1.read(buf1);
                int size2 = fin2.read(buf2);
                // Different byte counts from the same read step count as a mismatch, which also
                // covers files of different length.
                if (size1 != size2) {
                    isMatched = false;
                    break;
                }
                // Equal counts of -1 mean both streams reached the end together with no mismatch
                // found.
                if (size1 <= 0) {
                    break;
                }
                for (int idx = 0; idx < size1; idx++) {
                    if (buf1[idx] != buf2[idx]) {
                        isMatched = false;
                        break;
                    }
                }
                if (!isMatched) {
                    break;
                }
            }
        } catch (IOException e) {
            // A failure to open or read either file is reported as "not the same".
            isMatched = false;
        } finally {
            // Both streams are closed on every path; closeInputStream ignores nulls, so a failed
            // open of file2 still closes file1.
            closeInputStream(fin1);
            closeInputStream(fin2);
        }

        return isMatched;
    }

    /**
     * InputStream を閉じる
     *
     * @param inputStream InputStream
     */
    private static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // 何もしない
            }
        }
    }
    /**
     * JPEGファイルかどうかを返す
     *
     * @param file ファイル
     * @return JPEGファイルのときtrue
     */
	public static boolean isJpeg(File file) {
		if (file == null) {
			return false;
		}
		// Lower-cased first so that names such as "A.JPG" also match.
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".jpe");
	}

    /**
     * ファイル名から画像ファイルかどうかを返す
     *
     * @param name ファイル名
     * @return 画像ファイルのときtrue
     */
	public static boolean isPicture(String name) {
		if (name == null) {
			return false;
		}
		name = name.toLowerCase();
		return name.endsWith(".png")
				|| name.endsWith(".jpeg")
				|| name.endsWith(".jpg")
				|| name.endsWith(".gif")
				|| name.endsWith(".bmp")
				|| name.endsWith(".jpe")
				|| name.endsWith(".tif")
				|| name.endsWith(".tiff")
				;
	}

    /**
     * 一時ファイルを削除する
     *
     * @param context Context
     * @param dirName ディレクトリ名
     */
	public static void deleteTempFiles(Context context, String dirName) {
		// Context.getDir returns the app-private directory with this name and creates it if
		// needed.
		File dir = context.getDir(dirName, Context.MODE_PRIVATE);
		if (dir == null || !dir.exists()) {
			return;
		}
		// Only direct children are listed, and File.delete does not remove a directory that still
		// has files in it.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				// The boolean result of delete is ignored, so a file that cannot be removed is
				// skipped without notice.
				file.delete();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Returns a boxed Boolean, which is unboxed when used in the if conditions below.
	 */
	private static Boolean isExternalStorageDocument(Uri uri) {
	    return EXTERNALSTORAGE.equals(uri.getAuthority());
	}
	private static Boolean isDownloadsDocument(Uri uri) {
	    return DOWNLOADS.equals(uri.getAuthority());
	}
	private static Boolean isMediaDocument(Uri uri) {
	    return MEDIA.equals(uri.getAuthority());
    }
	/*
	**  Uriから filePathを得る
	*/
	public static String getFilePathByUri (Activity activity, Uri uri) {

	    // A file-scheme Uri already holds the path.
	    if ("file".equals(uri.getScheme())
			) {
	        return uri.getPath();
	    }

		if ("content".equals(uri.getScheme())) {
	        // Document Uris are resolved by provider authority; other content Uris are queried
	        // directly in the else branch.
	        if(DocumentsContract.isDocumentUri(activity, uri)) { //DocumentProvider経由のUriか
				// ExternalStorageProvider
				if (isExternalStorageDocument(uri)) {     //"content://com.android.externalstorage.documents/root/sdcard"のような時
					//存在パターン：　 /storage/emulated/0/Download/DSC00378.JPG　　　
					//外部ストレージに存在するかぎり、File(dir,name)なら端末を特定できるので 直接PATHを入れるようにしてみます。
					final String docId = DocumentsContract.getDocumentId(uri);                      			// 例）primary:Download/DSC00378.JPG または 3F15-0EFE:DSC00378.JPG
					// split[0] is the volume part before the colon and split[1] is the path
					// relative to that volume.
					final String[] split = docId.split(":");
					final String type = split[0];
					if ("primary".equals(type)) {                         					//内部ストレージの場合
						return Environment.getExternalStorageDirectory().toString()+"/"+ split[1]; //例）/storage/emulated/0/Download/DSC00378.JPG
					} 
					// 3F15-0EFE みたいな文字列なら SDカード
					boolean isSDcard =Pattern.matches("^([a-zA-Z0-9_]{4})\\-([a-zA-Z0-9_]{4})", type);
					// Pattern.matches requires the whole type to be two groups of four letters,
					// digits or underscores joined by a hyphen; a type that is neither "primary"
					// nor of this form falls through to return null.
					if (isSDcard){
						// SDカードの場合
						// /storage/3F15-0EFE/DSC00378.JPG のようなPATHにする。  ※ROOT固定
						return "/storage/"+type+"/"+ split[1];
					}
				}
				// Downloads Folder
				else if (isDownloadsDocument(uri)) {            		//"content://com.android.providers.downloads.documents/document/raw:/storage/emulated/0/Download/DSC00378.JPG"
					                                        			//Downloads（マネージャ経由でダウンロードしたもの）ファイルはココに来る！
					String fileName = DocumentsContract.getDocumentId(uri);
					if (!TextUtils.isEmpty(fileName)) {
						// With the "raw:" prefix the rest of the id is already an absolute path,
						// so it is returned without a query.
						if (fileName.startsWith("raw:")) {
							fileName = fileName.replaceFirst("raw:", "");
							return fileName;
						}
	                    try {
	                        // Otherwise the id must be numeric: Long.valueOf throws
	                        // NumberFormatException for any other id, and that leads to null.
	                        String id = DocumentsContract.getDocumentId(uri);
			                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				            // Downloads Folder
				            return getDataColumn(activity, contentUri, null, null);
	                    }
	                    catch (NumberFormatException e) {
	                        // Downloads Folder以外の場合
	                        return null;
	                    }
					}
				}
				else if (isMediaDocument(uri)) {                //"content://com.android.providers.media.documents/document/image%3A66823"
					// MediaProvider
					final String docId = DocumentsContract.getDocumentId(uri);
					// For an id such as "image:66823" this gives mediaType "image" and fileId
					// "66823".
					final String[] split = docId.split(":");
					final String fileId = split[1];
					final String mediaType = split[0];
					// Stays null for media types other than image, video and audio.
					Uri contentUri = null;
					if ("image".equals(mediaType)) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(mediaType)) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(mediaType)) {
						contentUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					// The row is chosen by its _id, with the id passed as a bound argument rather
					// than joined into the SQL text.
					final String selection = "_id=?";
					final String[] selectionArgs = new String[] {
							fileId
					};
					return getDataColumn(activity, contentUri, selection, selectionArgs);
				}
			}
			else {
				//content://media/external/audio/media/*** のような
	            //filePathを直でとれそうなパターンの時
				return getDataColumn(activity, uri, null, null);
			}
	    }
	    // Reached for schemes other than file and content, and for document Uris that match no
	    // branch above.
	    return null;
	}

	//queryを行う
	public static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {

		Cursor cursor = null;
		// Only this one column is requested, and its string value is taken as the file path.
		final String column = MediaStore.Images.Media.DATA; // "_data"
		final String[] projection = {
				column
		};

		try {
			cursor = context.getContentResolver()
					.query(uri, projection, selection, selectionArgs, null);
			// Only the first row is read; an empty result or a null cursor gives null.
			if (cursor != null && cursor.moveToFirst()) {
			    // getColumnIndexOrThrow throws for a missing column, and the catch below turns
			    // that into a null result.
			    int column_index = cursor.getColumnIndexOrThrow(column);
			    if(column_index>-1){
				    final String dataPath = cursor.getString(column_index);
				    return dataPath;
			    }
			}
		} catch (Exception e) {
			// 取得できなかった場合は null を返す
	    } finally {
			// The cursor is closed whether the query returned a path, returned null or threw.
			if (cursor != null)
				cursor.close();
	    }
		return null;
	}
}
