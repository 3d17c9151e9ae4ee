package com.baidu.sapi2;

import android.content.Context;

/**
 * Public face of the package-private BusinessExecutor. It loads the sign-in service's native
 * library, which BusinessExecutor's native methods are bound to.
 */
public class SapiHelper {

    static {
        System.loadLibrary("sapi");
    }

    private static SapiHelper mInstance = null;

    private final BusinessExecutor mExecutor = new BusinessExecutor();

    private SapiHelper() {
    }

    public static synchronized SapiHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SapiHelper();
        }
        return mInstance;
    }

    public boolean initial(Context context, int envType, String tpl, String appId, String signKey) {
        return mExecutor.initial(context, envType, tpl, appId, signKey);
    }

    public boolean login(SapiCallBack scb, boolean isPhone, String userName, String password, String vcodeStr,
            String verifyCode) {
        return mExecutor.login(scb, isPhone, userName, password, vcodeStr, verifyCode);
    }
}
