/*
 * Sets only the request type; the method stays GET and no path is set.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class FileDiffRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_FILE_DIFF);
    }

}
