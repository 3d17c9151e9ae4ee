/*
 * Integer error codes; zero and the negative values are the ones NetworkAsyncTask assigns itself,
 * through send's catch blocks and onCancelled.
 */
package com.baidu.netdisk.io;

/**
 * 错误码
 */
public class ErrorCode {

    public static final int ERROR_CODE_SUCCESS                       = 0;

    public static final int ERROR_CODE_IOEXCEPTION                   = -1;

    public static final int ERROR_CODE_JSON_EXCEPTION                = -2;

    public static final int ERROR_CODE_UNSUPPORTED_ENCODING_EXCEPTION = -3;

    public static final int ERROR_CODE_OUT_OF_MAX                    = -4;

    public static final int ERROR_CODE_HTTPS_EXCEPTION               = -5;

    /**
     * Reported by NetworkAsyncTask's onCancelled, which also runs after send cancels itself for a
     * null request or for missing permission and BDUSS.
     */
    public static final int ERROR_CODE_USER_CANCEL                   = -6;

    public static final int ERROR_CODE_UNKNOWN_EXCEPTION             = -100;

    // GROUP不存在
    public static final int         ERROR_CODE_GROUP_INEXIST                    = 31681;

    // CONTACT不存在
    public static final int         ERROR_CODE_CONTACT_INEXIST                   = 31661;

    // CONTACTMEMBER不存在
    public static final int         ERROR_CODE_CONTACTMEMBER_INEXIST                 = 31701;

    public static final int			ERROR_CODE_PIM_PEMISSION_DENY					= 3129;
    
}
