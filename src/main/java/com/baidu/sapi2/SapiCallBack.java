package com.baidu.sapi2;

/**
 * Receives the result of a sign-in service call. BusinessExecutor calls onEvent with the error
 * number (0 on success) and the parsed answer, whose type depends on the call.
 */
public interface SapiCallBack {
    void onEvent(int errorNo, Object data);
}
