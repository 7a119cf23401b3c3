/*
 * Network event: the shared event fields plus a nested record of host, port, code, type and
 * reason. The record is filled from the constructor's last five arguments in that order.
 */
package com.zentalia.statisticslibrary.bean;

public class EventNetWorkBean extends BaseEventBean {

    private NetWorkData data;


    public EventNetWorkBean(int formatVersion, String uuid, String origin,
                            String action, String currentTime,
                            String host, int port, int code, String type, String reason) {
        super(formatVersion, uuid, origin, action, currentTime);
        // Order matters: passing (…, "h", 443, 0, "t", "r") gives port 443 and code 0, and
        // swapping the two ints would still compile.
        this.data = new NetWorkData(host, port, code, type, reason);
    }

    public NetWorkData getData() {
        return data;
    }


    /**
     * Inner rather than static, so it exists only inside an event bean.
     */
    public class NetWorkData {

        private String host;
        private int port;
        private int code;
        private String type;
        private String reason;

        public NetWorkData(String host, int port, int code, String type, String reason) {
            this.host = host;
            this.port = port;
            this.code = code;
            this.type = type;
            this.reason = reason;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public int getCode() {
            return code;
        }

        public String getType() {
            return type;
        }

        public String getReason() {
            return reason;
        }
    }

}
