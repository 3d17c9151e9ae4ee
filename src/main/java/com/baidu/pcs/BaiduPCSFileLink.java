/*
 * Creates and cancels a file's external share link through GET requests to the PCS REST "share"
 * command, sending the path with the inherited access token in a query built by buildParams. Both
 * methods send through the base class's sendHttpRequest and turn the reply into a status with
 * parseSimplefiedResponse. createFileLink also reads the JSON "list" array and keeps its first
 * URL. A null or empty path returns a default response without any network call.
 */
package com.baidu.pcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.netdisk.util.ServerURL;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

/**
 * PCS分享文件相关操作
 * 
 */
class BaiduPCSFileLink extends BaiduPCSActionBase {
    // 参数method的valu值
    private static final String Value_Method_Create = "create";
    private static final String Value_Method_Cancel = "cancel";
    // 命令
    private static final String Command_Share = "share";

    /**
     * 为文件生成外链。
     * 
     * @param path
     *            待生产外链的文件路径。
     * @return 该方法返回PCSFileLinkResponse 对象，包含调用返回的共享URL在返回的数组中。
     */
    public PCSFileLinkResponse createFileLink(final String path) {
        PCSFileLinkResponse ret = new PCSFileLinkResponse();
        // No request is made for a null or empty path, so the caller gets a freshly built response
        // with no links.
        if (path == null || path.length() <= 0) {
            return ret;
        }
        // 构建url
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", Value_Method_Create));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("path", path));
        String url = ServerURL.getPcsRestUrl() + Command_Share + "?"
                + buildParams(params);
        // 发送请求
        HttpGet httpget = new HttpGet(url);
        PCSRawHTTPResponse response = sendHttpRequest(httpget);
        // Without a raw HTTP response the status stays as constructed; without a body it keeps
        // only the transport message.
        if (response == null) {
            return ret;
        }
        // 处理返回数据
        ret.status.message = response.message;
        if (response.response == null) {
            return ret;
        }
        try {
            // Reading the entity consumes its stream, so the body is turned into a string once and
            // parsed from that string.
            String json = EntityUtils.toString(response.response.getEntity());
            if (json == null || json.length() <= 0) {
                return ret;
            }
            JSONObject jo = new JSONObject(json);
            if (jo == null) {
                return ret;
            }
            // The whole status is replaced by the parsed one, so the transport message from above
            // is dropped once the JSON parses.
            ret.status = parseSimplefiedResponse(jo);
            // 获取到共享URL（只取第一个）
            if (ret.status.errorCode == 0) {
                if (jo.has("list")) {
                    JSONArray links = jo.getJSONArray("list");
                    if (links != null && links.length() > 0) {
                        if (ret.links == null) {
                            ret.links = new ArrayList<String>();
                        }
                        ret.links.add(links.getString(0));
                    }
                }
            }
        } catch (ParseException e) {
            ret.status.message = e.getMessage();
        } catch (IOException e) {
            ret.status.message = e.getMessage();
        } catch (JSONException e) {
            ret.status.message = e.getMessage();
        }
        return ret;
    }

    /**
     * 取消外链。
     * 
     * @param file
     *            待删除外链的源文件路径。
     * @return 返回PCSSimplefiedResponse对象。
     */
    public PCSSimplefiedResponse deleteFileLink(final String file) {
        PCSSimplefiedResponse ret = new PCSSimplefiedResponse();
        // As in createFileLink, an empty path returns the default object with no request.
        if (file == null || file.length() <= 0) {
            return ret;
        }
        // 构建url
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", Value_Method_Cancel));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("path", file));
        String url = ServerURL.getPcsRestUrl() + Command_Share + "?"
                + buildParams(params);

        // 发送请求
        HttpGet httpget = new HttpGet(url);
        PCSRawHTTPResponse response = sendHttpRequest(httpget);
        if (response == null) {
            return ret;
        }

        // 处理返回数据
        ret.message = response.message;
        if (response.response == null) {
            return ret;
        }
        // The raw HTTP response is parsed and its result replaces ret, so the transport message
        // set above is returned only on the early return when there is no HTTP response.
        ret = parseSimplefiedResponse(response.response);

        return ret;
    }
}
