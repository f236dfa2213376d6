/*
 * Callback that receives only the request code of a permission request result.
 */
package jp.co.beltelio.np.listener;

public interface RequestPermissionsResultListener {
    void permissionsResultCallBack(int requestCode);
}
