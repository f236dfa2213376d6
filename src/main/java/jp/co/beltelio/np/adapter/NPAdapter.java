/*
 * Base for list adapters whose rows are built by a subclass. getView hands each row to
 * getViewForAdapter. The base keeps an NPData list that addData fills without duplicates and from
 * which it drops a lone NPNoData placeholder. Neither addData nor clear redraws the list;
 * refreshData does. Two icon helpers map a file type code or a file extension to a drawable.
 */
package jp.co.beltelio.np.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.entity.NPData;
import jp.co.beltelio.np.entity.NPNoData;

/**
 * 适配器基类
 * 
 */
public abstract class NPAdapter extends BaseAdapter {
    protected List<NPData> npData = new ArrayList<NPData>();

    @Override
    public int getCount() {
        // An empty list gives a count of 0.
        if (!npData.isEmpty()) {
            return npData.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty. Otherwise, an out-of-range position throws from
        // List.get.
        if (!npData.isEmpty()) {
            return npData.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        // The row's position is its id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getViewForAdapter(position, view, parent);
    }

    public abstract View getViewForAdapter(int position, View view, ViewGroup parent);

    public void addData(NPData npData) {
        if (npData == null) {
            return;
        }

        // A list holding only an NPNoData placeholder drops it, so the first real item replaces
        // it. With [NPNoData], adding A gives [A].
        if (this.npData.size() == 1 && this.npData.get(0) instanceof NPNoData) {
            this.npData.remove(0);
        }

        // An item that equals one already present is skipped, and its selection state is left
        // unchanged. A new item is marked unselected before it is added.
        if (!this.npData.contains(npData)) {
            npData.setSelected(false);
            this.npData.add(npData);
        }
    }

    public List<NPData> getData() {
        return npData;
    }

    /**
     * Redraw with refreshData afterwards to show the cleared list.
     */
    public void clear() {
        npData.clear();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    // 根据文件名路径获取图标资源路径
    private int getImageByFileEndWith(String pfileNameWithPath) {
        // The checks are case-sensitive, so "b.jpg" gives jpeg_image while "b.PNG" falls through
        // to unknown_image.
        int ret_id = 0;

        if (pfileNameWithPath.endsWith(".png")) {
            ret_id = R.drawable.png_image;
        } else if (pfileNameWithPath.endsWith(".jpeg")
                || pfileNameWithPath.endsWith(".jpg")
                || pfileNameWithPath.endsWith(".gif") || pfileNameWithPath.endsWith(".bmp")
                || pfileNameWithPath.endsWith(".jpe")) {
            ret_id = R.drawable.jpeg_image;
        } else if (pfileNameWithPath.endsWith(".tif")
                || pfileNameWithPath.endsWith(".tiff")) {
            ret_id = R.drawable.tiff_image;
        } else {
            ret_id = R.drawable.unknown_image;
        }

        return ret_id;
    }

    // 根据文件类型获取图标资源路径,输入参数为文件类型代码
    protected void setIconByFileType(ImageView mImageView, String fileType) {

        // Codes are compared as strings, so a null or unlisted code such as "23" gets
        // unknown_image. Several codes share one icon; for example, "9", "10" and "11" all show
        // jpeg_image.
        if ("1".equals(fileType)
                || "3".equals(fileType)
                || "2".equals(fileType)) {
            mImageView.setImageResource(R.drawable.word_image);
        } else if ("4".equals(fileType)
                || "5".equals(fileType)) {
            mImageView.setImageResource(R.drawable.excel_image);
        } else if ("6".equals(fileType)
                || "7".equals(fileType)) {
            mImageView.setImageResource(R.drawable.ppt_image);
        } else if ("8".equals(fileType)) {
            mImageView.setImageResource(R.drawable.xdw_image);
        } else if ("9".equals(fileType)
                || "10".equals(fileType)
                || "11".equals(fileType)) {
            mImageView.setImageResource(R.drawable.jpeg_image);
        } else if ("12".equals(fileType)) {
            mImageView.setImageResource(R.drawable.tiff_image);
        } else if ("13".equals(fileType)) {
            mImageView.setImageResource(R.drawable.pdf_image);
        } else if ("14".equals(fileType)) {
            mImageView.setImageResource(R.drawable.png_image);
        } else if ("15".equals(fileType)
                || "20".equals(fileType)) {
            mImageView.setImageResource(R.drawable.txt_image);
        } else if ("16".equals(fileType)
                || "17".equals(fileType)) {
            mImageView.setImageResource(R.drawable.html_image);
        } else if ("18".equals(fileType)
                || "19".equals(fileType)) {
            mImageView.setImageResource(R.drawable.mail_image);
        } else if ("21".equals(fileType)) {
            mImageView.setImageResource(R.drawable.url_image);
        } else if ("22".equals(fileType)) {
            mImageView.setImageResource(R.drawable.xps_image);
        } else {
            mImageView.setImageResource(R.drawable.unknown_image);
        }
    }
}
