/*
 * Sends one prepared HTTP request through Apache HttpClient and turns the response into a typed
 * result with an optional parser, either synchronously via send or on an AsyncTask that reports to
 * an Api.OnResultListener. The background thread runs send, which stores any failure reason in
 * mErrorCode. onPostExecute then reads that code on the main thread when the result flag is false.
 * Each send builds its own gzip-aware client and shuts it down afterwards.
 */
package com.baidu.netdisk.io;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;


import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

class NetworkAsyncTask<T> {

	private static final String TAG = "NetworkAsyncTask";

	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";

	/**
	 * Passed to DefaultHttpRequestRetryHandler: at most two retries on I/O failure, and none once
	 * the request was fully sent, because its second argument is false.
	 */
	private static final int RETRY_MAX = 2;
    private final Api.OnResultListener<T> mApiResult;
    /**
     * Set only in send's catch blocks and read by onPostExecute when the result flag is false; it
     * starts as ERROR_CODE_SUCCESS.
     */
    private int mErrorCode;
    private AsyncTask<Object, Void, Pair<Boolean, T>> mTask;

    /**
     * Without a listener no Task is created, so execute returns null and cancel returns false;
     * only send does work on such an instance.
     */
    NetworkAsyncTask(Api.OnResultListener<T> result) {
        if (result != null) {
            mTask = new Task();
        }
        mApiResult = result;
        mErrorCode = ErrorCode.ERROR_CODE_SUCCESS;
    }

    NetworkAsyncTask() {
        this(null);
    }

    /**
     * Slot 0 must be the HttpUriRequest (null allowed), and an optional slot 1 an
     * IApiResultParseable. AsyncTask permits one execute per instance, so a listener-backed
     * NetworkAsyncTask runs only once.
     */
    public AsyncTask<Object, Void, Pair<Boolean, T>> execute(Object... requestAndParser) {
        if (mTask == null) {
            return null;
        }

        return mTask.execute(requestAndParser);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mTask == null) {
            return false;
        }

        return mTask.cancel(mayInterruptIfRunning);
    }

    private class Task extends AsyncTask<Object, Void, Pair<Boolean, T>> {
        @Override
        protected Pair<Boolean, T> doInBackground(Object... requestAndParser) {
            return send(requestAndParser);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, T> result) {
            super.onPostExecute(result);
            // True means send got through parsing without an exception, not that the HTTP status
            // was 200; second is null when no parser was given.
            if (result.first) {
                mApiResult.onSuccess(result.second);
            } else {
                mApiResult.onFailed(mErrorCode);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mApiResult.onFailed(ErrorCode.ERROR_CODE_USER_CANCEL);
        }
    }

    /**
     * Builds a fresh client per call with 60 second connect and read timeouts, UTF-8 content
     * charset, the app user agent, the compatibility cookie policy and the registry from
     * registerHttps.
     */
    private DefaultHttpClient buildHttpClient() throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // make our http client
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT);

        // make content charset encoding be "UTF-8"
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        HttpProtocolParams.setUserAgent(httpParameters, NetDiskUtils.getUserAgent());

        DefaultHttpClient httpClient = new DefaultHttpClient(
                registerHttps(httpParameters),httpParameters);
        HttpClientParams.setCookiePolicy(httpClient.getParams(), "compatibility");

        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_MAX, false));

        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

            @Override
            public void process(final HttpRequest request, final HttpContext context) {
                // Keeps any Accept-Encoding the caller set; otherwise it asks for gzip, which the
                // response interceptor below undoes.
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                }
            }
        });

        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

            public void process(final HttpResponse response, final HttpContext context) {
                HttpEntity entity = response.getEntity();
                Header ceheader = entity.getContentEncoding();
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    // Content-Encoding may list several codings; the entity is wrapped once, at
                    // the first element matching gzip in any letter case, and the loop then
                    // returns.
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                            response.setEntity(new InflatingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }

        });

        return httpClient;
    }

    @SuppressWarnings("unchecked")
    Pair<Boolean, T> send(Object... requestAndParser) {
        Pair<Boolean, T> result = null;
        HttpUriRequest request = (HttpUriRequest) requestAndParser[0];
        // Api's builders return null when the BDUSS is empty or PIM permission is missing, so such
        // a request ends here without network access.
        if (request == null) {
            NetDiskLog.v(TAG, "request == null pim end");
            this.cancel(true);
            result = new Pair<Boolean, T>(false, null);
        } else {
            IApiResultParseable<T> parser = null;
            if (requestAndParser.length > 1 && ( requestAndParser[1] instanceof IApiResultParseable )) {
                parser = (IApiResultParseable<T>) requestAndParser[1];
            }
            
            // Stops only when both checks fail. With permission but no BDUSS, or with a BDUSS but
            // no permission, the request still goes out.
            if(!PimPemission.hasPimPemission() && (TextUtils.isEmpty(AccountUtils.getBduss()))){
            	NetDiskLog.v(TAG, "no pim pemission pim end");
            	this.cancel(true);
            	request.abort();
            	result = new Pair<Boolean, T>(false, null);
            	
            }else{
            DefaultHttpClient httpclient = null;
            try {

                NetDiskLog.i(TAG, "url:" + request.getURI().toURL());
                httpclient = buildHttpClient();
                HttpResponse response = httpclient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                NetDiskLog.v(TAG, "Server response=" + Arrays.toString(response.getAllHeaders()));
                NetDiskLog.v(TAG, "statusCode="+statusCode);
                final HttpEntity entity = response.getEntity(); 
                // A non-200 body is buffered so it can be read once for the log and again by the
                // parser. The status is not otherwise checked, so whether e.g. a 500 fails is up
                // to the parser throwing.
                if(statusCode!=200){
                	response.setEntity(new BufferedHttpEntity(entity));
                	NetDiskLog.pimlog(TAG,"server error statusCode="+statusCode+"response entity="+EntityUtils.toString(response.getEntity(), "UTF-8"));
                }
                result = new Pair<Boolean, T>(true, parser == null ? null : parser.parse(response));
                if (entity != null) {
                    entity.consumeContent();
                }
                // consumeContent and abort release the connection, and finally still shuts down
                // this call's whole connection manager on every outcome.
                request.abort();
            } catch (IOException e) {
                mErrorCode = ErrorCode.ERROR_CODE_IOEXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG,"IOException:"+e.getMessage());
            } catch (JSONException e) {
                mErrorCode = ErrorCode.ERROR_CODE_JSON_EXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG,"JSONException:"+e.getMessage());
            } catch (RemoteException e) {
                mErrorCode = e.getErrorCode();
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG,"RemoteException:"+e.getMessage());
            } catch (KeyManagementException e) {
                mErrorCode = ErrorCode.ERROR_CODE_HTTPS_EXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG, e.toString());
            } catch (UnrecoverableKeyException e) {
                mErrorCode = ErrorCode.ERROR_CODE_HTTPS_EXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG, e.toString());
            } catch (NoSuchAlgorithmException e) {
                mErrorCode = ErrorCode.ERROR_CODE_HTTPS_EXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG, e.toString());
            } catch (KeyStoreException e) {
                mErrorCode = ErrorCode.ERROR_CODE_HTTPS_EXCEPTION;
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG, e.toString());
            } catch (Exception e) {
            	mErrorCode = ErrorCode.ERROR_CODE_UNKNOWN_EXCEPTION;
                e.printStackTrace();
                result = new Pair<Boolean, T>(false, null);
                NetDiskLog.e(TAG,"Exception:"+e.getMessage());
            } finally {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            }
        }
        return result;
    }

    /**
     * 注册https支持
     */
    private ClientConnectionManager registerHttps(HttpParams params) throws NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, KeyStoreException {
        // 使用系统默认的证书校验
        SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();
        // getSocketFactory returns HttpClient's shared default factory, so this verifier setting
        // applies to every user of it. http maps to port 80 and https to 443.
        sslf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sslf, 443));
        ClientConnectionManager ccm =
                new ThreadSafeClientConnManager(params, registry);
        return ccm;
    }

    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            // The body is decompressed as it is read; each call wraps the underlying stream anew.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // -1 marks the length as unknown, since Content-Length counts compressed bytes, not
            // the inflated output.
            return -1;
        }
    }
}
