package com.baidu.netdisk.network.request;

/**
 * Only the type is set; the method stays GET unless a caller changes it, and path comes from the
 * caller.
 */
public class FileDiffRequest extends Request {

    @Override
    protected void init() {
        setRequestType(41);
    }

}
