/*
 * Wraps one file sharing property code; the checked constructor accepts only -1 through 2.
 */
package com.baidu.netdisk.filesystem;

public final class FileProperty {
        public static final int SHARE = 0; //私有
        public static final int PUBLIC = 1; //公共
        public static final int SHARE_PUBLIC = 2; // 被共享
        public static final int NONE = -1;
        
        private int value = NONE;
        
        public FileProperty(){};
        
        public FileProperty(int value){
                // Bounds come from NONE and SHARE_PUBLIC, so 3 throws IllegalArgumentException;
                // the no-arg constructor leaves NONE.
                if (NONE > value || value > SHARE_PUBLIC){
                        throw new IllegalArgumentException();
                }
                this.value = value;
        }
        
        public int value(){
                return value;
        }
}
