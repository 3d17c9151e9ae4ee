/*
 * Shared numeric limits: list and grid icon sizes and the album upload cap.
 */
package com.baidu.netdisk.util;

public class GlobalConstants {
    public static final int LIST_ICON_SIZE = 40;

    public static final int GRID_ICON_SIZE = 64;
    
    /**
     * 相册上传最大数量
     */
    public static final int ALBUM_UPLOAD_MAX = 500;
}
