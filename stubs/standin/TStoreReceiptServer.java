/*
 * Stand-in for T store's receipt-check server, on this machine only: an https server that
 * confirms the receipts T store's plugin stand-in booked and refuses others. Tests run it on
 * port 443 and reach it as iapdev.tstore.co.kr through the hosts file given to the test JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TStoreReceiptServer {
	public static final String DETAIL_OK = "0000";
	public static final String DETAIL_NO_LOG = "1000";
	public static final String DETAIL_VERIFICATION_ERROR = "9000";

	/* T store's books: txid -> app id and receipt */
	private static final Map<String, String[]> sBooks = new ConcurrentHashMap<String, String[]>();

	public static void book(String appId, String txid, String receipt) {
		sBooks.put(txid, new String[] { appId, receipt });
	}

	public static HttpsServer start(int port, String keyStorePath, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStorePath)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/digitalsignconfirm.iap", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				try (InputStream in = exchange.getRequestBody()) {
					body = verify(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	static String verify(String request) {
		String detail;
		try {
			JSONObject params = new JSONObject(request);
			String[] booked = sBooks.get(params.optString("txid"));
			if (booked == null) detail = DETAIL_NO_LOG;
			else if (booked[0].equals(params.optString("appid")) && booked[1].equals(params.optString("signdata"))) detail = DETAIL_OK;
			else detail = DETAIL_VERIFICATION_ERROR;
		} catch (JSONException e) {
			detail = DETAIL_VERIFICATION_ERROR;
		}
		try {
			return new JSONObject().put("status", DETAIL_OK.equals(detail) ? 0 : 9).put("detail", detail).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
