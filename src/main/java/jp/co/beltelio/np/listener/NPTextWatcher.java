package jp.co.beltelio.np.listener;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.beltelio.np.common.NPException;

/**
 * テキストモニターNPTextWatcher
 */
public abstract class NPTextWatcher extends NPListener implements TextWatcher {

	/**
	 * コンストラクタ
	 * @param activity NPActivityHandler
	 */
	public NPTextWatcher(NPActivityHandler activity) {
		super(activity);
	}
	
	/**
	 * Only onTextChanged reaches subclasses; the before and after callbacks do nothing.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){

		// Runs on every edit, and a thrown NPException is reported through the handler instead of
		// reaching the text widget.
		try {
			onChanging(s, start, before, count);
		} catch (NPException e) {
			this.activityHandler.showErrorMessage(e);
		} catch(Exception e) {
			showOtherErrorMessage(e);
		}
	}

	/**
	 * 文字列変更イベントオーバーライド用
	 * @param s CharSequence
	 * @param start int
	 * @param before int
	 * @param count int
	 * @throws NPException NPException共通エラー
	 */
	public abstract void onChanging(CharSequence s, int start, int before,
									   int count)throws NPException;

}
