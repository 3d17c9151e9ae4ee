/*
 * Lets the current account bind this device through a binding request and then shows the returned
 * total size. A bind click first makes sure Common holds a device uid and key. When no key exists,
 * it starts device registration by broadcast, and a worker thread waits up to 30 seconds on the
 * activity's monitor for the result receiver. That thread then posts message 300, and the handler
 * sends the binding request on the UI thread. The request's outcome comes back through the
 * TaskListener callbacks, which update the progress view, buttons, info text and bind flag.
 */
package com.baidu.netdisk.ui;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.BindData;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

public class BindActivity extends BaseActivity implements View.OnClickListener, TaskListener, FilePickActivityTitleManager.OnFilePickActivityTitleListener {
    private final static String TAG = "BindActivity";
    private Button btn_bind;
    private Button btn_enter;
    /**
     * Created once with the activity and reused by every registration attempt; its b_reg flag
     * tracks whether it is currently registered so that it is unregistered at most once.
     */
    private ReceiveBroadCast receiveBroadCast=new ReceiveBroadCast();
    private Thread reg_thread;
    /**
     * Registration result written by the receiver and read by the handler on message 300; it stays
     * false if the receiver never reports, which makes message 300 show the failure toast.
     */
    private Boolean reg_ret=false;
    private View view_progress;
    private TextView view_welcome;
    private TextView view_info;
    private FilePickActivityTitleManager mTitleManager;
    /**
     * Set in onDestroy so that a binding result arriving after the screen is gone does not touch
     * its views.
     */
    private Boolean b_quit=false;
    /**
     * Runs on the UI thread; message 300 is posted both after the registration wait and when
     * registering the receiver throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetDiskLog.i(TAG, "msg id " + msg.what);
            switch (msg.what) {
                case 200:
                case 201:
                    finish();
                    break;
                case 300:
                    // Registration succeeded, so the same binding request as in onClick is sent
                    // now that Common holds the new uid and key.
                    if (reg_ret) {
                        Request request=RequestFactory.build(Common.REQ_BINDING);
                        Account account= AccountUtils.getCurrentAccount(BindActivity.this);
                        if (account!=null) {
                            request.addPostParameter("username",account.name);
                            TransportOperator.getInstance().sendRequest(BindActivity.this,request, AccountUtils.getBduss(),BindActivity.this,0);
                        } else {
                            btn_bind.setEnabled(true);
                            view_progress.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        btn_bind.setEnabled(true);
                        view_progress.setVisibility(View.INVISIBLE);
                        String toast_str=getString(R.string.bind_toast_device_reg_failed);
                        Toast.makeText(BindActivity.this,toast_str,Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_activity);
        if (mTitleManager == null) {
            mTitleManager = new FilePickActivityTitleManager(this);
        }
        mTitleManager.setAlbumText(R.string.app_name);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
        btn_bind=(Button) findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
        btn_enter=(Button) findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(this);
        view_progress=findViewById(R.id.bind_progress);
        view_welcome=(TextView) findViewById(R.id.text_welcome);
        view_info=(TextView) findViewById(R.id.text_info);
        String wel;
        // Falls back to AccountUtils.getUsername() when there is no current Account object.
        if (AccountUtils.getCurrentAccount(this)==null) {
            wel=getString(R.string.bind_welcome)+" "+ AccountUtils.getUsername();
        } else {
            wel=getString(R.string.bind_welcome)+" "+AccountUtils.getCurrentAccount(this).name;
        }
        view_welcome.setText(wel);
        // Registers the handler so messages 200 or 201 sent to it close this screen; it is
        // unregistered in onDestroy.
        ActivityStackHelper.reg(handler);
    }

    @Override
    protected void onDestroy() {
        // Locks the same monitor as the registration thread's finally block, so only one of them
        // can see b_reg true and unregister the receiver.
        synchronized (this) {
            if (receiveBroadCast!=null) {
                if (receiveBroadCast.b_reg) {
                    NetDiskLog.i(TAG, "destroy unreg");
                    unregisterReceiver(receiveBroadCast);
                    receiveBroadCast.b_reg = false;
                }
            }
        }
        ActivityStackHelper.unreg(handler);
        b_quit=true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back clears the result flag that the enter button sets to true, so leaving this way is
        // distinguished from entering.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Common.APP_STATE_RESULT = false;
        }



        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(final View view) {
        if (view.getId()==R.id.btn_bind) {
            // Binding is attempted only when an IMEI is known; otherwise the click does nothing.
            if (!Common.IMEI.equalsIgnoreCase("")) {
                DeviceManager.getDeviceId();
                // A non-empty UKEY means the uid and key were already loaded, so the request is
                // sent straight away.
                if (Common.UKEY.equalsIgnoreCase("")) {
                    // An empty stored device key means the device was never registered, so
                    // registration runs first and the binding request is sent later from message
                    // 300.
                    if (DeviceManager.getDeviceKey().equalsIgnoreCase("")) {
                        device_reg();
                        return;
                    } else {
                        Common.UID=DeviceManager.getDeviceId();

                        //将UID字符串颠倒
                        {
                            // Reverses the uid character by character, for example "abc123"
                            // becomes "321cba"; the receiver applies the same reversal after
                            // registration.
                            StringBuffer temp = new StringBuffer();

                            for (int i = Common.UID.length() - 1; i >= 0; i--) {
                                temp.append(Common.UID.charAt(i));
                            }
                            Common.UID = temp.toString();
                        }
                        Common.UKEY=DeviceManager.getDeviceKey();
                        NetDiskLog.i(TAG, "already get device uid");
                    }
                }
                Request request=RequestFactory.build(Common.REQ_BINDING);
                Account account= AccountUtils.getCurrentAccount(this);
                // With no current account the button stays enabled and nothing is sent.
                if (account!=null) {
                    request.addPostParameter("username",account.name);

                    // Disabled until taskCompleted or taskFailed re-enables it, which prevents a
                    // second request while one is pending.
                    btn_bind.setEnabled(false);
                    TransportOperator.getInstance().sendRequest(this,request, AccountUtils.getBduss(),this,0);
                }
            }
        } else {
            if (view.getId() == R.id.btn_enter) {
                Common.APP_STATE_RESULT = true;
                finish();
            }
        }

    }


    /**
     * Receives the registration result broadcast; it runs on the main thread and wakes the waiting
     * registration thread.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        public boolean b_reg = false;

        public void onReceive(final Context paramContext, final Intent paramIntent) {
            // A missing "success" extra counts as failure.
            reg_ret=paramIntent.getBooleanExtra("success", false);
            NetDiskLog.i(TAG, "get broadcast " + reg_ret);
            if (reg_ret) {
                Common.UID= DeviceManager.getDeviceId();

                //将UID字符串颠倒
                {
                    StringBuffer temp = new StringBuffer();

                    for (int i = Common.UID.length() - 1; i >= 0; i--) {
                        temp.append(Common.UID.charAt(i));
                    }
                    Common.UID = temp.toString();
                }
                Common.UKEY=DeviceManager.getDeviceKey();
                NetDiskLog.i(TAG, "get ukey");
                if (Common.UKEY.equalsIgnoreCase("")) {
                    // Registration reported success but no key could be read, so it is treated as
                    // failed and message 300 will show the failure toast.
                    reg_ret=false;                                                                        // 这里有问题，若reg真的成功，重新获取key，但是失败了，比较乱=_=|||
                }
            }

            // notify needs the activity's monitor; the waiting thread releases it inside wait, so
            // this block can enter and wake it before the 30-second timeout.
            synchronized (BindActivity.this) {
                BindActivity.this.notify();
            }
        }
    }

    private void device_reg() {
        NetDiskLog.i(TAG,"device reg");
        btn_bind.setEnabled(false);
        view_progress.setVisibility(View.VISIBLE);
        Intent localIntent = new Intent();
        // Asks a registration component to register the device; the reply is expected on the
        // result action filtered below.
        localIntent.setAction("com.baidu.register.action.doregister");
        sendBroadcast(localIntent);


        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.baidu.register.action.result");
        try {
            registerReceiver(receiveBroadCast, localIntentFilter);
        } catch (Exception ex) {
            NetDiskLog.i(TAG, "register failed");
            handler.obtainMessage(300).sendToTarget();
            return;
        }

        // Marked only after a successful registerReceiver, so the cleanup paths never unregister a
        // receiver that was not registered.
        receiveBroadCast.b_reg = true;

        reg_thread=new Thread() {
            public void run() {
                synchronized (BindActivity.this) {
                    try {
                        // Returns either when the receiver calls notify or after 30000 ms; either
                        // way message 300 lets the handler read reg_ret.
                        BindActivity.this.wait(30000);
                        handler.obtainMessage(300).sendToTarget();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        NetDiskLog.e(TAG, ex.getLocalizedMessage());
                    } finally {
                        // Unregisters inside the monitor so this cleanup cannot run at the same
                        // time as the one in onDestroy.
                        if (receiveBroadCast.b_reg) {
                            NetDiskLog.i(TAG, "unreg " + receiveBroadCast);
                            unregisterReceiver(receiveBroadCast);
                            receiveBroadCast.b_reg = false;
                        }
                    }
                }
            }
        };

        reg_thread.start();

    }

    @Override
    public void taskStarted(HttpTask httpTask) {
        NetDiskLog.i(TAG,"bind start");
        // Called when the binding request starts; the progress view is shown here as well because
        // onClick does not show it.
        view_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void taskProgress(HttpTask httpTask, Progress progress) {

    }

    @Override
    public void taskCompleted(HttpTask httpTask, Response response) {
        NetDiskLog.i(TAG,"bind end");
        // Skips all UI work once onDestroy has run.
        if (!b_quit) {
            view_progress.setVisibility(View.INVISIBLE);
            btn_bind.setEnabled(true);
            if (response != null) {
                // A true return means the shared error handling already dealt with the result
                // code, so the switch is skipped.
                if (!AccountUtils.commonErrorHandling(this, response.getResult())) {
                    switch (response.getResult()) {
                        // Codes 0 and -14 are both handled as a successful bind. The first
                        // BindData's total_size, a byte count, is formatted into a readable size.
                        // The enter button then replaces the bind button.
                        case 0:
                        case -14:
                            ArrayList<Object> array = response.get_data();
                            // With an empty data list there is no BindData to show, so only an
                            // error is logged.
                            if (array.size() == 0) {
                                NetDiskLog.e(TAG, "bind return error");
                                break;
                            }
                            BindData bd = (BindData) array.get(0);
                            String toast_str = getString(R.string.bind_toast_success_first);
                            Toast.makeText(this, toast_str, Toast.LENGTH_LONG).show();
                            view_info.setText(getString(R.string.bind_success) + Formatter.formatFileSize(this, bd.total_size));
                            btn_enter.setVisibility(View.VISIBLE);
                            btn_bind.setVisibility(View.GONE);
                            Setting.setBindFlag(this, true);
                            break;
                        // -13 means the device is already bound: my_bind of 1 selects the "bound
                        // by you" toast and any other value selects "bound by others", and in both
                        // cases the bind flag is set and the enter button is shown.
                        case -13:

                            array = response.get_data();
                            if (array.size() == 0) {
                                NetDiskLog.e(TAG, "bind return error");
                                break;
                            }
                            bd = (BindData) array.get(0);
                            if (bd.my_bind == 1) {
                                toast_str = getString(R.string.bind_toast_already_bind_by_you);
                                Toast.makeText(this, toast_str, Toast.LENGTH_LONG).show();
                            } else {
                                toast_str = getString(R.string.bind_toast_already_bind_by_others);
                                Toast.makeText(this, toast_str, Toast.LENGTH_LONG).show();
                            }
                            Setting.setBindFlag(this, true);
                            view_info.setText(getString(R.string.bind_success) + Formatter.formatFileSize(this, bd.total_size));
                            btn_enter.setVisibility(View.VISIBLE);
                            btn_bind.setVisibility(View.GONE);
                            break;
                        // The server reports the device as unregistered; the button is already
                        // re-enabled above, so the user can retry.
                        case -12:
                            Toast.makeText(this, "device not reg", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            // Any other result code shows an alert whose OK button only dismisses
                            // it.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.bind_alert_title)
                                    .setMessage(R.string.bind_alert_message)
                                    .setPositiveButton(R.string.bind_alert_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {


                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void taskFailed(HttpTask httpTask, Throwable e) {
        NetDiskLog.i(TAG,"task failed");
        // The progress view and button are reset without checking b_quit, unlike taskCompleted.
        view_progress.setVisibility(View.INVISIBLE);
        btn_bind.setEnabled(true);
    }

    @Override
    public void taskCancelled(HttpTask httpTask) {

    }

    /**
     * The base-class setup hooks are left empty because onCreate builds the layout and views
     * directly; for that reason getLayoutId returns 0 and initHandler returns null.
     */
    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The title bar callbacks are registered in onCreate but do nothing on this screen.
     */
    @Override
    public void onBackClick() {

    }

    @Override
    public void onSelectAllBtnClick() {

    }

    @Override
    public void onSpinnerListItemClick(int typeId) {

    }


}
