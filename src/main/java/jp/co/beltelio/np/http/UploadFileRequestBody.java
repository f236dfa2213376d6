/*
 * Wraps a file or byte array as an OkHttp request body and reports upload progress to an
 * HttpResponseByteHandler. writeTo routes the delegate body's bytes through CountingSink.
 * CountingSink adds each chunk to a running total and calls onProgressChange, then
 * onSingleFileAddEnd once the total reaches the content length.
 */
package jp.co.beltelio.np.http;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.np.entity.RegistrationFileTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadFileRequestBody extends RequestBody {

    private RequestBody mRequestBody;
    private HttpResponseByteHandler<RegistrationFileTask> fileUploadObserver;

    public UploadFileRequestBody(byte[] fileBytes, HttpResponseByteHandler<RegistrationFileTask> observer) {
        this.mRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileBytes);
        this.fileUploadObserver = observer;
    }

    public UploadFileRequestBody(File file, HttpResponseByteHandler<RegistrationFileTask> observer) {
        this.mRequestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        this.fileUploadObserver = observer;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink is made for each writeTo, so the count starts from zero each time the body is
        // written.
        CountingSink progressSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        mRequestBody.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the buffer through CountingSink, so the final
        // progress and end calls happen before writeTo returns.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            bytesWritten += byteCount;

            if (fileUploadObserver != null) {
                fileUploadObserver.onProgressChange(bytesWritten, contentLength());
                // For example, a 10000-byte body written as 8192 then 1808 bytes reports 8192,
                // then 10000 followed by the end call.
                if (bytesWritten != 0 && bytesWritten == contentLength()) {
                    fileUploadObserver.onSingleFileAddEnd(bytesWritten);
                }
            }

        }
    }



}
