/*
 * Warns the user when the developer option that destroys each activity on leaving it is on, and
 * offers a button that opens developer settings. The check runs once each time the app comes back
 * from the background. The owner must call onCreate before onResume, because show reads the
 * application object set there. Dialogs built here are registered with NPDialogManager.
 */
package jp.co.beltelio.np.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import jp.co.beltelio.np.activity.NPApp;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPDialogManager;

public class DontKeepActivitiesWarningHandler {
    private NPApp mApp;
    private ActivityManager mActivityManager;
    private Activity mActivity;
    /**
     * The owner sets this to true to skip the check in show entirely.
     */
    public boolean mDontShow;

    public DontKeepActivitiesWarningHandler(Activity activity) {
        this.mActivity = activity;
    }

    public void onCreate() {
        mApp = (NPApp)mActivity.getApplication();
        mActivityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void onResume() {
        show(mActivity);
    }

    public Dialog createDialog() {
        return createDialog(mActivity);
    }

    private void show(Activity context) {
        if (mDontShow || (! mApp.getInBackground())) return;

        // The flag is cleared before the setting is read, so the check runs once per return from
        // the background even when the option is off.
        mApp.setInBackground(false);
        // A missing setting reads as 0, which counts as switched off.
        boolean alwaysFinish = Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES,
                0) != 0;
        if ( ! alwaysFinish) return;

        Dialog dialog = createDialog(context);
        dialog.show();
    }

    private Dialog createDialog(final Context context) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch(Exception e) {
                    try {
                        // This fallback action string is tried when the standard settings action
                        // cannot be started. If both fail, the tap only closes the dialog.
                        context.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                    } catch (Exception ee) {
                        // ignore
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.dontKeepActivitiesWarning)
                .setNeutralButton(R.string.OK, click);

        builder.setNegativeButton(R.string.Cancel, null);

        AlertDialog dialog = builder.create();
        NPDialogManager.rememberDialog(dialog);
        return dialog;
    }
}
