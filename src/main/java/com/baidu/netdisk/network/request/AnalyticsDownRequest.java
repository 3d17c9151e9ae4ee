package com.baidu.netdisk.network.request;

/**
 * Shares the analytics path with other requests; only the type parameter differs.
 */
public class AnalyticsDownRequest extends Request {

    @Override
    protected void init() {
        setRequestType(32);
        setPath("analytics");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "down");
    }

}
