/*
 * Keeps one process-wide Properties map backed by baidunetdisk.ini under a fixed app data folder.
 * Every read and put first calls loadProperties, which creates the folder and file if needed and
 * loads the file. Typed getters and putters convert to and from strings around getString and
 * putString. Puts change only memory; commit writes the whole map over the file, so callers must
 * commit after their puts to keep them.
 */
package com.baidu.netdisk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 用于存储自定义的key value 对 ，保存于baidunetdisk.ini文件中 
 */
public class UtilConfig {

    private static final String TAG = "UtilConfig";
    
    private static final String PROPERTY_FILE_PATH = "/data/data/com.baidu.netdisk_sony/shared_prefs/";
    
    private static Properties mProperties = new Properties();
    
    /**
     * Set only after a load succeeds, so a failed load is tried again on the next access.
     */
    private static boolean mLoaded = false;
    
    /**
     * 设置配置文件变化监听事件
     */
    public interface onConfigChangeListener {
        void onConfigChanged(String key);
    }
    
    public static String getString(String key){
        return getString(key,"");
    }
    
    public static String getString(String key,String defValue) {
        loadProperties();
        return mProperties.getProperty(key, defValue);
    }
    public static Boolean  getBoolean(String key){
        return getBoolean(key,false);
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other stored text
        // reads as false.
        return Boolean.valueOf(getString(key, String.valueOf(defValue)));
    }
    
    public static Integer getInt(String key) {
       return getInt(key,-1);
    }
    
    public static Integer getInt(String key, Integer defValue) {
       // A stored value that is not a whole number makes Integer.valueOf throw
       // NumberFormatException; getLong and getFloat parse the same way.
       return Integer.valueOf(getString(key, String.valueOf(defValue)));
    }
    
    public static Float getFloat(String key) {
       return getFloat(key,0f);
    }
    
    public static Float getFloat(String key, float defValue) {
        String tmpStr = getString(key, String.valueOf(defValue));
        return Float.valueOf(tmpStr);
    }

    public static Long  getLong(String key,long defValue ) {
        String tmpStr = getString(key, String.valueOf(defValue));
        return Long.valueOf(tmpStr);
    }

    public static Long  getLong(String key) {
        return getLong(key,-1L);
    }
    
    public static void putString(String key, String value) {
        loadProperties();
        // A null value is skipped, leaving any earlier value for the key in place; Properties
        // itself does not accept null.
        if (value != null) {
            mProperties.put(key, value);
        }
    }
    
    public static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }
    
    public static void putInt(String key, Integer value) {
        putString(key, String.valueOf(value));
    }
    
    public static void putFloat(String key, Float value) {
        putString(key, String.valueOf(value));
    }
    
    public static void putLong(String key, long value){
    	putString(key, String.valueOf(value));
    }
    
    public static boolean hasKey(String key) {
        loadProperties();
        // A null key gives false.
        if (mProperties != null && key != null) {
            return mProperties.containsKey(key);
        }
        return false;
    }
    
    public static void remove(String key) {
        loadProperties();
        mProperties.remove(key);
    }
    
    /**
     * 提交修改并写入文件
     */
    public static void commit() {
        // Locks the map while it is written so two commits cannot write at once; store writes a
        // comment header and then each entry as key=value text.
        synchronized (mProperties) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(PROPERTY_FILE_PATH + "baidunetdisk.ini");
                mProperties.store(fos, "");
            } catch (FileNotFoundException e) {
                NetDiskLog.e(TAG, "", e);
            } catch (IOException e) {
                NetDiskLog.e(TAG, "", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        NetDiskLog.e(TAG, "", e);
                    }
                }
            }
        }
    }
    
    private static void loadProperties() {
        // The file is read once, on the first successful load. After that, later changes to
        // the file are not seen.
        if (mProperties == null || !mLoaded) {
        	NetDiskLog.e(TAG, "初始化配置文件 "+"UID:["+AccountUtils.getUid()+"]");
            FileInputStream fis = null;
            try {
                // Creates the folder and an empty file when missing, so the first run loads an
                // empty map.
                File dir=new File(PROPERTY_FILE_PATH);
                if(!dir.exists()){
                	dir.mkdirs();
                }
                File file=new File(PROPERTY_FILE_PATH,"baidunetdisk.ini");
                if(!file.exists()){
                	file.createNewFile();
                }
                fis = new FileInputStream(file);
                mProperties.load(fis);
                mLoaded = true;
            } catch (FileNotFoundException e) {
                NetDiskLog.e(TAG, "", e);
            } catch (IOException e) {
                NetDiskLog.e(TAG, "", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        NetDiskLog.e(TAG, "", e);
                    }
                }
            }
        }
    }
}
