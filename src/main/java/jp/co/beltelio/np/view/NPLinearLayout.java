/*
 * A LinearLayout that, after each layout pass, sends its bottom coordinate to an optional Handler,
 * so other code can react to changes in its size or position. With no handler set, it behaves like
 * a plain LinearLayout.
 */
package jp.co.beltelio.np.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p> 独自関数を持っているレイアウト </p>
 *
 */
public class NPLinearLayout extends LinearLayout {

    private Handler handler = null;


    /**
     * コンストラク
     * @param context
     */
    public NPLinearLayout(Context context) {
        super(context);
    }


    /**
     * コンストラク
     * @param context
     * @param attrs
     */
    public NPLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /* (非 Javadoc)
     * @see android.widget.LinearLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (this.handler != null) {
            // A message is sent on every layout pass, even when the changed flag is false.
            Message msg = new Message();
            // The bottom edge is relative to the parent, taken from the b argument.
            msg.arg1 = b;
            this.handler.sendMessage(msg);
        }
    }


    /**
     * ハンドラーを取得する
     */
    @Override
    public Handler getHandler() {
        // Overrides View.getHandler, so callers get the handler set here, or null, instead of the
        // view's own UI-thread handler.
        return this.handler;
    }


    /**
     * ハンドラー を設定する
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
