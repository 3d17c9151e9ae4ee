/*
 * Sort orders for the picker: files by lowercased name under a Chinese-locale Collator or by
 * newest modification first, picture folders by name with DCIM first, plus integer sort-mode codes
 * 1, 2, 4 and 8.
 */
package com.baidu.netdisk.pickfile;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件比较器的类
 * 
 */
public class FileComparator {

    /**
     * 文件按名称排序
     */
    public static class FileNameComparator implements Comparator<FileItem> {
        public Collator cmp = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(final FileItem object1, final FileItem object2) {
            // Both names are lowercased before collation, so letter case never decides the order.
            return cmp.compare(object1.getFileName().toLowerCase(), object2.getFileName().toLowerCase());
        }
    }

    /**
     * 文件按修改时间排序
     */
    public static class FileMTimeComparator implements Comparator<FileItem> {
        public Collator cmp = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(final FileItem object1, final FileItem object2) {
            long dif = object1.getFileLastModifiedTime() - object2.getFileLastModifiedTime();
            // The sign of the difference is returned rather than the long difference cast to int.
            // With times 2000 and 1000 the first item gets -1, so newer files sort first.
            return dif == 0 ? 0 : (dif > 0 ? -1 : 1);
        }
    }

    /**
     * 文件夹按名称排序,DCIM排在最前面
     */
    public static class PicFolderComparator implements Comparator<File> {
        public Collator cmp = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(final File object1, final File object2) {
            // A trimmed name equal to "DCIM" sorts ahead of any other folder, and two DCIM folders
            // fall through to the collator.
            if (object1.getName().trim().equals("DCIM") && !object2.getName().trim().equals("DCIM")) {
                return -1;
            }
            else if (!object1.getName().trim().equals("DCIM") && object2.getName().trim().equals("DCIM")) {
                return 1;
            }
            else {
                return cmp.compare(object1.getName().toLowerCase(), object2.getName().toLowerCase());
            }
        }
    }
    // =========================
    // 排序方式
    // =========================

    // 按名称
    public static final int SORT_BY_NAME = 1;
    // 按大小
    public static final int SORT_BY_SIZE = 2;
    // 按类型
    public static final int SORT_BY_TYPE = 4;
    // 按修改时间
    public static final int SORT_BY_MODIFIED_TIME = 8;
}
