/*
 * Calls the OAuth server with the token given to setAccessToken: it reads the user name, registers
 * a device and revokes the token. Each call builds its address by resolving the command against
 * the authorize address. It then sends a GET through the base class, which adds the held account's
 * BDUSS cookie and buffers the body. Only getUserName hands its answer back; register and logout
 * just log the error code.
 */
package com.baidu.pcs;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ServerURL;

/**
 * OAuth授权服务的辅助调用：按access token取用户名、登记设备、注销授权。
 * The calls go to the OAuth server beside the authorize address (…/oauth/2.0/userinfo, register,
 * revoke). Each one blocks, so callers run them off the UI thread.
 */
class BaiduOAuthUtility extends BaiduPCSActionBase {
    private static final String TAG = "BaiduOAuthUtility";

    private static final String Command_UserInfo = "userinfo";
    private static final String Command_Register = "register";
    private static final String Command_Revoke = "revoke";

    /**
     * Null until setAccessToken is called; every request sends it as access_token.
     */
    private String mAccessToken = null;

    void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * 获取授权用户的用户名；失败时返回null。
     */
    String getUserName() {
        String ret = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", mAccessToken));
        PCSRawHTTPResponse response = sendHttpRequest(new HttpGet(buildUrl(Command_UserInfo, params)));
        // A transport error leaves response null, so the result stays null and nothing is parsed.
        if (response.response != null) {
            try {
                JSONObject jo = new JSONObject(EntityUtils.toString(response.response.getEntity()));
                // A reply without username, such as an error object, also gives null.
                ret = jo.optString("username", null);
            } catch (IOException e) {
                NetDiskLog.e(TAG, "getUserName " + e.getMessage());
            } catch (JSONException e) {
                NetDiskLog.e(TAG, "getUserName " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * 登记使用该授权的设备。
     */
    void register(String apiKey, String imei) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", mAccessToken));
        params.add(new BasicNameValuePair("client_id", apiKey));
        params.add(new BasicNameValuePair("imei", imei));
        PCSRawHTTPResponse response = sendHttpRequest(new HttpGet(buildUrl(Command_Register, params)));
        // The code is -1 when no reply came or the body was not JSON; the caller gets no result
        // either way.
        NetDiskLog.d(TAG, "register " + parseSimplefiedResponse(response.response).errorCode);
    }

    /**
     * 注销授权（access token作废）。
     */
    void logout() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", mAccessToken));
        PCSRawHTTPResponse response = sendHttpRequest(new HttpGet(buildUrl(Command_Revoke, params)));
        NetDiskLog.d(TAG, "logout " + parseSimplefiedResponse(response.response).errorCode);
    }

    private String buildUrl(String command, List<NameValuePair> params) {
        return URI.create(ServerURL.getOAuthUrl()).resolve(command) + "?" + buildParams(params);
    }
}
