/*
 * Sorts one snapshot of engine event strings off the UI thread and posts the results to the
 * controller's Handler. Each run takes a semaphore permit and trims very long lists to their tail.
 * It then splits entries into summary results and detail lines, dropping progress entries and
 * duplicates, sends the two list messages and releases the permit. Semaphore and Handler are held
 * through weak references.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.engine.auto.model.CaseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AutoEngineExecutingFragmentUpdateListviewRunnable implements
		Runnable {
	private List<String> res_event_list = null;
	private List<String> event_temp = null;
	private ArrayList<String> detail_events = null;
	private ArrayList<String> summary_events = null;
	private WeakReference<Semaphore> mSemaphore;
	private WeakReference<Handler> mHandler;
	private CaseObject caseObject;

	public AutoEngineExecutingFragmentUpdateListviewRunnable(
			Semaphore mSemaphore, Handler mHandler, List<String> res_list,
			CaseObject caseObject) {
		this.mSemaphore = new WeakReference<Semaphore>(mSemaphore);
		this.mHandler = new WeakReference<Handler>(mHandler);
		this.res_event_list = res_list;
		this.caseObject = caseObject;
	}

	@Override
	public void run() {
		updateListview();
	}

	private void updateListview() {
		try {
			mSemaphore.get().acquire();
		} catch (InterruptedException e) {
		}
		if (null == res_event_list || res_event_list.isEmpty()) {
			mSemaphore.get().release();
			return;
		}
		// Copies the caller's list so later changes to it do not affect this run.
		event_temp = new ArrayList<String>(res_event_list);
		int size = event_temp.size();
		String last_str = "";
		if (size >= 1) {
			try {
				last_str = event_temp.get(size - 1);
			} catch (IndexOutOfBoundsException e) {
			}
		}
		// Long event lists are cut down to their tail, keeping the last event.
		int count = 1000;
		int count_buff = 100;
		// Example: 2500 events give times 2 and subindex 1900, so rows 1900 to 2498 plus the last
		// event make 600 entries; 3000 events keep rows 2000 to 2998 plus the last, 1000 entries.
		if (size > count) {
			if (size % count == 0) {
				event_temp = event_temp.subList(size - count, size - 1);
			} else {
				int times = (int) Math.floor(size / count);
				int subindex = times * count - count_buff;
				event_temp = event_temp.subList(subindex, size - 1);
			}
			// Adding through the sublist inserts into the backing copy right after the kept range.
			event_temp.add(last_str);
		}

		detail_events = new ArrayList<String>();
		summary_events = new ArrayList<String>();

		for (String str : event_temp) {
			
			if (str != null) {
				if (str.contains("|result")) {
					// Summary entries keep only the text before the first "|result" marker.
					String res_str = str.split("\\|result")[0];
					if (!res_str.equals("") && !summary_events.contains(res_str)) {
						summary_events.add(res_str);
					}

				} else if (str.contains("|progress")) {
					// progress events are not listed
				} else {
					if (!detail_events.contains(str)) {
						detail_events.add(str);
					}

				}
			}

		}


		// Each run sends newly built lists, so no list is shared with a later run.
		if (!summary_events.isEmpty()) {

			sendMsg(AutoEngineExecutingFragmentController.SUMMARY_LISTVIEW,
					summary_events);
		}
		
		if (!detail_events.isEmpty()) {

			sendMsg(AutoEngineExecutingFragmentController.DETAIL_LISTVIEW,
					detail_events);
		}
		event_temp = null;
		mSemaphore.get().release();

	}

	private void sendMsg(int category, Object obj) {
		Message msg = Message.obtain();
		msg.what = category;
		msg.obj = obj;
		mHandler.get().sendMessage(msg);
	}
}
