/*
 * Shows an external page, given by the skipUrl extra, in a WebView with JavaScript on, no form or
 * password saving, no cache and multiple windows allowed. Plain http requests and SSL errors stop
 * the page and show an unsafe-access message. New-window requests go to a hidden WebView, whose
 * navigations are routed into the main WebView or to openSystemWeb. Back walks the WebView history
 * before closing the screen.
 */
package jp.co.beltelio.np.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.WebViewTransport;
import android.webkit.WebViewClient;

import java.util.ArrayList;


/**
 * 
 * 外部web表示
 * 
 * 
 */
public class LoadWebPageActivity extends NPActivity {

	/** 新しいウィンドウ用に作ったWebView。画面の破棄時に破棄する */
	private ArrayList<WebView> popupViews = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.load_web_page);

		// URLを設定
		final WebView webView = (WebView)findViewById(R.id.interWebBrowser);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportMultipleWindows(true);
		// Requires the skipUrl extra in the starting intent.
		webView.loadUrl(this.getIntent().getExtras().getString("skipUrl"));

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				//if have any ssl error then stop loading
				handler.cancel();
				// After the SSL error is cancelled, the view is blanked before the message is
				// shown.
				webView.loadUrl("");
				showErrorMessage(getString(R.string.unsafe_access_to_website));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (url.startsWith("http://")) {
					webView.stopLoading();
					showErrorMessage(getString(R.string.unsafe_access_to_website));
					return false;
				} else{
					return super.shouldOverrideUrlLoading(view, request);
				}
			}


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,final WebResourceRequest request) {
				// This callback runs off the UI thread, so stopping, blanking and the message are
				// posted with runOnUiThread.
				if (request!=null && request.getUrl().toString().startsWith("http://")){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							webView.stopLoading();
							webView.loadUrl("");
							showErrorMessage(getString(R.string.unsafe_access_to_website));
						}});
					return  null;
				}else{
					return super.shouldInterceptRequest(view, request);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title-bar progress indicator follows page start and finish, which is why
				// FEATURE_INDETERMINATE_PROGRESS was requested before setContentView.
				setProgressBarIndeterminateVisibility(false);
				webView.requestFocus();
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressBarIndeterminateVisibility(true);
            }
        });

		// Multiple windows are enabled above. Each new-window request gets a WebView that is never
		// shown and is destroyed with this screen; only its first navigation is used.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
				WebView webview = new WebView(view.getContext());
				popupViews.add(webview);
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
						if (request.getUrl()!=null){
							String url = request.getUrl().toString();
							if(url==null){
								webView.loadUrl(request.getUrl().toString());
								return false;
							};
							// URLs containing the service domain text open in the main WebView;
							// any other URL goes to openSystemWeb, and the popup view itself loads
							// nothing.
							if(url.contains("printing.ne.jp")){
								webView.loadUrl(request.getUrl().toString());
								return false;
							}
							openSystemWeb(request.getUrl().toString());
							return true;
						}
						return true;
					}
				});
				// Handing the new WebView over through the transport message completes the page's
				// window request.
				WebViewTransport trans = (WebViewTransport)resultMsg.obj;
				trans.setWebView(webview);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}


	@Override
	protected void onDestroy() {
		// Popup views are not part of the layout, so they are destroyed here before the activity
		// ends.
		for (WebView popup : popupViews) {
			popup.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		WebView webView = (WebView)findViewById(R.id.interWebBrowser);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history first, and closes the screen once there is no
			// page to go back to.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return false;
	}

}
