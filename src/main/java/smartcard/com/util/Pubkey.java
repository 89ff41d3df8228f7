/*
 * Holds one fixed RSA modulus as hex text and compares a given modulus string against it. The
 * result comes back as the text "true" or "false" rather than a boolean.
 */
package smartcard.com.util;

/**
 * The top-up server's RSA public key modulus (hexadecimal, as the key's toString prints it).
 * CertTrustManager accepts a server certificate only when its key has this modulus.
 */
public class Pubkey {
	// Modulus of the top-up server's certificate key (the stand-in server's key in stubs/).
	private static final String MODULUS = "c61994196f9ddaf21512a923522388d0411d1d610b988682feab7c7d3263150a25b8044c7abb88dea9cee93d67999765c559bbff403a38ea697a9af27800375628758f019a5d775bbeef09744362211aec7778c830bc9ba178517dbf665b2434475ee7af5bd865aff554ebde2f852cecf69ed8f13e84862aba9d79700e1af2db5f957074837c839d5b10a1fe888057b33e4f34b900d835523a058e7024810b4a750992ea7c1559f7c1e74068cb14650cbc6ff22f31aa0a784d1de53a499fd6ae217a9376ffa5322d9a4257a04fad84bca364a6ba61df0f3ec80571452045b8e17fdd321e735a95c11d5dcd862da3651a6cc25880212ea735b6ec7d7291c34d31";

	/**
	 * @return "true" when the given modulus is the server's, otherwise "false"
	 */
	public String isEqual(String modulus) {
		// The comparison ignores case, so upper- and lower-case hex of the same modulus match. A
		// null argument gives "false", and any extra leading zeros or whitespace also make a
		// mismatch.
		return String.valueOf(MODULUS.equalsIgnoreCase(modulus));
	}
}
