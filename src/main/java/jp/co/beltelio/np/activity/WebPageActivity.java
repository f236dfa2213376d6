/*
 * Hosts an in-app browser tab. It loads a typed URL in a WebView, turns away http pages, and
 * either renders the loaded page into JPEG preview images or downloads a linked document for
 * printing. The activity registers itself with the tab host taken from the intent's
 * UploadIntentInfo, and it moves on by placing new NPIntents into that host's tab slots.
 * Screenshots run on a background thread that hops to the UI thread through runOnUiThreadAndWait
 * for each measure and draw, filling previewFileList, which each new page load clears. Downloads
 * run on an RxJava io scheduler and are tracked in mCompositeDisposable so the cancel dialog and
 * the back key can drop them, while isCancelled, isAllPage and the client's loading flag are
 * shared between these paths.
 */
package jp.co.beltelio.np.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.dialog.AddOrEditBookMarkDialog;
import jp.co.beltelio.np.dialog.CancelTaskDialog;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.listener.TaskCancelListener;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.DateManager;
import jp.co.beltelio.np.util.NPFileUtil;

/***
 * 从URL显示网页并截屏jpg
 *
 */
public class WebPageActivity extends NPActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds between ticks of runnable. Each tick decrements count, and the tick
     * that brings it to zero clears the client's loading flag. Starting from WAIT_COUNT (10), that
     * takes ten ticks, about one second after onPageFinished posts it.
     */
    private final static int CHECK_INTERVAL = 100;

    private final static String TAG = "-----WebPageActivity----";

    /**
     * Starting value of count, the number of CHECK_INTERVAL ticks runnable waits through.
     */
    private final static int WAIT_COUNT = 10;

    private final static int WAIT_INTERVAL = 1000;

    /**
     * Maps a download's MIME type to the file extension used for the saved file. onDownloadStart
     * consults it first and falls back to the URL's own extension for types not listed here. Two
     * different MIME types share the .xdw extension.
     */
    private static Map<String, String> MIMETYPE2FILETYPE_MAP = new HashMap<>();

    static {
        MIMETYPE2FILETYPE_MAP.put("application/pdf", ".pdf");
        MIMETYPE2FILETYPE_MAP.put("application/msword", ".doc");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.ms-excel", ".xls");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.ms-powerpoint", ".ppt");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.beltelio.docuworks", ".xdw");
        MIMETYPE2FILETYPE_MAP.put("application/vnd.fujifilm.fb.docuworks", ".xdw");
    }

    private WebView webView;
    /**
     * Kept as a field so onKeyDown can read its loading flag and runnable can clear it through
     * setLoading.
     */
    private LoadWebViewClient webViewClient;
    private EditText urlEdit;
    private ProgressBar loadProgressBar;
    private Button previewButton;
    /**
     * Toolbar icons whose drawable and enabled state resetToolBar keeps in step with the WebView's
     * history and loading state.
     */
    private ImageView back, forward, refresh_page, cancel_load, addMark, toMark;

    /**
     * Timeout timer for the current load. onPageStarted replaces it, and onProgressChanged cancels
     * it once progress reaches 100.
     */
    private Timer loadTimer;
    /**
     * Shared state passed from screen to screen in the tab host. Navigation methods write URL,
     * preview and upload data into it before switching tabs.
     */
    private UploadIntentInfo dataInfo = null;
    private PrintUploadActivity printUpload;
    /**
     * Absolute paths of the JPEG previews for the currently loaded page. The capture thread fills
     * it, and it is cleared when a capture fails and on every onPageStarted, so a non-empty list
     * means the preview can be reused.
     */
    private ArrayList<String> previewFileList = new ArrayList<>();
    /**
     * While this thread is alive, preview clicks are ignored and the back key only requests
     * cancellation.
     */
    private Thread createImageThread = null;
    private CancelTaskDialog cancelTaskDialog;
    private CancelTaskDialog cancelDownloadDialog;
    /**
     * Set on the UI thread by the cancel dialog or the back key. The capture thread polls it
     * between expensive steps and stops at the next check.
     */
    private boolean isCancelled = false;

    /**
     * Countdown consumed by runnable; it is not reset anywhere in this class.
     */
    private int count = WAIT_COUNT;
    private final Handler handler = new Handler();
    /**
     * Holds the download observer. clear() disposes it without closing the container, so later
     * downloads can still be added after a cancel.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Capture mode chosen in startSelectScreenShotType: true renders the whole document as several
     * pages, false renders only the visible area.
     */
    private boolean isAllPage = false;


    /**
     * Posted by onPageFinished and removed by onPageStarted, so a tick left over from an earlier
     * page can't clear the loading flag of a newer load.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count = count - 1;
            if (count == 0) {
                //停止加载
                webViewClient.setLoading(false);
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    /**
     * Enables back and forward only when the WebView history allows them. It also makes refresh
     * and cancel mutually exclusive: refresh while idle, cancel while loading. The bookmark-add
     * icon is enabled in both states.
     */
    private void resetToolBar(boolean isLoading) {
        if (webView.canGoBack() == true) {
            back.setImageResource(R.drawable.back_enable);
            back.setEnabled(true);
        } else {
            back.setImageResource(R.drawable.back_disable);
            back.setEnabled(false);
        }
        if (webView.canGoForward() == true) {
            forward.setImageResource(R.drawable.forward_enable);
            forward.setEnabled(true);
        } else {
            forward.setImageResource(R.drawable.forward_disable);
            forward.setEnabled(false);
        }

        if (isLoading) {
            refresh_page.setImageResource(R.drawable.refresh_disable);
            refresh_page.setEnabled(false);
            cancel_load.setImageResource(R.drawable.cancel_enable);
            cancel_load.setEnabled(true);
        } else {
            refresh_page.setImageResource(R.drawable.refresh_enable);
            refresh_page.setEnabled(true);
            cancel_load.setImageResource(R.drawable.cancel_disable);
            cancel_load.setEnabled(false);
        }
        addMark.setImageResource(R.drawable.add_enable);
        addMark.setEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(7)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Per the WebView API, whole-document drawing must be switched on before any WebView is
        // created, so this call precedes setContentView, which inflates one.
        super.onCreate(savedInstanceState);
        // 允许绘制整个页面，用于截屏
        WebView.enableSlowWholeDocumentDraw();
        // Window features must be requested before content is set, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_page);

        // The launching intent is expected to be an NPIntent carrying an UploadIntentInfo. That
        // info also supplies the tab host.
        dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();

        printUpload = (PrintUploadActivity) dataInfo.getTabHost();
        // Registration is undone in onDestroy and on the back key.
        printUpload.addTabView(this);

        urlEdit = (EditText) findViewById(R.id.urlEdit);
        urlEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts both to the keyboard's Go action and to a hardware Enter key.
                if ((actionId == EditorInfo.IME_ACTION_GO)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // For a hardware Enter, only key-up loads the page. Key-down is consumed with
                    // true so a single press does not load twice.
                    if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        String url = v.getText().toString();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "https://" + url;
                        }
                        urlEdit.setText(url);
                        webView.loadUrl(url);
                        // The URL is recorded in dataInfo as well as loaded, so later screens see
                        // what was entered.
                        dataInfo.setWebUrlInput(url);
                        removeKeyboard(urlEdit);
                        return true;
                    }
                }
                return false;
            }
        });
        loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        webView = (WebView) findViewById(R.id.loadSpecifedUrl);

        //支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置默认缩放级别
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //设置布局算法
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //允许使用Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //支持viewport
        webView.getSettings().setUseWideViewPort(true);
        //关闭表单数据保存
        webView.getSettings().setSaveFormData(false);
        //设置关闭密码保存提醒
        webView.getSettings().setSavePassword(false);
        //设置DomStorage
        webView.getSettings().setDomStorageEnabled(true);
        // 允许JavaScript自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);

        // The client receives the activity for colours and dialogs, and the WebView it stops and
        // reloads on errors.
        webViewClient = new LoadWebViewClient(this, webView);
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new LoadWebChromeClient());
        webView.setDownloadListener(new WebViewDownLoadListener());

        previewButton = (Button) findViewById(R.id.previewWebPage);
        // Preview stays disabled and greyed until onPageFinished sees a load that no error path
        // has marked as failed.
        previewButton.setEnabled(false);
        previewButton.setTextColor(ContextCompat.getColor(this, R.color.BUTTON_GRAY));
        previewButton.setOnClickListener(new NPOnClickListener(this) {
            @Override
            public void onClickHandler(View view) throws NPException {
                // 当前正在生成预览图
                if (createImageThread != null && createImageThread.isAlive()) {
                    return;
                }

                removeKeyboard(urlEdit);

                // The list is emptied on each onPageStarted, so reuse only applies to images taken
                // of the page that is still loaded.
                if (previewFileList.size() > 0) {
                    //已经存在预览图，直接跳转到预览画面
                    gotoPreview();
                } else {
                    //生成预览图片
                    startSelectScreenShotType();
                }
            }
        });

        back = (ImageView) findViewById(R.id.back);
        forward = (ImageView) findViewById(R.id.forward);
        refresh_page = (ImageView) findViewById(R.id.refresh_page);
        cancel_load = (ImageView) findViewById(R.id.cancel_load);
        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        refresh_page.setOnClickListener(this);
        cancel_load.setOnClickListener(this);
        addMark = (ImageView) findViewById(R.id.add_mark);
        addMark.setOnClickListener(this);
        toMark = (ImageView) findViewById(R.id.to_mark);
        toMark.setOnClickListener(this);

        // Cancelling only raises isCancelled while a capture thread is running. The thread returns
        // at its next check, and its result runnable then discards the outcome without an error
        // message.
        cancelTaskDialog = new CancelTaskDialog(this, getString(R.string.makingPreviewImage), new TaskCancelListener() {

            @Override
            public void cancelTask() {
                if (createImageThread != null && createImageThread.isAlive()) {
                    isCancelled = true;
                }
            }
        });
        // Clearing disposes the download observer, so neither its onNext nor its onError reaches
        // this screen afterwards.
        cancelDownloadDialog = new CancelTaskDialog(this, getString(R.string.markUploadFile), new TaskCancelListener() {

            @Override
            public void cancelTask() {
                if (mCompositeDisposable != null) {
                    mCompositeDisposable.clear();
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // Last URL saved by the web client on page start or finish; a blank page is saved as an
        // empty string.
        String loadingUrl = NPLocalPreferencesManager.getInstance().getLoadingUrl();
        dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();

        // The saved URL is restored only when dataInfo carries the come-from-menu flag. Otherwise
        // the WebView is left as it is.
        if (!dataInfo.isComeFromMenu()) return;

        // With a saved URL the page is reloaded and the field filled. Without one the keyboard is
        // opened so the user can type an address.
        if (!"".equals(loadingUrl)) {
            dataInfo.setWebUrlInput(loadingUrl);
            webView.loadUrl(loadingUrl);
            urlEdit.setText(loadingUrl);
            removeKeyboard(urlEdit);
        } else if ("".equals(loadingUrl)) {
            startKeyboard(urlEdit);
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        removeKeyboard(urlEdit);
    }

    @Override
    protected void onDestroy() {
        // Undoes the addTabView from onCreate before the activity goes away.
        printUpload.removeTabView(this);
        super.onDestroy();
    }


    /***
     * 从全部页和当前页选择截屏的选项画面
     */
    private void startSelectScreenShotType() {
        // Offers the two capture modes. Each button stores its choice in isAllPage before
        // startToCreateImage reads it on the capture thread.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_current_or_allpage, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        Button currentPageButton = (Button) layout.findViewById(R.id.createImageByCurrentPage);
        currentPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAllPage = false;
                dialog.dismiss();
                startToCreateImage();
            }

        });
        Button allPageButton = (Button) layout.findViewById(R.id.createImageByAllPage);
        allPageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAllPage = true;
                dialog.dismiss();
                startToCreateImage();
            }
        });

        // Touches outside cannot dismiss the dialog, so leaving it goes through one of the buttons
        // or the back-key listener set here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(layout);
        setBackKeyListenerForAlertDialog(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        NPDialogManager.rememberDialog(dialog);

    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // The back key is handled in priority order. A running load is stopped first, then a
        // running capture is asked to cancel. Only when neither is active are downloads dropped
        // and the upload tab shown again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This flag stays true from onPageStarted until onPageFinished, or until runnable
            // clears it.
            if (webViewClient.isLoading) {
                webView.stopLoading();
                return true;
            }

            //正在生成预览图
            if (createImageThread != null && createImageThread.isAlive()) {
                isCancelled = true;
                return true;
            }

            // The container is nulled after clearing, so later code must not assume it still
            // exists.
            if (mCompositeDisposable != null) {
                mCompositeDisposable.clear();
                mCompositeDisposable = null;
            }
            //前にローカルファイル表示画面(本地文件)への遷移有無が分からないので、ここでは文件选择（上传功能）画面に戻される
            printUpload.removeTabView(this);
            NPIntent mIntent = new NPIntent(this, SubMenuContentActivity.class);
            mIntent.setIntentInfo(dataInfo);
            printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD, mIntent);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back icon is enabled only when canGoBack is true, so the history entry one
                // step back exists here.
                urlEdit.setText(getHistoryUrl(-1));
                int pageIndex = webView.copyBackForwardList().getCurrentIndex();
                // Second entry with a blank or empty first entry. Instead of going back to the
                // blank page, this loads the text now in the field, which was just set to that
                // entry's original URL, and returns without calling goBack.
                if (pageIndex == 1) {//直接显示的第一个链接由于本身都不属于history索引中，所以需要再点击后退
                    if (webView.copyBackForwardList().getItemAtIndex(pageIndex - 1).getUrl().equals("about:blank") || webView.copyBackForwardList().getItemAtIndex(pageIndex - 1).getUrl().isEmpty()) {
                        webView.loadUrl(urlEdit.getText().toString());
                        return;
                    }
                }
                // Deeper in history with a blank or empty current entry, this first jumps back one
                // step if the entry two back is a real page, or two steps if it is blank too. The
                // unconditional goBack below still runs after either jump.
                if (pageIndex > 1) {
                    if (webView.copyBackForwardList().getItemAtIndex(pageIndex).getUrl().equals("about:blank") || webView.copyBackForwardList().getItemAtIndex(pageIndex).getUrl().isEmpty()) {
                        if (webView.copyBackForwardList().getItemAtIndex(pageIndex - 2) != null) {
                            if (!webView.copyBackForwardList().getItemAtIndex(pageIndex - 2).getUrl().equals("about:blank") && !webView.copyBackForwardList().getItemAtIndex(pageIndex - 2).getUrl().isEmpty()) {
                                webView.goBackOrForward(-1);
                            } else {
                                webView.goBackOrForward(-2);
                            }
                        }
                    }
                }
                webView.goBack();
                break;
            case R.id.forward:
                // The forward icon is enabled only when canGoForward is true, so the next entry
                // exists.
                urlEdit.setText(getHistoryUrl(1));
                pageIndex = webView.copyBackForwardList().getCurrentIndex();
                // A real next page is reached with goForward. If the next entry is blank or empty,
                // the field's text, set just above from that entry, is loaded instead.
                if (!webView.copyBackForwardList().getItemAtIndex(pageIndex + 1).getUrl().equals("about:blank") && !webView.copyBackForwardList().getItemAtIndex(pageIndex + 1).getUrl().isEmpty()) {
                    webView.goForward();
                } else {
                    webView.loadUrl(urlEdit.getText().toString());
                }
                break;
            case R.id.refresh_page:
                webView.reload();
                break;
            case R.id.cancel_load:
                webView.stopLoading();
                break;
            case R.id.add_mark:
                // Opens the bookmark editor prefilled with the current page's title and URL.
                new AddOrEditBookMarkDialog(WebPageActivity.this, webView.getTitle(), webView.getUrl()).show();
                break;
            case R.id.to_mark:
                removeKeyboard(v);
                NPIntent mIntent = new NPIntent(printUpload, BookMarkActivity.class);
                mIntent.setIntentInfo(dataInfo);
                // Sets the come-from-menu flag that onResume checks before restoring the saved
                // URL.
                dataInfo.setComeFromMenu(true);
                printUpload.setTabHostTabContent(5, mIntent);
                break;
        }
    }

    /**
     * Returns the original URL of the history entry offset steps from the current one. An
     * out-of-range index gives a null item, so this is only called when the toolbar shows that
     * direction as available.
     */
    private String getHistoryUrl(int offset) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int currentIndex = webBackForwardList.getCurrentIndex();
        WebHistoryItem nextHistoryItem = webBackForwardList.getItemAtIndex(currentIndex + offset);
        return nextHistoryItem.getOriginalUrl();
    }

    /**
     * Drives the progress bar and ends the load timeout. The JavaScript dialog overrides just
     * defer to the default behaviour.
     */
    public class LoadWebChromeClient extends WebChromeClient {

        @SuppressLint("NewApi")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reaching 100 is what keeps the 20-second timeout from reporting failure. cancel
            // stops the pending task and purge removes it from the timer's queue.
            if (newProgress == 100) {
                loadProgressBar.setVisibility(View.GONE);
                if (loadTimer != null) {
                    loadTimer.cancel();
                    loadTimer.purge();
                }
            } else {
                loadProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    /**
     * Tracks per-load state. isSuccess is set true when a page starts and set false by every error
     * path (SSL error, load error, http URL, blank page, timeout). onPageFinished then uses it to
     * decide whether preview is allowed.
     */
    private class LoadWebViewClient extends WebViewClient {

        private boolean isLoading;
        /**
         * Shadows the outer field. onCreate passes the same WebView instance in.
         */
        private WebView webView;
        private NPActivity mContext;
        private boolean isSuccess;

        public LoadWebViewClient(NPActivity context, WebView webView) {
            isLoading = false;
            isSuccess = false;
            this.mContext = context;
            this.webView = webView;
        }

        /**
         * Cancelling the handler refuses the certificate, so the page is not shown. The load is
         * also marked failed and the user is told why.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // SSL错误时不继续加载
            handler.cancel();
            webView.loadUrl("");
            isSuccess = false;
            showErrorMessage(getString(R.string.unsafe_access_to_website));
        }

        /**
         * Any reported load error marks the page as failed, which keeps preview disabled when the
         * page finishes.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            isSuccess = false;
            showErrorMessage(R.string.webPageLoadFailed);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true tells the WebView not to follow the navigation, so links to http
            // pages are stopped here with a warning. Other URLs get the default handling.
            String url = request.getUrl().toString();
            if (url.startsWith("http://")) {
                webView.stopLoading();
                showErrorMessage(getString(R.string.unsafe_access_to_website));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * The WebView calls this off the UI thread, which is why stopping the page and showing the
         * message are posted with runOnUiThread.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            // 当加载https页面时，重定向成http页面，则不再加载该http页面
            if (request == null) {
                return super.shouldInterceptRequest(view, request);
            }
            final String urlPath = request.getUrl().toString();
            final String urlInput = urlEdit.getText().toString();
			// With an https address in the field, any sub-request over http fails the whole page.
			// For example, an https page pulling in an http image gets stopped and flagged.
			// Returning null leaves that request to the WebView's default handling, as the
			// superclass does.
			if (urlInput.startsWith("https://") && urlPath.startsWith("http://")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.stopLoading();
                        webView.loadUrl("");
                        isSuccess = false;
						showErrorMessage(getString(R.string.unsafe_access_to_website));
					}
                });
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            // Resets per-page state. It shows the progress bar, marks the load as running and
            // tentatively successful, and mirrors the URL into the field and preferences.
            super.onPageStarted(view, url, favicon);
            loadProgressBar.setVisibility(View.VISIBLE);
            isLoading = true;
            isSuccess = true;
            if (url.equals("about:blank")) {
                urlEdit.setText("");
                NPLocalPreferencesManager.getInstance().saveLoadingUrl("");
            } else {
                urlEdit.setText(url);
                NPLocalPreferencesManager.getInstance().saveLoadingUrl(url);
            }
            // Stops a runnable left pending from the previous page's finish, which would otherwise
            // clear the loading flag of this new load.
            handler.removeCallbacks(runnable);
            previewButton.setEnabled(false);
            previewButton.setTextColor(ContextCompat.getColor(mContext, R.color.BUTTON_GRAY));
            resetToolBar(isLoading);
            // Images captured from the previous page no longer match, so a new preview must be
            // generated.
            previewFileList.clear();
            //画面加载にタイムアウトを設ける
            if (loadTimer != null) {
                loadTimer.cancel();
            }
            loadTimer = new Timer();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After 20 seconds, a page still under 100% progress is stopped and
                            // reported as failed, with preview kept disabled. The timer thread
                            // cannot touch views, hence the UI hop.
                            if (view.getProgress() < 100) {
                                view.stopLoading();
                                showErrorMessage(R.string.webPageLoadFailed);
                                previewButton.setEnabled(false);
                                isSuccess = false;
                                previewButton.setTextColor(ContextCompat.getColor(mContext, R.color.BUTTON_GRAY));
                                loadTimer.cancel();
                                loadTimer.purge();
                            }
                        }
                    });

                }
            };
            //20秒钟超时
            loadTimer.schedule(timerTask, 20 * 1000);
        }

        /**
         * Called by runnable to clear the loading flag after its countdown.
         */
        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The steps run in order: toolbar reset, progress bar hidden, delayed runnable posted,
            // then the http and blank-page checks. Those checks may clear isSuccess before the
            // preview button's state is decided from it.
            super.onPageFinished(view, url);
            isLoading = false;
            resetToolBar(isLoading);
            // 加载结束，隐藏进度条
            loadProgressBar.setVisibility(View.GONE);
            // 延迟后将加载状态置为结束
            handler.postDelayed(runnable, CHECK_INTERVAL);
            // A page that ended up on http, for example after a redirect, is cleared and flagged
            // instead of being shown or previewed.
            if (url.startsWith("http://")) {
                webView.loadUrl("");
                showErrorMessage(getString(R.string.unsafe_access_to_website));
                isSuccess = false;
            }
            if (url.equals("about:blank")) {
                urlEdit.setText("");
                NPLocalPreferencesManager.getInstance().saveLoadingUrl("");
                //webView后退到空白を避ける為
                isSuccess = false;
            } else {
                urlEdit.setText(url);
                NPLocalPreferencesManager.getInstance().saveLoadingUrl(url);
            }
            // True only when no error path ran since onPageStarted. For example, an https page
            // that loaded cleanly enables preview with white text, and an http page leaves it
            // grey.
            if (isSuccess == true) {
                previewButton.setEnabled(true);
                previewButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                previewButton.setEnabled(false);
                previewButton.setTextColor(ContextCompat.getColor(mContext, R.color.BUTTON_GRAY));
            }

            webView.requestFocus();
        }


        /***
         * 加载授权画面
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            final String username;
            final String password;
            boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();

            if (reuseHttpAuthUsernamePassword && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                } else {
                    username = null;
                    password = null;
                }
            } else {
                username = null;
                password = null;
            }

            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                showHttpAuthDialog(handler, host, realm, mContext, this.webView);
            }
        }
    }

    /***
     * 设置授权dialog界面
     */
    @SuppressLint("InflateParams")
    public void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm,
                                   final NPActivity activity, final WebView webview) {
        // The dialog layout is inflated here so the positive listener can read both text fields
        // from it.
        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.web_dialog_authentication_view, null);
        AlertDialog alertDialog = NPDialogManager.getAuthDialog(null, null,
                null, activity, new NPOnDialogClickListener(activity) {
                    @Override
                    public void onClickHandler(DialogInterface dialog, int which)
                            throws NPException {
                        // 将用户名和密码传递给handler
                        String username = ((EditText) textEntryView.findViewById(R.id.username_edit)).getText().toString();
                        String password = ((EditText) textEntryView.findViewById(R.id.password_edit)).getText().toString();
                        // Saving under host and realm lets onReceivedHttpAuthRequest find these
                        // credentials on the next challenge from the same server.
                        webview.setHttpAuthUsernamePassword(host, realm, username, password);
                        handler.proceed(username, password);
                    }
                }, new NPOnDialogClickListener(activity) {
                    @Override
                    public void onClickHandler(DialogInterface dialog, int which)
                            throws NPException {
                        // 取消授权
                        webview.stopLoading();
                    }
                });
        alertDialog.setView(textEntryView);
        // 注册OnCancelListener，让dialog被cancel时，WebView的页面加载停止
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消授权
                webview.stopLoading();
            }
        });
        // Outside touches cannot cancel the dialog. The back key is routed through the shared
        // listener instead.
        alertDialog.setCanceledOnTouchOutside(false);
        setBackKeyListenerForAlertDialog(alertDialog);
        alertDialog.show();
    }

    private void gotoPreview() {
        // Passes only the image list to the preview screen. PDFs and item data are nulled so that
        // screen shows these web captures, and ForceRefresh is set on the intent.
        NPIntent mIntent = new NPIntent(printUpload, WebPagePreviewActivity.class);
        dataInfo.setComeFromMenu(true);
        dataInfo.setPreviewImages(previewFileList);
        dataInfo.setPreviewItemDatas(null);
        dataInfo.setPreviewPdfs(null);
        dataInfo.setWebTitle(webView.getTitle());
        dataInfo.setWebUrl(webView.getUrl());
        mIntent.putExtra("ForceRefresh", true);
        pDataInfo = dataInfo;
        printUpload.setTabHostTabContent(NPConstants.INDEX_WEB_PREVIEW, mIntent);
    }

    private void startToCreateImage() {
        // The cancel dialog is shown on the UI thread before the worker starts. The worker's final
        // runnable dismisses it.
        cancelTaskDialog.show();
        createImageThread = new Thread(new Runnable() {

            @Override
            public void run() {
                final boolean successFlag;
                // Reset at thread start, then raised again if the user cancels while this capture
                // runs.
                isCancelled = false;
                // Clears earlier temporary files under the same directory name the capture writes
                // into, before new previews are created.
                NPFileUtil.deleteTempFiles(getContext(), "UploadContentActivity");
                if (isAllPage) {
                    successFlag = createImageFileAllPage();
                } else {
                    successFlag = createImageFile();
                }
                // Results go back to the UI thread, because the dialog, the list shown to the user
                // and the navigation must be touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTaskDialog.dismiss();
                        // 失敗・取消で途中まで保存した画像は残さず、次のプレビューで作り直す
                        if (!successFlag) {
                            previewFileList.clear();
                        }
                        // A cancelled run ends silently, with no error message and no navigation.
                        if (isCancelled) {
                            isCancelled = false;
                            return;
                        }
                        if (!successFlag) {
                            //截屏失败
                            showErrorMessage(getString(R.string.failedToMakePreviewImage));
                        } else {
                            gotoPreview();
                        }
                    }
                });
            }
        });
        createImageThread.start();
    }


    /***
     * pageByPageで截屏用
     *
     * @return 成功フラグ
     */
    private boolean createImageFileAllPage() {

        // Output pages have a fixed pixel size, and the page's width is scaled to fit it.
        int pageHeight = NPConstants.A4_HEIGHT_PIX_CROP;
        int pageWidth = NPConstants.A4_WIDTH_PIX_CROP;

        int pageCount = 0;

        // Measured on the UI thread; a null result means the wait failed.
        int[] measured = measureWebView();
        if (measured == null) {
            return false;
        }
        int webViewHeight = measured[0];
        int webViewWidth = measured[1];
        // The ratio of page width to WebView width scales both axes, so the page keeps its aspect
        // ratio.
        float scaleRate = (float) pageWidth / webViewWidth;

        // webViewHeightの縮小率を考慮して計算する
        webViewHeight = (int) (webViewHeight * scaleRate);
        while (webViewHeight > pageHeight) {
            webViewHeight = webViewHeight - (pageHeight - 10);
            pageCount++;
        }
        if (webViewHeight > 0) {
            //还有不能凑满一页的时候，页数追加
            pageCount++;
        }

        for (int i = 0; i < pageCount; i++) {
            try {
                if (isCancelled) {
                    return false;
                }
                // Each page gets a fresh white bitmap, so areas past the end of the content stay
                // white.
                Bitmap img = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);    // 生成图片
                img.eraseColor(Color.WHITE);

                if (isCancelled) {
                    return false;
                }
                // 创建画布
                final Canvas canvas = new Canvas(img);

                // The translation comes before scaling, so the offset is in output pixels. Page i
                // starts i times (pageHeight − 10) pixels down, which gives neighbouring pages 10
                // shared rows.
                canvas.translate(0, i * -(pageHeight - 10));

                //按页面宽度缩放
                canvas.scale(scaleRate, scaleRate);
                // The WebView can only draw on the UI thread, so this background thread blocks
                // until the draw into this page's canvas is done.
                if (!runOnUiThreadAndWait(new Runnable() {
                    @Override
                    public void run() {
                        webView.draw(canvas);
                    }
                })) {
                    return false;
                }

                try {
                    if (isCancelled) {
                        return false;
                    }
                    // Files are named Preview0.jpg, Preview1.jpg and so on inside the app-private
                    // directory, replacing any same-named file from an earlier capture.
                    String previewImageName = getDir("UploadContentActivity", MODE_PRIVATE) + File.separator +
                            "Preview" + i + ".jpg";

                    FileOutputStream outFile = new FileOutputStream(previewImageName);
                    img.compress(Bitmap.CompressFormat.JPEG, NPConstants.IMAGE_QUALITY, outFile);
                    outFile.close();
                    img.recycle();
                    // A path is added only after its file is written and closed, so the list never
                    // names a half-written page.
                    previewFileList.add(previewImageName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

            } catch (OutOfMemoryError error) {
                //截屏失败
                return false;
            }
        }
        return true;
    }

    /**
     * 当前页截屏
     *
     * @return 成功フラグ
     */
    private boolean createImageFile() {
        // Only the width from the measurement is used. The output is one page-sized image starting
        // at the current scroll position.
        int pageHeight = NPConstants.A4_HEIGHT_PIX_CROP;
        int pageWidth = NPConstants.A4_WIDTH_PIX_CROP;
        int[] measured = measureWebView();
        if (measured == null) {
            return false;
        }
        int webViewWidth = measured[1];
        try {
            float scaleRate = (float) pageWidth / webViewWidth;

            // 指定サイズの空白画像を作成
            if (isCancelled) {
                return false;
            }
            Bitmap canvasImg = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);    // 生成图片
            canvasImg.eraseColor(Color.WHITE);
            // 创建画布
            if (isCancelled) {
                return false;
            }
            final Canvas canvas = new Canvas(canvasImg);
            // Scaling is set first, so the scroll offset applied on the UI thread below is in
            // WebView pixels.
            canvas.scale(scaleRate, scaleRate);

            //按当前滚动位置平移画布
            if (!runOnUiThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    // Reading the scroll position inside the UI-thread task captures it at the
                    // moment of drawing.
                    canvas.translate(0.0f, -webView.getScrollY());
                    webView.draw(canvas);
                }
            })) {
                return false;
            }

            try {
                if (isCancelled) {
                    return false;
                }
                // Uses the same name as the first page of an all-page capture, so either mode
                // replaces the other's first image.
                String previewImageName = getDir("UploadContentActivity", MODE_PRIVATE) + File.separator +
                        "Preview0.jpg";

                FileOutputStream os = new FileOutputStream(previewImageName);
                canvasImg.compress(Bitmap.CompressFormat.JPEG, NPConstants.IMAGE_QUALITY, os);
                os.close();
                canvasImg.recycle();
                previewFileList.add(previewImageName);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (OutOfMemoryError error) {
            return false;
        }
    }

    /**
     * WebViewをUIスレッドで測定する(WebViewはUIスレッドでしか測定・描画できない)
     *
     * @return {高さ, 幅}。失敗時はnull
     */
    private int[] measureWebView() {
        // Array filled on the UI thread and read here after the wait; index 0 is the height and
        // index 1 the width.
        final int[] measured = new int[2];
        if (!runOnUiThreadAndWait(new Runnable() {
            @Override
            public void run() {
                // Unspecified measure specs let the WebView report its own preferred size rather
                // than its on-screen size. The all-page capture uses this as the size of the whole
                // document.
                webView.measure(View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
                measured[0] = webView.getMeasuredHeight();
                measured[1] = webView.getMeasuredWidth();
            }
        })) {
            return null;
        }
        return measured;
    }

    /**
     * UIスレッドで処理を実行し、終わるまで待つ(WebViewはUIスレッドでしか測定・描画できない)
     *
     * @param task UIスレッドで実行する処理
     * @return 成功フラグ
     */
    private boolean runOnUiThreadAndWait(Runnable task) {
        // Wrapping the task in a FutureTask makes get block until it has run. An exception thrown
        // inside the task comes back as ExecutionException and turns into false. Called from the
        // UI thread it still works, since runOnUiThread then runs the task at once.
        FutureTask<Void> futureTask = new FutureTask<>(task, null);
        runOnUiThread(futureTask);
        try {
            futureTask.get();
            return true;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }

    //下载该文件到指定目录下，返回所下载文件的本地路径
    private void downloadNoPreviewFileTask(final String fileUrl, final String sufName, final String fileName) {
        // The dialog lets the user cancel, which clears mCompositeDisposable and drops this
        // observer.
        if (null != cancelDownloadDialog) {
            cancelDownloadDialog.show();
        }

        AbstractNPDisposableObserver downLoadFileObserver = new AbstractNPDisposableObserver() {

            // Runs on the main thread. On success the upload list is replaced by this single file
            // and the upload tab switches to the print-settings screen. On failure only an error
            // is shown.
            @Override
            public void onNext(Object downLoadFileResult) {
                cancelDownloadDialog.dismiss();
                DownLoadFileResult mResult = (DownLoadFileResult) downLoadFileResult;
                if (!mResult.isSuccess()) {
                    showErrorMessage(R.string.UPLOAD_FILE_DOWNLOAD_ERROR);
                    return;
                }
                NPIntent mIntent = new NPIntent(printUpload, WebPrintSettingDetailActivity.class);
                dataInfo.setComeFromMenu(true);
                dataInfo.getUploadPdfs().clear();

                dataInfo.getUploadPdfs().add(mResult.getFilePath());
                mIntent.setIntentInfo(dataInfo);
                printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD, mIntent);
            }

            @Override
            public void onError(Throwable e) {
                cancelDownloadDialog.dismiss();
                showErrorMessage(R.string.UPLOAD_FILE_DOWNLOAD_ERROR);

            }
        };

        Observable.create(new ObservableOnSubscribe<DownLoadFileResult>() {
            @Override
            public void subscribe(ObservableEmitter<DownLoadFileResult> e) {
                BufferedInputStream bin = null;
                BufferedOutputStream bout = null;
                boolean failed = false;
                // Runs on an io thread. The local path is worked out before connecting, so the
                // naming and truncation rules apply even when the download fails.
                final String filePath = getNetWorkFilePath(fileName, sufName);
                try {
                    InputStream in = getConnection(fileUrl).getInputStream();
                    bin = new BufferedInputStream(in);
                    // Copies the response in 1 KB chunks until read returns −1 at end of stream.
                    byte[] bytes = new byte[1024];
                    int i;
                    bout = new BufferedOutputStream(new FileOutputStream(filePath));
                    while ((i = bin.read(bytes)) != -1) {
                        bout.write(bytes, 0, i);
                    }
                } catch (IOException e2) {
                    failed = true;
                } finally {
                    // Both streams are closed whether or not copying succeeded. A failure while
                    // closing also counts as a failed download.
                    try {
                        if (bin != null) {
                            bin.close();

                        }
                        if (bout != null) {
                            bout.close();
                        }
                    } catch (IOException e2) {
                        failed = true;
                    }
                }
                // 失败时只通知一次失败结果
                if (failed) {
                    e.onNext(new DownLoadFileResult(false));
                } else {
                    e.onNext(new DownLoadFileResult(true, filePath));
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(downLoadFileObserver);
        // The observer is added to the container after subscribing, so the cancel dialog and the
        // back key can dispose it.
        mCompositeDisposable.add(downLoadFileObserver);
    }

    /**
     * Opens a connection with a 3-second connect timeout and a fixed User-Agent header. If parsing
     * the URL or opening the connection throws, the exception is printed and null is returned.
     */
    private HttpURLConnection getConnection(String httpUrl) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(3000);// 超时时间
            httpURLConnection
                    .setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpURLConnection;
    }

    /***
     * 获得网络链接文件在本地的位置,没有文件名时用Web_File_yyyyMMddHHmmss命名
     *
     * @param fileName 文件名
     * @param sufName 扩展名
     * @return 本地文件路径
     */
    private String getNetWorkFilePath(String fileName, String sufName) {
        // For example, name "report" with suffix ".pdf" becomes <private dir>/Web_report.pdf. With
        // no name, a timestamp follows "Web_File_". Only the base name is truncated; the suffix is
        // appended whole.
        StringBuilder builder = new StringBuilder();
        builder.append("Web_");
        if (fileName == null || "".equals(fileName)) {
            builder.append("File_");
            builder.append(DateManager.formatCurrentTimeToyyyyMMddHHmmss());
        } else {
            builder.append(fileName);
        }
        return getDir("UploadContentActivity", MODE_PRIVATE) + File.separator + trunkSize(builder.toString(), sufName) + sufName;
    }


    private String trunkSize(String fileName, String sufName) {

        // The base name plus suffix must fit in 180 UTF-8 bytes, so the suffix's length is
        // subtracted from that budget.
        int maxSize = 180 - sufName.length();

        // Each pass cuts the string to min(length, maxSize) − 1 characters and rechecks the byte
        // length. With ".pdf" (limit 176), a 200-letter ASCII name drops to 175 characters in one
        // pass. A 100-character name of 3-byte characters goes 99, 98 and so on down to 58
        // characters (174 bytes).
        while (isOverSizeByUTF8(fileName, maxSize)) {
            fileName = fileName.substring(0, Math.min(fileName.length(), maxSize) - 1);
        }
        return fileName;
    }

    private boolean isOverSizeByUTF8(String str, int maxLength) {
        try {
            // UTF-8 is always available in Java, and an encoding failure is treated as oversize.
            return str.getBytes("UTF-8").length > maxLength;
        } catch (UnsupportedEncodingException e) {
            return true;
        }

    }

    /**
     * Decides whether a link the WebView wants to download is a supported document. If so, it asks
     * for confirmation before starting downloadNoPreviewFileTask.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            String filesuf = MIMETYPE2FILETYPE_MAP.get(mimetype);
            int nameStart = url.lastIndexOf("/") + 1;
            int dotIndex = url.lastIndexOf(".");
            String filename;

            if (nameStart > 0 && dotIndex > nameStart) {
                filename = url.substring(nameStart, dotIndex);
            } else {
                filename = "";
            }

            if (filesuf == null || "".equals(filesuf)) {
                // The URL-derived extension comes back without its dot, so one is prefixed to
                // match the map's values.
                filesuf = "." + MimeTypeMap.getFileExtensionFromUrl(url);
            }

            //対応外のファイル形式はダウンロードしない
            if (!".doc".equals(filesuf) && !".docx".equals(filesuf)
                    && !".xls".equals(filesuf) && !".xlsx".equals(filesuf)
                    && !".ppt".equals(filesuf) && !".pptx".equals(filesuf)
                    && !".pdf".equals(filesuf) && !".xdw".equals(filesuf)) {

                // Types not in the accepted list only show a message; nothing is downloaded.
                showErrorMessage(R.string.PREVIEW_ERROR);
            } else {
                final String fSufName = filesuf;
                final String finalFileName = filename;
                // Downloading starts only from the confirm button. The cancel handler does nothing
                // more here.
                NPDialogManager.getConfirmDialog(null,
                        null, getString(R.string.upload_confirm_msg), WebPageActivity.this, new NPOnDialogClickListener(WebPageActivity.this) {
                            @Override
                            public void onClickHandler(DialogInterface dialog,
                                                       int which) throws NPException {
                                downloadNoPreviewFileTask(url, fSufName, finalFileName);

                            }
                        }, new CancelOnDialogClickHandler(WebPageActivity.this)).show();
            }
        }
    }

    /**
     * Result emitted once per download. A failed result uses the one-argument constructor and
     * carries no file path.
     */
    class DownLoadFileResult {
        private boolean success;

        private String filePath;

        public DownLoadFileResult(boolean success) {
            this.success = success;
        }

        public DownLoadFileResult(boolean success, String filePath) {
            this.success = success;
            this.filePath = filePath;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getFilePath() {
            return filePath;
        }

    }


}
