/*
 * Reads a contact-member sync response into a Diff. It throws on a nonzero error_code and copies
 * reset, has_more and cursor from the body. The "entries" array goes to ContactMemberParser with
 * isDiff true, so entries with no error and no delete mark count as added. Groups keyed "del" go
 * to deleted and groups keyed "add" go to added, while per-entry failure groups are left out.
 */
package com.baidu.netdisk.io.parser.contactmember;

import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffParser implements IApiResultParseable<Diff<ContactMember>> {

	private ContactMemberParser mContactMemberJson = new ContactMemberParser();
	
	private static final String TAG = "ContactMemberDiffParser";

	@Override
	public Diff<ContactMember> parse(final HttpResponse response)
			throws JSONException, RemoteException, IOException {

		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		JSONObject json = new JSONObject(result);

		// A missing error_code and a value of 0 both count as success; only a nonzero value raises
		// RemoteException with the server's message.
		if (json.has("error_code") && json.optInt("error_code") != 0) {
			throw new RemoteException(json.getInt("error_code"),
					json.optString("error_msg"));
		}

		Diff<ContactMember> diff = new Diff<ContactMember>();

		diff.reset = json.optBoolean("reset");
		diff.hasMore = json.optBoolean("has_more");

		JSONArray members = json.optJSONArray("entries");

		HashMap<Pair<String, String>, ContactMember> cMembers = new HashMap<Pair<String,String>, ContactMember>();
		// This is null when "entries" is absent, and then neither list receives anything. Each
		// value holds all guids of one ggid that share that outcome.
		cMembers = mContactMemberJson.parse(members, true);
		
		// sort the members into added and deleted
        if(cMembers != null && cMembers.size() > 0){
	        Iterator<Map.Entry<Pair<String, String>, ContactMember>> iter = cMembers.entrySet().iterator();  
	        while (iter.hasNext()) {  
	            Map.Entry<Pair<String, String>, ContactMember> entry = iter.next();  
	            if(entry.getKey().second.equals(ContactMemberParser.DEL)) {
	            	diff.deleted.add(entry.getValue());
	            } else if(entry.getKey().second.equals(ContactMemberParser.ADD)) {
	            	diff.added.add(entry.getValue());
	            }
	        }
        }

		diff.cursor = json.optString("cursor");

		return diff;
	}

}
