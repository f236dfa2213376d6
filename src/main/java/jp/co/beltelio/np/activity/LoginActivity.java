/*
 * Runs the sign-in screen: onCreate gives four buttons click handlers. The login handler checks
 * that both fields are filled, shows a wait dialog and sends the credentials through WebApi, while
 * the other three handlers open fixed support pages in LoadWebPageActivity. A response whose
 * result header carries code 0 stores the user name and password in local preferences and replaces
 * this screen with PrintUploadActivity; any other answer or an error clears the password field.
 * Each resume skips straight to the upload screen when preferences already report a login, then
 * requests the guide function url.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.util.GuideFunctionNPDisposableObserver;

public class LoginActivity extends NPActivity {
    /**
     * Set on each login click and read again in the success callback, so the values saved are the
     * ones that were sent.
     */
    private String username = "";
    private String password = "";
    /**
     * Alert Dialog
     */
    public AlertDialog dialog = null;

    /**
     * init LoginActivity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        setNoTitle();
        setContentView(getLayoutInflater().inflate(R.layout.login, null));

        Button login = (Button) findViewById(R.id.loginButton);
        Button retrieve = (Button) findViewById(R.id.retrieve);
        Button register = (Button) findViewById(R.id.register);
        Button introduction = (Button) findViewById(R.id.introduction);

        // set click event for buttons
        login.setOnClickListener(new LoginHandler(this));
        retrieve.setOnClickListener(new ForgetPasswordHandler(this));
        register.setOnClickListener(new RegisterHandler(this));
        introduction.setOnClickListener(new IntroductionHandler(this));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole application instead of returning to an earlier screen; true marks
        // the key handled, and every other key returns false without calling the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApplication();
                return true;
            default:
                return false;
        }
    }

    public void setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * If already logged in, go to the upload page; then load the guide function url.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On a saved login the upload screen is started and this one finished, yet the guide
        // request below still runs.
        if (NPLocalPreferencesManager.isLogin()) {
            loginButton();
        }
        getGuideFunctionUrl();
    }

    /**
     * when login successfully,jump to upload page
     */
    protected void loginButton() {
        // finish keeps the login screen off the back stack, so pressing back on the upload screen
        // does not land here.
        startActivity(new Intent(this, PrintUploadActivity.class));
        finish();
    }

    /**
     * @param url this is page's url
     * skipToWebPage skip to webpage
     */
    private void skipToWebPage(String url) {
        Intent intent = new Intent(this, LoadWebPageActivity.class);
        Bundle bundle = new Bundle();
        // The target url travels in the extra named skipUrl, the same key the menu screen uses for
        // its mail page.
        bundle.putString("skipUrl", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Load the guide function url.
     */
    private void getGuideFunctionUrl() {
        WebApi.getGuideFunctionUrl(this, new GuideFunctionNPDisposableObserver(this));
    }

    /**
     * alertDialog show
     */
    public void alertDialogShow() {
        // A new dialog is built on each call and replaces the field, which alertDialogDismiss
        // later reads.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(getViewFromXml(R.layout.connect_server_dialog_content));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes only the dialog, and returning false leaves the key event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * alertDialog dismiss
     */
    public void alertDialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            // The dialog is still dismissed while the activity is finishing (a login that leaves
            // the screen), but not once it is destroyed, when its window is already gone.
            if (!isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void showErrorMessage(String errMsg) {
        // Shows an error dialog with only the message text; the title parts and click listener are
        // passed as null.
        NPDialogManager.getErrorDialog(null, null, errMsg, getContext(), null).show();
    }

    @Override
    public void initButtons(boolean enable) {
        // Looks the four buttons up again rather than keeping references from onCreate; the login
        // callback calls this with true once the request completes.
        View login = findViewById(R.id.loginButton);
        View retrieve = findViewById(R.id.retrieve);
        View register = findViewById(R.id.register);
        View introduction = findViewById(R.id.introduction);

        //set the button's enable/disable
        login.setEnabled(enable);
        retrieve.setEnabled(enable);
        register.setEnabled(enable);
        introduction.setEnabled(enable);
    }

    /**
     * LoginHandler to add some event for loginActivity
     */
    class LoginHandler extends NPOnClickListener {
        public LoginHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // The keyboard is hidden first on every click, whether or not validation passes.
            removeKeyboard(v);

            EditText loginUserName = (EditText) findViewById(R.id.loginUserName);
            EditText loginPassword = (EditText) findViewById(R.id.loginPassword);

            // Only the user name is trimmed: a name made only of spaces counts as empty, while a
            // password made only of spaces passes and is sent as typed.
            username = loginUserName.getText().toString().trim();
            password = loginPassword.getText().toString();
            // VALIDATION - isEmpty
            if (username == null || username.length() == 0) {
                // Focus moves to the empty field before the error is reported through
                // throwException.
                loginUserName.requestFocus(View.FOCUS_BACKWARD);
                throwException(R.string.NOT_INPUT_USER_NAME_ERROR);
            }

            // VALIDATION - isEmpty
            boolean isOK = (password != null) && (password.length() != 0);
            if (!isOK) {
                loginPassword.requestFocus(View.FOCUS_BACKWARD);
                throwException(R.string.NOT_INPUT_USER_PASSWORD_ERROR);
            }

            // The wait dialog opens only after both checks pass.
            alertDialogShow();
            HttpResponseHandler resHandler = new HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, BaseResponseData resultInfo) {
                    // Success needs a response, a result header and result code 0; any other
                    // answer just clears the password without a message, whereas onError also
                    // shows the server's text.
                    if (resultInfo != null && resultInfo.getResultHeader() != null && resultInfo.getResultHeader().getResultCode() == 0) {
                        NPLocalPreferencesManager npLocal = NPLocalPreferencesManager.getInstance();
                        npLocal.saveUserName(username);
                        npLocal.savePassword(password);
                        loginButton();
                    } else {
                        loginPassword.setText("");
                        loginPassword.requestFocus(View.FOCUS_BACKWARD);
                    }
                }

                @Override
                public void onError(int statusCode, String errorResponse) {
                    showErrorMessage(errorResponse);
                    loginPassword.setText("");
                    loginPassword.requestFocus(View.FOCUS_BACKWARD);
                }

                @Override
                public void onComplete() {
                    // After a success this runs while the activity is finishing, and
                    // alertDialogDismiss still closes the dialog in that state.
                    alertDialogDismiss();
                    initButtons(true);
                }
            };
            // LoginActivity.this is passed because inside this inner class a plain this would be
            // the click handler.
            WebApi.authenticationNpsUser(LoginActivity.this, resHandler, username, password);
        }
    }

    /**
     * RegisterHandler to add some event for loginActivity
     */
    class RegisterHandler extends NPOnClickListener {
        public RegisterHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // Registration, like the two handlers below, opens inside the app's web screen rather
            // than in the system browser that openSystemWeb would use.
            skipToWebPage("https://www.printing.ne.jp/support/m/ad_register.html");
        }
    }

    /**
     * ForgetPasswordHandler to add some event for loginActivity
     */
    class ForgetPasswordHandler extends NPOnClickListener {
        public ForgetPasswordHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // Opens the fixed page for a forgotten user id or password in the app's web screen.
            skipToWebPage("https://www.printing.ne.jp/support/m/ad_id_pass.html");
        }
    }

    /**
     * IntroductionHandler to add some event for loginActivity
     */
    class IntroductionHandler extends NPOnClickListener {
        public IntroductionHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // Opens the fixed application introduction page in the app's web screen.
            skipToWebPage("https://www.printing.ne.jp/support/m/ad_application.html");
        }
    }
}
