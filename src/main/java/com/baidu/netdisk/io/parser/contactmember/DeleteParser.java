package com.baidu.netdisk.io.parser.contactmember;

import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功与失败混在一起
 *
 */
public class DeleteParser implements IApiResultParseable<List<Pair<Integer, ContactMember>>[]> {
	
	private ContactMemberParser mContactMemberJson = new ContactMemberParser();
	
	private static final String TAG = "DeleteParser";
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Pair<Integer, ContactMember>>[] parse(final HttpResponse response)
			throws JSONException, RemoteException, IOException {

		// The whole body is read as UTF-8 and logged before parsing, so a body that is not JSON
		// still appears in the log before JSONException is thrown.
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		NetDiskLog.v(TAG, "response:"+result);
		JSONObject json = new JSONObject(result);
		// This is the same "list" array that add responses use, read with optJSONArray so a
		// missing field gives null instead of an exception.
		JSONArray list = json.optJSONArray("list");
		
		List<Pair<Integer, ContactMember>>[] result_two = new ArrayList[2];
		result_two[0] = new ArrayList<Pair<Integer, ContactMember>>();//success
		result_two[1] = new ArrayList<Pair<Integer, ContactMember>>();//failed
		
		HashMap<Pair<String, String>, ContactMember> cMembers = new HashMap<Pair<String,String>, ContactMember>();
		// With isDiff false, the helper marks entries without error_code or a delete mark as
		// "success", and failures are keyed by their error code.
		cMembers = mContactMemberJson.parse(list, false);
		
		if(cMembers != null && cMembers.size() > 0){
	        Iterator<Map.Entry<Pair<String, String>, ContactMember>> iter = cMembers.entrySet().iterator();  
	        while (iter.hasNext()) {  
	            Map.Entry<Pair<String, String>, ContactMember> entry = iter.next();  
	            // "success" groups go to index 0 with code 0, while groups keyed "0" are skipped.
	            // Every other key is parsed as an integer, so a g2 group that failed with 404
	            // becomes Pair(404, group) in index 1.
	            if(entry.getKey().second.equals(ContactMemberParser.SUCCUSS))
	            	result_two[0].add(new Pair<Integer, ContactMember>(0, entry.getValue()));
	            else if(!entry.getKey().second.equals(String.valueOf(0)))
	            	result_two[1].add(new Pair<Integer, ContactMember>(Integer.parseInt(entry.getKey().second), entry.getValue()));
	        }
		}
		return result_two;
	}


}
