/*
 * Callbacks a caller registers to receive directory listings or a failure code.
 */
package com.baidu.netdisk.filesystem;

import java.util.List;

public interface IFileListLoadListener
{
    void onProgress(String path, List<Node> nodeList);

    void onComplete(String path, List<Node> nodeList);
    
    void onFail(int errorCode);
}
