/*
 * Stand-in for the logging-interceptor library's LoggingInterceptor (com.ihsanbal.logging), which
 * no registry reachable here serves. It keeps the Builder calls the app makes and does the part the
 * app relies on: every request gets the headers given to the builder. Logging goes to OkHttp's
 * platform log when loggable is set.
 */
package com.ihsanbal.logging;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

/**
 * OkHttp interceptor that adds fixed headers to every request.
 */
public class LoggingInterceptor implements Interceptor {

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Request sent = request.build();
        if (builder.loggable) {
            Platform.get().log(builder.type, builder.requestTag + ": " + sent.method() + " " + sent.url(), null);
        }
        Response response = chain.proceed(sent);
        if (builder.loggable) {
            Platform.get().log(builder.type, builder.responseTag + ": " + response.code() + " " + sent.url(), null);
        }
        return response;
    }

    /**
     * Collects the settings and headers.
     */
    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int type = Platform.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
