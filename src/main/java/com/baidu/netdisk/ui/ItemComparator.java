package com.baidu.netdisk.ui;

import com.baidu.netdisk.filesystem.FileWrapper;

import java.util.Comparator;

public class ItemComparator implements Comparator<FileWrapper> {
	@Override
	public int compare(FileWrapper t1, FileWrapper t2) {
	    // Directories come before files, and an item named "apps" comes before everything. When
	    // both are named "apps", the other rules apply. Ties are broken by name, then by server time.
	    boolean a1 = "apps".equals(t1.getDirctoryName()), a2 = "apps".equals(t2.getDirctoryName());
	    return a1 != a2 ? (a1 ? -1 : 1)
                : t1.isDir() != t2.isDir() ? (t1.isDir() ? -1 : 1)
                : compareFileConsiderDirectory(t1, t2);
	}
	private int compareFileConsiderDirectory(FileWrapper t1, FileWrapper t2) {
		int r = t1.getName().compareTo(t2.getName());
		// Only the sign of this long difference is used. This avoids overflow from casting it to
		// int.
		long time = t1.getServer_mTime() - t2.getServer_mTime();
		if(r==0)
		{
		    if(time<0)
		        r=-1;
		    else if(time>0)
		        r=1;
		    else
		        r=0;
		}
		return r;
	}
	
}
