/*
 * Takes a file shared into the app through an ACTION_SEND stream, checks its extension, and shows
 * print options whose lists depend on that file. The user's choices for paper size, direction,
 * color, display format and an optional secret number are collected into one PrintSettingInfo.
 * After read-storage permission and a confirmation dialog, the file and settings are uploaded
 * together, the returned status URL is queried, and the screen hands over to PrintUploadActivity
 * on the order-number tab. filePath and the two option arrays stay empty until doAfterFileSelected
 * fills them, so the display and upload steps depend on that call having happened first.
 * settingInfo and the launch intent are shared by the dialog handlers, the upload callbacks and
 * the navigation methods.
 */
package jp.co.beltelio.np.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.util.NPFileUtil;
import jp.co.beltelio.np.view.NPCheckBox;

/**
 * GW外プリント印刷設定画面
 */
public class ExternalPrintSettingActivity extends AddSelectFileActivity {

	/**
	 * Index passed to getPrintSizeDisplay for the size that locks color to option 1; the same
	 * number as the string "4" is what settingInfo stores for it and what initButtons tests.
	 */
	private static final int LSIZE_COLOR = 4;
	/**
	 * Launch intent, kept so later navigation can retarget it at PrintUploadActivity, carrying its
	 * original extras along.
	 */
	private Intent intent;
	private NPCheckBox externalCheckImage;
	/**
	 * Holds every choice as a string, mostly list positions, and is sent with the file in
	 * uploadFileHandle.
	 */
	private PrintSettingInfo settingInfo = new PrintSettingInfo();
	/**
	 * Both arrays stay empty until doAfterFileSelected, and initDisplayProperties indexes into
	 * them, so it must not run before a file is known.
	 */
	private String[] printSizeArray = new String[]{};
	private String[] printDirectionArray = new String[]{};
	/**
	 * Empty until a file is selected; the upload handler, the send confirmation and getFilesLength
	 * all build a File from it.
	 */
	private String filePath = "";

	/**
	 * These two values serve as request codes for both the permission request and the
	 * settings-screen round trip; only UPLOAD_ACTION leads on to the send dialog once permission
	 * is granted.
	 */
	private final int INIT_ACTION = 1000;
	private final int UPLOAD_ACTION = 2000;
	/**
	 * Rationale state captured just before a permission request; onRequestPermissionsResult
	 * compares it with the state after a denial.
	 */
	private boolean isCheckBox = false;
	/**
	 * Set only when an upload finishes while the app runs in the background, so onResume can move
	 * on once the screen is visible again.
	 */
	private boolean isUploadedSuccess = false;
	/**
	 * Simple class name handed to isClsExist when Back is pressed.
	 */
	private String PRINTUPLOADACTIVITY = "PrintUploadActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects the title-bar
		// change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.external_print_setting);

		intent = getIntent();
		// Hands the shared stream to downloadNetworkImage; the local path and the option arrays
		// arrive through doAfterFileSelected.
		downloadNetworkImage((Uri) intent.getExtras().get(Intent.EXTRA_STREAM));

		// Startup request with INIT_ACTION: a grant triggers nothing further, while a denial may
		// open the settings dialog.
		requestPermissions(INIT_ACTION);
		externalCheckImage = (NPCheckBox) this.findViewById(R.id.externalCheckImage);
		RelativeLayout externalPaperSizeRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalPaperSizeRelativeLayout);
		RelativeLayout externalPrintDirectionRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalPrintDirectionRelativeLayout);
		RelativeLayout externalColorModelRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalColorModelRelativeLayout);
		RelativeLayout externalReserveNumRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalReserveNumRelativeLayout);
		RelativeLayout externalCheckNumberRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalCheckNumberRelativeLayout);
		// One listener serves all five rows and the checkbox, dispatching on the clicked view's
		// id.
		SetupButtonOnClickListener buttonOnClick = new SetupButtonOnClickListener(this);
		externalPaperSizeRelativeLayout.setOnClickListener(buttonOnClick);
		externalPrintDirectionRelativeLayout.setOnClickListener(buttonOnClick);
		externalColorModelRelativeLayout.setOnClickListener(buttonOnClick);
		externalReserveNumRelativeLayout.setOnClickListener(buttonOnClick);
		externalCheckNumberRelativeLayout.setOnClickListener(buttonOnClick);
		externalCheckImage.setOnClickListener(buttonOnClick);
		// Hides the direction row at start, so paperForm keeps the "0" default set in
		// initDisplayProperties.
		initDisplaySelectStatus();

		Button externalPrintSettingUploadBtn = (Button) this.findViewById(R.id.externalPrintSettingUpload);
		externalPrintSettingUploadBtn.setOnClickListener(new ExternalPrintSettingUploadHandler(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Reacts only to a new ACTION_SEND with a non-null stream; the stored intent field is left
		// as the original launch intent.
		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			Uri stream = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			if (stream != null) {
				downloadNetworkImage(stream);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A background upload set this flag in handleUploadResult, so returning to the foreground
		// opens the upload list and closes this screen.
		if (isUploadedSuccess) {
			Intent intent = new Intent(this, PrintUploadActivity.class);
			intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void doAfterFileSelected(Uri uri, String filePath) {
		// The extension check shows its error dialog but does not stop the rest, so the option
		// arrays and labels are still filled; OK on that dialog finishes the activity.
		this.filePath = filePath;
		judgmentFileType(this.filePath);
		File file = new File(this.filePath);
		// Size and direction choices depend on the file, which is why they are rebuilt here rather
		// than in onCreate.
		printSizeArray = this.getFileTypeForSize(file);
		printDirectionArray = this.getFileTypeForDirection(file);
		initDisplayProperties();
	}

	@Override
	public void showErrorWhenFailure(String errorMsg) {
		// Any failure reported by the base class ends in a dialog whose OK closes this screen.
		showErrorMessageForExternal(errorMsg, new NPOnDialogClickListener(this) {
			@Override
			public void onClickHandler(DialogInterface dialog, int which) throws NPException {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back just finishes when isClsExist reports PrintUploadActivity, otherwise exits the
			// application; returning true marks the key as handled.
			if (isClsExist(PRINTUPLOADACTIVITY)) {
				finish();
			} else {
				exitApplication();
			}
			return true;
		}
		return false;
	}

	/**
	 * Lowercases the path and compares extensions. For example "Scan.PDF" becomes "scan.pdf" and
	 * breaks out of the labelled block with no dialog, while "a.docx" gets APP_SUPPORT_FILE_ERROR
	 * and an unlisted type such as ".zip" gets NOT_SUPPORT_FILE_ERROR.
	 */
	private void judgmentFileType(String filePath) {
		String errorMessage = "";
		judgeFileName : {
			String fileNameLowerCase = filePath.toLowerCase();
			if (fileNameLowerCase.endsWith(".pdf")
					|| fileNameLowerCase.endsWith(".jpeg") // JPEG
					|| fileNameLowerCase.endsWith(".jpe")
					|| fileNameLowerCase.endsWith(".png") // PNG
					|| fileNameLowerCase.endsWith(".jpg") // JPEG
					|| fileNameLowerCase.endsWith(".xdw")) {
				// Leaving the labelled block skips the error dialog below, which is reached only
				// by extensions outside the first list.
				break judgeFileName;
			} else if (fileNameLowerCase.endsWith(".doc")
					|| fileNameLowerCase.endsWith(".rtf") // RTF
					|| fileNameLowerCase.endsWith(".docx")
					|| fileNameLowerCase.endsWith(".xls") // Excel
					|| fileNameLowerCase.endsWith(".xlsx")
					|| fileNameLowerCase.endsWith(".ppt") // PowerPoint
					|| fileNameLowerCase.endsWith(".pptx")
					|| fileNameLowerCase.endsWith(".tif") // TIFF単一ﾍﾟｰｼﾞ
					|| fileNameLowerCase.endsWith(".txt") // テキスト
					|| fileNameLowerCase.endsWith(".htm") // HTML形式ファイル
					|| fileNameLowerCase.endsWith(".html")
					|| fileNameLowerCase.endsWith(".xps")
					|| fileNameLowerCase.endsWith(".tiff")
					) {
				errorMessage = getString(R.string.APP_SUPPORT_FILE_ERROR);
			} else {
				errorMessage = getString(R.string.NOT_SUPPORT_FILE_ERROR);
			}
			// Both rejected groups share this dialog, and OK on it finishes the activity.
			showErrorMessageForExternal(errorMessage, new NPOnDialogClickListener(this) {
				@Override
				public void onClickHandler(DialogInterface dialog, int which) throws NPException {
					finish();
				}
			});
		}
	}

	/**
	 * Checks the file size before asking for permission: the limit is 1024 * 1024 * 10 =
	 * 10,485,760 bytes. A 10,485,761-byte ".png" gets FILE_IS_ADDED_TOO_BIG_ERROR and a ".jpg" of
	 * that size gets IMAGE_IS_ADDED_TOO_BIG_ERROR.
	 */
	class ExternalPrintSettingUploadHandler extends NPOnClickListener {
		public ExternalPrintSettingUploadHandler(NPActivityHandler ah) {
			super(ah);
		}

		@Override
		public void onClickHandler(View view) throws NPException {
			File file = new File(filePath);
			String fileName = file.getName();
			// Takes the text from the last dot onward, so "photo.JPG" yields ".jpg".
			String extension = fileName.subSequence(fileName.lastIndexOf("."), fileName.length()).toString().toLowerCase();
			if (file.length() > 1024 * 1024 * 10) {
				if(".jpeg".equals(extension) || ".jpe".equals(extension) || ".jpg".equals(extension)) {
					if (file.length() > 1024 * 1024 * 10) {
						showErrorMessage(R.string.IMAGE_IS_ADDED_TOO_BIG_ERROR);
					} else {
						requestPermissions(UPLOAD_ACTION);
					}
				} else {
					showErrorMessage(R.string.FILE_IS_ADDED_TOO_BIG_ERROR);
				}
			}else {
				// Within the limit, the upload request code leads to showSendModeDialog once
				// permission is granted.
				requestPermissions(UPLOAD_ACTION);
			}
		}
	}

	/**
	 * OK goes to SendBtnOkHandler and Cancel to CancelOnDialogClickHandler; an outside touch does
	 * not dismiss the dialog.
	 */
	public void showSendModeDialog(String uploadMsg) {
		AlertDialog sendModeDialog = NPDialogManager.getConfirmDialog(null, null, uploadMsg, ExternalPrintSettingActivity.this,
				new SendBtnOkHandler(this), new CancelOnDialogClickHandler(this));
		setBackKeyListenerForAlertDialog(sendModeDialog);
		sendModeDialog.setCanceledOnTouchOutside(false);
		sendModeDialog.show();
	}

	/** アップロードダイアログ OKボタン押下 */
	class SendBtnOkHandler extends NPOnDialogClickListener {
		public SendBtnOkHandler(NPActivityHandler ah) {
			super(ah);
		}

		/**
		 * Checks again that the file exists at confirmation time and shows its name in the error
		 * if it does not.
		 */
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			File targetFile = new File(filePath);

			if (!targetFile.exists()) {
				// ファイルが存在しない場合
				showErrorMessage(getString(R.string.FILE_CANNOT_BE_ADDED_ERROR) + "\n" + targetFile.getName());
			} else {
				// Unchecking the box sets only the flag to "false" and leaves the stored password,
				// so it is blanked here before upload.
				if (!externalCheckImage.isChecked()) {
					settingInfo.setSecretNumber("");
				}
				// アップロード処理を行う
				uploadFileToServer();
			}
		}
	}

	@Override
	protected void uploadFileHandle(AlertDialog alert, View sendDialog, NPActivityService.StopThreadListener stopListener) {

		final AlertDialog dialog = alert;
		// The progress total is the file length plus one, for example 2,000 bytes gives 2,001.
		final NPActivityService.UploadAlertDialog uploadAlertDialog = getActivityService().new UploadAlertDialog(sendDialog, getFilesLength(), stopListener);
		sendProgressHandler(uploadAlertDialog, 0, 100);
		NPFile npfile = new NPFile();
		npfile.setPath(filePath);
		// Sends settingInfo and the file together; on success the response's status URL is queried
		// next, and on error the rows are re-enabled and the dialog closed.
		WebApi.uploadFileAndPrintSetting(this, new HttpResponseProgressHandler<RegistrationFileTask>() {
			@Override
			public void onComplete() {
			}

			@Override
			public void onSuccess(int statusCode, BaseResponseData<RegistrationFileTask> response) {
				uploadAlertDialog.sendOver();
				// sendOver ends the progress display before the status query starts; the upload
				// dialog stays open until that query completes.
				getRegistFileStatus(dialog, response.getResultBody().getFileStatusURL());
			}

			@Override
			public void onError(int statusCode, String errorMsg) {
				//ボタン解除
				initButtons(true);
				showErrorMessage(errorMsg);
				dialog.dismiss();
				uploadAlertDialog.sendOver();
			}

			@Override
			public void onProgress(int percent) {
				sendProgressHandler(uploadAlertDialog, percent, -1);
			}
		}, settingInfo, npfile);

	}

	/**
	 * 登録ファイルの状態を取得する
	 *
	 * @param dialog
	 * @param fileStatusUrl
	 */
	public void getRegistFileStatus(final AlertDialog dialog, String fileStatusUrl) {
		// Queries the status URL from the upload response. onComplete re-enables the rows and
		// closes the upload dialog, onSuccess reports success with status "5", and onError reports
		// failure.
		WebApi.getRegistFileStatus(this, new HttpResponseHandler() {
			@Override
			public void onComplete() {
				initButtons(true);
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, BaseResponseData response) {
				handleUploadResult(true, "5");
				// GW外プリントファイルの一時保存ファイルを削除する
				NPFileUtil.deleteTempFiles(getContext(), "UploadContentActivity");
			}

			@Override
			public void onError(int statusCode, String errorMsg) {
				handleUploadResult(false, "");
			}
		}, fileStatusUrl);
	}

	/**
	 * In the background it posts a notification that opens the upload list and sets
	 * isUploadedSuccess for onResume. In the foreground a success goes through
	 * getStatusFromServer, and a failure goes straight to the list by reusing the launch intent.
	 */
	private void handleUploadResult(boolean bGetStatus, String status) {
		if (this.mNPApp != null && this.mNPApp.isRunInBackground()) {
			Intent statusIntent = new Intent(this, PrintUploadActivity.class);
			statusIntent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
			NPDialogManager.showNotification(this, getString(R.string.notificationTitle),
					getString(R.string.uploadNotificationContent), NPConstants.EXTERNAL_UPLOAD_NOTIFY_ID,
					statusIntent);
			isUploadedSuccess = true;
		} else {
			if (bGetStatus) {
				getStatusFromServer(status);
			} else {

				intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
				intent.setClass(this, PrintUploadActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
	}

	/**
	 * "5" opens the upload list at once, "3" or "6" show the login-failure message, and any other
	 * value shows the status-confirmation failure. OK or Back on either error dialog also leads to
	 * the list; the only caller here passes "5".
	 */
	private void getStatusFromServer(final String status) {

		CloseNPOnDialogClickListener confirmOnDialogClickHandler = new CloseNPOnDialogClickListener(this, status);

		if ("5".equals(status)) {
			intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
			intent.setClass(this, PrintUploadActivity.class);
			startActivity(intent);
			this.finish();
		} else if ("3".equals(status) || "6".equals(status)) {
			showErrorMessageForExternal(getString(R.string.EXTERNAL_LOGIN_FAILURE), confirmOnDialogClickHandler, status);
		} else {
			showErrorMessageForExternal(getString(R.string.STATUS_CONFIRMATION_FAILURE), confirmOnDialogClickHandler, status);
		}
	}

	/**
	 * OK on a status error dialog routes through handleAfterStatusConfirm to the upload list.
	 */
	private class CloseNPOnDialogClickListener extends NPOnDialogClickListener{

		String status = "";

		public CloseNPOnDialogClickListener(NPActivityHandler ah, String status) {
			super(ah);
			this.status = status;
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			handleAfterStatusConfirm(status);
		}

	}

	@Override
	protected void uploadFileComplement(View sendDialog) {
		TextView uploadContentPresent = (TextView) sendDialog.findViewById(R.id.uploadContentPresent);
		uploadContentPresent.setVisibility(View.INVISIBLE);
		ProgressBar externalUploadProgressBar = (ProgressBar) sendDialog.findViewById(R.id.externalUploadProgressBar);
		externalUploadProgressBar.setVisibility(View.VISIBLE);
		TextView waitUploadFile = (TextView) sendDialog.findViewById(R.id.waitUploadFile);
		waitUploadFile.setText(getString(R.string.externalLoginStatusConfirmation));
	}

	private int getFilesLength() {
		// The long length is cast to int before one is added; see the progress total in
		// uploadFileHandle.
		return (int) new File(filePath).length() + 1;
	}

	/**
	 * GW外プリントの「プリント用紙サイズ」、「用紙方向」、「カラー」、「表示形式」、「暗証番号」の表示
	 */
	private void initDisplayProperties() {
		// Blank settings get "0" defaults, and a blank paper size is chosen by
		// setPaperSizeAndColorModeStatus. Values already set are kept, so a second file keeps the
		// earlier choices.
		TextView externalPaperSize = (TextView) this.findViewById(R.id.externalPaperSize); // プリント用紙サイズ
		TextView externalPrintDirection = (TextView) this.findViewById(R.id.externalPrintDirection); // 用紙方向
		TextView externalColorModel = (TextView) this.findViewById(R.id.externalColorModel); // カラー/白黒
		TextView externalReserveNum = (TextView) this.findViewById(R.id.externalReserveNum); // 表示形式
		TextView externalCheckNumber = (TextView) this.findViewById(R.id.externalCheckNumber); // 代理打出暗証番号
		if (settingInfo.getCharType().equals("")) {
			settingInfo.setCharType("0");
		}
		if (settingInfo.getColorMode().equals("")) {
			settingInfo.setColorMode("0");
		}
		if (settingInfo.getPaperForm().equals("")) {
			settingInfo.setPaperForm("0");
		}
		if (settingInfo.getPaperSize().equals("")) {
			setPaperSizeAndColorModeStatus();
		}
		// Three secret-number states: blank flag (set to "false" here), flag set but no password,
		// and password present, which also ticks the box.
		if (settingInfo.getSetSecretNumber().equals("")) {
			settingInfo.setSetSecretNumber("false"); //設定状態：設定無し
			externalCheckNumber.setText(getPrintVerifyNumberDisplay(0)); // 設定状態：設定無し
		} else if (settingInfo.getSecretNumber().equals("")) {
			externalCheckNumber.setText(getPrintVerifyNumberDisplay(0)); // 設定状態：設定有り、暗証番号：未設定
		} else {
			externalCheckNumber.setText(getPrintVerifyNumberDisplay(1)); // 設定状態：設定有り、暗証番号：設定済み
			externalCheckImage.setChecked(true);
		}

		int paperSizeIndex = Integer.parseInt(settingInfo.getPaperSize());
		// With a single size option the stored code can be "4", which would be past the end of a
		// one-element array, so element 0 is shown instead.
		externalPaperSize.setText(printSizeArray.length == 1 ? printSizeArray[0] : printSizeArray[paperSizeIndex]);
		int printDirectionIndex = Integer.parseInt(settingInfo.getPaperForm());
		externalPrintDirection.setText(printDirectionArray[printDirectionIndex]);
		int colorModelIndex = Integer.parseInt(settingInfo.getColorMode());
		// When the only size is the locked one, the label shows color option 1 whatever colorMode
		// holds.
		if (printSizeArray.length == 1 && printSizeArray[0].equals(getPrintSizeDisplay(LSIZE_COLOR))) {
			externalColorModel.setText(getPrintColorDisplay(1));
		} else {
			externalColorModel.setText(getPrintColorDisplay(colorModelIndex));
		}
		externalReserveNum.setText(getPrintReserveNumberDisplay(Integer.parseInt(settingInfo.getCharType())));
	}

	/**
	 * 用紙方向の項目を非表示にする
	 */
	private void initDisplaySelectStatus() {
		// Both the row and its label are hidden, so the direction list can never be opened from
		// this screen.
		RelativeLayout externalPrintDirectionRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalPrintDirectionRelativeLayout);
		TextView externalPrintDirectionRelativeLayoutTextView = (TextView) this.findViewById(R.id.externalPrintDirectionRelativeLayoutTextView);
		externalPrintDirectionRelativeLayout.setVisibility(View.GONE);
		externalPrintDirectionRelativeLayoutTextView.setVisibility(View.GONE);
	}

	/**
	 * 用紙サイズを初期設定し、LSIZEカラーのみの場合は用紙サイズとカラー/白黒を選択不可にする
	 */
	private void setPaperSizeAndColorModeStatus() {

		// If the only size offered is the one at LSIZE_COLOR, paper size becomes "4" and both the
		// size and color rows are disabled and grayed. Otherwise paper size becomes "0" and both
		// rows are enabled, with values in blue.
		RelativeLayout externalPaperSizeRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalPaperSizeRelativeLayout);
		TextView externalPaperSizeText = (TextView) this.findViewById(R.id.externalPaperSizeText);
		TextView externalPaperSize = (TextView) this.findViewById(R.id.externalPaperSize);

		RelativeLayout externalColorModelRelativeLayout = (RelativeLayout) this.findViewById(R.id.externalColorModelRelativeLayout);
		TextView externalColorModelText = (TextView) this.findViewById(R.id.externalColorModelText);
		TextView externalColorModel = (TextView) this.findViewById(R.id.externalColorModel);

		if(printSizeArray.length == 1 && printSizeArray[0].equals(getPrintSizeDisplay(LSIZE_COLOR))){
			settingInfo.setPaperSize("4");
			externalPaperSizeRelativeLayout.setEnabled(false);
			externalPaperSizeText.setTextColor(Color.GRAY);
			externalPaperSize.setTextColor(Color.GRAY);
			externalColorModelRelativeLayout.setEnabled(false);
			externalColorModelText.setTextColor(Color.GRAY);
			externalColorModel.setTextColor(Color.GRAY);
		}else{
			settingInfo.setPaperSize("0");
			externalPaperSizeRelativeLayout.setEnabled(true);
			externalPaperSizeText.setTextColor(Color.BLACK);
			externalPaperSize.setTextColor(Color.BLUE);
			externalColorModelRelativeLayout.setEnabled(true);
			externalColorModelText.setTextColor(Color.BLACK);
			externalColorModel.setTextColor(Color.BLUE);
		}
	}

	/**
	 * buttonIndex is the request code from showListDialog (1 size, 2 direction, 3 color, 4 display
	 * format), and which is the tapped item's position; the views are looked up when the handler
	 * is built.
	 */
	class SetupDialogHandler extends NPOnDialogClickListener {
		final TextView paperSize = (TextView) findViewById(R.id.externalPaperSize); //プリント用紙サイズ
		final TextView printDirection = (TextView) findViewById(R.id.externalPrintDirection); //用紙方向
		final TextView colorModel = (TextView) findViewById(R.id.externalColorModel); //カラー/白黒
		final TextView reserveNum = (TextView) findViewById(R.id.externalReserveNum); //表示形式
		final TextView checkNumber = (TextView) findViewById(R.id.externalCheckNumber); //代理打出暗証番号
		final RelativeLayout colorModelRl = (RelativeLayout) ExternalPrintSettingActivity.this.findViewById(R.id.externalColorModelRelativeLayout); //カラー/白黒
		final TextView colorModelText = (TextView) ExternalPrintSettingActivity.this.findViewById(R.id.externalColorModelText); //カラー/白黒
		private int buttonIndex = 0;

		/**
		 * コンストラクタ
		 */
		public SetupDialogHandler(NPActivityHandler ah, int index) {
			super(ah);
			buttonIndex = index;
		}

		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			initButtons(true);
			switch (buttonIndex) {
			case 1:
				// Choosing the size at LSIZE_COLOR forces color option 1 and locks the color row;
				// any other size unlocks it.
				paperSize.setText(printSizeArray[which]);
				if(printSizeArray[which].equals(getPrintSizeDisplay(LSIZE_COLOR))) {
					colorModel.setText(getPrintColorDisplay(1));
					settingInfo.setColorMode("1");
					colorModelRl.setEnabled(false);
					colorModelText.setTextColor(Color.GRAY);
					colorModel.setTextColor(Color.GRAY);
				}else{
					colorModelRl.setEnabled(true);
					colorModelText.setTextColor(Color.BLACK);
					colorModel.setTextColor(Color.BLUE);
				}
				//選択肢がＬＳＩＺＥカラーのみの場合
				if(printSizeArray.length == 1 && printSizeArray[0].equals(getPrintSizeDisplay(LSIZE_COLOR))) {
					settingInfo.setPaperSize("4");
				}else if(printSizeArray[which].equals(getPrintSizeDisplay(5))) {
					settingInfo.setPaperSize("5");
				}else{
					settingInfo.setPaperSize(String.valueOf(which));
				}
				dialog.dismiss();
				break;
			case 2:
				printDirection.setText(printDirectionArray[which]);
				settingInfo.setPaperForm(String.valueOf(which));
				dialog.dismiss();
				break;
			case 3:
				// When the locked size is showing, the list offered one item, so which is 0; this
				// branch keeps color 1 rather than storing 0.
				if(!(colorModel.getText().equals(getPrintColorDisplay(1))
						&& paperSize.getText().equals(getPrintSizeDisplay(LSIZE_COLOR)))) {
					colorModel.setText(getPrintColorDisplay(which));
					settingInfo.setColorMode(String.valueOf(which));
				}else{
					colorModel.setText(getPrintColorDisplay(1));
					settingInfo.setColorMode(String.valueOf(1));
				}
				dialog.dismiss();
				break;
			case 4:
				// Display format is stored as the tapped position itself.
				reserveNum.setText(getPrintReserveNumberDisplay(which));
				settingInfo.setCharType(String.valueOf(which));
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	protected void inputRightPasswordHandle(String password) {
		TextView checkNumber = (TextView) findViewById(R.id.externalCheckNumber); //代理打出暗証番号
		externalCheckImage.setChecked(true);
		checkNumber.setText(getPrintVerifyNumberDisplay(1)); //設定状態ラベル：設定有り
		settingInfo.setSecretNumber(password);
		settingInfo.setSetSecretNumber("true");
	}

	/**
	 * Opens the matching option list for each row. The color row offers only option 1 while the
	 * shown paper size is the one at LSIZE_COLOR.
	 */
	class SetupButtonOnClickListener extends NPOnClickListener {

		final TextView checkNumber = (TextView) findViewById(R.id.externalCheckNumber); //代理打出暗証番号
		final TextView colorModel = (TextView) findViewById(R.id.externalColorModel); //カラー/白黒
		final TextView paperSize = (TextView) ExternalPrintSettingActivity.this.findViewById(R.id.externalPaperSize); //プリント用紙サイズ

		public SetupButtonOnClickListener(NPActivityHandler ah) {
			super(ah);
		}

		@Override
		public void onClickHandler(View view) throws NPException {
			switch (view.getId()) {
			case R.id.externalPaperSizeRelativeLayout:
				//プリント用紙サイズの選択
				showListDialog(R.string.paperSize, printSizeArray, 1);
				break;
			case R.id.externalPrintDirectionRelativeLayout:
				showListDialog(R.string.printDirection, printDirectionArray, 2);
				break;
			// This check compares the displayed size text, not settingInfo.
			case R.id.externalColorModelRelativeLayout:
				//カラー/白黒の選択
				if (paperSize.getText().equals(getPrintSizeDisplay(LSIZE_COLOR))) {
					//プリント用紙サイズ:＜ＬＳＩＺＥ カラー＞
					showListDialog(R.string.colorModel, new String[] { getPrintColorDisplay(1) }, 3);
				} else {
					showListDialog(R.string.colorModel, getPrintColor(), 3);
				}
				break;
			case R.id.externalReserveNumRelativeLayout:
				//表示形式の選択
				showListDialog(R.string.reserveNum, getPrintReserveNumber(), 4);
				break;
			case R.id.externalCheckImage:
				// Toggles the box and then falls through into the row case, so the checkbox and
				// its row share the branch below.
				externalCheckImage.setChecked(!externalCheckImage.isChecked());
			case R.id.externalCheckNumberRelativeLayout:
				//チェックボックス
				if (!externalCheckImage.isChecked()) {
					//パスワード登録画面を表示する
					showPasswordSettingDialog();
				} else {
					//チェック済みの場合、暗証番号の設定を解除する
					externalCheckImage.setChecked(false);
					// Clearing sets the flag to "false" but keeps the password in settingInfo;
					// SendBtnOkHandler blanks it at upload when the box is unchecked.
					checkNumber.setText(getPrintVerifyNumberDisplay(0)); //設定状態ラベル：設定無し
					settingInfo.setSetSecretNumber("false"); //設定状態：設定無し
					initButtons(true);
				}
				break;
			}
		}
	}

	private void showListDialog(int title, String[] selectItems, int requestCode) {
		// requestCode becomes the SetupDialogHandler's buttonIndex, which decides the setting a
		// tap writes.
		Builder builder = new Builder(this).setTitle(title).setItems(selectItems, new SetupDialogHandler(this, requestCode));
		setBackKeyListenerForBuilder(builder);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// The shown dialog is registered with NPDialogManager after outside-touch cancel is turned
		// off.
		NPDialogManager.rememberDialog(dialog);
	}

	/**
	 * A blank message is replaced with OTHER_ERROR. Any key event on the dialog finishes the
	 * activity, and OK runs the given handler.
	 */
	private void showErrorMessageForExternal(String dialogMessage, NPOnDialogClickListener okClickHandler) {
		if (this.isEmpty(dialogMessage)) {
			dialogMessage = getString(R.string.OTHER_ERROR);
		}
		AlertDialog alertDialog = NPDialogManager.getErrorDialog(null, null,
															dialogMessage.toString(), this, okClickHandler);
		alertDialog.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ){
				finish();
				return false;
			}
		});
		alertDialog.show();
	}

	/**
	 * The same dialog, but Back leads to the upload list through handleAfterStatusConfirm instead
	 * of just finishing.
	 */
	private void showErrorMessageForExternal(String dialogMessage, NPOnDialogClickListener okClickHandler, final String status) {
		if (this.isEmpty(dialogMessage)) {
			dialogMessage = getString(R.string.OTHER_ERROR);
		}
		AlertDialog alertDialog = NPDialogManager.getErrorDialog(null, null,
															dialogMessage.toString(), this, okClickHandler);
		alertDialog.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ){
				// Back on a status error dialog leads to the upload list, the same as pressing OK. Only
				// the key-up event does, so one press starts the list once.
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
					handleAfterStatusConfirm(status);
				}
				return false;
			}
		});
		alertDialog.show();
	}

	private void handleAfterStatusConfirm(final String status) {
		// Reuses the launch intent, so its original extras travel along with the tab index to
		// PrintUploadActivity.
		intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
		intent.setClass(this, PrintUploadActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void initButtons(boolean isVisible) {

		View externalPrintSettingUpload = findViewById(R.id.externalPrintSettingUpload); // 送信ボタン
		View externalPaperSize = findViewById(R.id.externalPaperSizeRelativeLayout);
		View externalColorModel = findViewById(R.id.externalColorModelRelativeLayout);

		externalPrintSettingUpload.setEnabled(isVisible);
		externalPaperSize.setEnabled(isVisible);
		externalColorModel.setEnabled(isVisible);
		if(isVisible){
			if(printSizeArray.length == 1){
				externalPaperSize.setEnabled(false);
			}

			if("4".equals(settingInfo.getPaperSize())){
				externalColorModel.setEnabled(false);
			}
		}

		View externalReserveNum = findViewById(R.id.externalReserveNumRelativeLayout);
		View externalCheckNumber = findViewById(R.id.externalCheckNumberRelativeLayout);
		externalReserveNum.setEnabled(isVisible);
		externalCheckNumber.setEnabled(isVisible);
	}

	public void requestPermissions(final int type) {

		// Debug builds also ask for write access, and then isCheckBox needs both rationales to be
		// true.
		if("debug".equals(BuildConfig.BUILD_TYPE)){
			isCheckBox = ActivityCompat.shouldShowRequestPermissionRationale(ExternalPrintSettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
					&& ActivityCompat.shouldShowRequestPermissionRationale(ExternalPrintSettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ActivityCompat.requestPermissions(ExternalPrintSettingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
		}else{
			isCheckBox = ActivityCompat.shouldShowRequestPermissionRationale(ExternalPrintSettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
			ActivityCompat.requestPermissions(ExternalPrintSettingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, type);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissions.length > 0) {
			boolean granted = false;
			if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					granted = true;
				}
			}
			if (granted) {
				if (UPLOAD_ACTION == requestCode) {
					showSendModeDialog(getString(R.string.externalUpload));
				}
			} else {
				//選択不操作&パーミッションの了解はない場合、アラートを表示させて下さい。
				if (!isCheckBox) {
					if(!ActivityCompat.shouldShowRequestPermissionRationale(ExternalPrintSettingActivity.this, permissions[0])) {
						showSettingPermissionDialog(requestCode);
					}
				}
			}
		}
	}

	/**
	 * The Settings button opens this app's details screen with the same request code, so
	 * onActivityResult can ask again.
	 */
	private void showSettingPermissionDialog(final int type) {

		String message = getString(R.string.dialog_SettingPermission_content);

		AlertDialog settingPermissionDialog = NPDialogManager.getCustomBtnNameDialog(null
				, getString(R.string.dialog_SettingPermission_title)
				, message
				, ExternalPrintSettingActivity.this
				, getString(R.string.dialog_SettingPermission_cancel)
				, new CancelOnDialogClickHandler(this)
				, getString(R.string.dialog_SettingPermission_setting)
				, new NPOnDialogClickListener(this) {

					@Override
					public void onClickHandler(DialogInterface dialog, int which) throws NPException {
						startActivityForResult(getAppDetailSettingIntent(), type);
						//ダイアログを閉じる
						dialog.dismiss();
					}
				});
		settingPermissionDialog.show();
	}

	private Intent getAppDetailSettingIntent() {
		Intent intent = new Intent();
		// The action string matches the platform's application-details settings action, and the
		// data is a "package:" URI built from this app's package name.
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the user returns from settings, the same request repeats; if it is now granted, an
		// upload proceeds to the send dialog.
		if (requestCode == INIT_ACTION || requestCode == UPLOAD_ACTION) {
			requestPermissions(requestCode);
		}
	}

}
