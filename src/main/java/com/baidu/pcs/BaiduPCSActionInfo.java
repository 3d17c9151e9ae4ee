package com.baidu.pcs;

import java.util.List;

import org.json.JSONArray;

/**
 * PCS调用的返回结果
 */
public class BaiduPCSActionInfo {

    /**
     * 调用状态：errorCode为0表示成功，message为服务器或传输层给出的说明。
     * Starts at -1, so a response returned before anything was sent counts as a failure.
     */
    public static class PCSSimplefiedResponse {
        public int errorCode = -1;
        public String message = null;
    }

    /**
     * 外链结果：status为调用状态，links为生成的外链（成功时才有）。
     */
    public static class PCSFileLinkResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public List<String> links = null;
    }

    /**
     * 文件信息结果：status为调用状态，meta为服务器返回的文件/目录信息数组（成功时才有）。
     */
    public static class PCSMetaResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public JSONArray meta = null;
    }
}
