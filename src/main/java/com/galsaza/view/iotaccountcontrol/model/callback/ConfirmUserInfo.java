/*
 * Holds a parsed member lookup. Callers check the inherited code first, then read userStatus from
 * result, which is null when the reply carries none.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a member lookup by user name: whether the account is CONFIRMED or UNCONFIRMED.
 */
public class ConfirmUserInfo extends NormalCallBack {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String username;
        private String userStatus;

        public String getUsername() {
            return username;
        }

        public String getUserStatus() {
            return userStatus;
        }
    }
}
