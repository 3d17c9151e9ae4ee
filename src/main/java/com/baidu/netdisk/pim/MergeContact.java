/*
 * Merges the server and local contact change lists for one change kind, chosen by the type
 * argument. Type 1 pairs entries by isSame; every other type pairs them by guid. Each pair goes
 * into mergedDiffForDB, and types 2, 3 and 5 may also append to the added lists of the serverDiff
 * and localDiff held by MergeModel. Merging stops as soon as PIM permission is lost.
 */
package com.baidu.netdisk.pim;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Pairs server entries with local entries; matched pairs are removed from both input lists.
 */
class MergeContact extends MergeModel<Contact> {

    /**
     * serverDiff and localDiff are kept by MergeModel; merge appends to their added lists for
     * types 2, 3 and 5.
     */
    public MergeContact(Diff<Contact> serverDiff, Diff<Contact> localDiff) {
        super(serverDiff, localDiff);
    }

    @Override
    public void merge(List<Contact> serverData,
                      List<Contact> localData,
                      Diff<Contact> mergedDiffForDB,
                      List<Pair<Contact, Contact>> conflictContacts,
                      int type) {
        // If either list is null or empty, nothing is paired and no output list changes.
        if (!CollectionUtils.isNotEmpty(serverData) || !CollectionUtils.isNotEmpty(localData)) {
            return;
        }
        Iterator<Contact> serverIterator = serverData.iterator();
        while (serverIterator.hasNext()) {
            // A fresh local iterator for each server entry; the break after a match pairs each
            // server entry with at most one local entry.
            Iterator<Contact> localIterator = localData.iterator();
            Contact serverContact = serverIterator.next();

            // Checked for each server entry; losing permission in the inner loop only breaks it,
            // and this check then returns.
            if (!PimPemission.hasPimPemission()) {
                return;
            }

            while (localIterator.hasNext()) {
                Contact localContact = localIterator.next();

                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (type == 1) {
                    if (serverContact.isSame(localContact)) {
                        // The server record takes the local luid, so the database entry stays tied
                        // to the existing local contact.
                        serverContact.luid = localContact.luid;
                        mergedDiffForDB.added.add(serverContact);
                        serverIterator.remove();
                        localIterator.remove();
                        break;
                    }
                    continue;
                }

                // A null server guid never matches, so that entry stays in serverData.
                if (serverContact.guid == null || !serverContact.guid.equals(localContact.guid)) {
                    continue;
                }

                serverContact.luid = localContact.luid;
                serverIterator.remove();
                localIterator.remove();
                // The flag is set on the local object, which is the one types 3 and 5 re-add to
                // localDiff.added.
                if (!TextUtils.isEmpty(localContact.hmd5)) {
                    localContact.isMd5Changed = true;
                }

                if (type == 2) {
                    mergedDiffForDB.deleted.add(serverContact);
                    serverDiff.added.add(serverContact);
                    break;
                }

                if (type == 3) {
                    // Same guid but different content is treated as a conflict: the old record is
                    // deleted, both versions are re-added as new entries, and the pair is reported
                    // as (local, server).
                    if (serverContact.isSame(localContact)) {
                        mergedDiffForDB.updated.add(serverContact);
                    } else {
                        mergedDiffForDB.deleted.add(serverContact);
                        boolean flag = false;
                        // Skips re-adding when serverDiff.added already holds an isSame entry; in
                        // that case the local version is not re-added either.
                        for (Contact contactInServer : serverDiff.added) {
                            if (serverContact.isSame(contactInServer)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            serverDiff.added.add(serverContact);
                            localDiff.added.add(localContact);
                        }
                        if (conflictContacts != null) {
                            conflictContacts.add(new Pair<Contact, Contact>(localContact, serverContact));
                        }
                    }
                    break;
                }

                if (type == 5) {
                    mergedDiffForDB.deleted.add(serverContact);
                    localDiff.added.add(localContact);
                    break;
                }

                if (type == 4) {
                    mergedDiffForDB.deleted.add(serverContact);
                    break;
                }
            }
        }
    }
}
