/*
 * Posts an XML request to a fixed HTTPS endpoint and returns the response body as one string.
 * getReString builds the XML with Dom4jUtil and appends an md5 element holding AppDes.md5Hex of
 * that XML. It sends the result through a new client from getCustomClient on each call. That
 * client's https scheme uses TlsSocketFactory, so every server certificate passes through
 * CertTrustManager.
 */
package smartcard.com.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 *https获得
 */
public class HttpsUtil {
	/**
	 * Every request from getReString is posted to this endpoint.
	 */
	private static String serverUrl = "https://transit.example/nfc/web/ServiceServlet";

	/**
	 * 使用自定义协议（https）
	 * @return
	 */
	public static HttpClient getCustomClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// This default charset is overridden for the request body, because the entity is built
		// explicitly as UTF-8.
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		// Caps the wait for a pooled connection at 8000 ms, separate from the connect (5000 ms)
		// and read (8000 ms) limits set next.
		ConnManagerParams.setTimeout(params, 8000);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// Port 443 connections use TlsSocketFactory, so the TLS handshake runs CertTrustManager's
		// checks.
		schReg.register(new Scheme("https", TlsSocketFactory
				.createFactory(), 443));

		ClientConnectionManager conManager = new ThreadSafeClientConnManager(params,
				schReg);

		return new DefaultHttpClient(conManager, params);
	}

	/**
	 * Https 发送
	 * @param strArray
	 * @param objList
	 */
	public static String getReString(final String[] strArray, final Object[] objList) {
		String resultMsg="";
		Dom4jUtil dom = null;
		try {
			dom = new Dom4jUtil();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String callString = "";
		// 此处为发送Xml
		StringBuffer sb = new StringBuffer();

		String data = dom.createDocument(strArray, objList);
		// The digest covers only the XML text, and the md5 element is appended after it.
		callString = data+"<md5>"+AppDes.md5Hex(data)+"</md5>";

		HttpPost httpRequest =new HttpPost(serverUrl);
		HttpClient httpclient = getCustomClient();
		// These values repeat the 5 s connect and 8 s read timeouts already set in
		// getCustomClient.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
		httpclient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 8 * 1000);
		try {
			HttpEntity se = new StringEntity(callString,"UTF-8");
			httpRequest.setEntity(se);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse!=null){
				// 讀取Response
				StatusLine statusLine = httpResponse.getStatusLine();
				// Only a 200 status reads the body; any other status leaves sb empty, so "" is
				// returned.
				if (statusLine != null
						&& statusLine.getStatusCode() == 200) {

					String s = null;
					BufferedReader bufferReader = null;
					try {
						bufferReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(),"UTF-8"));
						// readLine drops line breaks, so the lines are joined with no separator.
						while ((s = bufferReader.readLine()) != null) {
							sb.append(s);
						}
					} catch (Exception e) {
						// A read error is only printed; lines appended before it are still
						// returned.
						System.out.print(e.toString());
					} finally {
						if (bufferReader != null) {
							bufferReader.close();
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure while sending or closing the reader makes the method return an empty
			// string.
			System.out.println(e.toString());
			return "";
		}
		// 设置返回值
		resultMsg = sb.toString();
		return resultMsg;

	}

}
