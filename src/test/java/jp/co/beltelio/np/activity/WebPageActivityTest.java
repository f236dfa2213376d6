/*
 * Drives the URL tab of the print-upload screen end to end under Robolectric. Each test logs in,
 * opens tab 0's URL page through openWebPage and types an address. It then plays the WebView
 * through loaded, show or tapDocument, which push history and fire the client callbacks the app
 * listens to. tab() idles the main looper before reading the current tab activity, so each step
 * sees the effect of the clicks before it, while waitFor polls for work the app finishes later.
 * The HTTPS server and the PDF bytes are built once, by the first port() call, and shared by every
 * test; upload() links a click on the settings screen to the file the server received.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web page, and a document linked from one, printed from tab 0's URL menu; then the rules
 * they rest on. Robolectric's WebView fetches and draws nothing, so the test plays its part: it
 * reports the page the app asked for as shown, and hands a tapped document link to the app's
 * download listener. The app downloads the document itself, from this test's HTTPS server on
 * loopback. A captured page is a blank image. Conscrypt stays out: the JDK's TLS serves and fetches.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebPageActivityTest extends NPAppTest {

    /**
     * Created lazily by port() and reused afterwards, so every URL the tests type carries the same
     * port and certificate.
     */
    private static HttpsServer web;
    /**
     * The two-page PDF built in port() and served at /files/report.pdf;
     * linkedDocumentIsDownloadedAndPrinted compares the uploaded length with it, and its earlier
     * tapDocument call has already called port(), so it is set by then.
     */
    private static byte[] doc;

    @Test
    public void webPageIsPrintedAsPdf() throws Exception {
        final PrintUploadActivity main = openWebPage();
        WebPageActivity page = (WebPageActivity) tab(main);
        WebView view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        View preview = page.findViewById(R.id.previewWebPage);
        // Nothing is loaded yet, so preview starts disabled; the first finished page turns it on.
        assertFalse(preview.isEnabled());

        // No scheme is typed: the next assertion shows the app turns the bare host into an https
        // URL before asking the view to load it.
        type(page, "127.0.0.1:" + port() + "/news.html").onEditorAction(EditorInfo.IME_ACTION_GO);
        String news = "https://127.0.0.1:" + port() + "/news.html";
        String sports = news.replace("news", "sports");
        assertEquals(news, loaded(view));
        assertTrue(preview.isEnabled());
        // The history holds a single entry, so back stays disabled.
        assertFalse(page.findViewById(R.id.back).isEnabled());

        // links to two more pages, then the toolbar: back twice, forward once
        show(view, sports);
        show(view, news.replace("news", "weather"));
        page.findViewById(R.id.back).performClick();
        page.findViewById(R.id.back).performClick();
        assertEquals(news, text(page, R.id.urlEdit));
        page.findViewById(R.id.forward).performClick();
        assertEquals(sports, text(page, R.id.urlEdit));
        assertEquals(sports, view.getUrl());
        // Refresh must reach WebView.reload exactly once, which the shadow counts.
        page.findViewById(R.id.refresh_page).performClick();
        ShadowWebView reload = shadowOf(view);
        assertEquals(1, reload.getReloadInvocations());
        // A started load swaps the toolbar, enabling cancel and disabling refresh. The shadow
        // loads nothing, so after cancel the test finishes the load itself at progress 100, and
        // refresh comes back.
        reload.getWebViewClient().onPageStarted(view, sports, null);
        assertTrue(page.findViewById(R.id.cancel_load).isEnabled());
        assertFalse(page.findViewById(R.id.refresh_page).isEnabled());
        page.findViewById(R.id.cancel_load).performClick();
        reload.getWebChromeClient().onProgressChanged(view, 100);
        reload.getWebViewClient().onPageFinished(view, sports);
        assertTrue(page.findViewById(R.id.refresh_page).isEnabled());

        // the current page as an image, its preview, then the PDF
        preview.performClick();
        // createImageByCurrentPage captures only the visible page, so the preview grid holds one
        // item.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.createImageByCurrentPage).performClick();
        waitForTab(main, WebPagePreviewActivity.class);
        GridView grid = (GridView) tab(main).findViewById(R.id.grid_preview);
        assertEquals(1, grid.getAdapter().getCount());
        // Opening item 0 shows the single-image screen, labelled "1/1": image 1 of 1.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity image = tab(main);
        assertEquals("1/1", text(image, R.id.loadUrlLabel));
        // Marking the image not to print shows its marker. setPrinting undoes the mark before
        // returning, so the PDF keeps its one page.
        image.findViewById(R.id.setNoPrinting).performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.text_print_set).getVisibility());
        image.findViewById(R.id.setPrinting).performClick();
        image.findViewById(R.id.previewReturn).performClick();
        tab(main).findViewById(R.id.previewWebPage).performClick();
        waitForTab(main, WebPrintSettingDetailActivity.class);
        NPServerStandIn.StoredFile file = upload(main);
        assertEquals("Web_https___127.0.0.1_" + port() + "_sports.html.pdf", file.getFileName());
        assertEquals(1, file.getPageCount());
    }

    @Test
    public void linkedDocumentIsDownloadedAndPrinted() throws Exception {
        PrintUploadActivity main = openWebPage();
        WebPageActivity page = (WebPageActivity) tab(main);
        WebView view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        EditText edit = type(page, "https://127.0.0.1:" + port() + "/docs.html");
        // Enter as a key press, down then up, is a second way of submitting the address besides
        // the IME action.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        loaded(view);

        // The app fetches the document itself over the HTTPS server, after the confirmation below.
        tapDocument(view, "https://127.0.0.1:" + port() + "/files/report.pdf");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.upload_confirm_msg), shadowOf(confirm).getMessage().toString());
        // The positive button accepts the upload confirmation, and the download then runs before
        // the settings tab opens.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTab(main, WebPrintSettingDetailActivity.class);
        NPServerStandIn.StoredFile file = upload(main);
        // A document keeps its own file name after "Web_". The length and page count match the
        // two-page bytes built in port().
        assertEquals("Web_report.pdf", file.getFileName());
        assertEquals(doc.length, file.getLength());
        assertEquals(2, file.getPageCount());
    }

    @Test
    public void httpPageIsRefused() throws Exception {
        PrintUploadActivity main = openWebPage();
        WebPageActivity page = (WebPageActivity) tab(main);
        WebView view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        // An http address is refused outright: the warning appears, loadUrl is never called, and
        // preview stays off.
        type(page, "http://127.0.0.1:" + port() + "/news.html").onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(view);

        assertEquals(page.getString(R.string.unsafe_access_to_website), message());
        assertEquals("", shadowOf(view).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.previewWebPage).isEnabled());

        // a link on an https page to an http page: the view is kept from loading it
        type(page, "127.0.0.1:" + port() + "/news.html").onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(view);
        String plain = "http://127.0.0.1:" + port() + "/sports.html";
        // Returning true from shouldOverrideUrlLoading keeps the view from following the
        // plain-http link, and the same warning is shown.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, SupportPagesTest.request(plain)));
        assertEquals(page.getString(R.string.unsafe_access_to_website), message());
    }

    @Test
    public void wholePageIsDrawnOnTheMainThreadAndAFailedCaptureIsMadeAgain() throws Exception {
        final PrintUploadActivity main = openWebPage();
        WebPageActivity page = (WebPageActivity) tab(main);
        WebView view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        // the WebView's part: a page of four images, and the thread it is drawn on
        final boolean[] offMain = new boolean[1];
        view.setMinimumWidth(598);
        view.setMinimumHeight(3000);
        view.setBackground(new ColorDrawable(Color.WHITE) {
            @Override
            public void draw(Canvas canvas) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        type(page, "127.0.0.1:" + port() + "/long.html").onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(view);

        // the whole page, when the storage takes the first image but not the second
        File blocked = new File(page.getDir("UploadContentActivity", 0), "Preview1.jpg/in-the-way");
        assertTrue(blocked.mkdirs());
        page.findViewById(R.id.previewWebPage).performClick();
        final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.createImageByAllPage).performClick();
        // Polls until a dialog other than the capture choice appears, which is the failure
        // message.
        waitFor("a message", 30, new Check() {
            public boolean done() {
                return ShadowAlertDialog.getLatestAlertDialog() != choice;
            }
        });
        assertEquals(page.getString(R.string.failedToMakePreviewImage), message());
        assertFalse(offMain[0]);

        // preview again: the images are made anew, not the first one alone shown
        assertTrue(blocked.delete());
        page.findViewById(R.id.previewWebPage).performClick();
        // After the failure, preview stays on the web page and offers the choice again, rather
        // than jumping to a preview of the one image that was saved.
        assertTrue(tab(main) instanceof WebPageActivity);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.createImageByAllPage).performClick();
        waitForTab(main, WebPagePreviewActivity.class);
        assertEquals(4, ((GridView) tab(main).findViewById(R.id.grid_preview)).getAdapter().getCount());
    }

    @Test
    public void pdfSizeLimitsStopTheUpload() throws Exception {
        final PrintUploadActivity main = openWebPage();
        // Taken before any step, so the last assertion can prove that nothing reached the server.
        int stored = server.getFiles(USER).size();
        WebPageActivity page = (WebPageActivity) tab(main);
        type(page, "127.0.0.1:" + port() + "/news.html").onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded((WebView) page.findViewById(R.id.loadSpecifedUrl));
        page.findViewById(R.id.previewWebPage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.createImageByCurrentPage).performClick();
        waitForTab(main, WebPagePreviewActivity.class);

        // no page left to print
        GridView grid = (GridView) tab(main).findViewById(R.id.grid_preview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tab(main).findViewById(R.id.setNoPrinting).performClick();
        tab(main).findViewById(R.id.previewReturn).performClick();
        Activity preview = tab(main);
        // With every image marked not to print, next refuses with allPageNotPrint.
        assertEquals(preview.getString(R.string.allPageNotPrint), next(preview));

        // the page's PDF at 10 MB, then at 50 MB
        grid = (GridView) preview.findViewById(R.id.grid_preview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tab(main).findViewById(R.id.setPrinting).performClick();
        tab(main).findViewById(R.id.previewReturn).performClick();
        preview = tab(main);
        // The test grows the PDF the app wrote for the page: 10485760 bytes is 10 MiB and 52428800
        // is 50 MiB, each giving its own refusal; the first message has "1" formatted in.
        RandomAccessFile pagePdf = new RandomAccessFile(new File(preview.getFilesDir(), "WebPagePreview0.pdf"), "rw");
        pagePdf.setLength(10485760L);
        assertEquals(String.format(preview.getString(R.string.allPageMoreThenMaxOneFileSize), "1"), next(preview));
        pagePdf.setLength(52428800L);
        pagePdf.close();
        assertEquals(preview.getString(R.string.moreThenMaxTotalFileSize), next(preview));

        // Both refusals leave the preview tab current and the server's file count unchanged.
        assertTrue(tab(main) instanceof WebPagePreviewActivity);
        assertEquals(stored, server.getFiles(USER).size());
    }

    /** Taps the preview screen's next button and returns the message shown, closing it. */
    private static String next(Activity preview) throws Exception {
        // Remembered so that the wait detects a new dialog, not one left over from an earlier
        // step.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        preview.findViewById(R.id.previewWebPage).performClick();
        waitFor("a message", 20, new Check() {
            public boolean done() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != before && d.isShowing();
            }
        });
        String text = message();
        // Closed so the preview screen is in front again for the caller's next click.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text;
    }

    /** Opens tab 0 -> file upload -> URL, logged in. */
    private PrintUploadActivity openWebPage() throws Exception {
        storeLogin();
        return openWebPageLoggedIn();
    }

    static PrintUploadActivity openWebPageLoggedIn() throws Exception {
        // setup() runs the whole create-start-resume cycle. The two clicks then open the
        // file-upload option and its URL sub-option, and the assertion fails at once if the tab
        // did not switch.
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        tab(main).findViewById(R.id.optUploadFile).performClick();
        tab(main).findViewById(R.id.subOptUploadUrl).performClick();
        assertTrue(tab(main) instanceof WebPageActivity);
        return main;
    }

    /** Sends from the print settings screen, waits for the order numbers tab to list it: the file sent. */
    private NPServerStandIn.StoredFile upload(final PrintUploadActivity main) throws Exception {
        // The server is expected to append, so with 3 files stored before, it holds 4 afterwards
        // and the new one sits at index 3.
        final int stored = server.getFiles(USER).size();
        tab(main).findViewById(R.id.externalPrintSettingUpload).performClick();
        // Confirms the upload dialog raised by the send button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTab(main, OrderNumberContentActivity.class);
        List<NPServerStandIn.StoredFile> files = server.getFiles(USER);
        assertEquals(stored + 1, files.size());
        final String key = files.get(stored).getAccessKey();
        // Waits until the order numbers list shows the new file's access key, so the caller
        // inspects a finished upload.
        waitFor("the order numbers list", 10, new Check() {
            public boolean done() {
                ListView list = (ListView) tab(main).findViewById(R.id.orderNumberListview);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (key.equals(((GetFileList.FileListBean) list.getAdapter().getItem(i)).getAccessKey())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return files.get(stored);
    }

    private static void waitForTab(final PrintUploadActivity main, final Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName(), 30, new Check() {
            public boolean done() {
                // tab() idles the main looper on each poll, so pending tab switches land between
                // checks.
                return screen.isInstance(tab(main));
            }
        });
    }

    /**
     * Only sets the text; each caller chooses how to submit it.
     */
    static EditText type(Activity page, String url) {
        EditText edit = (EditText) page.findViewById(R.id.urlEdit);
        edit.setText(url);
        return edit;
    }

    /** The WebView's part: the URL the app asked for, reported shown. */
    private static String loaded(WebView view) {
        // The last URL passed to loadUrl; httpPageIsRefused sees it stay empty when nothing was
        // loaded.
        String url = shadowOf(view).getLastLoadedUrl();
        show(view, url);
        return url;
    }

    /** The WebView's part: a page shown, with the callbacks a WebView gives. */
    static void show(WebView view, String url) {
        ShadowWebView shadow = shadowOf(view);
        // Pushed before the callbacks, so getUrl and the back and forward state already include
        // the page when the app reacts.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, url);
        // Runs work the callbacks posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView's part: a tapped link answers a document, handed to the download listener. */
    private static void tapDocument(WebView view, String url) throws Exception {
        // Only the headers are read: getContentType sends the request, and the connection is
        // closed before the body is consumed.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String type = c.getContentType();
        long length = c.getContentLengthLong();
        c.disconnect();
        // The listener receives an empty user agent, no content disposition, and the server's type
        // and length, which for report.pdf are application/pdf and doc.length.
        shadowOf(view).getDownloadListener().onDownloadStart(url, "", null, type, length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity tab(PrintUploadActivity main) {
        // Idles first, so tab switches posted by earlier clicks have happened before the current
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The test's HTTPS server on loopback, serving a two-page PDF at /files/report.pdf, with a
     * new self-signed certificate that the phone's connections trust.
     */
    private static synchronized int port() throws Exception {
        // Synchronized and checked against null, so the server, key store and socket factory are
        // set up once per JVM.
        if (web == null) {
            char[] pass = "webtest".toCharArray();
            File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keyalg", "RSA", "-alias", "web", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=IP:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "webtest").redirectErrorStream(true)
                    .redirectOutput(new File(store.getPath() + ".log")).start();
            // A nonzero exit status means no key store was written, so the test stops here.
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            keys.load(new FileInputStream(store), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            // Trust is built from the same key store, so the self-signed certificate is accepted
            // by connections using this context.
            tmf.init(keys);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // HttpsURLConnections opened afterwards in this JVM use this context, tapDocument's
            // connection among them.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

            PdfDocument pdf = new PdfDocument();
            for (int i = 1; i <= 2; i++) {
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(595, 842, i).create());
                page.getCanvas().drawColor(android.graphics.Color.WHITE);
                pdf.finishPage(page);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.writeTo(out);
            pdf.close();
            doc = out.toByteArray();

            // Port 0 asks the system for a free port; backlog 0 takes the system default.
            web = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            web.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Only the document has a handler: typed pages are never fetched, because the test
            // reports them as shown itself.
            web.createContext("/files/report.pdf", new HttpHandler() {
                public void handle(HttpExchange ex) throws java.io.IOException {
                    ex.getResponseHeaders().set("Content-Type", "application/pdf");
                    // The length is known in advance, so the response carries an exact
                    // Content-Length.
                    ex.sendResponseHeaders(200, doc.length);
                    ex.getResponseBody().write(doc);
                    ex.close();
                }
            });
            web.start();
        }
        return web.getAddress().getPort();
    }
}
