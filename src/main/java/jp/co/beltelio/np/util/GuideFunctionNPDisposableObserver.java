/*
 * Reacts to a received value by offering to open it in a browser. When the value is non-null and
 * its string form starts with "http", onNext saves today's date as the guide-function flag and
 * shows a confirm dialog; the confirm button starts an ACTION_VIEW intent for the URL and then
 * dismisses the dialog. Each constructor fills just one of the two activity fields, and onNext
 * picks the dialog variant by checking whether mNPActivity is null. Any other value, including
 * null, is ignored.
 */
package jp.co.beltelio.np.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.activity.NPTabActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;

public class GuideFunctionNPDisposableObserver extends AbstractNPDisposableObserver {
    /**
     * Only one of these two fields is non-null, depending on which constructor was used; the other
     * stays null for the object's lifetime.
     */
    private NPActivity mNPActivity = null;
    private NPTabActivity mNPTabActivity = null;

    public GuideFunctionNPDisposableObserver(NPActivity activity) {
        this.mNPActivity = activity;
    }
    public GuideFunctionNPDisposableObserver(NPTabActivity activity) {
        this.mNPTabActivity = activity;
    }


    @Override
    public void onNext(Object o) {
        // The prefix test matches both http and https URLs, and any other string that starts with
        // these letters.
        if (o != null && o.toString().startsWith("http")) {
            // The date is formatted as a four-digit year, month and day joined by hyphens, in the
            // device's default time zone.
            String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The flag is saved before the dialog appears, so it is recorded even when the user
            // takes the later button.
            NPLocalPreferencesManager.getInstance().saveGuideFunctionFlag(nowDate);
            // A null mNPActivity means this observer was built with an NPTabActivity.
            if (mNPActivity == null) {
                showDialogTabAct(o.toString());
            } else {
                showDialogAct(o.toString());
            }
        }
    }

    private void showDialogAct(String url) {
        // The later-labelled button is given a CancelOnDialogClickHandler, and the
        // confirm-labelled button gets the listener below, which opens the URL.
        NPDialogManager.getCustomBtnNameDialog(null, mNPActivity.getString(R.string.dialog_guideFunction_title),
                mNPActivity.getString(R.string.dialog_guideFunction_content), mNPActivity,
                mNPActivity.getString(R.string.dialog_SettingPermission_later),
                new CancelOnDialogClickHandler(mNPActivity), mNPActivity.getString(R.string.confirm),
                new NPOnDialogClickListener(mNPActivity) {
                    @Override
                    public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                        // webbrowser
                        GuideFunctionNPDisposableObserver.this.openSystemWeb(url,
                                GuideFunctionNPDisposableObserver.this.mNPActivity);
                        // Dismissed only after startActivity returns, so if it throws, the dialog
                        // stays open.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Same dialog as showDialogAct, but it uses the tab activity for the strings, the dialog and
     * the browser launch.
     */
    private void showDialogTabAct(String url) {
        NPDialogManager.getCustomBtnNameDialog(null, mNPTabActivity.getString(R.string.dialog_guideFunction_title),
                mNPTabActivity.getString(R.string.dialog_guideFunction_content), mNPTabActivity,
                mNPTabActivity.getString(R.string.dialog_SettingPermission_later),
                new CancelOnDialogClickHandler(mNPTabActivity), mNPTabActivity.getString(R.string.confirm),
                new NPOnDialogClickListener(mNPTabActivity) {
                    @Override
                    public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                        // webbrowser
                        GuideFunctionNPDisposableObserver.this.openSystemWeb(url,
                                GuideFunctionNPDisposableObserver.this.mNPTabActivity);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Open system browser
     *
     * @param url
     * @param activity
     */
    protected void openSystemWeb(String url, Activity activity) {
        // Surrounding whitespace is trimmed so the parsed Uri gets the scheme right; if no app
        // handles the intent, startActivity throws ActivityNotFoundException.
        url = url.trim();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
