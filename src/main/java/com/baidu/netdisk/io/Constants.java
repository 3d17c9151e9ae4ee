package com.baidu.netdisk.io;

public class Constants {
    // timeout of connect to server
    public static final int TIMEOUT = 60 * 1000;

    // 接口请求的单次最大数量限制
    static final int              MAX_LIMIT = 100;
}
