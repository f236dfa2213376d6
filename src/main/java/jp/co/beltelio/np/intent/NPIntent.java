/*
 * An Android Intent that also carries an IntentInfo in a plain field, null until set. The field is
 * not stored in the Intent extras, so it lives only on this Java object.
 */
package jp.co.beltelio.np.intent;

import android.content.Context;
import android.content.Intent;

import jp.co.beltelio.np.entity.IntentInfo;

public class NPIntent extends  Intent {
    private IntentInfo intentInfo = null;

    public NPIntent() {
        super();
    }

    public NPIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public IntentInfo getIntentInfo() {
        return intentInfo;
    }

    public void setIntentInfo(IntentInfo intentInfo) {
        this.intentInfo = intentInfo;
    }

}
