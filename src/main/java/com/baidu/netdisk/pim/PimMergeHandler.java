/*
 * Merges the server and local diffs carried in its argument on a background task. It runs five
 * MergeModel passes in a fixed order, all filling one new Diff: add/add, update/delete,
 * update/update, delete/delete and delete/update. The permission flag is checked after every pass,
 * and if it has been cleared the method returns null with no merge diff set. Otherwise it stores
 * the Diff on the argument and passes the argument to the listener when the task completes.
 */
package com.baidu.netdisk.pim;

import android.content.Context;
import android.util.Pair;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.PimMergeArgs;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.util.ArrayList;
import java.util.List;

public class PimMergeHandler<T> extends
		AbstractAsyncHandler<PimMergeArgs<T>> {
	private static final String TAG = "PimMergeHandler";

	private MergeModel<T> mergeModel;
	private TaskCompleteListener listener;

	public PimMergeHandler(Context cxt, MergeModel<T> model,
			TaskCompleteListener listener) {
		super(cxt);
		mergeModel = model;
		this.listener = listener;
	}

	@Override
	public PimMergeArgs<T> taskExecute(PimMergeArgs<T> t) {
		if (null != mergeModel && null != t) {
			Diff<T> sDiff = t.getsDiff();
			Diff<T> cDiff = t.getcDiff();
			Diff<T> mergeDiff = new Diff<T>();
			// Only the update/update pass receives this list.
			List<Pair<T, T>> conflictLists = new ArrayList<Pair<T, T>>();
			String start = NetDiskUtils.getCurrentTime();
			mergeModel.merge(sDiff.added, cDiff.added, mergeDiff,
					MergeModel.SERVER_ADD_LOCAL_ADD);
			// Returning null throws away the partial mergeDiff, so setMergeDiff is not reached.
			if (!PimPemission.hasPimPemission()) {
				return null;
			}
			mergeModel.merge(sDiff.updated, cDiff.deleted, mergeDiff,
					MergeModel.SERVER_UPDATE_LOCAL_DELETE);
			if (!PimPemission.hasPimPemission()) {
				return null;
			}
			mergeModel.merge(sDiff.updated, cDiff.updated, mergeDiff,
					conflictLists, MergeModel.SERVER_UPDATE_LOCAL_UPDATE);
			if (!PimPemission.hasPimPemission()) {
				return null;
			}
			mergeModel.merge(sDiff.deleted, cDiff.deleted, mergeDiff,
					MergeModel.SERVER_DELETE_LOCAL_DELETE);
			if (!PimPemission.hasPimPemission()) {
				return null;
			}
			mergeModel.merge(sDiff.deleted, cDiff.updated, mergeDiff,
					MergeModel.SERVER_DELETE_LOCAL_UPDATE);
			if (!PimPemission.hasPimPemission()) {
				return null;
			}
			t.setMergeDiff(mergeDiff);
			String end = NetDiskUtils.getCurrentTime();
			// The elapsed time is the difference of the two time strings parsed as integers.
			// parseInt throws if either string is not a plain integer.
			NetDiskLog.v(TAG, "merge time=" + (Integer.parseInt(end) - Integer.parseInt(start)));
		} else {
			// With a null model or argument, no merge runs and t is returned as it came in.
			NetDiskLog.e(TAG, "mergeModel=" + mergeModel + "t=" + t);
		}
		return t;
	}

	@Override
	protected void onTaskComplete(PimMergeArgs<T> result) {
		// The listener is optional; with none, the result is simply dropped.
		if (listener != null) {
			listener.taskComplete(result);
		}
	}
}
