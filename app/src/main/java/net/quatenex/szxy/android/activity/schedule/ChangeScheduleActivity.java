/*
 * Shows the subjects of one class and lets the user put a different subject into one timetable
 * slot, which arrives as a CourseInfo extra. initView titles the screen with the weekday and
 * period, loads the class's subjects with SubjectListTask and highlights the one whose name
 * matches the slot. The adapter callback keeps selectedCourseId and selectedIndex in step. Saving
 * sends a new CourseInfo with the slot's class, day and period plus the chosen subject through
 * ModifyCourseScheduleTask. It then clears the cached schedules and returns the classId to the
 * caller.
 */
package net.quatenex.szxy.android.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.schedule.ChangeScheduleAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.contacts.ModifyCourseScheduleTask;
import net.quatenex.szxy.android.contacts.SubjectListTask;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 课程调整
 */
public class ChangeScheduleActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;// 返回
    @InjectView(R.id.rightBtn)
    private Button rightSaveBtn;// 保存
    @InjectView(R.id.title)
    private TextView title;// 标题

    @InjectView(R.id.courseListview)
    private ListView courseLv;// 列表

    /**
     * Stays null until the subject list arrives, and also stays null when the slot names a subject
     * that the list lacks; the save button refuses to send while it is empty.
     */
    private String selectedCourseId;// 选中的课程ID
    /**
     * Position in courseItems of the chosen subject. It drives the adapter highlight and supplies
     * the subject name when saving, and it starts at 0 before any match.
     */
    private int selectedIndex;

    private ChangeScheduleAdapter courseAdapter;
    private CourseInfo courseInfo = new CourseInfo();// 课程类
    private List<ClazzSubject> courseItems = new ArrayList<ClazzSubject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_change);

        // Replaces the empty default; the launching intent must carry a CourseInfo under
        // "courseInfo", as every step below reads it.
        courseInfo = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
        initView();
    }

    /**
     * 画面布局初始化方法
     */
    private void initView() {
        // 返回按钮设置
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        // 保存按钮设置
        rightSaveBtn.setText("保存");
        rightSaveBtn.setVisibility(View.VISIBLE);

        // dayOfWeek counts 2 for Monday through 6 for Friday, and any other value leaves the day
        // part empty. For example, day 2 and section 3 give the title "星期一_第3节", while day 7 gives
        // "_第3节".
        String dictStr = "";
        if (2 == courseInfo.getDayOfWeek())
            dictStr = "星期一";
        if (3 == courseInfo.getDayOfWeek())
            dictStr = "星期二";
        if (4 == courseInfo.getDayOfWeek())
            dictStr = "星期三";
        if (5 == courseInfo.getDayOfWeek())
            dictStr = "星期四";
        if (6 == courseInfo.getDayOfWeek())
            dictStr = "星期五";

        title.setText(dictStr + "_第" + courseInfo.getSection() + "节");

        SubjectListTask subjectListTask = new SubjectListTask(ChangeScheduleActivity.this, false);
        subjectListTask.setSuccessCallback(new SuccessCallback() {

            @Override
            public void onSuccess(Result result) {
                // Replaces the initial empty list, so from here on courseItems is the server list
                // that the save handler indexes into.
                courseItems = (List<ClazzSubject>) result.getObject();

                if (!Validators.isEmpty(courseItems)) {
                    // When the slot already holds a subject, the first subject with an equal name
                    // is preselected; an empty slot preselects the first subject instead.
                    if (!StringUtils.isEmpty(courseInfo.getSubjectName())) {
                        for (int i = 0; i < courseItems.size(); i++) {
                            if (courseItems.get(i).getSubjectName().equals(courseInfo.getSubjectName())) {
                                selectedCourseId = courseItems.get(i).getSubjectId();
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    else {
                        selectedCourseId = courseItems.get(0).getSubjectId();
                        selectedIndex = 0;
                    }
                    // 设置列表
                    courseAdapter = new ChangeScheduleAdapter(ChangeScheduleActivity.this, courseItems, new ActionCallback() {
                        @Override
                        public void onAction(Object... params) {
                            selectedCourseId = (String) params[0];
                            selectedIndex = (Integer) params[1];
                            courseAdapter.setSelected(selectedIndex);
                        }
                    }, selectedIndex);
                    courseLv.setAdapter(courseAdapter);
                }
            }

        });

        KeyValuePair currentUserPair = new KeyValuePair(getCurrentUser());// 当前用户
        KeyValuePair classIdPair = new KeyValuePair(courseInfo.getClassId());
        subjectListTask.execute(currentUserPair, classIdPair);

        rightSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validators.isEmpty(selectedCourseId)) {
                    ToastHelper.showShortToast(ChangeScheduleActivity.this, "请先选择课程");
                    return;
                }

                CourseInfo info = new CourseInfo();
                info.setClassId(courseInfo.getClassId());
                info.setDayOfWeek(courseInfo.getDayOfWeek());
                info.setSection(courseInfo.getSection());
                info.setSubjectId(selectedCourseId);
                // The name comes from the row at selectedIndex rather than from the old slot, so
                // it matches the newly chosen subjectId.
                info.setSubjectName(courseItems.get(selectedIndex).getSubjectName());

                ModifyCourseScheduleTask modifyCourseScheduleTask = new ModifyCourseScheduleTask(ChangeScheduleActivity.this, false);
                modifyCourseScheduleTask.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        // Drops the cached class and teacher week schedules that ScheduleActivity
                        // reads, so its next load fetches the changed timetable from the server
                        // instead of the old copy.
                        MemoryCacheUtils.removeFromAllCaches("class.course.schedule." + courseInfo.getClassId());
                        MemoryCacheUtils.removeFromAllCaches("teacher.course.schedule");
                        Intent intent = getIntent();
                        // The classId goes on the launching intent, which setResult hands back;
                        // ScheduleActivity reads it under "classId" to reload that class.
                        intent.putExtra("classId", courseInfo.getClassId());
                        setResult(RESULT_OK, getIntent());
                        finish();
                        ToastHelper.showShortToast(ChangeScheduleActivity.this, result.getMessage());
                    }
                });
                KeyValuePair currentUserKeyValuePair = new KeyValuePair(getCurrentUser());// 当前用户
                KeyValuePair modifyCourseKeyPair = new KeyValuePair(info);
                modifyCourseScheduleTask.execute(currentUserKeyValuePair, modifyCourseKeyPair);
            }
        });
    }
}
