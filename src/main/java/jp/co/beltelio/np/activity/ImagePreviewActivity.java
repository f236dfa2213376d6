/*
 * Shows a preview of the first file in the shared upload info and lets the user confirm it for
 * printing. The path is read in onResume, and loading starts on the first window focus. A TIFF
 * gets a confirm dialog instead; other files are decoded on an io thread and shown on the main
 * thread, which enables the decide button. Deciding replaces the upload tab with
 * FilePrintSettingDetailActivity, while back, cancel or an error replaces it with
 * SubMenuContentActivity, and both routes finish this screen.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.PhotoImage;

/**
 *
 * 画像プレビュー画面用アクティビティ
 *
 */
public class ImagePreviewActivity extends NPActivity {

	private static final String TAG = "ImagePreviewActivity";
	private PrintUploadActivity printUpload;
	
	/**
	 * 対象イメージ
	 */
	private PhotoImage	mTargetImage;

	/**
	 * 描画先領域
	 */
	private ViewGroup mImageArea;
	private ImageView mImageView;
	
	/**
	 * イメージの表示処理を開始済みか否か
	 */
	private boolean mIsShowingImage;
	
	/**
	 * 決定ボタン
	 */
	private Button mButtonDecide;
	
	/**
	 * Holds the decoded bitmap so onDestroy can recycle it.
	 */
	private Bitmap baseBitmap;

	/**
	 * Stays null when the upload info has no files, which keeps onWindowFocusChanged from loading
	 * anything.
	 */
	private String mTargetPath;
	
	private UploadIntentInfo dataInfo = null;
	
	/**
	 * (non Javadoc)
	 * 
	 * @see jp.co.beltelio.np.activity.NPActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate()");
		
		// TITLEバーなしウィンドウ設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.preview_margin);
		
		// Upload info comes from the static field on NPActivity, not from the intent, and its tab
		// host must be a PrintUploadActivity.
		dataInfo = NPActivity.pDataInfo;
		printUpload = (PrintUploadActivity) dataInfo.getTabHost();

		// 初期化等
		mIsShowingImage = false;
		mButtonDecide = (Button)findViewById(R.id.button_yes);
		// Stays disabled until a preview bitmap has been shown, so an unreadable image cannot be
		// passed on to print setting.
		mButtonDecide.setEnabled(false);
		mButtonDecide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				gotoPrintSetting();
			}
		});

		// 画像描画領域
		mImageArea = (ViewGroup)findViewById(R.id.image_area);
		mImageView = (ImageView)findViewById(R.id.image_padding);
		
		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(getString(R.string.image_preview_str));

	}

	/**
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume()");

		List<NPFile> fileList = dataInfo.getFiles();
		if (fileList != null && fileList.size() > 0) {
			// Only the first file is previewed.
			mTargetPath = fileList.get(0).getPath();
		}
		
		if (mTargetPath != null) {
			// A new PhotoImage is created on every resume, and makePreviewBitmap reads it on the
			// io thread.
			mTargetImage = new PhotoImage(mTargetPath);
		} else {
			// With no file, the error dialog's button leads back to the upload submenu through
			// goBack.
			showErrorMessage();
		}
	}
	

	/**
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}

	/**
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Log.i(TAG, "onDestroy()");
	    // The bitmap is recycled only when loading produced one, then set to null so it is not
	    // used again.
	    if (baseBitmap != null) {
	    	baseBitmap.recycle();
	    	baseBitmap = null;
	    }
	}
	
	/**
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged()");
		
		// Loading waits for the first window focus because the image area has its laid-out size
		// only by then. The flag stops it from running again on later focus changes. Without a path
		// onResume has shown the error dialog, and nothing is loaded.
		if (hasFocus == true && mIsShowingImage == false && mTargetPath != null) {
			
			mIsShowingImage = true;

			// The extension check ignores case, so PHOTO.TIFF is treated as a TIFF, and such files
			// are never decoded for preview.
			String filename = mTargetPath.toLowerCase();
			if (filename.endsWith(".tif") || filename.endsWith(".tiff")) {
				showConfirmDialog();
				return;
			}

			imageLoadingTask(mImageArea.getWidth(), mImageArea.getHeight());
		}
		
	}
	
	/**
	 * TIFF画像の確認ダイアログを表示
	 */
	private void showConfirmDialog() {
		
		final AlertDialog dialog = NPDialogManager.getConfirmDialog(
				null,
				null,
				getString(R.string.tiff_confirm_msg),
				this,
				new ToSettingListener(this),
				new CancelClickListener(this));
		
		// Touching outside cannot close the dialog, so the user must pick one of its two buttons
		// or press back.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			// Back inside the dialog behaves like cancel: it closes the dialog and returns to the
			// upload submenu.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					goBack();
					return true;
					
				} else {
					return false;
				}
			}
		});

		dialog.show();

	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always leaves through goBack and consumes the key.
			goBack();
			return true;
		} else {
			return false;
		}
	}

	private void goBack() {
		// Replaces the upload tab's content with the submenu, carrying the same info, then
		// finishes this preview.
		PrintUploadActivity ptuActivity = (PrintUploadActivity) dataInfo.getTabHost();
		NPIntent npIntent = new NPIntent(ptuActivity, SubMenuContentActivity.class);
        npIntent.setIntentInfo(dataInfo);
        ptuActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
		finish();
	}
	
	private void showErrorMessage() {
		showErrorMessage(R.string.not_valid_error_message, new NPOnDialogClickListener(getActivityHandler()) {
			
			@Override
			public void onClickHandler(DialogInterface dialog, int which)
					throws NPException {
				goBack();
			}
		});
	}
	
	private class ToSettingListener extends NPOnDialogClickListener  {

		public ToSettingListener(NPActivityHandler activityHandler) {
			super(activityHandler);
		}

		/**
		 * 決定を押した場合、印刷設定画面に遷移（データはそのまま）
		 * @throws NPException 
		 */
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			gotoPrintSetting();
		}
	}
	
	private class CancelClickListener extends NPOnDialogClickListener {

		public CancelClickListener(NPActivityHandler activityHandler) {
			super(activityHandler);
		}

		/**
		 * キャンセルを押した場合、アップロード先選択画面に遷移
		 * @throws NPException 
		 */
		public void onClickHandler(DialogInterface dialog, int which) throws NPException {
			goBack();
		}
	}
	
					
	/**
	 * 通常画像の場合は決定ボタンを押したらFilePrintSettingDetail画面に遷移する　
	 */	
	private void gotoPrintSetting(){
		NPIntent npIntent = new NPIntent(printUpload, FilePrintSettingDetailActivity.class);
        // Sets the come-from-menu flag on the shared info before it is handed to the print-setting
        // screen.
        dataInfo.setComeFromMenu(true);
        npIntent.setIntentInfo(dataInfo);
		printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
		finish();	
	}
	
	private void imageLoadingTask(final int areaWidth, final int areaHeight) {

		// The progress dialog is dismissed in both onNext and onError, so it closes whatever the
		// outcome.
		NPProgressDialog.show(this);

		AbstractNPDisposableObserver observer = new AbstractNPDisposableObserver() {
			@Override
			public void onNext(Object object) {
				// A null bitmap means the image was invalid or failed to decode.
				if (object != null) {
					mImageView.setImageBitmap((Bitmap) object);
					mButtonDecide.setEnabled(true);	
				} else {
					showErrorMessage();
				}
				NPProgressDialog.dismiss();
			}

			@Override
			public void onError(Throwable e) {
				showErrorMessage();
				NPProgressDialog.dismiss();
			}
		};

		ObservableOnSubscribe action = new ObservableOnSubscribe() {
			@Override
			public void subscribe(ObservableEmitter emitter) {
				// Runs on an io thread, and both a null bitmap and a thrown error end in the error
				// dialog.
				Bitmap result = makePreviewBitmap(areaWidth, areaHeight);
				emitter.onNext(result);
			}
		};

		// Work is subscribed on the io scheduler and observed on the main thread, where the views
		// are touched.
		Observable.create(action)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	private Bitmap makePreviewBitmap(final int areaWidth, final int areaHeight) {

		try {

			// A missing or invalid image returns null without decoding.
			if (mTargetImage == null || mTargetImage.isValid() == false) {
				return null;
			}

			// Only the area height is passed to PhotoImage.getBitmap, and any exception from it
			// becomes null.
			baseBitmap = mTargetImage.getBitmap(areaHeight);

			return baseBitmap;
			
		} catch(Exception e) {
			return null;
		}
		
	}
	
}
