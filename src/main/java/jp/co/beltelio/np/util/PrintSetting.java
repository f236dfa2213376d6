/*
 * Holds the list of images chosen for printing and, for each one, builds a re-encoded JPEG work
 * file under the app cache's TmpImages folder. Item.loadBitmap checks the extension and
 * decodability, and in NORMAL mode only also the pixel size and aspect ratio, stopping at the
 * first failure and recording it in mError. Otherwise it encodes at a long side of 1600, or at
 * size -1 when the result is 300 KiB or less. PrintSetting sums the work-file sizes and deletes
 * each item's file through recycle when the item is removed or reset. Both classes are Parcelable,
 * but an Item parcel keeps only Uri, file, error and deselect flag.
 */
package jp.co.beltelio.np.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> 印刷アイテム設定情報 Parcelable クラス. </p>
 */
public class PrintSetting implements Parcelable {

    //定数
    private static final String TAG = "NPL.PrintSetting";

    //列挙型
    public enum Error {

        /** 正常 */
        NO_ERROR,

        /** 未サポート画像：縦横比が大きすぎる */
        NOT_SUPPORTED_ASPECT_RATIO_TOO_LONG,
        /** 未サポート画像：縦横比が小さすぎる */
        NOT_SUPPORTED_ASPECT_RATIO_TOO_SHORT,
        /** 画像が小さすぎる */
        TOO_SMALL_PICTURE,
        /** メモリまたはメモリカードがいっぱい */
        MEMORY_OR_STORAGE_FULL,
        /** 総画像サイズが大きすぎる */
        TOO_MUCH_TOTAL_SIZE,
        /** 同一ファイル */
        SAME_FILE,
        /** 未サポート画像拡張 */
        NOT_SUPPORTED_IMAGE_TYPE,
        /** 不正画像 */
        NOT_VALID_IMAGE,
    }


    /**
     * <p> 印刷アイテムのセット. </p>
     */
    public static class Item implements Parcelable {

        /** Item 毎の Uri */
        public Uri mUri;
        /** ファイルパス*/
        public String mPath;
        /** デコード後、印刷に使用するファイル */
        public File mFile;
        /** エラー */
        public Error mError = Error.NO_ERROR;
        /** 選択解除 */
        public boolean mDeselect;

        //画像加工の種類
        private EditMode mCurrentMode = EditMode.NORMAL;
        //トリミングの矩形範囲（トリミングの場合のみ有効）
        private Rect mTrimmingRect = null;
        //印刷イメージの縮小画像
        private Bitmap mThumbnail;

        /**
         * 画像加工の種類.
         */
        public static enum EditMode {
            /**変更なし*/
            NORMAL,
            /**ホワイトマージン*/
            ADD_MARGIN,
            /**トリミング*/
            TRIMMING
        }


        /**
         * 空コンストラクタ.
         */
        public Item() {

            //ノーマルモードの画像加工で初期化
            mCurrentMode = EditMode.NORMAL;

            //トリミングの矩形範囲を初期化
            mTrimmingRect = null;
        }


        /**
         * <p> コンストラクタ. </p>
         *
         * @param uri Uri
         * @param path ファイルパス
         * @param mode 画像加工モード
         */
        public Item(Uri uri, String path, EditMode mode) {
            //編集モードの保存
            mCurrentMode = mode;

            // The trimming rectangle starts null, so a TRIMMING item needs setTrimmingRect before
            // loadBitmap, because encode reads its corners.
            mUri = uri;
            mPath = path;
            mTrimmingRect = null;
        }


        /**
         * <p> Parcelable用のコンストラクタ </p>
         */
        protected Item(Parcel in) {
            // The read order must match writeToParcel: Uri, File, Error, then one byte for
            // mDeselect.
            mUri = in.readParcelable(Uri.class.getClassLoader());
            mFile = (File) in.readSerializable();
            mError = (Error) in.readSerializable();
            // mPath is not in the parcel and stays null here, and the mode falls back to NORMAL,
            // so a restored item keeps only its existing work file.
            mDeselect = in.readByte() != 0;

            //ノーマルモードの画像加工で初期化
            mCurrentMode = EditMode.NORMAL;
            //トリミングの矩形範囲初期化
            mTrimmingRect = null;
        }


        /**
         * <p> 画像加工モードの取得. </p>
         *
         * @return 画像加工モード
         */
        public EditMode getEditMode() {
            return mCurrentMode;
        }


        /**
         * トリミングの矩形範囲を設定.
         *
         * @param rect 矩形範囲（左上X,左上Y,右下X,右下Y）
         */
        public void setTrimmingRect(Rect rect) {
            mTrimmingRect = rect;
        }


        /**
         * トリミングの矩形範囲を取得.
         * 
         * @return 矩形範囲（左上X,左上Y,右下X,右下Y）
         */
        public Rect getTrimmingRect() {
            return mTrimmingRect;
        }


        public File getFile() {
            return mFile;
        }


        /**
         * Returns 0 before loadBitmap, after recycle, or when the file is gone, because
         * File.length reports 0 for a missing file.
         */
        public long getSize() {
            if (mFile == null) {
                return 0;
            }
            return mFile.length();
        }


        /**
         * The first non-null bitmap is cached, so a later call with a different size returns the
         * same bitmap. The result is null while there is no work file.
         */
        public Bitmap getThumbnail(int size) {
            if (mThumbnail == null) {
                if (mFile != null) {
                    mThumbnail = PhotoImage.getBitmap(mFile, size);
                }
            }
            return mThumbnail;
        }


        public void loadBitmap(Context context) {

            Log.e(TAG, "loadBitmap: path=" + mPath);

            File f = new File(mPath);
            String fileName = f.getName(); //get file name
            // Example: "photo.JPG" gives posCp 5. For a name starting with a dot, such as ".jpg",
            // the next lines cut it to "", which leaves no extension.
            int posCp = fileName.lastIndexOf("."); // The position of "."

            if (posCp == 0) {
                fileName = fileName.substring(0, posCp);
            }

            String mimetype = null; //拡張子
            posCp = fileName.lastIndexOf(".");
            if (posCp > 0) {
                // Takes the text after the last dot: "a.b.png" gives "png". A name with no dot
                // leaves mimetype null and is rejected as an unsupported type.
                mimetype = fileName.substring(posCp + 1, fileName.length());
            }

            // Accepts jpg, jpe, jpeg and png in any letter case. Anything else, null included, is
            // rejected before the image is opened.
            if (mimetype != null
                    && (mimetype.equalsIgnoreCase("jpg") || mimetype.equalsIgnoreCase("jpe")
                            || mimetype.equalsIgnoreCase("jpeg") || mimetype.equalsIgnoreCase("png"))) {
                //OK
            }
            else {
                mError = Error.NOT_SUPPORTED_IMAGE_TYPE;
                return;
            }

            PhotoImage photo = new PhotoImage(mPath);

            if (!photo.isValid()) {
                mError = Error.NOT_VALID_IMAGE;
                return;
            }

            //縦横比が MIN_RATIO ≦ aspect ≦ MAX_RATIO でなければ NG。
            //ただしノーマルモード以外では判定しない。
            float aspect = photo.getRatio();
            // ADD_MARGIN and TRIMMING items skip the size and ratio checks and go straight to
            // encoding.
            if (EditMode.NORMAL == mCurrentMode) {
                // Example: a 640x240 image passes the long-side limit of 352 but fails the
                // short-side limit of 251, so it is TOO_SMALL_PICTURE.
                if (photo.getLongSide() < MIN_LONGSIDE || photo.getShortSide() < MIN_SHORTSIDE) {
                    mError = Error.TOO_SMALL_PICTURE;
                    return;
                }

                // The ratio must lie in the range 1.3 to 1.5 inclusive. A ratio of 1.25 gives
                // TOO_SHORT, and 1.6 gives TOO_LONG.
                if (aspect < MIN_RATIO) {
                    mError = Error.NOT_SUPPORTED_ASPECT_RATIO_TOO_SHORT;
                    return;
                }
                if (aspect > MAX_RATIO) {
                    mError = Error.NOT_SUPPORTED_ASPECT_RATIO_TOO_LONG;
                    return;
                }
            }

            //デコード先の一時ファイルを作る.
            File dir = getDir(context);
            try {
                // Each call creates a new uniquely named file. On failure mFile keeps its previous
                // value and the error is reported as a full memory or storage.
                mFile = File.createTempFile("image", ".jpg", dir);
            }
            catch (Exception e) {
                Log.e(TAG, "File.createTempFile() failed. " + e);
                mError = Error.MEMORY_OR_STORAGE_FULL;
                return;
            }

            Log.i(TAG, "loadBitmap: mFile=" + mFile);

            // 長辺 MAX_LONGSIDE の縮小画像ファイルを作ります。
            if (!encode(photo, MAX_LONGSIDE)) {
                // encode has already set mError. The empty or partial work file stays in mFile
                // until recycle deletes it.
                return;
            }

            // ファイルサイズが小さい場合はサイズ指定 -1 で作り直します。
            if (getSize() <= IMAGE_RESIZE_FILE_SIZE_LOWER_LIMIT) {
                Log.i(TAG, "loadBitmap: size=" + getSize() + " is too small. no resize.");
                // The work file is rewritten in place. The return value is ignored here, but a
                // failure still sets mError through encode.
                encode(photo, -1);
            }
            Log.i(TAG, "loadBitmap: size=" + getSize());

        }


        /**
         * Deletes the work file and clears mFile, so a second call does nothing. The cached
         * thumbnail is kept.
         */
        public void recycle() {
            deleteFile();
        }


        @Override
        protected void finalize() throws Throwable {
            // Only delegates to Object, so no work file is removed here.
            super.finalize();
        }


        /**
         * Picks the encoder from the edit mode. Only the memory and invalid results count as
         * failure; any other result code returns true.
         */
        private boolean encode(PhotoImage photo, int size) {
            int res = PhotoImage.RESULT_SUCCEEDED;
            if (mCurrentMode == EditMode.NORMAL) {
                //通常モード
                res = photo.encode(mFile, size);
            }
            else if (mCurrentMode == EditMode.ADD_MARGIN) {
                //ホワイトマージンモード
                res = photo.encodeForMargin(mFile, size);
            }
            else if (mCurrentMode == EditMode.TRIMMING) {
                //トリミングモード
                Rect rect = getTrimmingRect();
                // Converts the corner rectangle to origin plus size: (10,20,110,220) becomes x 10,
                // y 20, width 100, height 200.
                res = photo.encodeForTrimming(mFile, size, rect.left, rect.top, rect.right - rect.left,
                        rect.bottom - rect.top);
            }

            if (res == PhotoImage.RESULT_MEMORY_ERROR) {
                mError = Error.MEMORY_OR_STORAGE_FULL;
                return false;
            }
            if (res == PhotoImage.RESULT_INVALID_ERROR) {
                mError = Error.NOT_VALID_IMAGE;
                return false;
            }

            return true;
        }


        private void deleteFile() {
            if (mFile != null) {
                Log.i(TAG, "deleteFile: mFile=" + mFile);

                // The result of delete is not checked; mFile is cleared either way.
                mFile.delete();
                mFile = null;
            }
        }


        /**
         * Deletes every plain file in TmpImages, including work files of items still held in
         * memory. Subfolders are left alone.
         */
        public static void deleteFiles(Context context) {
            File dir = getDir(context);
            if (!dir.isDirectory()) {
                Log.i(TAG, "deleteFiles: not isDirectory.");
                return;
            }
            for (File f : dir.listFiles()) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }


        private static File getDir(Context context) {
            File file = context.getCacheDir();
            File dir = new File(file, "TmpImages");
            // mkdirs runs on each call. A failure is only logged, and the folder is still
            // returned, so a later createTempFile fails and reports storage full.
            dir.mkdirs();
            if (!dir.isDirectory()) {
                Log.e(TAG, "File.mkdirs() failed.");
            }
            return dir;
        }


        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the contract read back by Item(Parcel).
            dest.writeParcelable(mUri, flags);
            dest.writeSerializable(mFile);
            dest.writeSerializable(mError);
            dest.writeByte((byte) (mDeselect ? 1 : 0));
        }


        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }


            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

    }


    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Only reset and the parcel code touch this flag here: reset clears it, and parceling keeps
     * it.
     */
    private boolean mDirty;

    private static final int MAX_LONGSIDE = 1600;
    private static final float MAX_RATIO = 1.5f;
    private static final float MIN_RATIO = 1.3f;
    /**
     * 300 * 1024 = 307200 bytes. Encoded files at or below this size are rebuilt with size -1.
     */
    private static final long IMAGE_RESIZE_FILE_SIZE_LOWER_LIMIT = (long) 300 * 1024L;

    public static final int MIN_LONGSIDE = 352;
    public static final int MIN_SHORTSIDE = 251;


    /**
     * <p> コンストラクタ. </p>
     *
     * @param context Context
     */
    public PrintSetting(Context context) {
        // The list is still empty here, so reset only clears the dirty flag.
        reset(context);
    }


    /**
     * <p> Parcelable用のコンストラクタ </p>
     */
    protected PrintSetting(Parcel in) {
        // Reads the items through Item.CREATOR, then the flag, in the same order as writeToParcel.
        in.readList(mItems, Item.class.getClassLoader());
        mDirty = in.readByte() != 0;
    }


    /**
     * <p> Item のクリア. </p>
     *
     * @param context Context
     */
    public final void reset(Context context) {
        // Each item's work file is deleted before the list is emptied, so no file is left behind
        // by the items that were in the list.
        for (Item item : mItems) {
            item.recycle();
        }
        mItems.clear();

        mDirty = false;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mItems);
        dest.writeByte((byte) (mDirty ? 1 : 0));
    }


    public static final Parcelable.Creator<PrintSetting> CREATOR = new Parcelable.Creator<PrintSetting>() {
        @Override
        public PrintSetting createFromParcel(Parcel in) {
            return new PrintSetting(in);
        }


        @Override
        public PrintSetting[] newArray(int size) {
            return new PrintSetting[size];
        }
    };


    /**
     * <p> Item の数. </p>
     *
     * @return Item の数
     */
    public int getNumItems() {
        return mItems.size();
    }


    /**
     * <p> Item のセット. </p>
     *
     * @return Item のセット
     */
    public List<Item> getItems() {
        // Returns the live list. Removing through it skips recycle and leaves the work file on
        // disk.
        return mItems;
    }


    /**
     * <p> 指定された Item. </p>
     *
     * @param position インデックス
     * @return Item
     */
    public Item getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size-1.
        return mItems.get(position);
    }


    /**
     * <p> Item を追加. </p>
     *
     * @param item Item
     */
    public void addItem(Item item) {
        // No duplicate check is made, and the item is not loaded here.
        mItems.add(item);
    }


    public void removeItem(Item item) {
        mItems.remove(item);

        // recycle runs even when the item was not in the list, so its work file is deleted in
        // either case.
        item.recycle();
    }


    /**
     * Sums the work-file lengths. Items without a file add 0, so an empty list gives 0.
     */
    public long getTotalSize() {
        long size = 0;
        for (Item item : mItems) {
            size += item.getSize();
        }
        return size;
    }

}
