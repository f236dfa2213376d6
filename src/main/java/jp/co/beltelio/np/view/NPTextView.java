package jp.co.beltelio.np.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.beltelio.np.entity.NPData;

/**
 * <p> 独自関数を持っているTextView </p>
 *
 */
public class NPTextView extends TextView {

    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private NPData data = null;


    /**
     * コンストラク
     * @param context
     */
    public NPTextView(Context context) {
        super(context);
    }


    /**
     * コンストラク
     * @param context
     * @param attrs
     */
    public NPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * コンストラク
     * @param context
     * @param attrs
     * @param defStyle
     */
    public NPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 関連データ を取得する
     */
    public NPData getData() {
        return this.data;
    }


    /**
     * 関連データ を設定する
     */
    public void setData(NPData data) {
        this.data = data;
    }
}
