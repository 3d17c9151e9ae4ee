/*
 * Lets the user pick or type recipients (phone numbers or email addresses, chosen by the pick_type
 * extra) and sends them a share of the files passed in the launching intent, along with a random
 * password shown in the message preview. Typed text goes into the AddressBox. Contacts picked
 * through the system picker come back to onActivityResult, which posts [address, name] pairs to
 * recipientHandler, either directly or through LoadRecipeintsAsyncTask. Pressing send runs onSend,
 * which collects the box's addresses, builds one request and hands it to TransportAgent with this
 * activity as TaskListener, so taskStarted, taskCompleted and taskFailed drive the progress dialog
 * and the result. share_kind, mPwdString and the single mProgressDialog slot are shared across all
 * of these steps.
 */
package com.baidu.netdisk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ResponseData;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.ui.manager.AddmanListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;
import com.yi.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the TaskListener for its own share request and as the listener for the title bar and the
 * AddressBox line-add callbacks, so every outside callback lands on this one instance.
 */
public class ContactsPickActivity extends BaseActivity implements TaskListener,
    FilePickActivityTitleManager.OnFilePickActivityTitleListener,
    AddmanListener {

    private static final String TAG = "ContactsPickActivity";

    private static final String SIN_PICK_ACTION = "com.android.contacts.action.PICK";

    /**
     * Default picker action for the intent built in onButtonPickContacts; it is kept only when
     * DeviceManager.isYiDevice() is true, otherwise the intent is replaced with ACTION_PICK.
     */
    private static final String MUL_PICK_ACTION = "com.android.contacts.action.MUL_PICK";

    /**
     * Extra key read on the isYiDevice path of onActivityResult, where the picker returns an array
     * of contact URIs instead of a single data URI.
     */
    private static final String PICKED_CONTACT_URIS = "com.android.contacts.extra.PICKED_CONTACT_URIS";

    /**
     * Intent extra key holding PICK_BY_MMS or PICK_BY_EMAIL; when it is absent, onCreate falls
     * back to PICK_BY_MMS.
     */
    public static final String ExtraName = "pick_type";

    /**
     * The two pick kinds double as request codes for startActivityForResult, and the non-Yi path
     * of onActivityResult copies requestCode back into share_kind.
     */
    public static final int PICK_BY_MMS = 0;

    public static final int PICK_BY_EMAIL = 1;

    /**
     * Dialog ids for onCreateDialog; the partial-failure id reads failList, so failList must hold
     * ResponseData entries before that id is requested.
     */
    private static final int DIALOG_ALL_FAILED = 0;

    private static final int DIALOG_PARTIAL_FAILED = 1;

    /**
     * Server error numbers compared in taskCompleted against the errno parsed from the raw
     * response body, after AccountUtils.commonErrorHandling has declined to handle it.
     */
    private static final int ERROR_CODE_UID_FOBBIDEN = -1;

    private static final int ERROR_CODE_UID_INVALID = -2;

    private static final int ERROR_CODE_FSID_NOT_EXIST = -3;

    private static final int ERROR_CODE_MMS_LIMIT = -14;

    private static final int ERROR_CODE_EMAIL_LIMIT = -15;

    private static final int ERROR_CODE_WRONG_PARAMS = 2;

    private static final int ERROR_CODE_BIND_ERROR = -21;

    /**
     * In email mode, the add-from-contacts button is hidden when NetDiskUtils.VERSION is below
     * this value.
     */
    private static final int CONTACT_EMAIL_PICK_LEAST_VERSION = 14;

    /**
     * shareFiles comes from the "share_file" extra and is sent in list order; persons is rebuilt
     * from the AddressBox on every send.
     */
    private ArrayList<String> shareFiles, persons;

    /**
     * Parallel to shareFiles, from the "share_file_is_dir" extra; it feeds the list adapter, and
     * it must be non-empty before a request is built.
     */
    private boolean[] shareFilesIsDir;

    /**
     * PICK_BY_MMS or PICK_BY_EMAIL; read by onSend, by the background loader and by
     * recipientHandler to choose how addresses are validated and sent.
     */
    private int share_kind;

    private TextView mMessageTitleTextView;

    private TextView mMessageContentShareTitle;

    private TextWatcher watcher;

    private Context mContext;

    /**
     * Hint text for the current mode; it is shown only while the input is empty and the box holds
     * no recipient buttons.
     */
    private String mhint = "";

    private AddressBox mAddressBox;

    private TextView mWrongAddressTips;

    private Button mButton;

    private Button sendBtn;

    private View mView;

    private ProgressBar mProgressBar;

    /**
     * Generated once in onCreate; the same string is shown in the message preview and posted as
     * "pwd", so the preview and the request always match.
     */
    private String mPwdString = null;

    private FilePickActivityTitleManager mTitleManager;

    /**
     * One slot shared by the loading-recipients dialog and the sending dialog; each showDialog
     * call replaces the reference, so dismissDialog reaches only the latest one.
     */
    private ProgressDialog mProgressDialog;

    private Toast mToast;

    private ArrayList<Object> failList;

    /**
     * Registered with ActivityStackHelper in onCreate and unregistered in onDestroy; what 200 or
     * 201 closes this activity, and every other value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            NetDiskLog.i(TAG, "contact pick msg id " + msg.what);
            switch (msg.what) {
                case 200:
                case 201:
                    finish();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_pick);
        mContext = getApplicationContext();
        // Only onTextChanged acts: each edit recomputes whether the mode hint should be shown.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int before, int after) {
                /*
                 * not used in this case
                 */

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                checkAndUpdateRiceRightButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                /*
                 * not used in this case
                 */
            }
        };
        mAddressBox = (AddressBox) findViewById(R.id.address_box);
        // Gives the box mHandler, so the what 5 and what 6 messages it may post are handled by
        // mHandler below.
        mAddressBox.resetActivityHandle(mHandler);
        mAddressBox.resetAddressBoxType(AddressBox.AddressBoxType.TO);
        mAddressBox.addTextChangedListener(watcher);
        mAddressBox.setOnFocusChangeListener(null);
        mAddressBox.setState(0);
        mButton = (Button) findViewById(R.id.add_from_contacts);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPickContacts();
            }
        });
        sendBtn = (Button) findViewById(R.id.send_share);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSend(v);
            }
        });
        if (mTitleManager == null) {
            mTitleManager = new FilePickActivityTitleManager(this);
        }
        Bundle bundle = getIntent().getExtras();
        shareFiles = bundle.getStringArrayList("share_file");
        shareFilesIsDir = bundle
                .getBooleanArray("share_file_is_dir");
        String userNameString = AccountUtils.getUsername();
        mMessageTitleTextView = (TextView)findViewById(R.id.message_content_title);
        String messageTitle = getResources().getString(
            R.string.message_content_share_title, userNameString);
        mMessageContentShareTitle = (TextView)findViewById(R.id.message_content_share_title);
        mMessageContentShareTitle.setText(messageTitle);
        TextView messagePwdText = (TextView)findViewById(R.id.message_pwd_text);
        // The password is drawn before the mode switch and is never regenerated, even if
        // share_kind later changes in onActivityResult.
        mPwdString = NetDiskUtils.getRandomString();
        String messagePwd = getResources().getString(
            R.string.message_content_file_pwd, mPwdString);
        messagePwdText.setText(messagePwd);
        NetDiskLog.d(TAG, "share files:" + shareFiles);
        NetDiskLog.d(TAG, "share files is dir:" + shareFilesIsDir);
        TextView shareTitle = (TextView) findViewById(R.id.share_title_text);
        share_kind = getIntent().getIntExtra(ExtraName, PICK_BY_MMS);
        ListView shareFileListView = (ListView) findViewById(R.id.share_file_list);
        ShareFileListAdapter shareFileListAdapter = new ShareFileListAdapter(
                this, shareFiles, shareFilesIsDir);
        shareFileListView.setAdapter(shareFileListAdapter);
        mWrongAddressTips = (TextView) findViewById(R.id.message_address_wrong_tips);
        // MMS mode shows the free-message title and a numeric keyboard. Email mode hides that
        // title and uses an email keyboard, and on older versions it also hides the contacts
        // button. Any other value leaves the layout defaults.
        switch (share_kind) {
            case PICK_BY_MMS:
                shareTitle.setVisibility(View.VISIBLE);
                shareTitle.setText(R.string.message_title_mms_free);
                mMessageTitleTextView.setText(R.string.message_content_mms_title);
                mTitleManager.setAlbumText(R.string.share_mms);
                mhint = getResources().getString(R.string.add_number);
                mAddressBox.setHint(mhint);
                mAddressBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case PICK_BY_EMAIL:
                shareTitle.setVisibility(View.GONE);
                mMessageTitleTextView.setText(R.string.message_content_email_title);
                mTitleManager.setAlbumText(R.string.share_email);
                mhint = getResources().getString(R.string.add_email);
                mAddressBox.setHint(mhint);
                mAddressBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                if (NetDiskUtils.VERSION < CONTACT_EMAIL_PICK_LEAST_VERSION) {
                    mButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
        // Set after the switch so the box learns the same kind that chose its hint and input type.
        mAddressBox.setType(share_kind);
        ActivityStackHelper.reg(handler);
    }

    /**
     * These BaseActivity hooks are left empty, and all setup happens in onCreate instead.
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
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the launching intent, not only on the first start.
        NetDiskUtils.dealLoginShareDialog(this, getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the reg call in onCreate, so the finishing handler stops receiving messages
        // once the activity is gone.
        ActivityStackHelper.unreg(handler);
    }

    /**
     * Uses share_kind both to pick the contact data type and as the request code. On non-Yi
     * devices the intent becomes ACTION_PICK on the contacts URI, typed as phone or email rows, so
     * a single data URI comes back. A missing picker only shows a toast, and any other share_kind
     * launches nothing.
     */
    public void onButtonPickContacts() {

        Intent intent = new Intent();

        intent.setAction(MUL_PICK_ACTION);

        switch (share_kind) {
            case PICK_BY_MMS:

                if (!DeviceManager.isYiDevice()) {
                    intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                }

                try {

                    startActivityForResult(intent, PICK_BY_MMS);
                } catch (ActivityNotFoundException e) {
                    // failed to pick from contacts
                    ToastHelper.showToast(mContext, R.string.toast_choose_contacts_failed);
                }
                break;
            case PICK_BY_EMAIL:

                if (!DeviceManager.isYiDevice()) {
                    intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                }

                try {
                    startActivityForResult(intent, PICK_BY_EMAIL);
                } catch (ActivityNotFoundException e) {
                    // failed to pick from contacts
                    ToastHelper.showToast(mContext, R.string.toast_choose_contacts_failed);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Merges the accepted recipients with the text still being typed. The pending text is appended
     * to persons only if it is a valid address and, in MMS mode, at most 17 characters long. For
     * example, an 11-digit number is kept, while an 18-character entry sets mIsCurrentAddressValid
     * to false and is left out.
     */
    private void onSend(View v) {
        if (-1 != share_kind) {
            persons = mAddressBox.getRawTextList();
            String last = mAddressBox.getLastAddress();
            if (AddressBox.isValidAddress(share_kind, last) && !((share_kind == PICK_BY_MMS) && (last.length() > 17))) {
                mAddressBox.mIsCurrentAddressValid = true;
                persons.add(last);
            } else {
                mAddressBox.mIsCurrentAddressValid = false;
            }

            // Any non-empty pending text becomes a button and the input is cleared, even when it
            // was rejected above; only the validity flag records the rejection.
            if (!(last == null || last.equals(""))) {
                mAddressBox.mInput.setText("");
                mAddressBox.addButton(last, last);
                mAddressBox.setState(2);
                mAddressBox.resetSelectedButton();
            }

            // The toast does not return early; the empty list simply fails the size check below,
            // so no request is sent.
            if (persons == null || persons.size() == 0) {
                ToastHelper.showToast(mContext, R.string.message_input_receiver_is_empty);
            }
            NetDiskLog.d(TAG, "persons:" + persons);

            // A request is built only when files, dir flags and persons are all non-null and
            // non-empty and the box's isAllAddressInvalid() check returns true.
            if ((shareFiles != null) && (persons != null)
                    && (shareFilesIsDir != null) && (shareFiles.size() != 0)
                    && (persons.size() != 0) && (shareFilesIsDir.length != 0)
                    && mAddressBox.isAllAddressInvalid()) {
                mAddressBox.hideSoftInput();
                Request request = RequestFactory
                        .build(9);

                // MMS sends schannel "3" with each number passed through
                // AddressBox.getRegulationPhoneNum, and email sends schannel "2" with the raw
                // addresses. Each receiver list is closed with add_receiver_end after its loop.
                if (share_kind == PICK_BY_MMS) {
                    request.addPostParameter("schannel", "3");
                    Iterator<String> it = persons.iterator();
                    while (it.hasNext()) {
                        String person = it.next();
                        NetDiskLog.v(TAG, "person=" + person);
                        request.add_receiver(AddressBox
                                .getRegulationPhoneNum(person));
                    }
                    request.add_receiver_end();
                } else if (share_kind == PICK_BY_EMAIL) {
                    request.addPostParameter("schannel", "2");
                    Iterator<String> it = persons.iterator();
                    while (it.hasNext()) {
                        String person = it.next();
                        NetDiskLog.v(TAG, "person=" + person);
                        request.add_receiver(person);
                    }
                    request.add_receiver_end();
                }

                // Files are added in the order given by the intent and then closed with
                // add_share_file_end; the password from onCreate is posted alongside them.
                int s_size = shareFiles.size();
                for (int i = 0; i < s_size; i++) {
                    NetDiskLog.v(TAG, "shareFiles=" + shareFiles.get(i));
                    request.add_share_file(shareFiles.get(i));
                }
                request.add_share_file_end();
                request.addPostParameter("pwd", mPwdString);

                // Passes this activity both as the context and as the TaskListener, so the outcome
                // arrives in taskStarted, taskCompleted or taskFailed below.
                TransportOperator.getInstance().sendRequest(this, request,
                        AccountUtils.getBduss(), this,
                        1);
            }
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space in the layout, so showing or hiding it does
     * not shift the views around it.
     */
    private void showWrongAddressTips(boolean isWrong) {
        if (isWrong) {
            mWrongAddressTips.setVisibility(View.VISIBLE);
        } else {
            mWrongAddressTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            mAddressBox.setState(0);
        } else if (resultCode == RESULT_OK) {
            if (DeviceManager.isYiDevice()) {
                Parcelable[] pickedUris = data.getParcelableArrayExtra(PICKED_CONTACT_URIS);
                new LoadRecipeintsAsyncTask().execute(pickedUris);
            } else {

                // Restores the mode from the request code that onButtonPickContacts used.
                share_kind = requestCode;
                Uri uri = data.getData();
                if (uri != null) {
                    // Phone.NUMBER and Phone.DISPLAY_NAME are the platform's "data1" and
                    // "display_name" columns, which email data rows also carry, so this read
                    // serves both modes. getColumnIndexOrThrow throws if a column is missing.
                    Cursor c = managedQuery(uri, null, null, null, null);
                    if (c.moveToFirst()) {
                        String[] result = new String[]{
                                c.getString(c
                                        .getColumnIndexOrThrow(Phone.NUMBER)),
                                c.getString(c
                                        .getColumnIndexOrThrow(Phone.DISPLAY_NAME))
                        };

                        // obtainMessage leaves arg1 at 0, which equals LOAD_ONLY_RECIPIENT, so
                        // recipientHandler brackets this single recipient with both begin and end.
                        Message msg = recipientHandler
                                .obtainMessage(0);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                } else {
                    // Fallback when the picker returns extras instead of a URI: it scans for
                    // "data1" (address) and "display_name". The name defaults to the address, and
                    // nothing is posted if no address is found.
                    Bundle b = data.getExtras();
                    String tempkey = null;
                    Set<String> set = b.keySet();
                    Iterator<String> iterator = set.iterator();
                    String result[] = new String[2];
                    while (iterator.hasNext()) {
                        tempkey = iterator.next();
                        if ("data1".equals(tempkey)) {
                            result[0] = data.getStringExtra(tempkey);
                            NetDiskLog.d(TAG, "key = " + tempkey + " data = " + result[0]);
                        }
                        if ("display_name".equals(tempkey)) {
                            result[1] = data.getStringExtra(tempkey);
                            NetDiskLog.d(TAG, "key = " + tempkey + " data = " + result[1]);
                        }
                    }
                    if (result[0] != null && result[1] == null) {
                        result[1] = result[0];
                    }
                    if (result[0] != null && result[1] != null) {
                        Message msg = recipientHandler
                                .obtainMessage(0);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }
            }
        }

    }

    /**
     * Position tags carried in arg1 so that AddressBox.beginAddRecipients and endAddRecipients run
     * exactly once around each batch of buttons.
     */
    private static final int LOAD_ONLY_RECIPIENT = 0,
            LOAD_RECIPIENTS_FIRST = 1,
            LOAD_RECIPIENTS_OTHER = 2,
            LOAD_RECIPIENTS_LAST = 3;

    /**
     * Queries each picked URI off the main thread, drops URIs that yield no row, then posts one
     * message per result with a position tag. A loading dialog is shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    class LoadRecipeintsAsyncTask extends AsyncTask<Parcelable, Void, Void> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Parcelable... uris) {
            ArrayList<String[]> results = new ArrayList<String[]>();
            for (Parcelable param : uris) {
                NetDiskLog.i(TAG, "LoadRecipeintsAsyncTask " + (Uri) param);
                Uri uri = (Uri) param;
                String[] result = getRecipientInfo(ContactsPickActivity.this, uri, share_kind);
                if (result != null) {
                    NetDiskLog.i(TAG, "LoadRecipeintsAsyncTask " + result[0] + " " + result[1]);
                    results.add(result);
                } else {
                    NetDiskLog.i(TAG, "LoadRecipeintsAsyncTask Null");
                }
            }
            int size = results.size();
            int idx = 0;
            // For example, 3 results are tagged FIRST, OTHER and LAST, and 1 result is tagged
            // ONLY. With 0 results no message is posted, so begin and end are never called.
            for (String[] result : results) {
                    Message msg = recipientHandler.obtainMessage(0);
                    msg.obj = result;
                    if (size == 1) {
                        msg.arg1 = LOAD_ONLY_RECIPIENT;
                    } else if (idx == 0) {
                        msg.arg1 = LOAD_RECIPIENTS_FIRST;
                    } else if (idx == size - 1) {
                        msg.arg1 = LOAD_RECIPIENTS_LAST;
                    } else {
                        msg.arg1 = LOAD_RECIPIENTS_OTHER;
                    }
                    // idx and size both count only URIs that produced a result.
                    idx++;
                    msg.sendToTarget();
            }
            NetDiskLog.i(TAG, "LoadRecipeintsAsyncTask " + uris.length);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(mContext.getString(R.string.loading_recipients));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void onButtonSend(View view) {
        onSend(view);
    }

    /**
     * With an empty input and no buttons the mode hint is restored; otherwise the hint is cleared.
     * For example, once a recipient button exists the hint becomes "" even while the input is
     * empty.
     */
    public void checkAndUpdateRiceRightButtonState() {
        if (mAddressBox.mInput.getText().length() == 0 && mAddressBox.mButtons.size() != 0) {
        }
        String hint = mAddressBox.mInput.getText().length() == 0 && mAddressBox.mButtons.size() == 0 ? mhint : "";
        mAddressBox.setHint(hint);
    }

    @Override
    public void taskStarted(HttpTask task) {
        NetDiskLog.d(TAG, "task started");
        showDialog(getString(R.string.send_sharing));
    }

    @Override
    public void taskProgress(HttpTask task, Progress progress) {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ALL_FAILED:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.share_error)
                        .setMessage(R.string.share_error_msg)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                break;
            case DIALOG_PARTIAL_FAILED:
                int len = failList.size();
                String[] items = new String[len];
                int i = 0;
                for (Object data : failList) {
                    ResponseData responseData = (ResponseData)data;
                    items[i] = responseData.str_data1;
                    i++;
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.share_error_detail_title)
                        .setItems(items, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ToastHelper.showToast(mContext,
                                        R.string.share_error_address_incorrect);
                                finish();
                            }
                        }).create();
                break;

            default:
                break;
        }
        return dialog;
    }

    @Override
    public void taskCompleted(HttpTask task, Response obj) {
        dismissDialog();
        if (obj.getResult() != 0) {
            NetDiskLog.d(TAG, "task incorrect");
            int errno = ErrorMessageHelper.readErrorCode(obj.getRawContent());
            if (errno != 0) {

                dismissDialog();
                if (!AccountUtils.commonErrorHandling(this, errno)) {
                    switch (errno) {

                        // Both uid error codes end silently, with the dialog already dismissed.
                        case ERROR_CODE_UID_FOBBIDEN:
                            break;
                        case ERROR_CODE_WRONG_PARAMS:
                            // Wrong parameters, a missing file and a bind error each show a tips
                            // dialog built the same way, followed by setOnDialogCtrListener(null,
                            // -1).
                            Dialog dialog2 = DialogUtils.buildTipsDialog(
                                    this,
                                    2,
                                    R.string.share_error,
                                    R.string.share_error_msg_wrong_paras,
                                    android.R.string.ok,
                                    android.R.string.cancel);

                            dialog2.show();
                            DialogUtils.setOnDialogCtrListener(null, -1);
                            break;
                        case ERROR_CODE_FSID_NOT_EXIST:
                            Dialog dialog3 = DialogUtils.buildTipsDialog(
                                    this,
                                    2,
                                    R.string.share_error,
                                    R.string.error_file_does_not_exists,
                                    android.R.string.ok,
                                    android.R.string.cancel);

                            dialog3.show();
                            DialogUtils.setOnDialogCtrListener(null, -1);
                            break;
                        case ERROR_CODE_UID_INVALID:
                            break;
                        // The MMS and email limits use long toasts instead of dialogs.
                        case ERROR_CODE_MMS_LIMIT:
                            ToastHelper.showLengthLongToast(mContext,
                                    R.string.message_mms_share_to_limit);
                            break;
                        case ERROR_CODE_EMAIL_LIMIT:
                            ToastHelper.showLengthLongToast(mContext,
                                    R.string.message_email_share_to_limit);
                            break;
                        case ERROR_CODE_BIND_ERROR:
                            Dialog dialog4 = DialogUtils.buildTipsDialog(
                                    this,
                                    2,
                                    R.string.share_error,
                                    R.string.share_error_msg_bind_error,
                                    android.R.string.ok,
                                    android.R.string.cancel);

                            dialog4.show();
                            DialogUtils.setOnDialogCtrListener(null, -1);
                            break;

                        default:
                            break;
                    }
                }

            }
        } else {
            NetDiskLog.d(TAG, obj.getRawContent());
            NetDiskLog.d(TAG, "task success");
            showToast(R.string.file_share_success);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void taskFailed(HttpTask task, Throwable ex) {
        NetDiskLog.d(TAG, "task failed");
        dismissDialog();
    }

    @Override
    public void taskCancelled(HttpTask task) {
    }

    private void switchViews(boolean isSearching) {

        if (isSearching) {
            mView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it; it closes only through
     * dismissDialog.
     */
    private void showDialog(String msg) {

        mProgressDialog = ProgressDialog.show(ContactsPickActivity.this, "", msg, true,
                false);
    }

    /**
     * The null and isShowing checks make repeated calls harmless, for example the double dismiss
     * in taskCompleted.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses one Toast, so rapid calls replace its text instead of queuing several toasts.
     */
    private void showToast(int ResId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, ResId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(ResId);
        }
        mToast.show();
    }

    /**
     * Reads the first row of the URI, taking Email.DATA in email mode and Phone.NUMBER otherwise,
     * with the name from Phone.DISPLAY_NAME. Returns null when the query yields no cursor or no
     * rows, and the cursor is closed in every case.
     */
    private String[] getRecipientInfo(Context context, Uri uri, int pick_by) {
        String[] result = null;
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new String[2];
                    if (pick_by == PICK_BY_EMAIL) {
                        result[0] = cursor
                                .getString(cursor
                                        .getColumnIndex(Email.DATA));
                    } else {
                        result[0] = cursor.getString(cursor
                                .getColumnIndex(Phone.NUMBER));
                    }
                    result[1] = cursor.getString(cursor
                            .getColumnIndex(Phone.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Handles what 0 on the main thread. It first sets the box's validity flag through
     * checkAddress, then adds a button labeled with the name and carrying the address, and uses
     * arg1 to decide whether to open or close the batch.
     */
    private Handler recipientHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    int opt = msg.arg1;
                    String[] result = (String[])msg.obj;
                    checkAddress(share_kind, result[0]);
                    switch (opt) {
                        case LOAD_ONLY_RECIPIENT:
                            mAddressBox.beginAddRecipients();
                            mAddressBox.addButtons(result[1], result[0]);
                            mAddressBox.setState(0);
                            mAddressBox.endAddRecipients();
                            break;
                        case LOAD_RECIPIENTS_FIRST:
                            mAddressBox.beginAddRecipients();
                            mAddressBox.addButtons(result[1], result[0]);
                            mAddressBox.setState(0);
                            break;
                        case LOAD_RECIPIENTS_OTHER:
                            mAddressBox.addButtons(result[1], result[0]);
                            mAddressBox.setState(0);
                            break;
                        case LOAD_RECIPIENTS_LAST:
                            mAddressBox.addButtons(result[1], result[0]);
                            mAddressBox.setState(0);
                            mAddressBox.endAddRecipients();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Applies the same rule as onSend: the address must pass isValidAddress and, in MMS mode, be
     * at most 17 characters long, so an 18-character number sets the flag to false.
     */
    private void checkAddress(int share, String address) {
        if (AddressBox.isValidAddress(share, address) && !((share == PICK_BY_MMS) && (address.length() > 17))) {
            mAddressBox.mIsCurrentAddressValid = true;
        } else {
            mAddressBox.mIsCurrentAddressValid = false;
        }
    }

    /**
     * Created lazily in showEditDialog and discarded after every item click, so each edit builds a
     * fresh menu.
     */
    private PopupMenu mEditPopupMenu;

    /**
     * Only the delete item has an action; the cancel item just closes the menu.
     */
    private static final int MENU_DELETE_RECIPIENT = 1;
    private static final int MENU_CANCLE_EDIT_RECIPIENT = 2;

    /**
     * Dismisses and drops the menu before acting, so the next showEditDialog builds a new one.
     */
    private PopupMenu.OnItemClickListener mRecipientPopupMenuHandler = new PopupMenu.OnItemClickListener() {

        @Override
        public void onItemClick(int ID) {
            mEditPopupMenu.dismiss();
            mEditPopupMenu = null;
            if (mAddressBox != null) {
                switch (ID) {
                    case MENU_DELETE_RECIPIENT:
                        mAddressBox.deleteRecipient();
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Receives the box's messages: what 6 shows the wrong-address tip when arg1 is 0 and hides it
     * when arg1 is 1, ignoring other arg1 values. what 5 opens the edit menu, and anything else
     * goes to the default handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (msg.arg1 == 0) {
                        showWrongAddressTips(true);
                    } else if (msg.arg1 == 1) {
                        showWrongAddressTips(false);
                    }
                    break;
                case 5:
                    showEditDialog();
                    break;
                default:
                    super.handleMessage(msg);
            }
        };
    };

    /**
     * Reuses the existing menu while it is still held, and anchors it to the linear_parent view.
     */
    private void showEditDialog() {
        if (mEditPopupMenu == null) {
            mEditPopupMenu = new PopupMenu(this);
            mEditPopupMenu.addItem(MENU_DELETE_RECIPIENT, getString(R.string.my_netdisk_edit_delete));
            mEditPopupMenu.addItem(MENU_CANCLE_EDIT_RECIPIENT, getString(android.R.string.cancel));
            mEditPopupMenu.setOnItemClickListener(mRecipientPopupMenuHandler);
        }
        mEditPopupMenu.show(findViewById(R.id.linear_parent));
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSpinnerListItemClick(int typeId) {
    }

    @Override
    public void onLineAdd() {
        mButton.invalidate();
    }

    @Override
    public void onSelectAllBtnClick() {
    }

}
