/*
 * Splits the JSON reply to a contact-group update into accepted and rejected ContactGroup entries.
 * The body is read as text and logged. Each element of the top-level list array is parsed and
 * routed by its own error_code, so one request can partly succeed.
 */
package com.baidu.netdisk.io.parser.contactgroup;

import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.pim.bean.ContactGroup;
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
 * 联系人分组更新Response解析
 */
public class UpdateParser implements IApiResultParseable<List<Pair<Integer, ContactGroup>>[]> {

    private static final String TAG = "UpdateParser";

    private static final String ERROR_CODE = "error_code";

    @SuppressWarnings("unchecked")
    @Override
    public List<Pair<Integer, ContactGroup>>[] parse(HttpResponse response)
            throws JSONException, RemoteException, IOException {

        String jsonStr = null;

        HttpEntity entity = response.getEntity();
        // UTF-8 applies only when the response names no charset of its own.
        jsonStr = EntityUtils.toString(entity, "UTF-8");
        NetDiskLog.v(TAG, "response:" + jsonStr);
        JSONObject jsonObj = new JSONObject(jsonStr);

        // getJSONArray throws JSONException if list is missing or not an array, which ends the
        // parse.
        JSONArray listJsonObj = jsonObj.getJSONArray("list");

        // Generic arrays cannot be created, hence the raw ArrayList[2] and unchecked cast. Slot 0
        // holds successes and slot 1 failures. Both lists are ready before the loop, so an empty
        // list array returns two empty lists.
        List<Pair<Integer, ContactGroup>>[] contactGroups = (List<Pair<Integer, ContactGroup>>[]) new ArrayList[2];
        contactGroups[0] = new ArrayList<Pair<Integer, ContactGroup>>();
        contactGroups[1] = new ArrayList<Pair<Integer, ContactGroup>>();

        // 解析json
        int count = listJsonObj.length();
        for (int i = 0; i < count; i++) {
            JSONObject listItem = listJsonObj.getJSONObject(i);
            ContactGroup contactGroup = ContactGroup.parse(listItem);
            // error_code absent or 0 means success with code 0; error_code 8 instead yields (8,
            // group) in slot 1.
            if (listItem.has(ERROR_CODE) && listItem.optInt(ERROR_CODE) != 0) {
                int ecode = listItem.optInt(ERROR_CODE);
                contactGroups[1].add(Pair.create(ecode, contactGroup));
            } else {
                contactGroups[0].add(Pair.create(0, contactGroup));
            }
        }

        return contactGroups;
    }

}
