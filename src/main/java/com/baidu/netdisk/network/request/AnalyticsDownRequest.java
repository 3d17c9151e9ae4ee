/*
 * Configures a GET to the analytics path tagged type=down. init runs from the base constructor
 * after it adds the shared query parameters.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class AnalyticsDownRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_ANALYTICS_DOWN);
        setPath("analytics");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "down");
    }

}
