/*
 * Extracts numeric error codes from server responses and sorts them into known cases.
 * readErrorCode(TAG, stream) reads the whole stream into one string and passes it to
 * readErrorCode(String). The two check methods then test a code against the known service error
 * set, or against the PCS codes that trigger a message through MessageServerError.
 */
package com.baidu.netdisk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/*
 * ErrorMessageHelper类简介
 * 错误信息帮助类,用于接收返回来的错误代码和代码解析
 * 实现方法简介：
 * static boolean checkNetdiskErrorNo(int errCode) 检验是否为已知的网盘错误代码
 * static boolean checkPCSErrorNo(int errCode,int taskId) 检验pcs错误代码并发送错误消息
 * readErrorCode方法 从错误内容中解析error_code或errno
 * readErrorCode方法 接收错误流并调用收取error_code,用于批量任务方法调用
 */
public class ErrorMessageHelper {
	
	/**检验是否为已知的网盘错误代码
	 *@param errCode 接收返回的int型错误代码
	 */ 
	public static boolean checkNetdiskErrorNo(final int errCode) {
		// 应用服务层错误代码
		switch (errCode) {
		// The listed codes fall through to return true; any other value, such as 6 or -2, returns
		// false.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			break;
		case 9:
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			break;
		case -1:
		case -3:
		case -4:
		case -5:
		case -6:
		case -7:
			break;
		case -8:
		case -9:
		case -10:
		case -11:
			break;
		case -12:
		case -21:
		case -25:
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**检验pcs错误代码并发送错误消息
	 *@param errCode 接收返回的int型错误代码
	 *@param taskId 任务类型，SendMsg使用
	 */ 
	public static boolean checkPCSErrorNo(final int errCode, final int taskId) {
		// Codes 31041 to 31045 inclusive send the bduss-invalid message. A code that matches
		// neither test returns false and sends nothing.
		if (errCode >= 31041 && errCode <= 31045) {
			MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, taskId, 0);
		} else if (errCode == MessageServerError.PCS_FILE_NOT_EXIST) {
			MessageServerError.send_msg(MessageServerError.PCS_FILE_NOT_EXIST, taskId, 0);
		} else {
			return false;
		}
		return true;
	}
	/**接收错误流并收取error_code,用于批量任务方法调用
	 *@param is 接收服务器返回的错误数据流
	 */ 
	public static int readErrorCode(final String TAG, final InputStream is) throws IOException {
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sbContent = new StringBuilder();
		// Lines are joined without separators, which the JSON parser accepts.
		for (String str = bufReader.readLine(); str != null; str = bufReader.readLine()) {
			sbContent.append(str);
		}
		String contString = sbContent.toString();
		NetDiskLog.i(TAG, "Error Content: " + contString);
		return readErrorCode(contString);
	}
	
	/**从错误内容中解析error_code或errno，解析失败返回Integer.MIN_VALUE
	 *@param contString 接收返回的错误内容(可能为JSON格式)
	 */ 
	public static int readErrorCode(final String contString) {
		try {
			final JSONObject referrjo = new JSONObject(contString);
			// error_code wins when both keys are present. Content that is not a JSON object, or
			// that has neither key, returns Integer.MIN_VALUE.
			if (referrjo.has("error_code")) {
				return referrjo.getInt("error_code");
			} else if (referrjo.has("errno")) {
				return referrjo.getInt("errno");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.MIN_VALUE;
	}
}
