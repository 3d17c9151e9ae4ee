/*
 * Wraps a native library that runs account operations (login, SMS registration, verification
 * images, suggested names, logout and token refresh) and turns its asynchronous results back into
 * Java objects. initial must succeed before setCryptType and setTimeout have any effect, because
 * both check the init flag. destroy tears down the native side and clears that flag. Each request
 * method forwards its arguments and a SapiCallBack to a native method and returns the native
 * boolean unchanged. The native side later calls onNativeCallBack with a selector from
 * CallBackType, which routes to a handler that parses the JSON string or image bytes and reports
 * through the callback's onEvent.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.util.Log;

import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.LogoutResponse;
import com.baidu.sapi2.model.PhoneRegResponse;
import com.baidu.sapi2.model.SuggestNameResponse;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务处理类，所有业务，比如登录，注册，获取验证码等方法都在此类中定义
 * 通过jni调用native层拿到业务结果后，通过接口callback回调到JAVA层
 */
public class BusinessExecutor {
    private Context mContext = null;
    /**
     * Set only by nativeInit's result and cleared by destroy; while it is false, setCryptType and
     * setTimeout do nothing.
     */
    private boolean mInit = false;
    private int mEnvType = 0;
    private String mTpl = null;
    private String mAppId = null;
    private String mSignKey = null;
    /**
     * Device identifier from Utils with spaces removed, or the fixed fallback string when Utils
     * reports it invalid.
     */
    private String mImei = null;
    /**
     * Only 1 or 3 is ever stored here; see setCryptType.
     */
    private int mCryptType = 1;
    // 默认超时时间为15秒
    private int mTimeout = 15000;
    /**
     * Path of the app's files directory with a trailing slash, handed to nativeInit.
     */
    private String mCertFile = null;

    /**
     * The callback argument is null, so onNativeCallBack stops at its null check and nothing is
     * dispatched.
     */
    BusinessExecutor() {
        // 回调为空，不做任何处理
        onNativeCallBack(0, -1, null, null);
    }

    // 初始化
    synchronized boolean initial(Context context, int envType, String tag, String appId, String signKey) {

        // A null context or an invalid tag, appId or signKey returns false before any field or
        // native state changes.
        if ((context == null) || !Utils.isValid(tag) || !Utils.isValid(appId) || !Utils.isValid(signKey)) {
            return false;
        }

        // Only environment types 0, 1 and 2 are kept; any other value, for example 5, is stored as
        // 0.
        if ((envType == 0) || (envType == 2)
                || (envType == 1)) {
            mEnvType = envType;
        } else {
            mEnvType = 0;
        }

        mContext = context;
        mTpl = tag;
        mAppId = appId;
        mSignKey = signKey;
        String imei = Utils.getIMEI(mContext);
        if (Utils.isValid(imei)) {
            mImei = imei.replace(" ", "");
        } else {
            mImei = "000000";
        }

        /**
         * 获取插件apk的安装目录+"/", 假设为/data/data/com.example.plugin/,sdk用这个来保存证书
         */
        File fileDir = context.getFilesDir();
        mCertFile = fileDir.getAbsolutePath() + "/";

        // On a repeat call after success, the fields above are refreshed but nativeInit does not
        // run again, so the native side keeps the values from the first call and true is returned.
        if (!mInit) {
            mInit = nativeInit(mEnvType, mImei, mTpl, mAppId, mSignKey, mCertFile);

            return mInit;
        }

        return true;
    }

    // 销毁
    synchronized void destroy() {

        // Native teardown runs before the fields are cleared; mContext, mImei, mEnvType,
        // mCryptType and mTimeout keep their values until the next initial call rewrites most of
        // them.
        nativeDestroy();
        mTpl = null;
        mAppId = null;
        mSignKey = null;
        mCertFile = null;
        mInit = false;
    }

    // 取消网络请求
    boolean cancelRequest() {

        return nativeCancelRequest();
    }

    // 设置加密方式，只接受3，其余一律为1
    void setCryptType(int cryptType) {

        // Before initialisation the request is dropped, and mCryptType keeps its previous value.
        if (mInit) {
            if (cryptType == 3)
                mCryptType = 3;
            else
                mCryptType = 1;
            nativeSetCryptType(mCryptType);
        }
    }

    // 设置网络请求时间
    void setTimeout(int timeout) {

        if (mInit) {
            // Zero or negative timeouts are ignored, leaving the last accepted value, which starts
            // at 15000 ms and is only sent to native code from here.
            if (timeout > 0) {
                mTimeout = timeout;
                nativeSetTimeout(mTimeout);
            }
        }
    }

    // 手机快速注册
    boolean phoneReg(SapiCallBack scb, String phoneNum, String smsCode, String passport, String password) {

        return nativePhoneReg(scb, phoneNum, smsCode, passport, password);
    }

    // 登录
    boolean login(SapiCallBack scb, boolean isPhones, String userName, String password, String vcodeStr,
            String verifyCode) {

        // verifyCode is forwarded only when vcodeStr is valid; an invalid vcodeStr with verifyCode
        // "abcd" sends null for the code.
        return nativeLogin(scb, isPhones, userName, password, vcodeStr, !Utils.isValid(vcodeStr) ? null : verifyCode);
    }

    // 获取短信验证码
    boolean getSmsCode(SapiCallBack scb, String phoneNum, String vcodeStr, String verifyCode) {

        // Same rule as login: without a valid vcodeStr the code is sent as null.
        return nativeGetSmsCode(scb, phoneNum, vcodeStr, !Utils.isValid(vcodeStr) ? null : verifyCode);
    }

    // 注册数据检测
    boolean regDataCheck(SapiCallBack scb, String phoneNum, String vcodeStr, String verifyCode) {

        // Unlike login and getSmsCode, verifyCode is passed through whatever vcodeStr holds.
        return nativeRegDataCheck(scb, phoneNum, vcodeStr, verifyCode);
    }

    // 获取验证码图片
    boolean getVerifyImg(SapiCallBack scb, String vcodeStr) {

        return nativeGetVerifyImg(scb, vcodeStr);
    }

    // 获取建议用户名
    boolean getSuggestName(SapiCallBack scb, String phoneNum) {

        return nativeGetSuggestName(scb, phoneNum);
    }

    // 登出
    boolean logout(SapiCallBack scb, String phoneNum, String vcodeStr, String verifyCode) {

        return nativeLogout(scb, phoneNum, vcodeStr, verifyCode);
    }

    // 绑定百度用户名
    boolean fillUname(SapiCallBack scb, String bduss, String vcodeStr, String verifyCode) {

        return nativeFillUname(scb, bduss, vcodeStr, verifyCode);
    }

    // loga更新
    boolean loga(SapiCallBack scb, String bduss, String ptoken, boolean needPtoken, int protocol) {

        // The tpl stored by initial is added to the native call; after destroy it is null.
        return nativeLoga(scb, bduss, ptoken, mTpl, needPtoken, protocol);
    }

    // 业务回调接口，业务执行结束后，native层通过回调此接口，将业务结果返回到JAVA层
    private void onNativeCallBack(int selector, int errorNo, SapiCallBack scb, Object object) {
        // Callbacks with a null scb are discarded, so the handlers below can call scb without
        // their own check.
        if (scb != null) {
            switch (selector) {
            case CallBackType.Login:
                // Text results are converted with toString, and a null result object reaches the
                // handler as null rather than as a string.
                handleLogin(errorNo, scb, (object != null) ? object.toString() : null);
                break;
            case CallBackType.GetSmsCode:
                handleSmsCode(errorNo, scb, (object != null) ? object.toString() : null);
                break;
            case CallBackType.PhoneReg:
                handlePhoneReg(errorNo, scb, (object != null) ? object.toString() : null);
                break;
            case CallBackType.RegDataCheck:
                handleRegDataCheckCallBack(errorNo, scb, (object != null) ? object.toString() : null);
                break;
            case CallBackType.GetVerifyImg:
                // Only the image selector expects a byte array; it is cast directly, and null
                // stays null.
                handleVerifyCodeImgCallBack(errorNo, scb, (byte[]) object);
                break;
            case CallBackType.GetSuggestName:
                handleSuggestName(errorNo, scb, (object != null) ? object.toString() : null);
                break;

            case CallBackType.Logout:
                handleLogout(errorNo, scb, (object != null) ? object.toString() : null);
                break;

            case CallBackType.FillUname:
                handleFillUname(errorNo, scb, (object != null) ? object.toString() : null);
                break;

            case CallBackType.Loga:
                handleLoga(errorNo, scb, (object != null) ? object.toString() : null);
                break;
            // Unknown selectors are ignored, and the callback is never invoked.
            default:
                break;
            }
        }
    }

    private void handleLoga(int errorNo, SapiCallBack scb, String json) {
        String auth = null;
        // A null result reports the native error code with a null auth; malformed JSON replaces
        // the native code with -100.
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                // optString yields an empty string when the key is absent, so a parsed result
                // never gives a null auth.
                auth = o.optString("auth");
                scb.onEvent(errorNo, auth);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, auth);
        }

    }

    private void handleLogout(int errorNo, SapiCallBack scb, String josn) {
        LogoutResponse response = null;
        // Malformed JSON reports -100 with no response, and a null JSON reports the native code
        // with a null response, so callers must handle both cases.
        if (josn != null) {
            response = new LogoutResponse();
            try {
                JSONObject o = new JSONObject(josn);
                response.mUid = o.optString("uid");
                response.mBduss = o.optString("bduss");
                response.mUsername = o.optString("username");
                scb.onEvent(errorNo, response);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, response);
        }
    }

    private void handleFillUname(int errorNo, SapiCallBack scb, String josn) {
        FillUnameResponse response = null;
        // Same pattern as handleLogout: missing keys become empty strings, not errors.
        if (josn != null) {
            response = new FillUnameResponse();
            try {
                JSONObject o = new JSONObject(josn);
                response.mBduss = o.optString("bduss");
                response.mPtoken = o.optString("ptoken");
                response.mStoken = o.optString("stoken");
                scb.onEvent(errorNo, response);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, response);
        }
    }

    // client端短信快速注册，因为后端接口返回的信息中有些字段在短信快速注册时不存在，所以在此另外定义注册的回调函数，当然也可使用登录的回调函数
    private void handlePhoneReg(int errorNo, SapiCallBack scb, String json) {
        PhoneRegResponse response = null;
        if (json != null) {
            response = new PhoneRegResponse();
            try {
                JSONObject o = new JSONObject(json);
                response.mBduss = o.optString("bduss");
                response.mPtoken = o.optString("ptoken");
                response.mStoken = o.optString("stoken");
                scb.onEvent(errorNo, response);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, response);
        }
    }

    // 登录
    private void handleLogin(int errorNo, SapiCallBack scb, String json) {
        LoginResponse loginResponse = null;
        if (json != null) {
            loginResponse = new LoginResponse();
            try {
                JSONObject jo = new JSONObject(json);
                // Only an integer 1 sets the flag; a missing key or any other value gives false.
                // vcodestr is read only when the flag is set, so otherwise the field keeps its
                // LoginResponse default.
                loginResponse.mNeedVerifyCode = jo.optInt("needvcode") == 1 ? true : false;
                if (loginResponse.mNeedVerifyCode) {
                    loginResponse.mVcodeStr = jo.optString("vcodestr");
                }
                loginResponse.mUsername = jo.optString("uname");
                loginResponse.mUid = jo.optString("uid");
                loginResponse.mEmail = jo.optString("email");
                // optInt returns 0 when weakpass is absent or not numeric.
                loginResponse.mWeakPass = jo.optInt("weakpass");
                loginResponse.mBduss = jo.optString("bduss");
                loginResponse.mPtoken = jo.optString("ptoken");
                loginResponse.mStoken = jo.optString("stoken");
                loginResponse.mAuth = jo.optString("auth");
                if (scb != null) {
                    scb.onEvent(errorNo, loginResponse);
                }
            } catch (Exception e) {
                // Parse failures are logged under the "test" tag before -100 is reported.
                Log.d("test", "exception = " + e.toString());
                if (scb != null) {
                    scb.onEvent(-100, null);
                }
            }
        } else {
            if (scb != null) {
                scb.onEvent(errorNo, loginResponse);
            }
        }
    }

    // 获取验证码图片
    private void handleVerifyCodeImgCallBack(int errorNo, SapiCallBack scb, byte[] bytes) {
        // A zero error code with no bytes becomes -200, so an event with code 0 always carries a
        // non-null array.
        if (errorNo == 0) {
            if (bytes != null) {
                scb.onEvent(errorNo, bytes);
            } else {
                scb.onEvent(-200, null);
            }
        } else {
            scb.onEvent(errorNo, null);
        }
    }

    // 获取短信验证码
    private void handleSmsCode(int errorNo, SapiCallBack scb, String json) {
        // Only these two native codes carry JSON whose vcodestr is extracted and passed on; every
        // other code, including 0, hands the raw JSON string through unparsed.
        if ((errorNo == 257)
                || (errorNo == 110031)) {
            try {
                JSONObject jo = new JSONObject(json);
                String vcodeStr = jo.optString("vcodestr");
                scb.onEvent(errorNo, vcodeStr);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, json);
        }
    }

    // 注册检测
    private void handleRegDataCheckCallBack(int errorNo, SapiCallBack scb, String json) {
        // No parsing here; the callback receives the raw string or null.
        scb.onEvent(errorNo, json);
    }

    // 获取建议用户名
    private void handleSuggestName(int errorNo, SapiCallBack scb, String json) {

        SuggestNameResponse response = null;

        if (json != null) {

            response = new SuggestNameResponse();

            try {
                JSONObject jo = new JSONObject(json);
                // Only a value of 1 marks the name as existing; a missing key gives false.
                response.mIsExists = jo.optInt("userexsit") == 1 ? true : false;
                // A missing suggnames key leaves the list as SuggestNameResponse created it; a
                // non-array value makes getJSONArray throw, which reports -100.
                if (jo.has("suggnames")) {
                    JSONArray ary = jo.getJSONArray("suggnames");
                    if (ary != null && ary.length() > 0) {
                        for (int i = 0; i < ary.length(); i++) {// 这里注意不是length()属性，而是方法
                            // Each element is added via toString, so a numeric entry 12 becomes
                            // the string "12".
                            response.mSuggestList.add(ary.get(i).toString());
                        }
                    }
                }
                scb.onEvent(errorNo, response);
            } catch (Exception e) {
                scb.onEvent(-100, null);
            }
        } else {
            scb.onEvent(errorNo, response);
        }
    }

    /**
     * Native entry points; for the request methods, results arrive through onNativeCallBack, and
     * each returned boolean is passed to the caller unchanged.
     */
    private native boolean nativeInit(int envType, String imei, String tpl, String appId, String signKey,
            String certFile);

    private native void nativeDestroy();

    private native boolean nativeCancelRequest();

    private native void nativeSetCryptType(int cryptType);

    private native void nativeSetTimeout(int mTimeout);

    private native boolean nativePhoneReg(SapiCallBack scb, String phoneNum, String smsCode, String passport,
            String password);

    private native boolean nativeLogin(SapiCallBack scb, boolean isPhones, String userName, String password,
            String vcodeStr, String verifyCode);

    private native boolean nativeGetSmsCode(SapiCallBack scb, String userName, String vcodeStr, String verifyCode);

    private native boolean nativeRegDataCheck(SapiCallBack scb, String phoneNum, String vcodeStr, String verifyCode);

    private native boolean nativeGetVerifyImg(SapiCallBack scb, String vcodeStr);

    private native boolean nativeGetSuggestName(SapiCallBack scb, String signKey);

    private native boolean nativeLogout(SapiCallBack scb, String bduss, String ptoken, String stoken);

    private native boolean nativeLoga(SapiCallBack scb, String bduss, String ptoken, String tpl, boolean needPtoken,
            int protocol);

    private native boolean nativeFillUname(SapiCallBack scb, String bduss, String ptoken, String phoneNum);

    /**
     * Selector values that the native side passes to onNativeCallBack; they must match what the
     * native code sends, or results are routed to the wrong handler or dropped.
     */
    private class CallBackType {
        static final int Login = 0;
        static final int GetSmsCode = 1;
        static final int PhoneReg = 2;
        static final int RegDataCheck = 3;
        static final int GetVerifyImg = 4;
        static final int GetSuggestName = 5;
        static final int Logout = 6;
        static final int FillUname = 7;
        static final int Loga = 8;
    };

}
