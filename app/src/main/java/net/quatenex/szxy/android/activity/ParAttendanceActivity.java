/*
 * Shows a parent's attendance records in a list. On open it loads records with type "0", which
 * replaces the list. Tapping the history row loads type "1", which appends, and then hides the row
 * so history is fetched only once. After each result a new adapter is built over the records and
 * set on the list.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.AttendanceRecordAdapter;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordInfo;
import net.quatenex.szxy.android.b.kaoqin.ScheduleRecordTask;

/**
 * 家长考勤查询界面
 */
public class ParAttendanceActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button backButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.showHistoryMsg1)
    private LinearLayout historyLayout;

    @InjectView(R.id.parAttendanceListView)
    private ListView listView;

    private AttendanceRecordAdapter adapter;
    /**
     * Holds the records shown; a type "0" result replaces this reference, and a type "1" result
     * adds to it.
     */
    private ArrayList<ScheduleRecordInfo> records = new ArrayList<ScheduleRecordInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_par);
        initViews();
    }

    private void initViews() {
        titleView.setText("考勤查询");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        // The request runs asynchronously, so the list setup after this line is done before any
        // result arrives.
        loadRecords("0");

        listView.setDividerHeight(0);

        historyLayout.setVisibility(View.VISIBLE);
        historyLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRecords("1");
                // Hidden once tapped, so older records cannot be requested twice and duplicated in
                // the list.
                historyLayout.setVisibility(View.GONE);
            }

        });
    }

    private void loadRecords(final String type) {
        // The type string is passed to the task and is also used here to choose between replacing
        // and appending.
        ScheduleRecordTask task = new ScheduleRecordTask(this, true, type);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ScheduleRecordInfo>>() {
            @Override
            public void successCallback(Result<ArrayList<ScheduleRecordInfo>> result) {
                ArrayList<ScheduleRecordInfo> newRecords = result.getValue();
                if ("0".equals(type)) {
                    records = newRecords;
                } else {
                    records.addAll(newRecords);
                }

                // A fresh adapter is set each time instead of notifying the old one, which also
                // keeps up with the replaced list reference.
                adapter = new AttendanceRecordAdapter(ParAttendanceActivity.this, records);
                listView.setAdapter(adapter);
            }
        });

        // Runs the query for the current user; no failure callback is set, so a failed request
        // leaves the list as it was.
        task.execute(this.getCurrentUser());
    }

}
