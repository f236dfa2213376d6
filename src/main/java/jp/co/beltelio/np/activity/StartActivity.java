/*
 * Splash screen that picks the next activity by login state and by whether it was opened with
 * ACTION_SEND or isClsExist reports ExternalPrintSettingActivity. A logged-in user goes straight
 * to ExternalPrintSettingActivity or PrintUploadActivity, and this screen finishes at once.
 * Otherwise a login screen opens after NPConstants.START_TIME through the instance timer.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;

/**
 * 説明     : 起動画面<br>
 */
public class StartActivity extends NPActivity {

    //////////////////////////////////////////////////
    // privateメンバ変数の宣言
    //////////////////////////////////////////////////

    /** 印刷ファイル選択画面 */
    private String EXTERNALPRINTSETTINGACTIVITY = "ExternalPrintSettingActivity";

    /**
     * There is one timer per instance. The back key cancels it, and so does onDestroy, which ends
     * its thread.
     */
    final Timer timer = new Timer();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start);
        Intent intent = getIntent();
        // On the external path the incoming intent is reused, so its action and extras are
        // forwarded with tabSpecsIndex set to the order-number tab.
        if ((Intent.ACTION_SEND.equals(intent.getAction()))
            || isClsExist(EXTERNALPRINTSETTINGACTIVITY)) {
            // 外部アプリからファイル連携して場合、以下のように処理する
            // ログイン済みの場合
            if (NPLocalPreferencesManager.isLogin()) {
                intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
                intent.setClass(this, ExternalPrintSettingActivity.class);
                startActivity(intent);
                finish();
            } else {
                // ログイン画面へ
                intent.putExtra("tabSpecsIndex", NPConstants.INDEX_ORDER_NUMBER);
                intent.setClass(this, ExternalLoginActivity.class);
                delayStartingActivity(intent);
            }
        } else {
            Intent nextIntent = new Intent();
            if (NPLocalPreferencesManager.isLogin()) {
                nextIntent.setClass(this, PrintUploadActivity.class);
                // メインメニュー画面へ
                startActivity(nextIntent);
                finish();
            } else {
                nextIntent.setClass(this, LoginActivity.class);
                // ログイン画面へ
                delayStartingActivity(nextIntent);
            }
        }
        // 警告ダイアログを表示しない
        mWarningHandler.mDontShow = true;
    }

    /**
     *　タイマーを使って、一定時間後に指定の画面へ遷移する。
     *
     * @param intent intent
     */
    private void delayStartingActivity(final Intent intent) {
        // The task runs on the timer's own thread and starts the next screen and finishes this one
        // from there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, NPConstants.START_TIME);
    }

    /**
     * BackKey押下処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancelling stops a start that has not run yet, so leaving with back does not open
            // the login screen later.
            finish();
            timer.cancel();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again so the splash view uses resources for the new
        // configuration.
        setContentView(R.layout.start);
    }
}
