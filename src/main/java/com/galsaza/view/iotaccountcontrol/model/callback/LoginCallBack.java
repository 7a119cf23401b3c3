/*
 * Holds a parsed sign-in or refresh reply. The tokens sit inside result, which stays null when the
 * reply carries no result object.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a sign-in or token refresh: the tokens the account's later requests carry.
 */
public class LoginCallBack extends NormalCallBack {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
