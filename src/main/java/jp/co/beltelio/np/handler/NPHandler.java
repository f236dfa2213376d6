/*
 * Runs on the main looper and turns a finished HTTP exchange into UI updates. startCommunication
 * shows a progress dialog, and handleMessage closes it and dispatches on the ResponseData result
 * code. Subclasses supply handleSuccess and may override handleError and handleCancel. The dialog
 * field is static, so at most one dialog is tracked across all handler instances. A back-key
 * cancel sets the cancel flag, after which handleMessage ignores the response. Response data must
 * be set before a message arrives, because handleMessage reads it without a null check.
 */
package jp.co.beltelio.np.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.activity.NPActivityService;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.entity.ResponseData;

/**
 * Description: HTTPリクエスト 管理 <br/>
 */
public abstract class NPHandler extends Handler {
    private ResponseData responseData = null;
    /**
     * Fallback text shown when the response has no message and the stored Message holds no String.
     */
    private String otherError = "";
    private Message message = null;
    private boolean cancel = false;

    // 接続中を表示するダイアログ
    private static AlertDialog dialog;
    private NPActivityService activity;

    public NPHandler(Looper mainlooper) {
        super(mainlooper);
    }

    /**
     * <p> コンストラクタ <p/>
     *
     * @param act アクティビティサービス
     */
    public NPHandler(NPActivityService act, ResponseData data, String otherError) {
        // Bound to the main looper so that handleMessage can touch views and dialogs.
        super(Looper.getMainLooper());
        this.activity = act;
        this.responseData = data;
        this.otherError = otherError;
    }

    public String getOtherError() {
        return otherError;
    }

    public NPHandler(NPActivity act, ResponseData data, String otherError) {
        this(act.getActivityService(), data, otherError);
    }


    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    public void setMessage(Message msg) {
        this.message = msg;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancel() {
        // The flag is set before handleCancel, so a subclass sees isCancel() as true there; the
        // activity's buttons are then re-enabled.
        cancel = true;
        handleCancel();
        activity.initButtons(true);
    }

    public void startCommunication() {
        // A dialog from an earlier communication is still tracked, so no new one is made; its key
        // listener still cancels the handler that created it.
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(activity.getContext()).create();
        dialog.setView(activity.getViewFromXml(R.layout.connect_server_dialog_content));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false keeps the dialog's own back-key handling after the cancel, which
                // closes the dialog. Key-down and key-up both arrive here; one press cancels once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    NPHandler.this.cancel();
                    // Clears the shared reference so the next startCommunication can create a new
                    // dialog.
                    NPHandler.dialog = null;
                }
                return false;
            }
        });
        dialog.show();

        NPDialogManager.rememberDialog(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once cancelled, a late response is dropped without touching the dialog or the buttons.
        if (cancel) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Chooses the branch in this order: a success code, then a non-empty server message, then
        // a String in the stored Message, then otherError. For example, a failure code with result
        // message "" and no stored Message shows otherError.
        if (NPConstants.RESPONSE_SUCCESS_CODE.equals(getResponseData().getResultCode())) {
            // Only the success path calls initButtons here; the error branches do not.
            activity.initButtons(true);
            handleSuccess();
        } else if (getResponseData().getResultMessage() != null && !"".equals(getResponseData().getResultMessage())) {
            activity.showErrorMessage(getResponseData().getResultMessage());
            handleError();
        } else {
            // Checks the Message saved through setMessage, not the msg argument passed to this
            // method.
            if (message != null && message.obj != null && message.obj instanceof String) {
                activity.showErrorMessage((String) message.obj);
                handleError();
            } else {
                activity.showErrorMessage(otherError);
                handleError();
            }
        }
    }

    public NPActivityService getActivity() {
        return activity;
    }

    public void handleError() {
    }

    public void handleCancel() {
    }

    public abstract void handleSuccess();
}
