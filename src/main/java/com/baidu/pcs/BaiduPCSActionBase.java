package com.baidu.pcs;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

/**
 * PCS REST操作的基类：授权信息、参数拼接、发送请求和解析应答。
 */
class BaiduPCSActionBase {
    private static final String TAG = "BaiduPCSActionBase";

    private static final String Key_ErrorCode = "error_code";
    private static final String Key_ErrorMsg = "error_msg";
    private static final String Key_List = "list";

    /**
     * The token of the account the SSO service holds; null when it holds none.
     */
    protected String getAccessToken() {
        Bundle account = BaiduPCSAccountUpdatedService.instance().getLoginStatus();
        return account != null ? account.getString("access_token") : null;
    }

    /**
     * 拼接URL参数：k1=v1&k2=v2，名字和值都做URL编码。
     */
    protected String buildParams(List<NameValuePair> params) {
        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * Sends the request with the held account's BDUSS cookie. The body is read in full before the
     * connection closes, so the caller can still read response.getEntity(). On a transport error
     * response stays null and message says why.
     */
    protected PCSRawHTTPResponse sendHttpRequest(HttpRequestBase request) {
        PCSRawHTTPResponse ret = new PCSRawHTTPResponse();
        Bundle account = BaiduPCSAccountUpdatedService.instance().getLoginStatus();
        String bduss = account != null ? account.getString("BDUSS") : null;
        if (bduss != null && bduss.length() > 0) {
            request.addHeader("Cookie", "BDUSS=" + bduss);
        }
        NetDiskLog.d(TAG, "sendHttpRequest " + request.getURI());
        // Android's own org.apache.http.conn.ssl classes hide HttpClient's, so the client is built
        // for plain http only (every address comes from ServerURL as http).
        CloseableHttpClient client = HttpClients.custom().setConnectionManager(
                new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                response.setEntity(new BufferedHttpEntity(entity));
            }
            ret.response = response;
            ret.message = response.getStatusLine().toString();
        } catch (IOException e) {
            NetDiskLog.e(TAG, "sendHttpRequest " + e.getMessage());
            ret.message = e.getMessage();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Reads error_code and error_msg; a reply without error_code counts as success (0).
     */
    protected PCSSimplefiedResponse parseSimplefiedResponse(JSONObject jo) {
        PCSSimplefiedResponse ret = new PCSSimplefiedResponse();
        ret.errorCode = jo.optInt(Key_ErrorCode, 0);
        ret.message = jo.optString(Key_ErrorMsg, null);
        return ret;
    }

    /**
     * Reads the JSON body of the reply. Without a reply or with a body that is not JSON the
     * errorCode stays -1.
     */
    protected PCSSimplefiedResponse parseSimplefiedResponse(HttpResponse response) {
        PCSSimplefiedResponse ret = new PCSSimplefiedResponse();
        if (response == null || response.getEntity() == null) {
            return ret;
        }
        try {
            ret = parseSimplefiedResponse(new JSONObject(EntityUtils.toString(response.getEntity())));
        } catch (IOException e) {
            ret.message = e.getMessage();
        } catch (JSONException e) {
            ret.message = e.getMessage();
        }
        return ret;
    }

    /**
     * 解析文件信息：成功时meta为应答中的list数组。
     */
    protected PCSMetaResponse parseMetaResponse(JSONObject jo) {
        PCSMetaResponse ret = new PCSMetaResponse();
        ret.status = parseSimplefiedResponse(jo);
        if (ret.status.errorCode == 0) {
            ret.meta = jo.optJSONArray(Key_List);
        }
        return ret;
    }
}
