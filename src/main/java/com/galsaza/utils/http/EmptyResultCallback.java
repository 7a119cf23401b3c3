/*
 * A callback that ignores both outcomes, for requests whose result nobody needs.
 */
package com.galsaza.utils.http;

public class EmptyResultCallback extends HttpClient.ResultCallback {
    @Override
    public void onSuccess(Object data) {}

    @Override
    public void onFailure(Exception error) {}
}
