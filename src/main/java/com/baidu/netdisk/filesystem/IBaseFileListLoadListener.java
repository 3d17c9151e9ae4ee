/*
 * Internal callbacks FileSystemService uses to receive listing pages, completion and failure
 * codes.
 */
package com.baidu.netdisk.filesystem;

import java.util.List;

public interface IBaseFileListLoadListener
{
    void onProgress(String path, List<Node> nodeList);

    void onComplete(String path, List<Node> nodeList);
    
    void onFail(int errorCode);
}
