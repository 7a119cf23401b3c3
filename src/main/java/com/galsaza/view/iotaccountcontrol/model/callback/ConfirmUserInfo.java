package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a member lookup by user name: whether the account is CONFIRMED or UNCONFIRMED.
 */
public class ConfirmUserInfo {

    private String code;
    private String message;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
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
