/*
 * Lazily created singleton that presents the certificate_old key store, opened with securityPwd();
 * forDevice and forUrl choose it for https and for forced https.
 */
package com.galsaza.utils.http;

import com.galsaza.ndk.WiimuNDK;

public class OldCertHttpClient extends CertHttpBase {
    private static OldCertHttpClient instance;

    @Override
    protected String certPassword() {
        return new WiimuNDK().securityPwd();
    }

    private OldCertHttpClient() {}

    /**
     * synchronized, so only one instance is built, and its certificate is loaded only once.
     */
    public synchronized static OldCertHttpClient getInstance()
    {
        if (instance == null) {
            instance = new OldCertHttpClient();
        }
        return instance;
    }

    @Override
    protected String certAssetName() {
        return "certificate_old";
    }
}
