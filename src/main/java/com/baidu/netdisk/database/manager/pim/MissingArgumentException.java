package com.baidu.netdisk.database.manager.pim;

/**
 * 缺失参数异常类
 * 当缺失参数时抛此异常
 *
 */
public class MissingArgumentException extends Exception{
    
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the constructor, and there is no setter.
     */
    private int   mErrorCode;
    
    /**
     * 构造函数
     * @param errorCode 错误代码
     * @param errorMessage 错误信息
     */
    public MissingArgumentException(int errorCode, String errorMessage){
        super(errorMessage);
        mErrorCode = errorCode;
    }
    
    /**
     * 返回错误代码
     * @return 错误代码
     */
    public int getErrorCode(){
        return mErrorCode;
    }
}
