/*
 * SSL socket factory for Apache HttpClient. The two overridden createSocket methods take sockets
 * from its own TLS SSLContext, whose only trust manager is CertTrustManager. That trust manager
 * receives this factory so it can read the pubkey field during certificate checks. createFactory
 * builds an instance over an empty key store and returns null if construction fails.
 */
package smartcard.com.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

	/**
	 * Field initializers run before the constructor body, so sslContext and pubkey exist when
	 * CertTrustManager is created and the context is initialized.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	Pubkey pubkey = new Pubkey();
	
	private TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The parent receives an empty trust store, but the overridden createSocket methods use
		// sslContext instead.
		super(truststore);
		// 取得X509密钥管理器的工厂实例
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
		// 初始化自己实现的证书信任管理器
		CertTrustManager tm = new CertTrustManager(this);

		kmf.init(null, null);
		// 初始化SSLContext实例
		sslContext.init(kmf.getKeyManagers(), new TrustManager[] { tm }, null);

	}

	public static SSLSocketFactory createFactory(){
		TlsSocketFactory sf = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty key store.
			trustStore.load(null, null);
			sf = new TlsSocketFactory(trustStore);
		} catch (Exception e) {
			e.getMessage();
			// Any construction error is swallowed, and the caller gets null.
			sf = null;
		}

		return sf;
	}

	/**
	 * 使用SSLSocketFactory创建Socket
	 */
	@Override
	public final Socket createSocket() throws IOException {
		// Returns an unconnected socket from the custom context.
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 使用SSLSocketFactory创建Socket
	 */
	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an existing connected socket, closing it with the TLS socket when
		// autoClose is true.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}
}
