/*
 * Wraps one Apache HttpClient over a thread-safe pooled connection manager and offers POST and GET
 * helpers that return raw bytes, body text or a Gson-decoded object. The constructor builds the
 * shared parameters, the scheme registry and the pool, routes every request to the nnkou.backend
 * address when that property is set, and starts a monitor thread that sweeps stale connections.
 * Every request runs through httpClient with the static sharedContext, so cookies from any
 * response are sent again by every instance. The typed methods return null on a non-200 status or
 * a caught exception, and they release the connection before returning; the byte methods read the
 * body whatever the status. shutdown() stops the monitor and the manager and sets httpClient to
 * null, and callers check that field before each use.
 */
package zju.cst.nnkou.http;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpConnectionPool {

	/**
	 * Used as the pool-lease timeout, and on each request as both the connect and the read
	 * timeout, in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 10 * 1000; // 10秒
	public static final int MONITOR_INTERVAL = 3000; // 3秒
	public static final int KEEP_ALIVE = 5 * 1000; // 5秒

	/**
	 * Static, so one cookie jar serves every instance; the constructor points sharedContext at it,
	 * so cookies set by any response go out on later requests from any instance.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	/**
	 * Passed to every execute call; the cookie store is attached here and not to the client.
	 */
	private static HttpContext sharedContext = new BasicHttpContext();

	/**
	 * Pool that all requests borrow connections from; the monitor thread closes its expired and
	 * idle connections.
	 */
	ThreadSafeClientConnManager manager ;
	/**
	 * Package-visible because HttpHelper tests it for null; shutdown() sets it to null, and
	 * HttpHelper then skips requests.
	 */
	DefaultHttpClient httpClient;

	private IdleConnectionMonitorThread monitor = null; // 空闲监测线程

	/**
	 * maxConnections caps the whole pool and maxConnectionsPerHost caps each route; both timeouts
	 * are in milliseconds.
	 */
	public HttpConnectionPool(int maxConnections, int maxConnectionsPerHost,
			int connectionTimeOutInMs, int readTimeOutInMs) {

		manager = null;
		httpClient = null;
		HttpParams params = new BasicHttpParams(); // http基本参数
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeOutInMs); // 连接超时
		HttpConnectionParams.setSoTimeout(params, readTimeOutInMs); // socket读数据超时
		HttpConnectionParams.setStaleCheckingEnabled(params, false); // 关闭失效过时连接的检测。此值的设置影响性能（为了确保接字一致性）。若此选项设置为false，连接可能过时，将会出现IOException
																		// 连接重置。可设置一个空闲超时来关闭失效连接
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024); // socket缓存
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); // http版本
		HttpProtocolParams.setContentCharset(params, "utf-8"); // 使用UTF-8编码
		// Turns off the Expect: 100-continue handshake, so POST bodies are sent without waiting
		// for an interim response.
		HttpProtocolParams.setUseExpectContinue(params, false);
		SchemeRegistry schemeRegistry = new SchemeRegistry(); // 可接受的连接方案
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80)); // 注册http连接
		SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
		// Host names in server certificates are matched with the library's browser-compatible
		// verifier.
		sslSf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSf, 443)); // 注册https连接

		// ConnPerRouteBean gives every route the same limit; with HttpHelper's values that is 10
		// per route within 20 overall.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(
				maxConnectionsPerHost); // 每路由最大连接
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, maxConnections); // 最大连接

		// Bounds how long a request waits to lease a connection from a full pool (10000 ms), after
		// which the manager throws rather than blocking.
		ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT); // 连接管理超时，防止无线等待请求
		// Manager and client get the same params object, so the per-route and total limits set
		// above take effect.
		manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(manager, params);
		// The setting nnkou.backend (host:port) sends every request, whatever host its URL names,
		// to the backend on that address.
		final String backend = System.getProperty("nnkou.backend");
		// Without the property, the client's default route planner sends each URL to its own host.
		if (backend != null) {
			httpClient.setRoutePlanner(new HttpRoutePlanner() {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
					// A direct route to the parsed host:port; target is not consulted, so the
					// URL's own host, port and scheme play no part in the route.
					return new HttpRoute(HttpHost.create(backend));
				}
			});
		}
        // 配置连接超时和数据接收超时
        HttpParams httpParams = httpClient.getParams();
        // Applied to the client's parameters after the constructor's arguments were set, so the
        // client-level connect and read timeouts end up at CONNECTION_TIMEOUT (10000 ms).
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);

		// Each new instance sets this attribute again on the same static context, pointing it at
		// the same static store.
		sharedContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		 DefaultHttpClient httpclient = new DefaultHttpClient();
         ConnectionKeepAliveStrategy myStrategy = null;  //创建ConnectionKeepAliveStrategy
         // One monitor thread per instance; it keeps running until shutdown() is called.
         monitor = new IdleConnectionMonitorThread(manager);
         monitor.start();
         // Reads the timeout element of a Keep-Alive header, which is in seconds, and returns it
         // in milliseconds: "timeout=5" gives 5000. Other elements, a missing value or a
         // non-numeric value fall through, and with no usable element the result is 3000 ms.
         myStrategy = new ConnectionKeepAliveStrategy() {
			
			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                HeaderElementIterator it = new BasicHeaderElementIterator(
                        response.headerIterator(HTTP.CONN_KEEP_ALIVE));
                while (it.hasNext()) {
                    HeaderElement he = it.nextElement();
                    String param = he.getName();
                    String value = he.getValue();
                    if (value != null && param.equalsIgnoreCase("timeout")) {
                        try {
                            return Long.parseLong(value) * 1000;
                        } catch(NumberFormatException ignore) {
                        }
                    }
                }
				
				return 3000;
				
			}
		};
        httpclient.setKeepAliveStrategy(myStrategy);


	}


	
	/**
	 * Sends params as a JSON body and decodes a 200 response into clazz with Gson. Returns null on
	 * any other status or when execution or decoding throws; exceptions from building the request
	 * reach the caller.
	 */
	public <T> T doHttpRequest(String webService, String params, Class<T> clazz) throws Exception{
		
		
		HttpPost httpPost = getHttpPost(webService, params);
		// 设置连接超时和读取超时时间
        HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPost.getParams(), CONNECTION_TIMEOUT); 
		
		T result = null;
		try {			
			HttpResponse resp = httpClient.execute(httpPost,sharedContext);
			// Only status 200 is decoded; any other code, even another 2xx one, gives null.
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if(resp.getEntity()!=null){
					String rs = EntityUtils.toString(resp.getEntity());
					System.out.println("-----------1"+rs);
					if(rs!=null){

                        result = new GsonBuilder().create().fromJson(rs, clazz);
						System.out.println("-----------2"+result);
					}
				}
			}else{
				// Consuming the body of a non-200 response returns the connection to the pool;
				// without it the connection stays leased.
				EntityUtils.consume(resp.getEntity());
			}
		}catch(Exception e){
			// Aborting releases the connection after a failure; the exception is printed and
			// swallowed, so the caller sees null.
			httpPost.abort();
			System.out.println("-----------3"+e);
		}
		
		return result;
	}



    /**
     * Same as the Class overload, but a reflective Type lets Gson decode generic targets such as a
     * List of a bean class.
     */
    public <T> T doHttpRequest(String webService, String params, Type type) throws Exception{


        HttpPost httpPost = getHttpPost(webService, params);
        // 设置连接超时和读取超时时间
        HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);

        T result = null;
        try {
            HttpResponse resp = httpClient.execute(httpPost,sharedContext);
            if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                if(resp.getEntity()!=null){
                    String rs = EntityUtils.toString(resp.getEntity());
                    System.out.println("-----------4"+rs);
                    if(rs!=null){

                        result = new GsonBuilder().create().fromJson(rs, type);
                        System.out.println("-----------5"+result);
                    }
                }
            }else{
                EntityUtils.consume(resp.getEntity());
            }
        }catch(Exception e){
            httpPost.abort();
            System.out.println("-----------6"+e);
        }

        return result;
    }

	/**
	 * Form-encoded variant: each map entry becomes one name=value field in a UTF-8 body built by
	 * encapParams.
	 */
	public <T> T doHttpRequest(String webService, Map<String, Object> params, Class<T> clazz) throws Exception{
		
		HttpPost httpPost = new HttpPost(webService); 
		encapParams(params, httpPost);
		// 设置连接超时和读取超时时间
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPost.getParams(), CONNECTION_TIMEOUT); 
		
		T result = null;
		try {			
			HttpResponse resp = httpClient.execute(httpPost,sharedContext);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if(resp.getEntity()!=null){
					String rs = EntityUtils.toString(resp.getEntity());
					if(rs!=null){
						result = new GsonBuilder().create().fromJson(rs, clazz);
						Log.d("network info :", result.toString());
					}
				}
			}else{
				EntityUtils.consume(resp.getEntity());
			}
		}catch(Exception e){
			httpPost.abort();
			System.out.println("-----------9"+e);
		}
		
		return result;
	}

	/**
	 * Returns the raw body text of a 200 response and null otherwise; failures are swallowed as in
	 * the other overloads.
	 */
	public String doHttpRequest(String webService, Map<String, Object> params) throws Exception{
		
		HttpPost httpPost = new HttpPost(webService);
		encapParams(params, httpPost);
		// 设置连接超时和读取超时时间
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPost.getParams(), CONNECTION_TIMEOUT); 
		
		try {			
			HttpResponse resp = httpClient.execute(httpPost,sharedContext);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if(resp.getEntity()!=null){
					String rs = EntityUtils.toString(resp.getEntity());
					if(rs!=null){
						return rs;
					}
				}
			}else{
				EntityUtils.consume(resp.getEntity());
			}
		}catch(Exception e){
			httpPost.abort();
			System.out.println("-----------9"+e);
		}
		
		return null;
	}
	/**
	 * Multipart upload: each params entry becomes a text part, and the file at fileName, if it
	 * exists, becomes a part named img.
	 */
	public <T> T doHttpRequest(String webService, Map<String, String> params, Class<T> clazz, String fileName) throws Exception{
		
		HttpPost httpPost = new HttpPost(webService); 
		
		MultipartEntity mutiEntity = new MultipartEntity(); 
        
        /**  
         * 设置文本格式的参数,必须和服务器端一致  
         */  
        if(params!=null&&!params.isEmpty()){
        	for (Entry<String, String> entry : params.entrySet()){
        		mutiEntity.addPart(entry.getKey(), new StringBody(entry.getValue())); 
        	}
        }
         
        
        /**  
         * 设置要上传的文件，里面的参数最好和服务器端协商一致.  
         */  
		File f = new File(fileName);
		// A missing file is left out, and the request still goes with only the text parts.
		if(f!=null&&f.exists()){
			mutiEntity.addPart("img", new FileBody(f)); 
		}
         
        
        
        httpPost.setEntity(mutiEntity);
        
		
		// 设置连接超时和读取超时时间
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPost.getParams(), CONNECTION_TIMEOUT); 
		
		T result = null;
		try {			
			HttpResponse resp = httpClient.execute(httpPost,sharedContext);
			System.out.println("++++++++++++++"+resp.getStatusLine().getStatusCode());
			
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if(resp.getEntity()!=null){
					String rs = EntityUtils.toString(resp.getEntity());
					System.out.println("-----------7ss"+rs);
					if(rs!=null){
						
						result = new GsonBuilder().create().fromJson(rs, clazz);	
						
						System.out.println("-----------8ss"+result);
					}
				}
			}else{
				EntityUtils.consume(resp.getEntity());
			}
		}catch(Exception e){
			httpPost.abort();
			System.out.println("-----------9ss"+e);
		}
		
		return result;
	}
	
	/**
	 * Builds a POST whose body is jsonParam in UTF-8 with a JSON content type; the string is sent
	 * as given and not checked.
	 */
	private static HttpPost getHttpPost(String webService,String jsonParam) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(webService); 
		httpPost.addHeader("Content-Type", "application/json;charset=utf-8");  
		httpPost.setEntity(new StringEntity(jsonParam, HTTP.UTF_8));
		return httpPost;
	}

	/**
	 * Reads the whole body into a byte array whatever the status code; returns null after a
	 * protocol or I/O error.
	 */
	public byte[] get(String url) {
		HttpGet request = new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(request.getParams(), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(request.getParams(), CONNECTION_TIMEOUT);
		request.addHeader("Connection", "keep-alive");
		try {
			HttpResponse response = httpClient.execute(request,sharedContext);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			BufferedInputStream bis = new BufferedInputStream(response
					.getEntity().getContent(), 8 * 1024);

			byte[] b = new byte[8 * 1024];
			int i;
			// Reading to the end of the stream lets the client release the connection back to the
			// pool.
			while ((i = bis.read(b)) != -1) {
				out.write(b, 0, i);
			}
			out.flush();
			bis.close();
			out.close();
			return out.toByteArray();
		} catch (ClientProtocolException e) {
			request.abort();
			System.out.println("-----------10" + e);
			return null;
		} catch (IOException e) {
			request.abort();
			System.out.println("-----------11" +e);
			return null;
		}
	}
	
	/**
	 * Form-posts reqParams and returns the whole body as bytes whatever the status; any exception
	 * gives null.
	 */
	public byte[] post(String url, Map<String, Object> reqParams) {
		HttpPost request = new HttpPost(url);
		request.addHeader("Connection", "keep-alive");
		encapParams(reqParams, request);
		try {			
			HttpResponse response = httpClient.execute(request,sharedContext);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			BufferedInputStream bis = new BufferedInputStream(response
					.getEntity().getContent(), 8 * 1024);

			byte[] b = new byte[8 * 1024];
			int i;
			while ((i = bis.read(b)) != -1) {
				out.write(b, 0, i);
			}
			out.flush();
			bis.close();
			out.close();
			
			return out.toByteArray();
		} catch (Exception e) {
			request.abort();
			System.out.println("-----------12" + e );
			return null;
		}

	}

	public byte[] get(String url, String reqParams) {
		if(reqParams!=null&&!reqParams.equals(""))
        url+="?"+reqParams;
		
		HttpGet httpGet = new HttpGet(url);
		
		 // Raw parameter name of the socket read timeout; the connect timeout comes from the
		 // client's params.
		 httpGet.getParams().setParameter("http.socket.timeout", CONNECTION_TIMEOUT);
		 
		try {			
			HttpResponse response = httpClient.execute(httpGet,sharedContext);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			BufferedInputStream bis = new BufferedInputStream(response
					.getEntity().getContent(), 8 * 1024);

			byte[] b = new byte[8 * 1024];
			int i;
			while ((i = bis.read(b)) != -1) {
				out.write(b, 0, i);
			}
			out.flush();
			bis.close();
			out.close();
			
			return out.toByteArray();
		} catch (Exception e) {
			httpGet.abort();
			System.out.println("-----------12" + e );
			return null;
		}

	}

	/**
	 * Turns each entry into a form field through String.valueOf, so a null value is sent as the
	 * text "null". A null map leaves the request with no entity.
	 */
	private void encapParams(Map<String, Object> reqParams, HttpPost request) {
		try {
			if (reqParams != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Set<Entry<String, Object>> set = reqParams.entrySet();
				for (Iterator<Entry<String, Object>> it = set.iterator(); it.hasNext();) {
					Entry<String, Object> entry = it.next();
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
							String.valueOf(entry.getValue())));
				}
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			request.abort();
		}
	}

	public static String getUrlWithParams(String url, Map<String, Object> reqParams) {
		StringBuffer param = new StringBuffer();
		if (reqParams != null) {
			Set<Entry<String, Object>> set = reqParams.entrySet();

			for (Iterator<Entry<String, Object>> it = set.iterator(); it.hasNext();) {

				Entry<String, Object> entry = it.next();
				if(param.length()>0){
					param.append("&"+entry.getKey() + "=" + utf8URLencode(entry.getValue().toString()));
				}
				else 
					param.append("?"+entry.getKey() + "=" + utf8URLencode(entry.getValue().toString()));
			}
			param.insert(0, url);
		}else{
			param.append(url);
		}
		 
		return param.toString();
	}

	public static String utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		// trim drops leading and trailing whitespace before encoding, so " a " gives "a".
		String s = text.trim();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// ASCII letters, digits and "-_.~" are appended unchanged and all others are
			// percent-encoded as their UTF-8 bytes. For example '中' (U+4E2D) is E4 B8 AD, giving
			// "%E4%B8%AD", and '&' gives "%26".
			if (c < 128 && (Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0)) {
				result.append(c);
			} else {
				// Stays empty if encoding throws, so that character is dropped from the output.
				byte[] b = new byte[0];
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed; adding 256 maps, for example, -28 back to 228, which
					// formats as E4.
					if (k < 0)
						k += 256;
					result.append(String.format("%%%02X", k));
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * Stops the monitor before closing the manager's connections, then clears the fields; a second
	 * call finds httpClient null and does nothing.
	 */
	public void shutdown() {
		if(httpClient!=null){
			monitor.shutdown();
			manager.shutdown();
			monitor=null;
			manager=null;
			httpClient=null;			
		}
	}
	
	
	/**
	 * Background sweeper for the pool's connections, which matters because stale checking is
	 * turned off.
	 */
	private static class IdleConnectionMonitorThread extends Thread {
        private final ClientConnectionManager connMgr;
        /**
         * volatile, so the flag written by shutdown() on another thread is seen by the loop.
         */
        private volatile boolean shutdown;
        public IdleConnectionMonitorThread(ClientConnectionManager connMgr) {
        	super();
            this.connMgr = connMgr;
        }
        @Override
        public void run() {
            // Every MONITOR_INTERVAL (3000 ms) it closes connections past their keep-alive expiry and
            // those idle longer than KEEP_ALIVE (5000 ms). An interrupt is only printed and does
            // not end the loop; only shutdown() does.
            while (shutdown == false) {
                // wait() must hold this monitor; shutdown() takes the same lock for notifyAll, so
                // a waiting loop wakes at once and not after the full interval.
                synchronized (this) {
            		try {
						wait(MONITOR_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            		// Checked again after waking, so a shutdown during the wait skips the sweep of
            		// a manager that is being closed.
            		if(!shutdown){
            			//Close expired connections
                        connMgr.closeExpiredConnections();
                        //optionally, close connections that have been idle longer than KEEP_ALIVE ms
                        connMgr.closeIdleConnections(KEEP_ALIVE, TimeUnit.MILLISECONDS);
            		}
                }
            }
        }
        /**
         * The flag is set before notifyAll, so the woken loop sees it and exits.
         */
        public void shutdown() {
            this.shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }    
    }
}
