/*
 * Lets the user type text in the upload tab and turn it into a PDF for preview. onCreate reads the
 * shared UploadIntentInfo from the NPIntent, restores any earlier text, and adds a text watcher
 * that strips emoji and copies each edit into that info's NPText. A layout listener reads the root
 * view's height change to tell whether the soft keyboard is open, and the single button either
 * closes the keyboard or sends. Sending builds the PDF on an io thread, stores the result as the
 * info's only file and opens PdfPreviewActivity, while the back key switches the tab back to the
 * sub menu.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.NPText;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPTextWatcher;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.MakePdfUtil;

/**
 * Upload文字列
 * 
 *
 */
public class UploadTextActivity extends NPActivity {
	/** ログタグ */
	private static final String TAG = "UploadTextActivity";
	/** テキスト内容 */
	private EditText editText;
	/** アップロードPDFボタン */
	private Button uploadContentBtn;
	/** 保管データ */
	private UploadIntentInfo dataInfo = null;
	/** 子画面 */
	private PrintUploadActivity printUpload;
	/** PDFに変換してダイアログを表示するかどうか */
	private Boolean isSend = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_text_content);

		// The intent is cast to NPIntent and its info to UploadIntentInfo, whose tab host is cast
		// to PrintUploadActivity, so this screen must be started that way or onCreate throws a
		// ClassCastException.
		dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();
		printUpload = (PrintUploadActivity) dataInfo.getTabHost();
		// アップロードPDFボタン
		uploadContentBtn = (Button) findViewById(R.id.uploadContentBtn);
		uploadContentBtn.setOnClickListener(new UploadContentHandler(this));
		// 文字表示エリア
		editText = (EditText) findViewById(R.id.uploadEditText);
		editText.setSingleLine(false);
		editText.addTextChangedListener(new EditTextChangedHandler(this));
		startKeyboard(editText);
		// 文字列内容を初期化にセットする
		setEditTextAdapter();
		// 変数を初期化にセットする
		dataInfo.setComeFromMenu(false);
		// キーボードイベントを監視(画面サイズの変化)
		RelativeLayout rLayout = (RelativeLayout)this.findViewById(R.id.uploadContentRl);
		//画面サイズが変更した時にイベントが発生
		rLayout.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// A growing bottom edge is read as the keyboard closing, so the button becomes the
				// send button; any other change, including one with no change in height, puts back
				// the finish label and turns sending off.
				if (bottom > oldBottom) { // 画面サイズが大きくなった時(キーボードが閉じた時)
					isSend = true;
					uploadContentBtn.setText(getString(R.string.uploadContentSend));
				} else { // 画面サイズが小さくなった時(キーボードが表示された時)
					isSend = false;
					uploadContentBtn.setText(getString(R.string.finish));
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// キーボードから戻る処理
		editText.setSelection(editText.getText().length());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and replaced by a tab switch to the sub menu; other keys return
			// false without reaching the superclass.
			menuActivity();
			return true;

		}
		return false;
	}
	
	/**
	 * 文字列内容を初期化にセットする
	 */
	private void setEditTextAdapter() {

		// When no text was saved, an empty NPText is created so the watcher and the send check can
		// call getText() without a null check.
		if (dataInfo.getText() == null) {
			dataInfo.setText(new NPText(""));
		} else {
			editText.setText(dataInfo.getText().getContent());
			editText.setSelection(dataInfo.getText().getContent().length());
		}
	}
	
	/**
	 * 絵文字を除去します
	 * @param cs　文字列
	 * @return 除去後の文字列
	 */
	private String removeEmoji(CharSequence cs){
		// Builds a new string keeping only chars for which isEmojiCharacter(char) is false; for
		// example "a" followed by an emoji stored as a surrogate pair becomes "a", because both
		// halves are dropped.
		String result = "";
		for (int i = 0; i < cs.length(); i++){
			char c = cs.charAt(i);
			if (!isEmojiCharacter(c)) {
				result += c;
			}
		}
		return result;
	}
	
	/**
	 * 絵文字を含むかチェックします
	 * @param cs　文字列
	 * @return 絵文字を含む時True
	 */
	private boolean isEmojiCharacter(CharSequence cs){
		// Stops at the first char that is reported; an empty sequence gives false.
		Boolean ret = false;
		for (int i = 0; i < cs.length(); i++){
			char c = cs.charAt(i);
			if (isEmojiCharacter(c)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	class EditTextChangedHandler extends NPTextWatcher {

		public EditTextChangedHandler(NPActivityHandler anActivity) {
			super(anActivity);
		}

		@Override
		public void onChanging(CharSequence s, int start, int before, int count)
				throws NPException {
			// cs holds only the newly inserted range, so a pure deletion (count 0) skips the emoji
			// check and only updates the stored content.
			CharSequence cs = s.subSequence(start, start + count);
			String text = s.toString();
			if (count != 0){
				if (isEmojiCharacter(cs)){
					text = removeEmoji(s);
					// After the text is replaced, the cursor is put at the end because the old
					// positions no longer match the shorter string.
					editText.setText(text);
					editText.setSelection(text.length());
				}
			}
			dataInfo.getText().setContent(text);
		}
	}
	
	/**
	 * 子画面遷移
	 */
	public void menuActivity() {
		// The same dataInfo is passed on, so the entered text is still there when the sub menu is
		// shown.
		NPIntent in = new NPIntent(printUpload, SubMenuContentActivity.class);
		in.setIntentInfo(dataInfo);
		printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD,
				in);

	}

	/**
	 * ボタン制御
	 * 
	 * @param anTarget
	 *            制御対象しか
	 */
	@Override
	public void initButtons(boolean anTarget) {
		uploadContentBtn.setEnabled(anTarget);
	}

	/**
	 * アップロードPDFボタンイベント
	 * 
	 */
	class UploadContentHandler extends NPOnClickListener {

		public UploadContentHandler(NPActivity anActivity) {
			super(anActivity);
		}

		@Override
		public void onClickHandler(View v) throws NPException {
			// isSend follows the last layout change, so the same button either checks and sends,
			// or only hides the keyboard.
			if (isSend){
				if (dataInfo.getText() == null || dataInfo.getText().isEmpty(UploadTextActivity.this)) {
					// ダイアログ出力
							showErrorMessage(getString(R.string.NO_UPLOAD_WORDS));
				} else {
					convert2Pdf();
				}
			} else { // 完了ボタンをタップされたら、キーボードを閉じるだけ
				removeKeyboard(v);
				initButtons(true);
			}
		}
	}

	private void convert2Pdf() {
		NPProgressDialog.show(this);
		AbstractNPDisposableObserver observer =
				new AbstractNPDisposableObserver() {
					@Override
					public void onNext(Object anModelObj) {
						NPProgressDialog.dismiss();
						String makePdfPath = (String)anModelObj;
						// A path counts as a result only when it is non-null, non-empty and the
						// file exists; anything else shows the PDF failure message.
						if (makePdfPath != null && !"".equals(makePdfPath) && new File(makePdfPath).exists()) {
							List<NPFile> list = new ArrayList<NPFile>();
							NPFile aInfo = new NPFile();
							aInfo.setPath(makePdfPath);
							list.add(aInfo);
							dataInfo.setFiles(list);
							// pDataInfo is the field inherited from NPActivity and is set before
							// PdfPreviewActivity starts, because the plain Intent carries no data.
							pDataInfo = dataInfo;

							Intent intent = new Intent();
							intent.setClass(UploadTextActivity.this, PdfPreviewActivity.class);
							startActivity(intent);
						} else {
							showErrorMessage(R.string.failedToMakePdf);
						}
						// Buttons are re-enabled after both the success and failure branches,
						// while onError leaves them as they are.
						initButtons(true);
					}

					@Override
					public void onError(Throwable anThrowable) {
						NPProgressDialog.dismiss();
						showErrorMessage(R.string.failedToMakePdf);
					}
				};

		// The PDF is built on an io thread and the observer runs on the main thread, so the dialog
		// and views are touched only from the UI thread.
		Observable.create(new ObservableOnSubscribe<Object>() {
					@Override
					public void subscribe(ObservableEmitter<Object> e)
							throws Exception {
						String content = null;
						if (dataInfo.getText() == null || dataInfo.getText().isEmpty(UploadTextActivity.this)) {
							// no contents
							e.onNext(null);
						} else {
							content = dataInfo.getText().getContent();
						}
						e.onNext(MakePdfUtil.createPdfWithAndroidApi2(content,
								UploadTextActivity.this));
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	/**
	 * 絵文字かどうか判定します
	 * @param codePoint 文字
	 * @return 絵文字の時True
	 */
	public static boolean isEmojiCharacter(char codePoint){
		// Reports a char unless it is 0x0, tab, line feed, carriage return, in 0x20–0xD7FF other
		// than 0x263A, or in 0xE000–0xFFFD. A char cannot exceed 0xFFFF, so characters beyond the
		// basic plane arrive as surrogate halves in 0xD800–0xDFFF and are reported; for example
		// 'A' (0x41) is kept while 0x1 is reported.
		return !((codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF) && (codePoint != 0x263A)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}
}
