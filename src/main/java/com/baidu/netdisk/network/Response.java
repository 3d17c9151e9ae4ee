package com.baidu.netdisk.network;

import android.text.TextUtils;

import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.MessageServerError;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * response
 */
public class Response {
	/** the cache directory */
	public String mCacheDir = null;

	/** the server response */
	private String mRawContent = null;

	/** response result list hold json resolve result */
	private ArrayList<Object> data_list = new ArrayList<Object>();

	/** response result code */
	private int mResult = 1000;

	/** json is valid or not */
	public boolean mIsJsonValid = true;

	private Request req;
	private int mRequestType;

	/**
	 * This is set only for type 21 (see parse), so it returns null for every other type.
	 */
	public final Request getReq() {
		return req;
	}

	public Response(int rt) {
		mRequestType = rt;
	}

	/**
	 * 10000 marks an unknown error. The field default of 1000 only holds until a result is set.
	 */
	public static Response build_failed(Request req) {
		Response r = new Response(req.mRequestType);
		// 未知错误
		r.setResult(Common.result_failed);
		return r;
	}

	/**
	 * default to parse UTF-8 response string
	 * 
	 * @param data
	 * @param req
	 * @return Response
	 * @throws Exception
	 */
	public static Response parse(byte[] data, Request req) throws Exception {
		// If decoding fails, it is only logged. The raw content stays null and parsing below still
		// runs.
		Response r = new Response(req.mRequestType);
		try {
			// 若某个url返回的是非utf-8编码的字符串，则在这里需要进行正确的转换
			r.setRawContent(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Types 31 and 32 are marked successful with result 0 without parsing the body.
		if (req.mRequestType == 31
				|| req.mRequestType == 32) {
			// 数据上传Request 直接设置结果
			r.setResult(0);
		} else if (req.mRequestType == 2
				|| req.mRequestType == 40) {
			req.getGetParameter("dir");
			JSONParser.parseResponse(r);

		} else if (req.mRequestType == 7) {
			JSONParser.parseResponse(r);
		} else if (req.mRequestType == 6) {
			JSONParser.parseResponse(r);
		} else if (req.mRequestType == 21) {
			req.getGetParameter("dir");
			// Only type 21 attaches the request, so the parser can read it through getReq.
			r.setRequest(req);
			JSONParser.parseResponse(r);
		} else {
			JSONParser.parseResponse(r);
		}

		// -6认证失败
		if (r.getResult() == Common.result_bduss_invalid) {
			// Both branches only log. The error message below is sent either way for -6.
			if (!TextUtils.isEmpty(AccountUtils.getBduss())) {
				NetDiskLog.d("bduss", "is not our fault");
				SimpleDateFormat sdf = new SimpleDateFormat("",
						Locale.SIMPLIFIED_CHINESE);
				// For example, 14:05:09 on some day formats with the time part as 14-0509.
				sdf.applyPattern("yyyyMMddHH-mmss");
				NetDiskLog.d(
						"bduss",
						"account=" + AccountUtils.getUsername() + "time="
								+ sdf.format(System.currentTimeMillis()));
				NetDiskLog.d("bduss", "response=" + r.getRawContent());
			} else {
				NetDiskLog.d("bduss", "is our fault budss ="
						+ AccountUtils.getBduss());
			}
			// Result -6 reports code 500 and -10 reports code 501, each with the result and the
			// request type.
			MessageServerError.send_msg(MessageServerError.message_bduss_invalid,
					r.getResult(), r.getRequestType());
		} else if (r.getResult() == Common.result_space_full) {
			MessageServerError.send_msg(MessageServerError.result_space_full, r.getResult(), r.getRequestType());
		}
		return r;
	}

	/**
	 * set Request
	 */
	private void setRequest(Request request) {
		req = request;
	}

	/**
	 * set server response
	 * 
	 * @param raw_content
	 */
	private void setRawContent(String raw_content) {
		mRawContent = raw_content;
	}

	/**
	 * get server response
	 * 
	 * @return
	 */
	public String getRawContent() {
		return mRawContent;
	}

	/**
	 * set the whole response result
	 * 
	 * @param result
	 */
	public void setResult(int result) {
		mResult = result;
	}

	/**
	 * get the whole response result
	 * 
	 * @return the result
	 */
	public int getResult() {
		return mResult;
	}

	/**
	 * get the request type
	 * 
	 * @return the request type
	 */
	public int getRequestType() {
		return mRequestType;
	}

	/**
	 * add json resolve result
	 * 
	 * @param o
	 */
	public void add_data(Object o) {
		data_list.add(o);
	}

	/**
	 * get json resolve result lists
	 * 
	 * @return the list
	 */
	public ArrayList<Object> get_data() {
		return data_list;
	}
}
