/*
 * Turns one page of a contact-group change feed into a Diff. A nonzero top-level error_code
 * becomes a RemoteException. Otherwise reset and has_more are copied, each entry is sorted into
 * deleted, added or updated, and the cursor is set last.
 */
package com.baidu.netdisk.io.parser.contactgroup;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.ContactGroup;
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
 * 联系人分组增量更新Response解析
 */
public class DiffParser implements IApiResultParseable<Diff<ContactGroup>>{
	
	private static final String TAG = "DiffParser";
	/**
	 * 删除标记字段，值为1或-1时表示该条目已删除
	 */
	private final String IS_DEL = "_isdelete";
	
	@Override
	public Diff<ContactGroup> parse(HttpResponse response)
			throws JSONException, RemoteException, IOException {
		String jsonStr = null;
		
		HttpEntity entity = response.getEntity();
		jsonStr = EntityUtils.toString(entity, "UTF-8");
		NetDiskLog.v(TAG, "response:" + jsonStr);
		JSONObject jsonObj = new JSONObject(jsonStr);
		
        // This check runs before anything is built, so an error reply never returns a partial
        // Diff; a missing error_msg gives an empty message.
        if (jsonObj.has("error_code") && jsonObj.optInt("error_code") != 0){ // 分组diff有错误码
        	throw new RemoteException(jsonObj.getInt("error_code"), jsonObj.optString("error_msg"));
        }
        
        Diff<ContactGroup> diff = new Diff<ContactGroup>();
        
        diff.reset = jsonObj.optBoolean("reset");
        diff.hasMore = jsonObj.optBoolean("has_more");
        
        JSONArray jArray = jsonObj.optJSONArray("entries");
        // A missing entries array counts as zero entries rather than an error.
        int count = jArray == null ? 0 : jArray.length();
        // 解析json
        for (int i=0; i < count; i++){
        	JSONObject jObj = jArray.getJSONObject(i);
        	ContactGroup contactGroup = ContactGroup.parse(jObj);
        	// With no has() guard, an absent _isdelete reads as 0 through optInt and so is not a
        	// deletion. A value of 1 or -1 marks a deletion. Otherwise equal sctime and smtime
        	// mean added, and different values mean updated.
        	if (jObj.optInt(IS_DEL) == 1 || jObj.optInt(IS_DEL) == -1) {
				diff.deleted.add(contactGroup);
			} else if (contactGroup.sctime == contactGroup.smtime) {
				diff.added.add(contactGroup);
			} else if (contactGroup.sctime != contactGroup.smtime) {
				diff.updated.add(contactGroup);
			}
        }
        
        // optString gives an empty cursor when the field is absent.
        diff.cursor = jsonObj.optString("cursor");
        
        return diff;
	}

}
