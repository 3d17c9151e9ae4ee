package com.baidu.netdisk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionHistoryTest {
    @Test
    public void aNewVersionIsReportedOnce() {
        assertFalse(VersionHistory.isLatestVersion(null, RuntimeEnvironment.getApplication()));
        assertTrue(VersionHistory.isLatestVersion(null, RuntimeEnvironment.getApplication()));
    }
}
