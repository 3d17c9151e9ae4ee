/*
 * Returns the raw avatar response body as bytes; no JSON parsing or error_code check happens, so
 * the body is passed on unchanged.
 */
package com.baidu.netdisk.io.parser.contact;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 获取头像Response解析
 */
public class GetAvatarParser implements IApiResultParseable<byte[]>{
	
	@Override
	public byte[] parse(HttpResponse response) throws JSONException,
			RemoteException, IOException {
		HttpEntity entity = response.getEntity();
		// Reads the whole entity into memory at once.
		return EntityUtils.toByteArray(entity);
	}
	
}
