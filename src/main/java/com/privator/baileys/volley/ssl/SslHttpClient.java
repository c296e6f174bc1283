package com.privator.baileys.volley.ssl;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * 信任指定证书库(PKCS12)中证书的HttpClient。
 * https on the given port goes through an SSLSocketFactory whose trust store is that key store,
 * with the factory's default host name check; plain http stays on port 80.
 */
public class SslHttpClient extends DefaultHttpClient {

    private final KeyStore trustStore;
    private final int port;

    public SslHttpClient(InputStream keyStore, String password, int port) {
        this.port = port;
        try {
            trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(keyStore, password.toCharArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("cannot load the trusted key store", e);
        }
    }

    /**
     * Called lazily by DefaultHttpClient, after the constructor has loaded the key store. The
     * thread-safe manager lets Volley's dispatcher threads share this client.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            registry.register(new Scheme("https", new SSLSocketFactory(trustStore), port));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot build the SSL socket factory", e);
        }
        return new ThreadSafeClientConnManager(getParams(), registry);
    }
}
