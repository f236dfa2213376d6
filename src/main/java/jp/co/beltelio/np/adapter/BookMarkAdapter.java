/*
 * Lists bookmarks read from NPLocalPreferencesManager and acts on taps according to editFlag. In
 * normal mode, tapping a title saves its URL as the loading URL and switches the tab host to the
 * web page tab. In edit mode, a delete icon is shown and tapping a title opens the edit dialog.
 * Edits and deletes change the adapter's urls list and redraw, and getMarkUrls hands that list
 * out.
 */
package jp.co.beltelio.np.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.np.activity.BookMarkActivity;
import jp.co.beltelio.np.activity.PrintUploadActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.activity.WebPageActivity;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.dialog.AddOrEditBookMarkDialog;
import jp.co.beltelio.np.entity.NPMarkUrl;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.listener.OnEditSaveListener;

public class BookMarkAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NPMarkUrl> urls;
	private BookMarkActivity mActivity;
	//用来判断图标是否显示，布尔值
	boolean editFlag=false;
	private UploadIntentInfo dataInfo;

	public BookMarkAdapter(BookMarkActivity pActivity, UploadIntentInfo dataInfo) {
		// Loads the current bookmark list at construction; refreshData repeats this load later.
		urls = NPLocalPreferencesManager.getInstance().getMarkUrls();
		mInflater = LayoutInflater.from(pActivity);
		this.dataInfo = dataInfo;
		mActivity = pActivity;
	}

	public void refreshData() {
		// Replaces urls with a fresh result from the preferences manager and redraws.
		urls = NPLocalPreferencesManager.getInstance().getMarkUrls();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return urls.size();
	}

	@Override
	public Object getItem(int position) {

		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}


	public void editBookmark(boolean editFlag){
		this.editFlag=editFlag;
		notifyDataSetChanged();
	}

	public List<NPMarkUrl> getMarkUrls() {
		return urls;
	}

	private void showEditDialog(NPMarkUrl markUrl, final int position) {
		AddOrEditBookMarkDialog editBookMarkUrlDialog = new AddOrEditBookMarkDialog(
				mActivity, markUrl, position);

		editBookMarkUrlDialog.setOnEditSaveListener(new OnEditSaveListener() {
			@Override
			public void saveEdit(NPMarkUrl markUrl, int position) {
				// The saved bookmark replaces the entry at the position the dialog was opened for,
				// so the list size is unchanged.
				urls.set(position, markUrl);
				notifyDataSetChanged();
			}
		});

		editBookMarkUrlDialog.show();
	}

	private void showDeleteDialog(final int position){
		NPDialogManager.getConfirmDialog(
				null,
				null,
				mActivity.getString(R.string.bookmarkDelete),
				mActivity,
				new NPOnDialogClickListener(mActivity) {
					@Override
					public void onClickHandler(DialogInterface dialog,
							int which) throws NPException {
						// Runs only from the confirm button. The entry at the row's position is
						// removed, so later rows shift up one.
						urls.remove(position);
						notifyDataSetChanged();
					}
				},
				new CancelOnDialogClickHandler(mActivity)).show();

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views are cached in a ViewHolder tag. A recycled
		// row keeps its views, but its text and listeners are set again below because it may now
		// show a different bookmark.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.deleteIcon = convertView.findViewById(R.id.deleteIcon);
			holder.url_title = (TextView) convertView.findViewById(R.id.url_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NPMarkUrl markUrl = urls.get(position);
		holder.url_title.setText(markUrl.getUrlTitle());
		// The title's listener depends on the mode. Edit mode opens the edit dialog, and normal
		// mode loads the bookmark in the web page tab.
		if(editFlag){
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.url_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog(markUrl, position);
				}
			});
		}else{
			holder.deleteIcon.setVisibility(View.GONE);
			holder.url_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the URL before switching tabs, and the comeFromMenu flag is set on
					// dataInfo before it is attached to the intent.
					NPLocalPreferencesManager.getInstance().saveLoadingUrl(markUrl.getUrlContent());
					PrintUploadActivity parent = (PrintUploadActivity) dataInfo.getTabHost();
					NPIntent intent = new NPIntent(parent, WebPageActivity.class);
					dataInfo.setComeFromMenu(true);
					intent.setIntentInfo(dataInfo);
					parent.setTabHostTabContent(NPConstants.INDEX_WEB, intent);
				}
			});
		}
		// The delete listener is attached in both modes, but the icon is visible only in edit
		// mode.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(position);
			}
		});


		return convertView;
	}

	private static class ViewHolder{
		View deleteIcon;
		TextView url_title;
	}


}
