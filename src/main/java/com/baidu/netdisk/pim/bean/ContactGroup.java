/*
 * Maps an address-book group between JSON and fields. parse reads a server reply and keeps only
 * lgid when the reply carries error_code; build writes the ids, the name and the positive local
 * times. equals treats an empty id or name, or a non-positive time, on either side as matching
 * anything, while isSame compares group names only.
 */
package com.baidu.netdisk.pim.bean;

import android.text.TextUtils;

import com.baidu.netdisk.util.NetDiskLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroup {

    public String ggid;

    public String lgid;

    public String groupName;

    /**
     * Server times from _ctime and _mtime; build never sends them.
     */
    public long sctime = 0;

    public long smtime = 0;

    public long lctime = 0;

    public long lmtime = 0;

    public static interface Params {

        String GGID = "ggid";

        String LGID = "lgid";

        String GROUP_NAME = "gn";

        String CTIME = "_ctime";

        String MTIME = "_mtime";

        String LCTIME = "lctime";

        String LMTIME = "lmtime";

        String DEV_ID = "dev_id";

        String ERROR_CODE = "error_code";

    }

    /**
     * True only when the argument's name is non-empty and equal to this name; ids and times are
     * ignored, and a null argument throws NullPointerException.
     */
    public boolean isSame(ContactGroup contactGroup) {
        return !TextUtils.isEmpty(contactGroup.groupName)
                && contactGroup.groupName.equals(groupName);
    }

    /**
     * Checks each field in turn and rejects only on a conflict where both sides hold a value.
     * Example: ggid g1 with an empty lgid equals ggid g1 with lgid l9, while ggid g1 against g2 is
     * unequal whatever the other fields hold.
     */
    @Override
    public boolean equals(Object contactGroup) {
        if (null == contactGroup || !(contactGroup instanceof ContactGroup)) {
            return false;
        }

        if (contactGroup == this) {
            return true;
        }

        ContactGroup cg = (ContactGroup) contactGroup;
        if (!TextUtils.isEmpty(cg.ggid) && !TextUtils.isEmpty(ggid) && !cg.ggid.equals(ggid)) {
            return false;
        } else if (!TextUtils.isEmpty(cg.lgid) && !TextUtils.isEmpty(lgid) && !cg.lgid.equals(lgid)) {
            return false;
        } else if (!TextUtils.isEmpty(cg.groupName) && !TextUtils.isEmpty(groupName)
                && !cg.groupName.equals(groupName)) {
            return false;
        } else if (cg.sctime > 0 && sctime > 0 && cg.sctime != sctime) {
            return false;
        } else if (cg.smtime > 0 && smtime > 0 && cg.smtime != smtime) {
            return false;
        } else if (cg.lctime > 0 && lctime > 0 && cg.lctime != lctime) {
            return false;
        } else if (cg.lmtime > 0 && lmtime > 0 && cg.lmtime != lmtime) {
            return false;
        }

        return true;
    }

    /**
     * json格式反序列化为ContactGroup javabean
     * 
     * @throws JSONException
     */
    public static ContactGroup parse(JSONObject jObject) throws JSONException {
        // There is no null check on jObject, so a null argument throws NullPointerException at the
        // first has call.
        ContactGroup contactGroup = new ContactGroup();
        // A reply carrying error_code keeps only lgid, when present; every other field stays null
        // or zero.
        if (jObject.has(Params.ERROR_CODE)) {
            if (jObject.has(Params.LGID)) {
                contactGroup.lgid = jObject.optString(Params.LGID);
            }
        } else {
            // ggid becomes an empty string when absent, while lgid and groupName stay null unless
            // their keys exist; absent times read as zero.
            contactGroup.ggid = jObject.optString(Params.GGID);
            if (jObject.has(Params.LGID)) {
                contactGroup.lgid = jObject.optString(Params.LGID);
            }
            contactGroup.lctime = jObject.optLong(Params.LCTIME);
            if (jObject.has(Params.GROUP_NAME)) {
                contactGroup.groupName = jObject.optString(Params.GROUP_NAME);
            }
            contactGroup.lmtime = jObject.optLong(Params.LMTIME);
            contactGroup.sctime = jObject.optLong(Params.CTIME);
            contactGroup.smtime = jObject.optLong(Params.MTIME);
            NetDiskLog.v("ContactGroup", "mtime=" + contactGroup.smtime);
        }

        return contactGroup;
    }

    /**
     * java实体类序列化为json格式
     * 
     * @throws JSONException
     */
    public static JSONObject build(ContactGroup contactGroup) throws JSONException {
        // Writes only non-empty ids and name and strictly positive local times, so an unset field
        // is left out rather than sent as empty or zero; sctime and smtime are never written, and
        // the argument must not be null.
        JSONObject jBuilder = new JSONObject();
        if (!TextUtils.isEmpty(contactGroup.lgid)) {
            jBuilder.put(Params.LGID, contactGroup.lgid);
        }

        if (!TextUtils.isEmpty(contactGroup.ggid)) {
            jBuilder.put(Params.GGID, contactGroup.ggid);
        }

        if (!TextUtils.isEmpty(contactGroup.groupName)) {
            jBuilder.put(Params.GROUP_NAME, contactGroup.groupName);
        }

        if (contactGroup.lctime > 0) {
            jBuilder.put(Params.LCTIME, contactGroup.lctime);
        }

        if (contactGroup.lmtime > 0) {
            jBuilder.put(Params.LMTIME, contactGroup.lmtime);
        }

        return jBuilder;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append("ggid='").append(ggid).append("'")
                .append(", lgid='").append(lgid).append("'").append(", groupName='").append(groupName)
                .append("'").append(", sctime=").append(sctime).append(", smtime=").append(smtime)
                .append(", lctime=").append(lctime).append(", lmtime=").append(lmtime).append("]")
                .toString();
    }

}
