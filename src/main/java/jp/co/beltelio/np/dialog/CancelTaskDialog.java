/*
 * Shows a titled dialog whose single button closes it and then tells the given TaskCancelListener
 * to cancel the task.
 */
package jp.co.beltelio.np.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.listener.TaskCancelListener;

/**
 * Task cancel dialog.
 *
 */
public class CancelTaskDialog extends Dialog {

    private Context mContext;

    // Dialog title
    private String title;

    private TaskCancelListener cancelListener;

    public CancelTaskDialog(Context context, String title, TaskCancelListener cancelListener) {
        super(context, R.style.NPDialog);

        mContext = context;
        this.cancelListener = cancelListener;
        this.title = title;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.cancel_task_dialog, null);

        setContentView(view);

        // The back key and outside touches are disabled, so the cancel button is the only way for
        // the user to close the dialog, and doing so always calls cancelTask.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView titleText = findViewById(R.id.cancel_title);

        titleText.setText(title);
        Button cancelButton = (Button) view.findViewById(R.id.cancelTask);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the dialog is already closed when
                // cancelTask runs.
                dismiss();
                cancelListener.cancelTask();
            }
        });
    }
}
