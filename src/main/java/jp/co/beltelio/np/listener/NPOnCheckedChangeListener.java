/*
 * Checked-change listener that runs the subclass's checkedChangeHandler and routes failures to the
 * owner. An NPException is shown unchanged via showErrorMessage and any other Exception goes
 * through showOtherErrorMessage, so no exception reaches the CompoundButton.
 */
package jp.co.beltelio.np.listener;

import android.widget.CompoundButton;

import jp.co.beltelio.np.common.NPException;

/**
 * NPOnCheckedChangeListener
 */
public abstract class NPOnCheckedChangeListener  extends NPListener implements CompoundButton.OnCheckedChangeListener {

	public NPOnCheckedChangeListener(NPActivityHandler activityHandler) {
		super(activityHandler);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			checkedChangeHandler(buttonView,isChecked);
		} catch (NPException e) {
			this.activityHandler.showErrorMessage(e);
		}catch(Exception e) {
			showOtherErrorMessage(e);
		}
	}
	
	public abstract void checkedChangeHandler(CompoundButton buttonView, boolean isChecked)throws NPException ;

}
