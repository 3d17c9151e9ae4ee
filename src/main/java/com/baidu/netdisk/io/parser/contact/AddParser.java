/*
 * Splits the JSON reply to a contact add into accepted and rejected contacts. The body is read as
 * text and logged. Each element of the top-level list array then becomes a Contact, sorted by its
 * own error_code, so one request can partly succeed.
 */
package com.baidu.netdisk.io.parser.contact;

import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人添加Response解析
 */
public class AddParser implements IApiResultParseable<List<Pair<Integer, Contact>>[]> {
	
	private static final String TAG = "AddParser";
	
	private static final String LIST = "list";
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String REQUEST_ID = "request_id";
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Pair<Integer, Contact>>[] parse(HttpResponse response)
			throws JSONException, RemoteException, IOException {
		
		String jsonStr = null;
		
		HttpEntity entity = response.getEntity();
		jsonStr = EntityUtils.toString(entity, "UTF-8");
		NetDiskLog.v(TAG, "response:" + jsonStr);
		JSONObject jsonObj = new JSONObject(jsonStr);
		
		// Java cannot create generic arrays, hence the raw ArrayList[2] and the unchecked cast;
		// slot 0 holds successes and slot 1 failures.
		List<Pair<Integer, Contact>>[] contacts = (List<Pair<Integer, Contact>>[])new ArrayList[2];
		List<Pair<Integer, Contact>> successList = new ArrayList<Pair<Integer, Contact>>();
		List<Pair<Integer, Contact>> failList = new ArrayList<Pair<Integer, Contact>>();
		
		// getJSONArray throws JSONException when list is missing or is not an array, so such a
		// reply fails the whole parse.
		JSONArray listJsonObj = jsonObj.getJSONArray(LIST);
		if (listJsonObj != null){
			for (int i=0; i < listJsonObj.length(); i++){
				JSONObject listItem = listJsonObj.getJSONObject(i);
				Contact contact = Contact.parse(listItem);
				// A missing or zero error_code means success, stored with code 0; error_code 5
				// instead yields the pair (5, contact) in the fail list.
				if (listItem.has(ERROR_CODE) && listItem.optInt(ERROR_CODE) != 0){
					failList.add(Pair.create(listItem.optInt(ERROR_CODE), contact));
				} else {
					successList.add(Pair.create(0, contact));
				}
			}
		}
		
		jsonObj.optString(REQUEST_ID); // request id
		contacts[0] = successList;
		contacts[1] = failList;
		
		return contacts;
	}
	
}
