/*
 * Filled by sendHttpRequest; a null response means no reply arrived.
 */
package com.baidu.pcs;

import org.apache.http.HttpResponse;

/**
 * 一次HTTP请求的原始结果：response为服务器的应答（请求未能发出时为null），
 * message为状态行或传输错误的说明。
 */
class PCSRawHTTPResponse {
    HttpResponse response = null;
    String message = null;
}
