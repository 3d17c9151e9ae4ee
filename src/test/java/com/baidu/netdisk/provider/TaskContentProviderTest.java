package com.baidu.netdisk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app queues uploads (NetDiskReceiver) and deletes tasks and accounts through the task
 * provider; the app's task list shows what is left.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskContentProviderTest {
    private static final String DOCS = "/\u6211\u7684\u6587\u6863/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The remote paths of the upload list the app shows after the user signs in again. */
    private List<String> uploadsAfterSigningInAgain() throws Exception {
        NetDiskUtils.logout(app, false);
        TestApp.signIn("hal", "pw");
        StartApp.settleUntil(() -> Common.isInitTaskOk); // the tasks load on their own thread
        List<String> list = new ArrayList<String>();
        for (TransferTask t : TaskManager.getInstance(app).getUploadFileList()) {
            list.add(t.mRemoteUrl);
        }
        return list;
    }

    @Test
    public void anotherAppQueuesUploadsAndDeletesTasksAndAccounts() throws Exception {
        TestApp.signIn("hal", "pw");
        // The other app asks for two uploads into the documents folder (NetDiskReceiver).
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String n : new String[] {"a.txt", "b.txt"}) {
            File f = new File(Environment.getExternalStorageDirectory(), n);
            Files.write(f.toPath(), ("text " + n).getBytes());
            uris.add(Uri.fromFile(f));
        }
        app.sendBroadcast(new Intent("com.baidu.yi.netdisk.UPLOAD_FILES")
                .putParcelableArrayListExtra("uploadfiles", uris).putExtra("uploaddir", 3));
        StartApp.settleUntil(() -> TaskManager.getInstance(app).getUploadFileList().size() == 2);
        List<TransferTask> queued = TaskManager.getInstance(app).getUploadFileList();
        assertEquals(2, queued.size());
        assertTrue(queued.get(0).mRemoteUrl.startsWith(DOCS));
        TransferTask a = queued.get(0);
        String other = queued.get(1).mRemoteUrl;

        ContentResolver otherApp = app.getContentResolver();
        otherApp.delete(Uri.parse("content://com.baidu.netdisk.taskcontentprovider/task"), "_id=?",
                new String[] {String.valueOf(a.mTaskId)});
        List<String> left = new ArrayList<String>();
        left.add(other);
        assertEquals(left, uploadsAfterSigningInAgain());

        // Deleting the account takes its tasks with it.
        otherApp.delete(Uri.parse("content://com.baidu.netdisk.taskcontentprovider/account"), "account=?",
                new String[] {"hal"});
        assertEquals(new ArrayList<String>(), uploadsAfterSigningInAgain());
    }
}
