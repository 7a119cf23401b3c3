package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a member lookup by email: the account's user name.
 */
public class LookEmailCallBack extends NormalCallBack {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private String username;
        private String email;

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }
    }
}
