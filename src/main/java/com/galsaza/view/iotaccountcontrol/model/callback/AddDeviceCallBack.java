/*
 * Holds a parsed registration reply: the base class carries code and message, and result carries
 * the payload.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of a device registration: the identity and endpoint the speaker uses to reach the service.
 */
public class AddDeviceCallBack extends NormalCallBack {

    /**
     * Null when the reply has no result object, for example on a failure code. The class has
     * getters only, so its values come from deserializing the JSON.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String deviceUid;
        private String clientRestEndpoint;
        private String certificatePem;
        private String privateKey;

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getClientRestEndpoint() {
            return clientRestEndpoint;
        }

        public String getCertificatePem() {
            return certificatePem;
        }

        public String getPrivateKey() {
            return privateKey;
        }
    }
}
