/*
 * A ListView that browses the file system below a starting folder. loadDirectory fixes rootDir and
 * calls showDirectory, which rebuilds the shared items list (folders first, then files, each group
 * in File sort order). It also builds a parallel list of names, with a trailing slash marking
 * folders. Taps index into items, so the adapter and items must keep the same order. The back key
 * walks up until rootDir and then hands over to the root-back listener.
 */
package jp.co.beltelio.np.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.beltelio.np.listener.OnFileBrowserListener;
import jp.co.beltelio.np.listener.RootBackClickListener;

/**
 * <p> フォルダとファイルの一覧を表示するビュー </p>
 * フォルダを押すとその中を表示し、ファイルを押すとリスナーにそのパスを渡す。
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {

    /** 最初に開いたフォルダ（これより上には戻らない） */
    private File rootDir;

    /** 表示中のフォルダ */
    private File currentDir;

    /** 表示中の項目（フォルダが先、それぞれ名前順） */
    private final List<File> items = new ArrayList<File>();

    private OnFileBrowserListener onFileBrowserListener;

    private RootBackClickListener rootBackClickListener;

    /** ストレージ選択リストがないか否か */
    private boolean noSdcardList;

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public FileBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click handler, so onItemClick receives every row tap.
        setOnItemClickListener(this);
    }

    public void setOnFileBrowserListener(OnFileBrowserListener onFileBrowserListener) {
        this.onFileBrowserListener = onFileBrowserListener;
    }

    public void setRootBackClickListener(RootBackClickListener rootBackClickListener) {
        this.rootBackClickListener = rootBackClickListener;
    }

    public void setNoSdcardList(boolean noSdcardList) {
        this.noSdcardList = noSdcardList;
    }

    /**
     * 指定のフォルダを一覧のルートとして表示する。
     * @param dirPath フォルダのパス
     */
    public void loadDirectory(String dirPath) {
        rootDir = new File(dirPath);
        showDirectory(rootDir);
    }

    /**
     * フォルダの中身を一覧に表示する。
     */
    private void showDirectory(File dir) {
        currentDir = dir;
        items.clear();
        List<File> files = new ArrayList<File>();
        // listFiles gives null for an unreadable folder or a non-folder; the list is then shown
        // empty.
        File[] children = dir.listFiles();
        if (children != null) {
            // Sorting once before splitting keeps both the folder group and the file group in path
            // order.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    items.add(child);
                } else {
                    files.add(child);
                }
            }
        }
        items.addAll(files);
        List<String> names = new ArrayList<String>();
        for (File item : items) {
            names.add(item.isDirectory() ? item.getName() + "/" : item.getName());
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File item = items.get(position);
        if (item.isDirectory()) {
            showDirectory(item);
            if (onFileBrowserListener != null) {
                onFileBrowserListener.onDirItemClick(item.getAbsolutePath());
            }
        } else if (onFileBrowserListener != null) {
            onFileBrowserListener.onFileItemClick(item.getAbsolutePath());
        }
    }

    /**
     * バックキー押下時の処理。ルートより下なら一つ上のフォルダへ戻り、ルートでストレージ選択リストが
     * あればルート戻りリスナーを呼ぶ。
     * @return 処理した場合 true、呼び出し元に任せる場合 false
     */
    public boolean onClickBackKey() {
        // Every shown folder is reached from rootDir by children and parents, so walking up meets
        // a File equal by path to rootDir; below the root, getParentFile is therefore not null.
        if (currentDir != null && !currentDir.equals(rootDir)) {
            File parent = currentDir.getParentFile();
            showDirectory(parent);
            if (onFileBrowserListener != null) {
                onFileBrowserListener.onDirItemClick(parent.getAbsolutePath());
            }
            return true;
        }
        // At the root, the root-back listener runs only when a storage selection list exists and a
        // listener is set; otherwise false leaves the key to the caller.
        if (!noSdcardList && rootBackClickListener != null) {
            rootBackClickListener.onRootBackClick();
            return true;
        }
        return false;
    }
}
