/*
 * An OkHttp interceptor that sends the same request again after an IOException, up to
 * executionCount attempts in total, with a wait of retryInterval milliseconds between attempts.
 * The settings come from its Builder, which defaults to 3 attempts and 1000 ms.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求失败（IO异常）时按间隔重试，最多执行 executionCount 次
 */
public class MyOkHttpRetryInterceptor implements Interceptor {
    private final int executionCount;
    private final long retryInterval;

    private MyOkHttpRetryInterceptor(Builder builder) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int attempt = 1;
        while (true) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                // With the default of 3, the first two failures lead to a retry and the third is
                // thrown. An executionCount of 1 or less means no retry, and a cancelled call is
                // never retried.
                if (attempt >= executionCount || chain.call().isCanceled()) {
                    throw e;
                }
                MyLog.v("MyOkHttpRetryInterceptor", "retry " + attempt + ": " + e);
            }
            attempt++;
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the retries as an IOException, so callers deal
                // with the same exception type as a network failure.
                throw new IOException("retry interrupted", e);
            }
        }
    }

    public static class Builder {
        private int executionCount = 3;
        private long retryInterval = 1000;

        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public MyOkHttpRetryInterceptor build() {
            return new MyOkHttpRetryInterceptor(this);
        }
    }
}
