/*
 * Checks that links from the upload menu, the other-login explanation, the support tab and the
 * login screen each start LoadWebPageActivity with the target URL in the "skipUrl" extra, and that
 * its WebView then loads that URL. assertOpensPage consumes the next started intent, so every
 * click must be followed by exactly one check, in order. The last test calls the page's
 * WebViewClient and WebChromeClient directly with hand-built requests, covering the http refusal
 * and links that open a new window.
 */
package jp.co.beltelio.np.activity;

import static jp.co.beltelio.np.activity.LoginActivityTest.latestMessage;
import static jp.co.beltelio.np.activity.LoginActivityTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import java.util.Collections;
import java.util.Map;

import jp.co.beltelio.np.NPAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * サポートとヘルプのページ: タブとログイン画面のボタンから LoadWebPageActivity が開き、その URL を読む。
 * ページは外部のサイトなので、代役サーバには何も送られない。
 */
public class SupportPagesTest extends NPAppTest {

    /** 次に開く画面が LoadWebPageActivity で、その URL を読み込むことを確かめる。 */
    private static void assertOpensPage(String url) throws Exception {
        // Consumes the pending start, so the following check in a test sees only the screen opened
        // by the next click.
        Intent next = nextStarted(1);
        assertEquals(LoadWebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("skipUrl"));
        LoadWebPageActivity page = Robolectric.buildActivity(LoadWebPageActivity.class, next).setup().get();
        // The extra and the URL the WebView actually loaded must be the same string.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.interWebBrowser)).getLastLoadedUrl());
    }

    /** WebView が渡すリクエスト。 */
    static WebResourceRequest request(final String url) {
        // Every field except the URL is fixed (a main-frame GET with a user gesture, no redirect
        // and no headers), so the URL is the only thing that differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void j17_helpPagesOpenFromTheUploadMenuAndTheSupportTab() throws Exception {
        storeLogin();
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        MenuContentActivity menu = (MenuContentActivity) main.getLocalActivityManager().getCurrentActivity();

        menu.findViewById(R.id.optUploadMail).performClick();
        assertOpensPage("https://www.printing.ne.jp/support/m/ad_email_description.html");

        menu.findViewById(R.id.optOther).performClick();
        // The "other" option swaps the tab's screen in place, so the tab manager's current
        // activity is now OtherLoginMethodActivity.
        OtherLoginMethodActivity other = (OtherLoginMethodActivity) main.getLocalActivityManager().getCurrentActivity();
        String html = shadowOf((WebView) other.findViewById(R.id.webview_des)).getLastLoadData().data;
        // The WebView's HTML is assembled from strings; the check requires it to begin with
        // otherLogin1 and end with otherLogin3, and the HTML is passed as the failure message.
        assertTrue(html, html.startsWith(other.getString(R.string.otherLogin1)) && html.endsWith(other.getString(R.string.otherLogin3)));
        other.findViewById(R.id.useMethod).performClick();
        assertOpensPage("https://www.netservice.example/support/m/ad_doc_flow.html");

        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.support_content_support).performClick();
        SupportActivity support = (SupportActivity) main.getLocalActivityManager().getCurrentActivity();
        support.findViewById(R.id.supportButtonToWeb).performClick();
        assertOpensPage("https://www.service.example/support/m/ad_support.html");
    }

    @Test
    public void loginScreenLinksOpenTheirPages() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.retrieve).performClick();
        assertOpensPage("https://www.printing.ne.jp/support/m/ad_id_pass.html");
        login.findViewById(R.id.register).performClick();
        assertOpensPage("https://www.printing.ne.jp/support/m/ad_register.html");
        login.findViewById(R.id.introduction).performClick();
        assertOpensPage("https://www.printing.ne.jp/support/m/ad_application.html");
    }

    @Test
    public void webPageRefusesHttpAndHandsOtherHostsToTheBrowser() throws Exception {
        Intent start = new Intent().putExtra("skipUrl", "https://www.printing.ne.jp/support/m/ad_support.html");
        LoadWebPageActivity page = Robolectric.buildActivity(LoadWebPageActivity.class, start).setup().get();
        WebView web = (WebView) page.findViewById(R.id.interWebBrowser);

        // The return value is not checked here; only the warning dialog matters for an http URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("http://www.printing.ne.jp/plain.html"));
        assertEquals(page.getString(R.string.unsafe_access_to_website), latestMessage());

        // 新しいウィンドウで開くリンク: 他のホストはブラウザへ、printing.ne.jp はこの画面で開く
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The message targets a main-looper handler and carries the transport, as a WebView does
        // when a link asks for a new window.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The chrome client must accept the window (return true) and put a popup WebView into the
        // transport.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
        WebView popup = transport.getWebView();
        WebViewClient popupClient = shadowOf(popup).getWebViewClient();

        // Returning true means the popup does not load the URL itself; instead an ACTION_VIEW
        // intent for it is started.
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, request("https://other.example/page.html")));
        Intent browser = nextStarted(1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page.html", browser.getDataString());

        assertFalse(popupClient.shouldOverrideUrlLoading(popup, request("https://www.printing.ne.jp/support/m/faq.html")));
        // A printing.ne.jp link is not taken over, and the page's main WebView is the one that
        // ends up loading it.
        assertEquals("https://www.printing.ne.jp/support/m/faq.html", shadowOf(web).getLastLoadedUrl());
    }
}
