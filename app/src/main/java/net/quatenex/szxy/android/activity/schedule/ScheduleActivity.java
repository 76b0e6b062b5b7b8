/*
 * Shows a week timetable grid whose source depends on the current user's role. initData first
 * settles the class list: a teacher with no classes gets only a personal entry, a user with
 * classes fetches them, and a teacher's fetched list gets the personal entry prepended. Only then
 * does initView set the title, wire the class-switch popup when there is more than one entry, and
 * load the first schedule. Each loader checks an in-memory cache before calling the server, stores
 * what it fetches and hands the list to showCourses; class schedules are keyed by class id.
 * ChangeScheduleActivity clears those cache entries after an edit, and onActivityResult reloads
 * the class it names.
 */
package net.quatenex.szxy.android.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.StringUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.schedule.ClazzTimetableAdapter;
import net.quatenex.szxy.android.adapter.schedule.ScheduleGridAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.contacts.ClassWeekScheduleTask;
import net.quatenex.szxy.android.contacts.ParentWeekScheduleTask;
import net.quatenex.szxy.android.contacts.TeacherClassListTask;
import net.quatenex.szxy.android.contacts.TeacherWeekScheduleTask;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.NetworkUtils;
import net.quatenex.szxy.android.view.MyGridView;

/**
 * 课程表
 */
public class ScheduleActivity extends BaseActivity {
    @InjectView(R.id.mainLayout)
    private RelativeLayout mainLayout;// 主画面布局

    @InjectView(R.id.returnBtn)
    private Button returnBtn;// 返回按钮
    @InjectView(R.id.title)
    private TextView title;// 标题
    @InjectView(R.id.rightBtn)
    private Button rightBtn;// 右上角按钮

    @InjectView(R.id.scheduleGridview)
    private MyGridView scheduleGridview;// 课程列表

    /**
     * Created only by setupClassPopup, which runs only when there is more than one class entry;
     * the right button that uses it is wired only in that same case.
     */
    private PopupWindow classPopupWindow;// 老师点击右上角后弹出的展现所有班级的popupwindow
    private ClazzTimetableAdapter classPopupAdapter;
    private ListView classPopupListView;

    /**
     * Set by initData before initView reads it, and decides whether the class-switch button is
     * shown.
     */
    private boolean hasMultipleClasses = false;// 是否有多个班级
    /**
     * Entry 0 titles the screen. For teachers it is the pseudo-class with id "0", which stands for
     * the teacher's own timetable.
     */
    private ArrayList<Clazz> classes;// 班级列表

    private ArrayList<CourseInfo> teacherCourses = new ArrayList<CourseInfo>();
    private ArrayList<CourseInfo> parentCourses = new ArrayList<CourseInfo>();
    private ArrayList<CourseInfo> classCourses = new ArrayList<CourseInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);
        initData();
    }

    /**
     * 画面根据参数展现内容
     */
    private void initView() {
        // For a teacher the first entry is the personal one, so the title reads "个人课表"; without a
        // class list the generic title is used.
        if (classes != null && classes.size() >= 1) {
            title.setText(classes.get(0).getName() + "课表");
        }
        else {
            title.setText("课程表");
        }

        // 返回按钮设置
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // 有多个班级的时候显示更多按钮
        if (hasMultipleClasses) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_nav_schedule);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button both opens and closes the popup.
                    if (classPopupWindow.isShowing()) {
                        classPopupWindow.dismiss();
                        return;
                    }

                    // The dp offsets are converted to pixels, so the popup lands 3dp from the
                    // right edge and 70dp below the top of mainLayout at any screen density.
                    int xPos = DisplayUtils.dpToPx(ScheduleActivity.this, 3.0F);
                    int yPos = DisplayUtils.dpToPx(ScheduleActivity.this, 70.0F);
                    classPopupWindow.showAtLocation(mainLayout, Gravity.RIGHT | Gravity.TOP, xPos, yPos);
                }
            });
        }
        else {
            rightBtn.setVisibility(View.GONE);
        }

        // Role decides the first schedule. A teacher always starts on their own timetable, even
        // when classes exist; another user with classes starts on the first class; a parent with
        // no classes gets the parent schedule. The cases are tried in that order, so a parent with
        // classes takes the class branch.
        if (getCurrentUser().isTeacher()) {
            loadTeacherCourses();
        }
        else if (getCurrentUser().hasClasses()) {
            if (!Validators.isEmpty(classes) && !StringUtils.isEmpty(classes.get(0).getId())) {
                loadClassCourses(classes.get(0).getId());
            }
        }
        else if (getCurrentUser().isParent()) {
            // A cache hit skips the network; the list is shown with the parent type and queryClass
            // 0.
            Object object = MemoryCacheUtils.get2("parent.course.schedule");
            if (object != null) {
                parentCourses = (ArrayList<CourseInfo>) object;
                showCourses(parentCourses, UserType.PARENT.getValue(), 0, "");
            }
            else {
                ParentWeekScheduleTask parentWeekScheduleTask = new ParentWeekScheduleTask(ScheduleActivity.this, false);
                parentWeekScheduleTask.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        parentCourses = (ArrayList<CourseInfo>) result.getObject();
                        MemoryCacheUtils.put2("parent.course.schedule", parentCourses);
                        showCourses(parentCourses, UserType.PARENT.getValue(), 0, "");
                    }
                });
                parentWeekScheduleTask.execute(new KeyValuePair(getCurrentUser()));
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // initView must run only after classes and hasMultipleClasses are set, so in the fetching
        // branch it is called from the success callback rather than straight after execute.
        if (getCurrentUser().isTeacher() && !getCurrentUser().hasClasses()) {
            classes = new ArrayList<Clazz>();
            classes.add(new Clazz("0", "个人"));
            hasMultipleClasses = false;
            initView();
        }
        else if (getCurrentUser().hasClasses()) {
            // 获取老师班级列表
            KeyValuePair teacherKeyValuePair = new KeyValuePair(getCurrentUser());
            TeacherClassListTask teacherClassListTask = new TeacherClassListTask(ScheduleActivity.this, false);
            teacherClassListTask.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    classes = (ArrayList<Clazz>) result.getObject();

                    if (currentUser.isTeacher()) {
                        // The personal entry with id "0" goes first, so a teacher with one real
                        // class has two entries and gets the popup; e.g. classes [A] becomes [个人,
                        // A], size 2.
                        classes.add(0, new Clazz("0", "个人"));
                    }

                    if (classes.size() > 1) {
                        hasMultipleClasses = true;
                        setupClassPopup();
                    }
                    else {
                        hasMultipleClasses = false;
                    }

                    initView();
                }
            });
            teacherClassListTask.execute(teacherKeyValuePair);
        }
        else {
            hasMultipleClasses = false;
            initView();
        }
    }

    /**
     * 初始化班级浮动框
     */
    private void setupClassPopup() {
        classPopupWindow = createClassPopup();
        classPopupListView = (ListView) classPopupWindow.getContentView().findViewById(R.id.listView);

        classPopupAdapter = new ClazzTimetableAdapter(this, classes, new ActionCallback() {
            @Override
            public void onAction(Object... params) {
                // The adapter reports the tapped row as id, position and name; the title then
                // shows just the class name, without the "课表" suffix used at start.
                String selectedClassId = (String) params[0];// 班级id
                int selectedIndex = (Integer) params[1];// 班级序号
                String selectedClassName = (String) params[2];// 班级名称

                // 给班级名称的标题赋值并改变列表的高亮显示
                title.setText(selectedClassName);
                classPopupAdapter.setSelected(selectedIndex);
                if (selectedClassId != null) {
                    // 根据用户所选班级加载课程表
                    if (selectedClassId.equals("0")) {
                        loadTeacherCourses();
                    }
                    else {
                        loadClassCourses(selectedClassId);
                    }
                    // The popup stays open when the reported id is null.
                    classPopupWindow.dismiss();
                }
            }
        });

        classPopupListView.setAdapter(classPopupAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and it reads the classId sent back.
        // ChangeScheduleActivity returns one after clearing that class's cached schedule, so the
        // reload here fetches fresh data.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 1:
            String classId = data.getStringExtra("classId");
            if (!StringUtils.isEmpty(classId)) {
                loadClassCourses(classId);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 老师加载自己的课程
     */
    private void loadTeacherCourses() {
        Object object = MemoryCacheUtils.get2("teacher.course.schedule");
        if (object != null) {
            teacherCourses = (ArrayList<CourseInfo>) object;
            showCourses(teacherCourses, UserType.TEACHER.getValue(), 0, "");
        }
        else {
            TeacherWeekScheduleTask teacherWeekScheduleTask = new TeacherWeekScheduleTask(ScheduleActivity.this, false);
            teacherWeekScheduleTask.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    teacherCourses = (ArrayList<CourseInfo>) result.getObject();
                    MemoryCacheUtils.put2("teacher.course.schedule", teacherCourses);
                    showCourses(teacherCourses, UserType.TEACHER.getValue(), 0, "");
                }
            });
            teacherWeekScheduleTask.execute(new KeyValuePair(getCurrentUser()));
        }
    }

    /**
     * 根据班级id加载班级课程
     * 
     * @param classId 班级id
     */
    private void loadClassCourses(final String classId) {
        // An empty id returns with the grid unchanged.
        if (StringUtils.isEmpty(classId)) {
            return;
        }

        // Class schedules are cached per class under "class.course.schedule." plus the id; e.g.
        // class "12" uses "class.course.schedule.12".
        Object object = MemoryCacheUtils.get2("class.course.schedule." + classId);
        if (object != null) {
            classCourses = (ArrayList<CourseInfo>) object;
            // Class timetables are shown with the parent user type, queryClass 1 and the class id,
            // whatever the user's own role.
            showCourses(classCourses, UserType.PARENT.getValue(), 1, classId);
        }
        else {
            ClassWeekScheduleTask classWeekScheduleTask = new ClassWeekScheduleTask(ScheduleActivity.this, false);
            classWeekScheduleTask.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    // 获取课程信息，放到缓存
                    classCourses = (ArrayList<CourseInfo>) result.getObject();
                    MemoryCacheUtils.put2("class.course.schedule." + classId, classCourses);
                    showCourses(classCourses, UserType.PARENT.getValue(), 1, classId);
                }
            });
            // The class id is captured as final, so the callback caches under the same key that
            // the lookup used.
            classWeekScheduleTask.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(classId));
        }
    }

    /**
     * 老师切换班级的弹出框
     */
    private PopupWindow createClassPopup() {
        View classPopupView = getLayoutInflater().inflate(R.layout.schedule_popupwindow, null);

        // 宽度150dp，高度自适应，并设置焦点
        PopupWindow popupWindow = new PopupWindow(classPopupView, NetworkUtils.dpToPx(150.0F, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(classPopupView);
        // Focusable, so the list inside receives touches and the Back key can close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop));

        return popupWindow;
    }

    /**
     * 根据参数显示课程列表
     * 
     * @param kcbs 课程列表
     * @param userType 用户类型
     * @param queryClass 1 表示查询班级的课程表，0 表示查询自己的课程表
     * @param classId 查询的班级ID
     */
    private void showCourses(ArrayList<CourseInfo> kcbs, int userType, int queryClass, String classId) {
        // A new adapter is built on each call, so switching class or source replaces the grid
        // contents entirely.
        ScheduleGridAdapter scheduleGridAdapter = new ScheduleGridAdapter(this, kcbs, userType, queryClass, getCurrentUser(), classId);

        scheduleGridview.setAdapter(scheduleGridAdapter);
    }

}
