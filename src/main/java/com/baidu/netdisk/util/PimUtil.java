/*
 * Converts contact fields between the app's lists and maps and the vCard-style JSON used for sync,
 * carrying along keys the app does not recognise. The build methods write into a caller-supplied
 * JSONArray by index, merging entries from the original vCard object with values from the UI, so
 * vCard entries beyond the UI list survive. The parse methods read a JSON array back into strings
 * or maps. Through parse2String they also append any unrecognised keys to contact.other as
 * concatenated JSON text.
 */
package com.baidu.netdisk.util;

import android.text.TextUtils;

import com.baidu.netdisk.pim.bean.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PimUtil {
	private static final String TAG = "PimUtil";
	
	public static JSONArray error_array = new JSONArray();
	/**
	 * Type names for which parseHashMapList keeps reading an entry even when its first key is
	 * absent; see isKeyValue.
	 */
	static final String ADDRESS = "adr";
	static final String RELATION = "rl";
	static final String EVENT = "event";
	public static String TYPE = "tp";
	
	
	/**
	 * 将UI上的昵称跟VCARD其他字段拼接起来同步上去
	 * @param vCardObject
	 * @throws JSONException
	 */
	private static void buildOtherList(JSONObject vCardObject,String head,String element,JSONArray jArray) throws JSONException{
		// For each vCard entry under head, every key other than element (case-insensitive) writes
		// the whole entry, as a string, into jArray at the same index, so several such keys
		// overwrite each other there. An entry that is not a JSON object has no keys and is skipped.
		if(vCardObject != null && vCardObject.has(head)){
			JSONArray otherNickArray = vCardObject.optJSONArray(head);
			if(otherNickArray != null && otherNickArray.length()>0){
				for(int i=0; i<otherNickArray.length(); i++){
					Iterator<String> keys = otherNickArray.optJSONObject(i) == null ? null : otherNickArray.optJSONObject(i).keys();
					while(keys != null && keys.hasNext()){	
						boolean hasKey = false;
						String key = keys.next();
						if(key != null && key.equalsIgnoreCase(element)){
							hasKey = true;						
						}
						if(!hasKey && !TextUtils.isEmpty(key)){
							JSONObject jsonElement = new JSONObject();
							jsonElement.put(key,otherNickArray.getString(i));
							jArray.put(i, jsonElement);
						} 		
					}								
				}
				
			}	
		}
	}
	
	
	/**
	 * buildOtherList runs first, so the UI values in nicks then overwrite indexes 0..n-1. With 3
	 * vCard entries and 2 nicks, jArray ends with the nicks at 0 and 1 and, if it has a key other
	 * than element, the third vCard entry at 2. Null or empty nicks leave only the buildOtherList
	 * result.
	 */
	public static void buildJsonList(String head,JSONArray jArray,ArrayList<String> nicks,String element,JSONObject vCardObject) throws JSONException{
		if(nicks != null && nicks.size() != 0){
			buildOtherList(vCardObject,head,element,jArray);
			for(int i=0; i<nicks.size(); i++){
				JSONObject jsonElement = new JSONObject();
				jsonElement.put(element,nicks.get(i));
				jArray.put(i, jsonElement);
			}
		} else{
			buildOtherList(vCardObject,head,element,jArray);
		}
	}
	
	/**
	 * Merges UI maps with the original vCard array under type, index by index. Each output object
	 * holds the map's values for keys plus every key of the same-index vCard entry that is not in
	 * keys. When the vCard array is longer, the loop runs over its length; for example, 1 map and
	 * 3 vCard entries give 3 objects, and only index 0 has map values. With no maps, the vCard
	 * entries are copied unchanged.
	 */
	public static void buildJsonArray(String type, JSONArray jArray,String[] keys,ArrayList<HashMap<String, String>> hashmaps,JSONObject vcardObject) throws JSONException{
		if(hashmaps != null && hashmaps.size() != 0){
			JSONArray oArray = null;			
			if(vcardObject != null && vcardObject.has(type)){
				oArray = vcardObject.optJSONArray(type);
			}	
			if(hashmaps.size() >0 || (oArray != null && oArray.length()>0) ){				
				if((oArray != null && hashmaps.size() >= oArray.length()) || oArray == null){					
					for(int i=0; i<hashmaps.size(); i++){					
						JSONObject jsonObject = new JSONObject();						
						for(int k=0; k<keys.length; k++){
							if(hashmaps.get(i).get(keys[k]) != null){
								jsonObject.put(keys[k], hashmaps.get(i).get(keys[k]));									
								NetDiskLog.pimlog(TAG, "buildJsonArray value="+ keys[k]);
							}																			
						}
						Iterator<String> unrecKeys = null;
						// Unrecognised keys are taken only when the vCard has a JSON object at
						// this index, which also keeps the cast in buildUnrecArray valid.
						if(oArray != null && oArray.length()>0 && i < oArray.length() && oArray.optJSONObject(i) != null){
							unrecKeys = oArray.optJSONObject(i).keys();
						}						
						buildUnrecArray(oArray, keys, unrecKeys, jsonObject, i);
						jArray.put(i, jsonObject);
						NetDiskLog.pimlog(TAG, "buildJsonArray jarray="+jArray.toString());
					}
				} else if(oArray != null && oArray.length() > hashmaps.size()){
					for(int i=0; i<oArray.length(); i++){					
						JSONObject jsonObject = new JSONObject();						
						for(int k=0; k<keys.length; k++){
							// The check i+1 <= size keeps map lookups in range once i passes the
							// last map.
							if(i+1 <= hashmaps.size() && hashmaps.get(i).get(keys[k]) != null){
								jsonObject.put(keys[k], hashmaps.get(i).get(keys[k]));								
							}																				
						}
						Iterator<String> unrecKeys = null;
						if(oArray != null && oArray.length()>0 && oArray.optJSONObject(i) != null){
							unrecKeys = oArray.optJSONObject(i).keys();
						}
						
						buildUnrecArray(oArray, keys, unrecKeys, jsonObject, i);
						jArray.put(i, jsonObject);
						NetDiskLog.pimlog(TAG, "buildJsonArray jarray="+jArray.toString());
					}
				}
				
			}			
		} else{
			if(vcardObject != null && vcardObject.has(type)){
				JSONArray otherJson = vcardObject.optJSONArray(type);
				if(otherJson != null && otherJson.length()>0){
					buildOtherJSON(otherJson, keys, jArray);
				}				
			}
		}	
	}
	
	/**
	 * Adds to jElement, as strings, the keys of the vCard entry at index that match none of keys
	 * case-insensitively. Matching keys are skipped, so values already placed from the map are
	 * never overwritten.
	 */
	private static void buildUnrecArray(JSONArray oArray,String[] keys,Iterator<String> unrecKeys,JSONObject jElement,int index) throws JSONException{
		if(unrecKeys != null && ( oArray != null && oArray.length() > 0)){
			while(unrecKeys.hasNext()){															
				boolean hasKey = false;
				String key = unrecKeys.next();
				for(int k=0;k<keys.length;k++){
					if(key.equalsIgnoreCase(keys[k])){
						hasKey = true;
						break;
					}
				}
				
				if(!hasKey && key != null){
					jElement.put(key,((JSONObject) oArray.get(index)).optString(key));
					NetDiskLog.pimlog(TAG, "buildUnrecJSON="+((JSONObject) oArray.get(index)).optString(key));
				}
																						
			}	
		}
		
	}
	
	/**
	 * keys is not read. Entries are copied as they are into the same indexes, replacing whatever
	 * jArray held there.
	 */
	private static void buildOtherJSON(JSONArray otherJson,String[] keys,JSONArray jArray) throws JSONException {
		for(int  i=0; i<otherJson.length(); i++){
			jArray.put(i, otherJson.get(i));
			NetDiskLog.pimlog(TAG, "buildOtherJsonArray jarray="+jArray.toString());
		}
	}
	
	/**
	 * Copies every top-level vCard key not in keys (case-insensitive) into object. Each value is
	 * stringified by optString, so nested objects or arrays arrive as JSON text.
	 */
	public static void buildUnrecJson(JSONObject object,String[] keys,JSONObject vcardObject) throws JSONException{
		if(vcardObject != null){
			Iterator<String> jsonKeys = vcardObject.keys();
			if(jsonKeys != null){
				while(jsonKeys.hasNext()){
					String jsonKey = jsonKeys.next();
					boolean hasKeyValue = false;
					for(String key:keys){
						if(jsonKey.equalsIgnoreCase(key)){
							hasKeyValue = true;
							break;
						}
					}
					if(!hasKeyValue){
						object.put(jsonKey,vcardObject.optString(jsonKey));
						NetDiskLog.v(TAG, "json="+jsonKey+vcardObject.optString(jsonKey));
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when either JSON input is null; otherwise contact must be non-null, because its
	 * other field is appended first. Each array entry becomes a map of key to string, with
	 * optString giving "" for missing keys. Entries that are not JSON objects yield an empty map.
	 */
	public static ArrayList<HashMap<String, String>> parseHashMapList(String type,JSONObject para,String[] keys,JSONArray contactsJson,Contact contact){    	
    	if(contactsJson != null && para != null){        		
    		try {
				contact.other += parse2String(type,para,keys,contact);
			} catch (JSONException e1) {
				NetDiskLog.v(TAG, "parse2String");
			}
    		ArrayList<HashMap<String, String>> maps =  new ArrayList<HashMap<String,String>>();
    		for(int i = 0; i < contactsJson.length(); i++){    			
    			HashMap<String, String> map = new HashMap<String, String>();
    			
        		for( String key:keys){        			
        			JSONObject json = null;
        			try {
        				json = contactsJson.getJSONObject(i);
        			} catch (JSONException e) {
        				NetDiskLog.v(TAG, "json="+json);
        			}    			
        			if(json != null){
        				boolean isKeyValue = isKeyValue(type,keys);
        				// 键值类型的条目缺少首个字段时不再读取其余字段
        				if(isKeyValue && key.equals(keys[0]) && (!json.has(key) || json.isNull(key))){
        					break;
        				}
        				map.put(key,json.optString(key));
        				NetDiskLog.pimlog(TAG, "parseHashMapList str="+key+"json="+json.optString(key));
        			}					
        		}
        		
        		if(map != null){
        			int count = 0;
        			for (Map.Entry<String, String> entry : map.entrySet()) {
        				if("".equals(entry.getValue())){
        					count++;
        				}
        				
        			}
        			// A map is kept only if some value is non-empty; for example, keys {street,
        			// city} and entry {"street":""} give two empty values out of two, so the entry
        			// is dropped. An empty map (0 of 0) is dropped too.
        			if(count != map.size()){
        				maps.add(map);
        			}
        		}        		
    		}
    		return maps;
    	} else {
    		return null;
    	}       	
    }
	/**
	 * Only adr, event and rl count as multi-field records; every other type, including unknown
	 * ones, counts as key-value. keys is not read.
	 */
	private static boolean isKeyValue(String type,String[] keys){
		if(type.equals(ADDRESS)){
			return false;
		} else if(type.equals(EVENT)){
			return false;
		} else if (type.equals(RELATION)){
			return false;
		}
		return true;
	}
    
    /**
     * Treats str as the single recognised key and returns null on null input. Otherwise it returns
     * one string per entry with a non-empty value under str; for example, [{"v":"a"},"",{"v":""}]
     * with str v gives ["a"]. Other non-object entries throw inside the loop, are logged and are
     * skipped.
     */
    public static ArrayList<String> parseList(String type,JSONObject para,String str,JSONArray contactsJson,Contact contact){
    	if(contactsJson != null && para != null){
    		String[] keys = new String[1];
    		keys[0] = str;
    		try {
				contact.other +=  parse2String(type,para,keys,contact);
			} catch (JSONException e1) {
				NetDiskLog.v(TAG, "parseList parse2String is null");
			}
    		ArrayList<String> alist = new ArrayList<String>();     		
    		for(int i = 0; i < contactsJson.length(); i++){
    			JSONObject json = null;
				try {
					//空字符串条目直接略过
					if(contactsJson.get(i) instanceof String && ((String) contactsJson.get(i)).equals("")){
						continue;
					}
					
					json = contactsJson.getJSONObject(i);
					if(json.has(str) && !json.isNull(str)){
						//空字符串略过
						if(!TextUtils.isEmpty(json.optString(str))){
							alist.add(json.optString(str));
						}
						NetDiskLog.v(TAG, "str="+str+json.optString(str));
						
					}					
				} catch (JSONException e) {
					NetDiskLog.e(TAG, "json parseList="+json+contactsJson.toString());
				}				
    			
    		}
    		return alist;
    	} else {
    		return null;
    	}    	
    }
    
    /**
     * Concatenates one single-key JSON object per unrecognised key; for example, {"v":"a","x":"b"}
     * with keys {v} gives {"x":"b"}, and two such keys give two objects back to back. Null objects
     * give "", and contact is not read.
     */
    public static String parse2String(JSONObject objects,String[] keys,Contact contact) throws JSONException{
    	String other = "";
    	if(objects != null){
    		Iterator<String> unrecKeys = objects.keys();
    		if(unrecKeys != null){
    			while(unrecKeys.hasNext()){
        			String unrecKey = unrecKeys.next();
        			boolean hasKey = false;
        			for(String key:keys){
        				if(unrecKey.equalsIgnoreCase(key)){
        					hasKey = true;
        					break;
        				}
        			}
        			if(!hasKey){
        				JSONObject jsonObject = new JSONObject();
        				jsonObject = jsonObject.put(unrecKey, objects.getString(unrecKey));
        				other += jsonObject.toString();
        				NetDiskLog.pimlog(TAG, "unrec string="+other);
        			}
        			
        		}
    		}        		
    	}
    	return other;
    }

    /**
     * Returns either "" or the whole array under type wrapped as {type:[...]}. The wrapped form is
     * returned once any entry has at least one unrecognised key, and it keeps every entry's
     * recognised keys too. Entries that are not objects contribute "" and so never trigger it.
     */
    public static String parse2String(String type,JSONObject objects,String[] keys,Contact contact) throws JSONException{
    	String other = "";
    	if(objects == null){
    		return other;
    	} else {
    		boolean hasKey = false;
    		JSONArray objArray = objects.optJSONArray(type);
    		JSONObject jsonObject = new JSONObject();
    		if(objArray != null){
        		for(int i=0; i < objArray.length(); i++){
        			String obj = parse2String(objArray.optJSONObject(i),keys,contact);
        			if(obj != null && !obj.equals("")){
        				hasKey = true;
        				jsonObject.put(type, objArray);
        				break;
        			}    			
        		}
        	}
    		
    		if(hasKey){
    			other += jsonObject.toString();    			
    		}
    		
    		
    		return other;
    	}                	
    }

}
