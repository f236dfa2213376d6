/*
 * Shows one attribute per list row: each row is inflated through the activity, and the title,
 * value and description of the OrderNumAttributeItemInfo at that position fill its three text
 * views.
 */
package jp.co.beltelio.np.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.beltelio.np.activity.OrderNumberAttributeActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.entity.OrderNumAttributeItemInfo;

public class OrderNumAttibuteAdapter extends NPAdapter {

    private OrderNumberAttributeActivity orderContent;

    public OrderNumAttibuteAdapter(OrderNumberAttributeActivity orderContent) {
        this.orderContent = orderContent;
    }

    /**
     * Each call inflates a new row instead of reusing view. npData comes from NPAdapter and must
     * hold OrderNumAttributeItemInfo objects at every position, or the cast throws
     * ClassCastException.
     */
    @Override
    public View getViewForAdapter(int position, View view, ViewGroup parent) {
        LinearLayout listItem = (LinearLayout) orderContent.getViewFromXml(R.layout.item_for_order_num_attribute);
        TextView list_complex_title = listItem.findViewById((R.id.list_complex_title));
        TextView list_complex_caption = listItem.findViewById((R.id.list_complex_caption));
        TextView list_complex_des = listItem.findViewById((R.id.list_complex_des));

        OrderNumAttributeItemInfo info = (OrderNumAttributeItemInfo) npData.get(position);

        list_complex_title.setText(info.getTitle());
        list_complex_caption.setText(info.getValue());
        list_complex_des.setText(info.getDescription());

        return listItem;
    }

}
