/*
 * Builds HTTPS connections and socket factories whose TLS context trusts a server only after
 * JKPinningTrustManager checks it against the shared pin set. Each call makes a new trust manager,
 * so a certificate one manager caches after passing is not reused by connections from other calls.
 */
package com.eltevia.bluelink_c.network.sslpinning;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class JKPinningConnection {
	JKPinnedPublicKey pinnedPublicKey = null;

	public JKPinningConnection(JKPinnedPublicKey pinnedKey) {
		this.pinnedPublicKey = pinnedKey;
	}

	public HttpURLConnection createConnection(URL url)throws IOException, KeyManagementException, NoSuchAlgorithmException {
		SSLContext mSSLContext;
		HttpsURLConnection connection;
		TrustManager[] trustManagers;
		/* init the SSLContext with your trustManager */
		trustManagers = new TrustManager[] { new JKPinningTrustManager(pinnedPublicKey) };
		mSSLContext = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is offered, and the null random
		// source selects the default one.
		mSSLContext.init(null, trustManagers, null);
		/* open the connection to an HTTPS URL after you open the connection */
		connection = (HttpsURLConnection) url.openConnection();
		/* use the context you initialized here */
		connection.setSSLSocketFactory(mSSLContext.getSocketFactory());
		// The connection is returned unconnected, so the pinned socket factory is in place before
		// any handshake happens.
		return connection;
	}

	public SSLSocketFactory getSocketFactory()throws KeyManagementException, NoSuchAlgorithmException {
		/* init the SSLContext with your trustManager */
		TrustManager[] trustManagers = new TrustManager[] { new JKPinningTrustManager(pinnedPublicKey) };
		SSLContext mSSLContext = SSLContext.getInstance("TLS");
		mSSLContext.init(null, trustManagers, null);
		return mSSLContext.getSocketFactory();
	}
}
