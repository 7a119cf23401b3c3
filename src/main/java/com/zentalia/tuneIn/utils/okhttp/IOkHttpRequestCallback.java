/*
 * No-op ResultCallback with both methods empty; subclass it and override only the outcome needed.
 */
package com.zentalia.tuneIn.utils.okhttp;

/**
 * okhttp接口返回
 */
public class IOkHttpRequestCallback extends HttpRequestUtils.ResultCallback {
    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onSuccess(Object responseItem) {

    }
}
