/*
 * Checks runtime permissions against the application Context from NPApp. checkPermission reports
 * whether one permission is granted. checkPermissionReadWrite turns that around and returns true
 * when something is still missing, with the permissions checked depending on the BUILD_TYPE
 * constant.
 */
package jp.co.beltelio.np.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import jp.co.beltelio.np.activity.NPApp;

public class PermissionUtil {

    // ビルド種別
    private static final String BUILD_TYPE = "release";

    /**
     * 機能：許可状態の確認 
     * 戻り：（許可済み＝true / 不許可＝false）
     * 引数（パーミッション名）例）Manifest.permission.CAMERA
     */
    public static Boolean checkPermission(String nameOfPermission) {
        // True only when the permission is granted for the app Context.
        return ActivityCompat.checkSelfPermission(NPApp.getContext(), nameOfPermission)
                == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 機能：ストレージ読み書き許可状態の確認
     * 戻り：（未許可あり＝true / 許可済み＝false）
     */
    public static Boolean checkPermissionReadWrite() {
        // In the debug branch both read and write storage permissions must be granted for the
        // result to be false.
        if (BUILD_TYPE.equals("debug")) {
            return
                checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? false : true;
        }
        else {
            // In the other branch only read storage is checked, and true still means "not
            // granted".
            return !checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE); // ()内の判断結果を反転して返す。
        }
    }

}
