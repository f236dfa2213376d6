/*
 * Dialog listener whose only action is to re-enable an NPActivity owner's buttons;
 * NPOnDialogClickListener.onClick has already dismissed the dialog, and other owners see no
 * effect.
 */
package jp.co.beltelio.np.listener;

import android.content.DialogInterface;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.common.NPException;

/**
 *　キャンセルクリックリクナ
 */
public class CancelOnDialogClickHandler extends NPOnDialogClickListener {

    public CancelOnDialogClickHandler(NPActivityHandler activity) {
        super(activity);
    }

    @Override
    public void onClickHandler(DialogInterface dialog, int which)
            throws NPException {
        if( this.activityHandler instanceof NPActivity ) {
            ((NPActivity) this.activityHandler).initButtons(true);
        }
    }
}
