package jp.co.beltelio.np.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.util.DontKeepActivitiesWarningHandler;

/**
 * Base activity that delegates common work to an NPActivityService.
 */
public abstract class NPActivity extends Activity implements NPActivityHandler {

    /** Shared upload intent info */
    public static UploadIntentInfo pDataInfo;

    /**
     * Shared list of predefined ids for easy photo print.
     */
    public static List<String> allPreIdList = new ArrayList<String>();

    /**
     * Created with this activity during field initialisation. Its onCreate and onResume are driven
     * from the lifecycle methods below.
     */
    protected DontKeepActivitiesWarningHandler mWarningHandler = new DontKeepActivitiesWarningHandler(this);

    /** NPApp instance. */
    protected NPApp mNPApp = null;

    /**
     * Service callbacks route back to this activity's overridable hooks (hasChangedAttribute,
     * initButtons, the upload and password handlers). Subclasses change shared service behaviour
     * by overriding those hooks.
     */
    private NPActivityService mService = new NPActivityService() {

        @Override
        public Context getContext() {
            return NPActivity.this;
        }

        @Override
        public ContextWrapper getContextWrapper() {
            return NPActivity.this;
        }

        @Override
        public WindowManager getWindowManager() {
            return NPActivity.this.getWindowManager();
        }

        @Override
        public NPActivityHandler getActivityHandler() {
            return NPActivity.this;
        }

        @Override
        public void startActivity(Intent intent) {
            NPActivity.this.startActivity(intent);
        }

        @Override
        public void finish() {
            NPActivity.this.finish();
        }

        @Override
        public boolean isFirstLogin() {
            // Uses instanceof, so subclasses of these four activities also count.
            return NPActivity.this instanceof LoginActivity
                    || NPActivity.this instanceof ExternalLoginActivity
                    || NPActivity.this instanceof StartActivity
                    || NPActivity.this instanceof LoadWebPageActivity;
        }

        @Override
        public boolean hasChangedAttribute() {
            return NPActivity.this.hasChangedAttribute();
        }

        @Override
        public void uploadFileHandle(AlertDialog alertDialog, View dialogView, StopThreadListener stopListener) {
            NPActivity.this.uploadFileHandle(alertDialog, dialogView, stopListener);
        }

        @Override
        public void uploadFileComplement(View dialogView) {
            NPActivity.this.uploadFileComplement(dialogView);
        }

        @Override
        public void inputRightPasswordHandle(String password) {
            NPActivity.this.inputRightPasswordHandle(password);
        }

        @Override
        public void initButtons(boolean defaultValue) {
            NPActivity.this.initButtons(defaultValue);
        }

    };

    public IntentInfo getIntentInfo() {
        // The activity must have been started with an NPIntent, or this cast throws
        // ClassCastException.
        return ((NPIntent) getIntent()).getIntentInfo();
    }

    public NPActivityService getActivityService() {
        return mService;
    }

    /**
     * onCreate
     * @param savedInstanceState instanceState
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get application and add activity
        mNPApp = (NPApp) getApplication();
        mWarningHandler.onCreate();
        mService.onCreate(savedInstanceState);
        mNPApp.setAct(this);
    }

    /**
     * onDestroy
     */
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setAct in onCreate, so the application's list holds only activities that are
        // still alive. isClsExist reads that list.
        mNPApp.removeAct(this);
    }

    /**
     * A decode still running is dropped with its progress dialog, so it neither keeps the screen
     * alive nor touches it after destruction. Screens that load an image call this in onDestroy.
     *
     * @param imageLoading the decode's observer, or null if none was started
     */
    protected void disposeImageLoading(Disposable imageLoading) {
        if (imageLoading != null && !imageLoading.isDisposed()) {
            imageLoading.dispose();
            NPProgressDialog.dismiss();
        }
    }

    /**
     * onResume
     */
    public void onResume() {
        super.onResume();
        mWarningHandler.onResume();
        mService.onResume();
    }

    /**
     * @param cls part of a class name
     * @return whether an open activity's class name contains cls
     **/
    protected boolean isClsExist(String cls) {
        // Matches by substring: "Login" matches both LoginActivity and ExternalLoginActivity, and
        // an empty cls matches any open activity. Returns false when the application or its list
        // is missing.
        boolean flag = false;
        if (this.mNPApp != null && this.mNPApp.getActList() != null) {
            for (int ii = 0; ii < this.mNPApp.getActList().size(); ii++) {
                if (this.mNPApp.getActList().get(ii).getLocalClassName().contains(cls)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * @param msgID message ID
     * @throws NPException if errors happen
     */
    public void throwException(int msgID) throws NPException {
        mService.throwException(msgID);
    }

    @Override
    public void showErrorMessage(NPException e) {
        mService.showErrorMessage(e);
    }

    public void showErrorMessage(String str) {
        mService.showErrorMessage(str);
    }

    public void showErrorMessage(int code) {
        mService.showErrorMessage(code);
    }

    public void showErrorMessage(int code, NPOnDialogClickListener listener) {
        mService.showErrorMessage(code, listener);
    }

    /**
     * isEmpty
     * @param val validate string value
     * @return isEmpty
     */
    protected boolean isEmpty(String val) {
        return mService.isEmpty(val);
    }

    protected void startKeyboard(EditText input) {
        mService.startKeyboard(input);
    }

    /**
     * @param input edit text to type into
     * @param handler Handler
     **/
    protected void startKeyboard(EditText input, Handler handler) {
        mService.startKeyboard(input, handler);
    }

    /**
     * remove input's EditText removeKeyboard
     * @param view View
     */
    protected void removeKeyboard(View view) {
        mService.removeKeyboard(view);
    }

    /**
     * exitApplication
     */
    public void exitApplication() {
        mService.exitApplication();
    }

    /**
     * get view from xml
     * @param resourceId view's id
     * @return view
     */
    public View getViewFromXml(int resourceId) {
        return mService.getViewFromXml(resourceId);
    }

    /**
     * gave up showGivingUpAlert
     * @param handler Handler
     * @param isEasyPhoto is easy photo flag
     */
    public void showGivingUpAlert(Handler handler, boolean isEasyPhoto) {
        mService.showGivingUpAlert(handler, isEasyPhoto);
    }

    /**
     * initButtons
     */
    public void initButtons(boolean enable) {

    }

    /**
     * get Information
     * @param context Context
     */
    protected void getInformation(Context context) {
        mService.getInformation(context);
    }

    /**
     * hasChangedAttribute
     * @return boolean flag
     */
    public boolean hasChangedAttribute() {
        // The default is false. Subclasses override it, and the service reads the value through
        // mService.
        return false;
    }

    /**
     * upload File To Server
     */
    protected void uploadFileToServer() {
        mService.uploadFileToServer();
    }

    /**
     * inputRightPasswordHandle
     * @param pwd password
     */
    protected void inputRightPasswordHandle(String pwd) {

    }

    /**
     * showPasswordSettingDialog
     */
    protected void showPasswordSettingDialog() {
        mService.showPasswordSettingDialog();
    }

    /**
     * uploadFileHandle
     * @param alertDialog alert dialog
     * @param alertDialogView view
     * @param listener stop thread listener
     */
    protected void uploadFileHandle(AlertDialog alertDialog, View alertDialogView, NPActivityService.StopThreadListener listener) {

    }

    /**
     * uploadFileComplement
     * @param alertDialogView view
     */
    protected void uploadFileComplement(View alertDialogView) {

    }

    /**
     * showErrorMessageDialog
     * @param titlePreNo title
     * @param titleNo error number label
     * @param errContent error detail
     */
    protected void showErrorMessageDialog(String titlePreNo, String titleNo, String errContent) {
        mService.showErrorMessageDialog(titlePreNo, titleNo, errContent);
    }

    /**
     * get File Type For Size
     * @param file a file
     * @return file list
     */
    public String[] getFileTypeForSize(File file) {
        return mService.getFileTypeForSize(file);
    }

    /**
     * get FileTypeForWebPage
     * @return type list
     */
    public String[] getFileTypeForWebPage() {
        return mService.getFileTypeForWebPage();
    }

    /**
     * get FileTypeForPostcard
     * @return type list
     */
    public String[] getFileTypeForPostcard() {
        return mService.getFileTypeForPostcard();
    }

    /**
     * get printSize
     * @param printSettingInfo setting info
     * @return print size list
     */
    public String[] getPrintSize(PrintSettingInfo printSettingInfo) {
        return mService.getPrintSize(printSettingInfo);
    }

    /**
     * get PrintSize Display
     * @param index print size value
     * @return display
     */
    public String getPrintSizeDisplay(int index) {
        return mService.getPrintSizeDisplay(index);
    }

    /**
     * get printDirection
     * @param printSettingInfo PrintSettingInfo
     * @return direction list
     */
    public String[] getPrintDirection(PrintSettingInfo printSettingInfo) {
        return mService.getPrintDirection(printSettingInfo);
    }

    /**
     * get FileTypeForDirection
     * @param currentFile current file
     * @return direction list
     */
    public String[] getFileTypeForDirection(File currentFile) {
        return mService.getFileTypeForDirection(currentFile);
    }

    /**
     * get TextDirection
     * @return direction
     */
    public String[] getTextDirection() {
        return mService.getTextDirection();
    }

    /**
     * get PrintColor
     * @return color
     */
    public String[] getPrintColor() {
        return mService.getPrintColor();
    }

    /**
     * get PrintColorDisplay
     * @param index index
     * @return color
     */
    public String getPrintColorDisplay(int index) {
        return mService.getPrintColorDisplay(index);
    }

    /**
     * get PrintReserveNumber
     * @return reserve Number
     */
    public String[] getPrintReserveNumber() {
        return mService.getPrintReserveNumber();
    }

    /**
     * get getPrintReserveNumberDisplay
     * @param index index
     * @return reserve Number
     */
    public String getPrintReserveNumberDisplay(int index) {
        return mService.getPrintReserveNumberDisplay(index);
    }

    /**
     * get PrintVerifyNumberDisplay
     * @param index index
     * @return number display
     */
    public String getPrintVerifyNumberDisplay(int index) {
        return mService.getPrintVerifyNumberDisplay(index);
    }

    /**
     * set BackKey Listener For AlertDialog
     * @param alertDialog alert dialog
     */
    protected void setBackKeyListenerForAlertDialog(AlertDialog alertDialog) {
        mService.setBackKeyListenerForAlertDialog(alertDialog);
    }

    /**
     * set BackKeyListener For Builder
     * @param builder BackKeyListenerForBuilder
     */
    protected void setBackKeyListenerForBuilder(AlertDialog.Builder builder) {
        mService.setBackKeyListenerForBuilder(builder);
    }

    /**
     * send Progress Handler
     * @param uploadAlertDialog alert dialog
     * @param progress progress
     * @param allProgress all pro
     */
    public void sendProgressHandler(final NPActivityService.UploadAlertDialog uploadAlertDialog, final int progress, final int allProgress) {

        // May be called from a worker thread, because the message is built and sent on the UI
        // thread. The parameters are final so the Runnable can capture them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progress message for the dialog
                Message m = new Message();
                m.arg1 = progress;   // current progress
                m.arg2 = allProgress;   // maximum progress
                uploadAlertDialog.getProgressHandler().sendMessage(m);
            }
        });
    }

    protected void openSystemWeb(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws ActivityNotFoundException if no installed app can handle ACTION_VIEW for this
        // URI.
        startActivity(intent);
    }

    public Context getContext() {
        return this;
    }

    public NPActivity getTabContent() {
        return this;
    }

    public NPActivityHandler getActivityHandler() {
        return this;
    }

    public void deleteBtnEnabled(boolean enable) {

    }

}
