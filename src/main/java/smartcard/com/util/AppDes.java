/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters,
 * returning null if the digest cannot be computed.
 */
package smartcard.com.util;

import java.security.MessageDigest;

public class AppDes {
	/**
	 * MD5摘要，返回大写十六进制字符串
	 */
	public static final String md5Hex(String info) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
				'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = info.getBytes(); //取得bytes类型信息
			MessageDigest md = MessageDigest.getInstance("MD5"); //获得MD5算法对象
			md.update(btInput);
			byte[] md5Bytes = md.digest();
			int j = md5Bytes.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {// 字节处理运算，使MD5
											//能转换成字符类型
				byte byte0 = md5Bytes[i];
				// The byte widens to int with its sign, so the mask matters: 0xA3 becomes
				// 0xFFFFFFA3, and >>>4 then &0xf gives 0xA, while the low nibble gives 3, writing
				// "A3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void main(final String args[]) {
	}
}
