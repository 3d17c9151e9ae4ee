/*
 * A singleton of flags shared across a sync run. start clears failed and marks the run as running.
 * end records the outcome and, if the server reported more data, starts a new ContactProcess.
 * reset wipes the local database and each per-account sync cursor.
 */
package com.baidu.netdisk.pim;

import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.UtilConfig;

/**
 * 同步过程中的状态
 * 
 * 
 */
public class ProcessState {

    private static final String TAG = "ProcessState";

    private static final ProcessState state = new ProcessState();

    private ProcessState() {
    }

    public static ProcessState getInstance() {
        return state;
    }

    /** 数据是否有更改 */
    public boolean change;

    /**
     * 获取服务器是否还有未处理的同步数据
     */
    public boolean hasMore;

    /**
     * 本次同步是否失败
     */
    public boolean failed;

    /**
     * 根据需要同步的操作数量标记数据是否有更改
     * 
     * @param count
     */
    public void syncCount(int count) {
        // change is sticky. For example, syncCount(3) then syncCount(0) leaves it true until it is
        // set false directly.
        if (!change) {
            this.change = count > 0;
        }
    }

    /** 标志整个同步过程是否正在同步联系人或者联系人分组 */
    private boolean running;

    /**
     * Only running is accessed under the lock; change, hasMore and failed are plain fields.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public void start() {
        ProcessState.getInstance().failed = false;
        ProcessState.getInstance().setRunning(true);
        SettingLogic.getInstance().pimStart();
    }

    /**
     * 结束同步；没有权限时释放本地数据库并按成功结束，还有未处理的数据时继续同步
     * 
     * @param remote
     *            true代表同步成功
     */
    public void end(boolean remote) {

        if (!PimPemission.hasPimPemission()) {
            NetDiskLog.v(TAG, "pim end has no permission");
            PimLocalDBHandler.getInstance().destroy();
        }
        // Without permission the run is reported as succeeded, with failed false and pimEnd(true),
        // whatever remote says.
        if (!PimPemission.hasPimPemission()) {
            ProcessState.getInstance().failed = false;
            ProcessState.getInstance().setRunning(false);
            SettingLogic.getInstance().pimEnd(true);
        } else {
            ProcessState.getInstance().failed = !remote;
            ProcessState.getInstance().setRunning(false);
            SettingLogic.getInstance().pimEnd(remote);
        }
        if (ProcessState.getInstance().hasMore
                && PimPemission.hasPimPemission()) {
            // hasMore is cleared before the new run starts, so a later end chains again only if
            // hasMore is set once more.
            ProcessState.getInstance().hasMore = false;
            new ContactProcess().start();
        }
    }

    public void reset() {
        PimDBService.getInstance().resetLDB();
        // The cursor keys begin with the username, so only the current account's three cursors are
        // removed. They are then committed together.
        UtilConfig.remove(AccountUtils.getUsername() + "contact_cursor");
        UtilConfig.remove(AccountUtils.getUsername() + "contact_group_cursor");
        UtilConfig.remove(AccountUtils.getUsername()
                + "contact_member_cursor");
        UtilConfig.commit();
    }
}
