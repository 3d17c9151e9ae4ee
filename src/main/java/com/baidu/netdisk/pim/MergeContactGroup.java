/*
 * Merges the server and local contact group change lists for one change kind, chosen by type. Type
 * 1 pairs groups by isSame; every other type pairs them by ggid and carries the local lgid over.
 * Results go to mergedDiffForDB, and types 2, 3 and 5 may also append to the added lists of the
 * serverDiff and localDiff held by MergeModel. It returns early when either list is empty or PIM
 * permission is lost.
 */
package com.baidu.netdisk.pim;

import android.util.Pair;

import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Pairs server groups with local groups; matched pairs are removed from both input lists.
 */
class MergeContactGroup extends MergeModel<ContactGroup> {

    /**
     * The diffs kept by MergeModel receive re-added groups for types 2, 3 and 5.
     */
    public MergeContactGroup(Diff<ContactGroup> serverDiff, Diff<ContactGroup> localDiff) {
        super(serverDiff, localDiff);
    }

    @Override
    public void merge(List<ContactGroup> serverData,
            List<ContactGroup> localData,
            Diff<ContactGroup> mergedDiffForDB,
            List<Pair<ContactGroup, ContactGroup>> conflictGroups,
            int type) {
        // A null or empty list on either side returns at once with no change.
        if (!CollectionUtils.isNotEmpty(serverData) || !CollectionUtils.isNotEmpty(localData)) {
            return;
        }
        Iterator<ContactGroup> serverIterator = serverData.iterator();
        while (serverIterator.hasNext()) {
            ContactGroup serverContactGroup = serverIterator.next();
            // Restarted for each server group; every branch that matches breaks, so each server
            // group pairs with at most one local group.
            Iterator<ContactGroup> localIterator = localData.iterator();

            // Checked per server group; a loss noticed in the inner loop breaks it, and this check
            // then returns.
            if (!PimPemission.hasPimPemission()) {
                return;
            }

            while (localIterator.hasNext()) {
                ContactGroup localContactGroup = localIterator.next();

                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (type == 1) {
                    if (serverContactGroup.isSame(localContactGroup)) {
                        serverContactGroup.lgid = localContactGroup.lgid;
                        mergedDiffForDB.added.add(serverContactGroup);
                        serverIterator.remove();
                        localIterator.remove();
                        break;
                    }
                    continue;
                }

                // A null server ggid matches nothing, so that group stays in serverData untouched.
                if (serverContactGroup.ggid == null || !serverContactGroup.ggid.equals(localContactGroup.ggid)) {
                    continue;
                }

                // The local lgid is copied before removal, so whichever output list receives the
                // server group holds the local id.
                serverContactGroup.lgid = localContactGroup.lgid;
                serverIterator.remove();
                localIterator.remove();

                if (type == 2) {
                    mergedDiffForDB.deleted.add(serverContactGroup);
                    serverDiff.added.add(serverContactGroup);
                    break;
                }

                if (type == 3) {
                    // Groups sharing a ggid but not equal by isSame conflict: the old record is
                    // deleted and both sides are re-added unless an equal group already sits in
                    // serverDiff.added.
                    if (serverContactGroup.isSame(localContactGroup)) {
                        mergedDiffForDB.updated.add(serverContactGroup);
                    } else {
                        mergedDiffForDB.deleted.add(serverContactGroup);
                        boolean flag = false;
                        // Equality is checked by isSame, not by identity, so a group with the same
                        // content already in serverDiff.added prevents adding both versions a
                        // second time.
                        for (ContactGroup groupInServer : serverDiff.added) {
                            if (serverContactGroup.isSame(groupInServer)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            serverDiff.added.add(serverContactGroup);
                            localDiff.added.add(localContactGroup);
                        }
                        if (conflictGroups != null) {
                            conflictGroups.add(new Pair<ContactGroup, ContactGroup>(localContactGroup,
                                    serverContactGroup));
                        }
                    }
                    break;
                }

                if (type == 5) {
                    mergedDiffForDB.deleted.add(serverContactGroup);
                    localDiff.added.add(localContactGroup);
                    break;
                }

                if (type == 4) {
                    mergedDiffForDB.deleted.add(serverContactGroup);
                    break;
                }
            }
        }
    }
}
