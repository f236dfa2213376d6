/*
 * Base for the app's listener adapters. It holds the owning activity handler and an optional extra
 * object that subclasses interpret, and shows unexpected exceptions through showOtherErrorMessage.
 */
package jp.co.beltelio.np.listener;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.activity.NPTabActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPException;

/**
 * NPListener
 */
public class NPListener {

    protected NPActivityHandler activityHandler = null;
    protected Object extraData = null;


    public NPListener(NPActivityHandler activityHandler) {
        this.activityHandler = activityHandler;
    }

    public NPListener(NPActivityHandler activityHandler, Object extra) {
        this.activityHandler = activityHandler;
        this.extraData = extra;
    }

    /**
     * NPActivity and NPTabActivity owners show the fixed OTHER_ERROR string; any other owner gets
     * the exception wrapped in an NPException, so activityHandler must not be null here.
     */
    protected void showOtherErrorMessage(Exception e) {
        if (activityHandler instanceof NPActivity) {
            ((NPActivity) activityHandler).showErrorMessage(R.string.OTHER_ERROR);
        }else if (activityHandler instanceof NPTabActivity) {
            ((NPTabActivity) activityHandler).showErrorMessage(R.string.OTHER_ERROR);
        } else {
            activityHandler.showErrorMessage(new NPException(e));
        }
    }
}
