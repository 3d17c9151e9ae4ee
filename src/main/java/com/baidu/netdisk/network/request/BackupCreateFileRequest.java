/*
 * Configures a POST to create with a=commit in the query.
 */
package com.baidu.netdisk.network.request;

/**
 * Create file request for backup, without renaming
 * 
 */
public class BackupCreateFileRequest extends Request {

    private final static String TAG = "BackupCreateFile";
    
    @Override
    protected void init() {
        setRequestType(4);
        setPath("create");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("a", "commit");
        // Added as a bare key, so getUrl renders it as &norename with no equals sign or value.
        addGetParameter("norename");
    }
}
