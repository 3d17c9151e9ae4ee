/*
 * Turns one page of a contact change feed into a Diff. A nonzero top-level error_code aborts with
 * RemoteException. Otherwise cursor, reset and has_more are copied, and each entry is sorted into
 * deleted, added or updated.
 */
package com.baidu.netdisk.io.parser.contact;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人增量更新Response解析
 */
public class DiffParser implements IApiResultParseable<Diff<Contact>> {
	
	private static final String TAG = "DiffParser";
	/**
	 * 删除标记字段，值为1或-1时表示该条目已删除
	 */
	private final String IS_DEL = "_isdelete";
	
	private static final String ENTRIES = "entries";
	private static final String CURSOR = "cursor";
	private static final String RESET = "reset";
	private static final String HAS_MORE = "has_more";
	
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String REQUEST_ID = "request_id";
	
	@Override
	public Diff<Contact> parse(HttpResponse response)
			throws JSONException, RemoteException, IOException {
		String jsonStr = null;
		
		HttpEntity entity = response.getEntity();
		jsonStr = EntityUtils.toString(entity, "UTF-8");
		NetDiskLog.v(TAG, "response:" + jsonStr);
		JSONObject jsonObj = new JSONObject(jsonStr);
        // The top-level error check runs before any entry is read, so an error reply never yields
        // a partial Diff; getInt throws JSONException if error_code cannot be read as an int.
        if (jsonObj.has(ERROR_CODE) && jsonObj.getInt(ERROR_CODE) != 0){
            if (jsonObj.has(ERROR_MSG)){
                throw new RemoteException(jsonObj.getInt(ERROR_CODE), jsonObj.getString(ERROR_MSG));
            } else {
                // Without error_msg the exception still carries the code, with an empty message.
                throw new RemoteException(jsonObj.getInt(ERROR_CODE), "");
            }
        }
        
        jsonObj.optString(REQUEST_ID); // request id
        // The opt getters fall back to an empty cursor and false flags when these fields are
        // absent.
        String cursor = jsonObj.optString(CURSOR);
        boolean reset = jsonObj.optBoolean(RESET);
        boolean has_more = jsonObj.optBoolean(HAS_MORE);
        
        JSONArray jArray = jsonObj.optJSONArray(ENTRIES);
        Diff<Contact> diff = new Diff<Contact>();
        diff.cursor = cursor;
        diff.reset = reset;
        diff.hasMore = has_more;
        
        if (jArray != null){
        	for (int i=0; i < jArray.length(); i++){
        		JSONObject jObj = jArray.getJSONObject(i);
        		Contact contact = Contact.parse(jObj);
				// An _isdelete of 1 or -1 takes priority over the timestamp test. A value of 0,
				// any other value or no flag falls through. Equal sctime and smtime then mean
				// added, and different values mean updated.
				if (jObj.has(IS_DEL) && (jObj.optInt(IS_DEL) == 1 || jObj.optInt(IS_DEL) == -1)) {
					diff.deleted.add(contact);
					NetDiskLog.v(TAG, "isdelete in int");
				} else if (contact.sctime == contact.smtime) {
					diff.added.add(contact);
				} else if (contact.sctime != contact.smtime) {
					diff.updated.add(contact);
				}
        	}
        }
		
		return diff;
	}
	
}
