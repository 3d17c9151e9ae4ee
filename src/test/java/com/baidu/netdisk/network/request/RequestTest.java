/*
 * Checks that the factory's request is a POST whose encryptdata holds the IMEI encrypted with the
 * device key, or with the fallback key when none is set, and that it carries a Base64 logid and
 * the binding URL.
 */
package com.baidu.netdisk.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CryptHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void bindingSendsTheImeiEncryptedWithTheDeviceKeyAndALogid() {
        Common.IMEI = "860000000000001";
        Common.UKEY = "";
        Request r = RequestFactory.build(1);

        assertEquals(Request.METHOD_TYPE_POST, r.getMethod());
        // With no device key the fallback key is used; the server decrypts with the same key.
        byte[] sent = Base64.decode(r.getPostParameter("encryptdata"), Base64.DEFAULT);
        // Encrypting the decoded payload again with the same key must give back the IMEI, so this
        // check relies on encrypt being its own inverse.
        assertArrayEquals(Common.IMEI.getBytes(), CryptHelper.encrypt(sent, "000000000000"));

        Common.UKEY = "devicekey";
        // A fresh request is needed to use the new key; r stays as it was built under the empty
        // key and is reused below.
        sent = Base64.decode(RequestFactory.build(1).getPostParameter("encryptdata"), Base64.DEFAULT);
        assertArrayEquals(Common.IMEI.getBytes(), CryptHelper.encrypt(sent, "devicekey"));

        // logid is "millis,ip,num" in Base64 on one line.
        String logid = r.getGetParameter("logid");
        // The middle field may be empty, because [^,]* matches zero characters, so "123,,4"
        // passes.
        assertTrue(new String(Base64.decode(logid, Base64.DEFAULT)).matches("\\d+,[^,]*,\\d+"));
        assertTrue(r.getUrl().contains("/api/binding?clienttype=1&"));
    }
}
