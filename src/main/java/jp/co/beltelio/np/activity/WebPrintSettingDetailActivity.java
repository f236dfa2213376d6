/*
 * Drives the web-page print flow from the settings screen through upload to the status result.
 * Every PDF in dataInfo.getUploadPdfs() is uploaded one after another: each request's onSuccess
 * starts the next file, and fileUploadingIndex holds the position across these calls and
 * afterStopUpload. After the last file, the server's registration status is fetched, and
 * getStatusFromServer picks a message from that status and the file count before going to the
 * order number tab. The Back key instead returns to the web page preview tab.
 */
package jp.co.beltelio.np.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.util.NPFileUtil;

@SuppressLint("DefaultLocale")
public class WebPrintSettingDetailActivity extends SuperPrintSettingDetailActivity {

    /**
     * Only the first upload PDF is used here, so getUploadPdfs must hold at least one path or
     * get(0) throws. The size list comes from the web page rules and the direction list from that
     * file, and then the direction controls are hidden.
     */
    @Override
    protected void initPrintSize() {
        // 获取已选择的文件
        File file = new File(dataInfo.getUploadPdfs().get(0));

        printSizeArray = getFileTypeForWebPage();
        printDirectionArray = getFileTypeForDirection(file);

        initDisplaySelectStatus(file);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back swaps this tab's content for the web page preview and passes along the same
        // dataInfo. Returning true consumes the key. Any other key returns false and is not
        // handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            // 返回到网页预览画面
            PrintUploadActivity parent = (PrintUploadActivity) dataInfo.getTabHost();
            NPIntent intent = new NPIntent(parent, WebPagePreviewActivity.class);
            intent.setIntentInfo(dataInfo);
            // pDataInfo becomes the same object as dataInfo, so setComeFromMenu(true) on the next
            // line also changes dataInfo.
            pDataInfo = dataInfo;
            pDataInfo.setComeFromMenu(true);
            parent.setTabHostTabContent(NPConstants.INDEX_WEB_PREVIEW, intent);
            return true;
        }

        return false;
    }

    @Override
    protected void afterStopUpload() {
        // fileUploadingIndex counts files that finished before the stop. With three PDFs stopped
        // during the second, it is 1, and that number is formatted into the message. A single-file
        // upload, or a stop before any file finished, shows nothing.
        if (dataInfo.getUploadPdfs().size() > 1 && fileUploadingIndex > 0) {
            NPOnDialogClickListener listener = new NPOnDialogClickListener(this) {
                @Override
                public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                     dialog.dismiss();
                     gotoTab(NPConstants.INDEX_ORDER_NUMBER);
                }
            };

            AlertDialog dialog = NPDialogManager.getErrorDialog(null, null,
                String.format(getString(R.string.webPagePrintMutiFileUploaded), fileUploadingIndex), this, listener);

            dialog.show();
        }
    }
    
    @Override
    protected void uploadFileHandle(final AlertDialog dialog, final View view, final NPActivityService.StopThreadListener stl) {
        //上传第一个PDF
        fileUploadingIndex = 0;
        ArrayList<String> uploadFiles = dataInfo.getUploadPdfs();
        NPFile file = new NPFile();
        file.setPath(uploadFiles.get(fileUploadingIndex));

        //上传文件的路径
        this.uploadFile(dialog, view, stl, file);
    }

    /**
     * 上传文件
     */
    public void uploadFile(final AlertDialog dialog, final View view, final NPActivityService.StopThreadListener stl, NPFile file) {
        // Each file gets its own stop listener wrapping stl and its own progress dialog. The
        // dialog's total comes from getFilesLength over all files, not just this one.
        WebPrintStopThreadListener webPrintStopListener =
            new WebPrintStopThreadListener(getActivityService(), this);
        webPrintStopListener.replaceOriginalListener(stl, view);

        final NPActivityService.UploadAlertDialog uploadAlertDialog =
            getActivityService().new UploadAlertDialog(view, getFilesLength(), webPrintStopListener);

        // Sends an initial progress of 0 with 100 in the third slot before the request starts;
        // onProgress later passes -1 in that slot.
        sendProgressHandler(uploadAlertDialog, 0, 100);

        uploadAlertDialog.setTimeOutHandler(new TimeOutHandler(this, webPrintStopListener));

        WebApi.uploadFileAndPrintSetting(this, new HttpResponseProgressHandler<RegistrationFileTask>() {
            public void onSuccess(int statusCode, BaseResponseData<RegistrationFileTask> pResponseData) {
                // The index is advanced before the check. With two PDFs, the first success gives 1
                // < 2 and uploads the second, then returns. The second success gives 2, which is
                // not < 2, so the finishing steps below run once, after the last file.
                fileUploadingIndex++;
                ArrayList<String> uploadFiles = dataInfo.getUploadPdfs();
                if (fileUploadingIndex < uploadFiles.size()) {
                    NPFile file = new NPFile();
                    file.setPath(uploadFiles.get(fileUploadingIndex));
                    uploadFile(dialog, view, stl, file);
                    return;
                }
                // Completes the progress, removes temporary files, and then asks for the
                // registration status at the URL returned with the last file's response.
                uploadAlertDialog.sendOver();
                uploadFileComplement(view);
                NPFileUtil.deleteTempFiles(getContext(), "UploadContentActivity");
                getRegistFileStatus(dialog, pResponseData.getResultBody().getFileStatusURL(), uploadAlertDialog);

                // Once the upload is done, the cancel button is re-enabled and rebound. It now
                // drops all pending WebApi requests and goes to the order number tab.
                View cancelButton = view.findViewById(R.id.cancelUploadFile);
                cancelButton.setEnabled(true);
                cancelButton.setOnClickListener(new NPOnClickListener(WebPrintSettingDetailActivity.this) {
                    @Override
                    public void onClickHandler(View v) throws NPException {
                        WebApi.disposeAll();
                        dialog.dismiss();
                        gotoTab(NPConstants.INDEX_ORDER_NUMBER);
                    }
                });
            }

            // A failure on any file ends the chain, so files after the failing one are not sent.
            // Buttons come back, the message is shown, and both dialogs are closed.
            public void onError(int statusCode, String pErrorMessage) {
                initButtons(true);
                showErrorMessage(pErrorMessage);
                dialog.dismiss();
                uploadAlertDialog.sendOver();
            }

            public void onProgress(int pProgress) {
                sendProgressHandler(uploadAlertDialog, pProgress, -1);
            }

            @Override
            public void onComplete() {
            }
        }, settingInfo, file);
    }

    /**
     * 外部打印的时候调用该函数，获取文件上传的状态
     */
    public void getRegistFileStatus(final AlertDialog dialog, String statusUrl, final NPActivityService.UploadAlertDialog uploadAlertDialog) {
        // A successful status call is treated as status "5" and passed to getStatusFromServer. An
        // error goes straight to the order number tab. Both paths post the status bar notification
        // first, and onComplete re-enables the buttons and closes the dialog.
        WebApi.getRegistFileStatus(this, new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData baseResponseData) {
                statusBarNotification();
                getStatusFromServer("5");
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                statusBarNotification();
                gotoTab(NPConstants.INDEX_ORDER_NUMBER);
            }

            @Override
            public void onComplete() {
                initButtons(true);
                dialog.dismiss();
            }
        }, statusUrl);
    }

    @Override
    protected void getStatusFromServer(String status) {
        // Picks a message from the number of PDFs and the status string. With one PDF, "5" goes
        // straight to the order number tab with no dialog. With several PDFs, every status shows a
        // dialog, so three files with "5" show UPLOAD_SOME_PDFS_FINISH. In both branches "3" or
        // "6" uses the error text, and any other value uses the state-error text.
        CloseNPOnDialogClickListener closeListener = new CloseNPOnDialogClickListener(this, status);
        if (dataInfo.getUploadPdfs().size() == 1) {
            if ("5".equals(status)) {
                gotoTab(NPConstants.INDEX_ORDER_NUMBER);
            }
            else if ("3".equals(status) || "6".equals(status)) {
                showErrorMessageForExternal(getString(R.string.UPLOAD_ONE_PDF_ERROR), closeListener, status);
            }
            else {
                showErrorMessageForExternal(getString(R.string.UPLOAD_ONE_PDF_STATE_ERROR), closeListener, status);
            }
        }
        else {
            if ("5".equals(status)) {
                showErrorMessageForExternal(getString(R.string.UPLOAD_SOME_PDFS_FINISH), closeListener, status);
            }
            else if ("3".equals(status) || "6".equals(status)) {
                showErrorMessageForExternal(getString(R.string.UPLOAD_SOME_PDFS_ERROR), closeListener, status);
            }
            else {
                showErrorMessageForExternal(getString(R.string.UPLOAD_SOME_PDFS_STATE_ERROR), closeListener, status);
            }
        }
    }

    /**
     * Keeps the status so the dialog's OK button runs the same handleAfterStatusConfirm step as
     * Back on the dialog.
     */
    private class CloseNPOnDialogClickListener extends NPOnDialogClickListener {
        String status = "";

        public CloseNPOnDialogClickListener(NPActivityHandler activity, String status) {
            super(activity);
            this.status = status;
        }

        @Override
        public void onClickHandler(DialogInterface dialog, int which) throws NPException {
            handleAfterStatusConfirm(status);
        }
    };

    @Override
    protected int getFilesLength() {
        //获取最终上传文件大小 + 1
        int fileLength = 1;
        // The sum starts at 1, so an empty list gives 1 rather than zero. Files of 1000 and 2500
        // bytes give 3501.
        ArrayList<String> uploadFiles = dataInfo.getUploadPdfs();
        for (String path : uploadFiles) {
            fileLength += new File(path).length();
        }
        return fileLength;
    }

    /**
     * 网页打印时隐藏打印方向的设置
     */
    private void initDisplaySelectStatus(File printTarget) {
        // Both the layout and its label are set to GONE, so they take no space on the screen.
        RelativeLayout mPrintDirectionRelativeLayout = (RelativeLayout) findViewById(R.id.externalPrintDirectionRelativeLayout);
        TextView mPrintDirectionTextView = (TextView) findViewById(R.id.externalPrintDirectionRelativeLayoutTextView);

        mPrintDirectionRelativeLayout.setVisibility(View.GONE);
        mPrintDirectionTextView.setVisibility(View.GONE);
    }

    protected void showErrorMessageForExternal(String message, NPOnDialogClickListener listener, final String status) {
        // When isEmpty reports the message empty, the generic OTHER_ERROR text is shown instead of
        // a blank dialog.
        if (isEmpty(message)) {
            message = getString(R.string.OTHER_ERROR);
        }

        AlertDialog alertDialog = NPDialogManager.getErrorDialog(null, null, message, this, listener);
        // Back on the dialog (its key-up) runs the same step as the OK button. onKey returns
        // false, so the dialog still handles the key itself.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    handleAfterStatusConfirm(status);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Whatever the status, confirming leads to the order number tab.
     */
    private void handleAfterStatusConfirm(String status) {
        gotoTab(NPConstants.INDEX_ORDER_NUMBER);
    }

}
