/*
 * Lists the files of one folder taken from the intent's OrderNumberIntentInfo and lets the user
 * mail a plain-text notice about either the selected files or all of them. Both buttons open a
 * confirm dialog, and its "yes" handler copies the chosen beans into a new list and passes that
 * list to generateAndSentMail. generateAndSentMail drops files with ERROR or PROCESSING status,
 * builds one text block per file with createDataInfoContent, and opens a mail chooser through an
 * ACTION_SEND intent. Every attribute written into the mail is looked up by key through
 * analyzeData. The back key hands control to the hosting PrintUploadActivity instead of finishing
 * this screen.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.np.adapter.NotifyOrderNumberAdapter;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.entity.OrderNumberIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.util.DateManager;
import jp.co.beltelio.np.util.LogsUtils;

/**
 * 注文番号通知一覧画面
 *
 */
public class OrderNumberNotificationActivity extends NPActivity {

    /** 注文番号一覧functionIDが渡してくる一覧情報を保存するデータ */
    private GetFileList mGetFileList;

    /**
     * Set from the NPIntent in onCreate; onKeyDown later reads its tab host, so it must be filled
     * before any key event arrives.
     */
    private IntentInfo dataInfo = null;

    /** 注文番号通知送信ボタン */
    private Button noticeSelected;

    /** 全件通知ボタン */
    private Button noticeAllButton;

    /**
     * Created in setDisplayData; the selected-send dialog reads its current selection at the
     * moment the user confirms.
     */
    private NotifyOrderNumberAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_number_notification);

        Intent intent = getIntent();
        // The launching intent must be an NPIntent carrying an OrderNumberIntentInfo, otherwise
        // these casts throw ClassCastException.
        dataInfo = ((NPIntent) intent).getIntentInfo();
        mGetFileList = ((OrderNumberIntentInfo) dataInfo).getmGetFileList();

        // Button 注文番号通知送信
        noticeSelected = (Button) findViewById(R.id.orderNumberNotificationNotification);
        noticeSelected.setOnClickListener(new NoticeSelectedHandler(this));

        // Button 全件通知
        noticeAllButton = (Button) findViewById(R.id.orderNumberNotificationAllnotification);
        noticeAllButton.setOnClickListener(new NoticeAllHandler(this));

        // フォルダ情報表示
        TextView textview = (TextView) findViewById(R.id.orderTypeTextViewForNotification);
        // A null folder information falls back to the folderInit string resource.
        if (mGetFileList.getFolderInformation() == null) {
            textview.setText(getString(R.string.folderInit));
        } else {
            textview.setText(mGetFileList.getFolderInformation());
        }

        setDisplayData();
    }

    private void setDisplayData() {
        ListView lv = (ListView) findViewById(R.id.orderNumberNotificationListview);

        adapter = new NotifyOrderNumberAdapter(this);
        lv.setAdapter(adapter);

        // Fills the adapter with the full file list. The all-files handler reads the same list
        // from mGetFileList, not from the adapter.
        adapter.addData(mGetFileList.getFileList());
    }

    @Override
    public void deleteBtnEnabled(boolean value) {
        noticeSelected.setEnabled(value);
        // The text color follows the button's state after setEnabled: white when enabled, gray
        // when disabled.
        noticeSelected.setTextColor(noticeSelected.isEnabled() ? Color.WHITE : Color.GRAY);
    }

    /** ボトムバー「戻る」の場合 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックキーの場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key does not finish this screen; instead the host activity reloads the
            // order-number tab, and true marks the key as consumed. Other keys return false
            // without calling super.
            PrintUploadActivity printUpload = (PrintUploadActivity)dataInfo.getTabHost();
            printUpload.setTabHostTabContentForRefresh(NPConstants.INDEX_ORDER_NUMBER, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The list is changed in place through the iterator, so both dialog handlers pass a fresh copy
     * rather than the adapter's selection or mGetFileList's list. Status is compared as text, so
     * getFileStatus goes through String.valueOf first.
     */
    private void generateAndSentMail(List<GetFileList.FileListBean> list) {
        Iterator<GetFileList.FileListBean> iter = list.iterator();
        while(iter.hasNext()) {
            GetFileList.FileListBean fileListBean = iter.next();
            String status = String.valueOf(fileListBean.getFileStatus());
            // ステータス「2」「1」のファイルは通知対象に含めずに除外する
            if (NPConstants.ERROR.equals(status) || NPConstants.PROCESSING.equals(status)) {
                iter.remove();
            }
        }

        try {
            // The subject is the orderNumNotification string and the body comes from
            // generateMailBody. If every file was removed above, the body is empty and the chooser
            // still opens.
            startNoticeIntent(new String[] {""}, getString(R.string.orderNumNotification), generateMailBody(list));
        } catch (NPException e) {
            // An NPException from startNoticeIntent (no mail client) is logged and shown.
            LogsUtils.d("NPException");
            showErrorMessage(e);
        }
    }

    private String generateMailBody(List<GetFileList.FileListBean> list) {
        StringBuilder builder = new StringBuilder();

        // Blocks follow the list order, and each ends with a blank line written by
        // createDataInfoContent.
        for (GetFileList.FileListBean getFileListBean: list) {
            // The colorMode attribute is looked up once per file and passed in, because
            // createDataInfoContent may replace it with a display string.
            createDataInfoContent(analyzeData("colorMode", getFileListBean), getFileListBean, builder);
        }

        return builder.toString();
    }

    /**
     * Appends four lines for one file: the ID, the file name, the print attributes as paper size /
     * color / page count, and the end date, then a blank line. Values come from analyzeData, so a
     * missing attribute is written as empty text except where handled below.
     */
    private void createDataInfoContent(String colorMode,
                                       GetFileList.FileListBean fileListBean,
                                       StringBuilder builder) {
        // ID行
        builder.append(getString(R.string.printFileID));
        builder.append(":");
        // A file with ERROR status shows the error string in place of its printID.
        if (NPConstants.ERROR.equals(String.valueOf(fileListBean.getFileStatus()))) {
            builder.append(getString(R.string.error));
        } else {
            builder.append(analyzeData("printID", fileListBean));
        }
        builder.append("\n");
        // ファイル名
        builder.append(getString(R.string.filename));
        builder.append(":");
        builder.append(analyzeData("fileName", fileListBean));
        builder.append("\n");

        // 印刷属性
        builder.append(getString(R.string.printAtr));
        builder.append(":");
        // paperSize must be an integer string. A missing attribute gives "" from analyzeData and is
        // taken as -1, out of range like any unknown size.
        String paperValue = analyzeData("paperSize", fileListBean);
        int paper = paperValue.isEmpty() ? -1 : Integer.parseInt(paperValue);
        // Example: "7" parses to 7, is above 5 and becomes 0. A missing value becomes -1 and also
        // ends as 0, so getPrintSizeDisplay only ever receives a value from 0 to 5.
        if (paper < 0 || paper > 5) { // サイズ範囲外は0扱い
            paper = 0;
        }
        String paperSize = getPrintSizeDisplay(paper);
        builder.append(paperSize);
        builder.append(" / ");
        // When the paper size shows the same text as size 4, the color column is forced to color
        // display 1 whatever colorMode holds. The check compares display strings, not numbers.
        if (getPrintSizeDisplay(4).equals(paperSize)) {
            colorMode = getPrintColorDisplay(1);
        } else {
            // A single space, or "" when the attribute or the details are missing, is appended as it
            // is. Any other value must parse as an integer.
            if (!" ".equals(colorMode) && !colorMode.isEmpty()) {
                int printColor = Integer.parseInt(colorMode);
                // Example: "3" is outside 0 to 2 and shows as color display 0. A value such as
                // "abc" throws NumberFormatException, which is not an NPException, so the catch in
                // generateAndSentMail does not handle it.
                if (printColor < 0 || printColor > 2) { // カラーモード範囲外は0扱い
                    printColor = 0;
                }
                colorMode = getPrintColorDisplay(printColor);
            }
        }
        builder.append(colorMode);
        builder.append(" / ");

        // 枚数
        String totalPage = analyzeData("totalPage", fileListBean);
        // The page count is appended as stored and followed by the pages string; a missing value
        // leaves only the suffix.
        builder.append(totalPage);
        builder.append(getString(R.string.pages));
        builder.append("\n");

        // 終了日
        builder.append(getString(R.string.endDate));
        builder.append(":");
        String endDate = analyzeData("endDate", fileListBean);
        // The raw endDate attribute goes through DateManager.convertTime before it is written.
        endDate = DateManager.convertTime(endDate);
        builder.append(endDate);
        builder.append("\n");
        builder.append("\n");
    }

    /**
     * Returns the value of the first attribute whose key matches. Returns "" when the file has no
     * details, no attribute list or no such key.
     */
    private String analyzeData(String key, GetFileList.FileListBean getFileListBean) {
        if (getFileListBean.getmGetFileDetails() == null || getFileListBean.getmGetFileDetails().getFileAttributeList() == null) {
            return "";
        }
        List<GetFileDetails.FileAttributeListBean> attributesList = getFileListBean.getmGetFileDetails().getFileAttributeList();
        for (GetFileDetails.FileAttributeListBean fileAttribute: attributesList) {
            if (key.equals(fileAttribute.getKey())) {
                return fileAttribute.getValue();
            }
        }

        return "";
    }

    /**
     * Sends the address, subject and body as extras of an ACTION_SEND intent, wrapped in a chooser
     * titled with the chooseEmailClient string. The type is application/octet-stream even though
     * only text extras are attached.
     */
    private void startNoticeIntent(String[] address, String subject, String text) throws NPException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.chooseEmailClient)));
        } catch (ActivityNotFoundException e) {
            // When no activity can take the chooser, the failure is reported through
            // throwException with the NO_INSTALLED_EMAIL_CLIENT_ERROR message, and the caller's
            // NPException catch handles the result.
            throwException(R.string.NO_INSTALLED_EMAIL_CLIENT_ERROR);
        }
    }

    @Override
    public void initButtons(boolean b) {
        // Enables or disables both send buttons together, looking them up by id rather than
        // through the fields.
        View view = findViewById(R.id.orderNumberNotificationNotification);
        view.setEnabled(b);

        view = findViewById(R.id.orderNumberNotificationAllnotification);
        view.setEnabled(b);
    }

    /** 「注文番号通知送信」イベントを処理 */
    private class NoticeSelectedHandler extends NPOnClickListener {

        public NoticeSelectedHandler(NPActivityHandler activityHandler) {
            super(activityHandler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // 「注文番号通知の送信確認」ダイアログの表示
            AlertDialog dialog = NPDialogManager.getConfirmDialog(null, null,
                    getString(R.string.confirmNotification), OrderNumberNotificationActivity.this,
                    new NoticeSelectedDialogHandler(OrderNumberNotificationActivity.this),
                    new CancelOnDialogClickHandler(OrderNumberNotificationActivity.this));
            // The dialog stays open until the user picks yes or cancel: touches outside it are
            // ignored, and back-key handling is set by setBackKeyListenerForAlertDialog.
            setBackKeyListenerForAlertDialog(dialog);
            dialog.setCanceledOnTouchOutside(false); // ダイアログの画面外クリックを無効
            dialog.show();
        }
    }

    /** 「注文番号通知の送信確認」ダイアログ「はい」を処理 */
    private class NoticeSelectedDialogHandler extends NPOnDialogClickListener {

        public NoticeSelectedDialogHandler(NPActivityHandler activityHandler) {
            super(activityHandler);
        }

        @Override
        public void onClickHandler(DialogInterface dialog, int which) throws NPException {

            List<GetFileList.FileListBean> list = new ArrayList<GetFileList.FileListBean> ();
            // Copies the adapter's selection into a new list, so removals in generateAndSentMail
            // leave that selection unchanged. With nothing selected, the mail body is empty.
            for (GetFileList.FileListBean getFileListBean: adapter.getSelectList()) {
                list.add(getFileListBean);
            }
            generateAndSentMail(list);
        }
    }

    /** 「全件通知」ボタンを処理 */
    private class NoticeAllHandler extends NPOnClickListener {

        public NoticeAllHandler(NPActivityHandler activityHandler) {
            super(activityHandler);
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            // Follows the same confirm flow as the selected-send button, but with the
            // confirmAllNotification message and NoticeAllDialogHandler.
            AlertDialog dialog = NPDialogManager.getConfirmDialog(null, null,
                    getString(R.string.confirmAllNotification), OrderNumberNotificationActivity.this,
                    new NoticeAllDialogHandler(OrderNumberNotificationActivity.this),
                    new CancelOnDialogClickHandler(OrderNumberNotificationActivity.this));
            setBackKeyListenerForAlertDialog(dialog);
            dialog.setCanceledOnTouchOutside(false); // ダイアログの画面外クリックを無効
            dialog.show();
        }
    }

    /** 「全件通知の送信確認」ダイアログ「はい」を処理 */
    private class NoticeAllDialogHandler extends NPOnDialogClickListener {

        public NoticeAllDialogHandler(NPActivityHandler activityHandler) {
            super(activityHandler);
        }

        @Override
        public void onClickHandler(DialogInterface dialogInterface, int i) throws NPException {
            List<GetFileList.FileListBean> list = new ArrayList<GetFileList.FileListBean> ();
            // Copies from mGetFileList rather than the adapter, so every file loaded in onCreate
            // is included whatever is selected, before status filtering.
            for (GetFileList.FileListBean getFileListBean: mGetFileList.getFileList()) {
                list.add(getFileListBean);
            }
            generateAndSentMail(list);
        }
    }
}
