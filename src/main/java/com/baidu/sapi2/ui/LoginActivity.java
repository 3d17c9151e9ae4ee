/*
 * Checks the two fields on the device, then passes them to SapiHelper's login with a callback. The
 * callback only forwards the error number and data to mHandler, so onLoginResult runs on the main
 * thread. A result counts as success only with error number 0, a LoginResponse and a non-empty
 * BDUSS. On success each account field is stored, then the account id, the task list and the push
 * binding are set up, and the screen finishes. Common.APP_STATE_RESULT is set to false on back and
 * to true on success.
 */
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.push.PushManager;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.model.LoginResponse;

/**
 * Sign-in screen: user name and password. On success the account is stored and the screen
 * returns to Navigate with Common.APP_STATE_RESULT set, as BindActivity does.
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    /**
     * Marks a message as a sign-in result: arg1 holds the error number and obj the response.
     */
    private static final int MSG_LOGIN_RESULT = 1;

    private EditText mUsername;
    private EditText mPassword;
    private TextView mErrorText;
    private Button mLogin;

    // The sign-in service may call back on another thread, so its answer is handled here.
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN_RESULT) {
                onLoginResult(msg.arg1, msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mErrorText = (TextView) findViewById(R.id.error_text);
        mLogin = (Button) findViewById(R.id.login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving with back marks the sign-in as not done before the activity closes.
        Common.APP_STATE_RESULT = false;
        super.onBackPressed();
    }

    private void login() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        // Empty fields are rejected before any request is made; the user name is checked first, so
        // when both are empty only its tip is shown.
        if (TextUtils.isEmpty(username)) {
            mErrorText.setText(R.string.username_tip);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mErrorText.setText(R.string.password_tip);
            return;
        }
        mErrorText.setText("");
        // Disabled so another click can't send a second request while one is pending; both the
        // refused path and onLoginResult enable it again.
        mLogin.setEnabled(false);
        // login returns whether the request was sent; the callback does no UI work and packs
        // errorNo into arg1 and data into obj.
        boolean sent = SapiHelper.getInstance().login(new SapiCallBack() {
            @Override
            public void onEvent(int errorNo, Object data) {
                mHandler.obtainMessage(MSG_LOGIN_RESULT, errorNo, 0, data).sendToTarget();
            }
        }, false, username, password, null, null);
        // When login reports that nothing was sent, the button is restored and the failure is
        // shown here.
        if (!sent) {
            mLogin.setEnabled(true);
            mErrorText.setText(R.string.alert_login_fail);
        }
    }

    private void onLoginResult(int errorNo, Object data) {
        NetDiskLog.d(TAG, "login result " + errorNo);
        mLogin.setEnabled(true);
        // A zero error number is not enough on its own: for example, errorNo 0 with null data, or
        // with an empty mBduss, still shows the failure text.
        if (errorNo != 0 || !(data instanceof LoginResponse) || TextUtils.isEmpty(((LoginResponse) data).mBduss)) {
            mErrorText.setText(R.string.alert_login_fail);
            return;
        }
        LoginResponse r = (LoginResponse) data;
        AccountUtils.setUsername(r.mUsername);
        AccountUtils.setUid(r.mUid);
        AccountUtils.setEmail(r.mEmail);
        // mWeakPass is an int and is stored as its decimal string, so 1 becomes "1".
        AccountUtils.setWeakpas(String.valueOf(r.mWeakPass));
        AccountUtils.setPtoken(r.mPtoken);
        AccountUtils.setStoken(r.mStoken);
        AccountUtils.setAuth(r.mAuth);
        // Only MyAccount.setBduss writes the account to disk, so it comes last.
        AccountUtils.setBduss(r.mBduss);
        // The user's Wi-Fi-only and photo backup switches start stored as off.
        Setting.initWifiOnlyAndAlbumBackup();
        // Runs only after the BDUSS and user name are stored; its result becomes the app-wide
        // account id.
        Common.ACCOUNT_ID = AccountUtils.ensureAccount(this);
        // Tasks are reloaded for the user name just stored, which is read back through
        // AccountUtils.
        TaskManager.getInstance(this).reloadTaskFromDB(AccountUtils.getUsername());
        PushManager.bind(getApplicationContext(), r.mBduss);
        // Sign-out takes the contacts sync permission away; signing in gives it back.
        PimPemission.setPimPemission(true);

        Common.APP_STATE_RESULT = true;
        finish();
    }
}
