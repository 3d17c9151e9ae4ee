/*
 * Parses a JSON array of contact-member entries into a map keyed by (ggid, outcome), where each
 * ContactMember gathers the guids of one ggid that share that outcome. parse classifies every
 * entry as failed, deleted, added or successful and buckets it by ggid, then changeToContactMember
 * folds each bucket into result entries. The add, del and success keys use the constants below,
 * while failures use the error code as text. The failure cache field links the two steps within
 * one call.
 */
package com.baidu.netdisk.io.parser.contactmember;

import android.util.Pair;

import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.SContactMember;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactMemberParser {
	
	private final String IS_DEL = "_isdelete";
	private final String ERROR_CODE = "error_code";
	
	private static final String TAG = "ContactMemberJson";
	
	/**
	 * Failure groups keyed by (ggid, FAILED), used to merge all failures of one ggid. It is a
	 * field, and each parse call starts with it empty.
	 */
	private final HashMap<Pair<String, String>, ContactMember> contactMembers;
	
	/**
	 * These are the second halves of result keys, and callers compare against them to route
	 * groups. FAILED appears only in cache keys, never in the returned map.
	 */
	public static final String ADD = "add";
	public static final String DEL = "del";
	public static final String FAILED = "failed";
	public static final String SUCCUSS = "success";
	
    public ContactMemberParser () {
        contactMembers = new HashMap<Pair<String, String>, ContactMember>();
    }

	/**
	 * Returns null for a null list, otherwise a map that may be empty. isDiff decides whether
	 * entries with neither an error nor a delete mark count as added (true) or successful (false).
	 */
	public HashMap<Pair<String, String>, ContactMember> parse(final JSONArray list, boolean isDiff) {
		HashMap<Pair<String, String>, ContactMember> result = null;
		if (list == null) {
			return result;
		}
		
		result = new HashMap<Pair<String, String>, ContactMember>();
		// The cache decides whether a failure opens a new result entry, so groups left from an
		// earlier call must not carry over into this one.
		contactMembers.clear();
	
		HashMap<String, ArrayList<SContactMember>> sMemberMap = new HashMap<String, ArrayList<SContactMember>>();
		SContactMember member = null;
		JSONObject jObject = null;
		for (int i = 0; i < list.length(); ++i) {
			try {
				// An element that is not an object throws here; it is logged and skipped, and the
				// rest of the array is still read.
				jObject = list.getJSONObject(i);
				member =  new SContactMember();
				member.setGgid(jObject.optString("ggid"));
	            
				member.setGuid(jObject.optString("guid"));
				
				// The checks run in priority order, so error_code wins even when _isdelete is also
				// present. _isdelete counts only for 1 or -1, so an entry with _isdelete 0 falls
				// through to added or successful.
				if(jObject.has(ERROR_CODE)) {
					member.setHasError(true);
					member.setErrorCode(jObject.optInt(ERROR_CODE));
				} else if(jObject.has(IS_DEL) && (jObject.optInt(IS_DEL) == 1 || jObject.optInt(IS_DEL) == -1)) {
					member.setDel(true);
				} else if(isDiff) {
					member.setAdd(true);
				} else if (!isDiff) {
					member.setHasSuccess(true);
				}
				// Grouping by ggid keeps the input order within each ggid's list.
				addToMemberList(member, sMemberMap);
			} catch (JSONException e) {
				NetDiskLog.v(TAG, "jsonexception");
			}
		}
        changeToContactMember(sMemberMap, result);  
		return result;
	}

	/**
	 * Appends to the ggid's list, creating the list the first time that ggid appears; a null map
	 * is ignored.
	 */
	private void addToMemberList(SContactMember member, HashMap<String, ArrayList<SContactMember>> memberMap) {
		if(memberMap != null){
			if(memberMap.containsKey(member.getGgid())){
				memberMap.get(member.getGgid()).add(member);
			}else{
				ArrayList<SContactMember> list = new ArrayList<SContactMember>();
				list.add(member);
				memberMap.put(member.getGgid(), list);
			}
		}
	}

	/* groups the members by ggid and state into ContactMember entries */
	private void changeToContactMember(HashMap<String, ArrayList<SContactMember>> sMembers, HashMap<Pair<String, String>, ContactMember> result) {
		if(sMembers != null) {
			Iterator<Map.Entry<String, ArrayList<SContactMember>>> iter = sMembers.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry<String, ArrayList<SContactMember>> entry = iter.next();  
			    Iterator<SContactMember> iterator = entry.getValue().iterator();
			    while (iterator.hasNext()) {
			    	SContactMember sContactMember = iterator.next();
			    	if(sContactMember.isAdd()) {
			    		// Added, deleted and successful members are merged by looking up result
			    		// directly, so each ggid yields at most one entry per outcome.
			    		Pair<String, String> pair = new Pair<String, String>(entry.getKey(), ContactMemberParser.ADD);
			    		ContactMember contactMember = result.get(pair);
			    		if(contactMember == null) {
			    			contactMember = new ContactMember();
			    			contactMember.ggid = entry.getKey();
			    			result.put(pair, contactMember);
			    		}
			    		contactMember.guidList.add(sContactMember.getGuid());
			    	} else if(sContactMember.isDel()) {
			    		Pair<String, String> pair = new Pair<String, String>(entry.getKey(), ContactMemberParser.DEL);
			    		ContactMember contactMember = result.get(pair);
			    		if(contactMember == null) {
			    			contactMember = new ContactMember();
			    			contactMember.ggid = entry.getKey();
			    			result.put(pair, contactMember);
			    		}
			    		contactMember.guidList.add(sContactMember.getGuid());
			    	} else if(sContactMember.isHasError()) {
			    		// All failures of one ggid share one ContactMember, found through the
			    		// (ggid, FAILED) cache, but it is stored in result under the first error
			    		// code met. Example: under ggid g1, guid a fails with 31 and guid b with
			    		// 32; result gets one key (g1, "31") whose guidList holds a and b, and no
			    		// (g1, "32") key.
			    		Pair<String, String> pair = new Pair<String, String>(entry.getKey(), String.valueOf(sContactMember.getErrorCode()));
			    		Pair<String, String> cachePair = new Pair<String, String>(entry.getKey(), ContactMemberParser.FAILED);
			    		ContactMember contactMember = contactMembers.get(cachePair);
			    		if(contactMember == null) {
			    			contactMember = new ContactMember();
			    			contactMember.ggid = entry.getKey();
			    			result.put(pair, contactMember);
			    			contactMembers.put(cachePair, contactMember);
			    		}
			    		contactMember.guidList.add(sContactMember.getGuid());
			    	} else if(sContactMember.isHasSuccess()) {
			    		Pair<String, String> pair = new Pair<String, String>(entry.getKey(), ContactMemberParser.SUCCUSS);
			    		ContactMember contactMember = result.get(pair);
			    		if(contactMember == null) {
			    			contactMember = new ContactMember();
			    			contactMember.ggid = entry.getKey();
			    			result.put(pair, contactMember);
			    		}
			    		contactMember.guidList.add(sContactMember.getGuid());
			    	}
			    }
			}  
		}
	}
}
