/*
 * A CheckBox that registers itself as its own check listener and copies each checked state into
 * the attached NPData's selected flag. With no data set, toggling changes only the box.
 */
package jp.co.beltelio.np.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.beltelio.np.entity.NPData;

/**
 * <p> チェクボックス </p>
 *
 */
public class NPCheckBox extends CheckBox implements CompoundButton.OnCheckedChangeListener {

    private NPData data = null;


    /**
     * コンストラク
     * @param context
     */
    public NPCheckBox(Context context) {
        super(context);

        // Each constructor registers this listener. If another listener is set later, it replaces
        // this one and stops the sync to the data.
        this.setOnCheckedChangeListener(this);
    }


    /**
     * コンストラク
     * @param context
     * @param attrs
     */
    public NPCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnCheckedChangeListener(this);
    }


    /**
     * コンストラク
     * @param context
     * @param attrs
     * @param defStyle
     */
    public NPCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOnCheckedChangeListener(this);
    }


    /**
     * 関連データを取得する
     */
    public NPData getData() {
        return this.data;
    }


    /**
     * 関連データを設定する
     */
    public void setData(NPData data) {
        this.data = data;
    }


    /* (非 Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every change, including ones made in code through setChecked. A null data object
        // is skipped.
        if (this.data != null) {
            this.data.setSelected(isChecked);
        }
    }

}
