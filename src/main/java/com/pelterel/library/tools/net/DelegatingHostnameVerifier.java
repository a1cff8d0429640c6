/*
 * Delegates to the platform default verifier, but always checks the session against the host given
 * at construction, whatever hostname is passed to verify.
 */
package com.pelterel.library.tools.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DelegatingHostnameVerifier implements HostnameVerifier {

    private String expectedHost;

    public DelegatingHostnameVerifier(String expectedHost) {
        this.expectedHost = expectedHost;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, session);
    }
    
}
