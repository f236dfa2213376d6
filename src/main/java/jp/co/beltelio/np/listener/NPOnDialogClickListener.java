/*
 * Dialog button listener base that closes the dialog and then passes the dialog and the pressed
 * button index to onClickHandler. Failures are shown through the owning handler.
 */
package jp.co.beltelio.np.listener;

import android.content.DialogInterface;

import jp.co.beltelio.np.common.NPException;

/**
 *  ダイアログ共通クリックリクナ
 */
public abstract class NPOnDialogClickListener extends NPListener implements DialogInterface.OnClickListener {
	
	/**
	 * コンストラクタ
	 */
	public NPOnDialogClickListener(NPActivityHandler activityHandler) {
		super(activityHandler);
	}

    /**
     * コンストラクタ
     */
    public NPOnDialogClickListener(NPActivityHandler activityHandler, Object extraData) {
        super(activityHandler,extraData);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		try {
			// Dismissing first means the dialog closes even when onClickHandler throws, and any
			// error message is shown after it.
			dialog.dismiss();
			// ボタンイベント
			onClickHandler(dialog, which);
		} catch (NPException e) {
			this.activityHandler.showErrorMessage(e);
		} catch(Exception e) {
			showOtherErrorMessage(e);
		}
	}
	
	public abstract void onClickHandler(DialogInterface dialog, int which) throws NPException;


	
}
