package com.baidu.netdisk;

/**
 * 最新版本信息
 */
public class VersionInfo {

    /**
     * 版本号
     */
    public String version = "";
    /**
     * 版本信息详情
     */
    public String detail = "";
    /**
     * 升级版本的url
     */
    public String url= "";
    /**
     * 是否强制升级的标志
     */
    public int forceUpdate = 0;
}
