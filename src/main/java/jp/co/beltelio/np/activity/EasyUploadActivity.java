/*
 * Lets the user gather photos in a two-column grid, adjust or reject each one, and upload them as
 * one batch from a tab hosted by PrintUploadActivity. A picked image, or the result of the
 * trimming or margin screen, becomes a PrintSetting.Item that addPhoto loads on a worker thread.
 * loadPhotoBitmapFinished then runs on the UI thread to reroute, reject or add the item. The
 * Adapter and the count and size labels all read the shared printSetting, so each change to it is
 * followed by refreshData and updateViews. Sending copies the items into dataInfo and uploads
 * them, then requests the registration status and clears the selection.
 */
package jp.co.beltelio.np.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import jp.co.beltelio.np.activity.NPActivityService.StopThreadListener;
import jp.co.beltelio.np.activity.NPActivityService.UploadAlertDialog;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.dialog.DeSelectConfirmDialog;
import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.RequestPermissionsResultListener;
import jp.co.beltelio.np.util.NPFileUtil;
import jp.co.beltelio.np.util.PermissionUtil;
import jp.co.beltelio.np.util.PrintSetting;
import jp.co.beltelio.np.util.PrintSetting.Error;
import jp.co.beltelio.np.util.PrintSetting.Item;
import jp.co.beltelio.np.util.Util;

/**
 * かんたんアップロードに対応するActivity.
 */
public class EasyUploadActivity extends AddSelectFileActivity implements
        RequestPermissionsResultListener {

	/** 画像を選択するリクエスト */
    private static final int REQUEST_SELECT_PHOTO_EASY = 1;;
    
    /** マージンを指定リクエスト */
    private static final int REQUEST_PREVIEW_MARGIN = 10;
    
    /** トリミングリクエスト */
    private static final int REQUEST_TRIMMING = 11;

    /** アップロードファイル最大数 */
    private static final int MAX_NUM_PHOTOS = 10;
    
    /** 合計容量上限 */
    private static final int MAX_TOTAL_SIZE = 10 * 1024 * 1024;
    
    /** 合計容量警告閾値 */
    private static final int WARNING_SIZE = 5 * 1024 * 1024;
    
    /** サムネイル表示列数 */
    private static final int NUM_COLUMNS = 2;
    
    /** DP */
    private static final int SPACING = 8;
    
    /** dip */
    private static final int LIST_PADDING = 6;
    
    /** サムネイル表示GridView */
    private GridView mImageGridView;
    
    /** アダプター */
    private Adapter mAdapter;
    
    /** 画面遷移用ファイルFs情報を含む */
    private UploadIntentInfo dataInfo = null;
    
    /** 選択写真情報 */
    private PrintSetting printSetting;
    
    /** 選択写真数表示 */
    private TextView mNumSelectedText;
    
    /** 選択写真サイズ表示用 */
    private TextView mTotaleSizeText;
    
    /** サイズ警告表示用 */
    private TextView mWarningText;
    
    /** サイズ警告 */
    private int mWarningTextColor;
    
    /** 通常 */
    private int mNormalTextColor;
    
    /**
     * Tab host taken from dataInfo in onCreate; it registers this tab, handles permission requests
     * and switches or refreshes tab content.
     */
    private PrintUploadActivity printUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_photo_content);
        // The launching intent must be an NPIntent carrying UploadIntentInfo, otherwise these
        // casts throw ClassCastException.
        NPIntent i = (NPIntent) getIntent();
        dataInfo = (UploadIntentInfo) i.getIntentInfo();
        printUpload = (PrintUploadActivity) dataInfo.getTabHost();
        mImageGridView = (GridView) findViewById(R.id.imageGridView);
        printUpload.addTabView(this);
        // Must run after mImageGridView is found, because setAdapter sets padding, spacing,
        // columns and the click listener on it.
        setAdapter();
        Button sendButton = (Button) findViewById(R.id.uploadContentSend);
        sendButton.setOnClickListener(new SendHandler(this));
        mNumSelectedText = (TextView) findViewById(R.id.num_selected);
        mTotaleSizeText = (TextView) findViewById(R.id.total_size);
        mWarningText = (TextView) findViewById(R.id.warning);
        // Both colours are cached once so updateViews can switch the size label between warning
        // and normal without looking them up again.
        mWarningTextColor = ContextCompat.getColor(this, R.color.warning_color);
        mNormalTextColor = ContextCompat.getColor(this, R.color.white);
        dataInfo.setComeFromMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and sizes are redrawn here only when the application reports the first tab as
        // current; otherwise they keep their last values until the next data change.
        if(((NPApp)this.getApplication()).isFirstTab()) {
        	updateViews();
        }
    }

    /**
     * .
     * 画像選択Activity(内部ストレージ、クラウドストレージ)
     */
    private void startSelectingPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PHOTO_EASY);
    }   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_SELECT_PHOTO_EASY:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The picked Uri goes to the inherited downloadNetworkImage rather than straight
                // to addPhoto.
                downloadNetworkImage(data.getData());
                break;
            case REQUEST_PREVIEW_MARGIN:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The margin screen returns the image Uri and path; the new ADD_MARGIN item goes
                // through addPhoto's duplicate and size checks again.
                String imagePath = data.getStringExtra("imagePath");
                addPhoto(new Item(data.getData(), imagePath, Item.EditMode.ADD_MARGIN));
                break;
            case REQUEST_TRIMMING:
                if (resultCode != RESULT_OK) {
                    break;
                }
                String imgPath = data.getStringExtra("imagePath");
                // Crop extras that are absent fall back to Integer.MIN_VALUE.
                int cropBeginX = data.getIntExtra("extras_crop_x", Integer.MIN_VALUE);
                int cropBeginY = data.getIntExtra("extras_crop_y", Integer.MIN_VALUE);
                int cropWidth = data.getIntExtra("extras_crop_width", Integer.MIN_VALUE);
                int cropHeight = data.getIntExtra("extras_crop_height", Integer.MIN_VALUE);
                Item ii = new Item(data.getData(), imgPath, Item.EditMode.TRIMMING);
                // The extras give origin and size, but Rect takes left, top, right, bottom; e.g.
                // x=100, y=50, width=400, height=300 gives Rect(100, 50, 500, 350).
                ii.setTrimmingRect(new Rect(cropBeginX, cropBeginY,
                		cropBeginX + cropWidth,
                		cropBeginY + cropHeight));
                addPhoto(ii);
                break;
        }
        // Runs for every request code, including cancelled results, so the send button is
        // re-enabled whatever the other screen returned.
        initButtons(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new orientation changes the screen width, so needReset makes getView inflate fresh,
        // newly sized cells instead of reusing old ones until the next refreshData clears the
        // flag.
        mAdapter.setNeedReset(true);
        setAdapterConfig();
        mAdapter.notifyDataSetInvalidated();
    }
    
    /**
     * 表示情報を追加.
     *
     * @param item 表示情報
     */
    public void addPhoto(PrintSetting.Item item) {
        // A duplicate takes the same UI-thread path as a failed load, with SAME_FILE set and no
        // bitmap loaded, so it ends in the error message.
        if (isPhotoExists(item.mUri)) {
            item.mError = Error.SAME_FILE;
            loadPhotoBitmapFinished(item);
        } else {
            // The progress dialog shown here is dismissed in the finally block of
            // loadPhotoBitmapFinished, on every outcome.
            NPProgressDialog.show(this);
            final PrintSetting.Item ii = item;
            // The worker gets the application context rather than this activity.
            final Context context = this.getApplication();

            Thread t = new Thread() {
                private PrintSetting.Item mItem = ii;

                public void run() {
                    // loadBitmap runs off the UI thread; the mError it leaves decides what
                    // loadPhotoBitmapFinished does, and that method moves back to the UI thread
                    // itself.
                    mItem.loadBitmap(context);
                    loadPhotoBitmapFinished(mItem);
                }
            };
            t.start();
        }
    }
    
    /**
     * 選択写真が存在するか判断.
     *
     * @param uri Uri
     * @return 判定結果
     */
    private boolean isPhotoExists(Uri uri) {
        String fileurl = uri.toString().toLowerCase();
        int startIndex = fileurl.lastIndexOf("%2f");
        String lastPrefix = "";
        if (startIndex > -1) {
            lastPrefix = fileurl.substring(startIndex);
        }
        int index = lastPrefix.indexOf("/");
        if (index > -1) {
            int l = lastPrefix.length() - index;
            fileurl = fileurl.substring(0, fileurl.length() - l);
        }
        // The "/" ends the compared address, so .../media/1 is not taken for .../media/12.
        for (Item item : printSetting.getItems()) {
            // Because startsWith is used, a stored Uri that extends the picked one by further path
            // segments also counts as a match.
            if ((item.mUri.toString().toLowerCase() + "/").startsWith(fileurl + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 写真をGridViewに表示.
     * 
     * @param item 表示情報
     */
    private void loadPhotoBitmapFinished(final Item item) {
        runOnUiThread(new Runnable() {
            @TargetApi(8)
            public void run() {
                try {
                	// 要求するアスペクト比が対応外の場合にマージン対応、対応出来ない場合はトリミング画面へ遷移
                	if(Error.NOT_SUPPORTED_ASPECT_RATIO_TOO_LONG == item.mError) {
                        // An image too long for the print ratio goes to TrimmingActivity. The crop
                        // returns as a new Item under REQUEST_TRIMMING, so this item is recycled
                        // and never added.
                        Intent i = new Intent(EasyUploadActivity.this, TrimmingActivity.class);
                        i.setData(item.mUri);
                        i.putExtra("imagePath", item.mPath);
                        startActivityForResult(i, REQUEST_TRIMMING);
                        item.recycle();
                        return;
                	} else 	if(Error.NOT_SUPPORTED_ASPECT_RATIO_TOO_SHORT == item.mError) {
                        // An image too short for the print ratio goes to PreviewMarginActivity,
                        // and its result comes back as an ADD_MARGIN item under
                        // REQUEST_PREVIEW_MARGIN.
                        Intent i = new Intent(EasyUploadActivity.this, PreviewMarginActivity.class);
                        i.setData(item.mUri);
                        i.putExtra("imagePath", item.mPath);
                        startActivityForResult(i, REQUEST_PREVIEW_MARGIN);
                        item.recycle();
                        return;
                	}

                	// The total cap is checked only after a clean load; e.g. with 9.5 MB held, a
                	// 0.8 MB photo brings the total to about 10.3 MB, above MAX_TOTAL_SIZE of
                	// 10,485,760 bytes, and is rejected.
                	if (item.mError == Error.NO_ERROR &&
                        printSetting.getTotalSize() + item.getSize() > MAX_TOTAL_SIZE) {
                		item.mError = Error.TOO_MUCH_TOTAL_SIZE;
                	}

                	if (item.mError != Error.NO_ERROR) {
                        int msg = 0;
                        switch (item.mError) {
                            case TOO_SMALL_PICTURE: {
                                msg = R.string.too_small_picture_size_error_message;
                                break;
                            }
                            case MEMORY_OR_STORAGE_FULL: {
                                msg = R.string.memory_or_storage_full_error_message;
                                break;
                            }
                            case SAME_FILE: {
                                msg = R.string.same_file_error_message;
                                break;
                            }
                            case NOT_SUPPORTED_IMAGE_TYPE: {
                                msg = R.string.not_supported_image_type_error_message;
                                break;
                            }
                            case NOT_VALID_IMAGE: {
                                msg = R.string.not_valid_error_message;
                                break;
                            }
                            case TOO_MUCH_TOTAL_SIZE: {
                                msg = R.string.too_much_total_size_error_message;
                                break;
                            }
                        }
                        showErrorMessage(msg);
                        // A rejected item is recycled after its message is shown and never reaches
                        // the adapter.
                        item.recycle();
                        return;
                	}
                    // トリミング写真はuriの重複が発生するので、uriを変更
                    if (Item.EditMode.TRIMMING == item.getEditMode()) {
                        String uristr = item.mUri.toString();
                        // The dummyuri prefix plus the current time gives each trimmed item a Uri
                        // that no picked Uri can be a prefix of, so isPhotoExists never matches it
                        // and another crop of the same image can be added.
                        item.mUri = Uri.parse("dummyuri" + System.currentTimeMillis() + "_" + uristr);
                    }
                    // add already notifies the grid; refreshData notifies again and clears
                    // needReset.
                    mAdapter.add(item);
                    mAdapter.refreshData();

                    // Posted so the scroll runs after the grid has taken the new count; while
                    // fewer than ten photos are held, the last position is the add cell.
                    mImageGridView.post(new Runnable() {
                        public void run() {
                            int position = mAdapter.getCount() - 1;
                            mImageGridView.setSelection(position);
                            updateViews();
                        }
                    });
                    initButtons(true);
                } finally {
                    // Reached on every path, including the early returns for trimming, margin and
                    // errors, so the dialog from addPhoto never stays open.
                    NPProgressDialog.dismiss();
                }
            }
        });
    }
    
    @Override
    protected void uploadFileComplement(View view) {
        // Switches the upload dialog view from its supplement text to a progress bar with the
        // waiting message.
        TextView supplement = (TextView) view.findViewById(R.id.uploadContentPresent);
        supplement.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.externalUploadProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        TextView progressMsg = (TextView) view.findViewById(R.id.waitUploadFile);
        progressMsg.setText(this.getString(R.string.externalLoginStatusConfirmation));
    }
    
    @Override
    protected void uploadFileHandle(final AlertDialog dialog, View view, StopThreadListener listener) {
        // The dialog is sized by getAllFilesLength, which reads dataInfo's photo list; SendHandler
        // fills that list before an upload can start.
        final UploadAlertDialog uploadAlert =
                getActivityService().new UploadAlertDialog(view, getAllFilesLength(), listener);
        // The first call passes 0 and 100; later progress updates from onProgress pass the
        // percentage and -1.
        sendProgressHandler(uploadAlert, 0, 100);
        WebApi.uploadByEasyPhoto(EasyUploadActivity.this,
                new HttpResponseProgressHandler<RegistrationFileTask>() {

                    @Override
                    public void onSuccess(int arg0, BaseResponseData<RegistrationFileTask> body) {
                        // The status request starts before local state is cleared, and the dialog
                        // stays open until that request answers.
                        getRegistFileStatus(dialog, body
                                .getResultBody().getFileStatusURL(), uploadAlert);
                        // Clearing dataInfo's list, the item files, the temp files and
                        // printSetting returns the grid to a single add cell.
                        dataInfo.getEasyPhotos().clear();
                        PrintSetting.Item.deleteFiles(EasyUploadActivity.this);
                        NPFileUtil.deleteTempFiles(getContext(), "UploadContentActivity");
                        printSetting.getItems().clear();
                        mAdapter.refreshData();
                        updateViews();
                    }

                    @Override
                    public void onProgress(int percentage) {
                        sendProgressHandler(uploadAlert, percentage, -1);
                    }

                    @Override
                    public void onError(int arg0, String debugMessage) {
                        // On failure the selection is kept, the send button is re-enabled and the
                        // dialog closed, so the user can send again.
                        showErrorMessage(debugMessage);
                        initButtons(true);
                        dialog.dismiss();
                        uploadAlert.sendOver();
                    }

                    @Override
                    public void onComplete() {
                    }
                }, dataInfo);
    }
    
    /**
     * 登録ファイルステータスを取得.
     * 
     * @param dialog
     *            アラーとダイアログ
     * @param statusURL
     *            ステータスURL
     * @param uploadAlert
     *            アップロードアラーとダイアログ
     */
    public void getRegistFileStatus(final AlertDialog dialog, String statusURL,
            final UploadAlertDialog uploadAlert) {
        // Success and error are handled alike: the dialog closes, a notification is posted if the
        // app is in the background, and the order-number tab is refreshed; onComplete then
        // re-enables the send button.
        WebApi.getRegistFileStatus(EasyUploadActivity.this, new HttpResponseHandler() {
            @SuppressWarnings("rawtypes")
			@Override
            public void onSuccess(int arg0, BaseResponseData arg1) {
                dialog.dismiss();
                uploadAlert.sendOver();
                EasyUploadActivity.this.showNotify();
                printUpload.setTabHostTabContentForRefresh(NPConstants.INDEX_ORDER_NUMBER, true);
            }

            @Override
            public void onError(int arg0, String debugMessage) {
                dialog.dismiss();
                uploadAlert.sendOver();
                EasyUploadActivity.this.showNotify();
                printUpload.setTabHostTabContentForRefresh(NPConstants.INDEX_ORDER_NUMBER, true);
            }

            @Override
            public void onComplete() {
                initButtons(true);
            }
        }, statusURL);
    }

    /**
     * ステータスバーに通知を設定.
     */
    private void showNotify() {
        // A status bar notification is posted only while the app runs in the background; its
        // intent reopens PrintUploadActivity with the order-number tab index as tabSpecsIndex.
        if (mNPApp != null && mNPApp.isRunInBackground()) {
            Intent intent = new Intent(this, PrintUploadActivity.class);
            intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
            String title = this.getString(R.string.notificationTitle);
            String content = this.getString(R.string.uploadNotificationContent);
            NPDialogManager.showNotification(this, title, content, NPConstants.UPLOAD_NOTIFICATION_ID, intent);
        }
    }
    
    /**
     * 選択写真容量合計を取得.
     * @return 写真合計容量
     */
    private int getAllFilesLength() {
        // Starts at 1, not 0, so the total is never zero; e.g. files of 2,000 and 3,000 bytes give
        // 5,001. A missing file adds 0, since File.length returns 0 for it.
        int allfileLength = 1;
        for (NPFile photo : dataInfo.getEasyPhotos()) {
            allfileLength += (int) (new File(photo.getPath())).length();
        }
        return allfileLength;
    }
    
    /**
     * アダプター設定.
     */
    private void setAdapter() {
        // The adapter holds this same PrintSetting, so items added or removed through it are seen
        // by printSetting, updateViews and SendHandler.
        printSetting = new PrintSetting(this);
        mAdapter = new Adapter(this, printSetting);
        int padding = (int)Util.dipToPix(this, LIST_PADDING);
        mImageGridView.setPadding(padding, padding, padding, padding);
        setAdapterConfig();
        mImageGridView.setAdapter(mAdapter);
        mImageGridView.setNumColumns(NUM_COLUMNS);
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// If PermissionUtil.checkPermissionReadWrite returns true, the tab host handles
            	// permissions and the position comes back through permissionsResultCallBack;
            	// otherwise the cell opens at once.
            	if(PermissionUtil.checkPermissionReadWrite()) {
            		printUpload.requestPermissions(EasyUploadActivity.this, position);
            	} else {
            		displayItemDetail(position);
            	}
            }
        });
    }
    
    @Override
    public void permissionsResultCallBack(int position) {
        // Receives the position that was passed to printUpload.requestPermissions.
        displayItemDetail(position);
    }
    
    private void displayItemDetail(int position) {
        // An item without a Uri is treated as the add cell and opens the picker; any photo opens
        // the deselect dialog.
        if (mAdapter.getItem(position).mUri != null) {
            startDeselectPhoto(position);
        } else {
            startSelectingPhoto();
        }
    }
    
    /**
     * アダプター情報を設定.
     */
    private void setAdapterConfig() {
        // The adapter gets the full screen width, not the grid's own width, and subtracts the
        // paddings and one gap itself in getView.
        int spacing = (int)Util.dipToPix(this, SPACING);
        mImageGridView.setHorizontalSpacing(spacing);
        mImageGridView.setVerticalSpacing(spacing);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mAdapter.setGridViewMetrics(metrics.widthPixels, spacing);
    }
    
    /**
     * 選択されたファイルを追加.
     * 
     * @param uri URI
     * @param path パス
     */
    @Override
    public void doAfterFileSelected(Uri uri, String path) {
        // A file chosen through the inherited selection flow enters as a NORMAL item and goes
        // through the same checks in addPhoto.
        Item item = new Item(uri, path, Item.EditMode.NORMAL);
        addPhoto(item);
        initButtons(true);
    }
    
    @Override
    public void initButtons(boolean visible) {
        // Only the send button is enabled or disabled here.
        findViewById(R.id.uploadContentSend).setEnabled(visible);
    }
    
    private void updateViews() {
        int numItems = printSetting.getNumItems();
        long totalSize = printSetting.getTotalSize();
        // Worked values: 0 bytes shows 0K, 500 bytes 1K, 300,000 bytes 292K, and 6,000,000 bytes
        // 5.7M. The last is over WARNING_SIZE of 5,242,880, so the label turns to the warning
        // colour and the warning text appears.
        boolean showWarning = totalSize > WARNING_SIZE;

        mNumSelectedText.setText(getString(R.string.photo_list_num_selected, numItems));

        String format = "%dK";
        String text;
        if (totalSize < 1024) {
            text = String.format(format, totalSize > 0 ? 1 : 0);
        } else if (totalSize < 1024 * 1024) {
            text = String.format(format, (int)(totalSize / 1024.0f));
        } else {
            format = "%.1fM";
            text = String.format(format, totalSize / (1024.0f * 1024.0f));
        }
        mTotaleSizeText.setText(getString(R.string.photo_list_total_size, text));
        mTotaleSizeText.setTextColor(showWarning ? mWarningTextColor : mNormalTextColor);
        mWarningText.setVisibility(showWarning ? View.VISIBLE : View.INVISIBLE);
        mWarningText.setTextColor(mWarningTextColor);
    }

    @Override
    public void showErrorWhenFailure(String errorMessage) {
        showErrorMessage(errorMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not leave directly: it opens the give-up alert with an EasyUploadHandler
            // on this thread's looper. That handler clears the selection and swaps the upload tab
            // to the menu.
            Handler handler = new EasyUploadHandler(Looper.myLooper());
            showGivingUpAlert(handler, true);
            return true;
        }
        return false;
    }
    
    /**
     * 写真情報データクラス.
     */
    private static class Adapter extends BaseAdapter {
        
    	/**
    	 * Shared placeholder returned for every position at or after the photo count; getView
    	 * draws it with the add-photo icon.
    	 */
    	private Item mAddItem = new Item();
    	
        /**
         * Guards only the changes that add and remove make to mPrintSetting.
         */
        private final Object mLock = new Object();

        private PrintSetting mPrintSetting;

        private LayoutInflater mInflater;

        private Drawable mAddPhotoDrawable;

        /**
         * Nothing here sets this to false, so add and remove always refresh the grid.
         */
        private boolean mNotifyOnChange = true;

        private int mGridViewWidth;  // View's width
        private int mHorizontalSpacing;  // Horizontal Spacing
        private int mImageLength;  // View's image length
        /**
         * When true, getView inflates a fresh cell even if one can be reused; refreshData sets it
         * back to false.
         */
        private boolean needReset = false;

        public Adapter(Context context, PrintSetting printSetting) {
            mPrintSetting = printSetting;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mAddPhotoDrawable = ContextCompat.getDrawable(context, R.drawable.add_photo);
        }

        public void setNeedReset(boolean need) {
            needReset = need;
        }

        @Override
        public int getCount() {
            if (mPrintSetting == null) {
                return 0;
            }
            int n = mPrintSetting.getNumItems();
            // One extra add cell is shown until MAX_NUM_PHOTOS photos are held; e.g. 3 photos give
            // 4 cells, 10 photos give 10.
            return n + (n < MAX_NUM_PHOTOS ? 1 : 0);
        }

        public void add(Item item) {
            synchronized (mLock) {
                mPrintSetting.addItem(item);
            }
            if (mNotifyOnChange) refreshData();
        }
        
        public void remove(Item item) {
            synchronized (mLock) {
                mPrintSetting.removeItem(item);
            }
            if (mNotifyOnChange) refreshData();
        }
        
        /**
         * 画面メトリック設定.
         *
         * @param width 横幅
         * @param horizontalSpacing 横間隔
         */
        public void setGridViewMetrics(int width, int horizontalSpacing) {
            mGridViewWidth = width;
            mHorizontalSpacing = horizontalSpacing;
            // The thumbnail size request is half the raw width; e.g. 1080 px gives 540.
            mImageLength = width/NUM_COLUMNS;
        }
        
        public Item getItem(int position) {
            if (position >= mPrintSetting.getNumItems()) {
                return mAddItem;
            }
            return mPrintSetting.getItem(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A reused cell keeps the size it was given when inflated, so after a configuration
            // change needReset forces a fresh one.
            if (view == null || needReset) {
                view = mInflater.inflate(R.layout.photo_list_item, null);
                // Screen width minus both list paddings and one gap, split over two columns, at a
                // 4:3 ratio; e.g. (1080 - 16 - 21 - 16) / 2 = 513 wide and 513 * 3 / 4 = 384 high.
                int width = mGridViewWidth - ((GridView) parent).getListPaddingLeft()
                        - mHorizontalSpacing - ((GridView) parent).getListPaddingRight();
                width /= NUM_COLUMNS;
                View imageBackView = view.findViewById(R.id.imageBackView);
                ViewGroup.LayoutParams params = imageBackView.getLayoutParams();
                if (params != null) {
                    int height = width * 3 / 4;
                    params.width = width;
                    params.height = height;
                    imageBackView.requestLayout();
                }
            }

            Item item = getItem(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            if (item.mUri != null) {
                Bitmap b = item.getThumbnail(mImageLength);
                imageView.setImageBitmap(b);
            } else {
                imageView.setImageDrawable(mAddPhotoDrawable);
            }
            View markView = view.findViewById(R.id.markView);
            // The mark is visible while startDeselectPhoto's dialog is open for this item.
            markView.setVisibility(item.mDeselect ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        /**
         * change data for GridView.
         */
        public void refreshData() {
            // Clears needReset first, so after a configuration change fresh cells are inflated
            // only until the next data change.
            needReset = false;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean hasChangedAttribute() {
        // Any selected photo counts as an unsaved change.
        if (printSetting.getItems().size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * デセレクト.
     *
     * @param position 場所
     */
    private void startDeselectPhoto(int position) {
        // The mark shows on the tapped photo while the dialog is open. Each exit clears it: the
        // first listener only redraws, the second also removes the item and updates the counts,
        // and cancelling redraws.
        final Item item = mAdapter.getItem(position);
        item.mDeselect = true;
        mAdapter.refreshData();
        DeSelectConfirmDialog deSelectConfirmDailog = new
            DeSelectConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.mDeselect = false;
                mAdapter.refreshData();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.mDeselect = false;
                mAdapter.remove(item);
                updateViews();
            }
        });

        deSelectConfirmDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                item.mDeselect = false;
                mAdapter.refreshData();
            }
        });

        deSelectConfirmDailog.show();
    }

    /**
     * 送信イベント処理クラス.
     */
    class SendHandler extends NPOnClickListener {

        /**
         * コンストラクタ.
         *
         * @param a Activity
         */
        public SendHandler(NPActivity a) {
            super(a);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // The list is rebuilt from printSetting on each tap; add(0, …) stores the photos in
            // reverse order, so A, B, C become C, B, A.
            dataInfo.getEasyPhotos().clear();
            for (Item ii : printSetting.getItems()) {
                NPFile photo = new NPFile();
                photo.setPath(ii.mFile.getPath());
                photo.setUri(ii.mUri);
                dataInfo.getEasyPhotos().add(0, photo);
            }
            if (dataInfo.getEasyPhotos().size() == 0) {
                showErrorMessage(R.string.NO_UPLOAD_FILES);
            } else {
                String errorMessage = "";
                // Each file that no longer exists is named under one error, and nothing is
                // uploaded until all files exist.
                for (NPFile photo : dataInfo.getEasyPhotos()) {
                    File f = new File(photo.getPath());
                    if (!f.exists()) {
                        errorMessage += "\n" + f.getName();
                    }
                }
                if (errorMessage.length() > 0) {
                    errorMessage = EasyUploadActivity.this
                            .getString(R.string.FILE_CANNOT_BE_ADDED_ERROR) + errorMessage;
                    showErrorMessage(errorMessage);
                } else {
                    uploadFileToServer();
                }
            }
        }
    }
    
    /**
     *  かんたんアップロード確認後の動作指定.
     *
     */
    class EasyUploadHandler extends Handler {

        /**
         * コンストラクタ.
         *
         * @param looper ループ
         */
        public EasyUploadHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Clears the selected items and replaces the upload tab's content with
            // MenuContentActivity, passing the same dataInfo on.
            printSetting.getItems().clear();
            NPIntent intent = new NPIntent(printUpload, MenuContentActivity.class);
            intent.setIntentInfo(dataInfo);
            printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD, intent);
        }
    }
    
}
