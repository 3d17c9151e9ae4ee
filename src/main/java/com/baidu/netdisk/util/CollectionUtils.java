package com.baidu.netdisk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe emptiness checks, and cutting a list into batches for the server.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.size() == 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * Cuts list into consecutive chunks of at most size items, in order. Each chunk is its own
     * ArrayList (callers copy the array into an ArrayList[] and remove items from chunks), so
     * changing a chunk leaves list and the other chunks alone. A null or empty list gives an
     * empty array.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T>[] split(List<T> list, int size) {
        if (isEmpty(list)) {
            return new ArrayList[0];
        }
        int n = list.size();
        List<T>[] lists = new ArrayList[(n + size - 1) / size];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList<T>(list.subList(i * size, Math.min(n, (i + 1) * size)));
        }
        return lists;
    }
}
