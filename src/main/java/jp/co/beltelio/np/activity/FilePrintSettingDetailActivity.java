/*
 * Print-setting screen for a single uploaded file, built on SuperPrintSettingDetailActivity. Size
 * choices depend on postcard mode, direction choices come from the first file, and the external
 * print direction row is hidden. On upload, only the first file is sent with the chosen settings,
 * while a progress dialog tracks bytes against getFilesLength. After success it queries the
 * registration status URL from the response, and whether that succeeds or fails it moves to the
 * order-number tab.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.util.NPFileUtil;

public class FilePrintSettingDetailActivity extends SuperPrintSettingDetailActivity {

	@Override
	protected void initPrintSize(){
		// Assumes the upload info holds at least one file; an empty list throws here.
		File uploadFile = new File(dataInfo.getFiles().get(0).getPath());
		if(dataInfo.isInPostcard()){
			printSizeArray = getFileTypeForPostcard();
		}else{
			printSizeArray = getFileTypeForWebPage();
		}
		printDirectionArray = getFileTypeForDirection(uploadFile);
		initDisplaySelectStatus();
	}

	/**
	 * Hardware back key operation
	 * 
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The tab host kept in the shared upload info is the PrintUploadActivity, and back
			// replaces the upload tab's content instead of finishing this screen.
			PrintUploadActivity ptuActivity = (PrintUploadActivity) dataInfo.getTabHost();
			// When the info is marked as image view, back reopens ImagePreviewActivity; otherwise
			// the upload tab shows the submenu again.
			if(dataInfo.isImageView()){
				Intent intent = new Intent(this, ImagePreviewActivity.class);
				startActivity(intent);
			}else{
				NPIntent npIntent = new NPIntent(ptuActivity, SubMenuContentActivity.class);
				npIntent.setIntentInfo(dataInfo);
				ptuActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * show upload activity result page
	 */
	@Override
	protected void getStatusFromServer(String files) {
		// The files argument is ignored, and the result is shown by switching to the order-number
		// tab.
		gotoTab(NPConstants.INDEX_ORDER_NUMBER);
	}
	
	/**
	 * 
	 *  upload file
	 */
	@Override
	protected void uploadFileHandle(final AlertDialog dialog, final View mainView,
					NPActivityService.StopThreadListener stopThreadListener) {

		final SuperPrintSettingDetailActivity.WebPrintStopThreadListener
				webPrintStopThreadListener = new SuperPrintSettingDetailActivity.WebPrintStopThreadListener(getActivityService(),this);
		// The wrapper takes the place of the stop listener passed in for mainView, so stopping the
		// upload goes through it.
		webPrintStopThreadListener.replaceOriginalListener(stopThreadListener,mainView);

		final NPActivityService.UploadAlertDialog uad = getActivityService().new UploadAlertDialog(mainView,
				getFilesLength(), webPrintStopThreadListener);
		uad.setTimeOutHandler(new SuperPrintSettingDetailActivity.TimeOutHandler(this, webPrintStopThreadListener));
		// Progress restarts at the first file and at 0 before the request is sent.
		fileUploadingIndex = 0;
		sendProgressHandler(uad, 0, 100);
		HttpResponseProgressHandler progressHandler = new HttpResponseProgressHandler<RegistrationFileTask>() {
			
			@Override
			public void onComplete() {
			}
			
			@Override
			public void onSuccess(int arg0, BaseResponseData<RegistrationFileTask> arg1) {
				uad.sendOver();
				uploadFileComplement(mainView);
				NPFileUtil.deleteTempFiles(getContext(), "UploadContentActivity");
				// Status is checked at the URL from the upload response, and the dialog is
				// dismissed only in that request's onComplete.
				getRegistFileStatus(dialog, arg1.getResultBody().getFileStatusURL());
				// Once the upload is done, the cancel button stops every pending web call, closes
				// the dialog and goes straight to the order-number tab without waiting for the
				// status reply.
				View cancelUpld = mainView.findViewById(R.id.cancelUploadFile);
				cancelUpld.setEnabled(true);
				cancelUpld.setOnClickListener(new NPOnClickListener(FilePrintSettingDetailActivity.this) {
					@Override
					public void onClickHandler(View v) throws NPException {
						WebApi.disposeAll();
						dialog.dismiss();
						gotoTab(NPConstants.INDEX_ORDER_NUMBER);
					}
				});
			}
			
			@Override
			public void onProgress(int fileUploadedSent) {
				sendProgressHandler(uad, fileUploadedSent, -1);
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				// On failure the buttons are re-enabled, so the user can retry after the error
				// message.
				initButtons(true);
				showErrorMessage(arg1);
				uad.sendOver();
				dialog.dismiss();
			}

		};
		// Only the first file is uploaded; an empty list shows a generic error and sends nothing.
		if(dataInfo.getFiles().size()>0){
			WebApi.uploadFileAndPrintSetting(this, progressHandler, settingInfo, dataInfo.getFiles().get(0));
		}else{
			showErrorMessage(getString(R.string.OTHER_ERROR));
		}

	}

	/**
	 * get regist file status
	 */
	public void getRegistFileStatus(final AlertDialog dialog, String url) {
		HttpResponseHandler responseHandler = new HttpResponseHandler() {

			@Override
			public void onComplete() {
				// This runs after either outcome, so in both cases the buttons come back and the
				// dialog closes.
				initButtons(true);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, BaseResponseData arg1) {
				statusBarNotification();
				getStatusFromServer("");
			}

			@Override
			public void onError(int arg0, String arg1) {
				statusBarNotification();
				gotoTab(NPConstants.INDEX_ORDER_NUMBER);
			}
			
		};
		WebApi.getRegistFileStatus(this, responseHandler, url);
	}

	@Override
	protected int getFilesLength()
	{
		// The total is 1 plus every file's byte length, which is passed to the upload dialog. For
		// example, files of 100 and 200 bytes give 301, and an empty list gives 1.
		int size = 1;
		for(NPFile npfile : dataInfo.getFiles()){
			File file = new File(npfile.getPath());
			size += (int)file.length();
		}

		return size;
	}

	private void initDisplaySelectStatus(){

		RelativeLayout externalPrintDirectionRelativeLayout = (RelativeLayout)findViewById(R.id.externalPrintDirectionRelativeLayout);
		TextView externalPrintDirectionRelativeLayoutTextView = (TextView)findViewById(R.id.externalPrintDirectionRelativeLayoutTextView);
		// Both the row and its label are hidden, so file uploads never offer the external print
		// direction choice.
		externalPrintDirectionRelativeLayout.setVisibility(View.GONE);
		externalPrintDirectionRelativeLayoutTextView.setVisibility(View.GONE);

	}


}
