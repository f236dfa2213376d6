/*
 * Reuses the login screen for external accounts; when loginButton runs, it forwards the same
 * intent to ExternalPrintSettingActivity and finishes itself.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;

/**
 * 外部認証アカウントのログイン画面クラス.
 */
public class ExternalLoginActivity extends LoginActivity {
    
    
    @Override
    protected void loginButton() {
        Intent intent = getIntent();
        intent.setClass(this, ExternalPrintSettingActivity.class);
        startActivity(intent);
        finish();
    }


}
