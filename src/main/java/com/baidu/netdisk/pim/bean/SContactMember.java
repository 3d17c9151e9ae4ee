/*
 * Plain holder for one contact-to-group membership record: four string identifiers, add and delete
 * flags, and an outcome made of an error flag, a success flag and an error code. Every method only
 * reads or writes a single field, so setting one flag never clears or checks another.
 */
package com.baidu.netdisk.pim.bean;

/**
 * 联系人分组的关系
 */
public class SContactMember {

    private static final String TAG = "SContactMember";

    private String ggid;

    private String guid;

    private String lgid;

    private String luid;

    /**
     * isDel and isAdd both start false, so a fresh record is marked neither as an addition nor as
     * a removal.
     */
    private boolean isDel = false;

    private boolean isAdd = false;

    private boolean hasError = false;

    private boolean hasSuccess = false;

    /**
     * Starts at 0. Unlike Result.setErrorCode, setErrorCode here leaves hasError unchanged, so the
     * two must be set separately.
     */
    private int errorCode = 0;

    public String getGgid() {
        return ggid;
    }

    public void setGgid(String ggid) {
        this.ggid = ggid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isHasSuccess() {
        return hasSuccess;
    }

    public void setHasSuccess(boolean hasSuccess) {
        this.hasSuccess = hasSuccess;
    }

    public String getLgid() {
        return lgid;
    }

    public void setLgid(String lgid) {
        this.lgid = lgid;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
