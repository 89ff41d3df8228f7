/*
 * Checks that CertTrustManager, built on the app's TlsSocketFactory, accepts one certificate from
 * the JVM trust store and rejects the other with a CertificateException.
 */
package smartcard.com.util;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertTrustManagerTest {

	/** The JVM trusts two certificates (stubs/cardserver/truststore.p12): only the server's key is pinned. */
	@Test
	public void acceptsOnlyTheTopUpServersKey() throws Exception {
		CertTrustManager tm = new CertTrustManager((TlsSocketFactory) TlsSocketFactory.createFactory());
		tm.checkServerTrusted(trusted("transit"), "RSA");
		assertThrows(CertificateException.class, () -> tm.checkServerTrusted(trusted("other"), "RSA"));
	}

	private static X509Certificate[] trusted(String alias) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Both trust store system properties must be set for the run; a missing one gives a null
		// that fails here before any check runs.
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
		}
		// parsed again by the platform's certificate factory, as a TLS handshake hands it over
		byte[] der = store.getCertificate(alias).getEncoded();
		// The chain holds only that one certificate, with no intermediates, in the form
		// checkServerTrusted receives it.
		return new X509Certificate[] {
				(X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)) };
	}
}
