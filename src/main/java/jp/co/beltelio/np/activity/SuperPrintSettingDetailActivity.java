/*
 * Base print-settings screen that runs as a tab of PrintUploadActivity and collects paper size,
 * print direction, color mode, reservation-number type and an optional verification number into
 * the shared settingInfo before an upload. onCreate registers the screen with the host tab and has
 * the subclass fill printSizeArray through initPrintSize. It then wires every row to one click
 * listener and fills defaults and labels through initDisplayProperties. Each row opens a list
 * dialog whose SetupDialogHandler stores the chosen index as a string. The upload button passes
 * through one confirm dialog, and a second one when getFilesLength exceeds the size limit, before
 * uploadFileToServer runs.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.view.NPCheckBox;

public abstract class SuperPrintSettingDetailActivity extends NPActivity{
	/** intent */
	protected NPIntent intent;
	/** UploadIntentInfo */
	protected UploadIntentInfo dataInfo = null;
	/** 印刷設定情報を保存するentity */
	protected PrintSettingInfo settingInfo = new PrintSettingInfo();
	/**
	 * Paper size labels, filled by the subclass in initPrintSize; an entry is looked up by the
	 * index held in settingInfo's paper size, and a single entry disables the paper size row.
	 */
	protected String[] printSizeArray = new String[0];
	/**
	 * Paper size index that forces color mode "1" and disables the color row, both in
	 * SetupDialogHandler and in initButtons, which checks the same value as "4".
	 */
	protected static final int LSIZE_COLOR = 4;
	protected PrintUploadActivity printUpload;

	protected int fileUploadingIndex;
	
	/**
	 * Print direction labels, indexed by settingInfo's paper form; initDisplayProperties reads the
	 * entry at that index, so it must be long enough by then.
	 */
	protected String[] printDirectionArray = new String[0];
	
	/**
	 * Checked state mirrors whether a verification number is set; unchecked causes the secret
	 * number to be blanked before upload.
	 */
	protected NPCheckBox externalCheckImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.external_print_setting);		
		// The launching intent must be an NPIntent carrying UploadIntentInfo whose tab host is a
		// PrintUploadActivity, or these casts throw.
		intent = (NPIntent)getIntent();
		dataInfo = (UploadIntentInfo)intent.getIntentInfo();
		printUpload = (PrintUploadActivity)dataInfo.getTabHost();
		printUpload.addTabView(this);
		
		// Must run before initDisplayProperties, which indexes printSizeArray and would fail on an
		// empty array.
		initPrintSize();
		externalCheckImage=(NPCheckBox)findViewById(R.id.externalCheckImage);
		RelativeLayout paperSizeButton=(RelativeLayout)findViewById(R.id.externalPaperSizeRelativeLayout);
		RelativeLayout printDirectionButton=(RelativeLayout)findViewById(R.id.externalPrintDirectionRelativeLayout);
		RelativeLayout colorModelButton=(RelativeLayout)findViewById(R.id.externalColorModelRelativeLayout);
		RelativeLayout reserveNumButton=(RelativeLayout)findViewById(R.id.externalReserveNumRelativeLayout);
		RelativeLayout checkNumberButton=(RelativeLayout)findViewById(R.id.externalCheckNumberRelativeLayout);
		// One listener serves all six views and dispatches on the view id.
		SetupButtonOnClickListener listener = new SetupButtonOnClickListener(this);
		paperSizeButton.setOnClickListener(listener);
		printDirectionButton.setOnClickListener(listener);
		colorModelButton.setOnClickListener(listener);
		reserveNumButton.setOnClickListener(listener);
		checkNumberButton.setOnClickListener(listener);
		externalCheckImage.setOnClickListener(listener);
		
		
		initDisplayProperties();
		
		Button uploadBtn=(Button)findViewById(R.id.externalPrintSettingUpload);
		uploadBtn.setOnClickListener(new WebPrintSettingUploadHandler(this));
	}

	abstract protected void initPrintSize();

	/**
	 * Opens the matching list dialog per row; the number passed to showListDialog selects the
	 * branch in SetupDialogHandler (1 size, 2 direction, 3 color, 4 reservation number).
	 */
	class SetupButtonOnClickListener extends NPOnClickListener{
		final TextView paperSize = (TextView)findViewById(R.id.externalPaperSize);
		final TextView colorModel = (TextView)findViewById(R.id.externalColorModel);
		final TextView checkNumber = (TextView)findViewById(R.id.externalCheckNumber);
		public SetupButtonOnClickListener(NPActivityHandler mHandler) {
			super(mHandler);
		}

		@Override
		public void onClickHandler(View v) throws NPException {
			switch(v.getId()){
				case R.id.externalPaperSizeRelativeLayout:
					// 「用紙サイズ」ボタン
					showListDialog(R.string.paperSize,printSizeArray,1);
					break;
				case R.id.externalPrintDirectionRelativeLayout:
					showListDialog(R.string.printDirection,printDirectionArray,2);
					break;
				case R.id.externalColorModelRelativeLayout:
					showListDialog(R.string.colorModel,getPrintColor(),3);
					break;
				case R.id.externalReserveNumRelativeLayout:
					showListDialog(R.string.reserveNum,getPrintReserveNumber(),4);
					break;
				case R.id.externalCheckNumberRelativeLayout:
				case R.id.externalCheckImage:
					// Clicking the row tests the current state, while clicking the image first
					// inverts it and then tests the new state. Unchecked opens the password
					// dialog; checked is cleared back to unchecked with the "not set" label and
					// setSecretNumber "false".
					if(v.getId() == R.id.externalCheckImage){
						externalCheckImage.setChecked(!externalCheckImage.isChecked());
					}
					if(!externalCheckImage.isChecked()){
						showPasswordSettingDialog();
					}else {
						externalCheckImage.setChecked(false);
						checkNumber.setText(getPrintVerifyNumberDisplay(0));
						settingInfo.setSetSecretNumber("false");
						// Re-enabling goes through initButtons so the single-size and size-4
						// restrictions are reapplied.
						initButtons(true);
					}
					break;
			}
		}
	}

	/**
	 * Applies a list choice: which is the picked row, stored as its string index. For example, the
	 * third paper size stores "2".
	 */
	class SetupDialogHandler extends NPOnDialogClickListener{
		final TextView paperSize = (TextView)findViewById(R.id.externalPaperSize);
		final TextView printDirection = (TextView)findViewById(R.id.externalPrintDirection);
		final TextView colorModel = (TextView)findViewById(R.id.externalColorModel);
		final TextView reserveNum = (TextView)findViewById(R.id.externalReserveNum);
		final TextView checkNumber = (TextView)findViewById(R.id.externalCheckNumber);
		final RelativeLayout colorModelRl = (RelativeLayout)findViewById(R.id.externalColorModelRelativeLayout);
		final TextView colorModelText = (TextView)findViewById(R.id.externalColorModelText);
		private int buttonIndex;
		/**
		 * コンストラクタ
		 * @param mHandler 画面インスタンス
		 * @param buttonIndex ボタン番号
		 */
		public SetupDialogHandler(NPActivityHandler mHandler, int buttonIndex) {
			super(mHandler);
			this.buttonIndex = buttonIndex;
		}
		@Override
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			// Runs before the switch, so for paper size it sees the previous size; the branch
			// below then sets the color row's state for the new size.
			initButtons(true);
			switch(buttonIndex){
				// 「用紙サイズ」関連ボタン
				case 1:
					paperSize.setText(printSizeArray[which]);
					// Example: picking index 4 sets the label and color mode to 1 and greys the
					// color row; any other size re-enables that row.
					if(which == LSIZE_COLOR){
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
					settingInfo.setPaperSize(String.valueOf(which));
					dialog.dismiss();
					break;
				// 「プリント方向」関連ボタン
				case 2:
					printDirection.setText(printDirectionArray[which]);
					settingInfo.setPaperForm(String.valueOf(which));
					dialog.dismiss();
					break;
				// 「カラーモデル」関連ボタン
				case 3:
					colorModel.setText(getPrintColorDisplay(which));
					settingInfo.setColorMode(String.valueOf(which));
					dialog.dismiss();
					break;
				// 「予約番号」関連ボタン
				case 4:
					reserveNum.setText(getPrintReserveNumberDisplay(which));
					settingInfo.setCharType(String.valueOf(which));
					dialog.dismiss();
					break;
			}
		}
	}

	protected abstract int getFilesLength();

	protected abstract void getStatusFromServer(String status);

	/**
	 * メイン画面を指定のタブへ切り替えて表示し直す
	 * @param index タブ番号
	 */
	protected void gotoTab(int index) {
		printUpload.setTabHostTabContentForRefresh(index, true);
	}

	/**
	 * アップロード確認ダイアログを表示する
	 * @param warningString
	 */
	public void showSendModeDialog(String warningString){
		// OK goes to SendBtnOkHandler and cancel goes to CancelOnDialogClickHandler; outside
		// touches are ignored, so only the buttons or the back key listener close it.
		NPOnDialogClickListener btnOkListener;
		NPOnDialogClickListener btnCancelListener;
		btnOkListener = new SendBtnOkHandler(this);
		btnCancelListener = new CancelOnDialogClickHandler(this);
		
		AlertDialog dialog = NPDialogManager.getConfirmDialog(null, null,warningString ,SuperPrintSettingDetailActivity.this,
				btnOkListener, btnCancelListener );
		setBackKeyListenerForAlertDialog(dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	class SendBtnOkHandler extends NPOnDialogClickListener{

		public SendBtnOkHandler(NPActivityHandler mHandler) {
			super(mHandler);
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			// Over the limit, the upload is deferred to a second confirm dialog whose OK handler
			// repeats the same secret-number step before uploading.
			int filesLength = getFilesLength();
			// 5MBを超える場合は確認ダイアログを表示
			if (filesLength> NPConstants.URL_PRINT_SHOW_CONFIRM_FILE_SIZE) {
				showSizeMoreThen5MDialog(getString(R.string.webPagePrintBigFileSizeConfirm));
			}else {
				// Blanks any earlier entered number so it is not sent while the check is off.
				if(!externalCheckImage.isChecked()){
					settingInfo.setSecretNumber("");
				}
				// 連携先へのアップロード開始
				uploadFileToServer();
			}
		}
	}
	
	class WebPrintSettingUploadHandler extends NPOnClickListener{

		public WebPrintSettingUploadHandler(NPActivityHandler mHandler) {
			super(mHandler);
		}

		@Override
		public void onClickHandler(View v) throws NPException {
			// アップロード確認ダイアログへ
			showSendModeDialog(getString(R.string.webPagePrintUploadConfirm));
		}
	}
	
	/**
	 * ステータスバー表示
	 * */
	protected void statusBarNotification(){
		// Notifies only while the app is in the background; tapping the notification reopens
		// PrintUploadActivity with the order-number tab index in tabSpecsIndex.
		if(mNPApp!=null && mNPApp.isRunInBackground()){
			Intent intent = new Intent(SuperPrintSettingDetailActivity.this,PrintUploadActivity.class );
			intent.putExtra("tabSpecsIndex",NPConstants.INDEX_ORDER_NUMBER);
			NPDialogManager.showNotification(this, getString(R.string.notificationTitle), getString(R.string.uploadNotificationContent), NPConstants.EXTERNAL_UPLOAD_NOTIFY_ID, intent);
		}
	}
	
	/**
	 * StopThreadListener is an inner class of NPActivityService, so the constructor uses the
	 * qualified multipart.super(...) call to bind it to that service instance.
	 */
	class WebPrintStopThreadListener extends NPActivityService.StopThreadListener implements Runnable{
		/**
		 * Created with the no-argument constructor, so it posts to the looper of the thread that
		 * builds this listener, which must have one.
		 */
		Handler mHandler = new Handler();
		public WebPrintStopThreadListener(NPActivityService multipart,
				NPActivityHandler handler) {
			multipart.super(handler);
		}
		/**
		 * Takes over an existing listener's dialog and multipart and rebinds the cancel button to
		 * this one, so cancelling goes through stopUpload below.
		 */
		public void replaceOriginalListener(NPActivityService.StopThreadListener stopThreadListener,View view) {
			dialog=stopThreadListener.dialog;
			setMultipart(stopThreadListener.getMultipart());
			view.findViewById(R.id.cancelUploadFile).setOnClickListener(this);
		}
		@Override
		public void stopUpload() {
			super.stopUpload();
			// The follow-up runs directly only on the main thread; other threads must use
			// showUploadedFileDialogInUIThread to post it.
			if(Looper.myLooper()==Looper.getMainLooper()){
				showUploadedFileDialog();
			}
		}
		public void showUploadedFileDialog() {
			run();
		}
		public void showUploadedFileDialogInUIThread() {
			mHandler.post(this);
		}
		@Override
		public void run() {
			afterStopUpload();
		};
	}

	/**
	 * タイムアウト時にエラーダイアログを表示するハンドラ
	 */
	static class TimeOutHandler extends Handler{
		/**
		 * Weak references let a pending message outlive the screen and listener without keeping
		 * them in memory.
		 */
		WeakReference<SuperPrintSettingDetailActivity> mActivity;
		WeakReference<WebPrintStopThreadListener> mStopThreadListener;
		public TimeOutHandler(SuperPrintSettingDetailActivity activity, WebPrintStopThreadListener listener) {
			mActivity = new WeakReference<SuperPrintSettingDetailActivity>(activity);
			mStopThreadListener = new WeakReference<WebPrintStopThreadListener>(listener);
		}
		@Override
		public void handleMessage(Message msg) {
			SuperPrintSettingDetailActivity activity = mActivity.get();
			// Taken now, so the listener stays until the error is dismissed. A screen already
			// collected shows nothing.
			final WebPrintStopThreadListener listener = mStopThreadListener.get();
			if (activity == null) {
				return;
			}
			// The error dialog's OK dismisses it and then posts afterStopUpload through the
			// listener's handler.
			NPDialogManager.getErrorDialog(null, null, activity.getString(R.string.netNoneFail), activity,
					new NPOnDialogClickListener(activity) {
				@Override
				public void onClickHandler(DialogInterface dialog, int which) throws NPException {
					dialog.dismiss();
					if (listener != null) {
						listener.showUploadedFileDialogInUIThread();
					}
				}
			}).show();
		}
	}
	
	/**
	 * Hook run after an upload stops, either directly from stopUpload on the main thread or via a
	 * posted run; does nothing by default.
	 */
	protected void afterStopUpload() {
		
	}
	
	@Override
	protected void uploadFileComplement(View uploadView){
		// 現状フェーズ案内部分を非表示にする
		((TextView)uploadView.findViewById(R.id.uploadContentPresent)).setVisibility(View.INVISIBLE);
		// プログレスバーを表示する
		((ProgressBar)uploadView.findViewById(R.id.externalUploadProgressBar)).setVisibility(View.VISIBLE);
		// 処理状態案内を表示する
		((TextView)uploadView.findViewById(R.id.waitUploadFile)).setText(getString(R.string.externalLoginStatusConfirmation));
		// キャンセルボタンを無効化する
		final Button cancelButton = (Button)uploadView.findViewById(R.id.cancelUploadFile);
		// Posting queues the disable onto the button's UI thread, so it applies even when this
		// method is called from another thread.
		cancelButton.post(new Runnable() {
			@Override
			public void run() {
				cancelButton.setEnabled(false);
			}
		});
		
	}
	
	class MoreThen5MBtnOkHandler extends NPOnDialogClickListener{
		public MoreThen5MBtnOkHandler(NPActivityHandler mHandler) {
			super(mHandler);
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			if(!externalCheckImage.isChecked()){
				settingInfo.setSecretNumber("");
			}
			// 連携先へのアップロード開始
			uploadFileToServer();
		}
	}
	
	/**
	 * ファイルサイズが5MBを超える場合の確認ダイアログを表示する
	 * @param warningString
	 */
	public void showSizeMoreThen5MDialog(String warningString){
		NPOnDialogClickListener btnOkListener;
		NPOnDialogClickListener btnCancelListener;
		btnOkListener = new MoreThen5MBtnOkHandler(this);
		btnCancelListener = new CancelOnDialogClickHandler(this);

		AlertDialog dialog =NPDialogManager.getConfirmDialog(null, null,warningString ,SuperPrintSettingDetailActivity.this,
				btnOkListener,btnCancelListener );
		setBackKeyListenerForAlertDialog(dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 初期表示画面設定
	 */
	private void initDisplayProperties(){
		TextView paperSize = (TextView)findViewById(R.id.externalPaperSize);
		TextView printDirection = (TextView)findViewById(R.id.externalPrintDirection);
		TextView colorModel = (TextView)findViewById(R.id.externalColorModel);
		TextView reserveNum = (TextView)findViewById(R.id.externalReserveNum);
		TextView checkNumber = (TextView)findViewById(R.id.externalCheckNumber);
		if(settingInfo.getCharType().equals(""))
			settingInfo.setCharType("0");
		if(settingInfo.getColorMode().equals(""))
			settingInfo.setColorMode("0");
		if(settingInfo.getPaperForm().equals(""))
			settingInfo.setPaperForm("0");
		if(settingInfo.getPaperSize().equals("")){
			// 用紙サイズとカラーモードの初期状態をセット
			setPaperSizeAndColorModeStatus();
		}
		// A blank flag means never set: it becomes "false". Otherwise the box is checked only when
		// a secret number is stored.
		if(settingInfo.getSetSecretNumber().equals("")){
			settingInfo.setSetSecretNumber("false");
			checkNumber.setText(getPrintVerifyNumberDisplay(0));
		}else{
			if(settingInfo.getSecretNumber().equals("")){
				checkNumber.setText(getPrintVerifyNumberDisplay(0));
			}else{
				checkNumber.setText(getPrintVerifyNumberDisplay(1));
				externalCheckImage.setChecked(true);
			}
		}
		int paperSizeIndex = Integer.parseInt(settingInfo.getPaperSize());
		// With one size only, that entry is shown whatever index is stored, e.g. "5" on a
		// one-entry array.
		paperSize.setText(printSizeArray.length==1?printSizeArray[0]:printSizeArray[paperSizeIndex]);
		int printDirectionIndex = Integer.parseInt(settingInfo.getPaperForm());
		printDirection.setText(printDirectionArray[printDirectionIndex]);
		colorModel.setText(getPrintColorDisplay(Integer.parseInt(settingInfo.getColorMode())));
		reserveNum.setText(getPrintReserveNumberDisplay(Integer.parseInt(settingInfo.getCharType())));
	}

	private void setPaperSizeAndColorModeStatus() {
		RelativeLayout paperSizeRl = (RelativeLayout)findViewById(R.id.externalPaperSizeRelativeLayout);
		TextView paperSizeText = (TextView)findViewById(R.id.externalPaperSizeText);
		TextView paperSize = (TextView)findViewById(R.id.externalPaperSize);
		
		RelativeLayout colorModelRl = (RelativeLayout)findViewById(R.id.externalColorModelRelativeLayout);
		TextView colorModelText = (TextView)findViewById(R.id.externalColorModelText);
		TextView colorModel = (TextView)findViewById(R.id.externalColorModel);
		// When the only size is the one displayed for index 5, that index is stored and the row is
		// greyed. Otherwise index 0 is stored and both rows are enabled, though initButtons later
		// disables a single-entry size row.
		if(printSizeArray.length==1&&printSizeArray[0].equals(getPrintSizeDisplay(5))){
			settingInfo.setPaperSize("5");
			paperSizeRl.setEnabled(false);
			paperSizeText.setTextColor(Color.GRAY);
			paperSize.setTextColor(Color.GRAY);
		}else{
			
			settingInfo.setPaperSize("0");
			paperSizeRl.setEnabled(true);
			paperSizeText.setTextColor(Color.BLACK);
			paperSize.setTextColor(Color.BLUE);
			colorModelRl.setEnabled(true);
			colorModelText.setTextColor(Color.BLACK);
			colorModel.setTextColor(Color.BLUE);
		}
	}
	@Override
	protected void inputRightPasswordHandle(String inputText) {
		TextView checkNumber = (TextView)findViewById(R.id.externalCheckNumber);
		externalCheckImage.setChecked(true);
		checkNumber.setText(getPrintVerifyNumberDisplay(1));
		settingInfo.setSecretNumber(inputText);
		settingInfo.setSetSecretNumber("true");
	}
   /**
    * 印刷設定などを選択できるようにダイアログを表示
    * @param titleName ダイアログタイトル
    * @param nameList 選択肢の一覧
    * @param buttonIndex ボタン番号
    */
	private void showListDialog(int titleName,String[] nameList,int buttonIndex){
		// The item handler dismisses the dialog itself after storing the choice; outside touches
		// are disabled below.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titleName)
				.setItems(nameList, new SetupDialogHandler(this,buttonIndex));
		setBackKeyListenerForBuilder(builder);
		AlertDialog msgDialog=builder.show();
		msgDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void initButtons(boolean isEnabled) {
    	View uploadButton=findViewById(R.id.externalPrintSettingUpload);
    	uploadButton.setEnabled(isEnabled);
    	View paperSize=findViewById(R.id.externalPaperSizeRelativeLayout);
    	View colorMode=findViewById(R.id.externalColorModelRelativeLayout);
    	paperSize.setEnabled(isEnabled);
    	colorMode.setEnabled(isEnabled);
    	if(isEnabled){
    		if(printSizeArray.length==1){
    			paperSize.setEnabled(false);
    		}
			if("4".equals(settingInfo.getPaperSize())) {
				colorMode.setEnabled(false);
			}
    	}
    	
    	findViewById(R.id.externalReserveNumRelativeLayout).setEnabled(isEnabled);
    	findViewById(R.id.externalCheckNumberRelativeLayout).setEnabled(isEnabled);
	}
}
