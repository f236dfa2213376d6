/*
 * AdapterView item-click listener base that passes parent, view, position and row id unchanged to
 * onItemClickHandler. It routes NPException to the owner's showErrorMessage and any other
 * Exception to showOtherErrorMessage, so no exception reaches the AdapterView.
 */
package jp.co.beltelio.np.listener;

import android.view.View;
import android.widget.AdapterView;

import jp.co.beltelio.np.common.NPException;

/**
 * NPOnItemClickListener
 */
public abstract class NPOnItemClickListener  extends NPListener implements AdapterView.OnItemClickListener {


    public NPOnItemClickListener(NPActivityHandler activityHandler) {
        super(activityHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            onItemClickHandler(parent, view, position, id);
        } catch (NPException e) {
            this.activityHandler.showErrorMessage(e);
        }catch(Exception e) {
            showOtherErrorMessage(e);
        }
    }

    public abstract void onItemClickHandler(AdapterView<?> parent, View view, int position, long id)throws NPException;

}
