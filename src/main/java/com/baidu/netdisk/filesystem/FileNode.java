/*
 * Node whose constructor marks it as a file, not a directory.
 */
package com.baidu.netdisk.filesystem;

public class FileNode extends Node
{
    public FileNode()
    {
        is_directory = false;
    }
}
