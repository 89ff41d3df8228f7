/*
 * Decodes with Android's Base64 and DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package smartcard.com.codec;

import android.util.Base64;

/**
 * Base64 解码，与 Base64Encoder 对应
 */
public class Base64Decoder {

	public byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
