/*
 * Wraps an Apache DefaultHttpClient to perform one HTTP exchange for a Request and return the raw
 * response bytes. The constructor fixes protocol, charset, user agent, timeouts, cookie policy and
 * retries, and setProxy can route traffic through a proxy. sendHttpRequest builds a GET or a form
 * POST, copies the Request headers and reads the whole body into memory. The field req holds the
 * in-flight HttpUriRequest so that cancelRequest, called from another thread, can abort it.
 * Because sendHttpRequest shuts down the connection manager when it finishes, each instance serves
 * a single request.
 */
package com.baidu.netdisk.network;

import android.text.TextUtils;

import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * httpClient  receive and send request
 */
public class TransportHttpClient {
    /**
     * connection timeout, 30s
     */
    private final static int CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * socket timeout, 1min
     */
    private final static int SO_TIMEOUT = 60 * 1000;

    /**
     * DEBUG_TAG
     */
    private static final String TAG = "TransportHttpClient";

    /**
     * Used both as the protocol content charset and as the encoding of POST form bodies.
     */
    private final static String CONTENT_CHARSET = "utf-8";

    /**
     * HttpClient  
     */
    DefaultHttpClient httpClient;

    /**
     * HttpUriRequest
     */
    HttpUriRequest req = null;

    /**
     * proxy host
     */
    HttpHost proxy;

    /**
     * The constructor
     * the construction method do a lot of customizable tasks
     */
    public TransportHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, CONTENT_CHARSET);
        // set Use Expect Continue to false
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        // The user agent comes from NetDiskUtils and is set once per client, so every request from
        // this instance shares it.
        HttpProtocolParams.setUserAgent(httpParams, NetDiskUtils.getUserAgent());
        // Allows 30 s to establish a connection and then at most 60 s of waiting between reads, so
        // a slow body can take longer overall as long as data keeps arriving.
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        httpClient = new DefaultHttpClient(httpParams);
        HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        // Allows up to 3 automatic retries on I/O failure; the false flag stops a retry once the
        // request has been fully sent, so a POST that reached the server is not replayed.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
    }

    /**
     * set the default proxy of the client
     * 
     * @param host
     * @param port
     */
    public void setProxy(String host, String port) {
        // new Integer(port) parses the string, so a non-numeric port throws NumberFormatException
        // before any proxy is set.
        proxy = new HttpHost(host, new Integer(port));
        // Applies to every later execute on this client.
        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    }

    /**
     * send http request
     * 
     * @param request
     * @return response content
     * @throws Exception
     */
    public byte[] sendHttpRequest(final Request request) throws Exception {
        if (request != null && request.getHeaders() != null && request.getHeaders().containsKey("Cookie")
                && TextUtils.isEmpty(request.getHeaders().get("Cookie"))) {
            NetDiskLog.e("token_debug", "bduss is null while use httpclient send request");
        }

        // Any method string other than exactly "GET" (the match is case-sensitive) is sent as
        // POST.
        if (request.getMethod().equals("GET")) {
            req = new HttpGet(request.getUrl());
        } else {
            req = new HttpPost(request.getUrl());
            // Parameters go into a url-encoded form body; a POST with a null or empty parameter
            // list is sent with no entity.
            if (request.getParameter() != null && request.getParameter().size() > 0) {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(request.getParameter(), CONTENT_CHARSET);
                ((HttpPost) req).setEntity(entity);
                NetDiskLog.i(TAG, "send post");
            }
        }
        
        // Headers are copied after the body is attached; setHeader replaces a header of the same
        // name instead of adding a second one.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            req.setHeader(header.getKey(), header.getValue());
        }
        
        HttpEntity resEntity = null;
        try {
            if (TextUtils.isEmpty(AccountUtils.getBduss())) {
                NetDiskLog.e(TAG, "bduss is null while send request");
            }
            // This call blocks; the bduss check above only logs and never stops the request.
            HttpResponse response = httpClient.execute(req);
            resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body is read in 1 KB chunks until end of stream; for example, a 2500-byte body
            // needs at least three reads (1024 + 1024 + 452 when each read fills the buffer).
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The finally block still runs before these bytes reach the caller.
            return baos.toByteArray();
        } finally {
            // release line
            if (resEntity != null) {
                // Consuming the entity releases the connection, and this runs even when reading
                // fails or is aborted.
                resEntity.consumeContent();
            }
            // Shuts down the client's connection manager, so this instance cannot send again; the
            // next request needs a new TransportHttpClient.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Aborts the request currently held in req, which makes the blocked execute or body read in
     * sendHttpRequest throw; before any send it does nothing.
     */
    public void cancelRequest() {
        if (req != null) {
            req.abort();
        }
    }
}
