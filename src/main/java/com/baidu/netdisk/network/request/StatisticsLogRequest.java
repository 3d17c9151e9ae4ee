/*
 * Configures a POST to statistics, tagged by a literal request type instead of a Common constant.
 */
package com.baidu.netdisk.network.request;

public class StatisticsLogRequest extends Request {

    @Override
    protected void init() {
        setRequestType(42);
        setPath("statistics");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
