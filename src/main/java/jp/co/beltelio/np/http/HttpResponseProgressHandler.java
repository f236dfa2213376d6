/*
 * Adds an upload progress callback to the plain response-handler contract.
 */
package jp.co.beltelio.np.http;

public abstract class HttpResponseProgressHandler<T> implements HttpResponseHandler<T> {

    public abstract void onProgress(int progress);

}
