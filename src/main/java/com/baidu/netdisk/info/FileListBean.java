/*
 * Public-field holder grouping a refreshDir string, an int state and a list of Nodes.
 */
package com.baidu.netdisk.info;

import com.baidu.netdisk.filesystem.Node;

import java.util.ArrayList;

public class FileListBean{
	public String refreshDir;
	public int state;
	public ArrayList<Node> data_list;

}
