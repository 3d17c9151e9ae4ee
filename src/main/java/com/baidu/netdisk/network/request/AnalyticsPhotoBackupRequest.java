package com.baidu.netdisk.network.request;

/**
 * Another analytics GET, distinguished from the others only by its type value.
 */
public class AnalyticsPhotoBackupRequest extends Request{

    @Override
    protected void init() {
        setRequestType(38);
        setPath("analytics");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "xiangcebeifen");
    }

}
