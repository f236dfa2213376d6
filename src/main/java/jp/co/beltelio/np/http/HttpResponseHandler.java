/*
 * Callback contract for API calls: a result or an error, then completion.
 */
package jp.co.beltelio.np.http;

import jp.co.beltelio.np.entity.BaseResponseData;

public interface HttpResponseHandler<T> {

    void onSuccess(int responseCode, BaseResponseData<T> data);

    void onError(int errorCode, String errorMessage);

    void onComplete();

}
