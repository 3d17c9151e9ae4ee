/*
 * Configures a POST to thumbnail with no parameters beyond the shared query ones from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class ThumbnailUrlRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_THUMBNAIL_URL);
        setPath("thumbnail");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
