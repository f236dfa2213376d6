/*
 * Shows the user's print files as rows with checkboxes so several can be chosen for deletion.
 * addData replaces the shown list. Each row reads its order number, end date, file name, paper
 * size and page count by key from the file's attribute list, and files in error or processing
 * states are marked. Ticking a row updates selectList and enables the activity's delete button
 * while at least one row is ticked. getSelectList returns the ticked beans. getCount and getItem
 * use showListInfo, not the base class's npData.
 */
package jp.co.beltelio.np.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.NPActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.util.DateManager;
import jp.co.beltelio.np.util.LogsUtils;
import jp.co.beltelio.np.view.NPCheckBox;

public class DeleteOrderNumberAdapter extends NPAdapter {
    private List<GetFileList.FileListBean> showListInfo = new ArrayList<>();//需要显示的列表
    private NPActivity activity;
    /**
     * Holds the same bean objects that showListInfo holds; contains and remove compare them with
     * the bean's equals.
     */
    private List<GetFileList.FileListBean> selectList = new ArrayList<>();//已打勾的列表

    public DeleteOrderNumberAdapter(NPActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return showListInfo != null ?
                showListInfo.size() : 0;
    }

    @Override
    public GetFileList.FileListBean getItem(int position) {
        return showListInfo != null ?
                showListInfo.get(position) : null;
    }

    @Override
    public View getViewForAdapter(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row starts from
        // the layout's defaults and gets fresh listeners.
        LinearLayout item = (LinearLayout) activity.getViewFromXml(R.layout.item_for_delete_and_notify_order_number_data);
        TextView orderNumberView = (TextView) item.findViewById(R.id.printOrderNumberForDelete);
        TextView orderNumberViewEndDate = (TextView) item.findViewById(R.id.orderNumberViewEndDateForDelete);
        TextView orderNumberViewDataName = (TextView) item.findViewById(R.id.orderNumberViewDataNameForDelete);
        TextView orderNumberViewSize = (TextView) item.findViewById(R.id.orderNumberViewSizeForDelete);
        TextView orderNumberViewAmount = (TextView) item.findViewById(R.id.orderNumberViewAmountForDelete);
        final NPCheckBox mNPCheckBox = (NPCheckBox) item.findViewById(R.id.checkboxItemForDeleteOrderNumber);
        final GetFileList.FileListBean fileInfo = showListInfo.get(position);
        orderNumberView.setText(analyzeData("printID", fileInfo));//订单号
        String endDateStr = DateManager.convertTime(analyzeData("endDate", fileInfo));//有效期
        orderNumberViewEndDate.setText(activity.getString(R.string.printEndDate) + endDateStr);
        orderNumberViewDataName.setText(analyzeData("fileName", fileInfo));//文件名
        // A missing paperSize gives "", which fails to parse and leaves sizeNum at 0. Values
        // outside 0 to 5 are also forced to 0, so "7" shows size 0 and "3" shows size 3.
        int sizeNum = 0;
        try {
            sizeNum = Integer.parseInt(analyzeData("paperSize", fileInfo));
        } catch (NumberFormatException e) {
            LogsUtils.d("NumberFormatException");
        }
        if (sizeNum > 5 || sizeNum < 0) {
            //超出范围时使用默认尺寸
            sizeNum = 0;
        }
        //纸张尺寸
        orderNumberViewSize.setText(activity.getPrintSizeDisplay(sizeNum));

        // If totalPage is missing, only the pages label is shown.
        orderNumberViewAmount.setText(analyzeData("totalPage", fileInfo) + activity.getString(R.string.pages));//页数

        //根据状态，设置布局颜色及订单号显示
        if (NPConstants.ERROR.equals(String.valueOf(fileInfo.getFileStatus()))) {
            item.setBackground(ContextCompat.getDrawable(activity, R.drawable.error_item_layout));
            orderNumberView.setText(activity.getString(R.string.error));//订单号
        } else if (NPConstants.PROCESSING.equals(String.valueOf(fileInfo.getFileStatus()))) {
            //打印中
            orderNumberView.setText(activity.getString(R.string.processing));//订单号
        }
        // Called with the status string before the tick state is set.
        initNPCheckBoxStatus(mNPCheckBox, String.valueOf(fileInfo.getFileStatus()));
        // A row shown again keeps its tick; set before the listener so the ticked list is unchanged.
        mNPCheckBox.setChecked(selectList.contains(fileInfo));
        mNPCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNPCheckBoxStatus(mNPCheckBox, String.valueOf(fileInfo.getFileStatus()), isChecked, fileInfo);
            }
        });

        // A tap anywhere on the row toggles the checkbox, which runs the same change listener as a
        // direct tap.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNPCheckBox.setChecked(!mNPCheckBox.isChecked());
            }
        });
        return item;
    }

    /**
     * Empty in this class; getViewForAdapter calls it once per row with the status string.
     */
    public void initNPCheckBoxStatus(NPCheckBox mNPCheckBox, String status) {
    }

    /*用来处理点击时的单个按钮状态*/
    public void setNPCheckBoxStatus(NPCheckBox mNPCheckBox, String status, boolean checkStatus, GetFileList.FileListBean bean) {
        // Only the new check state and the bean are used here.
        updateDeteleBtnUI(checkStatus, bean);
    }

    public void addData(List<GetFileList.FileListBean> list) {
        // A null list leaves the current rows in place. selectList is not cleared, so a bean
        // ticked before stays ticked if the new list holds an equal bean.
        if (list == null) {
            return;
        }
        showListInfo.clear();
        showListInfo.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 更新已打勾列表及删除按钮状态
     */
    private void updateDeteleBtnUI(boolean isChecked, GetFileList.FileListBean bean) {
        //更新已打勾列表
        if (isChecked) {
            selectList.add(bean);
        } else {
            selectList.remove(bean);
        }
        if (selectList.size() > 0) {
            //说明有至少一个条目被打勾了
            activity.deleteBtnEnabled(true);
        } else {
            activity.deleteBtnEnabled(false);
        }

    }

    /**
     * 解析数据
     */
    private String analyzeData(String key, GetFileList.FileListBean bean) {
        // Returns the value of the first attribute whose key matches, such as "fileName", or ""
        // when the bean has no details or no attribute has that key.
        if (showListInfo == null) {
            return "";
        }
        if (bean.getmGetFileDetails() == null) {
            return "";
        }
        List<GetFileDetails.FileAttributeListBean> fileAttributeList = bean.getmGetFileDetails().getFileAttributeList();
        for (GetFileDetails.FileAttributeListBean fileAttributeListBean : fileAttributeList) {
            if (key.equals(fileAttributeListBean.getKey())) {
                return fileAttributeListBean.getValue();
            }
        }
        return "";
    }


    /**
     * 获取已选中的条目列表
     */
    public List<GetFileList.FileListBean> getSelectList() {
        return selectList;
    }
}
