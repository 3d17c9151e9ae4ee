package com.baidu.netdisk.database.contract.pim;

import java.util.HashMap;

/**
 * 通讯录字段的合并规范，<b>以Public开头的都是公共属性</b>
 */
public class ContactFields {

    /**
     * Each PUBLIC_*_ARRAYS lists the keys of one entry of that kind, and the matching
     * PUBLIC_*_TYPES lists its type codes.
     */
    public static final String[] PUBLIC_PHONE_ARRAYS = {
            "num", "tp"
    };

    public static final String[] PUBLIC_PHONE_TYPES = {
            "c",
            "ch",
            "cw",
            "t",
            "h", // Home phone number.
            "w", // Work phone number.
            "f", // Fax phone number.
            "fh", // Home fax phone number.
            "fw", // Work fax phone number.
            "p", // Pager phone number.
            "ca", // Company phone number.
            "as", // Assistant phone number.
            "o", // Other phone number.
    };

    public static final String[] PUBLIC_ORGANIZATION_ARRAYS = {
            "name", "dep", "loc", "title", "tp"
    };

    public static final String[] PUBLIC_ORGANIZATION_TYPES = {
            "c", // Work organization.
            "o", // Other organization.
    };

    public static final String[] PUBLIC_IM_ARRAYS = {
            "num", "tp", "prt"
    };

    public static final String[] PUBLIC_IM_PROTOCOLS_TYPES = {
            "qq",
            "msn",
            "gtalk",
            "skype",
            "icq",
            "aim",
            "yah",
            "jabber",
            "o"
    };

    public static final String[] PUBLIC_EM_ARRAYS = {
            "ma", "tp"
    };

    public static final String[] PUBLIC_WEBSITE_ARRAYS = {
            "url", "tp"
    };

    public static final String[] PUBLIC_ADDRESS_ARRAYS = {
            "cntry", "prv", "cty", "mail", "strt", "zip", "tp"
    };

    public static final String[] PUBLIC_WEBSITE_EMAIL_ADDR_TYPES = {
            "h", // Home.
            "w", // Work.
            "o", // Other.
    };

    public static final String[] PUBLIC_EVENT_ARRAYS = {
            "time", "tp"
    };

    public static final String[] PUBLIC_EVENT_TYPES = {
            "b", // Birthday.
            "y", // Anniversary
            "o", // Other
    };

    public static final String[] PUBLIC_RELATION_ARRAYS = {
            "r", "tp"
    };

    public static final String[] PUBLIC_RELATIVE_TYPES = {
            "as", // Assistant's name.
            "ch", // child's name.
            "sp", // spouse's name.
    };

    /**
     * Holds the same keys as PUBLIC_ORGANIZATION_ARRAYS; change both together.
     */
    public static final String[] PUBLIC_ORG_TYPES = {
            "name", "dep", "loc", "title", "tp"
    };

    /**
     * Entries follow the order of the ContactsContract CommonDataKinds.Phone TYPE values, so the
     * index equals the type constant. Index 0 is TYPE_CUSTOM, index 2 "c" is TYPE_MOBILE and index
     * 20 "mms" is TYPE_MMS. Check this before inserting or reordering.
     */
    public static final String[] PHONE_TYPES = {
            "custom", // Custom phone number.
            "h", // Home phone number.
            "c", // Cell phone number.
            "w", // Work phone number.
            "fw", // Work fax phone number.
            "fh", // Home fax phone number.
            "p", // Pager phone number.
            "o", // Other phone number.
            "callback", // Callback phone number.
            "ca", // Company related.
            "company_main", // Company main phone number.
            "Isdn", // Isdn phone number.
            "main", // Main phone number.
            "f", // FAX work.
            "radio", // Radio phoone number.
            "telex", // Telex phone number.
            "tty_ttd", // Tty Ttd phone number.
            "cw", // Mobile work phone number.
            "work_pager", // Pager work phone number.
            "as", // Assistant's phone number.
            "mms", // Mms phone number.
    };

    /**
     * The same index rule applies with Relation TYPE values, e.g. 14 "sp" is TYPE_SPOUSE.
     */
    public static final String[] RELATIVE_TYPES = {
            "custom", // a type not in the list.
            "as", // Assistant's name.
            "brother", // Brother's name.
            "ch", // child's name.
            "domestic_parent", // domestic parent's name.
            "father", // Father's name.
            "friend", // Friend's name.
            "manager", // Manager's name.
            "mother", // Mother's name.
            "parent", // Parent's name.
            "partner", // Partner's name.
            "referred_by", // Referred by name.
            "relative", // Relative's name.
            "sister", // Sister's name.
            "sp", // spouse's name.
    };

    /**
     * The index equals the Email TYPE value, e.g. 4 "mobile" is TYPE_MOBILE.
     */
    public static final String[] EMAIL_TYPES = {
            "custom", // Custom e-mail address.
            "h", // Home e-mail address.
            "w", // Work e-mail address.
            "o", // Other e-mail address.
            "mobile", // Mobile e-mail address.
    };

    /**
     * The index equals the StructuredPostal TYPE value, e.g. 1 "h" is TYPE_HOME.
     */
    public static final String[] ADDR_TYPES = {
            "custom", // Custom address.
            "h", // Home address.
            "w", // Work address.
            "o", // Other address.
    };

    /**
     * The index equals the Website TYPE value, e.g. 7 "o" is TYPE_OTHER.
     */
    public static final String[] WEBSITE_TYPES = {
            "custom", // a type not in the list.
            "homepage", // Homepage of a member.
            "blog", //Blog website of a member.
            "profile", // Profile website of a member.
            "h", // Home website of a member.
            "w", // Work website of a member.
            "ftp", // Ftp website of a member.
            "o", // Website of another category.
    };

    /**
     * The index equals the Event TYPE value, so birthday "b" sits last at 3.
     */
    public static final String[] EVENT_TYPES = {
            "custom", // a type not in the list.
            "y", // Anniversary.
            "o", // Other date.
            "b", // Birthday.
    };

    /**
     * The index equals the Organization TYPE value, e.g. 1 "c" is TYPE_WORK.
     */
    public static final String[] ORGANIZATION_TYPES = {
            "custom", // Customized type of a contact.
            "c", // Company of a contact.
            "o", // Other information of a contact.
    };

    /**
     * The index equals the Im PROTOCOL value, from 0 "aim" to 8 "NETMEETING". There is no custom
     * entry because the custom protocol value is -1.
     */
    public static final String[] IM_PROTOCOLS = {
            "aim", // Aim.
            "msn", // Msn.
            "yah", // Yahoo.
            "skype", // Skype.
            "qq", // QQ.
            "gtalk", // Google talk.
            "icq", // Icq.
            "jabber", // Jabber.
            "NETMEETING" // NetMeeting.
    };

    public static final HashMap<String, String> ORG_SKEY2DBDATA = new HashMap<String, String>();

    /**
     * organization fields map
     */
    static {
        // Values are ContactsContract Data columns of an organization row: data1 company, data2
        // type, data4 title, data5 department and data9 office location. data3, the custom label,
        // has no key. jd, sb and pn are mapped here but are not in PUBLIC_ORGANIZATION_ARRAYS.
        ORG_SKEY2DBDATA.put("name", "data1");
        ORG_SKEY2DBDATA.put("tp", "data2");
        ORG_SKEY2DBDATA.put("title", "data4");
        ORG_SKEY2DBDATA.put("dep", "data5");
        ORG_SKEY2DBDATA.put("jd", "data6");
        ORG_SKEY2DBDATA.put("sb", "data7");
        ORG_SKEY2DBDATA.put("pn", "data8");
        ORG_SKEY2DBDATA.put("loc", "data9");
    }

    public static final HashMap<String, String> ADRESS_SKEY2DBDATA = new HashMap<String, String>();

    /**
     * address fields map
     */
    static {
        // Values are StructuredPostal columns: data4 street, data5 PO box (key mail), data6
        // neighborhood, data7 city, data8 region, data9 postcode, data10 country and data2 type.
        // nb is mapped here but is not in PUBLIC_ADDRESS_ARRAYS.
        ADRESS_SKEY2DBDATA.put("cntry", "data10");
        ADRESS_SKEY2DBDATA.put("prv", "data8");
        ADRESS_SKEY2DBDATA.put("cty", "data7");
        ADRESS_SKEY2DBDATA.put("nb", "data6");
        ADRESS_SKEY2DBDATA.put("mail", "data5");
        ADRESS_SKEY2DBDATA.put("strt", "data4");
        ADRESS_SKEY2DBDATA.put("zip", "data9");
        ADRESS_SKEY2DBDATA.put("tp", "data2");
    }
}
