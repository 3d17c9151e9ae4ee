/*
 * Base for API callers: builds HttpGet and HttpPost requests that carry the BDUSS cookie, and
 * declares the OnResultListener callback pair that reports either a typed result or an int error
 * code. The two public-path builders return null unless a BDUSS is present and PimPemission grants
 * access. NetworkAsyncTask.send treats such a null request as an early stop without network
 * access.
 */
package com.baidu.netdisk.io;

import android.text.TextUtils;

import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 异步请求类的基类，定义接口请求反馈回调接口
 */
public abstract class Api {
    private static final String TAG = "Api";

    // 系统Token
    private static String TOKEN;

    public interface OnResultListener<T> {
        public void onSuccess(T result);

        public void onFailed(int errorCode);
    }

    /**
     * TOKEN is static, so every construction of any subclass overwrites the one value shared by
     * all of them.
     */
    protected Api(String token) {
        Api.TOKEN = token;
    }

    /**
     * Returns null, without logging, when the BDUSS is empty or PIM permission is missing;
     * otherwise it returns a GET with the BDUSS cookie set.
     */
    protected HttpUriRequest buildGetRequest(String url) {
        HttpGet httpget=null;
        
        String bduss = AccountUtils.getBduss();
        if (!TextUtils.isEmpty(bduss)){
        	if(PimPemission.hasPimPemission()){
        		httpget = new HttpGet(url);
                httpget.addHeader("Cookie", "BDUSS=" + bduss);
        	}
        }

        return httpget;
    }

    /**
     * Applies the same null rule as buildGetRequest, then delegates with no data, which yields a
     * URL-encoded form body.
     */
    protected HttpUriRequest buildPostRequest(String url, List<NameValuePair> params)
            throws UnsupportedEncodingException {
    	HttpUriRequest postRequest=null;
    	String bduss = AccountUtils.getBduss();
        if (!TextUtils.isEmpty(bduss)){
        	if(PimPemission.hasPimPemission()){
        		postRequest = buildPostRequest(url, params, null);
        	}
        }
        return postRequest;
    }

    /**
     * Sets the cookie without the BDUSS and permission checks. With data null the parameters
     * become a UTF-8 form-urlencoded body. Otherwise a multipart body gets one UTF-8 text part per
     * parameter, with URL-encoded names, plus the bytes as a part named "file".
     */
    protected HttpUriRequest buildPostRequest(String url, List<NameValuePair> params, byte[] data)
            throws UnsupportedEncodingException {
        HttpPost httppost = new HttpPost(url);
        
        httppost.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());

        if (data == null) {
            for (NameValuePair nvp : params) {
                NetDiskLog.i(TAG, "post param:" + nvp.getName() + "=" + nvp.getValue());
            }
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } else {
            MultipartEntity multiEntity = new MultipartEntity();
            if (params != null) {
                for (NameValuePair param : params) {
                    String name = param.getName();
                    String value = param.getValue();
                    name = URLEncoder.encode(name, "UTF-8");
                    multiEntity.addPart(name,new StringBody(value,Charset.forName("UTF-8")));
                    NetDiskLog.i(TAG, "post param:" + name + "=" + value);
                }
            }
            ByteArrayBody bab = new ByteArrayBody(data, "file");
            multiEntity.addPart("file", bab);
            NetDiskLog.i(TAG, "post param:file=" + data);
            httppost.setEntity(multiEntity);
        }

        return httppost;
    }
}
