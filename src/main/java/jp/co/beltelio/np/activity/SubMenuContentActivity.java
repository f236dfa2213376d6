/*
 * Shows a submenu of upload sources (file, picture, URL, text) inside a tab host owned by
 * PrintUploadActivity. The UploadIntentInfo taken from the launching NPIntent is shared state:
 * each choice updates it and passes it on to the next screen. File and picture choices go through
 * a read/write permission check, then open a system picker whose result arrives in
 * onActivityResult. A path delivered to doAfterFileSelected is checked, stored as the only file,
 * and opened either in a preview or in print settings. URL and text choices, and the back key,
 * replace the tab host content directly.
 */
package jp.co.beltelio.np.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.RequestPermissionsResultListener;
import jp.co.beltelio.np.util.PermissionUtil;

/**
 * General Submenu content Activity
 */
public class SubMenuContentActivity extends AddSelectFileActivity implements RequestPermissionsResultListener {

    /**
     * Set in onCreate from the launching NPIntent; every other method casts its getTabHost() to
     * PrintUploadActivity, so it must be present before any click or key event.
     */
    private UploadIntentInfo dataInfo = null;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sub_menu_content);
        // Intent setting for File Image Url Text
        dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();
        TextView printTypeTextView = (TextView) findViewById(R.id.printTypeTextView);
        ImageView uploadFileView = (ImageView) findViewById(R.id.subOptUploadFile);
        // Menu ids 1 to 4 are stored as listener extra data and mean file, picture, URL and text
        // in onClickMenu.
        uploadFileView.setOnClickListener(new SubPrintOnclickListener(this, 1));
        ImageView imageView = (ImageView) findViewById(R.id.subOptImage);
        imageView.setOnClickListener(new SubPrintOnclickListener(this, 2));
        View uploadUrlView = findViewById(R.id.subOptUploadUrl);
        uploadUrlView.setOnClickListener(new SubPrintOnclickListener(this, 3));
        View uploadTextView = findViewById(R.id.subOptUploadText);
        uploadTextView.setOnClickListener(new SubPrintOnclickListener(this, 4));

        // Determine whether the postcard
        if (dataInfo.isInPostcard()) {
            // In postcard mode only the file and picture options stay visible, with postcard
            // images and a postcard label.
            uploadUrlView.setVisibility(View.GONE);
            uploadTextView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.bt_top_photo_hagaki);
            uploadFileView.setImageResource(R.drawable.bt_top_file_hakaki);
            printTypeTextView.setText(getString(R.string.printHagakiInSubMenu));
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so results from the file picker (code 1) and the picture
        // picker (code 0) are handled the same way.
        addData(requestCode, resultCode, data);
    }

    /**
     * add data
     * @param requestCode is addData from media or not
     * @param resultCode is addData current or not
     * @param data is a object
     */
    private void addData(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // A non-OK result, such as a cancelled picker, does nothing; an OK result without a
            // URI shows the cannot-add error.
            final Uri imageUri = data.getData();
            if (imageUri != null) {
                downloadNetworkImage(imageUri);
            } else {
                showErrorMessage(R.string.FILE_CANNOT_BE_ADDED_ERROR);
            }
        }
    }

    /**
     * File Add and Preview
     * @param path path
     */
    private void addFile(String path) {
        // Stops with an error if the path does not exist or the file exceeds the size limit,
        // leaving dataInfo unchanged.
        File file = new File(path);
        // No File
        if (!file.exists()) {
            showErrorMessage(R.string.FILE_CANNOT_BE_ADDED_ERROR);
            return;
        }

        // check file
        String errorMessage = checkFileSize(file.length());
        if (errorMessage != null) {
            showErrorMessage(errorMessage);
            return;
        }

        // The new list holds one NPFile, so it replaces any files dataInfo held before.
        PrintUploadActivity mainActivity = (PrintUploadActivity) dataInfo.getTabHost();
        List<NPFile> list = new ArrayList<NPFile>();
        NPFile npFile = new NPFile();
        npFile.setPath(path);
        list.add(npFile);
        dataInfo.setFiles(list);

        // Preview is available or not
        if(dataInfo.isImageView()){
            // Can preview, launch the preview Activity
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            // The preview Activity gets dataInfo through the static NPActivity.pDataInfo, not
            // through intent extras.
            NPActivity.pDataInfo = dataInfo;
            startActivity(intent);
        }else{
            // Can't preview, jump to print Activity
            NPIntent npIntent = new NPIntent(mainActivity, FilePrintSettingDetailActivity.class);
            npIntent.setIntentInfo(dataInfo);
            // The print settings screen replaces the upload tab's content instead of starting as a
            // separate Activity.
            mainActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
        }
    }

    /**
     * @param size
     * @return ERROR_INFO
     */
    private String checkFileSize(long size) {
        // file size <= 10M
        int maxSize = NPConstants.MAX_ONE_FILE_SIZE;
        // The comparison is strict, so a file of exactly MAX_ONE_FILE_SIZE bytes passes. A null
        // return means the size is acceptable.
        if (size > maxSize) {
            return getString(R.string.IMAGE_IS_ADDED_TOO_BIG_ERROR);
        }
        return null;
    }

    /**
     * Only the path is used; the URI argument is ignored.
     */
    @Override
    public void doAfterFileSelected(Uri mURI, String mPath) {
        // Optionsmenu, do add file
        addFile(mPath);
    }

    /**
     * Shows the error text received from the parent class unchanged.
     */
    @Override
    public void showErrorWhenFailure(String mErrorId) {
        // show error message
        showErrorMessage(mErrorId);
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to MenuContentActivity in the upload tab with the same dataInfo and returns
        // true to consume the key. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PrintUploadActivity mainActivity = (PrintUploadActivity) dataInfo.getTabHost();
            NPIntent npIntent = new NPIntent(mainActivity, MenuContentActivity.class);
            npIntent.setIntentInfo(dataInfo);
            mainActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
            return true;
        }
        return false;
    }

    /**
     * Listener
     */
    private class SubPrintOnclickListener extends NPOnClickListener {

        public SubPrintOnclickListener(NPActivityHandler mActivityHandler, int menuId) {
            // The id is boxed into extraData, and onClickHandler unboxes it.
            super(mActivityHandler, Integer.valueOf(menuId));
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            // Authority request
            int menuId = (Integer) this.extraData;
            // Only file and picture, which read storage, go through the permission step; URL and
            // text run at once.
            if (menuId == 1 || menuId == 2) {
                // When checkPermissionReadWrite returns true, the tab host makes the request with
                // this Activity as listener, and the action resumes in permissionsResultCallBack.
                // Otherwise the menu action runs at once.
                if (PermissionUtil.checkPermissionReadWrite()){
                    ((PrintUploadActivity) dataInfo.getTabHost()).requestPermissions(SubMenuContentActivity.this, menuId);
                }else{
                    onClickMenu(menuId);
                }
            }else{
                onClickMenu(menuId);
            }
        }
    }

    /**
     * Requesting Permission Callback
     * @param menuId Menu item clicked
     */
    @Override
    public void permissionsResultCallBack(int menuId) {
        // Runs the same menu action a direct click would.
        onClickMenu(menuId);
    }

    /**
     * File, picture, URL selected the corresponding operation
     * @param menuId selected ID
     */
    public void onClickMenu(int menuId) {
        PrintUploadActivity mainActivity = (PrintUploadActivity) dataInfo.getTabHost();
        if (menuId == 1) {
            // Select file
            dataInfo.setFileView();
            // Any MIME type is allowed; request code 1 comes back to onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 1);
        } else if (menuId == 2) {
            // Select Picture
            dataInfo.setImageToCurrent();
            // Only images are offered; request code 0 comes back to onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } else {
            // From the listeners, only ids 3 and 4 reach this branch, and each assigns npIntent.
            NPIntent npIntent = null;
            if (menuId == 3) {
                // URL Input
                dataInfo.setUrlToCurrent();
                npIntent = new NPIntent(mainActivity, WebPageActivity.class);
            } else if (menuId == 4) {
                // Input Text
                npIntent = new NPIntent(mainActivity, UploadTextActivity.class);
                dataInfo.setTextToCurrent();
            }
            // Marks that the next screen was opened from this menu.
            dataInfo.setComeFromMenu(true);
            npIntent.setIntentInfo(dataInfo);
            // The URL screen opens in the web tab; the text screen replaces the upload tab's
            // content.
            if (menuId == 3) {
                mainActivity.setTabHostTabContent(NPConstants.INDEX_WEB, npIntent);
            } else {
                mainActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
            }
        }
    }
}
