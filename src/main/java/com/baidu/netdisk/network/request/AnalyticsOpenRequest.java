package com.baidu.netdisk.network.request;

/**
 * Same analytics GET as the download request, with type set to open.
 */
public class AnalyticsOpenRequest extends Request {

    @Override
    protected void init() {
        setRequestType(31);
        setPath("analytics");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "open");
    }

}
