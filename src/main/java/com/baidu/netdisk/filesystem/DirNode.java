/*
 * Keeps a directory's child nodes in insertion order, skipping any child already present by Node's
 * equals, and hands out only a read-only view of them; FileSystem reads and replaces the children
 * list directly through the protected field.
 */
package com.baidu.netdisk.filesystem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DirNode extends Node
{
    protected List<Node> children   = new LinkedList<Node>();

    public DirNode()
    {
        is_directory = true;
        // Category 0 is the value of FileCategory.DIRECTORY.
        category = 0;
    }

    public void addChild(Node node)
    {
        if (!children.contains(node))
        {
            children.add(node);
        }
    }

    public void removeChild(Node node)
    {
        children.remove(node);
    }

    public void clear()
    {
        children.clear();
    }

    public List<Node> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    public boolean isExist(Node node)
    {
        return children.contains(node);
    }
    
    public boolean isExist(String fileName)
    {
        // A probe FileNode carrying this directory's path stands in for the child, so whether it
        // matches follows Node's equals.
        Node node = new FileNode();
        node.setFilename(fileName);
        node.setPath(path);
        return isExist(node);
    }
}
