/*
 * Hosts the upload, order-number and support tabs in a TabHost, and backs each tab with an
 * NPIntent that launches a child activity. The tabSpecs and tabIntent arrays are indexed by the
 * NPConstants tab indexes, and initTabHost must fill them before any other method reads them. Tab
 * clicks go to TabOnClickListener, which passes a PrintUploadHandler to the current child's
 * showGivingUpAlert; when that handler gets a message, it calls refreshTabContent. The
 * setTabHostTabContent methods clear the content view, hide the tab bar for the two web
 * pseudo-indexes by remapping them onto a real tab, and reselect the target through a detour tab
 * so its content is rebuilt. Storage permission requests are answered through a stored
 * RequestPermissionsResultListener, with a dialog that opens the app's system settings page as the
 * fallback.
 */
package jp.co.beltelio.np.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.OrderNumberIntentInfo;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.listener.RequestPermissionsResultListener;

/**
 * 説明     : Print/upload画面<br>
 */
public class PrintUploadActivity extends NPTabActivity {

    /////////////////////////////////////////////////////////////////////////
    // privateメンバ変数の宣言
    /////////////////////////////////////////////////////////////////////////

    /**
     * タブ構成要素
     */
    private TabHost.TabSpec[] tabSpecs = null;

    /** 各タブのインテント */
    private NPIntent[] tabIntent = null;

    /** 発注番号の桁位 */
    private final int PSW_LENGTH = 4;

    /** 現在選択されているタブ */
    private int currentIndex;

    /** 権限取得監視 */
    private RequestPermissionsResultListener mCallBackResult = null;

    /** "Don't ask again" チェックボックス */
    private boolean isCheckBox = false;

    /////////////////////////////////////////////////////////////////////////
    // publicメソッド
    /////////////////////////////////////////////////////////////////////////
    /**
     * 画面再描画
     *
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra yields 0, and only a positive index triggers a rebuild, so a new intent
        // with no index or with index 0 leaves the shown tab as it is.
        int selectedViewIndex = intent.getIntExtra("tabSpecsIndex", 0);
        if (selectedViewIndex > 0) {
            // タブを非表示にする
            removeTabView();

            // 滞留していたダイアログを破棄
            NPDialogManager.dismissAllDialog();
            // Dialogs left over from the previous content are dismissed and dropped before the tab
            // is rebuilt.
            NPDialogManager.clearDialog();
            // The refresh is always forced here; web pseudo-indexes are remapped inside
            // setTabHostTabContentForRefresh.
            setTabHostTabContentForRefresh(selectedViewIndex, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNoTitle calls requestWindowFeature, which Android requires before setContentView, so
        // these two calls must stay in this order.
        setNoTitle();
        setContentView(R.layout.print_upload);
        // initTabHost creates tabIntent, so it must run before the ForceRefresh lookup below.
        initTabHost();

        int selectedViewIndex = getIntent().getIntExtra("tabSpecsIndex", 0);
        // Only the order-number index is treated specially; any other value, including the default
        // 0, opens the upload tab and marks it as the first tab in NPApp.
        if (selectedViewIndex == NPConstants.INDEX_ORDER_NUMBER) {
            // 発注番号画面を強制的にリフレッシュする
            tabIntent[NPConstants.INDEX_ORDER_NUMBER].putExtra("ForceRefresh", true);
            // 発注番号画面へ
            setCurrentTab(NPConstants.INDEX_ORDER_NUMBER);
        } else {
            // アップロード画面へ
            setCurrentTab(NPConstants.INDEX_UPLOAD);
            // タブを戻るボタン処理フラグ
            ((NPApp) getApplication()).setFirstTab(true);
        }

        // 暗号化済みの設定番号を保存し直す
        existPswEncrypt();
    }

    /**
     * タブホストを初期化する
     */
    private void initTabHost() {
        // Both arrays are sized by TAB_SIZE and filled at the NPConstants indexes, so every index
        // passed to createTab must be below TAB_SIZE.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabSpecs = new TabHost.TabSpec[NPConstants.TAB_SIZE];
        tabIntent = new NPIntent[NPConstants.TAB_SIZE];
        // タブ画面にアイコンを表示
        createTab(tabHost, NPConstants.INDEX_UPLOAD, R.drawable.ic_menu_home, R.string.uploadContentTitle1);
        createTab(tabHost, NPConstants.INDEX_ORDER_NUMBER, R.drawable.ic_menu_slideshow, R.string.orderNumber);
        createTab(tabHost, NPConstants.INDEX_SUPPORT, R.drawable.ic_menu_info_details, R.string.printSupport);
        // タブホストに各画面を表示
        NPIntent upload = new NPIntent(this, MenuContentActivity.class);
        // The upload and support tabs both carry an UploadIntentInfo, while the order-number tab
        // uses OrderNumberIntentInfo.
        UploadIntentInfo uploadDataInfo = new UploadIntentInfo(this);
        upload.setIntentInfo(uploadDataInfo);
        tabIntent[NPConstants.INDEX_UPLOAD] = upload;
        tabSpecs[NPConstants.INDEX_UPLOAD].setContent(upload);

        NPIntent order = new NPIntent(this, OrderNumberContentActivity.class);
        OrderNumberIntentInfo orderDataInfo = new OrderNumberIntentInfo(this);
        order.setIntentInfo(orderDataInfo);
        tabIntent[NPConstants.INDEX_ORDER_NUMBER] = order;
        tabSpecs[NPConstants.INDEX_ORDER_NUMBER].setContent(order);

        NPIntent option = new NPIntent(this, OptionContentActivity.class);
        UploadIntentInfo optionDataInfo = new UploadIntentInfo(this);
        option.setIntentInfo(optionDataInfo);
        tabIntent[NPConstants.INDEX_SUPPORT] = option;
        tabSpecs[NPConstants.INDEX_SUPPORT].setContent(option);
        // TabHostを追加する
        for (TabHost.TabSpec tabSpec : tabSpecs) {
            // Tabs are added in array order, so each tab view's position in the widget equals its
            // NPConstants index. TabOnClickListener relies on this when it maps a clicked view
            // back to an index.
            tabHost.addTab(tabSpec);
        }
        // タブの数
        final int tabNum = tabHost.getTabWidget().getChildCount();
        // タブが切り替わる
        TabOnClickListener layoutOnClickListener = new TabOnClickListener(this);
        // 各タブにリスナーと背景を設定する
        for (int i = 0; i < tabNum; i++) {
            // A single listener serves every tab view. Setting it on each view replaces the
            // widget's own click handling, so every user tab change goes through the
            // leave-confirmation flow in TabOnClickListener.
            View view = tabHost.getTabWidget().getChildTabViewAt(i);
            // タブが切り替わる
            view.setOnClickListener(layoutOnClickListener);
            // 各タブの背景を設定
            view.setBackgroundResource(R.drawable.tabweight_selector);
        }
    }

    /**
     * 暗号化された設定番号が桁数を満たす場合、設定番号として保存する
     */
    private void existPswEncrypt() {
        // When the stored ciphertext value is exactly PSW_LENGTH (4) characters long, it is saved
        // again through saveSettingNumber. Any other length, empty included, leaves the stored
        // setting number unchanged.
        String settingNumber = NPLocalPreferencesManager.getInstance()
            .getSettingNumberCiphertext();
        if (settingNumber.length() == PSW_LENGTH) {
            NPLocalPreferencesManager.getInstance().saveSettingNumber(settingNumber);
        }
    }

    /**
     * タブ画面をリフレッシュさせる
     *
     * @param index タブの位置
     */
    private void refreshTabContent(int index) {
        // タブを非表示にする
        removeTabView();

        // タブ画面の遷移
        if (currentIndex == index) {
            // 同じタブ画面は再描画
            setTabHostTabContent(index, tabIntent[index]);
        } else {
            // When the target differs from currentIndex, the tab's stored intent is reloaded with
            // ForceRefresh set to true. Reselecting the current tab instead goes through
            // setTabHostTabContent, which writes no refresh flag itself.
            setTabHostTabContentForRefresh(index, true);
        }
    }

    /**
     * タブを作成する
     *
     * @param tabHost
     *            タブホスト
     * @param num
     *            タブの番号
     * @param icon
     *            アイコン
     * @param title
     *            タイトル
     */
    private void createTab(TabHost tabHost, int num, int icon, int title) {
        // The tag is the index as a string (tab 1 gets "1"). The icon is loaded through
        // ContextCompat, which resolves the drawable with the current theme on every API level.
        tabSpecs[num] = tabHost.newTabSpec(num + "");
        String tabName = getString(title);
        tabSpecs[num].setIndicator(tabName, ContextCompat.getDrawable(this, icon));
    }

    /**
     * タブホストのコンテンツビューにインテントビューを設定する.
     * <p>
     * 位置が4または5の場合、全てのタブを非表示にし、それぞれ1、0のタブに表示する.
     * それ以外の場合は全てのタブを表示する.
     * </p>
     *
     * @param pos 選択したタブ
     * @param intent 表示するインテント
     */
    public void setTabHostTabContent(int pos, Intent intent) {
        // A null intent makes the whole call do nothing, so content and tab visibility stay as
        // they were.
        if (null != intent) {
            TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
            // Children are removed from the last one down so that each removal does not shift the
            // positions still to be visited.
            for (int i = tabHost.getTabContentView().getChildCount() - 1; i >= 0; i--) {
                tabHost.getTabContentView().removeViewAt(i);
            }

            // タブホストのタブウィジェットの表示/非表示を制御する
            if (pos == NPConstants.INDEX_WEB || pos == NPConstants.INDEX_WEB_PREVIEW) {
                // タブ画面を表示しない
                for (int i = 0; i < tabSpecs.length; i++) {
                    // For the web indexes the whole tab bar is hidden and pos is remapped:
                    // INDEX_WEB is shown in the order-number tab and INDEX_WEB_PREVIEW in the
                    // upload tab. These pseudo-indexes therefore never index tabSpecs directly.
                    // The loop assumes the widget has at least tabSpecs.length tab views.
                    tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
                }

                // 表示先のタブ
                if (pos == NPConstants.INDEX_WEB) {
                    pos = NPConstants.INDEX_ORDER_NUMBER;
                } else {
                    pos = NPConstants.INDEX_UPLOAD;
                }
            } else {
                // タブ画面を表示する
                for (int i = 0; i < tabSpecs.length; i++) {
                    // Any other index makes every tab view visible again, which undoes an earlier
                    // web hide.
                    tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.VISIBLE);
                }
            }
            // 一旦別のタブを選択してから対象のタブを選択する
            if (pos != NPConstants.INDEX_SUPPORT) {
                // The new intent becomes the tab's content, then another tab is selected before
                // the target. TabHost.setCurrentTab returns early when the index is already
                // current, so the detour makes the target load again. The support tab detours
                // through the upload tab instead, because it cannot detour through itself.
                tabSpecs[pos].setContent(intent);
                setCurrentTab(NPConstants.INDEX_SUPPORT);
                setCurrentTab(pos);
            } else {
                tabSpecs[pos].setContent(intent);
                // タブ画面の切替
                setCurrentTab(NPConstants.INDEX_UPLOAD);
                setCurrentTab(pos);
            }
        }
    }

    /**
     * 権限取得処理
     *
     * @param call 実行する
     * @param requestCode 権限取得リクエスト
     */
    public void requestPermissions(RequestPermissionsResultListener call, int requestCode) {
        // The listener is kept until the next request and is invoked from
        // onRequestPermissionsResult when read access is granted.
        mCallBackResult = call;

        // Debug builds request both read and write storage, other builds only read. isCheckBox
        // records, before the request, whether a rationale would be shown; in the debug branch
        // both permissions must want one for it to be true.
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            isCheckBox = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            isCheckBox = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array leaves the method with nothing done.
        if (permissions.length > 0) {
            //Storageのパスクセスグラントを見つけると、ビジネスロジックを実行する。
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first entry is checked. When it is read storage and granted, the
                // callback runs and the return skips the settings dialog; with no listener set, a
                // grant falls through to the check below.
                if (mCallBackResult != null) {
                    mCallBackResult.permissionsResultCallBack(requestCode);
                    return;
                }
            }

            //リクエストが現れない場合、ユーザーが「Don't ask again」をチェックすると「設定ー>権限」画面に導く
            if (!isCheckBox && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                // The dialog opens only when no rationale was expected before the request and none
                // is expected now. For example, a first denial has isCheckBox false, but the
                // rationale now becomes true, so no dialog appears.
                showSettingPermissionDialog(requestCode);
            }
        }
    }

    /**
     * ユーザーに権限が必要性を説明
     *
     * @param requestCode 権限取得リクエスト
     */
    private void showSettingPermissionDialog(final int requestCode) {
        // The cancel button uses CancelOnDialogClickHandler, and the settings button starts the
        // app-details intent from getAppDetailSettingIntent.
        NPDialogManager.getCustomBtnNameDialog(
                null,
                getString(R.string.dialog_SettingPermission_title),
                getString(R.string.dialog_SettingPermission_content),
                this,
                getString(R.string.dialog_SettingPermission_cancel), new CancelOnDialogClickHandler(this),
                getString(R.string.dialog_SettingPermission_setting), new NPOnDialogClickListener(this) {
                    @Override
                    public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                        startActivity(getAppDetailSettingIntent());
                    }
                }
        ).show();
    }

    /**
     * ユーザーは、自分のアプリの権限の状況を手動で変更することができます設定リンク。
     *
     * @return Intent 「設定ー>権限」アプリ詳細画面導き
     */
    private Intent getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // package: URI built from getPackageName selects this app's page.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * タブホストのコンテンツビューにタブのインテントビューを設定する.
     *
     * @param pos 選択したタブ
     * @param isBackRefresh 画面を更新するかどうか
     */
    public void setTabHostTabContentForRefresh(int pos, boolean isBackRefresh) {
        // Unlike setTabHostTabContent, this reuses the tab's stored intent from tabIntent and
        // writes ForceRefresh into it. The extra stays on that intent, so later loads of the same
        // tab see the last value written.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        for (int i = tabHost.getTabContentView().getChildCount() - 1; i >= 0; i--) {
            tabHost.getTabContentView().removeViewAt(i);
        }

        // タブホストのタブウィジェットの表示/非表示を制御する
        if (pos == NPConstants.INDEX_WEB) {
            // タブ画面を表示しない
            for (int i = 0; i < tabSpecs.length; i++) {
                // Both web indexes hide the whole tab bar, then INDEX_WEB maps to the order-number
                // tab and INDEX_WEB_PREVIEW to the upload tab before tabIntent is indexed.
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            }
            pos = NPConstants.INDEX_ORDER_NUMBER;
        } else if (pos == NPConstants.INDEX_WEB_PREVIEW) {
            // タブ画面を表示しない
            for (int i = 0; i < tabSpecs.length; i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            }
            pos = NPConstants.INDEX_UPLOAD;
        } else {
            // タブ画面を表示する
            for (int i = 0; i < tabSpecs.length; i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.VISIBLE);
            }
        }

        // 画面を更新するかどうかのフラグをセットする
        tabIntent[pos].putExtra("ForceRefresh", isBackRefresh);
        // 該当するタブのコンテンツを設定する(←ここで再描画される)
        tabSpecs[pos].setContent(tabIntent[pos]);

        //　印刷設定画面以外の場合、一旦「印刷設定」タブを表示する
        if (pos != NPConstants.INDEX_SUPPORT) {
            // The detour tab forces TabHost to switch, so the new content is built even when pos
            // is already current.
            setCurrentTab(NPConstants.INDEX_SUPPORT);
            setCurrentTab(pos);
        } else {
            // 印刷設定画面の場合、一旦先頭のタブを表示する
            setCurrentTab(NPConstants.INDEX_UPLOAD);
            setCurrentTab(pos);
        }
    }

    /**
     * タブホストのコンテンツビューにタブのインテントビューを設定する.
     *
     * @param pos 選択したタブ
     * @param isBackRefresh 画面を更新するかどうか
     * @param isFromDelete 削除処理からの遷移かどうか
     */
    public void setTabHostTabContentForRefresh(int pos, boolean isBackRefresh, boolean isFromDelete) {
        // This follows the same flow as the two-argument overload and also writes FromDelete. The
        // other overload never touches FromDelete, so a value set here stays on that tab's intent
        // until this overload writes it again.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        for (int i = tabHost.getTabContentView().getChildCount() - 1; i >= 0; i--) {
            tabHost.getTabContentView().removeViewAt(i);
        }

        // タブホストのタブウィジェットの表示/非表示を制御する
        if (pos == NPConstants.INDEX_WEB) {
            // タブ画面を表示しない
            for (int i = 0; i < tabSpecs.length; i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            }
            pos = NPConstants.INDEX_ORDER_NUMBER;
        } else if (pos == NPConstants.INDEX_WEB_PREVIEW) {
            // タブ画面を表示しない
            for (int i = 0; i < tabSpecs.length; i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            }
            pos = NPConstants.INDEX_UPLOAD;
        } else {
            // タブ画面を表示する
            for (int i = 0; i < tabSpecs.length; i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.VISIBLE);
            }
        }

        // 画面を更新するかどうかのフラグをセットする
        tabIntent[pos].putExtra("ForceRefresh", isBackRefresh);
        // 削除処理からの遷移かどうかのフラグをセットする
        tabIntent[pos].putExtra("FromDelete", isFromDelete);
        // 該当するタブのコンテンツを設定する(←ここで再描画される)
        tabSpecs[pos].setContent(tabIntent[pos]);

        //　印刷設定画面以外の場合、一旦「印刷設定」タブを表示する
        if (pos != NPConstants.INDEX_SUPPORT) {
            setCurrentTab(NPConstants.INDEX_SUPPORT);
            setCurrentTab(pos);
        } else {
            // 印刷設定画面の場合、一旦先頭のタブを表示する
            setCurrentTab(NPConstants.INDEX_UPLOAD);
            setCurrentTab(pos);
        }
    }
    /**
     * タイトルを非表示にする
     */
    private void setNoTitle() {
        // This must run before setContentView, as onCreate does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * アクティベートにするタブを選択する
     *
     * @param index タブの位置
     */
    private void setCurrentTab(int index) {
        // Tab selection in this class goes only through here, which keeps currentIndex, read by
        // refreshTabContent, equal to the host's current tab.
        getTabHost().setCurrentTab(index);
        currentIndex = index;
    }

    /**
     * 画面回転イベントを処理する
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is forwarded to the current tab's child activity when getCurrentView returns
        // one; with none, only the host handles it.
        NPActivity currentActivity = getCurrentView();
        if (currentActivity != null) {
            currentActivity.onConfigurationChanged(newConfig);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 内部クラス
    /////////////////////////////////////////////////////////////////////////

    /**
     * タブを選択した場合の処理.
     * <p>
     * 選択したタブの画面に切り替える.
     * </p>
     */
    class TabOnClickListener extends NPOnClickListener {
        /**
         * Constructor
         *
         * @param handler ハンドラ
         */
        public TabOnClickListener(NPActivityHandler handler) {
            super(handler);
        }

        /**
         * 実処理
         */
        @Override
        public void onClickHandler(View v) throws NPException {
            // The loop walks the widget's children until it meets the clicked view; if none
            // matches, index ends equal to tabNum.
            TabHost tabHost = getTabHost();
            final int tabNum = tabHost.getTabWidget().getChildCount();
            int index = 0;
            // 選択されたタブのインデックス番号を取得する
            for (; index < tabNum; index++) {
                View tabView = tabHost.getTabWidget().getChildAt(index);
                if (tabView == v) {
                    break;
                }
            }

            // 先頭のタブが選択された場合
            if (index == NPConstants.INDEX_UPLOAD) {
                ((NPApp)getApplication()).setFirstTab(true);
            } else {
                ((NPApp)getApplication()).setFirstTab(false);
            }

            //タブを切替る場合、キーボードを隠す
            removeKeyboard(tabHost);
            // The keyboard is hidden before the switch. With no current child, the switch happens
            // at once. Otherwise a handler on this thread's looper carries the target index, and
            // the child's showGivingUpAlert decides whether to go on, with true passed only for
            // EasyUploadActivity.
            NPActivity nactivity = getCurrentView();

            if (nactivity == null) {
                refreshTabContent(index);
            } else {
                PrintUploadHandler handler = new PrintUploadHandler(Looper.myLooper());
                handler.nextIndex = index;
                if (nactivity instanceof EasyUploadActivity) {
                    nactivity.showGivingUpAlert(handler, true);
                } else {
                    nactivity.showGivingUpAlert(handler, false);
                }
            }
        }
    }

    /**
     * タブ切替用のハンドラ
     */
    class PrintUploadHandler extends Handler {

        /**
         * Next tab index
         */
        public int nextIndex;

        /**
         * Please use the Looper Constructor.
         *
         * @param looper Looper
         */
        public PrintUploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // This runs on the looper given at construction, which is the click's thread; the
            // message content is ignored and only nextIndex matters.
            refreshTabContent(nextIndex);
        }
    }
}
