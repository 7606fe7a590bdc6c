/*
 * Builds Apache HttpClient instances and sends GET and POST requests that return the response body
 * as a string. The overloads of each request method fill in defaults, such as UTF-8 and no
 * headers, and delegate to one full method. Each full method creates its own client, sends one
 * request, reads the body through StringUtils.inputStreamToString, then closes the response and
 * the client, so no client is reused between calls. I/O errors are printed and produce a null
 * result instead of being thrown.
 */
package com.elvolio.common.helper;

import com.elvolio.common.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
    /**
     * Used by the one- and no-argument makeSSLHttpClientIgnoretrust overloads, which both
     * SSL-ignoring request paths reach.
     */
    private static final int DEFAULT_TIMEOUT = 3;

    public static HttpClient makeDefaultHttpCliet() {
        // Returns a client with the library's default configuration; the request methods here
        // create their own clients instead of calling this.
        return HttpClients.createDefault();
    }

    public static HttpClient makeSSLHttpClientIgnoretrust() {
        return makeSSLHttpClientIgnoretrust(DEFAULT_TIMEOUT);
    }

    public static HttpClient makeSSLHttpClientIgnoretrust(int timeout) {
        return makeSSLHttpClientIgnoretrust(HttpVersion.HTTP_1_1, "UTF-8", timeout);
    }

    /**
     * The timeout is in seconds and is multiplied by 1000 for both the connect and socket
     * timeouts, so the default of 3 becomes 3000 ms. The https scheme trusts any certificate and
     * skips the host name check.
     */
    public static HttpClient makeSSLHttpClientIgnoretrust(HttpVersion version, String charSet, int timeout) {
        // The library's default factory is kept as a fallback: if building the permissive factory
        // throws a GeneralSecurityException, the error is printed and https uses this default
        // factory.
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        try {
            socketFactory = new SSLSocketFactory((chain, authType) -> true, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // The same params object configures both the connection manager and the client, so the
        // version, charset and timeouts apply to every connection it opens.
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, version);
        HttpProtocolParams.setContentCharset(params, charSet);
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);

        SchemeRegistry registry = new SchemeRegistry();
        // Plain http stays on the default socket factory on port 80; only https on port 443 uses
        // the factory built above.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", socketFactory, 443));
        // The thread-safe pooling manager lets the returned client serve concurrent requests.
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, registry);

        // DefaultHttpClient is a CloseableHttpClient, which is why the request methods can cast
        // the returned HttpClient.
        return new DefaultHttpClient(connectionManager, params);
    }

    public static String sendGetRequest(String url, Map<String, String> params) {
        // An empty header map and UTF-8 are passed, so the full method gets non-null headers from
        // this overload.
        return sendGetRequest(url, new HashMap<>(), params, "UTF-8", false);
    }

    public static String sendGetRequest(String url, Map<String, String> params, String encode) {
        return sendGetRequest(url, new HashMap<>(), params, encode, false);
    }

    public static String sendGetRequest(String url, Map<String, String> headers, Map<String, String> params) {
        return sendGetRequest(url, headers, params, "UTF-8", false);
    }

    public static String sendGetRequest(String url, Map<String, String> headers, Map<String, String> params, String encode) {
        return sendGetRequest(url, headers, params, encode, false);
    }

    /**
     * Returns the response body decoded with encode, or null if the request fails with an
     * IOException. The error is printed rather than thrown. With ignoreSSLSecurity the client from
     * makeSSLHttpClientIgnoretrust is used, which trusts any certificate.
     */
    public static String sendGetRequest(String url, Map<String, String> headers, Map<String, String> params, String encode, boolean ignoreSSLSecurity) {
        // A fresh client is built on every call; the cast works because
        // makeSSLHttpClientIgnoretrust returns a DefaultHttpClient.
        CloseableHttpClient httpclient = ignoreSSLSecurity ? (CloseableHttpClient) makeSSLHttpClientIgnoretrust() : HttpClients.createDefault();

        // A null url becomes empty so that a query string can still be appended.
        if(url == null) {
            url = "";
        }
        if(params != null) {
            String paramString = "";
            // Pairs are joined with & in the map's iteration order, and only values are
            // URL-encoded while keys are added as given; for example, {q=a b} with UTF-8 gives
            // ?q=a+b.
            for(String key : params.keySet()) {
                if(paramString.length() != 0) {
                    paramString += "&";
                }

                String value = "";
                try {
                    // If the encoding name is unsupported, the error is printed and the value is
                    // sent as an empty string, as in key= with nothing after it.
                    value = URLEncoder.encode(params.get(key), encode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                paramString += key + "=" + value;
            }

            // An empty params map adds no ?, so the url is sent unchanged.
            if(paramString.length() > 0) {
                url += "?" + paramString;
            }
        }
        HttpGet httpGet = new HttpGet(url);

        if(headers != null) {
            for(String key : headers.keySet()) {
                // One header is added per map entry; addHeader adds a header and does not replace
                // an existing one of the same name.
                httpGet.addHeader(key, headers.get(key));
            }
        }

        // The response and the client are closed in finally so the connection is released on
        // success and on failure.
        CloseableHttpResponse response = null;
        String result = null;
        try {
            response = httpclient.execute(httpGet);

            HttpEntity entity = response.getEntity();

            // The body is decoded by StringUtils.inputStreamToString using encode, the same name
            // used for the query values.
            result = StringUtils.inputStreamToString(entity.getContent(), encode);

            // Consuming the entity drains any remaining content, so the connection can be released
            // before the response is closed.
            EntityUtils.consume(entity);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
                httpclient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String sendPostRequest(String url, Map<String, String> params) {
        // Null headers are allowed; the full method skips header setup in that case.
        return sendPostRequest(url, null, params, "UTF-8");
    }

    public static String sendPostRequest(String url, Map<String, String> headers, Map<String, String> params) {
        return sendPostRequest(url, headers, params, "UTF-8");
    }

    public static String sendPostRequest(String url, Map<String, String> params, String charSet) {
        return sendPostRequest(url, null, params, charSet);
    }

    public static String sendPostRequest(String url, Map<String, String> headers, Map<String, String> params, String charSet) {
        // Unlike the GET method, this method has no option to ignore SSL checks;
        // sendPostRequestIgnoreSSLSecurity covers that case.
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);

        if(headers != null) {
            for(String key : headers.keySet()) {
                httpPost.addHeader(key, headers.get(key));
            }
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // params is read without a null check, so callers must pass a map; an empty map sends an
        // empty form.
        for(String key : params.keySet()) {
            nvps.add(new BasicNameValuePair(key, params.get(key)));
        }

        CloseableHttpResponse response = null;
        String result = null;
        try {
            // UrlEncodedFormEntity encodes the pairs as a form body in charSet, so a=1 and b=x y
            // become a=1&b=x+y; an unsupported charset name throws inside the try, and the method
            // returns null.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, charSet));

            response = httpclient.execute(httpPost);

            HttpEntity finalEntity = response.getEntity();

            // The response is decoded with the same charset used to encode the form.
            result = StringUtils.inputStreamToString(finalEntity.getContent(), charSet);

            EntityUtils.consume(finalEntity);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
                httpclient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the client from makeSSLHttpClientIgnoretrust, which trusts any certificate. The response
     * and the client are closed once the entity is consumed or the request fails.
     */
    public static String sendPostRequestIgnoreSSLSecurity(
            String url,
            Map<String, String> headers,
            Map<String, String> params,
            String charset) {

        // The request flow matches sendPostRequest except for the client; headers may be null, but
        // params may not.
        CloseableHttpClient httpclient = (CloseableHttpClient) makeSSLHttpClientIgnoretrust();
        HttpPost httpPost = new HttpPost(url);

        if(headers != null) {
            for(String key : headers.keySet()) {
                httpPost.addHeader(key, headers.get(key));
            }
        }
        List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

        for(String key : params.keySet()) {
            nameValues.add(new BasicNameValuePair(key, params.get(key)));
        }

        CloseableHttpResponse response = null;
        String result = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValues, charset));

            response = httpclient.execute(httpPost);

            HttpEntity finalEntity = response.getEntity();
            result = StringUtils.inputStreamToString(finalEntity.getContent(), charset);

            EntityUtils.consume(finalEntity);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(response != null) {
                    response.close();
                }
                httpclient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
