/*
 * Lists the storage roots passed in the "sdcardList" argument and reports the tapped path to an
 * OnSdcardClickListener. onCreateView reads the list and binds it to an adapter that builds each
 * row by hand. Each row carries its path as a tag, and the item click handler reads that tag back.
 * Whenever the fragment becomes visible, setUserVisibleHint rebuilds the shown list from the paths
 * that still exist on disk, so storage that has gone away drops out. The first row is labelled as
 * internal storage, and every other row puts the last path segment into the SD card label.
 */
package jp.co.beltelio.np.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.R;

public class SdcardListFragment extends Fragment {
    /**
     * The list the adapter reads; it may be a filtered copy of sdcardList.
     */
    private List<String> showSdcardList = new ArrayList<>();

    private SdCardListAdapter sdAdapter;
    protected View rootView;

    private ListView sdcardListView;
    private OnSdcardClickListener onSdcardClickListener;
    /**
     * The full, unfiltered list from the arguments; it stays null until onCreateView runs.
     */
    private List<String> sdcardList;

    public void setSdcardClickListener(OnSdcardClickListener onSdcardClickListener) {
        this.onSdcardClickListener = onSdcardClickListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Returns before onCreateView has run, while sdcardList is still null, and for an empty
        // list, so sdAdapter is never used while null.
        if (sdcardList == null || sdcardList.size() < 1)
            return;
        if (isVisibleToUser) {
            // A new list is built rather than clearing the old one, because after onCreateView
            // showSdcardList is the same object as sdcardList, and clearing it would wipe the
            // source paths.
            showSdcardList = new ArrayList<>();
            for (String path : sdcardList) {
                if (new File(path).exists()) {
                    showSdcardList.add(path);
                }
            }
            sdAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sdcrad_list_context, container, false);

        sdcardListView = (ListView) rootView.findViewById(R.id.sdcard_list);

        sdcardList = getArguments().getStringArrayList("sdcardList");
        // At first every path is shown unfiltered, and both fields share one list object.
        showSdcardList = sdcardList;

        sdAdapter = new SdCardListAdapter(getActivity());
        sdcardListView.setAdapter(sdAdapter);

        sdcardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set before any row is tapped; the tag is the full path set
                // in getView.
                onSdcardClickListener.onClick((String) view.getTag());
            }
        });
        return rootView;
    }

    private class SdCardListAdapter extends BaseAdapter {
        private Context context;

        public SdCardListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return showSdcardList.size();
        }

        @Override
        public Object getItem(int position) {
            return showSdcardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds a new row on every call; convertView is not reused.
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(5, 10, 0, 10);

            ImageView imageView = new ImageView(context);
            // Fixed 36x36 pixel icon.
            imageView.setLayoutParams(new AbsListView.LayoutParams(36, 36));

            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextAppearance(context, android.R.style.TextAppearance_Large);

            String path = showSdcardList.get(position);

            // For example, "/storage/ABCD-1234" splits into "", "storage" and "ABCD-1234", so the
            // label uses "ABCD-1234". A path of "/" splits to an empty array, so the whole path is
            // kept.
            String[] parts = path.split("/");
            String filename = path;
            if (parts.length > 0) {
                filename = parts[parts.length - 1];
            }

            // The label depends on the row's position, not its path, so after filtering, whichever
            // path comes first is labelled internal storage.
            if (position == 0)
                textView.setText(getString(R.string.internalStorage));
            else
                textView.setText(String.format(getString(R.string.sdcard), filename));

            textView.setPadding(5, 5, 0, 0);
            imageView.setImageResource(R.drawable.folder);

            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(imageView);
            layout.addView(textView);
            // The item click handler reads this tag back as the clicked path.
            layout.setTag(path);
            return layout;
        }
    }

    public interface OnSdcardClickListener {
        void onClick(String path);
    }
}
