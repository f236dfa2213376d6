/*
 * Lists the files of one folder and deletes either the checked files or every file after a
 * confirmation dialog. The files come from the GetFileList in the intent's OrderNumberIntentInfo.
 * Both delete buttons open a confirm dialog whose positive handler calls requestDeleteData. That
 * method shows a single loading dialog, sends the delete through WebApi and, on success, switches
 * the tab host back to the order-number tab with a reload. The dialog field is shared by
 * showLoadDialog and dismissLoadDialog. The back key returns to the same tab without reloading.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.np.adapter.DeleteOrderNumberAdapter;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.entity.OrderNumberIntentInfo;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.view.NPCheckBox;

/**
 * アップロードリストを削除するアクティビティクラス。
 * 
 */
public class DeleteContentActivity extends NPActivity {
	/**
	 * ユーザー注文数ンアダプター。
	 */
	private DeleteOrderNumberAdapter adapter;

	/**
	 * 注文数リスト。
	 */
	private ListView listView;

	/**
	 * Loading dialog shown during a delete request. While it is non-null, showLoadDialog will not
	 * open a second one.
	 */
	public AlertDialog dialog = null;

	private IntentInfo dataInfo = null;

	private Button deleteSelectedButton;

	private boolean uploadDeleteFinish = false;

	private boolean printDeleteFinish = false;

	private GetFileList mGetFileList = null;

	/* (non-Javadoc)
	 * @see jp.co.beltelio.np.activity.NPActivity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_content);
		listView = (ListView) findViewById(R.id.deleteContentListView);
		dataInfo = ((NPIntent) getIntent()).getIntentInfo();

		deleteSelectedButton = (Button) findViewById(R.id.deleteSelectedItem);
		// The selected-delete button starts disabled and is changed later through
		// deleteBtnEnabled.
		deleteSelectedButton.setOnClickListener(new DeleteSelectedHandler(this));
		// ボタン選択不可にする
		deleteSelectedButton.setEnabled(false);
		((Button) findViewById(R.id.deleteAllItem))
				.setOnClickListener(new DeleteAllHandler(this));

		setDisplayData();
	}

	/**
	 * ユーザーのファイルリストを設定する。
	 */
	private void setDisplayData() {
		adapter = new DeleteOrderNumberAdapter(this);
		listView.setAdapter(adapter);

		// Requires the intent info to be an OrderNumberIntentInfo. The adapter is filled with the
		// same file list that delete-all later sends.
		mGetFileList = ((OrderNumberIntentInfo) dataInfo).getmGetFileList();
		adapter.addData(mGetFileList.getFileList());

		TextView printTypeTextView = (TextView) findViewById(R.id.printTypeTextViewForDeleteContent);
		// Without folder information the header falls back to the folderInit string.
		if (mGetFileList.getFolderInformation() == null) {
			printTypeTextView.setText(getString(R.string.folderInit));
		} else {
			printTypeTextView.setText(mGetFileList.getFolderInformation());
		}
		printTypeTextView.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
	}

	/**
	 *  プリントアップロード画面に戻る
	 * @param isReload ファイルリストをリロードするかどうか
	 */
	private void backup(boolean isReload) {
		((PrintUploadActivity) dataInfo.getTabHost())
				.setTabHostTabContentForRefresh(NPConstants.INDEX_ORDER_NUMBER,
						isReload, true);
	}

	/**
	 * Builds the confirmation text. For delete-all the deleteAll string is used and no count
	 * appears. Otherwise the count is the adapter's current selection: 3 checked files give
	 * mulData1 + "3" + mulData2, while 0 or 1 gives confirmData.
	 */
	private String getConfirmMessage(boolean allDelete) {
		String msg = null;
		int size = mGetFileList.getFileList().size();
		if (allDelete) {
			msg = getString(R.string.deleteAll);
			size = 0;
		} else {
			size = adapter.getSelectList().size();
		}
		if (msg == null) {

			if (size > 1) {
				msg = getString(R.string.mulData1) + size
						+ getString(R.string.mulData2);
			} else {
				msg = getString(R.string.confirmData);
			}

		}
		return msg;
	}

	/**
	 * 選択ファイルを削除するメソッド。
	 * 
	 * @param fileList 削除するファイルのリスト
	 */
	public void requestDeleteData(final List<GetFileList.FileListBean> fileList) {
		// The loading dialog appears before the request starts. On success it is closed and
		// backup(true) leaves for the order-number tab with a reload. On error the server message
		// is shown and this screen stays.
		showLoadDialog();
		WebApi.deleteFile(this,new HttpResponseHandler(){
			@Override
			public void onSuccess(int status, BaseResponseData responseData) {
				dismissLoadDialog();
				backup(true);
			}

			@Override
			public void onError(int status, String message) {
				dismissLoadDialog();
				showErrorMessage(message);
			}

			@Override
			public void onComplete() {
				initButtons(true);
			}
		}, fileList);

		
		
	}

	/**
	 * 通信中ダイアログを閉じるメソッド。
	 */
	private void dismissLoadDialog() {
		// Skips dismiss when the activity is finishing or the dialog is not showing, but always
		// clears the field so the next showLoadDialog can build a fresh dialog.
		if (!isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		this.dialog = null;
	}

	/**
	 * 通信中ダイアログを表示するメソッド。
	 */
	private void showLoadDialog() {
		// 表示中の場合は重ねて表示しない
		if (dialog != null) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		View layout = this.getViewFromXml(R.layout.connect_server_dialog_content);
		dialog.setView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Back while loading cancels all WebApi traffic. Returning false leaves the key
		        // unconsumed, so the dialog's own back handling still runs.
		        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
		        	// Webサーバーとの通信をキャンセルする。
		        	WebApi.disposeAll();
		        }
		        return false;
		    }
		});
		dialog.show();
		NPDialogManager.rememberDialog(dialog);
	}

	@Override
	public void deleteBtnEnabled(boolean isEnabled) {
		deleteSelectedButton.setEnabled(isEnabled);
		// The text color follows the button's resulting state: white when enabled, gray when
		// disabled.
		if (deleteSelectedButton.isEnabled()) {
			deleteSelectedButton.setTextColor(Color.WHITE);
		} else {
			deleteSelectedButton.setTextColor(Color.GRAY);
		}
	}

	/*
	 *  (非 Javadoc)
	 * @see jp.co.beltelio.np.activity.NPActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns to the order-number tab without reloading and consumes the key, so the
			// activity is not finished here.
			backup(false);
			return true;
		}
		return false;
	}
	
	/**
	 * プリントを選択して削除するインナニクラス。
	 *
	 */
	private class DeletedItemClcik extends NPOnClickListener {

		public DeletedItemClcik(NPActivityHandler hander) {
			super(hander);
		}

		public void onClickHandler(View v) throws NPException {
			// Expects the clicked row to be a LinearLayout whose first child is an NPCheckBox. The
			// click toggles that box, so tapping anywhere on the row checks or unchecks it.
			LinearLayout linearLayout = (LinearLayout) v;
			NPCheckBox checkBox = (NPCheckBox) linearLayout.getChildAt(0);
			checkBox.setChecked(!checkBox.isChecked());
			initButtons(true);
		}
	}

	/**
	 * 削除ダイアログをクリックしたインナークラス。
	 *
	 */
	private class DeleteSelectedDialogHandler extends NPOnDialogClickListener {
		public DeleteSelectedDialogHandler(NPActivityHandler hander) {
			super(hander);
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int which)
				throws NPException {
			// The selection is read again at confirm time, and no request is sent when nothing is
			// checked.
			if (adapter != null) {
				List<GetFileList.FileListBean> selectList = adapter.getSelectList();
				if (selectList.size() > 0) {
					requestDeleteData(adapter.getSelectList());
				}
			}
		}

	}

	/**
	 * 選択したプリントの削除ボタンをクリックしたインナークラス。
	 *
	 */
	private class DeleteSelectedHandler extends NPOnClickListener {
		public DeleteSelectedHandler(NPActivityHandler hander) {
			super(hander);
		}

		public void onClickHandler(View v) throws NPException {
			final AlertDialog dialog = NPDialogManager.getConfirmDialog(null, null,
					getConfirmMessage(false), DeleteContentActivity.this,
					new DeleteSelectedDialogHandler(DeleteContentActivity.this),
					new CancelOnDialogClickHandler(DeleteContentActivity.this));
			setBackKeyListenerForAlertDialog(dialog);
			// Touching outside does not close the confirmation; only its buttons or the back-key
			// listener set above close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * すべてのプリントを削除ダイアログをクリックしたインナークラス。
	 *
	 */
	private class DeleteAllDialogHandler extends NPOnDialogClickListener {
		public DeleteAllDialogHandler(NPActivityHandler hander) {
			super(hander);
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int which)
				throws NPException {
			// Sends every file from the intent's list, regardless of which rows are checked.
			requestDeleteData(mGetFileList.getFileList());
		}

	}

	/**
	 * すべてのプリントをクリックしたインナークラス。
	 * 
	 */
	private class DeleteAllHandler extends NPOnClickListener {

		public DeleteAllHandler(NPActivityHandler hander) {
			super(hander);
		}

		public void onClickHandler(View v) throws NPException {
			AlertDialog dialog = NPDialogManager.getConfirmDialog(null, null,
					getConfirmMessage(true), DeleteContentActivity.this,
					new DeleteAllDialogHandler(DeleteContentActivity.this),
					new CancelOnDialogClickHandler(DeleteContentActivity.this));
			setBackKeyListenerForAlertDialog(dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
}
