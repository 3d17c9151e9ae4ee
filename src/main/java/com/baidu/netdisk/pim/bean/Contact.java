/*
 * Maps one address-book contact between a JSON object and public fields. parse reads the scalar
 * keys directly, hands each repeated section to PimUtil together with the whole object, a Params
 * key array and the contact, and finally appends to other the text PimUtil.parse2String derives
 * using BASE_ARRAY. build runs the other way: it sends the scalar fields that are set, rebuilds
 * every section with PimUtil from the lists and from other parsed back into a JSONObject, then
 * passes BASE_ARRAY and that parsed object to buildUnrecJson. The same key arrays drive toString's
 * dump, and isSame hands comparison to CDiffContactHelper.
 */
package com.baidu.netdisk.pim.bean;

import android.text.TextUtils;

import com.baidu.netdisk.database.manager.pim.CDiffContactHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.PimUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

    private static final String TAG = "Contact";

    public String guid;

    public String luid;

    public String hurl;

    public String hmd5;

    public boolean isMd5Changed;

    /**
     * Server-side creation and modification times, read from the _ctime and _mtime keys; build
     * never writes them back.
     */
    public long sctime = 0;

    public long smtime = 0;

    /**
     * Local creation and modification times; zero means unset, and build leaves the key out in
     * that case.
     */
    public long lctime = 0;

    public long lmtime = 0;

    public String firstName;

    public String lastName;

    public String displayName;

    public String middleName;

    public String prefix;

    public String suffix;

    public byte[] avatar;

    /**
     * Separator appended after each key=value entry by toString, getMapItems and getListItems: a
     * newline followed by a carriage return.
     */
    private final String SPLIT = "\n\r";

    /**
     * Each map-based section is filled by parse and read by build and toString through the same
     * Params key array: ORG_ARRAY here, TEL_ARRAY for phones, EM_ARRAY for email, and so on.
     */
    public ArrayList<HashMap<String, String>> mapOrganizationList;

    /**
     * Nickname and note sections hold plain strings; PimUtil is given the single key n for each
     * (N_NAME, which NOTE_N equals) instead of a key array.
     */
    public ArrayList<String> mapNickNameList;

    public ArrayList<HashMap<String, String>> mapEventList;

    public ArrayList<String> mapNoteList;

    public ArrayList<HashMap<String, String>> mapEmailList;

    public ArrayList<HashMap<String, String>> mapImList;

    public ArrayList<HashMap<String, String>> mapPhoneList;

    public ArrayList<HashMap<String, String>> mapRelationList;

    public ArrayList<HashMap<String, String>> mapStructuredPostalList;

    public ArrayList<HashMap<String, String>> mapWebSiteList;

    // api地址簿接口数据生成的json对象序列化后字符串, 如果系统地址簿中的联系人是api地址簿中保存在本地的, 那么会解析
    // api服务器返回的数据, 然后把解析后的字段填充到为上面所定义的变量中; 为了防止某些字段在api地址簿呢没有对应的
    // 字段放到上面的变量中，这里特地建一个other, 方便字段的还原；
    public String other;

    /**
     * Wire keys and code tables shared by parse, build and toString; several short codes repeat
     * across sections (h, w, o, c), so a code means something only together with the section array
     * it sits in.
     */
    public static interface Params {

        String GUID = "guid";

        String LUID = "luid";

        String HURL = "hurl";

        String HMD5 = "hmd5";

        /**
         * Server time keys carry a leading underscore, unlike the local lctime and lmtime keys
         * below.
         */
        String CTIME = "_ctime";

        String MTIME = "_mtime";

        String LCTIME = "lctime";

        String LMTIME = "lmtime";

        String NICK_NAME = "nn";

        String FIRST_NAME = "fn";

        String LAST_NAME = "ln";

        String MIDDLE_NAME = "mn";

        /**
         * Appears only inside ORG_ARRAY, not among the top-level keys in BASE_ARRAY.
         */
        String PHONETIC_NAME = "pn";

        String DISPLAY_NAME = "dn";

        String PRE = "pre";

        String AFT = "aft";

        String DATA1 = "other";

        String NAME = "name";

        String FOMATTED_ADDRESS = "fmaddr";

        String EM = "em";

        String NUM = "num";

        String TYPE = "tp";

        String TIME = "time";

        String ORG = "org";

        String DEP = "dep";

        String LOC = "loc";

        String TITLE = "title";

        String JOB_DESCRIPTION = "jd";

        String SYMBOL = "sb";

        String URL = "url";

        String IM = "im";

        String TEL = "tel";

        String WEBSITE = "ws";

        String ADDRESS = "adr";

        String RELATION = "rl";

        String NOTE = "note";

        /**
         * Single key for every nickname and note string, used by parse, build and toString alike.
         */
        String N_NAME = "n";

        /**
         * Shares the code c with TEL_C; the section it appears in decides which one is meant.
         */
        String ORG_C = "c";

        /**
         * The catch-all code o ends every type table except RE_TYPE; IM_TYPE ends with IM_OTHER,
         * which has the same value.
         */
        String OTHER = "o";

        String[] ORG_TYPE = new String[] {
                ORG_C, OTHER
        };

        /**
         * Two entries, matching ORG_TYPE in count.
         */
        String[] ORG_NAME = new String[] {
                "\u516c\u53f8", "\u5176\u4ed6"
        };

        /**
         * Eight keys each organization map is built from, and the order in which toString prints
         * them.
         */
        String[] ORG_ARRAY = new String[] {
                NAME, DEP, LOC, TITLE, TYPE, JOB_DESCRIPTION, SYMBOL, PHONETIC_NAME
        };

        String TEL_TEL = "t";

        String TEL_F = "f";

        String TEL_P = "p";

        String TEL_H = "w";

        String TEL_HOME = "h";

        String TEL_C = "c";

        String TEL_CW = "cw";

        String TEL_FH = "fh";

        String TEL_FW = "fw";

        String TEL_CHOME = "ch";

        /**
         * A phone map is keyed by num and tp only; toString prints them in that order.
         */
        String[] TEL_ARRAY = new String[] {
                NUM, TYPE
        };

        /**
         * Ten phone type codes, ordered differently from the constants declared above; TEL_NAME
         * has the same ten-entry length.
         */
        String[] TEL_TYPE = new String[] {
                TEL_C, TEL_CHOME, TEL_CW, TEL_TEL, TEL_H, TEL_F, TEL_FH, TEL_FW, TEL_P, OTHER
        };

        String[] TEL_NAME = new String[] {
                "\u624b\u673a\u53f7\u7801", "\u5bb6\u5ead\u624b\u673a", "\u5546\u52a1\u624b\u673a",
                "\u7535\u8bdd\u53f7\u7801", "\u5bb6\u5ead\u7535\u8bdd", "\u5546\u52a1\u7535\u8bdd",
                "\u4f20\u771f\u53f7\u7801", "\u5546\u52a1\u4f20\u771f", "\u5bfb\u547c\u673a", "\u5176\u4ed6"
        };

        String WS_H = "h";

        String WS_W = "w";

        String[] WEB_ARRAY = new String[] {
                URL, TYPE
        };

        String[] WEB_TYPE = new String[] {
                WS_H, WS_W, OTHER
        };

        String[] WEB_NAME = new String[] {
                "\u5bb6\u5ead", "\u5de5\u4f5c", "\u5176\u4ed6"
        };

        /**
         * Third key of each IM map, alongside num and tp.
         */
        String IM_PRT = "prt";

        String[] IM_ARRAY = new String[] {
                NUM, TYPE, IM_PRT
        };

        /**
         * Equal to NUM, so IM maps and phone maps share the num key.
         */
        String IM_NUM = "num";

        /**
         * IM_WORK and IM_HOME reuse the website codes w and h.
         */
        String IM_WORK = WS_W;

        String IM_HOME = WS_H;

        String IM_OTHER = "o";

        /**
         * Nine codes; the first eight match IM_NAME entry for entry, and only the last differs,
         * where IM_NAME holds the same string as OTHER_NAME instead of o.
         */
        String[] IM_PRTS = new String[] {
                "qq", "msn", "gtalk", "skype", "icq", "aim", "yah", "jabber", OTHER
        };

        String IM_QQ = "qq";

        String IM_SKYPE = "skype";

        String IM_ICQ = "icq";

        String IM_AIM = "aim";

        String IM_MSN = "msn";

        String IM_GTALK = "gtalk";

        String IM_YAH = "yah";

        String IM_JABBER = "jabber";

        String[] IM_NAME = new String[] {
                IM_QQ, IM_MSN, IM_GTALK, IM_SKYPE, IM_ICQ, IM_AIM, IM_YAH, IM_JABBER, "\u5176\u4ed6"
        };

        String[] IM_TYPE = new String[] {
                IM_HOME, IM_WORK, IM_OTHER
        };

        String EMAIL_H = "h";

        String EMAIL_W = "w";

        String MA = "ma";

        String[] EM_ARRAY = new String[] {
                MA, TYPE
        };

        String[] EM_TYPE = new String[] {
                EMAIL_H, EMAIL_W, OTHER
        };

        String[] EM_NAME = new String[] {
                "\u5bb6\u5ead\u90ae\u4ef6", "\u5de5\u4f5c\u90ae\u4ef6", "\u5176\u4ed6"
        };

        String COUNTRY = "cntry";

        String PROVINCE = "prv";

        String CITY = "cty";

        String ZIP = "zip";

        String MAIL = "mail";

        String STREET = "strt";

        String NEIGHBORHOOD = "nb";

        /**
         * Nine address keys; fmaddr comes first and tp sits between zip and nb, which fixes the
         * order toString prints them in.
         */
        String[] ADDR_ARRAY = new String[] {
                FOMATTED_ADDRESS, COUNTRY, PROVINCE, CITY, MAIL, STREET, ZIP, TYPE,
                NEIGHBORHOOD
        };

        String ADDR_W = "w";

        String ADDR_H = "h";

        String[] ADDR_TYPE = new String[] {
                ADDR_H, ADDR_W, OTHER
        };

        String[] ADDR_NAME = new String[] {
                "\u5bb6\u5ead", "\u5de5\u4f5c", "\u5176\u4ed6"
        };

        /**
         * Event maps hold time and tp; EVENT itself is the section key, declared after this array.
         */
        String[] EVENT_ARRAY = new String[] {
                TIME, TYPE
        };

        String EVENT = "event";

        String EVENT_BIRTH = "b";

        String EVENT_YEAR = "y";

        String[] EVENT_TYPE = new String[] {
                EVENT_BIRTH, EVENT_YEAR, OTHER
        };

        String[] EVENT_NAME = new String[] {
                "\u751f\u65e5", "\u5468\u5e74\u7eaa\u5ff5\u65e5", "\u5176\u4ed6"
        };

        /**
         * Key for the value inside each relation map, paired with tp in RE_ARRAY.
         */
        String R = "r";

        String NOTE_N = N_NAME;

        String OTHER_NAME = "\u5176\u4ed6";

        // 关系
        String[] RE_ARRAY = new String[] {
                R, TYPE
        };

        /**
         * Holds the key tp itself as its only type code, rather than a short code as the other
         * tables do; RE_NAME likewise has one entry.
         */
        String[] RE_TYPE = new String[] {
                // 联系人关系不区分家庭, 只保存关系
                TYPE
        };

        String[] RE_NAME = new String[] {
                "\u548c\u6211\u7684\u5173\u7cfb"
        };

        /**
         * Not read into any field; it appears only in BASE_ARRAY, so it reaches PimUtil among the
         * other known keys.
         */
        String IS_DEL = "_isdelete";

        /**
         * All 25 top-level keys the class treats as known, given to parse2String when parsing and
         * to buildUnrecJson when building.
         */
        String[] BASE_ARRAY = new String[] {
                LUID, GUID, HURL, HMD5, CTIME, MTIME,
                LCTIME, LMTIME, FIRST_NAME, LAST_NAME, DISPLAY_NAME, MIDDLE_NAME, PRE, AFT,
                ORG, NICK_NAME, TEL, WEBSITE, IM, EM, ADDRESS, EVENT, RELATION, NOTE, IS_DEL
        };

        String ERROR_CODE = "error_code";

        /**
         * Message of the JSONException that parse throws for a null object.
         */
        String CONTACT_PARSE_ERROR = "contact_parse_error";

        String DEV_ID = "dev_id";
    }

    /**
     * The equality rule lives entirely in CDiffContactHelper.isSystemDBSameWithLocalDB, with this
     * contact passed first and the argument second.
     */
    public boolean isSame(Contact remoteContact) {
        return CDiffContactHelper.isSystemDBSameWithLocalDB(this, remoteContact);
    }

    /**
     * json格式反序列化为Contact javabean
     * 
     * @throws JSONException
     */
    public static Contact parse(JSONObject jObject) throws JSONException {
        // A null object fails at once with CONTACT_PARSE_ERROR instead of yielding an empty
        // contact.
        if (jObject == null) {
            throw new JSONException(Params.CONTACT_PARSE_ERROR);
        }

        Contact contact = new Contact();
        // Starts other as an empty string so the concatenation at the end does not prefix the text
        // with null; the PimUtil calls below receive the contact while other holds this value.
        contact.other = "";

        // optString yields an empty string and optLong yields zero for absent keys, so these
        // scalar fields are never null after parsing; build then writes the empty strings back
        // out, because apart from guid it tests them only for null.
        contact.luid = jObject.optString(Params.LUID);
        contact.guid = jObject.optString(Params.GUID);
        contact.hurl = jObject.optString(Params.HURL);
        contact.hmd5 = jObject.optString(Params.HMD5);
        // _ctime and _mtime land in sctime and smtime, while lctime and lmtime keep their own
        // names.
        contact.sctime = jObject.optLong(Params.CTIME);
        contact.smtime = jObject.optLong(Params.MTIME);
        contact.lctime = jObject.optLong(Params.LCTIME);
        contact.lmtime = jObject.optLong(Params.LMTIME);
        contact.firstName = jObject.optString(Params.FIRST_NAME);
        contact.lastName = jObject.optString(Params.LAST_NAME);
        contact.displayName = jObject.optString(Params.DISPLAY_NAME);
        contact.middleName = jObject.optString(Params.MIDDLE_NAME);
        contact.prefix = jObject.optString(Params.PRE);
        contact.suffix = jObject.optString(Params.AFT);

        // 获取organizationList
        JSONArray orList = jObject.optJSONArray(Params.ORG);
        contact.mapOrganizationList = PimUtil.parseHashMapList(Params.ORG, jObject,
                Params.ORG_ARRAY, orList, contact);

        // 获取nicknameList
        JSONArray nickName = jObject.optJSONArray(Params.NICK_NAME);
        // Nicknames and notes go through parseList with the single key n instead of a key array.
        contact.mapNickNameList = PimUtil.parseList(Params.NICK_NAME, jObject, Params.N_NAME,
                nickName, contact);

        // 获取phoneList
        JSONArray telephone = jObject.optJSONArray(Params.TEL);
        contact.mapPhoneList = PimUtil.parseHashMapList(Params.TEL, jObject,
                Params.TEL_ARRAY, telephone, contact);

        // 获取websiteList
        JSONArray website = jObject.optJSONArray(Params.WEBSITE);
        contact.mapWebSiteList = PimUtil.parseHashMapList(Params.WEBSITE, jObject,
                Params.WEB_ARRAY, website, contact);

        // 获取imList
        JSONArray im = jObject.optJSONArray(Params.IM);
        contact.mapImList = PimUtil.parseHashMapList(Params.IM, jObject,
                Params.IM_ARRAY, im, contact);

        // 获取emailList
        JSONArray email = jObject.optJSONArray(Params.EM);
        contact.mapEmailList = PimUtil.parseHashMapList(Params.EM, jObject,
                Params.EM_ARRAY, email, contact);

        // 获取address
        JSONArray address = jObject.optJSONArray(Params.ADDRESS);
        contact.mapStructuredPostalList = PimUtil.parseHashMapList(Params.ADDRESS,
                jObject, Params.ADDR_ARRAY, address, contact);

        // 获取events
        JSONArray event = jObject.optJSONArray(Params.EVENT);
        contact.mapEventList = PimUtil.parseHashMapList(Params.EVENT, jObject,
                Params.EVENT_ARRAY, event, contact);

        // 获取relationList
        JSONArray relation = jObject.optJSONArray(Params.RELATION);
        contact.mapRelationList = PimUtil.parseHashMapList(Params.RELATION,
                jObject, Params.RE_ARRAY, relation, contact);

        // 获取noteList
        JSONArray note = jObject.optJSONArray(Params.NOTE);
        contact.mapNoteList = PimUtil.parseList(Params.NOTE, jObject, Params.NOTE_N, note,
                contact);

        // 添加未识别字段
        contact.other = contact.other + PimUtil.parse2String(jObject, Params.BASE_ARRAY, contact);
        NetDiskLog.pimlog(TAG, "other=" + contact.other);

        NetDiskLog.pimlog(TAG, "parse Contact=" + contact.toString());

        return contact;
    }

    /**
     * java实体类序列化为json格式
     * 
     * @throws JSONException
     */
    public static JSONObject build(Contact contact) throws JSONException {
        JSONObject jBuilder = null;
        // A null contact yields null rather than an empty object.
        if (contact == null) {
            return null;
        }
        NetDiskLog.v(TAG, "build other=" + contact.other);
        jBuilder = new JSONObject();
        JSONObject jParser = null;
        // other must be null, empty or JSON object text here, since anything else makes the
        // JSONObject constructor throw JSONException out of build; otherwise jParser stays null
        // and is handed as null to every PimUtil builder below.
        if (contact.other != null && !contact.other.equals("")) {
            jParser = new JSONObject(contact.other);
        }

        // guid is sent only when non-empty, unlike the fields below, which are sent whenever
        // non-null even if empty; a missing guid is only logged.
        if (!TextUtils.isEmpty(contact.guid)) {
            jBuilder.put(Params.GUID, contact.guid);
        } else {
            NetDiskLog.v(TAG, "guid is null, you better in add operation");
        }

        // 把基本数据序列化为json格式
        if (contact.luid != null) {
            jBuilder.put(Params.LUID, contact.luid);
        }
        if (contact.hurl != null) {
            jBuilder.put(Params.HURL, contact.hurl);
        }
        if (contact.hmd5 != null) {
            jBuilder.put(Params.HMD5, contact.hmd5);
        }
        // Local times are sent only when non-zero, and the server times sctime and smtime are
        // never sent.
        if (contact.lctime != 0) {
            jBuilder.put(Params.LCTIME, contact.lctime);
        }
        if (contact.lmtime != 0) {
            jBuilder.put(Params.LMTIME, contact.lmtime);
        }
        if (contact.firstName != null) {
            jBuilder.put(Params.FIRST_NAME, contact.firstName);
        }
        if (contact.displayName != null) {
            jBuilder.put(Params.DISPLAY_NAME, contact.displayName);
        }
        if (contact.middleName != null) {
            jBuilder.put(Params.MIDDLE_NAME, contact.middleName);
        }
        if (contact.lastName != null) {
            jBuilder.put(Params.LAST_NAME, contact.lastName);
        }
        if (contact.prefix != null) {
            jBuilder.put(Params.PRE, contact.prefix);
        }
        if (contact.suffix != null) {
            jBuilder.put(Params.AFT, contact.suffix);
        }

        // Every section key is always put, even when its list is null or empty, so the output
        // always holds all ten section arrays with whatever PimUtil added to them.
        JSONArray org = new JSONArray();
        // 组织
        PimUtil.buildJsonArray(Params.ORG, org, Params.ORG_ARRAY,
                contact.mapOrganizationList, jParser);
        jBuilder.put(Params.ORG, org);

        // Nicknames and notes use buildJsonList with the single key n, mirroring parseList in
        // parse.
        JSONArray nickName = new JSONArray();
        // 昵称
        PimUtil.buildJsonList(Params.NICK_NAME, nickName, contact.mapNickNameList,
                Params.N_NAME, jParser);
        jBuilder.put(Params.NICK_NAME, nickName);

        JSONArray tel = new JSONArray();
        // 电话号码
        PimUtil.buildJsonArray(Params.TEL, tel, Params.TEL_ARRAY,
                contact.mapPhoneList, jParser);
        jBuilder.put(Params.TEL, tel);

        JSONArray website = new JSONArray();
        // 网站
        PimUtil.buildJsonArray(Params.WEBSITE, website, Params.WEB_ARRAY,
                contact.mapWebSiteList, jParser);
        jBuilder.put(Params.WEBSITE, website);

        JSONArray im = new JSONArray();
        // 即时通信
        PimUtil.buildJsonArray(Params.IM, im, Params.IM_ARRAY,
                contact.mapImList, jParser);
        jBuilder.put(Params.IM, im);

        JSONArray email = new JSONArray();
        // emial
        PimUtil.buildJsonArray(Params.EM, email, Params.EM_ARRAY,
                contact.mapEmailList, jParser);
        jBuilder.put(Params.EM, email);

        JSONArray address = new JSONArray();
        // address
        PimUtil.buildJsonArray(Params.ADDRESS, address, Params.ADDR_ARRAY,
                contact.mapStructuredPostalList, jParser);
        jBuilder.put(Params.ADDRESS, address);

        JSONArray event = new JSONArray();
        // event
        PimUtil.buildJsonArray(Params.EVENT, event, Params.EVENT_ARRAY,
                contact.mapEventList, jParser);
        jBuilder.put(Params.EVENT, event);

        JSONArray relation = new JSONArray();
        // relation
        PimUtil.buildJsonArray(Params.RELATION, relation, Params.RE_ARRAY,
                contact.mapRelationList, jParser);
        jBuilder.put(Params.RELATION, relation);

        JSONArray note = new JSONArray();
        // note
        PimUtil.buildJsonList(Params.NOTE, note, contact.mapNoteList,
                Params.NOTE_N, jParser);
        jBuilder.put(Params.NOTE, note);

        // 继续保留之前解析的数据
        PimUtil.buildUnrecJson(jBuilder, Params.BASE_ARRAY, jParser);

        NetDiskLog.v(TAG, "builder json = " + jBuilder.toString());

        return jBuilder;
    }

    /**
     * Builds a multi-line dump: scalar fields first, then each section CollectionUtils.isNotEmpty
     * accepts, in a fixed order (org, em, event, im, tel, rl, adr, ws, nn, note) that differs from
     * build's; avatar, isMd5Changed and other are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Params.GUID + "=" + guid);
        sb.append(SPLIT);

        sb.append(Params.LUID + "=" + luid);
        sb.append(SPLIT);

        sb.append(Params.HURL + "=" + hurl);
        sb.append(SPLIT);

        sb.append(Params.HMD5 + "=" + hmd5);
        sb.append(SPLIT);

        sb.append(Params.CTIME + "=" + sctime);
        sb.append(SPLIT);

        sb.append(Params.MTIME + "=" + smtime);
        sb.append(SPLIT);

        sb.append(Params.LCTIME + "=" + lctime);
        sb.append(SPLIT);

        sb.append(Params.LMTIME + "=" + lmtime);
        sb.append(SPLIT);

        sb.append(Params.FIRST_NAME + "=" + firstName);
        sb.append(SPLIT);

        sb.append("lastname" + lastName);
        sb.append(SPLIT);

        sb.append(Params.DISPLAY_NAME + "=" + displayName);
        sb.append(SPLIT);

        sb.append(Params.MIDDLE_NAME + "=" + middleName);
        sb.append(SPLIT);

        sb.append(Params.PRE + "=" + prefix);
        sb.append(SPLIT);

        sb.append("suffix=" + suffix);
        sb.append(SPLIT);

        if (CollectionUtils.isNotEmpty(mapOrganizationList)) {
            sb.append(getMapItems(mapOrganizationList, Params.ORG_ARRAY));
        }

        if (CollectionUtils.isNotEmpty(mapEmailList)) {
            sb.append(getMapItems(mapEmailList, Params.EM_ARRAY));
        }
        if (CollectionUtils.isNotEmpty(mapEventList)) {
            sb.append(getMapItems(mapEventList, Params.EVENT_ARRAY));
        }
        if (CollectionUtils.isNotEmpty(mapImList)) {
            sb.append(getMapItems(mapImList, Params.IM_ARRAY));
        }
        if (CollectionUtils.isNotEmpty(mapPhoneList)) {
            sb.append(getMapItems(mapPhoneList, Params.TEL_ARRAY));
        }

        if (CollectionUtils.isNotEmpty(mapRelationList)) {
            sb.append(getMapItems(mapRelationList, Params.RE_ARRAY));
        }

        if (CollectionUtils.isNotEmpty(mapStructuredPostalList)) {
            sb.append(getMapItems(mapStructuredPostalList, Params.ADDR_ARRAY));
        }

        if (CollectionUtils.isNotEmpty(mapWebSiteList)) {
            sb.append(getMapItems(mapWebSiteList, Params.WEB_ARRAY));
        }

        if (CollectionUtils.isNotEmpty(mapNickNameList)) {
            sb.append(getListItems(mapNickNameList, Params.N_NAME));
        }
        // Notes are printed under N_NAME, the same key as nicknames, which is also the value of
        // NOTE_N.
        if (CollectionUtils.isNotEmpty(mapNoteList)) {
            sb.append(getListItems(mapNoteList, Params.N_NAME));
        }
        return sb.toString();
    }

    /**
     * Prints every key in names for every map, even keys the map lacks, which come out as
     * name=null. Example: a phone map {num=123, tp=c} with TEL_ARRAY gives num=123 and then tp=c,
     * each followed by SPLIT.
     */
    private String getMapItems(ArrayList<HashMap<String, String>> mapList, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> map : mapList) {
            for (int j = 0; j < names.length; j++) {
                sb.append(names[j] + "=");
                sb.append(map.get(names[j]));
                sb.append(SPLIT);
            }
        }
        return sb.toString();
    }

    /**
     * One name=value entry per string, in list order; a null string prints as null.
     */
    private String getListItems(ArrayList<String> lists, String name) {
        StringBuilder sb = new StringBuilder();
        for (String str : lists) {
            sb.append(name + "=");
            sb.append(str);
            sb.append(SPLIT);
        }
        return sb.toString();
    }

}
