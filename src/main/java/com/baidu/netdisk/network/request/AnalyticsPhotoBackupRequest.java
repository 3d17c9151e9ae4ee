/*
 * Configures a GET to the analytics path with type=xiangcebeifen, appended to the query after the
 * shared parameters that the base constructor adds.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class AnalyticsPhotoBackupRequest extends Request{

    @Override
    protected void init() {
        setRequestType(Common.REQ_ANALYTICS_PHOTOBACKUP);
        setPath("analytics");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "xiangcebeifen");
    }

}
