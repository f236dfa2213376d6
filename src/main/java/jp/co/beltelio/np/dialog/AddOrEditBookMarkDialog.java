/*
 * Shows one form for a bookmark title and URL, used either to add a new bookmark or to edit an
 * existing one. The title/URL constructor starts an add, while the NPMarkUrl/position constructor
 * pre-fills the fields and sets editFlag. On save, a blank field raises an error dialog and keeps
 * this dialog open. Otherwise an add appends to the stored bookmark list and saves it, and an edit
 * is handed to the OnEditSaveListener together with its position.
 */
package jp.co.beltelio.np.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.NPMarkUrl;
import jp.co.beltelio.np.listener.OnEditSaveListener;

/**
 * Add or edit Bookmark Dialog.
 *
 */
public class AddOrEditBookMarkDialog extends Dialog {

    private Context mContext;
    private String title;
    private String url;
    private int editPosition;
    private OnEditSaveListener onEditSaveListener;
    /**
     * True only when the dialog is built from an existing NPMarkUrl; it selects both the edit
     * heading and the listener path on save.
     */
    boolean editFlag = false;

    /**
     * Constructor.
     * 1.title.
     * 2.url.
     */
    public AddOrEditBookMarkDialog(Context context, String title, String url) {
        super(context, R.style.NPDialog);
        this.mContext = context;
        this.title = title;
        this.url = url;
    }

    /**
     * Constructor.
     * @param markUrl Bookmark Url
     */
    public AddOrEditBookMarkDialog(Context context, NPMarkUrl markUrl, int position) {
        super(context, R.style.NPDialog);
        this.mContext = context;
        this.title = markUrl.getUrlTitle();
        this.url = markUrl.getUrlContent();
        // The position is passed back unchanged to saveEdit, so the caller knows which entry to
        // replace.
        this.editPosition = position;
        this.editFlag = true;
    }

    /**
     * Save the listener after editing.
     * @param onEditSaveListener OnEditSaveListener.
     */
    public void setOnEditSaveListener(OnEditSaveListener onEditSaveListener) {
        // Must be set before Save is pressed in edit mode, since the save path calls it without a
        // null check.
        this.onEditSaveListener = onEditSaveListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_bookmark_layout, null);
        setContentView(view);

        TextView tvTitle = findViewById(R.id.bookmark_dialog_title);
        // Add mode keeps the heading defined in the layout.
        if (editFlag) {
            tvTitle.setText(mContext.getString(R.string.bookmarkEditTitle));
        }

        final EditText urlTitleEditText = findViewById(R.id.bookmarkTitle);
        final EditText urlContentEditText = findViewById(R.id.bookmarkContent);
        urlTitleEditText.setText(title);
        urlContentEditText.setText(url);

        // Cancel button
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Save button
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NPMarkUrl markUrl = new NPMarkUrl();
                String urlTitle = urlTitleEditText.getText().toString().trim();
                String urlContent = urlContentEditText.getText().toString().trim();
                // Values are trimmed first, so input made only of spaces counts as empty; the
                // title is checked before the URL, so with both blank only the title error
                // appears.
                if ("".equals(urlTitle)) {
                    Dialog dialog = NPDialogManager.getErrorDialog(null, null,
                            mContext.getString(R.string.urlTitleIsEmpty), getContext(), null);
                    dialog.show();
                    return;
                } else if ("".equals(urlContent)) {
                    Dialog dialog = NPDialogManager.getErrorDialog(null, null,
                            mContext.getString(R.string.urlIsEmpty), getContext(), null);
                    dialog.show();
                    return;
                }
                markUrl.setUrlTitle(urlTitle);
                markUrl.setUrlContent(urlContent);
                // Loaded in both modes but used only when adding; getInstance needs initLocalFile
                // to have run.
                List<NPMarkUrl> markUrls = NPLocalPreferencesManager.getInstance().getMarkUrls();
                if (editFlag) {
                    onEditSaveListener.saveEdit(markUrl, editPosition);
                } else {
                    // Appends to the end of the list; if nothing was stored yet this is the
                    // default list, so the defaults are saved along with the new entry.
                    markUrls.add(markUrl);
                    NPLocalPreferencesManager.getInstance().saveMarkUrls(markUrls);
                }
                dismiss();
            }
        });
    }

}
