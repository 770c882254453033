/*
 * Runs the app's HTTP client against a small local server that stands in for the backend and
 * checks two things: that every request overload gets its connection back after an error reply,
 * and that query values survive encoding. The server is started before each test and the client is
 * built while the backend system property points at it. Each test then calls the client and reads
 * the decoded reply; the client is shut down and the server stopped after each test.
 */
package zju.cst.nnkou.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The client every request of the app goes through: its pool after error replies, and its query strings. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionPoolTest {
	private HttpServer server;
	private HttpConnectionPool pool;

	/** A server that answers /fail with a 500 and a body, /echo with its query's q, and others with JSON. */
	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, read back from the server's address for the
		// backend property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			// For /echo the first two characters of the raw query, "q=", are skipped and the rest
			// decoded, so the body is the q value exactly as it arrived.
			byte[] body = (path.equals("/echo") ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8)
					: path.equals("/fail") ? "服务器错误" : "{\"error\":1000}").getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 body, not its character count, since the
			// Chinese text takes several bytes per character.
			ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String before = System.getProperty("nnkou.backend");
		// The property is set only around the constructor, so the pool must take the backend
		// address when it is built, and the old value or its absence is restored for other tests.
		System.setProperty("nnkou.backend", "127.0.0.1:" + server.getAddress().getPort());
		// The second argument limits each host to one connection, so a connection not given back
		// would hold up the next request.
		pool = new HttpConnectionPool(20, 1, HttpConnectionPool.CONNECTION_TIMEOUT, HttpConnectionPool.CONNECTION_TIMEOUT);
		if (before == null) System.clearProperty("nnkou.backend"); else System.setProperty("nnkou.backend", before);
	}

	@After
	public void stop() {
		pool.shutdown();
		server.stop(0);
	}

	private Object call(int overload, String path) throws Exception {
		// The host in the URL is never resolved; requests must reach the local server through the
		// backend property.
		String url = "http://api.shop.example" + path;
		Map<String, Object> form = new HashMap<String, Object>();
		// Only the form overloads send this map; the others send a JSON string or an empty map.
		form.put("method", "nnkou.x.y");
		switch (overload) {
		case 0: return pool.doHttpRequest(url, "{}", JsonObject.class);
		case 1: return pool.doHttpRequest(url, "{}", (Type) JsonObject.class);
		case 2: return pool.doHttpRequest(url, form, JsonObject.class);
		case 3: return pool.doHttpRequest(url, form);
		default: return pool.doHttpRequest(url, new HashMap<String, String>(), JsonObject.class, "none");
		}
	}

	/** With one connection per host, a request after an error reply gets the connection back. */
	@Test
	public void anErrorReplyGivesItsConnectionBack() throws Exception {
		for (int overload = 0; overload < 5; overload++) {
			// A 500 reply must come back as null from every overload, and the next request must
			// still get through.
			assertNull(call(overload, "/fail"));
			assertNotNull("overload " + overload, call(overload, "/ok"));
		}
	}

	@Test
	public void queryValuesArriveWhole() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The value holds &, =, a space and non-ASCII characters, each of which would split or
		// corrupt the query if not encoded.
		params.put("q", "a&b=c d é 牛");
		byte[] reply = pool.get(HttpConnectionPool.getUrlWithParams("http://api.shop.example/echo", params));
		assertEquals("a&b=c d é 牛", new String(reply, StandardCharsets.UTF_8));
	}
}
