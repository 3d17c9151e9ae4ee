package com.baidu.sapi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.sapi2.model.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SapiHelperTest {
    private int mErrorNo = Integer.MIN_VALUE;
    private Object mData;

    private final SapiCallBack mCallBack = new SapiCallBack() {
        @Override
        public void onEvent(int errorNo, Object data) {
            mErrorNo = errorNo;
            mData = data;
        }
    };

    @Test
    public void signInIssuesTheHexOfTheNameAsBduss() {
        SapiHelper sapi = SapiHelper.getInstance();
        assertTrue(sapi.initial(RuntimeEnvironment.getApplication(), 0, "netdisk", "1", "key"));

        assertTrue(sapi.login(mCallBack, false, "alice", "secret", null, null));

        assertEquals(0, mErrorNo);
        LoginResponse r = (LoginResponse) mData;
        assertEquals("alice", r.mUsername);
        assertEquals("616c696365", r.mBduss);
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        SapiHelper.getInstance().login(mCallBack, false, "alice", "", null, null);

        assertTrue(mErrorNo != 0 && mErrorNo != Integer.MIN_VALUE);
        assertNull(mData);
    }
}
