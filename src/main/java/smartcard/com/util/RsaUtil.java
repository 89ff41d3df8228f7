/*
 * Standalone routine run through main. It generates an RSA key pair and Base64-encodes both keys.
 * It restores the public key from its X.509 encoding and uses it to encrypt a fixed password with
 * OAEP. It then restores the private key from its PKCS#8 encoding. Any exception is caught and its
 * stack trace printed.
 */
package smartcard.com.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import smartcard.com.codec.Base64Decoder;
import smartcard.com.codec.Base64Encoder;

public class RsaUtil {

    /**
     * 生成密钥对
     */
    public static void main(String[] args) {

        try {
            // Holds the generated keys under the fixed names "publicKey" and "privateKey".
            Map<String, Key> keyMap = new HashMap<String, Key>();   //用于封装随机产生的公钥与私钥
            //生成公钥和私钥
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit key gives the 128-byte modulus that the OAEP size limit below depends on.
            keyPairGenerator.initialize(1024);
            //生成密钥对
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            //公钥
            RSAPublicKey RSAPublic = (RSAPublicKey) keyPair.getPublic();
            //私钥
            RSAPrivateKey RSAPrivate = (RSAPrivateKey) keyPair.getPrivate();
            //将公钥和私钥保存到Map
            keyMap.put("publicKey",RSAPublic);
            keyMap.put("privateKey",RSAPrivate);

            //获取公钥
            RSAPublicKey publicKey = (RSAPublicKey) keyMap.get("publicKey");
            //获取私钥
            RSAPrivateKey privateKey = (RSAPrivateKey) keyMap.get("privateKey");
            // getEncoded yields the X.509 SubjectPublicKeyInfo form for an RSA public key, which
            // X509EncodedKeySpec expects when the key is restored.
            String publicKeyStr = encodeKey(publicKey);

            // For an RSA private key, getEncoded yields PKCS#8, matching the PKCS8EncodedKeySpec
            // used later.
            String privateKeyStr = encodeKey(privateKey);

            Base64Decoder base64decoder11 = new Base64Decoder();
            // Decoding reverses encodeKey, so pubKey is built from the same bytes as publicKey.
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64decoder11.decode((publicKeyStr)));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

            Base64Encoder base64encoder = new Base64Encoder();
            String password = "PASSWORD_PLACEHOLDER";
            // RSA with OAEP padding: the input must be no longer than 62 bytes for the 128-byte
            // modulus, and each run gives a different 128-byte output.
            Cipher cipher1 = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher1.init(Cipher.ENCRYPT_MODE,pubKey);
            // The password is encrypted as UTF-8 bytes, so its encoded length, not its character
            // count, must fit the OAEP limit.
            byte[] enBytes = cipher1.doFinal(password.getBytes("UTF-8"));
            // Base64 turns the binary ciphertext into printable text.
            String encryptPass = new String(base64encoder.encode(enBytes));
            //还原私钥
            Base64Decoder base64decoder = new Base64Decoder();
            // Restores the private key from its Base64 PKCS#8 text, the reverse of encodeKey for
            // privateKey.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(base64decoder.decode(privateKeyStr));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            RSAPrivateKey priKey = (RSAPrivateKey) kf.generatePrivate(pkcs8KeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到密钥字符串（经过base64编码）
     * @return
     */
    private static String encodeKey(Key key){
    	// Used for both public and private keys; each key's getEncoded gives its standard
    	// encoding.
    	byte[] publicKeyBytes = key.getEncoded();
        Base64Encoder  base64Encoder = new Base64Encoder();
        String publicKeyStr =  base64Encoder.encode((publicKeyBytes));
		return publicKeyStr;
    }

}
