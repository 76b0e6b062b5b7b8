/*
 * Drives the live view of an automated test run by turning caller input into Handler messages that
 * update two list views and four text views. Event lists go to a fixed pool of three threads.
 * There, each AutoEngineExecutingFragmentUpdateListviewRunnable holds one of two semaphore permits
 * while it sorts the events, then posts DETAIL_LISTVIEW and SUMMARY_LISTVIEW messages back. Text
 * updates and clearing are posted straight to the same Handler, so all view changes happen in
 * handleMessage on the looper thread that built the controller. Scroll listeners record whether
 * each list rests at its bottom, and each list refresh reads that flag to turn auto-scroll on or
 * off.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.view.AutoEngineExecutingFragment;
import com.chinamobile.ots.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class AutoEngineExecutingFragmentController {

	/**
	 * Message codes for updateUIHandler; each value selects one branch of handleMessage.
	 */
	public static final int DETAIL_LISTVIEW = 0;
	public static final int SUMMARY_LISTVIEW = 1;
	public static final int CASE_CURRENT_TITLE_TV = 2;
	public static final int CASECOUNT_TOTAL_TV = 3;
	public static final int CASE_CURRENT_EXECUTING_TEXT_TV = 4;
	public static final int CASE_CURRENT_EXECUTING_INDEX_TV = 5;
	public static final int CLEAR_LISTVIEW = 6;

	private AutoEngineExecutingFragment mFragment;
	private ExecutorService mExecutorService = null;
	private Semaphore mSemaphore = null;
	private ArrayAdapter<String> detail_list_adapter;
	private ArrayAdapter<String> summary_list_adapter;
	/**
	 * Auto-scroll flags, true while the detail (result) or summary (total) list was last left idle
	 * at its final row; the scroll listeners write them and each list refresh reads them.
	 */
	private boolean isTranscriptMode_result = true;
	private boolean isTranscriptMode_total = true;
	private ListView detail_listView = null;
	private ListView summary_listView = null;
	private TextView case_current_title_tv = null;
	private TextView caseCount_total_tv = null;
	private TextView case_current_executing_text_tv = null;
	private TextView case_current_executing_index_tv = null;

	/**
	 * The fragment must already have its views, since all six are fetched here once and
	 * setListView attaches listeners to both lists right away.
	 */
	public AutoEngineExecutingFragmentController(
			AutoEngineExecutingFragment fragment) {
		mExecutorService = Executors.newFixedThreadPool(3);
		mSemaphore = new Semaphore(2, true);
		mFragment = fragment;
		detail_listView = mFragment.getDetail_listView();
		summary_listView = mFragment.getSummary_listView();
		case_current_title_tv = mFragment.getCase_current_title_tv();
		caseCount_total_tv = mFragment.getCaseCount_total_tv();
		case_current_executing_text_tv = mFragment
				.getCase_current_executing_text_tv();
		case_current_executing_index_tv = mFragment
				.getCase_current_executing_index_tv();
		setListView();
	}

	/**
	 * Returns at once and the list is sorted on a pool thread; two permits let two runs overlap,
	 * so messages from back-to-back calls may arrive in either order.
	 */
	public void updateListView(CaseObject caseObject,List<String> res_list) {
		mExecutorService
				.execute(new AutoEngineExecutingFragmentUpdateListviewRunnable(
						mSemaphore, updateUIHandler, res_list,caseObject));
	}

	public void updateCase_current_title_tv(String text) {
		sendMsg(CASE_CURRENT_TITLE_TV, text);
	}

	public void updateCaseCount_total_tv(String text) {
		sendMsg(CASECOUNT_TOTAL_TV, text);
	}

	public void updateCase_current_executing_text_tv(String text) {
		sendMsg(CASE_CURRENT_EXECUTING_TEXT_TV, text);
	}

	public void updateCase_current_executing_index_tv(String text) {
		sendMsg(CASE_CURRENT_EXECUTING_INDEX_TV, text);
	}

	public void clearViewContent() {
		// Carries no payload; handleMessage empties whichever adapters exist.
		Message msg = Message.obtain(null, CLEAR_LISTVIEW);
		updateUIHandler.sendMessage(msg);
	}

	private void sendMsg(int category, Object obj) {
		Message msg = Message.obtain(null, category, obj);
		updateUIHandler.sendMessage(msg);
	}

	// Auto-scrolling stays on only while the user has scrolled to the last item.
	private void setListView() {
		detail_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// With 50 rows, resting with row 49 visible keeps auto-scroll on; resting
					// higher up turns it off until the user scrolls back to the bottom.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isTranscriptMode_result) {
							isTranscriptMode_result = true;
						}
					} else {
						if (isTranscriptMode_result) {
							isTranscriptMode_result = false;
						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		summary_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isTranscriptMode_total) {
							isTranscriptMode_total = true;
						}
					} else {
						if (isTranscriptMode_total) {
							isTranscriptMode_total = false;
						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs the
	 * controller, and every view update below runs there.
	 */
	private Handler updateUIHandler = new Handler() {
		// Backing lists owned by the handler; each adapter is built on them, so changing these
		// lists and calling notifyDataSetChanged changes what is shown.
		private List<String> detail_events = new ArrayList<String>();
		private List<String> summary_events = new ArrayList<String>();

		private void updateExecuteListAction(List<String> detail_events) {

			// While the fragment is not resumed the list contents are still replaced but nothing
			// is shown; the adapter is created on the first update made while resumed.
			if (mFragment.isResumed()) {
				if (detail_list_adapter == null) {
					detail_list_adapter = new ArrayAdapter<String>(
							mFragment.getActivity(),
							R.layout.listview_item_style7, R.id.ItemText,
							detail_events);
					detail_listView.setAdapter(detail_list_adapter);
				}
				detail_list_adapter.notifyDataSetChanged();
				if (isTranscriptMode_result) {
					detail_listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					detail_listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}
		}

		private void updateSummaryListAction(List<String> summary_events) {
			if (mFragment.isResumed()) {
				if (summary_list_adapter == null) {
					summary_list_adapter = new ArrayAdapter<String>(
							mFragment.getActivity(),
							R.layout.listview_item_style7, R.id.ItemText,
							summary_events);
					summary_listView.setAdapter(summary_list_adapter);
				}
				summary_list_adapter.notifyDataSetChanged();
				if (isTranscriptMode_total) {
					summary_listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					summary_listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}
		}

		// Replaces the whole detail list in place, keeping the same list object the adapter wraps.
		private synchronized void updateDetailListView(
				ArrayList<String> result_events_param) {
			detail_events.clear();
			detail_events.addAll(result_events_param);
			updateExecuteListAction(detail_events);
		}

		// Only the newest summary entry is appended, and only once.
		private synchronized void updateSummaryListView(
				ArrayList<String> resTotalList) {
			if (null == resTotalList || resTotalList.isEmpty()) {

				return;
			}

			// The runnable sends its full summary list, but only its last entry is kept, and
			// contains() skips it if an earlier message already added it; after [a], a message [a,
			// b] appends only b.
			String latestInfo = "";
			if (resTotalList.size() >= 1) {
				latestInfo = resTotalList.get(resTotalList.size() - 1);
			}

			if (latestInfo != null && !latestInfo.equals("")
					&& !summary_events.contains(latestInfo)) {
				summary_events.add(latestInfo);
				updateSummaryListAction(summary_events);
			}
		}

		private ArrayList<String> getListFromMsg(Message msg) {

			// Unchecked cast; the runnable sends an ArrayList<String> for both list codes.
			return (ArrayList<String>) msg.obj;
		}

		private String getStringFromMsg(Message msg) {
			String value = "";
			// A payload that is not a String leaves the empty default; a null payload yields null.
			try {
				value = (String) msg.obj;
			} catch (Exception e) {
			}

			return value;
		}

		private void updateTextView(TextView tv, String text) {
			tv.setText(text);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DETAIL_LISTVIEW:
				// The global flag pauses list refreshes only; text views keep updating.
				if (GlobalConf.isRefershQuickTestListview) {
					updateDetailListView(getListFromMsg(msg));
				}
				break;
			case SUMMARY_LISTVIEW:
				if (GlobalConf.isRefershQuickTestListview) {
					updateSummaryListView(getListFromMsg(msg));
				}
				break;
			case CASE_CURRENT_TITLE_TV: {

				String title = getStringFromMsg(msg);
				String titleText = "";

				// A null or empty title falls back to the automated-testing string resource.
				if (title != null && !title.equals("")) {
					titleText = title;
				} else {
					titleText = mFragment.getString(R.string.automated_testing);
				}

				updateTextView(case_current_title_tv, titleText);
				break;
			}
			case CASECOUNT_TOTAL_TV:
				updateTextView(caseCount_total_tv, getStringFromMsg(msg));
				break;
			case CASE_CURRENT_EXECUTING_TEXT_TV:
				updateTextView(case_current_executing_text_tv,
						getStringFromMsg(msg));
				break;
			case CASE_CURRENT_EXECUTING_INDEX_TV:
				updateTextView(case_current_executing_index_tv,
						getStringFromMsg(msg));
				break;
			case CLEAR_LISTVIEW:
				// Clearing an adapter also empties the handler's backing list, so the summary
				// duplicate check starts over after this.
				if (summary_list_adapter != null) {
					summary_list_adapter.clear();
				}
				if (detail_list_adapter != null) {
					detail_list_adapter.clear();
				}
			default:
				break;
			}

		}
	};
}
