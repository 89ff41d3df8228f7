/*
 * Checks a server's certificate chain in two stages. First, each trust manager from the platform's
 * default factory must accept the chain. Then the modulus of the first certificate's RSA key is
 * passed to the owning factory's pubkey field. Any failure in either stage reaches the TLS layer
 * as a CertificateException.
 */
package smartcard.com.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CertTrustManager implements X509TrustManager {
	private TlsSocketFactory factory;
	CertTrustManager(TlsSocketFactory factory) {
		this.factory = factory;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {

	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
 
        // A null or empty chain is refused with IllegalArgumentException before any trust check
        // runs.
        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }    
 
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted certificate
            // authorities.
            tmf.init((KeyStore) null);
 
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            // Every failure in the default check is rethrown as CertificateException, including a
            // trust manager that is not an X509TrustManager.
            throw new CertificateException(e);
        }
        // compare the pre-saved public key with the chain's public key
        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        String encoded = pubkey.toString();

        // get Modulus of certificate and compare with used Modulus
        String[] arr = encoded.split("\\,");
        // The modulus is read from the key's toString text: the part before the first comma, then
        // the text after that part's first '='.
        String modulus = arr[0].split("\\=")[1];

        // The chain is rejected only when isEqual returns the exact string "false"; any other
        // result lets it pass.
        if("false".equals(factory.pubkey.isEqual(modulus))){
            throw new CertificateException("checkServerTrusted: error");
        }       
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
