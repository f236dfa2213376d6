/*
 * Specializes the delete-list adapter for notification settings: a row whose file status is ERROR
 * or PROCESSING gets its checkbox disabled and hidden, and every other status goes to the parent's
 * handling unchanged.
 */
package jp.co.beltelio.np.adapter;

import android.view.View;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.view.NPCheckBox;

/**
 * 機能概要：通知設定のアダプター
 */
public class NotifyOrderNumberAdapter extends DeleteOrderNumberAdapter {

    public NotifyOrderNumberAdapter(NPActivity context) {
        super(context);
    }

    @Override
    public void initNPCheckBoxStatus(NPCheckBox cbxChoseFile, String fileStatus) {

        // INVISIBLE rather than GONE keeps the checkbox's layout space, and disabling it as well
        // stops a hidden box from being toggled.
        if (NPConstants.ERROR.equals(fileStatus) || NPConstants.PROCESSING.equals(fileStatus)) {
            cbxChoseFile.setEnabled(false);
            cbxChoseFile.setVisibility(View.INVISIBLE);
        } else {
            super.initNPCheckBoxStatus(cbxChoseFile, fileStatus);
        }

    }

    @Override
    public void setNPCheckBoxStatus(NPCheckBox cbxChoseFile, String fileStatus, boolean isChecked, GetFileList.FileListBean fileListBean) {
        // Same status check as initNPCheckBoxStatus, so a later refresh with isChecked set cannot
        // make an error or processing row selectable; the parent never sees those rows.
        if (NPConstants.ERROR.equals(fileStatus) || NPConstants.PROCESSING.equals(fileStatus)) {
            cbxChoseFile.setEnabled(false);
            cbxChoseFile.setVisibility(View.INVISIBLE);
        } else {
            super.setNPCheckBoxStatus(cbxChoseFile, fileStatus, isChecked, fileListBean);
        }
    }
}
