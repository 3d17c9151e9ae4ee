package com.baidu.netdisk.network.request;

/**
 * Shares the share/ prefix; the body is filled by callers, for example through add_judgefile.
 */
public class GetDirStatusRequest extends Request {

    @Override
    protected void init() {
        setRequestType(15);
        setPath("share/judgeshare");
        setMethod(Request.METHOD_TYPE_POST);
    }
}
