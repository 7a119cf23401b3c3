/*
 * Lazily created singleton that presents the certificate_new key store, opened with
 * securityPwd1(); forDevice and forUrl choose it for the https/2.0 security value.
 */
package com.galsaza.utils.http;

import com.galsaza.ndk.WiimuNDK;

public class NewCertHttpClient extends CertHttpBase {
    private static NewCertHttpClient instance;

    @Override
    protected String certPassword() {
        return new WiimuNDK().securityPwd1();
    }

    private NewCertHttpClient() {}

    /**
     * synchronized, so only one instance is built, and its certificate is loaded only once.
     */
    public synchronized static NewCertHttpClient getInstance()
    {
        if (instance == null) {
            instance = new NewCertHttpClient();
        }
        return instance;
    }

    @Override
    protected String certAssetName() {
        return "certificate_new";
    }
}
