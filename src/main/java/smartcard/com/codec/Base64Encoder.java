/*
 * NO_WRAP keeps the output on one line; padding is still added.
 */
package smartcard.com.codec;

import android.util.Base64;

/**
 * Base64 编码（标准字母表，不换行）
 */
public class Base64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
