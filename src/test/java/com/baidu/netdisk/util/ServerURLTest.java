package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** ServerURL builds its addresses from the netdiskdebugset file that DebugSetConfig reads. */
@RunWith(RobolectricTestRunner.class)
public class ServerURLTest {

    /**
     * DebugSetConfig reads the file once per process; each test here starts from no instance and
     * leaves none, so later tests read the setting their own app wrote.
     */
    @Before
    @After
    public void freshConfig() throws Exception {
        Field f = DebugSetConfig.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void addressesComeFromTheDebugSetFile() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "netdiskdebugset"));
        w.write("# local server\n[domains]\n pan_domain = 127.0.0.1:8001 \n\n;pcs_domain=10.0.0.1\n"
                + "pcs_domain=127.0.0.1:8002\npim_domain=127.0.0.1:8003\npassport_domain=127.0.0.1:8004\n"
                + "env_type=2\npassport_tpl=tpl\n");
        w.close();

        assertEquals("http://127.0.0.1:8001/api/", ServerURL.getDefaultHostName());
        assertEquals("http://127.0.0.1:8001/api/share/", ServerURL.getShareDefaultHostName());
        assertEquals("http://127.0.0.1:8002/pcs/file?method=download&path=%2Fa",
                String.format(ServerURL.getDownloadUrl(), "download", "%2Fa"));
        assertEquals("http://127.0.0.1:8002/rest/2.0/pcs/", ServerURL.getPcsRestUrl());
        assertEquals("http://127.0.0.1:8003/pim/member/diff?cursor=null&dev_id=d",
                String.format(ServerURL.ContactMember.getDiffUrl(), "null", "d"));
        assertEquals("http://127.0.0.1:8004/oauth/2.0/authorize", ServerURL.getOAuthUrl());
        assertEquals(2, ServerURL.getRunningEnv());
        assertEquals("tpl", ServerURL.getPassportTPL());
        // Keys the file leaves out fall back to their defaults.
        assertEquals("1", ServerURL.getPassportAppId());
    }

    @Test
    public void withoutTheFileTheDefaultsApply() {
        new File(Environment.getExternalStorageDirectory(), "netdiskdebugset").delete();

        assertEquals("http://pan.netdisk.example/api/", ServerURL.getDefaultHostName());
        assertEquals("http://pcs.netdisk.example/pcs/thumbnail?path=p&size=c40_u40",
                String.format(ServerURL.getThumbnailUrl(), "p", "c40_u40"));
        assertEquals("http://pim.netdisk.example/pim/contact/add?dev_id=d",
                String.format(ServerURL.Contact.getAddUrl(), "d"));
        assertEquals(0, ServerURL.getRunningEnv());
        assertEquals("key", ServerURL.getPassportKey());
    }
}
