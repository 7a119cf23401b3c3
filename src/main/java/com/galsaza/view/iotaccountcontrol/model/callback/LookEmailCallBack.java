/*
 * Holds a parsed email lookup. The user name is inside result, which is null if the reply had
 * none.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a member lookup by email: the account's user name.
 */
public class LookEmailCallBack extends NormalCallBack {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
