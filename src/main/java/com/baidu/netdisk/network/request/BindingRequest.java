/*
 * Builds a POST to binding that sends the device UID and the encrypted, Base64-encoded IMEI. init
 * runs from the base constructor after the shared query parameters are added.
 */
package com.baidu.netdisk.network.request;

import android.util.Base64;

import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CryptHelper;
import com.baidu.netdisk.util.NetDiskLog;

public class BindingRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_BINDING);
        setPath("binding");
        addPostParameter("uid", Common.UID);
        String new_data = null;
        try {
            NetDiskLog.i("Request", "bind encry data.IMEI:" + Common.IMEI.getBytes());
            byte[] new_data_b;
            // When UKEY is empty, a fixed literal key is passed to the same encrypt call instead.
            if (Common.UKEY.equals("")) {
                new_data_b = CryptHelper.encrypt(Common.IMEI.getBytes(), "000000000000");
            } else
                new_data_b = CryptHelper.encrypt(Common.IMEI.getBytes(), Common.UKEY);
            NetDiskLog.i("Request", "encry data lenth " + new_data_b.length);
            NetDiskLog.i("Request", "encry data  " + CryptHelper.toHex(new_data_b));
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline; trim strips that
            // trailing whitespace before the value is posted.
            new_data = Base64.encodeToString(new_data_b, 0).trim();
        } catch (Exception e) {
            if (e != null) NetDiskLog.e("Request", e.getMessage() + e);
            else NetDiskLog.e("Request", "encode error");
            // On failure init returns early, so no encryptdata is added and the method keeps its
            // GET default.
            return;
        }
        addPostParameter("encryptdata", new_data);
        setMethod(Request.METHOD_TYPE_POST);
    }
}
