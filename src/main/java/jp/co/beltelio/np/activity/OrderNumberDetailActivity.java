/*
 * Shows the page thumbnails of one uploaded file inside a tab of PrintUploadActivity, and opens
 * the print-setting and attribute screens for that file. onCreate takes the file bean from the
 * NPIntent, registers the activity with the tab host, keeps the thumbnail URLs of size "1" and
 * loads the first of them into the WebView. The prev/next buttons move the 1-based currentUrl
 * through that list. loadUrl disables both arrows and zoom until LoadWebViewClient.onPageFinished
 * restores them and hides the progress bar, and the click handlers only move while that bar is
 * hidden. A confirmed setting change is written back into the cached attribute list, and the back
 * key hands control back to the host's order-number tab.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.entity.GetFileThumbnail;
import jp.co.beltelio.np.entity.OrderNumberIntentInfo;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.util.DateManager;

public class OrderNumberDetailActivity extends NPActivity {
    /**
     * Request codes passed to startActivityForResult. onActivityResult reads returned data only
     * for MODIFY_ATTRIBUTE_REQUEST_CODE; the attribute screen's result just re-enables the
     * buttons.
     */
    private static final int MODIFY_ATTRIBUTE_REQUEST_CODE = 1600;
    private static final int ATTRIBUTE_VIEW_REQUEST_CODE = 1601;

    private OrderNumberIntentInfo dataInfo;
    /**
     * Holds the connection dialog built by showLoadDialog; dismissLoadDialog sets it back to null.
     */
    public AlertDialog dialog = null;
    private PrintUploadActivity printUpload;
    private WebView webView = null;
    /**
     * 1-based position in urls of the page being shown. The prev/next handlers keep it between 1
     * and urls.size(), and it stays 1 when the list is empty.
     */
    private int currentUrl = 1;
    /**
     * Thumbnail URLs in the order the bean lists them, filled once in onCreate.
     */
    private List<String> urls = new ArrayList<String>();
    private ImageButton prevUrl;
    private ImageButton nextUrl;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.order_number_detail, null);
        setContentView(view);

        // The launching intent must be an NPIntent carrying an OrderNumberIntentInfo whose tab
        // host is a PrintUploadActivity, or these casts throw ClassCastException.
        dataInfo = (OrderNumberIntentInfo) ((NPIntent) getIntent()).getIntentInfo();
        printUpload = (PrintUploadActivity) dataInfo.getTabHost();

        // Registers this screen in the host's tab; onKeyDown removes it again on back.
        printUpload.addTabView(this);

        this.webView = (WebView) findViewById(R.id.loadSpecifedUrl);
        // Zoom starts on here; loadUrl switches it off during each load and onPageFinished
        // switches it back on.
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The WebView does not store form data or passwords typed into the loaded pages.
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setSavePassword(false);
        this.webView.setWebViewClient(new LoadWebViewClient());

        Button orderNumberDetailPrintsettingChange = (Button) findViewById(R.id.orderNumberDetailPrintsettingChange);
        orderNumberDetailPrintsettingChange.setOnClickListener(new PrintsettingChangeClickHandler(this));
        Button orderNumberDetailAttribute = (Button) findViewById(R.id.orderNumberDetailAttribute);
        orderNumberDetailAttribute.setOnClickListener(new AttributeMessageHandler(this));
        prevUrl = (ImageButton) findViewById(R.id.loadPrevUrl);
        prevUrl.setOnClickListener(new PrevUrlOnClickListener(this));
        nextUrl = (ImageButton) findViewById(R.id.loadNextUrl);
        nextUrl.setOnClickListener(new NextUrlOnClickListener(this));
        this.progressBar = findViewById(R.id.loadUrlProgressBar);

        // Any null level or an empty thumbnail list leaves urls empty, and loadUrl then shows
        // about:blank with a "0/0" label.
        if (dataInfo.getmFileListBean() != null) {
            if (dataInfo.getmFileListBean().getmGetFileThumbnail() != null) {
                if (dataInfo.getmFileListBean().getmGetFileThumbnail().getThumbnailList() != null) {
                    if (dataInfo.getmFileListBean().getmGetFileThumbnail().getThumbnailList().size() != 0) {
                        for (GetFileThumbnail.ThumbnailListBean fileThumbnail : dataInfo.getmFileListBean()
                                .getmGetFileThumbnail().getThumbnailList()) {
                            // Only entries whose size field is the string "1" are kept; equals is
                            // called on the size value, so each entry is expected to carry one.
                            if (fileThumbnail.getThumbnailSize().equals("1")) {
                                urls.add(fileThumbnail.getThumbnailUrl());
                            }
                        }
                    }
                }
            }
        }

        // Loads the first page, since currentUrl starts at 1.
        loadUrl();
    }

    /**
     * Dismisses only while the activity is not finishing, but always clears the reference so that
     * a later showLoadDialog builds a new dialog.
     */
    private void dismissLoadDialog() {
        if (!isFinishing()) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
        this.dialog = null;
    }

    /**
     * Holds at most one dialog: a second call returns while one is held. Touching outside does not
     * cancel it. The back key calls WebApi.disposeAll, and returning false leaves the key to the
     * dialog's default handling.
     */
    private void showLoadDialog() {
        if (this.dialog != null) {
            return;
        }

        this.dialog = new AlertDialog.Builder(this).create();
        View serverConnectDialogView = getViewFromXml(R.layout.connect_server_dialog_content);
        dialog.setView(serverConnectDialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    WebApi.disposeAll();
                }
                return false;
            }
        });
        dialog.show();
    }

    private synchronized void loadUrl() {
        // The visible progress bar doubles as the "loading" flag that the prev/next handlers check
        // before moving.
        this.progressBar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loadUrlLabel)).setText(Math.min(currentUrl, urls.size()) + "/" + urls.size());

        // Sets the arrow images from the current position; the enabled flags are cleared right
        // after the load starts.
        setPrevAndNextUrlButton();
        // currentUrl counts from 1, so it is shifted to a list index here; with 3 URLs and
        // currentUrl 2 the label reads "2/3" and urls.get(1) is loaded. A file without page
        // thumbnails reads "0/0" and shows a blank page.
        this.webView.loadUrl(urls.isEmpty() ? "about:blank" : urls.get(currentUrl - 1));
        // Both arrows and zoom stay off until onPageFinished.
        prevUrl.setEnabled(false);
        nextUrl.setEnabled(false);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
    }

    /**
     * Enables both arrows, then disables prev on the first page and next on the last. For example,
     * with 3 URLs and currentUrl 3 only prev stays enabled. With an empty list only next stays
     * enabled, since 1 never equals 0.
     */
    private void setPrevAndNextUrlButton() {
        prevUrl.setEnabled(true);
        nextUrl.setEnabled(true);
        if (currentUrl == 1) {
            prevUrl.setEnabled(false);
        }

        if (currentUrl == urls.size()) {
            nextUrl.setEnabled(false);
        }

        // Picks the normal or greyed arrow image from the enabled flag just computed.
        prevUrl.setImageResource(prevUrl.isEnabled() ? R.drawable.allow_left : R.drawable.allow_left_enable_false);
        nextUrl.setImageResource(nextUrl.isEnabled() ? R.drawable.allow_right : R.drawable.allow_right_enable_false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes this view from the tab host, refreshes the order-number tab and consumes
        // the key. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            printUpload.removeTabView(this);
            printUpload.setTabHostTabContentForRefresh(NPConstants.INDEX_ORDER_NUMBER, false);

            return true;
        }
        return false;
    }

    private class LoadWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the connection that has the certificate error. The view is then
            // reset with an empty URL, and the user sees an error message.
            handler.cancel();
            webView.loadUrl("");

            showErrorMessage(getString(R.string.unsafe_access_to_website));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hiding the bar lets the prev/next handlers act again. Both arrows are enabled
            // whatever the position, so the bounds checks in those handlers are what keep
            // currentUrl in range.
            progressBar.setVisibility(View.INVISIBLE);
            prevUrl.setEnabled(true);
            nextUrl.setEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables both action buttons after any returning screen, whatever the result.
        initButtons(true);

        if (RESULT_OK == resultCode && MODIFY_ATTRIBUTE_REQUEST_CODE == requestCode) {
            Bundle bundle = data.getExtras();

            // The setting screen returns the new secret number under the same key it was sent
            // with. Writing it into the cached attributes makes later button presses send the
            // updated value.
            String updataFileds = (String) bundle.get("setSecretNumber");

            updataData("setSecretNumber", dataInfo.getmFileListBean(), updataFileds);
        }
    }

    /**
     * Returns the value of the first attribute whose key matches, or "" when details or their
     * attribute list are null or no key matches.
     */
    private String analyzeData(String key, GetFileList.FileListBean fileListBean) {
        String modify = "";
        if (fileListBean.getmGetFileDetails() == null || fileListBean.getmGetFileDetails().getFileAttributeList() == null) {
            return modify;
        }

        for (GetFileDetails.FileAttributeListBean dataRecord : fileListBean.getmGetFileDetails().getFileAttributeList()) {
            if (key.equals(dataRecord.getKey())) {
                return dataRecord.getValue();
            }
        }

        return modify;
    }

    /**
     * Changes only the first attribute with a matching key. A missing bean, details, list or key
     * leaves everything unchanged, and no new attribute is added.
     */
    private void updataData(String key, GetFileList.FileListBean fileListBean, String updataFileds) {
        if (fileListBean == null) {
            return;
        }
        if (fileListBean.getmGetFileDetails() == null) {
            return;
        }

        if (fileListBean.getmGetFileDetails().getFileAttributeList() == null) {
            return;
        }
        for (GetFileDetails.FileAttributeListBean dataRecord : fileListBean.getmGetFileDetails().getFileAttributeList()) {
            if (key.equals(dataRecord.getKey())) {
                dataRecord.setValue(updataFileds);
                break;
            }
        }
    }

    @Override
    public void initButtons(boolean isInit) {
        // Turns the print-setting and attribute buttons on or off together; the prev/next handlers
        // call it with true after each click.
        this.findViewById(R.id.orderNumberDetailPrintsettingChange).setEnabled(isInit);
        this.findViewById(R.id.orderNumberDetailAttribute).setEnabled(isInit);
    }

    // 印刷設定ボタン
    class PrintsettingChangeClickHandler extends NPOnClickListener {

        public PrintsettingChangeClickHandler(NPActivityHandler context) {
            super(context);
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            // Both screens need the file details. Without them an error message is shown and
            // nothing is started.
            if (dataInfo.getmFileListBean() == null || dataInfo.getmFileListBean().getmGetFileDetails() == null) {
                showErrorMessage(getString(R.string.OTHER_ERROR));
            } else {
                // 名前
                String fileName = analyzeData("fileName", dataInfo.getmFileListBean());
                // AccessKey
                String accessKey = dataInfo.getmFileListBean().getAccessKey();
                // PrintID
                String printID = analyzeData("printID", dataInfo.getmFileListBean());
                // 暗証番号
                String setSecretNumber = analyzeData("setSecretNumber", dataInfo.getmFileListBean());

                // The access key comes from the bean itself and the other three values from the
                // attribute list, where a missing key yields "".
                Intent intent = new Intent(OrderNumberDetailActivity.this, OrderNumSettingChangeActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putString("accessKey", accessKey);
                bundle.putString("printID", printID);
                bundle.putString("setSecretNumber", setSecretNumber);

                intent.putExtras(bundle);

                // The result comes back in onActivityResult under MODIFY_ATTRIBUTE_REQUEST_CODE.
                startActivityForResult(intent, MODIFY_ATTRIBUTE_REQUEST_CODE);
            }
        }
    }

    // 属性ボタン
    class AttributeMessageHandler extends NPOnClickListener {

        public AttributeMessageHandler(NPActivityHandler context) {
            super(context);
        }

        @Override
        public void onClickHandler(View view) throws NPException {

            // Same precondition as the print-setting button: a missing bean or details shows an
            // error instead of opening the screen.
            if (dataInfo.getmFileListBean() == null || dataInfo.getmFileListBean().getmGetFileDetails() == null) {
                showErrorMessage(getString(R.string.OTHER_ERROR));
            } else {
                // カラーモード
                String colorMode = analyzeData("colorMode", dataInfo.getmFileListBean());
                // 期限
                String endDate = DateManager.convertTime(analyzeData("endDate", dataInfo.getmFileListBean()));
                // 名前
                String fileName = analyzeData("fileName", dataInfo.getmFileListBean());
                // 用紙サイズ
                String paperSize = analyzeData("paperSize", dataInfo.getmFileListBean());
                // PrintID
                String printID = analyzeData("printID", dataInfo.getmFileListBean());
                // 白黒プリント単価
                String priceBW = analyzeData("priceBW", dataInfo.getmFileListBean());
                // カラープリント単価
                String priceColor = analyzeData("priceColor", dataInfo.getmFileListBean());
                // 印刷可能回数
                String printableCount = analyzeData("printableCount", dataInfo.getmFileListBean());
                // 実行済回数
                String printFinishCount = analyzeData("printFinishCount", dataInfo.getmFileListBean());
                // リリース日
                String releaseDate = analyzeData("releaseDate", dataInfo.getmFileListBean());
                // 暗証番号
                String setSecretNumber = analyzeData("setSecretNumber", dataInfo.getmFileListBean());
                // 総ページ数
                String totalPage = analyzeData("totalPage", dataInfo.getmFileListBean());
                // アップロード日
                String uploadDate = DateManager.convertTime(analyzeData("uploadDate", dataInfo.getmFileListBean()));
                // ステータス
                String status = String.valueOf(dataInfo.getmFileListBean().getFileStatus());

                // endDate and uploadDate pass through DateManager.convertTime before being sent,
                // and status is the bean's own status field turned into a string. Every other
                // value is sent as stored, or as "" when its key is absent.
                Intent intent = new Intent(OrderNumberDetailActivity.this, OrderNumberAttributeActivity.class);

                Bundle bundle = new Bundle();

                bundle.putString("colorMode", colorMode);
                bundle.putString("endDate", endDate);
                bundle.putString("fileName", fileName);
                bundle.putString("paperSize", paperSize);
                bundle.putString("printID", printID);
                bundle.putString("priceBW", priceBW);
                bundle.putString("priceColor", priceColor);
                bundle.putString("printableCount", printableCount);
                bundle.putString("printFinishCount", printFinishCount);
                bundle.putString("releaseDate", releaseDate);
                bundle.putString("setSecretNumber", setSecretNumber);
                bundle.putString("totalPage", totalPage);
                bundle.putString("uploadDate", uploadDate);
                bundle.putString("status", status);

                intent.putExtras(bundle);
                // Its result only re-enables the buttons in onActivityResult.
                startActivityForResult(intent, ATTRIBUTE_VIEW_REQUEST_CODE);
            }
        }
    }

    // 次のURLリンクへのクリックリスナー
    class NextUrlOnClickListener extends NPOnClickListener {

        public NextUrlOnClickListener(NPActivityHandler context) {
            super(context);
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            // Moves only after the current page has finished loading and while a later page
            // exists. For example, with 3 URLs at currentUrl 2, a click loads urls.get(2) and
            // labels it "3/3".
            if (progressBar.getVisibility() == View.INVISIBLE && currentUrl < urls.size()) {
                currentUrl += 1;
                loadUrl();
            }

            initButtons(true);
        }
    }

    // 前のURLリンクへのクリックリスナー
    class PrevUrlOnClickListener extends NPOnClickListener {

        public PrevUrlOnClickListener(NPActivityHandler context) {
            super(context);
        }

        @Override
        public void onClickHandler(View view) throws NPException {
            // Mirrors the next handler: it needs a finished load and currentUrl above 1. For
            // example, a click at currentUrl 2 loads urls.get(0) and labels it "1/N".
            if (progressBar.getVisibility() == View.INVISIBLE && currentUrl > 1) {
                currentUrl -= 1;
                loadUrl();
            }

            initButtons(true);
        }
    }

}
