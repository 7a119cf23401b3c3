/*
 * Built with setters and written out by Gson, which reads fields directly, so the snake_case field
 * names are the JSON keys. Apart from the refresh token, no part is read back here.
 */
package com.zentalia.tuneIn.bean.upload;

/**
 * JSON body of the account refresh and logout requests: who asks (client_id), where from
 * (location) and the refresh token.
 */
public class RefreshTokenUpload {

    /**
     * A part left unset stays null, and Gson's default output omits null fields.
     */
    private ClientIdBean client_id;
    private LocationBean location;
    private String refresh_token;

    public void setClient_id(ClientIdBean client_id) {
        this.client_id = client_id;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * Identifies the calling app and device. All three values are sent as strings.
     */
    public static class ClientIdBean {

        private String partner_id;
        private String serial;
        private String version;

        public void setPartner_id(String partner_id) {
            this.partner_id = partner_id;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class LocationBean {

        /**
         * The coordinates travel as strings, so the caller picks the number format, such as
         * "51.5".
         */
        private String latitude;
        private String longitude;

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
