/*
 * Shows the logged-in user's exam results as a list, with one row per exam and one sub-row per
 * subject. onCreate starts a full load into allExamList, and the more button runs a task that is
 * handed that same list. The filter popup's adapter also receives the list, the exam adapter and
 * the popup itself, so all of them share one list object. The exam adapter must be built before
 * createFilterPopup, because the popup's adapter is given it.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.FilterPopupAdapter;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.task.CheckMoreScoreTask;
import net.quatenex.szxy.android.task.ExamScoreListTask;

/**
 * 成绩查询
 */
@SuppressWarnings("unchecked")
public class CheckExamActivity extends TitleBaseActivity {
    private ListView examListView;// 考试列表
    private Button moreBtn;// 加载更多

    /**
     * Shared by the exam adapter, the more task and the filter popup. It is cleared and refilled
     * in place, never reassigned, so every holder keeps seeing the current exams.
     */
    private List<HashMap<String, Object>> allExamList = new ArrayList<HashMap<String, Object>>();// 所有已加载的考试
    private ExamListAdapter examListAdapter;
    private PopupWindow filterPopupWindow;// 按学年筛选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etoh_exam_check);

        examListView = (ListView) findViewById(R.id.listView);
        moreBtn = (Button) findViewById(R.id.btnRefresh);

        examListAdapter = new ExamListAdapter(allExamList);
        examListView.setAdapter(examListAdapter);

        // Built while allExamList is still empty. The popup holds the same list object, so it sees
        // later loads without being rebuilt.
        filterPopupWindow = createFilterPopup();

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreExams();
            }
        });

        loadExams();
    }

    @Override
    protected TitleConfig initTitle() {
        return new TitleConfig(getString(R.string.title_activity_check_exam), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        }, "筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the filter button closes the popup instead of opening another
                // one.
                if (filterPopupWindow.isShowing()) {
                    filterPopupWindow.dismiss();
                } else {
                    filterPopupWindow.showAsDropDown(rightButton, 0, 0, Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * 加载全部考试成绩
     */
    private void loadExams() {
        ExamScoreListTask task = new ExamScoreListTask(this, true);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                // Contents are replaced rather than appended, so a repeated full load leaves no
                // duplicate exams.
                allExamList.clear();
                allExamList.addAll((List<HashMap<String, Object>>) result.getObject());
                examListAdapter.updateData(allExamList);
            }
        });
        task.execute(new KeyValuePair(getCurrentUser()));
    }

    /**
     * 加载更多考试成绩，新考试追加到 allExamList
     */
    private void loadMoreExams() {
        // The task gets allExamList itself, and the callback below adds nothing. It only redraws
        // from that list, so any new exams reach the screen only through the list the task was
        // given.
        CheckMoreScoreTask task = new CheckMoreScoreTask(this, true, allExamList);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                examListAdapter.updateData(allExamList);
            }
        });
        task.execute(new KeyValuePair(getCurrentUser()));
    }

    /**
     * 学年筛选弹出框
     */
    private PopupWindow createFilterPopup() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new FilterPopupAdapter(this, allExamList, examListAdapter, popupWindow));
        return popupWindow;
    }

    /**
     * 考试列表，每场考试显示名称、时间和各科成绩
     */
    public class ExamListAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> examList;

        public ExamListAdapter(List<HashMap<String, Object>> examList) {
            this.examList = examList;
        }

        public void updateData(List<HashMap<String, Object>> examList) {
            // Passing allExamList again keeps the same reference and just triggers a redraw.
            this.examList = examList;
            notifyDataSetChanged();
        }

        /**
         * An overload that only forwards to updateData.
         */
        public void notifyDataSetChanged(List<HashMap<String, Object>> examList) {
            updateData(examList);
        }

        @Override
        public int getCount() {
            return examList.size();
        }

        @Override
        public Object getItem(int position) {
            return examList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable once the list is reloaded or
            // filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(CheckExamActivity.this);
            // convertView is ignored, so every call builds a fresh row and subjectArea starts
            // empty. The loop below therefore never shows subjects left over from another exam.
            View view = inflater.inflate(R.layout.exam_listview_item, null);
            HashMap<String, Object> exam = examList.get(position);

            ((TextView) view.findViewById(R.id.examName)).setText((String) exam.get("examName"));
            ((TextView) view.findViewById(R.id.timeShow)).setText((String) exam.get("startTime"));

            LinearLayout subjectArea = (LinearLayout) view.findViewById(R.id.SubjectArea);
            // Each exam map must hold a non-null subjectList, or the loop throws a
            // NullPointerException. The subject names and scores must be stored as Strings for the
            // casts below to succeed.
            List<HashMap<String, Object>> subjectList = (List<HashMap<String, Object>>) exam.get("subjectList");
            for (HashMap<String, Object> subject : subjectList) {
                View subjectView = inflater.inflate(R.layout.subject_listview_item, null);
                ((TextView) subjectView.findViewById(R.id.subjectName)).setText((String) subject.get("subjectName"));
                ((TextView) subjectView.findViewById(R.id.subjectScore)).setText((String) subject.get("score"));
                ((TextView) subjectView.findViewById(R.id.subjectAvgScore)).setText((String) subject.get("avgScore"));
                // Subjects appear in list order, one inflated row each. An empty subjectList
                // leaves the area blank.
                subjectArea.addView(subjectView);
            }
            return view;
        }
    }
}
