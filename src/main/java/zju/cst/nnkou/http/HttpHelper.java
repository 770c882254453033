/*
 * Gives callers one lazily built HttpConnectionPool and wraps its request methods, catching and
 * printing their exceptions. Each method first creates the static pool if none exists, with 20
 * connections in total, 10 per route and CONNECTION_TIMEOUT for connect and read, then sends the
 * request only while the pool's httpClient is non-null. Once the pool has been shut down, sPool
 * stays set but httpClient is null, so every method returns null without sending anything.
 */
package zju.cst.nnkou.http;

import java.lang.reflect.Type;
import java.util.Map;

public class HttpHelper {
    /**
     * Created on the first getInstance call; the instance holds no state, and all requests go
     * through the static sPool.
     */
    private static HttpHelper sHttp = null;
    /**
     * Public and static, so every HttpHelper call shares one pool; whichever method runs first
     * creates it.
     */
    public static HttpConnectionPool sPool = null;

    public static HttpHelper getInstance() {
        if (sHttp == null)
            sHttp = new HttpHelper();
        return sHttp;
    }

    /**
     * GETs url with the map encoded as a query string and decodes the body bytes with the platform
     * default charset; the body is returned whatever the status code.
     */
    public String doHttpGet(String url, Map<String, Object> reqParams) {

        String response = null;
        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        // httpClient is null only after shutdown(); this check keeps a shut-down pool from being
        // used.
        if (sPool.httpClient != null) {
            try {
                // getUrlWithParams turns the map into an encoded query string before the GET.
                byte[] bytes = sPool.get(HttpConnectionPool.getUrlWithParams(url,
                        reqParams));

                if (bytes != null) {
                    response = new String(bytes);

                } else {
                    response = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Form-posts the map and returns the body text whatever the status, or null when the pool
     * returns no bytes.
     */
    public String doHttpPost(String url, Map<String, Object> reqParams) {

        String response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                byte[] bytes = sPool.post(url, reqParams);

                if (bytes != null) {
                    response = new String(bytes);

                } else {
                    response = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }



    /**
     * Returns the raw body bytes of the form post without decoding them.
     */
    public byte[] doHttpReq(String url, Map<String, Object> reqParams) {


        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {

                return sPool.post(url, reqParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }



    /**
     * JSON-body POST decoded into clazz; null for a non-200 status, a swallowed failure or a
     * shut-down pool.
     */
    public <T> T doHttpPost(String url, String content, Class<T> clazz) {

        T response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                response = sPool.doHttpRequest(url, content,clazz);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }


    /**
     * Type overload for generic targets; otherwise the same as the Class overload.
     */
    public <T> T doHttpPost(String url, String content, Type type) {

        T response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                response = sPool.doHttpRequest(url, content,type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    public <T> T doHttpPost(String url, Map<String, Object> reqParams,  Class<T> clazz) {

        T response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                response = sPool.doHttpRequest(url, reqParams, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }
    
    /**
     * Returns the body text of a 200 response and null otherwise; unlike doHttpPost with a map, a
     * non-200 body is not returned.
     */
    public String HttpPost(String url, Map<String, Object> reqParams) {

        String response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                response = sPool.doHttpRequest(url, reqParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }
    
    /**
     * Multipart upload of params plus the file at fileName as the img part; a missing file sends
     * only the text parts.
     */
    public <T> T doHttpPost(String url, Map<String, String> params, Class<T> clazz, String fileName) {

        T response = null;

        if (sPool == null) {
            sPool = new HttpConnectionPool(
                    20,
                    10,
                    HttpConnectionPool.CONNECTION_TIMEOUT,
                    HttpConnectionPool.CONNECTION_TIMEOUT);
        }

        if (sPool.httpClient != null) {
            try {
                response = sPool.doHttpRequest(url, params, clazz, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

}
