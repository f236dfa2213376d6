/*
 * Callback that receives an edited NPMarkUrl together with an int pos.
 */
package jp.co.beltelio.np.listener;

import jp.co.beltelio.np.entity.NPMarkUrl;

public interface OnEditSaveListener {
   void saveEdit(NPMarkUrl markUrl,int pos);
}
