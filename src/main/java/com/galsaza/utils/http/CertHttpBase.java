/*
 * Builds an OkHttp client that presents a client certificate stored in a PKCS12 key store.
 * Subclasses supply the asset name and the password. On first use the encoded asset is decoded
 * into the app's files directory. It is then loaded into a KeyManagerFactory and combined with
 * trustManager in a TLS SSLContext. The constructor installs the resulting socket factory on a new
 * builder. The trustManager field is set after super() returns but before the constructor body
 * runs, so it is non-null when createSslSocketFactory uses it.
 */
package com.galsaza.utils.http;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class CertHttpBase extends HttpClient {

    /**
     * The base returns empty strings; subclasses override both, so the asset name and the
     * key-store password come from them.
     */
    protected String certPassword() {return "";}
    protected String certAssetName() {return "";}
    /**
     * Each asset byte is XORed with this value, so a stored byte 0x43 is written out as 0x41. It
     * is final so every subclass decodes the same way.
     */
    protected final int xorKey() {
        return 2;
    }

    // Copies the XOR-encoded certificate asset to the given path, decoding it on the way
    protected boolean extractCertificate(String path) {
        try {
            InputStream in = WAApplication.appResources.getAssets().open(certAssetName());
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(path);

            // Copies one byte at a time; read() returns -1 only at end of stream, which ends the
            // loop.
            int b = in.read();
            while(b != -1)
            {
                out.write((b ^ xorKey()));
                b = in.read();
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected SSLSocketFactory createSslSocketFactory() {
        try {
            // The same password both opens the key store and recovers its private key.
            String password = certPassword();
            InputStream is = null;
            {
                // The decoded file is kept under the asset's own name and extracted only when
                // absent, so later constructions reuse it. If extraction leaves no file, opening
                // it throws and the method returns null.
                String filePath = WAApplication.instance.getFilesDir().getAbsolutePath() + File.separator + certAssetName();
                File f = new File(filePath);
                if (!f.exists()) {
                    extractCertificate(filePath);
                    is = new FileInputStream(f);
                }
                else {
                    is = new FileInputStream(f);
                }
            }

            // A wrong password makes load() throw IOException, which is caught below and yields
            // null.
            KeyStore clientCert = KeyStore.getInstance("PKCS12");
            clientCert.load(is, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientCert, password.toCharArray());
            // create SSL socket factory
            SSLContext context = SSLContext.getInstance("TLS");
            // The key managers supply the client certificate during the handshake, and
            // trustManager judges the server's certificate.
            context.init(keyManagerFactory.getKeyManagers(),
                    new X509TrustManager[]{
                            trustManager
                    },
                    new SecureRandom());

            return context.getSocketFactory();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // ignore
        }
        // A null return tells the constructor to keep OkHttp's default TLS set-up.
        return null;
    }

    /**
     * Trusts the speakers' own certificates; OkHttp needs it beside the socket factory.
     */
    private final X509TrustManager trustManager = new HttpHeader();

    /**
     * The client built by super() is discarded. The replacement has the same timeouts but no
     * RetryInterceptor, and it accepts every host name.
     */
    public CertHttpBase() {
        super();
        SSLSocketFactory sf = createSslSocketFactory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
        // Without the client certificate (its key store did not open) the default TLS set-up is
        // kept.
        if (sf != null) {
            builder.sslSocketFactory(sf, trustManager);
        }
        // Every request method inherited from HttpClient uses this field.
        client = builder.build();
    }
}
