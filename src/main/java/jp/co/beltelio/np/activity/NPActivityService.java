/*
 * Shared screen logic that concrete screens build on, supplying their context, window, activity
 * handler, button state and upload steps through the abstract methods. On resume it reloads local
 * preferences, clears the two upload notifications, and sends users who are neither logged in nor
 * on a first launch to the login screen. Error and confirm dialogs are built through
 * NPDialogManager, and initButtons(true) re-enables the screen's buttons after most dialogs and
 * clicks. An upload runs in a dialog the user cannot dismiss: uploadFileToServer pairs it with a
 * StopThreadListener and hands it to uploadFileHandle, and UploadAlertDialog can show progress and
 * stop the transfer when progress stalls. It also holds a masked four-character password dialog, a
 * server notice check run at most once a day, and wrappers over NPFileSettingUtil.
 */
package jp.co.beltelio.np.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.GetInformation;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.http.HttpMultipart;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.ImageHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.listener.CancelOnClickHandler;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.listener.NPTextWatcher;
import jp.co.beltelio.np.util.DateManager;
import jp.co.beltelio.np.util.NPFileSettingUtil;

/**
 * Activity Service class.
 */
public abstract class NPActivityService {
    /** Declare Constant:TAG. */
    private static final String TAG = "NP.NPActivityService";
    /**
     * Error dialog shown by the first three showErrorMessage overloads; keeping it lets them drop
     * a new error while this one is still on screen, so errors never stack there.
     */
    private AlertDialog dialog = null;

    /**
     * Supplied by the concrete screen; every context-based helper below resolves through
     * getContext().
     */
    public abstract WindowManager getWindowManager();

    public abstract Context getContext();

    public abstract ContextWrapper getContextWrapper();

    /**
     * Resource, string, service and text lookups all go through getContext(), so they need a
     * screen that already has a live context.
     */
    public Resources getResources() {
        return (getContext().getResources());
    }

    public String getString(int id) {
        return (getContext().getString(id));
    }

    public Object getSystemService(String id) {
        return (getContext().getSystemService(id));
    }

    public final CharSequence getText(int id) {
        return getContext().getText(id);
    }

    /**
     * Local preferences must be loaded before any NPLocalPreferencesManager read, such as
     * isLogin() in onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        NPLocalPreferencesManager.initLocalFile(getContextWrapper());
    }

    public void onResume() {
        // Buttons may have been left disabled by a click handled before the screen went to the
        // background, so they are re-enabled first.
        initButtons(true);
        // Preferences are reloaded on every resume so that a login or logout made on another
        // screen is seen here.
        NPLocalPreferencesManager.initLocalFile(getContextWrapper());
        // Returning to any screen removes both upload notifications, so a finished or failed
        // upload notice does not stay after the user comes back.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NPConstants.UPLOAD_NOTIFICATION_ID);
        notificationManager.cancel(NPConstants.EXTERNAL_UPLOAD_NOTIFY_ID);
        // If not logged in and not the first time to launch this application,
        // start login screen.
        if (!NPLocalPreferencesManager.isLogin() && !isFirstLogin()) {
            // Resized images and remembered dialogs are dropped before leaving, then finish() and
            // return keep this screen from showing its dialogs.
            clear();
            startActivity(new Intent(getContext(), LoginActivity.class));
            finish();
            return;
        }
        // Reached only when the user is logged in or this is a first launch.
        NPDialogManager.showDialog();
    }

    public abstract void startActivity(Intent intent);

    /**
     * Throw exception.
     * 
     * @param messageId
     *            the message id
     * @throws NPException
     *             exception code
     */
    public void throwException(final int messageId) throws NPException {
        // Always throws; the exception carries both the resource id and its resolved text, so
        // callers can show it with showErrorMessage(NPException).
        throw new NPException(messageId, getString(messageId));
    }

    public void showErrorMessage(NPException ex) {
                // A null, empty or whitespace-only message falls back to the generic OTHER_ERROR
                // text.
                String errMsg = ex.getMessage();
                if (isEmpty(errMsg)) {
                    errMsg = getString(R.string.OTHER_ERROR);
                }
                // Buttons are re-enabled even when the new error is dropped because another dialog
                // is showing.
                initButtons(true);
                if (dialog != null && dialog.isShowing()) {
                    // there's already a dialog
                    return;
                }
                dialog = NPDialogManager.getErrorDialog(null, null, errMsg, getContext(), null);
                dialog.show();
    }

    /**
     * Same flow as the exception overload, but the text is given directly.
     */
    public void showErrorMessage(String errMsg) {
                if (isEmpty(errMsg)) {
                    errMsg = getString(R.string.OTHER_ERROR);
                }
                initButtons(true);
                if (dialog != null && dialog.isShowing()) {
                    // there's already a dialog
                    return;
                }
                dialog = NPDialogManager.getErrorDialog(null, null, errMsg, getContext(), null);

                dialog.show();
    }

    /**
     * The id is resolved to text first; an id whose text is blank falls back to OTHER_ERROR.
     */
    public void showErrorMessage(int messageId) {
                // Error code should be defined in property file before use.
                String errMsg = getString(messageId);
                if (isEmpty(errMsg)) {
                    errMsg = getString(R.string.OTHER_ERROR);
                }
                initButtons(true);
                if (dialog != null && dialog.isShowing()) {
                    // there's already a dialog
                    return;
                }
                dialog = NPDialogManager.getErrorDialog(null, null, errMsg, getContext(), null);

                dialog.show();
    }

    /**
     * Unlike the other overloads, this one neither checks nor stores the dialog field, so its
     * dialog can appear on top of an open error and the listener receives the button click.
     */
    public void showErrorMessage(int messageId, NPOnDialogClickListener listener) {
                // Error code should be defined in property file before use.
                String errMsg = getString(messageId);
                if (isEmpty(errMsg)) {
                    errMsg = getString(R.string.OTHER_ERROR);
                }

                NPDialogManager.getErrorDialog(null, null, errMsg, getContext(), listener).show();
                initButtons(true);
    }

    /**
     * Whitespace counts as empty: null, "" and "   " all return true, while " a " returns false.
     */
    public boolean isEmpty(final String value) {
        if (value == null) {
            return true;
        }

        return (value.trim().length() == 0);
    }

    /**
     * Start the edit text keyboard.
     * 
     * @param editText
     *            EditText
     */
    protected void startKeyboard(final EditText editText) {
        // The default handler is created here on the calling thread, so its touch simulation runs
        // on that thread's looper, normally the UI thread, and not on the Timer thread.
        startKeyboard(editText, new StartKeyBoardHandler(editText));
    }

    /**
     * Start keyboard.
     * 
     * @param editText
     *            the edit text
     * @param startKeyBoardHandler
     *            the start key board handler
     */
    protected void startKeyboard(final EditText editText, final Handler startKeyBoardHandler) {
        // Each call makes its own Timer thread, so Looper.prepare runs once per thread. The task
        // cancels its Timer, so the thread ends after this one run.
        final Timer timer = new Timer();
        // The wait of NPConstants.TIME_KEYBOARD gives the edit text time to be laid out in its
        // dialog before the touch is simulated.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Prepares a looper for the Timer thread; the handler still delivers its message
                // to the looper it was created on.
                Looper.prepare();
                if (startKeyBoardHandler != null) {
                    startKeyBoardHandler.sendEmptyMessage(0);
                }
                timer.cancel();
            }
        }, NPConstants.TIME_KEYBOARD);
    }

    /**
     * remove the edit text keyboard.
     * 
     * @param view
     *            the view whose window holds the keyboard
     */
    protected void removeKeyboard(View view) {
        // Remove the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Exit screen.
     */
    public void exitApplication() {
        // Only the OK button ends the app, through BtnOkDialogClick; cancel goes to the shared
        // cancel handler.
        NPDialogManager.getConfirmDialog(
                null, null,
                getString(R.string.terminatedProgrem),
                getContext(),
                new BtnOkDialogClick(getActivityHandler()),
                new CancelOnDialogClickHandler(getActivityHandler())).show();

    }

    /**
     * Task of clearing screen.
     */
    public void clear() {
        // Deletes resized image files and drops the dialogs NPDialogManager remembers; called
        // before leaving for login and on exit.
        ImageHandler.removeResizedFile(getContext());
        NPDialogManager.clearDialog();
    }

    /**
     * get the use xml layout instruction.
     * 
     * @param resourceId
     *            the layout information which has desirable view
     * @return the inflated view
     */
    public View getViewFromXml(int resourceId) {
        // Inflated with no parent, so the view is free to be set into a dialog, though the root's
        // layout attributes from the parent are not applied.
        return ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(resourceId, null);
    }

    /**
     * Task of giving up setting.
     * 
     * @param isEasyPhoto
     *            flg indicates
     */
    public void showGivingUpAlert(Handler handler, boolean isEasyPhoto) {
        // Without a handler there is no one to notify, so nothing is shown.
        if (handler == null) {
            return;
        }

        // When nothing changed, the handler is notified at once with message 0 and no confirmation
        // is asked.
        if (hasChangedAttribute()) {
            String content = getString(R.string.confirmCancelSetting);

            // Photo mode only swaps the wording; both choices lead to the same listeners.
            if (isEasyPhoto) {
                content = getString(R.string.confirmCancelInEasyPhoto);
            }

            // Confirming sends message 0 to the given handler through NotSaveInfoOnClickListener;
            // cancelling leaves the settings screen as it is.
            NPDialogManager.getConfirmDialog(
                    null, null, content,
                    getContext(),
                    new NotSaveInfoOnClickListener(getActivityHandler(), handler),
                    new CancelOnDialogClickHandler(getActivityHandler())).show();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * hasChangedAttribute.
     */
    public abstract boolean hasChangedAttribute();

    /**
     * get information from server.
     */
    public void getInformation(final Context ctx) {
        // Today is formatted with zero hours and minutes so it parses with the yyyyMMddHHmm
        // pattern compareDate uses.
        final NPLocalPreferencesManager sharedPreferences = NPLocalPreferencesManager.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd0000");
        String today = dateFormat.format(new Date());
        //compare date
        if (!compareDate(today, sharedPreferences.getDownloadDate())) {
            return;
        }

        WebApi.getInformation(ctx, new HttpResponseHandler<GetInformation>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetInformation> response) {

                // Any missing layer of the response, an empty result list or a missing beginning
                // date on the first item ends the check silently.
                if (response.getResultBody() == null || response.getResultBody().getInfoResult() == null
                        || response.getResultBody().getInfoResult().size() <= 0
                        || response.getResultBody().getInfoResult().get(0)
                        .getBeginningDate() == null) {
                    return;
                }

                String date = response.getResultBody().getInfoResult().get(0)
                        .getBeginningDate();
                String oldDate = sharedPreferences.getBeginDate();
                //compate two date
                if (compareDate(date, oldDate)) {
                    // The new date is saved before showing, so a notice whose dialog is lost is
                    // not shown again.
                    sharedPreferences.saveBeginDate(date);
                    AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                    View noticeView = getViewFromXml(R.layout.notice_from_server);
                    noticeView.findViewById(R.id.noticeFromServerId)
                            .setOnClickListener(new NewsOnClickListener(getActivityHandler(), alertDialog));
                    alertDialog.setView(noticeView);
                    alertDialog.show();
                    // Remembered so NPDialogManager can clear or reshow it with the screen's other
                    // dialogs.
                    NPDialogManager.rememberDialog(alertDialog);
                }
            }

            // Failures are ignored; the saved download date still blocks another try until a later
            // day.
            @Override
            public void onError(int errorCode, String error) {
            }

            @Override
            public void onComplete() {
                // Runs after success or failure and re-enables the screen's buttons.
                initButtons(true);
            }
        });

        // check the server at most once a day.
        sharedPreferences.saveDownloadDate(today);
    }

    /**
     * skip to web page.
     */
    private void skipToWebPage(final String data) {
        // The activity handler is cast to Context, so the concrete handler must also be a Context
        // or this throws ClassCastException.
        Intent intent = new Intent(((Context) getActivityHandler()), LoadWebPageActivity.class);

        Bundle bundle = new Bundle();
        // LoadWebPageActivity reads the address from the "skipUrl" extra.
        bundle.putString("skipUrl", data);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * compage date 1 , date 2.
     * 
     * @param date1
     *            date1
     * @param date2
     *            date2
     * @return if date2<date1 ,return true; else return false;
     */
    private boolean compareDate(String date1, String date2) {
        // True means date1 is strictly later than date2: a blank or unparseable date1 gives false,
        // and a blank or unparseable date2 gives true, so a missing stored value never blocks an
        // update.
        if (isEmpty(date1)) {
            return false;
        } else if (isEmpty(date2)) {
            return true;
        }

        // Both strings must use yyyyMMddHHmm; a null from DateManager is handled as unparseable in
        // the next steps.
        Date first = DateManager.getDate(date1, "yyyyMMddHHmm");

        if (first == null) {
            return false;
        }

        Date last = DateManager.getDate(date2, "yyyyMMddHHmm");

        if (last == null) {
            return true;
        }

        // Equal moments give false, which is why a second check on the same day stops.
        return first.after(last);
    }

    /**
     * upload file to server.
     */
    protected void uploadFileToServer() {
        // The listener is created first because the cancel view, the dialog and the subclass's
        // upload code all share it.
        StopThreadListener stopThreadListener = new StopThreadListener(getActivityHandler());
        View dialogView = getViewFromXml(R.layout.upload_file_url_text_dialog_content);
        View cancelUploadFile = dialogView.findViewById(R.id.cancelUploadFile);
        cancelUploadFile.setOnClickListener(stopThreadListener);
        // Not focusable, so key navigation does not land on cancel.
        cancelUploadFile.setFocusable(false);
        
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Not cancelable and back is swallowed below, so the dialog only closes through the cancel
        // view, a timeout or stopUpload.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        
        // Set before show so stopUpload can dismiss this dialog.
        stopThreadListener.dialog = dialog;
        dialog.setView(dialogView);
        dialog.show();
        // The subclass starts the transfer here, after the dialog is visible, using the same view
        // and listener.
        uploadFileHandle(dialog, dialogView, stopThreadListener);
    }
    
    /**
     * The class UploadAlertDialog.
     */
    public class UploadAlertDialog {
        
        /** The stl. */
        private StopThreadListener stl = null;
        
        /** The progress handler. */
        private ProgressHandler progressHandler = null;
        
        /** The timer. */
        private Timer timer = new Timer();
        
        /** The last upload time. */
        private volatile long lastUploadTime = -1;
        
        /** The time out handler. */
        private Handler timeOutHandler = new TimeOutHandler();
        
        /** The time over. */
        private volatile boolean timeOver = false;
        
        /**
         * Instantiates a new upload alert dialog.
         *
         * @param dialogView the dialog view
         * @param maxProgress the max progress
         * @param stl the stl
         */
        public UploadAlertDialog(View dialogView, int maxProgress, StopThreadListener stl) {
            // The progress bar starts at 0 with the given maximum.
            progressHandler = new ProgressHandler(dialogView, maxProgress);
            this.stl = stl;
            // The watch starts only after a full TIMEOUT period, giving the upload time to send
            // its first progress.
            setSchedule(NPConstants.TIMEOUT);
        }

        /**
         * The Class ProgressHandler.
         */
        private class ProgressHandler extends Handler {
            View view;

            /**
             * Instantiates a new progress handler.
             *
             * @param view the view
             * @param maxProgress the max progress
             */
            public ProgressHandler(View view, int maxProgress) {
                this.view = view;

                ProgressBar uploadContentProgressBar = (ProgressBar) view
                        .findViewById(R.id.uploadContentProgressBar);
                uploadContentProgressBar.setProgress(0);
                uploadContentProgressBar.setMax(maxProgress);
            }

            /* (non-Javadoc)
             * @see android.os.Handler#handleMessage(android.os.Message)
             */
            @Override
            public void handleMessage(Message msg) {
                // Each progress message counts as activity and resets the timeout watch.
                lastUploadTime = System.currentTimeMillis();
                ProgressBar uploadContentProgressBar = (ProgressBar) view
                        .findViewById(R.id.uploadContentProgressBar);
                TextView uploadContentPresent = (TextView) view.findViewById(R.id.uploadContentPresent);

                // arg1 is the amount sent so far (callers send the cumulative percentage). A
                // non-negative arg2 is the amount still left, so the max becomes done plus left. A
                // negative arg2 keeps the current max. Example: arg1 50, arg2 50 gives progress 50,
                // max 100, 50%.
                int progress = msg.arg1;
                int max = msg.arg2 >= 0 ? (msg.arg2 + progress) : uploadContentProgressBar.getMax();
                uploadContentProgressBar.setMax(max);
                // Integer division floors the percentage: 1 of 3 gives 33.
                int percent = progress * 100 / uploadContentProgressBar.getMax();

                // Completion stops the watch, locks cancel so a finished upload cannot be stopped,
                // and hands the view to the subclass's uploadFileComplement.
                if (percent >= 100) {
                    timer.cancel();
                    timeOver = true;
                    percent = 100;
                    // Progress is pinned to the maximum so the bar shows full even if more was
                    // reported than expected.
                    progress = uploadContentProgressBar.getMax();

                    view.findViewById(R.id.cancelUploadFile).setEnabled(false);
                    
                    uploadFileComplement(view);
                }

                uploadContentProgressBar.setProgress(progress);
                uploadContentPresent.setText(percent + "%");
            }
        }

        /**
         * Gets the progress handler.
         *
         * @return the progress handler
         */
        public Handler getProgressHandler() {
            return progressHandler;
        }
        
        /**
         * Ends the watch without showing a timeout, for callers that finish the upload by other
         * means.
         */
        public void sendOver() {
            timeOver = true;
        }

        /**
         * Sets the schedule.
         *
         * @param period the new schedule
         */
        private void setSchedule(int period) {
            TimerTask timeOutTask = new TimerTask() {

                @Override
                public void run() {
                    Looper.prepare();
                    // Loops until completion or cancel; each pass checks the gap since the last
                    // progress and sleeps exactly until TIMEOUT would be reached from that moment.
                    while (!timeOver && !stl.isCancel()) {
                        long elapsed = System.currentTimeMillis() - lastUploadTime;
                        // Example: with a 30000 ms timeout and progress 10000 ms ago, elapsed is
                        // 10000, so the thread sleeps 20000 ms and checks again; a new progress
                        // message in between pushes the limit back.
                        if (elapsed >= NPConstants.TIMEOUT) {
                            Message msg = new Message();
                            // The message goes to the timeout handler's own looper, so the error
                            // dialog is shown on the thread that created it.
                            timeOutHandler.sendMessage(msg);
                            // Stopping here dismisses the upload dialog, ends the multipart and
                            // sets cancel.
                            stl.stopUpload();
                            break;
                        }

                        try {
                            Thread.currentThread().sleep(NPConstants.TIMEOUT - (int)elapsed);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    // However the watch ended, its Timer thread ends with it.
                    timer.cancel();
                }
            };

            timer.schedule(timeOutTask, period);
        }
        
        /**
         * Sets the time out handler.
         *
         * @param timeOutHandler the new time out handler
         */
        public void setTimeOutHandler(Handler timeOutHandler) {
            // Replaces the default network error dialog with a caller's own timeout handling; must
            // be set before a timeout fires.
            this.timeOutHandler = timeOutHandler;
        }

        /**
         * The Class TimeOutHandler.
         */
        private class TimeOutHandler extends Handler {

            /* (non-Javadoc)
             * @see android.os.Handler#handleMessage(android.os.Message)
             */
            @Override
            public void handleMessage(Message msg) {
                // Shows the network connection error through the shared error dialog.
                showErrorMessage(R.string.netConnectionFail);
            }
        }
    }

    /**
     * Called once progress reaches 100%, with the upload dialog view.
     */
    public abstract void uploadFileComplement(View view);

    /**
     * Stop thread listener class.
     */
    public class StopThreadListener extends NPOnClickListener {

        /** The multipart. */
        private HttpMultipart multipart = null;
        
        /** The cancel. */
        private volatile boolean cancel = false;
        
        /**
         * The upload dialog, set by uploadFileToServer before it shows.
         */
        AlertDialog dialog;
        
        /**
         * Instantiates a new stop thread listener.
         * 
         * @param parentHandler
         *            the handler
         */
        public StopThreadListener(final NPActivityHandler parentHandler) {
            super(parentHandler);
        }

        /**
         * Sets the multipart.
         *
         * @param multipart the new multipart
         */
        public void setMultipart(HttpMultipart multipart) {
            // Set by the upload code once the multipart transfer exists, so stopUpload can end it.
            this.multipart = multipart;
        }

        /**
         * Checks if is cancel.
         *
         * @return true, if is cancel
         */
        public boolean isCancel() {
            return cancel;
        }

        /* (non-Javadoc)
         * @see
         * jp.co.beltelio.np.listener.NPOnClickListener#onClickHandler(android.view.View)
         */
        @Override
        public void onClickHandler(final View view) throws NPException {
            // Buttons come back first, then the upload stops.
            initButtons(true);
            stopUpload();
        }

        /**
         * Stop upload.
         */
        public void stopUpload() {
            // Any failure, such as a dialog that is null or already gone, is ignored so the steps
            // below still run.
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }

            try {
                if (multipart != null) {
                    // Ends the multipart transfer; errors are ignored so cancel is still recorded.
                    multipart.setEnd();
                }
            } catch (Exception e) {

            }
            // Set last; the timeout watch reads it and stops looping.
            cancel = true;
        }

        /**
         * Gets the multipart.
         *
         * @return the multipart
         */
        public HttpMultipart getMultipart() {
            return multipart;
        }
    }

    public abstract void initButtons(boolean button);

    /**
     * Receives the four characters typed in the password dialog.
     */
    public abstract void inputRightPasswordHandle(String number);

    /**
     * Supplied by the screen to run the transfer; it gets the dialog, its view and the shared
     * listener.
     */
    public abstract void uploadFileHandle(AlertDialog dialog, View dialogView,
            StopThreadListener stopThreadListener);

    /** show password setting dialog.
     */
    protected void showPasswordSettingDialog() {
        View dialogView = getViewFromXml(R.layout.password_setting);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Set ok and cancel button in setting dialog.
        Button okBtn = (Button) dialogView.findViewById(R.id.passwordOkButton);
        // The OK handler needs the watcher, because the real characters live in the watcher and
        // the field only shows asterisks.
        SettingPasswordHandler okBtnHandler = new SettingPasswordHandler(getActivityHandler(), dialog);
        EditText editText = (EditText) dialogView.findViewById(R.id.inputPassword);
        EditTextNPTextWatcher watcher = new EditTextNPTextWatcher(getActivityHandler(), editText);
        editText.addTextChangedListener(watcher);
        // Must be set before the dialog shows, since the OK click reads watcher.content.
        okBtnHandler.watcher = watcher;
        okBtn.setOnClickListener(okBtnHandler);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.passwordCancelButton);
        cancelBtn.setOnClickListener(new CancelOnClickHandler(getActivityHandler(), dialog));
        dialog.setTitle(getString(R.string.checkNumber));
        dialog.setView(dialogView);
        // Back still closes the dialog, but buttons are re-enabled first.
        setBackKeyListenerForAlertDialog(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Remembered so clear() or NPDialogManager can manage it with other dialogs.
        NPDialogManager.rememberDialog(dialog);
        // start the keyboard
        startKeyboard(editText);
    }

    /**
     * The Class EditTextNPTextWatcher. extends NPTextWatcher
     */
    private class EditTextNPTextWatcher extends NPTextWatcher {

        /** The Constant PASSWORD_DISPLAY. */
        private static final String PASSWORD_DISPLAY = "****";

        /** The edittext. */
        EditText edittext = null;
        
        /** The content. */
        String content = "";

        /**
         * Instantiates a new edit text np text watcher.
         * 
         * @param activityHandler
         *            the activity handler
         * @param editText
         *            the edit text
         */
        public EditTextNPTextWatcher(final NPActivityHandler activityHandler, final EditText editText) {
            super(activityHandler);
            this.edittext = editText;
        }

        /*
         * (non-Javadoc)
         * 
         * @see jp.co.beltelio.np.listener.NPTextWatcher#onChanging(java.lang.CharSequence,
         * int, int, int)
         */
        @Override
        public void onChanging(CharSequence s, int start, int before, int count) throws NPException {
           // start is the index where the change began, as given by the text change callback.
           changeText(start);
        }

        /**
         * Change text.
         *
         * @param start the start
         */
        private void changeText(int start) {
            // An emptied field resets the stored password.
            String currText = this.edittext.getText().toString();
            if (currText.length() == 0) {
                content = "";
                return;
            }
            
            boolean hasNewText = false;
            String changeText = "";
            int currTextLength = currText.length();
            int contentLength = content.length();
            // New input is read from start up to the first asterisk: since shown characters are
            // masked, any non-asterisk text there is what was just typed.
            for(int i = start; i < currTextLength; i++) {
                char temp = currText.charAt(i);
                if(temp == '*') {
                    break;
                }

                changeText += temp;
                hasNewText = true;
             }
            
            // Same length means a replacement: content "12" shown as "**", with "5" replacing
            // index 0, gives field "5*", changeText "5" and content "" + "5" + "2" = "52".
            if (currTextLength == contentLength) {
                content = content.substring(0, start) + changeText + content.substring(start
                        + changeText.length(), contentLength);
               
            } else if (currTextLength < contentLength) {               
                content = content.substring(0, start) + changeText + content.substring(start
                        + (contentLength - currTextLength) + changeText.length(),
                        contentLength);
            } else {
                content = content.substring(0, start) + changeText + content.substring(start
                        + changeText.length() - (currTextLength - contentLength),
                        contentLength);
            }

            // Only new characters need masking; after a deletion the field already shows
            // asterisks.
            if (hasNewText) {
                // The mask is four asterisks, so this needs content of at most four characters;
                // setText triggers the watcher again, but then the field is all asterisks and only
                // the length bookkeeping runs.
                currText = PASSWORD_DISPLAY.substring(0, content.length());
                edittext.setText(currText);
                // Puts the cursor right after the typed characters.
                edittext.setSelection(start + changeText.length());
            }
        }
    }

     /** The listener interface for receiving okForSettingPassword events.. */
    private class SettingPasswordHandler extends NPOnClickListener {
        
         /** The watcher. */
        EditTextNPTextWatcher watcher;

        /**
         * Instantiates a new setting password handler.
         *
         * @param parentHandler the parent handler
         * @param extraData the extra data
         */
        public SettingPasswordHandler(NPActivityHandler parentHandler, AlertDialog extraData) {
            // The dialog is held as extraData so a correct entry can dismiss it.
            super(parentHandler, extraData);
        }

        @Override
        public void onClickHandler(final View view) throws NPException {
            initButtons(true);
            // Only exactly four characters pass; the dialog stays open on an error.
            if (watcher.content.length() == 4) {
                inputRightPasswordHandle(watcher.content);
                ((AlertDialog) extraData).dismiss();
            } else {
                showErrorMessage(R.string.PASSWORD_NOT_RIGHT_ERROR);
            }
        }
    }
    
    /**
     * show error message dialog.
     */
    protected void showErrorMessageDialog(String titlePreNo, String titleNo, String errContent) {
        // Fills the error layout with a number prefix, a number and details, then shows it as a
        // remembered dialog.
        View dialogView = getViewFromXml(R.layout.error_view);
        TextView errContentTitleNum = (TextView) dialogView.findViewById(R.id.error_content_title_num);
        errContentTitleNum.setText(titlePreNo);

        TextView errContentNum = (TextView) dialogView.findViewById(R.id.error_content_num);
        errContentNum.setText(titleNo);

        TextView errShow = (TextView) dialogView.findViewById(R.id.error_detail_content);
        errShow.setText(errContent);
        
        Button okBtn = (Button) dialogView.findViewById(R.id.error_cancel);
        // Set ok-button in error dialog.
        AlertDialog ad = new AlertDialog.Builder(getContext()).setIcon(null).setTitle(
                getString(R.string.errorDetail)).setView(dialogView).create();
        ad.show();
        NPDialogManager.rememberDialog(ad);

        // Attached after show, and its button closes the dialog through the shared cancel handler.
        okBtn.setOnClickListener(new CancelOnClickHandler(getActivityHandler(), ad));
    }

    /**
     * get file type for size from NPFileSettingUtil.
     * @param file
     */
    public String[] getFileTypeForSize(File file) {
        // This and the wrappers below pass the screen's context to NPFileSettingUtil, which
        // resolves the choices for display.
        return NPFileSettingUtil.getFileTypeForSize(file, getContext());
    }

    /**
     * get file type for web page from NPFileSettingUtil.
     */
    public String[] getFileTypeForWebPage() {
        return NPFileSettingUtil.getFileTypeForWebPage(getContext());
    }

    /**
     * get file type for post card from NPFileSettingUtil.
     */
    public String[] getFileTypeForPostcard() {
        return NPFileSettingUtil.getFileTypeForPostcard(getContext());
    }

    /**
     * get printSize from NPFileSettingUtil.
     * @param printSetting
     */
    public String[] getPrintSize(PrintSettingInfo printSetting) {
        return NPFileSettingUtil.getPrintSize(printSetting, getContext());
    }

    /**
     * get screen display of printSize from NPFileSettingUtil.
     * @param printSettingValue
     */
    public String getPrintSizeDisplay(int printSettingValue) {
        return NPFileSettingUtil.getPrintSizeDisplay(printSettingValue, getContext());
    }

    /**
     * get print direction from NPFileSettingUtil.
     * @param printSetting
     */
    public String[] getPrintDirection(PrintSettingInfo printSetting) {
        return NPFileSettingUtil.getPrintDirection(printSetting, getContext());
    }

    /**
     * get file type for direction from NPFileSettingUtil.
     * @param file
     */
    public String[] getFileTypeForDirection(File file) {
        return NPFileSettingUtil.getFileTypeForDirection(file, getContext());
    }

    /**
     * get text direction from NPFileSettingUtil.
     */
    public String[] getTextDirection() {
        return NPFileSettingUtil.getTextDirection(getContext());
    }

    /**
     * get print color from NPFileSettingUtil.
     */
    public String[] getPrintColor() {
        return NPFileSettingUtil.getPrintColor(getContext());
    }

    /**
     * get define value for display from NPFileSettingUtil.
     * @param printColor
     */
    public String getPrintColorDisplay(int printColor) {
        return NPFileSettingUtil.getPrintColorDisplay(printColor, getContext());
    }

    /**
     * get print reserve numer from NPFileSettingUtil.
     */
    public String[] getPrintReserveNumber() {
        return NPFileSettingUtil.getPrintReserveNumber(getContext());
    }

    /** get print reserve numer from NPFileSettingUtil.
     * @param printReserveNumber
     */
    public String getPrintReserveNumberDisplay(int printReserveNumber) {
        return NPFileSettingUtil.getPrintReserveNumberDisplay(printReserveNumber, getContext());
    }

    /**
     * get print virify number from NPFileSettingUtil.
     * @param PrintVerifyNumber
     */
    public String getPrintVerifyNumberDisplay(int PrintVerifyNumber) {
        return NPFileSettingUtil.getPrintVerifyNumberDisplay(PrintVerifyNumber, getContext());
    }

    /** Set alertDialog listener of back event.
     * @param al  alertdialog
     */
    protected void setBackKeyListenerForAlertDialog(AlertDialog al) {
        if (al == null) {
            return;
        }

        // Returning false leaves back handling to the dialog, so it still closes; the listener
        // only re-enables buttons first.
        al.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    initButtons(true);
                }
                return false;
            }
        });
    }

    /** Set alertDialog listener of back event.
     * @param al  builder
     */
    protected void setBackKeyListenerForBuilder(AlertDialog.Builder al) {
        if (al == null) {
            return;
        }

        // Same as above, for dialogs still being built.
        al.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    initButtons(true);
                }
                return false;
            }
        });
    }
    public abstract NPActivityHandler getActivityHandler();
    
    public abstract boolean isFirstLogin();
    
    public abstract void finish();
    
    /**
     * Opens the notice web page; it closes the notice dialog only when the context is an Activity
     * that is not finishing, so no dismiss is attempted on a window being torn down.
     */
    class NewsOnClickListener extends NPOnClickListener {
        AlertDialog mAlertDialog;

        public NewsOnClickListener(NPActivityHandler handler, AlertDialog mAlertDialog) {
            super(handler);
            this.mAlertDialog = mAlertDialog;
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            if(mAlertDialog != null && getContext() != null && getContext() instanceof Activity 
                    && !(((Activity) getContext()).isFinishing())) {
                mAlertDialog.dismiss();
            }
            // Always opens the same fixed page, whatever the notice said.
            skipToWebPage("https://www.service.example/cgi-bin/m_ad/msg.cgi");
        }

    }

    private class BtnOkDialogClick extends NPOnDialogClickListener {
        public BtnOkDialogClick(NPActivityHandler parentHandler) {
            super(parentHandler);
        }

        @Override
        public void onClickHandler(final DialogInterface dialogInterface, final int whichButton) throws NPException {
            // Exits by clearing files and dialogs, finishing this screen, then asking the
            // application to close every open screen; the application context must be NPApp.
            clear();
            finish();
            ((NPApp) getContext().getApplicationContext()).clearAllAct();
        }
    }

    private class NotSaveInfoOnClickListener extends NPOnDialogClickListener {
        public NotSaveInfoOnClickListener(NPActivityHandler parentHandler, Object extraData) {
            super(parentHandler, extraData);
        }

        /**
         * extraData is the handler given to showGivingUpAlert; message 0 tells it to leave without
         * saving.
         */
        @Override
        public void onClickHandler(final DialogInterface dialogInterface, final int whichButton) throws NPException {
            ((Handler) extraData).sendEmptyMessage(0);
        }
    }

    /**
     * The Class StartKeyBoardHandler.
     */
    private class StartKeyBoardHandler extends Handler {
        
        /** The edit text. */
        private EditText editText;
        
        /**
         * Instantiates a new start key board handler.
         * 
         * @param editText
         *            the edit text
         */
        public StartKeyBoardHandler(final EditText editText) {
            this.editText = editText;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(final Message msg) {

            // Both coordinates stay 0, so the tap lands at the view's top-left corner.
            int[] location = new int[2];

            MotionEvent down = MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, location[0], location[1], 1);
            editText.dispatchTouchEvent(down);

            MotionEvent up = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, location[0], location[1], 1);
            editText.dispatchTouchEvent(up);

            // Puts the cursor after any existing text.
            editText.setSelection(editText.length());
        }
    }
}
