/*
 * Fetches metadata for a file or directory with a GET to the PCS REST "file" endpoint, using
 * method "meta", the path and the inherited access token. The request is sent through the base
 * class's sendHttpRequest. The JSON body is turned into the result by parseMetaResponse. A null or
 * empty path returns an empty response without a request.
 */
package com.baidu.pcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.netdisk.util.ServerURL;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;

/**
 * PCS文件信息相关操作
 * 
 */
class BaiduPCSMeta extends BaiduPCSActionBase {
    // 参数method的valu值
    private static final String Value_Method = "meta";

    /**
     * 获取文件/目录信息。
     * 
     * @param file
     *            待获取信息的文件路径。
     * @return 返回PCSMetaResponse对象，目录信息在对象的meta数组中。
     */
    public PCSMetaResponse meta(final String file) {
        PCSMetaResponse ret = new PCSMetaResponse();
        if (file == null || file.length() <= 0) {
            return ret;
        }
        // 构建url
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", Value_Method));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("path", file));
        // Unlike the share calls, the endpoint here is "file" and the action is carried only by
        // the method parameter.
        String url = ServerURL.getPcsRestUrl() + "file?" + buildParams(params);

        // 发送请求
        HttpGet httpget = new HttpGet(url);
        PCSRawHTTPResponse response = sendHttpRequest(httpget);
        if (response == null) {
            return ret;
        }
        // The transport message is kept in case the body cannot be parsed; a successful parse
        // replaces ret entirely.
        ret.status.message = response.message;
        if (response.response != null) {
            try {
                HttpEntity resEntity = response.response.getEntity();
                String json = EntityUtils.toString(resEntity);
                // An empty or malformed body throws JSONException here, which the catch below
                // turns into the status message.
                JSONObject jo = new JSONObject(json);
                ret = parseMetaResponse(jo);
            } catch (ParseException e) {
                // If reading or parsing the body fails, ret is still the object created at the
                // start, so only its message changes.
                ret.status.message = e.getMessage();
            } catch (IOException e) {
                ret.status.message = e.getMessage();
            } catch (JSONException e) {
                ret.status.message = e.getMessage();
            }
        }
        return ret;
    }

}
