/*
 * Shows help text for another way to log in, built as HTML from three string resources and
 * rendered in a WebView. Its one button opens a fixed help page inside the app through
 * LoadWebPageActivity. The back key replaces the upload tab's content with MenuContentActivity
 * through the PrintUploadActivity tab host.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;

/**
 * 別方法ログイン画面
 */
public class OtherLoginMethodActivity extends NPActivity {

    private UploadIntentInfo dataInfo = null;

    /** 印刷アップロードActivity */
    private PrintUploadActivity printUpload;

    /** 説明表示用WebView */
    private WebView webView;

    /**
     * createのイベントを処理する。
     * 
     * @param savedInstanceState インスタンス
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーを非表示
        setContentView(R.layout.other_login_method);

        Intent intent = getIntent();
        // The intent must be an NPIntent whose info is an UploadIntentInfo, or these casts throw
        // ClassCastException.
        dataInfo = (UploadIntentInfo) ((NPIntent) intent).getIntentInfo();
        printUpload = (PrintUploadActivity) dataInfo.getTabHost();

        // 使用法ボタン
        Button useMethodButton = (Button) findViewById(R.id.useMethod);
        useMethodButton.setOnClickListener(new UseMethodHandler(this));

        // The break tags put two blank lines after the first text and a line break before the
        // third. The resource strings are inserted without escaping, so any markup in them is
        // rendered.
        String des = getString(R.string.otherLogin1) + "</br></br></br>"
                   + getString(R.string.otherLogin2) + "</br>"
                   + getString(R.string.otherLogin3);

        WebView webView = (WebView) findViewById(R.id.webview_des);

        // WebView内容を保持
        this.webView = webView;

        // Enables JavaScript, uses a single-column layout with zoom controls shown, and sets the
        // default font size to 14.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDisplayZoomControls(true);
        ws.setDefaultFontSize(14);
        // 表示記事内容を設定する
        webView.loadData(des, "text/html; charset=UTF-8", null);
    }

    /** 使用法ボタンを処理 */
    class UseMethodHandler extends NPOnClickListener {

        public UseMethodHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            // The help page address is fixed in code and opened inside the app through
            // skipToWebPage.
            String url = "https://www.netservice.example/support/m/ad_doc_flow.html";
            skipToWebPage(url);
        }
    }

    /**
     * メニュー画面に遷移する。
     * 
     * @param keyCode キーコード
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            // Reads the info again from the intent rather than from the dataInfo field, then
            // passes it on unchanged to the menu screen.
            IntentInfo dataInfo = ((NPIntent)intent).getIntentInfo();

            PrintUploadActivity tabHost = (PrintUploadActivity) dataInfo.getTabHost();
            NPIntent skipIntent = new NPIntent(tabHost, MenuContentActivity.class);
            skipIntent.setIntentInfo(dataInfo);
            // Replaces the upload tab's content; returning true consumes the back key, so this
            // activity is not finished here.
            tabHost.setTabHostTabContent(NPConstants.INDEX_UPLOAD, skipIntent);

            return true;
        }
        return false;
    }

    /**
     * セッションタイムアウトした場合、ボタングレーアウト
     */
    @Override
    public void initButtons(boolean b) {
        View view;

        view = findViewById(R.id.useMethod);
        view.setEnabled(b);
    }

    /** URLのページへ遷移 */
    private void skipToWebPage(String url) {
        Intent intent = new Intent(this, LoadWebPageActivity.class);
        Bundle skipBundle = new Bundle();

        // The URL is carried in the extras under the key "skipUrl".
        skipBundle.putString("skipUrl", url);
        intent.putExtras(skipBundle);

        startActivity(intent);
    }
}
