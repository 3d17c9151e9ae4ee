/*
 * Sets only the request type and POST; no path or extra parameters are fixed at construction.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CheckSliceRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CHECK_SLICE);
        setMethod(Request.METHOD_TYPE_POST);
    }

}
