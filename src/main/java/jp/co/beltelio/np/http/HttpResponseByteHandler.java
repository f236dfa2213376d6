/*
 * Turns each Retrofit response into calls to the abstract onSuccess and onError callbacks, and
 * turns stream failures into a timeout code or a connection-failure code. A 200 with a parsed body
 * goes to onSuccess, and 503 and 429 get fixed localized messages. Every other case has its error
 * body read as UTF-8 and passed to onErrorDataParser. The constructor's context supplies all
 * message strings. UploadFileRequestBody reaches subclasses through onProgressChange while it
 * writes an upload.
 */
package jp.co.beltelio.np.http;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DefaultObserver;

import java.net.SocketTimeoutException;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.util.LogsUtils;

import retrofit2.Response;

/**
 * Observes Retrofit responses that carry a BaseResponseData body and also acts as a Disposable, so
 * callers can cancel the upstream through dispose.
 */
public abstract class HttpResponseByteHandler<T> extends DefaultObserver<Response<BaseResponseData<T>>> implements Disposable {

    private Context ctx;

    public HttpResponseByteHandler(Context context) {
        super();
        this.ctx = context;
    }

    @Override
    public void onNext(Response<BaseResponseData<T>> response) {
        int code = response.code();
        // Only code 200 with a non-null body counts as success; a 200 whose body is null takes the
        // same error-body path as other unmatched codes.
        if (code == 200) {
            if (response.body() != null) {
                onSuccess(code, response.body());
            } else {
                // For a successful response Retrofit leaves the error body null, so this read
                // throws and the catch reports code 200 with no body to parse.
                try {
                    String body = response.errorBody().source().readUtf8();
                    onErrorDataParser(code, body);
                } catch (Exception e) {
                    onErrorDataParser(code, null);
                }
            }
        } else if (code == NPConstants.HTTP_RESPONSE_503_ERROR) {
            // 503 and 429 are reported with their own localized messages, without reading the
            // error body.
            onError(NPConstants.HTTP_RESPONSE_503_ERROR, ctx.getString(R.string.netNpsServerMaintaining));
        } else if(code == NPConstants.HTTP_RESPONSE_429_ERROR){
            onError(NPConstants.HTTP_RESPONSE_429_ERROR, ctx.getString(R.string.ACCESS_CONCENTRATED));
        } else {
            try {
                String body = response.errorBody().source().readUtf8();
                onErrorDataParser(code, body);
            } catch (Exception e) {
                onErrorDataParser(code, null);
            }
        }
    }

    /**
     * The message is always the generic OTHER_ERROR text and only the code varies. A body that
     * parses supplies its header result code in place of the HTTP code. A null or empty body, or
     * any exception while parsing or reading the header, keeps the HTTP code.
     */
    public void onErrorDataParser(int responseCode, String body) {
        String msg = ctx.getString(R.string.OTHER_ERROR);

        if (body == null) {
            onError(responseCode, msg);
        } else if (body.isEmpty()) {
            onError(responseCode, msg);
        } else {
            try {
                BaseResponseData<?> result = new Gson().fromJson(body, BaseResponseData.class);
                int errorCode = result.getResultHeader().getResultCode();
                onError(errorCode, msg);
            } catch (Exception e) {
                onError(responseCode, msg);
                e.printStackTrace();
            }
        }
    }

    public abstract void onSuccess(int responseCode, BaseResponseData<T> data);

    public abstract void onError(int errorCode, String errorMessage);

    public abstract void onSingleFileAddEnd(long bytesWritten);

    public abstract void onProgress(long bytesWritten);

    @Override
    public void onError(Throwable throwable) {
        LogsUtils.d("onGetRegisterStatusError");
        if (throwable != null) {
            if (throwable.getMessage() != null) {
                LogsUtils.d("onGetRegisterStatusError" + throwable.getMessage());
                onGetRegisterStatusError(throwable);
            } else {
                onGetRegisterStatusError(throwable);
            }
        } else {
            onGetRegisterStatusError(throwable);
        }
    }

    /**
     * A timeout anywhere in the cause chain maps to code 2 and anything else to 5. With no cause
     * chain the loop never runs, so a bare SocketTimeoutException is checked itself and yields 2.
     */
    private void onGetRegisterStatusError(Throwable throwable) {
        // checks each throwable of the chain, from the outermost to the innermost cause
        Throwable rootThrowable = throwable;
        while (!(rootThrowable instanceof SocketTimeoutException) && rootThrowable.getCause() != null) {
            rootThrowable = rootThrowable.getCause();
        }
        if (rootThrowable instanceof SocketTimeoutException) {
            String timeoutStr = ctx.getText(R.string.netWorkTimeOut).toString();
            onError(NPConstants.HTTP_RESPONSE_TIMEOUT, timeoutStr);
        } else {
            String failStr = ctx.getString(R.string.netConnectionFail);
            onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, failStr);
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * contentLength is accepted but not passed on; subclasses see only the running byte count.
     */
    public void onProgressChange(long bytesWritten, long contentLength) {
        onProgress(bytesWritten);
    }

    @Override
    public void dispose() {
        // cancel disposes the upstream subscription held by DefaultObserver.
        this.cancel();
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

}
