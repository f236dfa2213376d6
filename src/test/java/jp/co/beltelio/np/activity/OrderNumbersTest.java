/*
 * Robolectric tests for the order numbers tab of PrintUploadActivity, run against the inherited
 * shared server, each as its own new user. Files are made by upload(), which posts a multipart
 * form to core/registrationFileTask with OkHttp as that user and reads the new entry back from
 * server.getFiles. openOrderTab builds the main activity, clicks tab 1 and waits in listShown for
 * the embedded list with the expected row count. Screens opened inside the tab are reached through
 * current(), which needs main, so openOrderTab comes first. Child screens started for a result are
 * built from the started Intent, and their result is handed back to the detail with receiveResult.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.OrderNumAttributeItemInfo;
import jp.co.beltelio.np.http.NetworkConfig;
import jp.co.beltelio.np.stubserver.NPServerStandIn;
import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The order numbers tab (list, detail and attributes, secret number, delete, mail), with
 * files already on the stand-in, and the rules they rest on. Each test has its own user, so files
 * of other tests do not show.
 */
public class OrderNumbersTest extends NPAppTest {

    /**
     * A name unique to each test, so the list shows only files uploaded by that test.
     */
    private String user;
    /**
     * Set by openOrderTab; current() reads the embedded activity through it.
     */
    private PrintUploadActivity main;

    @Before
    public void ownUser() {
        // System.nanoTime makes the name differ between tests in one run.
        user = "order" + System.nanoTime();
        server.addUser(user, PASSWORD);
        // The preferences file is initialised before getInstance is used to store this user's
        // login.
        NPLocalPreferencesManager.initLocalFile(RuntimeEnvironment.getApplication());
        NPLocalPreferencesManager.getInstance().saveUserName(user);
        NPLocalPreferencesManager.getInstance().savePassword(PASSWORD);
    }

    @Test
    public void listShowsEachFileWithItsNumberErrorAndProcessingRows() throws Exception {
        // Arguments after the data are paperSize and colorMode; "1" as paper size shows as A3
        // below, and "0" shows as A4 in the detail test.
        StoredFile ready = upload("report.pdf", pdf(3), "1", "2");
        // pdf(0) has no page objects; this is the file whose row must show the error text.
        StoredFile failed = upload("broken.pdf", pdf(0), "0", "1");
        StoredFile busy = upload("late.pdf", pdf(1), "0", "1");
        // Gives the third file the status that its row, newest at position 0, shows as processing.
        server.setFileStatus(busy.getAccessKey(), 1, 0);

        // Rows come newest first, so the three uploads appear as busy, failed and ready at
        // positions 0, 1 and 2.
        OrderNumberContentActivity list = openOrderTab(3);
        // 新しい順
        assertRow(list, 2, ready.getPrintId(), "report.pdf", "3枚", "A3");
        // endDate rebuilds the expiry from the stored upload date in the screen's format.
        assertEquals("有効期限：" + endDate(ready), text(row(list, 2), R.id.orderNumberViewEndDate));
        assertEquals("エラー", text(row(list, 1), R.id.printOrderNumber));
        assertEquals("処理中", text(row(list, 0), R.id.printOrderNumber));

        final OrderNumberContentActivity shown = list;
        waitFor("the error row's dialog", 10, new Check() {
            @Override
            public boolean done() {
                click(shown, 1); // 文言が届くまでは何も出ない
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.error_detail_content) != null;
            }
        });
        View error = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.error_detail_content);
        // The dialog text must equal the server's message for the failed file's status code.
        assertEquals(NPServerStandIn.message(failed.getStatusCode()), text(error));

        upload("new.pdf", pdf(1), "0", "1");
        // Refresh reloads the list; the newly uploaded file must take position 0 of four rows.
        list.findViewById(R.id.orderNumContentRefresh).performClick();
        list = listShown(4);
        assertEquals("new.pdf", text(row(list, 0), R.id.orderNumberViewDataName));
    }

    @Test
    public void detailShowsThumbnailsAndAttributes() throws Exception {
        StoredFile file = upload("three.pdf", pdf(3), "0", "1");
        click(openOrderTab(1), 0);
        OrderNumberDetailActivity detail = detailShown();
        // The thumbnail WebView never really loads pages, so only its last requested URL and the
        // label are checked.
        WebView web = (WebView) detail.findViewById(R.id.loadSpecifedUrl);
        assertEquals("1/3", text(detail.findViewById(R.id.loadUrlLabel)));
        String first = shadowOf(web).getLastLoadedUrl();
        // The first thumbnail URL has the form /thumb/<accessKey>/1/ on the shared server's port.
        assertTrue(first, first.startsWith("http://127.0.0.1:" + server.getPort() + "/thumb/" + file.getAccessKey() + "/1/"));
        // Fetching that URL directly shows that the server serves it, which the WebView alone
        // cannot.
        assertEquals(200, get(first).code());

        // WebView は読み込まないので、読み込み完了はテストから知らせる
        shadowOf(web).getWebViewClient().onPageFinished(web, first);
        detail.findViewById(R.id.loadNextUrl).performClick();
        assertEquals("2/3", text(detail.findViewById(R.id.loadUrlLabel)));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/" + file.getAccessKey() + "/2/"));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.loadPrevUrl).performClick();
        assertEquals("1/3", text(detail.findViewById(R.id.loadUrlLabel)));

        detail.findViewById(R.id.orderNumberDetailAttribute).performClick();
        // The attribute screen is built from the Intent the detail started, as the system would
        // have done.
        OrderNumberAttributeActivity attrs = Robolectric.buildActivity(OrderNumberAttributeActivity.class, nextStarted(5)).setup().get();
        List<String> values = attributeValues(attrs);
        assertEquals("three.pdf", values.get(0));
        assertEquals(file.getPrintId(), values.get(1));
        // The third value is the secret number state, unset at upload; the fourth is the paper
        // size for "0".
        assertEquals("設定しない", values.get(2));
        assertEquals("A4", values.get(3));
        assertEquals("3枚", values.get(4));
    }

    @Test
    public void secretNumberIsSetOrClearedOnTheServerAndShownInTheDetail() throws Exception {
        upload("secret.pdf", pdf(1), "0", "1");
        click(openOrderTab(1), 0);
        OrderNumberDetailActivity detail = detailShown();
        changeSecretNumber(detail, "1234");
        // The user has a single file, so index 0 is the one just changed.
        StoredFile file = server.getFiles(user).get(0);
        assertEquals("1234", file.getSecretNumber());
        assertTrue(file.isSecretNumberSet());

        detail.findViewById(R.id.orderNumberDetailAttribute).performClick();
        Intent request = nextStarted(5);
        OrderNumberAttributeActivity attrs = Robolectric.buildActivity(OrderNumberAttributeActivity.class, request).setup().get();
        assertEquals("設定する", attributeValues(attrs).get(2));
        attrs.findViewById(R.id.BtnOKForOrderNumAttribute).performClick();
        // The attribute screen's result code is fed back to the detail before the next change, as
        // a real return would do.
        shadowOf(detail).receiveResult(request, shadowOf(attrs).getResultCode(), null);

        changeSecretNumber(detail, null);
        // The same StoredFile object read earlier is checked after clearing.
        assertEquals("", file.getSecretNumber());
        assertFalse(file.isSecretNumberSet());
    }

    @Test
    public void deleteSendsOneDeletePerCheckedFile() throws Exception {
        StoredFile keep = upload("keep.pdf", pdf(1), "0", "1");
        StoredFile a = upload("a.pdf", pdf(1), "0", "1");
        StoredFile b = upload("b.pdf", pdf(1), "0", "1");
        openOrderTab(3).findViewById(R.id.orderNumberDelete).performClick();
        DeleteContentActivity delete = (DeleteContentActivity) current();
        // Positions 0 and 1 are b and a, the two newest, so keep is the one left.
        checkRows(delete, R.id.deleteContentListView, 0, 1);
        delete.findViewById(R.id.deleteSelectedItem).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the count of ticked rows, here 2.
        assertEquals("選択した2件のファイルを削除しますか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        OrderNumberContentActivity list = listShown(1);
        assertEquals("keep.pdf", text(row(list, 0), R.id.orderNumberViewDataName));
        assertTrue(server.isDeleted(a.getAccessKey()) && server.isDeleted(b.getAccessKey()));
        assertFalse(server.isDeleted(keep.getAccessKey()));

        list.findViewById(R.id.orderNumberDelete).performClick();
        // The delete-all button needs no ticked rows; its confirmation is accepted the same way.
        current().findViewById(R.id.deleteAllItem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        listShown(0);
        assertTrue(server.isDeleted(keep.getAccessKey()));
    }

    @Test
    public void aTickedRowShownAgainStaysTickedAndATapUnticksIt() throws Exception {
        upload("a.pdf", pdf(1), "0", "1");
        openOrderTab(1).findViewById(R.id.orderNumberDelete).performClick();
        DeleteContentActivity delete = (DeleteContentActivity) current();
        // 行を押し、一覧の外へ出て戻った（作り直された）行をもう一度押す: チェックは外れ、削除は押せない
        checkRows(delete, R.id.deleteContentListView, 0, 0);
        // After two taps on the same position no row is ticked, so the delete button must be
        // disabled.
        assertFalse(delete.findViewById(R.id.deleteSelectedItem).isEnabled());
    }

    @Test
    public void mailListsTheChosenFilesInASendChooser() throws Exception {
        StoredFile first = upload("first.pdf", pdf(2), "1", "1");
        StoredFile second = upload("second.pdf", pdf(1), "0", "2");
        openOrderTab(2).findViewById(R.id.orderNumberMailnotification).performClick();
        OrderNumberNotificationActivity mail = (OrderNumberNotificationActivity) current();
        // Position 1 is first.pdf, because second.pdf was uploaded later and is listed first.
        checkRows(mail, R.id.orderNumberNotificationListview, 1);
        mail.findViewById(R.id.orderNumberNotificationNotification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String text = sentText();
        // One block per file: number, name, paper, colour and pages, expiry, then a blank line;
        // paper "1" and colour "1" read as A3 and full colour.
        assertEquals("予約番号:" + first.getPrintId() + "\nファイル名:first.pdf\n印刷設定:A3 / フルカラー / 2枚\n有効期限:"
                + endDate(first) + "\n\n", text);
        assertFalse(text.contains(second.getPrintId()));
    }

    @Test
    public void detailOfAReadyFileWithoutThumbnailsOpens() throws Exception {
        // 用意はできたが、サムネイルがまだ 1 枚もないファイル
        StoredFile bare = upload("bare.pdf", pdf(0), "0", "1");
        server.setFileStatus(bare.getAccessKey(), 0, 0);
        click(openOrderTab(1), 0);
        assertEquals("0/0", text(detailShown().findViewById(R.id.loadUrlLabel)));
    }

    @Test
    public void mailListsAFileWhoseDetailsTheBusyServerDidNotSend() throws Exception {
        upload("busy.pdf", pdf(1), "0", "1");
        // Every request under core/file/ fails with 429 while the tab opens; finally resets it
        // even if openOrderTab throws.
        server.failWith(429, "core/file/");
        try {
            openOrderTab(1);
        } finally {
            server.failWith(0, null);
        }
        // Closes the error dialog shown after the failed detail requests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        current().findViewById(R.id.orderNumberMailnotification).performClick();
        current().findViewById(R.id.orderNumberNotificationAllnotification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 詳細のない項目は空のまま、用紙は範囲外と同じく先頭の A4
        assertTrue(sentText().startsWith("予約番号:\nファイル名:\n印刷設定:A4 /  / 枚\n"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void pagingShowsFiftyRowsWithNextAndPreviousRows() throws Exception {
        // 52 files, so the list needs more than one page of 50.
        for (int i = 1; i <= 52; i++) {
            upload("f" + i + ".pdf", pdf(1), "0", "1");
        }
        // First page: 50 file rows plus one next-page row makes 51.
        OrderNumberContentActivity list = openOrderTab(51);
        assertEquals("f52.pdf", text(row(list, 0), R.id.orderNumberViewDataName));
        assertEquals("次の50件", text(row(list, 50)));

        click(list, 50);
        // Second page: a previous-page row plus f2 and f1, the two oldest, makes 3.
        list = listShown(3);
        assertEquals("前の50件", text(row(list, 0)));
        assertEquals("f2.pdf", text(row(list, 1), R.id.orderNumberViewDataName));
        assertEquals("f1.pdf", text(row(list, 2), R.id.orderNumberViewDataName));

        click(list, 0);
        assertEquals("f52.pdf", text(row(listShown(51), 0), R.id.orderNumberViewDataName));
    }

    @Test
    public void folderUsageShowsPercentAndRemainingMegabytes() throws Exception {
        // With a limit of 2048 and a file of 512 × 1024 bytes, the expected 25% and 1.5MB match a
        // limit counted in KB: 512 of 2048 KB is 25%, and 1536 KB is left.
        server.setMaxFolderSize(user, 2048);
        upload("half.pdf", pad(pdf(1), 512 * 1024), "0", "1");
        final OrderNumberContentActivity list = openOrderTab(1);
        folderText(list, "使用中：25% / 残り：1.5MB");

        // The limit 256 is below the 512 already used, and the expected text shows usage capped at
        // 100% and nothing left.
        server.setMaxFolderSize(user, 256);
        list.findViewById(R.id.orderNumContentRefresh).performClick();
        folderText(listShown(1), "使用中：100% / 残り：0MB");
    }

    @Test
    public void deleteStopsAtTheFirstError() throws Exception {
        StoredFile a = upload("a.pdf", pdf(1), "0", "1");
        StoredFile b = upload("b.pdf", pdf(1), "0", "1");
        StoredFile c = upload("c.pdf", pdf(1), "0", "1");
        openOrderTab(3).findViewById(R.id.orderNumberDelete).performClick();
        DeleteContentActivity delete = (DeleteContentActivity) current();
        // All three rows are ticked: c, b and a, in list order.
        checkRows(delete, R.id.deleteContentListView, 0, 1, 2);
        // 確認の前に、別の端末が b を消していた
        assertEquals(200, send("DELETE", "core/file/" + b.getAccessKey(), null).code());
        delete.findViewById(R.id.deleteSelectedItem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final String message = NPServerStandIn.message(NPServerStandIn.ERR_NO_FILE);
        waitFor("the error", 10, new Check() {
            @Override
            public boolean done() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Waits until a showing dialog carries the server's no-file message.
                return d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // 行は新しい順（c, b, a）、削除は選んだ順の逆（a から）: a は消え、b で止まり、c は残る
        assertTrue(server.isDeleted(a.getAccessKey()));
        assertFalse(server.isDeleted(c.getAccessKey()));
        // After the error the delete screen stays current instead of going back to the list.
        assertTrue(current() instanceof DeleteContentActivity);
    }

    @Test
    public void onlyReadyFilesCanBeChosenForMail() throws Exception {
        StoredFile ready = upload("ready.pdf", pdf(1), "0", "1");
        upload("broken.pdf", pdf(0), "0", "1");
        StoredFile busy = upload("busy.pdf", pdf(1), "0", "1");
        server.setFileStatus(busy.getAccessKey(), 1, 0);
        openOrderTab(3).findViewById(R.id.orderNumberMailnotification).performClick();
        OrderNumberNotificationActivity mail = (OrderNumberNotificationActivity) current();
        // 処理中とエラーの行は押しても選ばれない
        checkRows(mail, R.id.orderNumberNotificationListview, 0, 1);
        mail.findViewById(R.id.orderNumberNotificationNotification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the rows for the error and processing files were tapped, so nothing is chosen and
        // the sent text is empty.
        assertEquals("", sentText());

        mail.findViewById(R.id.orderNumberNotificationAllnotification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String text = sentText();
        // Choosing all still lists only the ready file.
        assertTrue(text, text.startsWith("予約番号:" + ready.getPrintId() + "\nファイル名:ready.pdf\n"));
        assertFalse(text, text.contains("busy.pdf") || text.contains("broken.pdf"));
    }

    // ---------------------------------------------------------------- helpers

    /** 利用者の画面: 主画面を開き、タブ 1 を押し、一覧が行数分出るまで待つ。 */
    private OrderNumberContentActivity openOrderTab(int rows) throws Exception {
        // A new main activity is built on each call and replaces the field, so current() follows
        // the latest one.
        main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        return listShown(rows);
    }

    private OrderNumberContentActivity listShown(final int rows) throws Exception {
        waitFor("the order list with " + rows + " rows", 20, new Check() {
            @Override
            public boolean done() {
                Activity a = current();
                // The list counts as shown only while its dialog field is null and its adapter has
                // exactly the expected count; a matching count alone could come before loading
                // ends.
                return a instanceof OrderNumberContentActivity && ((OrderNumberContentActivity) a).dialog == null
                        && adapter(a, R.id.orderNumberListview).getCount() == rows;
            }
        });
        // Read again after the wait, because the embedded activity can be replaced while the tab
        // reloads.
        return (OrderNumberContentActivity) current();
    }

    private OrderNumberDetailActivity detailShown() throws Exception {
        waitFor("the detail", 10, new Check() {
            @Override
            public boolean done() {
                return current() instanceof OrderNumberDetailActivity;
            }
        });
        return (OrderNumberDetailActivity) current();
    }

    private void folderText(final Activity list, final String expected) throws Exception {
        waitFor("folder usage " + expected, 10, new Check() {
            @Override
            public boolean done() {
                // Waits for an exact match, because the usage text is filled in only after the
                // server answers.
                return expected.equals(text(list.findViewById(R.id.orderNumFolderUseInformation)));
            }
        });
    }

    /** 暗証番号の変更画面で番号を入れる（null なら外す）、OK、結果を詳細へ返す。 */
    private void changeSecretNumber(OrderNumberDetailActivity detail, String number) throws Exception {
        detail.findViewById(R.id.orderNumberDetailPrintsettingChange).performClick();
        Intent request = nextStarted(5);
        // The change screen is built from the Intent the detail started, so its result has to be
        // delivered by hand at the end.
        final OrderNumSettingChangeActivity change = Robolectric.buildActivity(OrderNumSettingChangeActivity.class, request).setup().get();
        change.findViewById(R.id.orderNumPasswordChange).performClick();
        if (number != null) {
            // With a number, the click opens an input dialog that takes the number and its OK;
            // with null, the click alone must leave the row at 設定しない, as the assertion requires.
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) input.findViewById(R.id.inputPassword)).setText(number);
            input.findViewById(R.id.passwordOkButton).performClick();
        }
        assertEquals(number != null ? "設定する" : "設定しない", text(change.findViewById(R.id.orderNumTextTextData_11_11)));
        change.findViewById(R.id.BtnOKForOrderNumSettingChange).performClick();
        // The result is read only once the change screen is finishing, after its server call is
        // done.
        waitFor("the change to finish", 10, new Check() {
            @Override
            public boolean done() {
                return change.isFinishing();
            }
        });
        shadowOf(detail).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
    }

    private Activity current() {
        // Only valid after openOrderTab has set main; it returns the activity shown inside the
        // tab.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private static ListAdapter adapter(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter();
    }

    private static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.orderNumberListview);
        // getView is given a null convertView, so every call inflates a fresh row; changes to the
        // returned view do not touch the list's own rows.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void click(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.orderNumberListview);
        // The position is passed as both position and id.
        lv.performItemClick(row(list, position), position, position);
    }

    /** 行そのものを押してチェックを付ける。 */
    private static void checkRows(Activity screen, int listId, int... positions) {
        ListView lv = (ListView) screen.findViewById(listId);
        for (int p : positions) {
            // Each tap goes to a freshly made row view, so tapping a position twice reaches two
            // different view objects.
            lv.getAdapter().getView(p, null, lv).performClick();
        }
    }

    private static void assertRow(Activity list, int position, String number, String name, String pages, String size) {
        View row = row(list, position);
        assertEquals(number, text(row, R.id.printOrderNumber));
        assertEquals(name, text(row, R.id.orderNumberViewDataName));
        assertEquals(pages, text(row, R.id.orderNumberViewAmount));
        assertEquals(size, text(row, R.id.orderNumberViewSize));
    }

    private static List<String> attributeValues(OrderNumberAttributeActivity attrs) {
        ListAdapter a = adapter(attrs, R.id.ordNumAttibuteList);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Values are read in adapter order as OrderNumAttributeItemInfo items: name, number,
            // secret state, paper, pages.
            values.add(((OrderNumAttributeItemInfo) a.getItem(i)).getValue());
        }
        return values;
    }

    /** 送信の選択画面に渡された本文。 */
    private static String sentText() throws Exception {
        // The chooser is read from the started intents and must wrap an ACTION_SEND intent, whose
        // EXTRA_TEXT is returned.
        Intent chooser = nextStarted(5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** 代役の保存期限（登録から7日）を画面の書式で。 */
    private static String endDate(StoredFile f) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
        // Upload date plus 7 × 86,400,000 ms, that is 604,800,000 ms, then written as yyyy/MM/dd
        // HH:mm:ss.
        Date end = new Date(in.parse(f.getUploadDate()).getTime() + 7 * 86400000L);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(end);
    }

    private static byte[] pdf(int pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < pages; i++) {
            // Page objects are numbered from 3 upward, one per page, each naming object 2 as its
            // parent; with 0 pages only the header and %%EOF remain.
            sb.append(i + 3).append(" 0 obj <</Type /Page /Parent 2 0 R>> endobj\n");
        }
        return sb.append("%%EOF\n").toString().getBytes();
    }

    private static byte[] pad(byte[] data, int length) {
        // Arrays.copyOf fills the added length with zero bytes, giving a file of the wanted size.
        return java.util.Arrays.copyOf(data, length);
    }

    /** アプリと同じ形で、代役の登録 API にファイルを送る（アップロード済みのファイルを作る）。 */
    private StoredFile upload(String name, byte[] data, String paperSize, String colorMode) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("charType", "0").addFormDataPart("paperSize", paperSize)
                .addFormDataPart("colorMode", colorMode).addFormDataPart("setSecretNumber", "false")
                .addFormDataPart("secretNumber", "").addFormDataPart("fileName", name)
                .addFormDataPart("fileBody", name, RequestBody.create(MediaType.parse("application/pdf"), data))
                .build();
        assertEquals(200, send("POST", "core/registrationFileTask", body).code());
        List<StoredFile> files = server.getFiles(user);
        // The new file is taken as the last element of the user's list read right after the post.
        return files.get(files.size() - 1);
    }

    private Response send(String method, String path, RequestBody body) throws Exception {
        // The X-NPS-Authorization header is the Base64 of the UTF-8 bytes that
        // NetworkConfig.xNpsAuthorization builds for this user.
        String auth = java.util.Base64.getEncoder().encodeToString(
                NetworkConfig.xNpsAuthorization(user, PASSWORD).getBytes("UTF-8"));
        Request request = new Request.Builder().url(server.getBaseUrl() + path)
                .header("X-NPS-Authorization", auth).method(method, body).build();
        Response response = new OkHttpClient().newCall(request).execute();
        // The response is closed before it is returned, so callers use only its status code.
        response.close();
        return response;
    }

    private static Response get(String url) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        response.close();
        return response;
    }
}
