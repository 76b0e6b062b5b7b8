/*
 * Shows teacher attendance statistics for one class on one day. The class list comes from a
 * per-user memory cache or, on a miss, from ClassListTask, and only then are the class selectors
 * bound. Choosing a class from the popup, or setting a date that passes validation while a class
 * is selected, runs loadSchedules. That method chains ScheduleListTask into ClassScheduleStatTask
 * and fills the list with the result. The date picker is opened by posting a message to
 * refreshHandler, which calls showDialog. The picker's callback stores the chosen date and
 * validates it again.
 */
package net.quatenex.szxy.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.TeacherAttendanceAdapter;
import net.quatenex.szxy.android.adapter4.PopupTextAdapter;
import net.quatenex.szxy.android.callback.OnClassesReady;
import net.quatenex.szxy.android.dialog.DatePickDialog;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleInfo;
import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.b.kaoqin.ClassListTask;
import net.quatenex.szxy.android.b.kaoqin.ClassScheduleStatTask;
import net.quatenex.szxy.android.b.kaoqin.ScheduleListTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 查看考勤信息
 */
public class TeaAttendanceActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.classView)
    private RelativeLayout classView;

    @InjectView(R.id.classInput)
    private TextView classInput;

    @InjectView(R.id.classSelect)
    private ImageButton classSelectButton;

    @InjectView(R.id.dateSelect)
    private ImageButton dateSelectButton;
    @InjectView(R.id.dateView)
    private RelativeLayout dateView;
    @InjectView(R.id.dateInput)
    private TextView dateInput;

    @InjectView(R.id.attendanceTeaListView)
    private ListView attendanceListView;

    /**
     * month is zero-based, as Calendar returns it, which is why updateDate2 adds one before
     * formatting.
     */
    private int year, month, day;
    /**
     * This is set only by a date that passes the check in updateDate2, and both tasks in
     * loadSchedules send it.
     */
    private String dateText;
    private String errorMessage;
    private Clazz selectedClazz;
    private PopupWindow classPopup;
    private PopupTextAdapter classAdapter;
    private ListView classListView;
    /**
     * Replaced wholesale by the cached list or by the task result, never appended to.
     */
    private ArrayList<Clazz> classes = new ArrayList<Clazz>();
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    private TeacherAttendanceAdapter attendanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_tea);
        setupViews();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Fills dateText with today before any class can be chosen; selectedClazz is still null,
        // so nothing is loaded yet.
        initDate();
    }

    private void setupViews()
    {
        titleView.setText("\u8003\u52e4\u7edf\u8ba1");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finishWithAnim();
                }

            });
        attendanceListView.setDividerHeight(0);

        // The cache key includes the user id, so a different user on the same device does not see
        // another teacher's classes.
        Object obj = MemoryCacheUtils.get2("teacher.lead.class" + getCurrentUser().getUserId());
        if (obj != null)
        {
            this.classes = (ArrayList<Clazz>) obj;
            bindSelectors();
        }
        else
        {
            // On a cache miss the classes are fetched first. If the fetch fails, the error message
            // is shown and the class selectors are never bound.
            loadClasses(new OnClassesReady()
                {
                    @Override
                    public void onClassesReady()
                    {
                        bindSelectors();
                    }

                });
        }

        // Both the date row and its button post an empty message; the handler ignores the message
        // and only opens the date dialog.
        dateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Message message = new Message();
                    refreshHandler.sendMessage(message);
                }

            });

        dateSelectButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Message message = new Message();
                    refreshHandler.sendMessage(message);
                }

            });

    }

    private void bindSelectors()
    {
        // An empty list only produces a toast, and the click listeners are still bound.
        if (classes.size() == 0)
        {
            ToastHelper.showShortToast(TeaAttendanceActivity.this, "\u6ca1\u6709\u73ed\u7ea7");
        }

        classView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    toggleClassPopup();
                }

            });

        classSelectButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleClassPopup();
                }

            });
    }

    protected void toggleClassPopup()
    {
        // A fresh popup and list view are built on every call. The list is filled from the current
        // classes each time it is shown.
        classPopup = createClassPopup();
        classListView = (ListView) classPopup.getContentView().findViewById(R.id.listView);
        if (classPopup.isShowing())
        {
            classPopup.dismiss();
        }
        else
        {
            // The popup spans the text field plus its arrow button and is shifted 15 pixels left
            // of the field.
            classPopup.setWidth(classInput.getWidth() + classSelectButton.getWidth());
            classPopup.showAsDropDown(classInput, -15, 0);

            final List<String> names = new ArrayList<String>();
            for (Clazz clazz : classes)
            {
                names.add(clazz.getName());
            }

            classAdapter = new PopupTextAdapter(this, names);
            classListView.setAdapter(classAdapter);

            classListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        String clazzName = names.get(position);
                        classInput.setText(clazzName);
                        classPopup.dismiss();
                        // Matches by name, not by position. The loop does not break, so if two
                        // classes share a name, the last one is selected.
                        for (Clazz clazz : classes)
                        {
                            if (clazzName.equals(clazz.getName()))
                            {
                                selectedClazz = clazz;
                            }
                        }
                        if (selectedClazz != null)
                        {
                            loadSchedules();
                        }
                    }

                });
        }

    }

    /**
     * 加载课表信息
     */
    private void loadSchedules()
    {
        // Uses the dateText current at call time; both later callbacks read selectedClazz and
        // dateText again rather than capturing them.
        ScheduleListTask task = new ScheduleListTask(this, dateText);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Schedule>>()
            {
                @Override
                public void successCallback(Result<ArrayList<Schedule>> result)
                {
                    schedules = result.getValue();
                    // 课程加载成功再加载班级信息
                    // 加载班级课程信息
                    ClassScheduleStatTask task = new ClassScheduleStatTask(TeaAttendanceActivity.this,
                            selectedClazz.getId(), schedules, dateText, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ClassScheduleInfo>>()
                        {
                            @Override
                            public void successCallback(Result<ArrayList<ClassScheduleInfo>> result)
                            {
                                ArrayList<ClassScheduleInfo> classScheInfo = result.getValue();
                                attendanceAdapter = new TeacherAttendanceAdapter(TeaAttendanceActivity.this,
                                        classScheInfo);
                                attendanceListView.setAdapter(attendanceAdapter);
                            }

                        });
                    task.execute(getCurrentUser());
                }

            });
        task.execute(getCurrentUser());
    }

    private void loadClasses(final OnClassesReady listener)
    {
        ClassListTask task = new ClassListTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Clazz>>()
            {
                @Override
                public void successCallback(Result<ArrayList<Clazz>> result)
                {
                    ArrayList<Clazz> classList = result.getValue();
                    // Caching before notifying means later visits by the same user skip the
                    // network fetch.
                    MemoryCacheUtils.put2("teacher.lead.class" + getCurrentUser().getUserId(), classList);
                    classes = classList;
                    listener.onClassesReady();
                }

            });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ArrayList<Clazz>>()
            {
                @Override
                public void failCallback(Result<ArrayList<Clazz>> result)
                {
                    // The message is stored and shown to the user.
                    errorMessage = result.getMessage();
                    ToastHelper.showShortToast(TeaAttendanceActivity.this, errorMessage);
                }
            });
        task.execute(getCurrentUser());
    }

    private PopupWindow createClassPopup()
    {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The width given here is replaced by setWidth in toggleClassPopup before the popup is
        // shown.
        PopupWindow popup = new PopupWindow(view, classInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        popup.setContentView(view);
        // Focusable, so the popup takes touches and key presses while it is open.
        popup.setFocusable(true);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.user_select_popup_window);
        popup.setBackgroundDrawable(bgDrawable);
        return popup;
    }

    /**
     * The picked values are stored before validation. If updateDate2 rejects them, they stay in
     * year, month and day, and onPrepareDialog shows them the next time the dialog opens.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                TeaAttendanceActivity.this.year = year;
                TeaAttendanceActivity.this.month = monthOfYear;
                TeaAttendanceActivity.this.day = dayOfMonth;
                updateDate2();
            }

        };

    /**
     * Created as a field initializer on the main thread, so handleMessage runs there and may open
     * a dialog.
     */
    Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // Dialog id 1 is the only one used; onCreateDialog ignores the id.
            showDialog(1);
        }
    };

    private void initDate()
    {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        updateDate2();
    }

    /**
     * 预览时间
     */
    private void updateDate2()
    {
        // Builds a yyyy-MM-dd string with zero padding. For example, month 2 and day 7 become
        // "-03-" and "07".
        StringBuilder monthDayBuilder = new StringBuilder();
        monthDayBuilder.append(year).append("-");
        monthDayBuilder.append(((month + 1) < 10) ? "0" + (month + 1) : (month + 1)).append("-");
        monthDayBuilder.append((day < 10) ? "0" + day : day);
        String pickedText = monthDayBuilder.toString();
        Date currentDate = new Date();
        Date selectDate = DateUtils2.parseDate(pickedText);
        // When compareMinutes of now against the picked date is negative, a toast is shown and
        // dateText, the field and the list keep their previous values.
        if (DateUtils2.compareMinutes(currentDate, selectDate) < 0)
        {
            ToastHelper.showShortToast(this, "\u9009\u62e9\u7684\u65e5\u671f\u4e0d\u80fd\u5927\u4e8e\u5f53\u524d\u65e5\u671f");
        }
        else
        {
            dateText = pickedText;
            dateInput.setText(monthDayBuilder);
            if (selectedClazz != null)
            {
                loadSchedules();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The framework creates a managed dialog once per id and reuses it, so the values passed
        // here are only the first ones shown.
        Dialog dialogDateTime = new DatePickDialog(this, dateSetListener, year, month, day);
        dialogDateTime.setTitle("\u65f6\u95f4\u8bbe\u7f6e");
        return dialogDateTime;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs before each showing and moves the reused picker to the stored date; the cast relies
        // on DatePickDialog being a DatePickerDialog.
        DatePickerDialog dialogDateTime2 = (DatePickerDialog) dialog;
        dialogDateTime2.updateDate(year, month, day);
    }
}
