/*
 * Exposes a count of media items and lookup of one item by position.
 */
package com.baidu.netdisk.ui.album;

import com.baidu.netdisk.pickfile.MediaFileItem;

/*
 * 数据提供接口：主要是为了适配不同的数据源。
 */
public interface MediaDataProvider {
	public int getCount();
	//getItem并不是数据在数据产生时就已经完全准备好了，这样的话会影响效率，而且用不到的数据就泄露了内存。
	public MediaFileItem getItem(int pos);
}
