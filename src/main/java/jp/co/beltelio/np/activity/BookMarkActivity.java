/*
 * Shows the user's bookmark list inside a tab of the print-upload tab host, and lets the user
 * switch between view and edit modes. The intent's UploadIntentInfo is read in onCreate and read
 * again in onResume. It carries the tab host and a flag telling whether the screen came from the
 * menu, and that flag decides whether the adapter reloads. The back key swaps the tab back to the
 * web page. Finishing an edit writes the adapter's URLs to local preferences.
 */
package jp.co.beltelio.np.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.beltelio.np.adapter.BookMarkAdapter;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;

/**
 * Bookmarkページを表示するアクティビティクラス。
 * 
 */
public class BookMarkActivity extends NPActivity implements View.OnClickListener {

	/**
	 * Bookmarkテンプレート。
	 */
	private BookMarkAdapter markAdapter;

	private ListView listView;

	private Button edit_bookmark;

	private Button finish_edit;

	private TextView bookmarkTitle;

	private UploadIntentInfo dataInfo = null;

	/**
	 * 画面を生成する。
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_content);

		// Assumes the activity was started with an NPIntent that holds an UploadIntentInfo; any
		// other intent or info type makes these casts fail.
		dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();

		listView = (ListView) findViewById(R.id.bookmarkList);

		bookmarkTitle = (TextView) findViewById(R.id.bookmarkTitle);

		edit_bookmark = (Button) findViewById(R.id.edit_bookmark);
		edit_bookmark.setOnClickListener(this);

		finish_edit = (Button) findViewById(R.id.finish_edit);
		finish_edit.setOnClickListener(this);
		markAdapter = new BookMarkAdapter(this, dataInfo);
		listView.setAdapter(markAdapter);

	}

	public void onResume() {
		super.onResume();
		dataInfo = (UploadIntentInfo) ((NPIntent) getIntent())
				.getIntentInfo();

		// ユーザーのBookmarkリストを更新する。
		if (dataInfo.isComeFromMenu()) {
			markAdapter.refreshData();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.beltelio.np.activity.NPActivity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// プリントアップロード画面に戻る。
			PrintUploadActivity tabHost = (PrintUploadActivity) dataInfo
					.getTabHost();
			NPIntent intent = new NPIntent(tabHost, WebPageActivity.class);
			// The flag is cleared before the info is passed on, so the web page receives it marked
			// as not coming from the menu.
			dataInfo.setComeFromMenu(false);
			intent.setIntentInfo(dataInfo);
			tabHost.setTabHostTabContent(NPConstants.INDEX_WEB, intent);
			// Consuming the back key keeps this activity from finishing. Other keys return false
			// without reaching the superclass.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_bookmark:
			// 編集モード切り替えを行う。
			markAdapter.editBookmark(true);
			bookmarkTitle.setText(getString(R.string.bookmarkEditTitle));
			edit_bookmark.setVisibility(View.GONE);
			finish_edit.setVisibility(View.VISIBLE);
			break;
		// Bookmark URLs are persisted only here, when edit mode ends, not while entries are being
		// edited.
		case R.id.finish_edit:
			// 編集モードを終了する。
			markAdapter.editBookmark(false);
			bookmarkTitle.setText(getString(R.string.bookmarkTitle));
			edit_bookmark.setVisibility(View.VISIBLE);
			finish_edit.setVisibility(View.GONE);

			// 設定ファイルにURLを最新にする。
			NPLocalPreferencesManager.getInstance().saveMarkUrls(
					markAdapter.getMarkUrls());
			break;
		default:
			break;
		}
	}
}
