/*
 * Shows one page of order-number files inside a tab of the parent PrintUploadActivity, and lets
 * the user page through them, open a file, or report its error. getFileList loads a page into a
 * cache object on dataInfo. It then fires one detail request per file and a folder-usage request.
 * Each detail completion bumps a counter on the cache, and once the counter equals the page size,
 * setDisplayDataRecovery promotes the cache to the displayed list and rebuilds the adapter with
 * synthetic paging rows. Button state and item clicks read the displayed list, while loads write
 * to the cache, so the old page stays visible until a new one is complete.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.beltelio.np.adapter.OrderNumberAdapter;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.FolderInformation;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.entity.GetFileList.FileListBean;
import jp.co.beltelio.np.entity.GetFileThumbnail;
import jp.co.beltelio.np.entity.OrderNumberIntentInfo;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnItemClickListener;
import jp.co.beltelio.np.util.DateManager;

public class OrderNumberContentActivity extends NPActivity {

    /**
     * Shared with the detail, notification and delete screens through their intents; it holds both
     * the displayed list (getmGetFileList) and the in-flight page (getmGetFileListCache).
     */
    private OrderNumberIntentInfo dataInfo;

    /** 親画面 */
    private PrintUploadActivity printUpload;

    public AlertDialog dialog = null;
    public AlertDialog dialogError = null;
    /**
     * Set by any detail request that answers 429 during a page load, reset before that load's
     * detail requests start, and read once all of them have completed to decide whether to show
     * the busy dialog.
     */
    private boolean requestError429 = false;

    private TextView orderNumFolderUseInformation;

    private ListView listView;
    private OrderNumberAdapter orderAdapter;

    /**
     * STARTPAGE is a record offset, not a page index: paging moves the offset by PAGECOUNT.
     * REQUESTPAGECOUNT asks for one row more than is shown, so the extra row signals that a next
     * page exists.
     */
    private final int STARTPAGE = 0;
    private final int PAGECOUNT = 50;
    private final int REQUESTPAGECOUNT = 51;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.order_number_content, null));

        // 引継ぎデータ取得
        dataInfo = (OrderNumberIntentInfo) ((NPIntent)getIntent()).getIntentInfo();
        // The tab host carried in the intent info must be a PrintUploadActivity; this view
        // registers with it here and unregisters in onDestroy.
        printUpload = (PrintUploadActivity)dataInfo.getTabHost();
        printUpload.addTabView(this);

        // 右ボタン
        Button buutonDelete = findViewById(R.id.orderNumberDelete);
        buutonDelete.setOnClickListener(new DeleteOnClickHandler(this));

        // 左ボタン
        Button buutonNotification = findViewById(R.id.orderNumberMailnotification);
        buutonNotification.setOnClickListener(new NotificationOnClickHandler(this));

        // 一覧.
        listView = findViewById(R.id.orderNumberListview);
        listView.setOnItemClickListener(new OrderNumberOnItemClickHandler(this));

        orderAdapter =  new OrderNumberAdapter(this);
        listView.setAdapter(orderAdapter);

        // 更新ボタン
        Button refresh = findViewById(R.id.orderNumContentRefresh);
        refresh.setOnClickListener(new NPOnClickListener(this) {
            @Override
            public void onClickHandler(View v) throws NPException {
                // Refresh always reloads from the first offset, dropping the current paging
                // position.
                getFileList(STARTPAGE);
            }
        });

        //フォルダマーク
        orderNumFolderUseInformation = findViewById(R.id.orderNumFolderUseInformation);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The extra is read and then removed, so a forced reload happens on one resume only; later
        // resumes reuse the loaded data.
        boolean forceRefresh = intent.getBooleanExtra("ForceRefresh", false);
        // 一度処理したら消しておく
        intent.removeExtra("ForceRefresh");

        initDisplayData(forceRefresh);
    }

    /**
     * Runs when a normal file is tapped: it refetches details, then getThumbnailURLList fetches
     * the thumbnail and navigates. Either failure shows an error, and buttons are re-enabled when
     * the request ends.
     */
    public void getFileDetails(final FileListBean item) {
        WebApi.getFileDetails(this, new HttpResponseHandler<GetFileDetails>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetFileDetails> data) {
                if (data.getResultBody() != null) {
                    getThumbnailURLList(item, data.getResultBody());
                } else {
                    showErrorMessage(getString(R.string.OTHER_ERROR));
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                showErrorMessage(errorMessage);
            }

            @Override
            public void onComplete() {
                initButtons(true);
            }
        }, item.getAccessKey());
    }

    /**
     * On success, attaches the thumbnail and the given details to the item and stores the item in
     * dataInfo. It then replaces this tab's content with the detail screen using the same
     * dataInfo.
     */
    public void getThumbnailURLList(final FileListBean item, final GetFileDetails mGetFileDetails) {
        WebApi.getThumbnail(this, new HttpResponseHandler<GetFileThumbnail>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetFileThumbnail> data) {
                if (data.getResultBody() != null) {
                    // 内容詳細へ
                    NPIntent intent = new NPIntent(printUpload, OrderNumberDetailActivity.class);
                    item.setmGetFileThumbnail(data.getResultBody());
                    item.setmGetFileDetails(mGetFileDetails);
                    dataInfo.setmFileListBean(item);
                    intent.setIntentInfo(dataInfo);
                    printUpload.setTabHostTabContent(NPConstants.INDEX_ORDER_NUMBER, intent);
                } else {
                    showErrorMessage(getString(R.string.OTHER_ERROR));
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                showErrorMessage(errorMessage);
            }

            @Override
            public void onComplete() {
                initButtons(true);
            }
        }, item.getAccessKey());
    }

    @Override
    public void initButtons(boolean flg) {
        initButtonStatus(flg);

        // 更新ボタン
        View refreshButton = findViewById(R.id.orderNumContentRefresh);
        refreshButton.setEnabled(flg);
    }

    /**
     * ボタン制御
     * */
    private void initButtonStatus(boolean flg) {

        // 右ボタン
        Button buttonDelete = findViewById(R.id.orderNumberDelete);

        // 左ボタン
        Button buutonNotification = findViewById(R.id.orderNumberMailnotification);

        // Reads the displayed list, not the cache, so during a load the state reflects the page
        // still on screen. An empty list disables both buttons even when flg is true; a list with
        // no NORMAL file disables only notification.
        if (dataInfo.getmGetFileList().getFileList().isEmpty()) {//一覧０件
            buttonDelete.setEnabled(false);
            buutonNotification.setEnabled(false);
            buttonDelete.setTextColor(Color.GRAY);
            buutonNotification.setTextColor(Color.GRAY);
        } else if (!isNormalPrintFileExist()) {//取得成功ファイルがない。
            buutonNotification.setEnabled(false);
            buutonNotification.setTextColor(Color.GRAY);
            buttonDelete.setEnabled(flg);
            buttonDelete.setTextColor(Color.WHITE);
        } else {//ボタン全て有効
            buttonDelete.setEnabled(flg);
            buutonNotification.setEnabled(flg);
            buttonDelete.setTextColor(Color.WHITE);
            buutonNotification.setTextColor(Color.WHITE);
        }
    }

    /**
     * 取得成功ファイル有無をチェックする。
     * */
    private boolean isNormalPrintFileExist() {

        for (FileListBean item : dataInfo.getmGetFileList().getFileList()) {
            // The status is turned into a string with String.valueOf before comparison with the
            // NORMAL constant.
            if(NPConstants.NORMAL.equals(String.valueOf(item.getFileStatus()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 時間を比較
     * */
    private boolean compareDate(String date, String dist) {

        // Returns true only when date parses as yyyyMMddHHmm and is later than dist. An empty or
        // unparseable date gives false; an empty or unparseable dist with a valid date gives true.
        if(isEmpty(date)) {
            return false;
        }

        if (isEmpty(dist)) {
            return true;
        }

        Date d = DateManager.getDate(date, "yyyyMMddHHmm");

        if (d == null) {
            return false;
        }

        Date o = DateManager.getDate(dist, "yyyyMMddHHmm");

        if (o == null) {
            return true;
        }

        return d.after(o);
    }

    /**
     * 取得成功ファイル一覧一覧取得 API呼び出し
     */
    public void getFileList(final int start){
        // Buttons stay disabled while the page loads; each callback's onComplete turns them back
        // on.
        initButtons(false);
        HttpResponseHandler<GetFileList> getFileListCallback  = new HttpResponseHandler<GetFileList>() {

            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetFileList> data) {
                // A response with no body closes the loading dialog and leaves the displayed list
                // untouched.
                if (data.getResultBody() == null) {
                    dismissLoadDialog();
                    showErrorMessage(getString(R.string.OTHER_ERROR));
                    return;
                }

                // The response goes into the cache, and start records the offset it was fetched
                // from, which item clicks later use to compute previous and next offsets.
                dataInfo.setmGetFileListCache(data.getResultBody());
                dataInfo.getmGetFileListCache().setCurrentPageNumber(start);
                //フォルダ使用容量情報取得
                getFolderInformation();

                initFirstPage();

                // Example: 51 rows returned gives 51 % 50 == 1, so a next page exists and the 51st
                // row is removed, leaving 50. A count of 50 or fewer gives no next page.
                dataInfo.getmGetFileListCache().setHasNextPage(isNextPageData(dataInfo.getmGetFileListCache().getFileList().size()));

                if (dataInfo.getmGetFileListCache().isHasNextPage()) {
                    dataInfo.getmGetFileListCache().getFileList().remove(dataInfo.getmGetFileListCache().getFileList().size() - 1);
                }

                // With no rows there are no detail requests to finish, so display is attempted at
                // once; setDisplayData still proceeds only if the cache's detail count equals
                // zero.
                if (dataInfo.getmGetFileListCache().getFileList().size() == 0) {
                    setDisplayData();
                } else {
                    // 取得成功ファイル詳細取得。
                    requestError429 = false;
                    // Every row, NORMAL or ERROR, gets a detail request, and the counter in
                    // getFileListDetails counts one completion per row.
                    for (FileListBean item : dataInfo.getmGetFileListCache().getFileList()) {
                        getFileListDetails(item);
                        // The error text request runs alongside the detail request and is not
                        // counted, so the list can be shown before an error message arrives.
                        if (NPConstants.ERROR.equals(String.valueOf(item.getFileStatus()))) {
                            getErrorMessage(item);   // 每一个文件的异常情报取得
                        }
                    }
                }
                getInformation(OrderNumberContentActivity.this);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                dismissLoadDialog();
                showErrorMessage(errorMessage);
            }

            @Override
            public void onComplete() {
                initButtons(true);
            }
        };

        showLoadDialog();
        // Requests REQUESTPAGECOUNT rows starting at record offset start.
        WebApi.getFileList(this, getFileListCallback, start, REQUESTPAGECOUNT);
    }

    /**
     * 取得成功ファイル詳細取得
     */
    public void getFileListDetails(final FileListBean item) {
        WebApi.getFileDetails(this, new HttpResponseHandler<GetFileDetails>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetFileDetails> data) {
                if (data.getResultBody() != null) {
                    item.setmGetFileDetails(data.getResultBody());
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // Only 429 is remembered. Any failure leaves the item without details, and a
                // NORMAL row without details ignores taps.
                if (statusCode == NPConstants.HTTP_RESPONSE_429_ERROR) {
                    requestError429 = true;
                }
            }

            @Override
            public void onComplete() {
                // onComplete runs after both success and failure, so the counter still reaches the
                // row count when requests fail. Each completion calls setDisplayData, which
                // proceeds only on the last one.
                dataInfo.getmGetFileListCache().setGetFileDetailsCount(dataInfo.getmGetFileListCache().getGetFileDetailsCount() + 1);
                initButtons(true);
                setDisplayData();
            }

        }, item.getAccessKey());
    }

    /**
     * 出力管理サーバーエラー情報取得
     */
    public void getErrorMessage(final FileListBean item){
        // The lookup is keyed by the item's status code, and the message is taken from the onError
        // text; a successful response leaves the item unchanged.
        WebApi.getErrorMessage(this, new HttpResponseHandler<GetFileDetails>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetFileDetails> data) {
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                item.setErrorMessage(errorMessage);
            }

            @Override
            public void onComplete() {
            }
        }, item.getFileStatusCode());
    }
    
    /**
     * フォルダ使用容量情報取得 API呼び出し
     */
    public void getFolderInformation(){
        WebApi.getFolderInformation(this, new HttpResponseHandler<FolderInformation>(){
            @Override
            public void onSuccess(int statusCode, BaseResponseData<FolderInformation> data) {
                if (data.getResultBody() != null) {
                    // Stored on the cache so the text travels with it when the cache becomes the
                    // displayed list.
                    dataInfo.getmGetFileListCache().setFolderInformation(getFolderInformation(data.getResultBody().getUsedFolderSize()
                        ,data.getResultBody().getMaxFolderSize()));
                    orderNumFolderUseInformation.setText(dataInfo.getmGetFileListCache().getFolderInformation());
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
            }

            @Override
            public void onComplete() {
                initButtons(true);
            }
        });
    }
    private void initDisplayData(boolean forceRefresh) {
        // Loads from offset zero when forced or when nothing has been displayed yet; otherwise
        // redraws the data already held.
        if (forceRefresh || dataInfo.getmGetFileList().getFileList().isEmpty()) {
            getFileList(STARTPAGE);
        } else {
            setDisplayDataRecovery();
        }
    }

    private void setDisplayData() {

        // Display waits until every detail request of the cached page has completed.
        if (dataInfo.getmGetFileListCache().getFileList().size() == dataInfo.getmGetFileListCache().getGetFileDetailsCount()) {
            if (requestError429) {
                // The busy dialog is shown once per finished load, not once per failed request.
                showDialog();
            }
            setDisplayDataRecovery();
        }
    }

    // 「アクセスが集中しています。」を表示する。
    private void showDialog() {
        // A new busy dialog is created only while the activity is not finishing, and only if none
        // exists or the previous one is closed. This prevents stacked dialogs.
        if (!isFinishing() && (dialogError == null || !dialogError.isShowing()))  {
            dialogError = NPDialogManager.getErrorDialog(null, null, this.getString(R.string.ACCESS_CONCENTRATED), this.getContext(), null);
            dialogError.show();
        }
    }

    private void setDisplayDataRecovery() {

        // When called from a resume while a load is still incomplete, the cache is not promoted
        // and the previously displayed list is redrawn.
        if (dataInfo.getmGetFileListCache().getFileList().size() == dataInfo.getmGetFileListCache().getGetFileDetailsCount()) {
            dataInfo.setmGetFileList(dataInfo.getmGetFileListCache());
        }

        if (dataInfo.getmGetFileList().getFolderInformation() == null) {
            // With no folder usage yet, the initial placeholder text is shown.
            orderNumFolderUseInformation.setText(this.getString(R.string.folderInit));
        } else {
            orderNumFolderUseInformation.setText(dataInfo.getmGetFileList().getFolderInformation());
        }

        dismissLoadDialog();

        // Paging rows are added to a copy, so the stored list holds only real files.
        List<FileListBean> temp = new ArrayList<FileListBean>();

        temp.addAll(dataInfo.getmGetFileList().getFileList());

        // hasUpPage is true whenever the offset is above zero, so a previous row is placed first
        // in the list.
        if (dataInfo.getmGetFileList().isHasUpPage()) {
            FileListBean changePageItem = new FileListBean();
            changePageItem.setChangePage(true);
            changePageItem.setChangePageMessage(this.getString(R.string.previousFiftyRecord));
            temp.add(0, changePageItem);
        }

        // The next row goes last, which is where the click handler looks for it.
        if (dataInfo.getmGetFileList().isHasNextPage()) {
            FileListBean changePageItem = new FileListBean();
            changePageItem.setChangePage(true);
            changePageItem.setChangePageMessage(this.getString(R.string.nextFiftyRecord));
            temp.add(changePageItem);
        }

        orderAdapter.addData(temp);
        listView.setSelection(0);

        initButtons(true);
    }

    private boolean isNextPageData(int size) {

        // Size 1 is excluded explicitly, because 1 % 50 is also 1 and would otherwise report a
        // next page for a single file.
        if (size == 0 || size == 1) {
            return false;
        }

        return size % PAGECOUNT == 1;
    }

    private void initFirstPage() {

        // Example: offset 50 gives a previous-page row; offset 0 gives none.
        if (dataInfo.getmGetFileListCache().getCurrentPageNumber() > 0) {
            dataInfo.getmGetFileListCache().setHasUpPage(true);
        } else {
            dataInfo.getmGetFileListCache().setHasUpPage(false);
        }
    }

    /**
     * フォルダ使用容量表示文字列を取得
     * */
    private String getFolderInformation(Double usedFolderSize, Double maxFolderSize){
    	String usedFolderPercentage = "--";
    	String remainFolderSize = "--.-";

        // A maximum of zero or less keeps the "--" placeholders. When used exceeds max, the values
        // are clamped to 100 and 0.
        if(maxFolderSize > 0) {

            if(usedFolderSize > maxFolderSize) {
                usedFolderPercentage = "100";
                remainFolderSize = "0";
            } else {
                // Example: used 1536, max 4096 gives remaining (2560 / 1024 * 10) = 25 truncated
                // to 25, then 25 * 1.0 / 10 = 2.5, and a percentage of 37.5 truncated to 37.
                remainFolderSize = String.valueOf(((int)((maxFolderSize - usedFolderSize) /1024 * 10))*1.0/10);
                usedFolderPercentage = String.valueOf((int)(usedFolderSize / maxFolderSize * 100));
            }
        }

        return getString(R.string.folderUsed) + usedFolderPercentage +  "%" + " / " +
                getString(R.string.folderRemain) + remainFolderSize + getString(R.string.MB);
    }
    /**
     * 读取对话框关闭
     */
    private void dismissLoadDialog() {
        // The field is cleared even when the dialog is not dismissed, so the next showLoadDialog
        // builds a fresh one.
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * 读取对话框表示
     */
    private void showLoadDialog() {
        // At most one loading dialog exists; calls while one is held do nothing.
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(getViewFromXml(R.layout.connect_server_dialog_content));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back on the loading dialog cancels all web requests through WebApi.disposeAll,
                // closes the dialog and re-enables the buttons. It returns false, so the key event
                // is not marked as consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    WebApi.disposeAll();
                    dismissLoadDialog();
                    initButtons(true);
                }
                return false;
            }
        });
        dialog.show();

        NPDialogManager.rememberDialog(dialog);
    }

    /**
     * 終了
     */
    // 端末のバック作動
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls exitApplication and consumes the event instead of returning to a
        // previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApplication();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the parent tab host that was joined in onCreate.
        printUpload.removeTabView(this);
        super.onDestroy();
    }

    /**
     * 通知ボタン 事件处理
     * */
    class NotificationOnClickHandler extends NPOnClickListener {
        public NotificationOnClickHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View view) throws NPException {

            // Passes the shared dataInfo, so the notification screen sees the currently displayed
            // list.
            NPIntent intent = new NPIntent(printUpload, OrderNumberNotificationActivity.class);
            intent.setIntentInfo(dataInfo);

            printUpload.setTabHostTabContent(NPConstants.INDEX_ORDER_NUMBER, intent);
        }
    }

    /**
     * 削除ボタン 事件处理
     * */
    class DeleteOnClickHandler extends NPOnClickListener {

        public DeleteOnClickHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickHandler(View view) throws NPException {

            // Passes the same dataInfo to the delete screen, which replaces this tab's content.
            NPIntent intent = new NPIntent(printUpload, DeleteContentActivity.class);
            intent.setIntentInfo(dataInfo);

            printUpload.setTabHostTabContent(NPConstants.INDEX_ORDER_NUMBER, intent);
        }
    }

    /**
     * 一覧列表击事件
     */
    class OrderNumberOnItemClickHandler extends NPOnItemClickListener {
        public OrderNumberOnItemClickHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onItemClickHandler(AdapterView<?> parent, View view, int position, long id)
                throws NPException {

            FileListBean item;
            // A paging row at position 0 is the previous row: for example, offset 50 reloads
            // offset 0. A paging row in the last position is the next row: offset 0 loads offset
            // 50.
            if (position == 0 && orderAdapter != null && orderAdapter.getItem(0).isChangePage()) {
                getFileList(dataInfo.getmGetFileList().getCurrentPageNumber() - PAGECOUNT);
                return;
            } else if (orderAdapter != null && position == orderAdapter.getAllListInfo().size() - 1 && orderAdapter.getItem(position).isChangePage()) {
                getFileList(dataInfo.getmGetFileList().getCurrentPageNumber() + PAGECOUNT);
                return;
            }

            // NORMAL rows open only when their details arrived during the page load. The details
            // are then fetched again before the thumbnail and navigation.
            if (NPConstants.NORMAL.equals(String.valueOf(orderAdapter.getItem(position).getFileStatus()))) {

                item = orderAdapter.getItem(position);
                if (item.getmGetFileDetails() == null) {
                    return;
                }

                getFileDetails(orderAdapter.getItem(position));

            } else if (NPConstants.ERROR.equals(String.valueOf(orderAdapter.getItem(position).getFileStatus()))) {

                // ERROR rows show the dialog only once their error text has been fetched; until
                // then a tap does nothing.
                if (orderAdapter.getItem(position).getErrorMessage() != null) {

                    showErrorMessageDialog(getString(R.string.orderNumberErrorTitle), getString(R.string.orderNumberErrorNumber), orderAdapter.getItem(position).getErrorMessage());
                }
            }
        }
    }
}
