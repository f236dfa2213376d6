/*
 * Hosts a FileBrowser view that lets the user pick a file and hands the chosen path back to the
 * calling activity as its result. onCreateView inflates the layout, then onActivityCreated wires
 * the browser, reads "dirPath" and "noSdcardList" from the fragment arguments and loads the first
 * directory. A folder click puts its path in the activity title, and a file click sets a RESULT_OK
 * result carrying the path and finishes the activity. The root-back listener must be set before
 * onActivityCreated runs.
 */
package jp.co.beltelio.np.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnFileBrowserListener;
import jp.co.beltelio.np.listener.RootBackClickListener;
import jp.co.beltelio.np.view.FileBrowser;

/**
 * Description: ファイルブラウザ <br/>
 */
public class FileBrowserFragment extends Fragment implements NPActivityHandler {

    private RootBackClickListener rootBackClickListener;

    protected View rootView;

    private FileBrowser fileBrowser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_browser, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already inflated when initView looks up the
        // browser.
        initView();
    }

    private void initView() {

        fileBrowser = (FileBrowser) rootView.findViewById(R.id.fileBrowser);
        fileBrowser.setOnFileBrowserListener(new ClickFileHandler(this));
        // Passes the listener held at this moment; a later setRootBackClickListener call does not
        // reach the browser.
        fileBrowser.setRootBackClickListener(rootBackClickListener);
        // The fragment must be created with an arguments Bundle holding "dirPath"; "noSdcardList"
        // falls back to false when it is absent.
        String dirPath = getArguments().getString("dirPath");
        boolean noSdcardList = getArguments().getBoolean("noSdcardList", false);
        fileBrowser.setNoSdcardList(noSdcardList);
        loadDirectory(dirPath, noSdcardList);
    }

    /**
     * ファイルブラウザでディレクトリーを変更する
     *
     * @param dirPath ディレクトリパス
     * @param noSdcardList sdcard選択リストが表示されるか否か
     */
    public void loadDirectory(String dirPath, boolean noSdcardList) {

        // The title shows the path only when no SD card list is in use; otherwise the title is
        // left as it was.
        if (noSdcardList) {
            getActivity().setTitle(dirPath);
        }

        fileBrowser.loadDirectory(dirPath);
    }

    public void setRootBackClickListener(RootBackClickListener rootBackClickListener) {
        this.rootBackClickListener = rootBackClickListener;
    }

    @Override
    public void showErrorMessage(NPException e) {
        // Shows the exception's message in an error dialog over the host activity.
        NPDialogManager.getErrorDialog(null, null, e.getMessage(), getActivity(), null);
    }

    public interface BrowserClickListener {
        void browserClick();
    }

    /**
     * ファイルブラウザからのクリックイベントを受け取るクラスです。
     */
    class ClickFileHandler extends NPOnFileBrowserListener {

        public ClickFileHandler(NPActivityHandler handler) {
            super(handler);
        }

        @Override
        public void onClickFile(String filePathName) throws NPException {
            // Choosing a file ends the browsing activity with RESULT_OK and the chosen path.
            FileBrowserFragment.this.closeView(Activity.RESULT_OK, filePathName);
        }

        @Override
        public void onClickFolder(String folderPath) throws NPException {
            FileBrowserFragment.this.getActivity().setTitle(folderPath);
        }
    }

    /**
     * バックキーを押下した際に呼び出す
     * @param listener ルートで戻る際に呼び出すリスナー
     */
    public void onBackPressed(BrowserClickListener listener) {
        // When the browser reports that it did not handle the back key, the caller's listener
        // decides what back does next.
        if (!fileBrowser.onClickBackKey()) {
            listener.browserClick();
        }
    }

    /**
     * Activityを閉じます
     *
     * @param resultCode ステータス
     * @param filePathName 選択したファイルパス
     */
    private void closeView(int resultCode, String filePathName) {
        // With no path, only the result code is set and no data intent is attached.
        if (filePathName == null) {
            getActivity().setResult(resultCode);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The receiver reads the content type as TYPE_FILE and the full path from
            // "filePathName".
            bundle.putInt("AddContentType", NPConstants.TYPE_FILE);
            bundle.putString("filePathName", filePathName);
            intent.putExtras(bundle);
            getActivity().setResult(resultCode, intent);
        }

        getActivity().finish();
    }

}
