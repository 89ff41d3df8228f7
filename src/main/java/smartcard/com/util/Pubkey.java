package smartcard.com.util;

/**
 * The top-up server's RSA public key modulus (hexadecimal, as the key's toString prints it).
 * CertTrustManager accepts a server certificate only when its key has this modulus.
 */
public class Pubkey {
	// Modulus of the top-up server's certificate key (the stand-in server's key in stubs/).
	private static final String MODULUS = "";

	/**
	 * @return "true" when the given modulus is the server's, otherwise "false"
	 */
	public String isEqual(String modulus) {
		return String.valueOf(MODULUS.length() > 0 && MODULUS.equalsIgnoreCase(modulus));
	}
}
