/*
 * Holds the signed-in user's session in static fields mirrored into the shared MyAccount object,
 * and ties it to the Android AccountManager and the task database. accountInit must run before the
 * other methods, since it is the only place myAccount is set and many methods dereference it.
 * Setters write both the static field and MyAccount. For errno -6, commonErrorHandling goes
 * through resetAccountInfo, which calls clearData and invalidateAccount before revoking the old
 * token with AccountManager. ensureAccount maps the user to a row id in the account table through
 * getAccountIdByUid or getAccountIdByName.
 */
package com.baidu.netdisk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.handler.TaskDBHandler;
import com.baidu.netdisk.ui.PublicTestActivity;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.MyAccount;

import java.io.IOException;
import java.util.HashMap;

public class AccountUtils {
    private static final String TAG = "NetDisk";

    public static final String AUTH_TOKEN_TYPE = "BDUSS";
    public static final String CHUNLEI_ACCOUNT_TYPE = "com.baidu";

    /**
     * Name of the private SharedPreferences file whose account_name and account_bduss keys
     * invalidateAccount clears.
     */
    private static String PREFS_FILE = "settings";
    private static String mBduss;
    private static String mUsername;
    private static String mUid;
    /**
     * Guards the blocking token fetch so that concurrent callers of getAuthTokenBlock write mBduss
     * one at a time.
     */
    private static Object mAccountLock = new Object();
    /**
     * Read once when the class loads; it decides whether isLogin checks the system AccountManager
     * or the token held in MyAccount.
     */
    private static boolean isYiPlat = DeviceManager.isYiDevice();

    private static MyAccount myAccount;
    /**
     * Activity saved by commonErrorHandling for the expiry dialog's click listener, which uses it
     * and then sets it back to null.
     */
    private static Context context;

    /**
     * Expiry dialogs keyed by activity class name, so a screen does not stack a second one while
     * one is showing; the entry is removed when its OK button is pressed.
     */
    private static HashMap<String, Dialog> dlgs = new HashMap<String, Dialog>();

    /**
     * Loads the token, username and uid from the application-wide MyAccount; the context argument
     * is only checked for null, because the instance comes from NetDiskApplication.
     */
    public static void accountInit(Context context) {
        if (context != null) {
            myAccount = MyAccount.getInstance(NetDiskApplication.getInstance());
            mBduss = myAccount.getBduss();
            mUsername = myAccount.getUsername();
            mUid = myAccount.getUid();
        }
    }

    /**
     * On the Yi platform, login means a com.baidu account with a non-empty name exists; as a side
     * effect that name is copied into MyAccount and the task-database id goes into
     * Common.ACCOUNT_ID. Elsewhere, login means MyAccount holds a non-empty BDUSS.
     */
    public static boolean isLogin(Context context) {
        boolean isLogin = false;
        if (isYiPlat) {
            final AccountManager manager = AccountManager.get(context);
            final Account accounts[] = manager.getAccountsByType(CHUNLEI_ACCOUNT_TYPE);
            if (accounts != null && accounts.length > 0 && accounts[0] != null
                    && accounts[0].name != null && accounts[0].name.length() > 0) {
                myAccount.setUsername(accounts[0].name);
                Common.ACCOUNT_ID = ensureAccount(context);
                isLogin = true;
            }
            NetDiskLog.v(TAG, "account=");
        } else {
            isLogin = (myAccount.getBduss() != null && !myAccount.getBduss().equals("")) ? true : false;
            NetDiskLog.v(TAG, "isLogin=" + isLogin);
        }
        return isLogin;
    }

    /**
     * Asks AccountManager to add a com.baidu account for the BDUSS token type; the callback
     * receives the result Bundle.
     */
    public static void addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
        AccountManager mAccountMgr = AccountManager.get(activity);
        mAccountMgr.addAccount(CHUNLEI_ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, activity,
                callback, null);
    }

    /**
     * Returns the first com.baidu account, or null when none exists.
     */
    public static Account getCurrentAccount(Context context) {
        final AccountManager manager = AccountManager.get(context);
        final Account accounts[] = manager.getAccountsByType(CHUNLEI_ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * True only when the cached mBduss is non-null and non-empty; AccountManager is not consulted.
     */
    public static boolean hasToken(Context context) {
        return !"".equals(mBduss) && mBduss != null;
    }

    public static void getAuthToken(Context context, Handler handler) {
    }

    /**
     * Fetches the BDUSS token of the first com.baidu account synchronously, blocking the calling
     * thread, and stores it through setBduss. Returns false when no account exists or the fetch
     * throws; in those cases mBduss keeps its previous value.
     */
    public static boolean getAuthTokenBlock(Context context) {
        boolean isGet = false;
        final AccountManager manager = AccountManager.get(context);
        final Account accounts[] = manager.getAccountsByType(CHUNLEI_ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            NetDiskLog.i(TAG, "getAuthTokenBlock ********************************");
            try {
                synchronized (mAccountLock) {
                    setBduss(AccountManager.get(context).blockingGetAuthToken(accounts[0],
                            AUTH_TOKEN_TYPE, false));
                }
                isGet = true;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            NetDiskLog.i(TAG, "token = " + (mBduss == null ? null : "***"));
        } else {
            NetDiskLog.e(TAG, "no account");
            isGet = false;
        }
        return isGet;
    }

    /**
     * Asynchronous variant: the result reaches the callback, and passing the activity lets
     * AccountManager show its own prompt if one is needed. Nothing is stored here, so any update
     * of mBduss has to happen in the callback.
     */
    public static void getAuthToken(Activity act, AccountManagerCallback<Bundle> callback) {
        final AccountManager manager = AccountManager.get(act);
        final Account accounts[] = manager.getAccountsByType(CHUNLEI_ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            try {
                AccountManager.get(act).getAuthToken(accounts[0], AUTH_TOKEN_TYPE, null, act,
                        callback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NetDiskLog.e(TAG, "no account");
        }
    }

    /**
     * Returns true when the errno was handled here. -25 (not a public-test user) opens the public
     * test screen. -6 clears the session and prompts for a new login. Any other errno resets the
     * expiry counter and returns false.
     */
    public static boolean commonErrorHandling(Activity fromActivity, int errno) {
        NetDiskLog.d(TAG, "commonErrorHandling(), errno=" + errno + ", fromActivity="
                + fromActivity);
        boolean ret = false;
        switch (errno) {
            case -25:
                NetDiskLog.v(TAG, "Common.result_not_test_user:-25");
                fromActivity.startActivity(new Intent(fromActivity, PublicTestActivity.class));
                ret = true;
                break;
            case -6:
                // Clears the session first, so the token is already gone even when no dialog is
                // shown below.
                resetAccountInfo(fromActivity);
                context = fromActivity;
                final ComponentName compName = fromActivity.getComponentName();
                final String className = compName.getClassName();
                Dialog dlg = dlgs.get(className);
                // A finishing activity, or one already showing its expiry dialog, gets no new
                // dialog; the errno still counts as handled.
                if (fromActivity.isFinishing() || (dlg != null && dlg.isShowing())) {
                    ret = true;
                    break;
                }
                // On OK, sets the app state, increments account_expire_count, saves the
                // now-cleared token to Setting, returns to the login flow and drops this screen's
                // dialog entry.
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Common.APP_STATE = 6;
                        Common.account_expire_count++;
                        NetDiskLog.v("token_debug", "at AccountUtils token = " + (mBduss == null ? null : "***"));
                        Setting.setToken(context, mBduss);
                        NetDiskLog.i(TAG, "Common.APP_STATE_RESULT = " + Common.APP_STATE_RESULT);
                        ActivityStackHelper.backToLogin(AccountUtils.context);
                        AccountUtils.context = null;
                        dlgs.remove(className);
                    }
                };
                // Only the first -6 since the counter was last reset shows a dialog. For example,
                // count 0 shows it and pressing OK makes the count 1; a later -6 then only clears
                // the session and returns true, until some other errno sets the count back to 0.
                if (Common.account_expire_count == 0) {
                    dlg = new AlertDialog.Builder(fromActivity)
                            .setTitle(R.string.account_expire_title)
                            .setMessage(R.string.account_expire_text)
                            .setPositiveButton(R.string.ok, click).create();
                    dlg.show();
                    dlgs.put(className, dlg);
                }
                ret = true;
                break;
            default:
                // Re-arms the expiry dialog for the next -6.
                Common.account_expire_count = 0;
                break;
        }
        return ret;
    }

    /**
     * Clears the counters and the local session, then revokes the old token in AccountManager; any
     * exception is logged and swallowed.
     */
    public static void resetAccountInfo(Context context) {
        try {
            clearData();
            NetDiskLog.d("token_debug", "commonErrorHandling() invalidate old token=" + (mBduss == null ? null : "***"));

            // Saved before invalidateAccount sets mBduss to null; otherwise invalidateAuthToken
            // would receive null instead of the token to revoke.
            String oldBduss = mBduss;
            invalidateAccount(context);
            NetDiskLog.i(TAG, "invalidateAuthToken = " + (oldBduss == null ? null : "***"));
            AccountManager.get(context).invalidateAuthToken(CHUNLEI_ACCOUNT_TYPE, oldBduss);

            NetDiskLog.v("token_debug", "in AccountUtils resetAccountInfo");
        } catch (Exception e) {
            NetDiskLog.e(TAG, "resetAccountInfo error:" + e.toString());
        }
    }

    /**
     * Resets the in-memory upload, download and backup result counters and their task-id
     * collections, and sets APP_STATE_RESULT to false; the token itself is left alone.
     */
    public static void clearData() {
        NetDiskLog.v("token_debug", "in AccountUtils clearData token = null");
        Common.APP_STATE_RESULT = false;

        Common.icon_upload_success_count = 0;
        Common.icon_upload_failed_count = 0;
        Common.icon_download_success_count = 0;
        Common.icon_download_failed_count = 0;
        Common.icon_backup_success_count = 0;
        Common.icon_backup_failed_count = 0;

        Common.icon_upload_success_task_id.clear();
        Common.icon_upload_failed_task_id.clear();
        Common.icon_download_success_task_id.clear();
        Common.icon_download_failed_task_id.clear();
        Common.icon_backup_success_task_id.clear();
        Common.icon_backup_failed_task_id.clear();
    }

    /**
     * Returns the account table's row id for the current user and creates the row when the lookup
     * finds none. The result is -1 when there is neither a uid nor a username. With a uid, a row
     * keyed by the username is rewritten to the uid when isUidMatchUName holds, and otherwise a
     * new uid row is inserted. Without a uid, the username itself is the key.
     */
    public static int ensureAccount(Context context) {
        int result = -1;
        if (!TextUtils.isEmpty(getUid())) {
            result = getAccountIdByUid(context, getUid());
            if (result == -1) {
                if (isUidMatchUName(getUid(), getUsername()))
                {
                    ContentValues cv = new ContentValues();
                    cv.put("account", getUid());
                    result = TaskDBHandler.getInstance(context).update("account", cv,
                            "account=?", new String[] {
                                String.valueOf(getUsername())
                            });
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("account", getUid());
                    // insert returns a long row id, which is narrowed to int here.
                    result = (int) TaskDBHandler.getInstance(context).insert("account", null, cv);
                }
            }
        } else if (!TextUtils.isEmpty(getUsername())) {
            result = getAccountIdByName(context, getUsername());
            NetDiskLog.v(TAG, "result=" + result);
            if (result == -1) {
                ContentValues cv = new ContentValues();
                cv.put("account", getUsername());
                result = (int) TaskDBHandler.getInstance(context).insert("account", null, cv);
            }
        } else {
            NetDiskLog.e(TAG, "username is null");
        }
        NetDiskLog.v(TAG, "finally result=" + result);
        return result;
    }

    /**
     * Looks up the _id of the first row whose account column equals accountName. The result is -1
     * for a null name, a null cursor or no match. The cursor is closed in finally even if reading
     * it fails.
     */
    public static int getAccountIdByName(Context context, String accountName) {
        int id = -1;
        if (accountName == null) {
            id = -1;
        } else {
            Cursor c = TaskDBHandler.getInstance(context).query("account", new String[] {
                        "_id"
                    },
                    "account=?", new String[] {
                        accountName
                    },
                    null,
                    null,
                    null);

            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            id = c.getInt(0);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
        return id;
    }

    /**
     * Same query as getAccountIdByName, because uids and usernames are stored in the same account
     * column.
     */
    public static int getAccountIdByUid(Context context, String uid) {
        int id = -1;
        if (uid == null) {
            id = -1;
        } else {
            Cursor c = TaskDBHandler.getInstance(context).query("account", new String[] {
                        "_id"
                    },
                    "account=?", new String[] {
                        uid
                    },
                    null,
                    null,
                    null);

            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            id = c.getInt(0);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
        return id;
    }

    /**
     * Wipes the cached token and username and blanks MyAccount's username, uid, phone, email,
     * tokens and other credential fields. The stored name and token in preferences are cleared
     * only when a name is stored. Returns true in every case.
     */
    public static boolean invalidateAccount(Context mContext) {
        NetDiskLog.d(TAG, "inval account" + mUsername);
        mBduss = null;
        mUsername = null;
        myAccount.setUsername("");
        myAccount.setUid("");
        myAccount.setPhoneNum("");
        myAccount.setEmail("");
        myAccount.setpToken("");
        myAccount.setStoken("");
        myAccount.setmAuth("");
        myAccount.setWeakPass("");
        myAccount.setBduss("");

        SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (settings.getString("account_name", null) != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("account_name", null);
            editor.putString("account_bduss", null);
            editor.commit();
        }
        NetDiskLog.v(TAG, "myUserName = " + UtilConfig.getString("account_name"));
        return true;
    }

    /**
     * Returns the static cache, which setBduss, getAuthTokenBlock and invalidateAccount update; it
     * is not re-read from MyAccount.
     */
    public static String getBduss() {
        return mBduss;
    }

    /**
     * Writes both the static copy and MyAccount so the two stay in step.
     */
    public static void setBduss(String bduss) {
        mBduss = bduss;
        myAccount.setBduss(bduss);
    }

    /**
     * Reads MyAccount directly, unlike getBduss, so it reflects a username set by isLogin.
     */
    public static String getUsername() {
        return myAccount.getUsername();
    }

    public static void setUsername(String username) {
        mUsername = username;
        myAccount.setUsername(mUsername);
    }

    private static String phone;

    /**
     * getPhoneNum returns this field rather than MyAccount, so it stays null until it is set in
     * this process.
     */
    public static void setPhoneNum(String phoneNum) {
        phone = phoneNum;
        myAccount.setPhoneNum(phoneNum);
    }

    public static String getPhoneNum() {
        return phone;
    }

    public static void setUid(String uid) {
        mUid = uid;
        myAccount.setUid(mUid);
    }

    public static String getUid() {
        return "";
    }

    public static String getAuth() {
        return auth;
    }

    private static String auth;

    public static void setAuth(String mAuth) {
        auth = mAuth;
        myAccount.setmAuth(auth);;
    }

    private static String weakpas;

    public static String getWeakpas() {
        return weakpas;
    }

    public static void setWeakpas(String mWeakpas) {
        weakpas = mWeakpas;
        myAccount.setWeakPass(weakpas);
    }

    private static String ptoken;

    public static String getPtoken() {
        return ptoken;
    }

    public static void setPtoken(String mPtoken) {
        ptoken = mPtoken;
        myAccount.setpToken(ptoken);
    }

    private static String stoken;

    public static String getStoken() {
        return stoken;
    }

    public static void setStoken(String mStoken) {
        stoken = mStoken;
        myAccount.setStoken(stoken);
    }

    private static String email;

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String mEmail) {
        email = mEmail;
        myAccount.setEmail(email);
    }

    /**
     * Case-insensitive check that both values equal the cached mUid and mUsername; false if either
     * argument or cached value is null.
     */
    public static boolean isUidMatchUName(String uid, String username) {
        return uid != null && username != null
                && uid.equalsIgnoreCase(mUid) && username.equalsIgnoreCase(mUsername);
    }

}
