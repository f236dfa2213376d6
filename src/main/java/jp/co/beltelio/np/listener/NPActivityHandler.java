/*
 * Owner to which the listener classes report NPException errors.
 */
package jp.co.beltelio.np.listener;

import jp.co.beltelio.np.common.NPException;

/**
 * NPActivityHandler
 */
public interface NPActivityHandler {

    void showErrorMessage(NPException e);

}
