/*
 * Shows and hides one app-wide, non-cancelable progress dialog through static methods that share a
 * single AlertDialog field.
 */
package jp.co.beltelio.np.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.beltelio.np.activity.R;

/**
 * Progress Dialog
 */
public class NPProgressDialog {

    private static AlertDialog dialog;

    /**
     * 進捗ダイアログを表示
     */
    public static void show(Context context) {
        // Calling show while a dialog is visible does nothing, so repeated calls never stack
        // dialogs; otherwise a new dialog is built from the given context and replaces the stored
        // one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View progressBarView = inflater.inflate(R.layout.dialog_progressbar, null);
        TextView message = progressBarView.findViewById(R.id.tv_dialog_progressbar);
        message.setText(context.getString(R.string.in_progress));
        builder.setView(progressBarView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 進捗ダイアログを非表示
     */
    public static void dismiss() {
        // Does nothing when no dialog has been built or the stored one is already hidden; the
        // field still holds the last dialog after dismissal.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
