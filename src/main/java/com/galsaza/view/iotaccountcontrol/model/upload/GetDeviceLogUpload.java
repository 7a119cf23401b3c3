/*
 * Mutable bean for a device log entry: identity strings (uid, version, origin, activation code),
 * an operation time kept as a plain string, and a nested operation content object that itself
 * nests a percentage setting. Every accessor just reads or writes its field with no validation, so
 * unset strings stay null and unset nested objects stay null.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

public class GetDeviceLogUpload {

    private String deviceUid;
    private String deviceVersion;
    private String origin;
    private String activationCode;
    /**
     * Stored as given; no date format is parsed or enforced here.
     */
    private String operationTime;
    private OperationContentBean operationContent;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public OperationContentBean getOperationContent() {
        return operationContent;
    }

    public void setOperationContent(OperationContentBean operationContent) {
        this.operationContent = operationContent;
    }

    public static class OperationContentBean {

        /**
         * Separate from the outer origin field; neither value is copied into the other.
         */
        private String origin;
        private SetBean set;

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public SetBean getSet() {
            return set;
        }

        public void setSet(SetBean set) {
            this.set = set;
        }

        public static class SetBean {

            /**
             * Defaults to 0 when never set; no range such as 0 to 100 is enforced.
             */
            private int percentage;

            public int getPercentage() {
                return percentage;
            }

            public void setPercentage(int percentage) {
                this.percentage = percentage;
            }
        }
    }
}
