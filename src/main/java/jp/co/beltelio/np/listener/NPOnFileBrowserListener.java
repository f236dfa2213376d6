/*
 * Adapts OnFileBrowserListener callbacks to the listener base: file clicks go to onClickFile and
 * directory clicks to onClickFolder, each with the same item name string. Both paths show
 * NPException via the owner and any other Exception as the generic error.
 */
package jp.co.beltelio.np.listener;

import jp.co.beltelio.np.common.NPException;

public abstract class NPOnFileBrowserListener extends  NPListener implements OnFileBrowserListener {

    /**
     * コンストラクタ
     */
    public NPOnFileBrowserListener(NPActivityHandler activityHandler) {
        super(activityHandler);
    }
    @Override
    public void onFileItemClick(String itemName) {
        try {
            onClickFile(itemName);
        } catch (NPException e) {
            this.activityHandler.showErrorMessage(e);
        } catch(Exception e) {
            showOtherErrorMessage(e);
        }
    }

    @Override
    public void onDirItemClick(String itemName) {
        try {
            onClickFolder(itemName);
        } catch (NPException e) {
            this.activityHandler.showErrorMessage(e);
        } catch(Exception e) {
            showOtherErrorMessage(e);
        }
    }

    /**
     * Receives itemName unchanged from onFileItemClick, which the interface documents as the
     * item's full path.
     */
    public abstract void onClickFile(String itemName)throws NPException;
    public abstract void onClickFolder(String itemName)throws NPException;

}
