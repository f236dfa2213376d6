/*
 * Lists order-number entries for OrderNumberContentActivity. addData copies a fetched list into
 * allListInfo and then into showListInfo, and count, item lookup and row building all read
 * showListInfo. A row is either a centered page-change message or an order entry whose print ID,
 * end date, file name, page count and paper size are looked up by key in the entry's file
 * attribute list through analyzeData. Error and processing statuses then change the row's
 * background or replace its print ID text.
 */
package jp.co.beltelio.np.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.OrderNumberContentActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.util.DateManager;

/**
 * 機能概要：OrderNumberContentAdapter
 */
public class OrderNumberAdapter extends NPAdapter {

    /**
     * allListInfo holds the last list passed to addData; showListInfo is what the adapter displays
     * and starts as a copy of it.
     */
    private List<GetFileList.FileListBean> allListInfo;
    private List<GetFileList.FileListBean> showListInfo;

    private OrderNumberContentActivity orderContent;

    public OrderNumberAdapter(OrderNumberContentActivity orderNumberContent) {
        this.allListInfo = new ArrayList<>();
        this.showListInfo = new ArrayList<>();
        this.orderContent = orderNumberContent;
    }

    @Override
    public int getCount() {
        return showListInfo.size();
    }

    @Override
    public GetFileList.FileListBean getItem(int i) {
        return showListInfo.get(i);
    }

    @Override
    public View getViewForAdapter(int i, View view, ViewGroup viewGroup) {
        // Page-change entries carry only a message, so they get a plain TextView built in code
        // instead of the order layout.
        if (showListInfo.get(i).isChangePage()) {
            TextView changeList = new TextView(orderContent);
            changeList.setText(showListInfo.get(i).getChangePageMessage());
            changeList.setTextColor(Color.BLACK);
            changeList.setTextSize(25);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            orderContent.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Converts 40 dp to pixels with the display density: at density 2.0 the height is
            // (int)(40 × 2.0) = 80 px.
            int changePageHeight = (int) (40 * displayMetrics.density);
            changeList.setHeight(changePageHeight);
            changeList.setGravity(Gravity.CENTER);
            Drawable background = ContextCompat.getDrawable(orderContent, R.drawable.relativelayout);
            changeList.setBackground(background);

            return changeList;
        } else {

            View orderListItem = View.inflate(orderContent, R.layout.item_for_order_number_content, null);

            TextView orderNumberViewPrintOrderNumber = orderListItem.findViewById(R.id.printOrderNumber);
            TextView orderNumberViewDataName = orderListItem.findViewById(R.id.orderNumberViewDataName);
            TextView orderNumberViewEndDate = orderListItem.findViewById(R.id.orderNumberViewEndDate);
            TextView orderNumberViewAmount = orderListItem.findViewById(R.id.orderNumberViewAmount);
            TextView orderNumberViewSize = orderListItem.findViewById(R.id.orderNumberViewSize);
            ImageView cornerIv = orderListItem.findViewById(R.id.cornerIv);
            LinearLayout infoSizeNumLl = orderListItem.findViewById(R.id.infoSizeNumLl);

            // Sets the attribute block to wrap its content's width and fill the row's height,
            // replacing whatever layout params the inflated layout gave it.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infoSizeNumLl.setLayoutParams(param);

            if (showListInfo != null) {
                GetFileList.FileListBean itemContent = showListInfo.get(i);
                orderNumberViewPrintOrderNumber.setText(analyzeData(NPConstants.PRINTID, itemContent));

                String endDate = analyzeData(NPConstants.ENDDATE, itemContent);

                String showDate = DateManager.convertTime(endDate);
                orderNumberViewEndDate.setText(orderContent.getString(R.string.printEndDate) + showDate);

                orderNumberViewDataName.setText(analyzeData(NPConstants.FILENAME, itemContent));

                String totalCount = analyzeData(NPConstants.TOTAL_PAGE, itemContent);
                // An empty string means the attribute was absent; a present value must parse as an
                // integer or valueOf throws NumberFormatException. A count of 0 or below leaves
                // the amount view as inflated, while "3" shows 3 followed by the pages string.
                if (!totalCount.isEmpty()) {
                    int totalPage = Integer.valueOf(totalCount);
                    if (totalPage > 0) {
                        orderNumberViewAmount.setText(totalPage + orderContent.getString(R.string.pages));
                    }
                }

                String paperSize = analyzeData(NPConstants.PAPER_SIZE, itemContent);
                // The file status is turned into a string so it can be compared with the string
                // codes in NPConstants.
                String status = String.valueOf(itemContent.getFileStatus());
                if (!paperSize.isEmpty()) {
                    // Paper size indexes outside 0 to 5 fall back to 0, so "9" shows the display
                    // for 0; when a paper size is present, a processing entry always passes -1
                    // instead, whatever its value.
                    int index = Integer.parseInt(paperSize);
                    if (index < 0 || index > 5) {
                        index = 0;
                    }
                    if (NPConstants.PROCESSING.equals(status)) {
                        index = -1;
                    }
                    orderNumberViewSize.setText(orderContent.getPrintSizeDisplay(index));
                }

                // For error rows the print ID set above is replaced by the error string and the
                // background changes; processing rows keep the normal background but show the
                // processing string in place of the print ID.
                if (NPConstants.ERROR.equals(status)) {
                    orderListItem.setBackground(ContextCompat.getDrawable(orderContent, R.drawable.error_item_layout));
                    orderNumberViewPrintOrderNumber.setText(orderContent.getString(R.string.error));
                } else if (NPConstants.PROCESSING.equals(status)) {
                    orderNumberViewPrintOrderNumber.setText(orderContent.getString(R.string.processing));
                }

            }
            return orderListItem;
        }

    }

    /**
     * A null list leaves both lists and the display as they were; otherwise both lists are
     * replaced, not appended to, and notifyDataSetChanged redraws the rows.
     */
    public void addData(List<GetFileList.FileListBean> content) {
        if (content == null) {
            return;
        }

        allListInfo.clear();
        allListInfo.addAll(content);
        showListInfo.clear();
        showListInfo.addAll(allListInfo);

        notifyDataSetChanged();
    }

    /**
     * Scans the entry's attribute list and returns the value of the first attribute whose key
     * matches, or "" when the details are missing or no key matches; callers test with isEmpty.
     */
    private String analyzeData(String key, GetFileList.FileListBean itemInfo) {

        String value = "";
        if (showListInfo == null) {
            return value;
        }
        if (itemInfo.getmGetFileDetails() == null) {
            return value;
        }
        List<GetFileDetails.FileAttributeListBean> detailsList = itemInfo.getmGetFileDetails().getFileAttributeList();

        for (GetFileDetails.FileAttributeListBean details : detailsList) {
            if (key.equals(details.getKey())) {
                value = details.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * To get Order Number List
     *
     * @return showListInfo
     */
    public List<GetFileList.FileListBean> getAllListInfo() {
        // Returns the displayed list itself, not allListInfo and not a copy.
        return showListInfo;
    }

}
