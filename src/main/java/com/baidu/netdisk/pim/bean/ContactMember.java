/*
 * Holds a group's ggid and lgid with two lists of guid and luid strings, both created empty, so
 * neither starts null.
 */
package com.baidu.netdisk.pim.bean;

import java.util.ArrayList;

public class ContactMember {

    public String ggid;

    public String lgid;

    public ArrayList<String> guidList = new ArrayList<String>();

    public ArrayList<String> luidList = new ArrayList<String>();

    public static interface Params {

        String GGID = "ggid";

        String GUID = "guid";

        String LIST = "list";

        String DEV_ID = "dev_id";

    }

}
