/*
 * Turns the text held in dataInfo into a PDF sized from the chosen paper size and form, uploads it
 * with the print settings, then queries the registered file's status before switching to the
 * order-number tab. uploadFileHandle calls checkPdf first, which replaces dataInfo's file list
 * with the generated PDF, and starts the upload only when that list is non-empty.
 * startExecuteUpload drives the upload progress dialog through the response callbacks, and on
 * success hands off to getRegistFileStatus, whose completion re-enables the buttons and closes the
 * dialog. The Back key goes to PdfPreviewActivity.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.util.MakePdfUtil;
import jp.co.beltelio.np.util.NPFileUtil;

public class TextPrintSettingDetailActivity extends SuperPrintSettingDetailActivity {


    /**
     * Fills the size and direction option arrays from the inherited getters;
     * initDisplaySelectStatus below has an empty body.
     */
    @Override
    protected void initPrintSize() {
        printSizeArray = getFileTypeForWebPage();
        printDirectionArray = getTextDirection();
        initDisplaySelectStatus();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens PdfPreviewActivity and returns true to consume the event; every other key
        // returns false and is left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, PdfPreviewActivity.class);
            this.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The status URL is ignored; this override only switches to the order-number tab.
     */
    @Override
    protected void getStatusFromServer(String fileStatusURL) {
        gotoTab(NPConstants.INDEX_ORDER_NUMBER);
    }

    /**
     * makePdf
     */
    private void checkPdf(AlertDialog dialog) {
        String printSize = settingInfo.getPaperSize();
        String printDire = settingInfo.getPaperForm();

        // When both size and form are "0" the method returns with dataInfo's file list untouched;
        // otherwise the list is cleared so that only the PDF built below can be uploaded.
        if ("0".equals(printSize)
                && "0".equals(printDire)) {
            return;
        } else {
            dataInfo.getFiles().clear();
        }

        int width = 0;
        int height = 0;
        // Form "0" uses the pairs with width below height, and any other form swaps them, e.g.
        // size "1" gives 842x1191 under form "0" and 1191x842 otherwise; an unlisted size leaves
        // both at 0.
        if ("0".equals(printDire)) {
            switch (printSize) {
                case "0":
                    width = 595;
                    height = 842;
                    break;
                case "1":
                    width = 842;
                    height = 1191;
                    break;
                case "2":
                    width = 516;
                    height = 729;
                    break;
                case "3":
                    width = 729;
                    height = 1032;
                    break;
                default:
                    break;
            }
        } else {
            switch (printSize) {
                case "0":
                    width = 842;
                    height = 595;
                    break;
                case "1":
                    width = 1191;
                    height = 842;
                    break;
                case "2":
                    width = 729;
                    height = 516;
                    break;
                case "3":
                    width = 1032;
                    height = 729;
                    break;
                default:
                    break;
            }
        }
        // The arguments are passed as height first, then width.
        String makePdfPath = MakePdfUtil.createPdfWithAndroidApi2(dataInfo.getText().getContent(), this, height, width);

        // A null or empty path, or a path whose file does not exist, closes the dialog and shows
        // an error; the list stays empty after the clear, so uploadFileHandle skips the upload.
        if (makePdfPath != null && !"".equals(makePdfPath)) {
            File file = new File(makePdfPath);

            if (file.exists()) {
                List<NPFile> npFiles = new ArrayList<NPFile>();
                NPFile pdfFile = new NPFile();
                pdfFile.setPath(makePdfPath);
                npFiles.add(pdfFile);
                dataInfo.setFiles(npFiles);
            } else {

                dialog.dismiss();
                showErrorMessage(R.string.failedToMakePdf);
            }
        } else {
            dialog.dismiss();
            showErrorMessage(R.string.failedToMakePdf);
        }
    }

    @Override
    protected void uploadFileHandle(final AlertDialog dialog, final View view, NPActivityService.StopThreadListener originalStopThreadListener) {


        checkPdf(dialog);
        if (dataInfo.getFiles().size() > 0) {
            startExecuteUpload(dialog, view, originalStopThreadListener);
        }
    }

    /**
     * Wraps the caller's stop listener and builds the progress dialog sized by getFilesLength,
     * then resets fileUploadingIndex and shows 0 of 100 before the request starts.
     */
    private void startExecuteUpload(final AlertDialog dialog, final View view, NPActivityService.StopThreadListener originalStopThreadListener) {
        final WebPrintStopThreadListener stopThreadListener =
                new WebPrintStopThreadListener(getActivityService(), TextPrintSettingDetailActivity.this);
        stopThreadListener.replaceOriginalListener(originalStopThreadListener, view);

        final NPActivityService.UploadAlertDialog uad =
                getActivityService().new UploadAlertDialog(view, this.getFilesLength(), stopThreadListener);

        uad.setTimeOutHandler(new TimeOutHandler(TextPrintSettingDetailActivity.this, stopThreadListener));

        fileUploadingIndex = 0;
        sendProgressHandler(uad, 0, 100);

        HttpResponseProgressHandler<RegistrationFileTask> httpRespProgressHandler =
                new HttpResponseProgressHandler<RegistrationFileTask>() {

            // Ends the progress display, deletes the temporary download folder and clears the text
            // before starting the status query with the URL from the response.
            public void onSuccess(int statusCode, BaseResponseData<RegistrationFileTask> responseData) {
                uad.sendOver();

                uploadFileComplement(view);

                NPFileUtil.deleteTempFiles(getContext(), NPConstants.NETWORK_FILE_DOWNLOAD_SAVE_FOLDER);
                dataInfo.setText(null);

                // start get regist file status thread
                getRegistFileStatus(dialog, responseData.getResultBody().getFileStatusURL(), uad);

                // Re-enables the cancel button so it disposes every pending WebApi call and closes
                // the dialog.
                View btn = view.findViewById(R.id.cancelUploadFile);
                btn.setEnabled(true);
                btn.setOnClickListener(new NPOnClickListener(TextPrintSettingDetailActivity.this) {

                    public void onClickHandler(View v) throws NPException {
                        WebApi.disposeAll();
                        dialog.dismiss();
                    }
                });
            }

            public void onError(int statusCode, String msg) {
                initButtons(true);
                showErrorMessage(msg);
                dialog.dismiss();
                uad.sendOver();
            }

            // Passes -1 as the maximum for each progress update after the initial 0 of 100.
            public void onProgress(int process) {
                sendProgressHandler(uad, process, -1);
            }

			@Override
			public void onComplete() {
			}

        };
        // Only the first file in the list is sent.
        if (dataInfo.getFiles().size() > 0) {
            WebApi.uploadFileAndPrintSetting(this,
                    httpRespProgressHandler, settingInfo, dataInfo
                            .getFiles().get(0));
        } else {
            showErrorMessage(this
                    .getString(R.string.OTHER_ERROR));
        }
    }

    /**
     * get regist file status
     */
    @SuppressWarnings("rawtypes")
    public void getRegistFileStatus(final AlertDialog dialog,
                                    String fileStatusURL, final NPActivityService.UploadAlertDialog uad) {
        // Success and error both post the notification and switch to the order-number tab;
        // onComplete re-enables the buttons and closes the upload dialog.
        WebApi.getRegistFileStatus(this, new HttpResponseHandler() {

            public void onSuccess(int statusCode, BaseResponseData responseData) {
                statusBarNotification();
                gotoTab(NPConstants.INDEX_ORDER_NUMBER);
            }

            public void onError(int statusCode, String msg) {
                statusBarNotification();
                gotoTab(NPConstants.INDEX_ORDER_NUMBER);
            }

            public void onComplete() {
                initButtons(true);
                dialog.dismiss();
            }

        }, fileStatusURL);
    }

    @Override
    protected int getFilesLength() {

        // Starts at 1 and adds each file's byte length cast to int, e.g. one 2048-byte PDF gives
        // 2049; File.length returns 0 for a missing file.
        int length = 1;
        for (NPFile file : dataInfo.getFiles())
            length += (int) new File(file.getPath()).length();
        return length;
    }

    private void initDisplaySelectStatus() {
    }
}
