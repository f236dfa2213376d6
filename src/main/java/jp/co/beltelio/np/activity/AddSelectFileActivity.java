/*
 * Base for activities in which the user picks a file. Subclasses report a usable selection through
 * doAfterFileSelected and a failed one through showErrorWhenFailure.
 */
package jp.co.beltelio.np.activity;

import android.net.Uri;

import jp.co.beltelio.np.util.DownloadNetWorkFileTask;

/**
 * ファイルを選択し、選択したファイル情報を次画面へ引き渡すアクティビティのベースクラス。
 * 
 *
 */
public abstract class AddSelectFileActivity extends NPActivity {
	
	
	/**
	 * 選択されたファイルが正常の場合、呼び出す
	 * 
	 * @param uri 選択したファイルURI
	 * @param filePath ファイルパス、無い場合は空を指定
	 */
	public abstract void doAfterFileSelected(Uri uri,String filePath); 
	
	/**
	 * 選択したファイルが異常の場合、呼び出す
	 * 
	 * @param message エラーメッセージ
	 */
	public abstract void showErrorWhenFailure(String message); 
	
	/**
	 * Each call creates its own DownloadNetWorkFileTask bound to this activity and hands it the
	 * image address.
	 */
	public void downloadNetworkImage(Uri imageUrl) {
		new DownloadNetWorkFileTask(this).downloadImage(imageUrl);
	}
}
