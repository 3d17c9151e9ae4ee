package com.baidu.netdisk.util;

import java.util.Arrays;

/**
 * Map from long keys to objects, kept as two arrays sorted by key; lookups use binary search.
 * Not synchronized.
 */
public class LongSparseArray<E> {

    private long[] mKeys = new long[10];
    private Object[] mValues = new Object[10];
    private int mSize;

    public int size() {
        return mSize;
    }

    /** The value at index (0..size()-1) in ascending key order. */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        return (E) mValues[index];
    }

    /** The value mapped to key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public E get(long key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        return i < 0 ? null : (E) mValues[i];
    }

    /** Maps key to value, replacing any earlier value for key. */
    public void put(long key, E value) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        i = ~i;
        if (mSize == mKeys.length) {
            mKeys = Arrays.copyOf(mKeys, mSize * 2);
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
        System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
        mKeys[i] = key;
        mValues[i] = value;
        mSize++;
    }
}
