/*
 * Click listener base that disables the owning NPActivity's buttons with initButtons(false) before
 * running onClickHandler. It shows NPException or other Exception failures through the owner. The
 * buttons stay disabled afterwards, even when the handler throws, unless a subclass re-enables
 * them as CancelOnClickHandler does.
 */
package jp.co.beltelio.np.listener;

import android.view.View;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.common.NPException;

/**
 * NPOnClickListener
 */
public abstract class NPOnClickListener extends NPListener implements View.OnClickListener {

	public NPOnClickListener(NPActivityHandler activityHandler) {
		super(activityHandler);
	}

    public NPOnClickListener(NPActivityHandler activityHandler, Object extraData) {
        super(activityHandler, extraData);
    }

    @Override
	public void onClick(View v){
		try {
            if (activityHandler instanceof NPActivity) {
                ((NPActivity) activityHandler).initButtons(false);
            }
			// ボタンイベント
			onClickHandler(v);
		} catch (NPException e) {
			this.activityHandler.showErrorMessage(e);
		} catch(Exception e) {
			showOtherErrorMessage(e);
		}
	}
	
	public abstract void onClickHandler(View v)throws NPException;
}
