/*
 * Contract that turns one HTTP response into a typed result, throwing on bad JSON, server error
 * codes or I/O failure.
 */
package com.baidu.netdisk.io.parser;

import com.baidu.netdisk.io.exception.RemoteException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 将入参解释成一个特定的对象，其类型由范型确定
 * @param <T>
 */
public interface IApiResultParseable<T> {
	T parse(HttpResponse response) throws JSONException, RemoteException, IOException;
}
