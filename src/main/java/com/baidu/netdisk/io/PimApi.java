/*
 * Sends contact, contact group and group membership changes to a server, and fetches server diffs
 * and avatar images, through three nested client classes. Each call formats a URL template from
 * ServerURL with the URL-encoded device id and, for writes, packs the payload as two form pairs:
 * "ignore_error" set to "1" and "param" holding a JSON string. The request is then handed, with a
 * response parser, to a NetworkAsyncTask that reports through the caller's OnResultListener.
 * Problems found before sending, such as an oversized batch or a JSON or encoding failure, go
 * straight to onFailed on the calling thread. All subclasses share the encoded device id and a
 * single slot for the last started task, which cancel() aborts.
 */
package com.baidu.netdisk.io;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.netdisk.io.parser.contact.GetAvatarParser;
import com.baidu.netdisk.io.parser.contact.UpdateParser;
import com.baidu.netdisk.io.parser.contactmember.AddParser;
import com.baidu.netdisk.io.parser.contactmember.DeleteParser;
import com.baidu.netdisk.io.parser.contactmember.DiffParser;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.bean.SContactMember;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ServerURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the three clients. It holds the per-instance device id and the task started most
 * recently by any method of the instance.
 */
public abstract class PimApi extends Api {
    private static final String TAG = "PimApi";

    /**
     * Set once in the constructor and inserted into every URL built here, except the one passed to
     * getAvatar, which is used exactly as given.
     */
    protected String mDeviceId;
    /**
     * Every request method overwrites this field, so when two calls overlap on one instance, only
     * the later task can still be reached by cancel().
     */
    protected NetworkAsyncTask<?> mNetworkAsyncTask;

    /**
     * The token goes to Api unchanged. The device id is URL-encoded because it is placed in URL
     * query templates, so characters such as spaces or '&' cannot break the query.
     */
    public PimApi(String token) {
        super(token);
        try {
            mDeviceId = URLEncoder.encode(DeviceManager.getDeviceId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback path: the raw, unencoded id is used, so the instance still works, with a
            // log entry recording the failure.
            mDeviceId = DeviceManager.getDeviceId();
            NetDiskLog.pimlog(TAG, "Device id init failed, since the device does not support utf-8 charset.");
        }
    }

    /**
     * Clearing the field after cancelling makes a second cancel() a no-op. A cancel() made before
     * any request, or after an earlier cancel, does nothing.
     */
    public void cancel() {
        if (mNetworkAsyncTask != null) {
            mNetworkAsyncTask.cancel(true);
            mNetworkAsyncTask = null;
        }
    }
    
    /**
     * Client for whole contacts. Each write accepts at most 100 contacts per call, and the results
     * come back as an array of lists of (Integer, Contact) pairs built by the parser.
     */
    public static class ContactApi extends PimApi {
        public ContactApi(String token) {
            super(token);
        }

        /**
         * A null or empty cursor is sent as the literal text "null". The template gets the cursor
         * first and the device id second. For example, cursor "" produces a URL with "null" in the
         * cursor slot followed by the encoded id.
         */
        public void diff(String cursor, final OnResultListener<Diff<Contact>> apiResult) {
            String url = String.format(ServerURL.Contact.getDiffUrl(),
                    TextUtils.isEmpty(cursor) ? "null" : cursor, mDeviceId);

            NetDiskLog.i(TAG, "diff url:" + url);

            mNetworkAsyncTask = new NetworkAsyncTask<Diff<Contact>>(apiResult);
            mNetworkAsyncTask.execute(buildGetRequest(url), new com.baidu.netdisk.io.parser.contact.DiffParser());
        }

        /**
         * Wraps one contact in a one-element list so it goes through the same size check, payload
         * building and error codes as a batch.
         */
        public void add(final Contact contact, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            List<Contact> list = new ArrayList<Contact>(1);
            list.add(contact);
            this.add(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void add(List<Contact> contacts, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            // The limit is checked before any work is done. A list of 101 contacts gets
            // onFailed(-4) and no request, while exactly 100 are sent.
            if (contacts.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                try {
                    String url = String.format(ServerURL.Contact.getAddUrl(), mDeviceId);
                    HttpUriRequest request = null;
                    // The three-argument overload, which takes the avatar, is used only for a
                    // single-contact call whose avatar field is non-null. With two or more
                    // contacts, no contact's avatar object is passed to the request builder.
                    if (contacts.size() == 1 && contacts.get(0).avatar != null) {
                        request = buildPostRequest(url, build(contacts), contacts.get(0).avatar);
                    } else {
                        request = buildPostRequest(url, build(contacts));
                    }
                    // The task is created only after the request has been built without error. A
                    // failure therefore leaves the previous task in the field and starts nothing.
                    mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, Contact>>[]>(apiResult);
                    mNetworkAsyncTask.execute(request, new com.baidu.netdisk.io.parser.contact.AddParser());
                } catch (UnsupportedEncodingException e) {
                    // Encoding failures while building the request map to -3, and JSON failures
                    // from build map to -2. Both are reported synchronously, before any network
                    // activity.
                    apiResult.onFailed(-3);
                } catch (JSONException e) {
                    // Only this add path logs the JSON exception before reporting it. The update
                    // and delete paths report the same code without logging.
                    Log.e(TAG, "add:", e);
                    apiResult.onFailed(-2);
                }
            }
        }

        public void update(final Contact contact, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            List<Contact> list = new ArrayList<Contact>(1);
            list.add(contact);
            this.update(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void update(List<Contact> contacts, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            if (contacts.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                try {
                    String url = String.format(ServerURL.Contact.getUpdateUrl(), mDeviceId);
                    HttpUriRequest request = null;
                    if (contacts.size() == 1 && contacts.get(0).avatar != null) {
                        request = buildPostRequest(url, build(contacts), contacts.get(0).avatar);
                    } else {
                        request = buildPostRequest(url, build(contacts));
                    }
                    mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, Contact>>[]>(apiResult);
                    mNetworkAsyncTask.execute(request, new UpdateParser());
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                } catch (JSONException e) {
                    apiResult.onFailed(-2);
                }
            }
        }

        public void delete(final Contact contact, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            List<Contact> list = new ArrayList<Contact>(1);
            list.add(contact);
            this.delete(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void delete(List<Contact> list, final OnResultListener<List<Pair<Integer, Contact>>[]> apiResult) {
            // A null list returns without sending anything and without calling the listener, so
            // the caller gets no callback at all.
            if (null != list) {
                if (list.size() > 100) {
                    apiResult.onFailed(-4);
                } else {
                    List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
                    try {
                        JSONObject jo = new JSONObject();
                        JSONArray guidList = new JSONArray();
                        // Only each contact's guid is sent. For example, two contacts with guids
                        // g1 and g2 produce the param {"guid":["g1","g2"]}.
                        for (Contact contact : list) {
                            guidList.put(contact.guid);
                        }
                        jo.put("guid", guidList);

                        valuePairs.add(new BasicNameValuePair("ignore_error", "1"));
                        valuePairs.add(new BasicNameValuePair("param",
                            jo.toString()));

                        String url = String.format(ServerURL.Contact.getDeleteUrl(), mDeviceId);

                        HttpUriRequest request = buildPostRequest(url, valuePairs);
                        mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, Contact>>[]>(apiResult);
                        mNetworkAsyncTask.execute(request, new com.baidu.netdisk.io.parser.contact.DeleteParser());
                    } catch (UnsupportedEncodingException e) {
                        apiResult.onFailed(-3);
                    } catch (JSONException e) {
                        apiResult.onFailed(-2);
                    }

                }
            }
        }

        /**
         * Issues a plain GET to the URL given, with no device id, no size limit and no catch
         * block. The parser turns the response into a byte array for the listener.
         */
        public void getAvatar(String url, final OnResultListener<byte[]> apiResult) {
            HttpUriRequest request = buildGetRequest(url);
            mNetworkAsyncTask = new NetworkAsyncTask<byte[]>(apiResult);
            mNetworkAsyncTask.execute(request, new GetAvatarParser());
        }

        /**
         * Delegates the JSON form of a single contact to Contact.build. Any JSONException it
         * throws passes up to the caller of the list builder.
         */
        private JSONObject build(Contact contact) throws JSONException {
            return Contact.build(contact);
        }

        /**
         * Builds the param JSON {"list":[...]}, with one object per contact in list order. For
         * example, three contacts give a three-element array. The full param string is logged at
         * verbose level, so contact data appears in the logs.
         */
        private List<NameValuePair> build(List<Contact> contacts) throws JSONException {
            JSONObject param = new JSONObject();
            JSONArray contactDictList = new JSONArray();
            for (Contact contact : contacts) {
                contactDictList.put(build(contact));
            }
            param.put("list", contactDictList);

            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("ignore_error", "1"));
            values.add(new BasicNameValuePair("param", param.toString()));
            NetDiskLog.v(TAG, param.toString());
            return values;
        }
    }

    /**
     * Client for contact groups. It uses the same 100-item limit and error codes as ContactApi,
     * but no group request ever carries an avatar.
     */
    public static class ContactGroupApi extends PimApi {
        public ContactGroupApi(String token) {
            super(token);
        }

        /**
         * Same cursor rule as the other diff methods: an empty or null cursor becomes the text
         * "null", and the device id fills the second slot.
         */
        public void diff(String cursor, final OnResultListener<Diff<ContactGroup>> apiResult) {
            String url = String.format(ServerURL.ContactGroup.getDiffUrl(),
                    TextUtils.isEmpty(cursor) ? "null" : cursor, mDeviceId);

            NetDiskLog.i(TAG, "diff url:" + url);

            mNetworkAsyncTask = new NetworkAsyncTask<Diff<ContactGroup>>(apiResult);
            mNetworkAsyncTask.execute(buildGetRequest(url), new com.baidu.netdisk.io.parser.contactgroup.DiffParser());
        }

        public void add(final ContactGroup contactGroup,
                final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            List<ContactGroup> list = new ArrayList<ContactGroup>(1);
            list.add(contactGroup);
            this.add(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void add(List<ContactGroup> list, final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            // The payload is built before the URL, inside one try block, so either exception type
            // ends the call with its own code and no task is started.
            if (list.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                try {
                    List<NameValuePair> values = build(list);
                    String url = String.format(ServerURL.ContactGroup.getAddUrl(), mDeviceId);
                    HttpUriRequest request = buildPostRequest(url, values);

                    mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, ContactGroup>>[]>(apiResult);
                    mNetworkAsyncTask.execute(request,
                            new com.baidu.netdisk.io.parser.contactgroup.AddParser());
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                } catch (JSONException e) {
                    apiResult.onFailed(-2);
                }
            }
        }

        public void update(final ContactGroup contactGroup,
                final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            List<ContactGroup> list = new ArrayList<ContactGroup>(1);
            list.add(contactGroup);
            this.update(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void update(List<ContactGroup> list, final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            // Separate try blocks with early returns give the same result as add. A JSON failure
            // reports -2 before the URL is formatted, and an encoding failure reports -3 before
            // any task exists.
            if (list.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                List<NameValuePair> values;
                try {
                    values = build(list);
                } catch (JSONException e) {
                    apiResult.onFailed(-2);
                    return;
                }

                HttpUriRequest request;
                try {
                    String url = String.format(ServerURL.ContactGroup.getUpdateUrl(), mDeviceId);
                    request = buildPostRequest(url, values);
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                    return;
                }

                mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, ContactGroup>>[]>(apiResult);
                mNetworkAsyncTask.execute(request,
                        new com.baidu.netdisk.io.parser.contactgroup.UpdateParser());
            }
        }

        public void delete(final ContactGroup contactGroup,
                final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            List<ContactGroup> list = new ArrayList<ContactGroup>(1);
            list.add(contactGroup);
            this.delete(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void delete(List<ContactGroup> list, final OnResultListener<List<Pair<Integer, ContactGroup>>[]> apiResult) {
            // No null check here, unlike ContactApi.delete. The payload holds only each group's
            // ggid, for example {"ggid":["a","b"]}.
            if (list.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                List<NameValuePair> values = new ArrayList<NameValuePair>();

                try {
                    JSONObject param = new JSONObject();
                    JSONArray ggidList = new JSONArray();
                    for (ContactGroup contactGroup : list) {
                        ggidList.put(contactGroup.ggid);
                    }
                    param.put("ggid", ggidList);

                    values.add(new BasicNameValuePair("ignore_error", "1"));
                    values.add(new BasicNameValuePair("param",
                            param.toString()));
                } catch (JSONException e) {
                    apiResult.onFailed(-2);
                    return;
                }

                HttpUriRequest postRequest;
                try {
                    String url = String.format(ServerURL.ContactGroup.getDeleteUrl(),
                            mDeviceId);
                    postRequest = buildPostRequest(url, values);
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                    return;
                }

                // The task is only reached once both the payload and the request were built,
                // because each earlier failure returns after calling onFailed.
                mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, ContactGroup>>[]>(apiResult);
                mNetworkAsyncTask.execute(postRequest,
                        new com.baidu.netdisk.io.parser.contactgroup.DeleteParser());
            }
        }

        /**
         * Mirrors the contact list builder, with ContactGroup.build supplying each element of
         * "list". Unlike the contact builder, it does not log the param.
         */
        private List<NameValuePair> build(List<ContactGroup> list) throws JSONException {
            JSONObject param = new JSONObject();
            JSONArray contactGroupDictList = new JSONArray();

            for (ContactGroup contactGroup : list) {
                contactGroupDictList.put(ContactGroup.build(contactGroup));
            }
            param.put("list", contactGroupDictList);

            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("ignore_error", "1"));
            values.add(new BasicNameValuePair("param", param.toString()));

            return values;
        }
    }
    
    /**
     * Client for group membership links. Callers pass SContactMember values, and the results come
     * back typed as pairs of (Integer, ContactMember).
     */
    public static class ContactMemberApi extends PimApi {
        public ContactMemberApi(String token) {
            super(token);
        }

        /**
         * Same URL pattern as the other diff methods. The empty-cursor text "null" goes first and
         * the encoded device id second.
         */
        public void diff(String cursor, final OnResultListener<Diff<ContactMember>> apiResult) {
            String url = String.format(ServerURL.ContactMember.getDiffUrl(),
                    TextUtils.isEmpty(cursor) ? "null" : cursor, mDeviceId);

            NetDiskLog.i(TAG, "diff url:" + url);

            mNetworkAsyncTask = new NetworkAsyncTask<Diff<ContactMember>>(apiResult);
            mNetworkAsyncTask.execute(buildGetRequest(url), new DiffParser());
        }

        /**
         * A single membership is wrapped in a one-element list and sent through the batch path
         * with its limit and error codes.
         */
        public void add(SContactMember sContactMember, final OnResultListener<List<Pair<Integer, ContactMember>>[]> apiResult) {
            List<SContactMember> list = new ArrayList<SContactMember>(1);
            list.add(sContactMember);
            this.add(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void add(List<SContactMember> sContactMembers, final OnResultListener<List<Pair<Integer, ContactMember>>[]> apiResult) {
            // Batches above 100 entries are refused with -4. Otherwise one POST carries all pairs,
            // and encoding and JSON failures map to -3 and -2 as elsewhere.
            if (sContactMembers.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                try {
                    String url = String.format(ServerURL.ContactMember.getAddUrl(), mDeviceId);
                    HttpUriRequest request = buildPostRequest(url, build(sContactMembers));
                    mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, ContactMember>>[]>(apiResult);
                    mNetworkAsyncTask.execute(request, new AddParser());
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                } catch (JSONException e) {
                    apiResult.onFailed(-2);
                }
            }
        }

        public void delete(SContactMember sContactMember, final OnResultListener<List<Pair<Integer, ContactMember>>[]> apiResult) {
            List<SContactMember> list = new ArrayList<SContactMember>(1);
            list.add(sContactMember);
            this.delete(list, apiResult);
        }

        @SuppressWarnings("unchecked")
        public void delete(List<SContactMember> list, final OnResultListener<List<Pair<Integer, ContactMember>>[]> apiResult) {
            // Uses the same payload builder as add, so adding and removing a membership send an
            // identical param. Only the URL template and the parser tell the two operations apart.
            if (list.size() > 100) {
                apiResult.onFailed(-4);
            } else {
                try {
                    String url = String.format(ServerURL.ContactMember.getDeleteUrl(),
                            mDeviceId);
                    HttpUriRequest request = buildPostRequest(url, build(list));
                    
                    mNetworkAsyncTask = new NetworkAsyncTask<List<Pair<Integer, ContactMember>>[]>(apiResult);
                    mNetworkAsyncTask.execute(request, new DeleteParser());
                } catch (UnsupportedEncodingException e) {
                    apiResult.onFailed(-3);
                } catch (JSONException e) {
                }
            }
        }

        /**
         * Each member becomes one JSON object holding whichever of guid and ggid is non-empty. An
         * empty value is logged and its key left out, but the object is still appended. For
         * example, guid "g1" with an empty ggid yields {"guid":"g1"}, and both empty yields {}.
         */
        private List<NameValuePair> build(List<SContactMember> sContactMembers) throws JSONException {
            JSONObject param = new JSONObject();
            JSONArray members = new JSONArray();
            for (SContactMember sContactMember : sContactMembers) {
                JSONObject obj = new JSONObject();
                if (!TextUtils.isEmpty(sContactMember.getGuid())) {
                    obj.put("guid", sContactMember.getGuid());
                } else {
                    NetDiskLog.e(TAG, "guid is null in contactMember");
                }

                if (!TextUtils.isEmpty(sContactMember.getGgid())) {
                    obj.put("ggid", sContactMember.getGgid());
                } else {
                    NetDiskLog.e(TAG, "ggid is null in contactMember");
                }

                members.put(obj);
            }
            // The entries keep the input order under "list". The result uses the same ignore_error
            // and param form pairs as the other builders.
            param.put("list", members);

            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("ignore_error", "1"));
            values.add(new BasicNameValuePair("param", param.toString()));
            NetDiskLog.v(TAG, "param=" + param.toString());
            return values;
        }
    }
}
