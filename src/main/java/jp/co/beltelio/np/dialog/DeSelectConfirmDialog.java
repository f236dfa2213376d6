/*
 * Shows a two-button confirmation and routes each button to a listener supplied by the caller, so
 * the caller decides what cancelling and deselecting do. Each button closes the dialog first and
 * then forwards the clicked view to its own listener.
 */
package jp.co.beltelio.np.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.beltelio.np.activity.R;

/**
 * General confirmation dialog.
 *
 */
public class DeSelectConfirmDialog extends Dialog {

    private Context mContext;
    private View.OnClickListener cancelListener;
    /**
     * Both listeners are called without null checks, so each must be non-null by the time its
     * button is tapped.
     */
    private View.OnClickListener deselectListener;

    public DeSelectConfirmDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener deselectListener) {
        super(context, R.style.NPDialog);
        mContext = context;
        this.cancelListener = cancelListener;
        this.deselectListener = deselectListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable is left unchanged here, so the back key can close the dialog without calling
        // either listener.
        View view = LayoutInflater.from(mContext).inflate(R.layout.easy_upload_confrim_dialog, null);
        setContentView(view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancelListener.onClick(v);
            }
        });

        view.findViewById(R.id.deselect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                deselectListener.onClick(v);
            }
        });
    }
}
