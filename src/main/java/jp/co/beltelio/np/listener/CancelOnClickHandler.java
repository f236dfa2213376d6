/*
 * Cancel-button listener whose action depends on the extra data. With none it finishes the owning
 * NPActivity; with an AlertDialog it dismisses the dialog and calls initButtons(true), undoing the
 * disabling NPOnClickListener does before every click.
 */
package jp.co.beltelio.np.listener;

import android.app.AlertDialog;
import android.view.View;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.common.NPException;

/**
 *　キャンセルクリックリクナ
 */
public class CancelOnClickHandler extends NPOnClickListener{

    public CancelOnClickHandler(NPActivityHandler activityHandler) {
        super(activityHandler);
    }

    public CancelOnClickHandler(NPActivityHandler activityHandler, Object extraData) {
        super(activityHandler, extraData);
    }

    @Override
    public void onClickHandler(View v) throws NPException {
        // Extra data of any other type matches neither branch, so the click does nothing.
        if( this.extraData == null ){
            if( activityHandler instanceof NPActivity ) {
                ((NPActivity) activityHandler).finish();
            }
        }else if( this.extraData != null && this.extraData instanceof AlertDialog ){
            ((AlertDialog)this.extraData).dismiss();
            if( activityHandler instanceof NPActivity) {
                ((NPActivity) activityHandler).initButtons(true);
            }
        }

    }
}
