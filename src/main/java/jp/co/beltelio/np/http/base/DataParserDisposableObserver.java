/*
 * Turns each Retrofit response or stream failure into a call on an HttpResponseHandler, either
 * onSuccess with the parsed body or onError with a code and a localized message. onNext branches
 * on the HTTP status. A 200 with a body succeeds, 503 and 429 get fixed maintenance and congestion
 * messages, and every other status goes through onError(int, String), which may replace the HTTP
 * code with the result code found in the JSON error body. Transport failures arrive in
 * onError(Throwable) and are split into timeout and general connection failure.
 */
package jp.co.beltelio.np.http.base;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketTimeoutException;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.util.LogsUtils;

import retrofit2.Response;

/**
 * ObserverとHttpResponseHandlerの間のパースクラス
 */
public class DataParserDisposableObserver<T> extends DisposableObserver<Response<BaseResponseData<T>>> {
    String TAG = "NPS.Http";
    /**
     * Set by the caller after construction and read by every callback, so it must be assigned
     * before the observer is subscribed.
     */
    public HttpResponseHandler mHttpResponseHandler = null;
    /**
     * Used only to resolve localized message strings.
     */
    private Context ctx;

    public DataParserDisposableObserver(Context context) {
        this.ctx = context;
    }

    @Override
    public void onNext(Response<BaseResponseData<T>> tResponse) {
        int httpCode = tResponse.code();
        if( httpCode == 200) {
            // A 200 with no body is reported as an error; if the error body cannot be read, the
            // catch passes null so the generic message is used.
            if( tResponse.body() != null ) {
                onSuccess(httpCode, tResponse.body());
            }else{
                try {
                    onError(httpCode, tResponse.errorBody().source().readUtf8());
                } catch (Exception e) {
                    onError(httpCode, null);
                }
            }
        }else if(httpCode == NPConstants.HTTP_RESPONSE_503_ERROR) {
            // MT中のエラー
            mHttpResponseHandler.onError(NPConstants.HTTP_RESPONSE_503_ERROR, ctx.getString(R.string.netNpsServerMaintaining));
        }else if(httpCode == NPConstants.HTTP_RESPONSE_429_ERROR) {
            // アクセス集中エラー
            mHttpResponseHandler.onError(NPConstants.HTTP_RESPONSE_429_ERROR, ctx.getString(R.string.ACCESS_CONCENTRATED));
        }else{
            // Any other status has its raw error body read as UTF-8 text; a missing or unreadable
            // body throws into the catch, which passes null.
            try {
                onError(httpCode, tResponse.errorBody().source().readUtf8());
            } catch (Exception e) {
                onError(httpCode, null);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        LogsUtils.d("onGetRegisterStatusError");
        onGetRegisterStatusError(e);
    }

    @Override
    public void onComplete() {
        // Forwarded unchanged; under the RxJava contract it is not called after onError(Throwable)
        // on the same stream.
        mHttpResponseHandler.onComplete();
    }

    /**
     * Http リクエスト成功
     * @param code  : header Code (200 OK)
     * @param body  : 戻り値
     */
    private void onSuccess(int code, BaseResponseData<T> body) {
        // The else branch also covers a null body and reports it as a connection failure.
        if( body != null && mHttpResponseHandler != null ) {
            mHttpResponseHandler.onSuccess(code, body);
        }else{
            mHttpResponseHandler.onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, ctx.getString(R.string.netConnectionFail));

        }
    }

    /**
     * The message is always the generic OTHER_ERROR string and only the code varies. If the body
     * parses as BaseResponseData, the handler gets the result code from its result header instead
     * of the HTTP status. For example, a 400 whose JSON header carries a result code reports that
     * code. Null, empty or unparseable bodies, or a body without a result header, keep the HTTP
     * status.
     */
    public void onError(int code, String errorBodyStr) {
        String errorMsg = ctx.getString(R.string.OTHER_ERROR);
        if( errorBodyStr == null ){
            mHttpResponseHandler.onError(code, errorMsg);
        }else if ( errorBodyStr.isEmpty() ) {
            mHttpResponseHandler.onError(code, errorMsg);
        }else{
            try {
                Gson gson = new Gson();
                BaseResponseData obj = gson.fromJson(errorBodyStr, BaseResponseData.class);
                mHttpResponseHandler.onError(obj.getResultHeader().getResultCode(), errorMsg);
            } catch (Exception e) {
                mHttpResponseHandler.onError(code, errorMsg);
                e.printStackTrace();
            }
        }
    }

    private void onGetRegisterStatusError(Throwable e) {
        // 原因チェーンを外側から順に、タイムアウトが見つかるまで判定する
        Throwable cause = e;
        while (!(cause instanceof SocketTimeoutException) && null != cause.getCause()) {
            cause = cause.getCause();
        }

        // Example: for a chain A caused by B caused by C, A, B and C are checked; an exception with
        // no cause is checked itself.
        if (cause instanceof SocketTimeoutException) {
            // A timeout anywhere in the chain gets the dedicated timeout code; any other Throwable
            // is reported as a general connection failure.
            mHttpResponseHandler.onError(NPConstants.HTTP_RESPONSE_TIMEOUT, ctx.getText(R.string.netWorkTimeOut).toString());
        } else {
            mHttpResponseHandler.onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, ctx.getString(R.string.netConnectionFail));
        }
    }
}
