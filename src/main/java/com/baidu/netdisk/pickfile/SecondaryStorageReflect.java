/*
 * Finds the removable secondary external storage and its state through hidden platform APIs
 * reached by reflection. On devices that DeviceManager reports as Yi devices it calls two
 * Environment methods looked up once at class load; elsewhere, or if those calls throw
 * IOException, it lists StorageManager volumes and picks the first removable one that is mounted,
 * readable, writable and has enough free space. Reflection failures in the volume helpers become
 * defaults (null, "" or false) instead of exceptions, so callers get null when nothing qualifies.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecondaryStorageReflect {

    private static final String TAG = "SecondaryStorageReflect";

    private static Method mGetSecondaryExternalStorageDirectory;
    private static Method mGetSecondaryExternalStorageState;

    static {
        initCompatibility();
    }

    /**
     * Both lookups share one try, so if the first method is missing the second is not looked up
     * either and both stay null; the Yi helpers then return null.
     */
    private static void initCompatibility() {

        try {
            mGetSecondaryExternalStorageDirectory =
                    Environment.class.getMethod("getSecondaryExternalStorageDirectory");
            mGetSecondaryExternalStorageState =
                    Environment.class.getMethod("getSecondaryExternalStorageState");

        } catch (NoSuchMethodException e) {
            NetDiskLog.e(TAG, "NoSuchMethodException", e);
        }
    }

    /**
     * Returns null when the method is unavailable or not accessible. An exception thrown inside
     * the invoked method is unwrapped so IOException, runtime exceptions and errors surface with
     * their own type; any other checked cause is wrapped in a RuntimeException.
     */
    private static String getSecondaryYiExternalStorageState() throws IOException {
        Object resultObj = null;
        try {
            if (mGetSecondaryExternalStorageState != null) {
                resultObj = mGetSecondaryExternalStorageState.invoke(null);
            }
        } catch (InvocationTargetException ite) {

            final Throwable cause = ite.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException e) {
            NetDiskLog.e(TAG, "unexpected", e);
        }
        return (resultObj == null) ? null : (String) resultObj;

    }

    /**
     * Same unwrapping as the state lookup, returning the File or null.
     */
    private static File getSecondaryYiExternalStorageDirectory() throws IOException {
        Object resultObj = null;
        try {
            if (mGetSecondaryExternalStorageDirectory != null) {
                resultObj = mGetSecondaryExternalStorageDirectory.invoke(null);
            }

        } catch (InvocationTargetException ite) {

            final Throwable cause = ite.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException e) {
            NetDiskLog.e(TAG, "unexpected", e);
        }
        return (resultObj == null) ? null : (File) resultObj;
    }

    /**
     * A Yi device returns the reflective result even when it is null; only an IOException falls
     * back to the volume scan with a zero free-space minimum.
     */
    public static File getSecondaryExternalStorageDirectory() {
        if (DeviceManager.isYiDevice()) {
            try {
                return getSecondaryYiExternalStorageDirectory();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return getSecondaryExternalStorageDirectory(0);
    }

    /**
     * Mirrors getSecondaryExternalStorageDirectory(), returning a state string instead of a
     * directory.
     */
    public static String getSecondaryExternalStorageState() {
        if (DeviceManager.isYiDevice()) {
            try {
                return getSecondaryYiExternalStorageState();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return getSecondaryExternalStorageState(0);
    }

    /**
     * Scans volumes in platform order and stops at the first that is removable, MEDIA_MOUNTED,
     * readable, writable and whose getAvailableBytes exceeds the argument; returns null if none
     * does or the volume list cannot be obtained.
     */
    public static File getSecondaryExternalStorageDirectory(int minmalFreeKiloBytes) {

        File result = null;
        Context context = NetDiskApplication.getInstance();
        Object[] volumes = getVolumeList(context);
        if (volumes != null) {
            int totalVolumeCount = volumes.length;
            NetDiskLog.e(TAG, "TotalvolumeCount=" + totalVolumeCount);

            for (int i = 0; i < totalVolumeCount; i++) {
                if (isVolumeRemovable(volumes[i])) {

                    String volumePath = getVolumePath(volumes[i]);
                    NetDiskLog.e(TAG, "volume path[" + i + "]===========" + volumePath);

                    String volumeState = getVolumeState(context, volumePath);
                    // getVolumeState returns "" rather than null when the call fails, so this
                    // comparison does not throw and such a volume is skipped.
                    if (volumeState.equals(Environment.MEDIA_MOUNTED)) {
                        File volumeFile = new File(volumePath);
                        if (volumeFile.canRead() && volumeFile.canWrite()) {

                            // With a minimum of 0 a volume needs more than four free blocks,
                            // because getAvailableBytes already subtracts four.
                            if (getAvailableBytes(volumeFile) > minmalFreeKiloBytes) {
                                result = volumeFile;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses the same selection as the directory variant; on a match the result is always
     * Environment.MEDIA_MOUNTED, otherwise null.
     */
    public static String getSecondaryExternalStorageState(int minmalFreeKiloBytes) {

        String result = null;
        Context context = NetDiskApplication.getInstance();
        Object[] volumes = getVolumeList(context);
        if (volumes != null) {
            int totalVolumeCount = volumes.length;
            NetDiskLog.e(TAG, "TotalvolumeCount=" + totalVolumeCount);

            for (int i = 0; i < totalVolumeCount; i++) {
                if (isVolumeRemovable(volumes[i])) {

                    String volumePath = getVolumePath(volumes[i]);
                    NetDiskLog.e(TAG, "volume path[" + i + "]===========" + volumePath);

                    String volumeState = getVolumeState(context, volumePath);
                    if (volumeState.equals(Environment.MEDIA_MOUNTED)) {
                        File volumeFile = new File(volumePath);
                        if (volumeFile.canRead() && volumeFile.canWrite()) {

                            if (getAvailableBytes(volumeFile) > minmalFreeKiloBytes) {
                                result = volumeState;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks up a public method on the object's runtime class and invokes it; a null paramsType
     * means a no-argument method. Any exception, including a missing method or one thrown by the
     * call, is logged and gives null.
     */
    private static Object invokeHideMethodForObject(Object obj, String methodName,
            Class<?>[] paramsType, Object[] args) {
        Object result = null;
        try {
            Method method = obj.getClass().getMethod(methodName, paramsType);
            result = method.invoke(obj, args);
            NetDiskLog.d(TAG, "Method \"" + methodName + "\" invoked success!");
        } catch (Exception e) {
            NetDiskLog.d(TAG, "Method \"" + methodName + "\" invoked failed: " + e.getMessage());
        }
        return result;
    }

    private static String getVolumePath(Object volume) {
        String ret = "";
        Object obj = invokeHideMethodForObject(volume, "getPath", null, null);
        if (obj != null)
            ret = (String) obj;
        return ret;
    }

    /**
     * Returns null when the StorageManager call fails.
     */
    private static Object[] getVolumeList(Context context) {
        Object obj = null;

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        obj = invokeHideMethodForObject(sm, "getVolumeList", null, null);

        if (obj != null)
            obj = (Object[]) obj;
        return (Object[]) obj;
    }

    private static String getVolumeState(Context context, String mountPoint) {
        String ret = "";

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Object obj = invokeHideMethodForObject(sm, "getVolumeState",
                new Class[] {
                        String.class
                }, new Object[] {
                        mountPoint
                });

        if (obj != null)
            ret = (String) obj;

        return ret;
    }

    private static boolean isVolumeRemovable(Object volume) {
        boolean ret = false;
        Object obj = invokeHideMethodForObject(volume, "isRemovable", null, null);
        if (obj != null)
            ret = (Boolean) obj;
        return ret;
    }

    /**
     * Multiplying the int block size by the long availableBlocks keeps the product in long
     * arithmetic, so large volumes do not overflow int: 1,000,004 free blocks of 4096 bytes give
     * 1,000,000 × 4096 = 4,096,000,000. Fewer than four free blocks give a negative result.
     */
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        // leave a margin of four blocks
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        return stat.getBlockSize() * availableBlocks;
    }
}
