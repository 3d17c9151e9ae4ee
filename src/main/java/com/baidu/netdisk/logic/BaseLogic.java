/*
 * Base for logic classes that publish events to observers registered per event type. notifyEvent
 * stamps the event with its source and passes the observer list for that type to an AsyncTask. The
 * task's onPostExecute then calls each observer on the main thread.
 */
package com.baidu.netdisk.logic;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.baidu.netdisk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLogic implements Subject {

	private SparseArray<List<Observer>> observers = new SparseArray<List<Observer>>();

	@Override
	public void addListener(Observer observer, int... eventTypes) {
		// One observer can be added twice under the same type, and it is then notified twice.
		for (int i : eventTypes) {
			if (observers.get(i) == null) {
				observers.put(i, new ArrayList<Observer>());
			}
			observers.get(i).add(observer);
		}
	}

	@Override
	public void removeListener(Observer observer) {
		// List.remove drops only one occurrence per type list.
		for (int i = 0; i < observers.size(); i++) {
			int key = observers.keyAt(i);
			observers.get(key).remove(observer);
		}
	}

	protected void notifyEvent(Event event) {
		event.subject = this;
		// The task holds the live list rather than a copy, so changes made before onPostExecute
		// affect which observers are called.
		new NotifyTask(observers.get(event.type)).execute(event);
	}

	/**
	 *
	 * 异步通知监听者。
	 *
	 */
	private static class NotifyTask extends AsyncTask<Event, String, Event> {

		private List<Observer> observers;

		public NotifyTask(List<Observer> observers) {
			this.observers = observers;
		}

		@Override
		protected Event doInBackground(Event... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(Event result) {
			super.onPostExecute(result);
			if (CollectionUtils.isNotEmpty(observers)) {
				for (Observer o : observers) {
					if (o != null) {
						o.onNotify(result);
					}
				}
			}
		}
	}

}
