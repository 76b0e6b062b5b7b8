/*
 * Shows the current user's course timetable in a grid. On creation it sets the title and back
 * button, then picks a teacher or parent path from the current user. Each path first reads its own
 * in-memory cache key. On a hit it shows that list at once. On a miss it runs a background task
 * only when a network is available, then caches and shows the returned list.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ScheduleTextViewAdapter;
import net.quatenex.szxy.android.asynctask.user.GetParCourseScheduleTask;
import net.quatenex.szxy.android.asynctask.user.GetTeaCourseScheduleTask;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.view.MyGridView;

public class ScheduleActivity extends BaseActivity {

    @InjectView(R.id.scheduleGridview)
    private MyGridView scheduleGridView;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    // 标题
    @InjectView(R.id.title)
    private TextView titleView;

    /**
     * Each list starts empty and is replaced by the cached or fetched list for its user type; only
     * the list matching the current user is ever filled.
     */
    private ArrayList<CourseInfo> teacherSchedules = new ArrayList<CourseInfo>();
    private ArrayList<CourseInfo> parentSchedules = new ArrayList<CourseInfo>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);

        loadSchedules();
    }

    @SuppressWarnings("unchecked")
    private void loadSchedules() {
        titleView.setText("课程表");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes this screen with the activity's animated finish.
                ScheduleActivity.this.finishWithAnim();
            }
        });
        // Both cache entries are read up front, although only the one for the current user's
        // branch is used below.
        Object teacherSchedulesObj = MemoryCacheUtils.get2("teacher.course.schedule");
        Object parentSchedulesObj = MemoryCacheUtils.get2("parent.course.schedule");

        // The one request object built from the current user is passed to whichever task runs.
        final Params scheduleRequest = new Params(getCurrentUser());
        // Any user that is not a teacher takes the parent branch.
        if (getCurrentUser().isTeacher()) {
            // A non-null cache entry skips the network entirely; it is cast without a check, so it
            // must have been stored as a CourseInfo list.
            if (teacherSchedulesObj != null) {
                teacherSchedules = (ArrayList<CourseInfo>) teacherSchedulesObj;
                showCourses(teacherSchedules, UserType.TEACHER.getValue());
            } else {
                if (ContextUtils.hasNetwork(this)) {
                    GetTeaCourseScheduleTask task = new GetTeaCourseScheduleTask(this,
                            false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {
                            // Storing the result under the key read at the start lets a later load
                            // of this screen take the cached path.
                            teacherSchedules = (ArrayList<CourseInfo>) result
                                    .getObject();
                            MemoryCacheUtils.put2("teacher.course.schedule",
                                    teacherSchedules);
                            showCourses(teacherSchedules, UserType.TEACHER.getValue());
                        }
                    });
                    task.execute(scheduleRequest);
                } else {
                    // With no cached list and no network, only a short toast appears and the grid
                    // gets no adapter.
                    ToastUtils.displayTextShort(this, "请确认网络");
                }
            }
        } else {
            if (parentSchedulesObj != null) {
                parentSchedules = (ArrayList<CourseInfo>) parentSchedulesObj;
                showCourses(parentSchedules, UserType.PARENT.getValue());
            } else {
                if (ContextUtils.hasNetwork(this)) {
                    GetParCourseScheduleTask task = new GetParCourseScheduleTask(this, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {
                            // Same as the teacher callback, but for the parent cache key and
                            // parent user type.
                            parentSchedules = (ArrayList<CourseInfo>) result
                                    .getObject();
                            MemoryCacheUtils.put2("parent.course.schedule",
                                    parentSchedules);
                            showCourses(parentSchedules, UserType.PARENT.getValue());
                        }
                    });
                    task.execute(scheduleRequest);
                } else {
                    ToastUtils.displayTextShort(this, "请确认网络");
                }
            }
        }
    }

    private void showCourses(ArrayList<CourseInfo> courses, int userType) {
        // Each call builds a new adapter and replaces whatever adapter the grid had, passing the
        // user type along with the list.
        ScheduleTextViewAdapter adapter = new ScheduleTextViewAdapter(this, courses, userType);
        scheduleGridView.setAdapter(adapter);
    }
}
