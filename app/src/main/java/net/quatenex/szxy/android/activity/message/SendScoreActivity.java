/*
 * Lets a teacher pick an exam or quiz, a class and one or more subjects from cascading drop-down
 * popups, then sends those choices with a signature and three on/off options as a score-sending
 * request. The exam and quiz lists come from a per-user memory cache or, on a miss, from
 * ExamQuizListTask, which also fills that cache. Each level reads the object chosen one level
 * above: an exam gives its classes and a class gives its subjects, while a quiz gives a single
 * class with a single subject. Picking at a higher level blanks the text of the fields below it,
 * and the check helpers stop a user from opening a level before the one above is filled. The title
 * bar's send button checks that all three fields have text, joins the collected subject ids and
 * runs SendScoreTask, whose callbacks show a success or failure flag for three seconds.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter4.CheckableTextAdapter;
import net.quatenex.szxy.android.adapter4.PopupTextAdapter;
import net.quatenex.szxy.android.b.message.ExamQuizListTask;
import net.quatenex.szxy.android.b.message.SendScoreTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.entity.message.MessageClassSelection;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 发成绩页面
 */
public class SendScoreActivity extends TitleBaseActivity {

    /**
     * Holds the exam and quiz radio buttons; the listener attached in init switches isExam and
     * blanks the three selection fields on every change.
     */
    @InjectView(R.id.examTypeRadio)
    private RadioGroup examTypeRadio;

    /**
     * init makes this visible when the user is a teacher, whether or not they are also
     * class-charge.
     */
    @InjectView(R.id.examRadio)
    private RadioButton examRadio;

    /**
     * init makes this visible for class-charge users, and also checks it when the user is
     * class-charge but not a teacher.
     */
    @InjectView(R.id.quizRadio)
    private RadioButton quizRadio;

    /**
     * Shows the chosen exam or quiz code; the check helpers test this text, not selectedExam, and
     * its measured width is the starting width of every popup.
     */
    @InjectView(R.id.examNameInput)
    private TextView examNameInput;

    @InjectView(R.id.examNameSelect)
    private ImageButton examNameSelect;

    /**
     * Shows the chosen class name; it is blanked whenever a new exam or quiz is picked or the
     * radio selection changes.
     */
    @InjectView(R.id.classInput)
    private TextView classInput;

    @InjectView(R.id.classSelect)
    private ImageButton classSelect;

    /**
     * In exam mode shows every chosen subject name followed by "; ", in quiz mode the single quiz
     * subject; the send button only requires it to be non-empty.
     */
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;

    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;

    /**
     * Prefilled with the user's signature at the end of init and sent as typed.
     */
    @InjectView(R.id.signInput)
    private EditText signInput;

    /**
     * Its checked state is the seventh request parameter.
     */
    @InjectView(R.id.sendZeroScoreBtn)
    private SlipButton sendZeroScoreBtn;

    /**
     * Switched on in init; its checked state is the eighth request parameter.
     */
    @InjectView(R.id.sendAverageScoreBtn)
    private SlipButton sendAverageScoreBtn;

    /**
     * Its checked state is the ninth and last request parameter.
     */
    @InjectView(R.id.sendRemarkBtn)
    private SlipButton sendRemarkBtn;

    /**
     * Result overlay, made visible by either send callback and hidden again by a runnable posted
     * 3000 ms later.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;

    @InjectView(R.id.flag)
    private ImageView flagImage;

    @InjectView(R.id.text)
    private TextView flagText;

    /**
     * Chooses the branch each select button takes and is sent as exam type 1 when true and 2 when
     * false.
     */
    private boolean isExam = true;// true代表考试,false代表小测试

    /**
     * The exam or quiz item whose code matched the picked row; its title, not its code, goes into
     * the request.
     */
    private MessageClassSelection selectedExam;

    /**
     * Class whose id is sent: in exam mode it is found by name in classList, in quiz mode it is
     * copied from quizClass.
     */
    private Clazz selectedClass;

    /**
     * Taken from the cached map's "exam" entry, or assigned later by loadExamData's success
     * callback.
     */
    private List<MessageClassSelection> examList;

    /**
     * Classes of the picked exam, assigned when an exam row is clicked and listed by the class
     * popup.
     */
    private List<Clazz> classList;

    /**
     * Subjects of the picked class in exam mode; they feed the checkable popup and the name-to-id
     * lookup.
     */
    private List<ClazzSubject> subjectList;

    private List<MessageClassSelection> quizList;

    /**
     * The single class a quiz item carries; in quiz mode the class popup lists only its name.
     */
    private Clazz quizClass;

    /**
     * The single subject of quizClass, read when the quiz class is picked and offered alone in the
     * subject popup.
     */
    private ClazzSubject quizSubject;

    /**
     * Ids of the chosen subjects, kept in step with selectedSubjectNames; a new empty list is made
     * on each exam, quiz or class pick, and until the first such pick it is null.
     */
    private List<String> selectedSubjectIds;

    /**
     * Holds one flag per subject row, true when ticked; it is handed to the checkable adapter and
     * flipped in place on each click before notifyDataSetChanged.
     */
    private List<Boolean> subjectCheckedList = new ArrayList<Boolean>();

    /**
     * Names of the chosen subjects in the order they were added; used to restore ticks when the
     * popup opens and to build the subject field text.
     */
    private List<String> selectedSubjectNames = new ArrayList<String>();

    /**
     * Each popup field is replaced by a new window from createPopupWindow every time its select
     * button is clicked.
     */
    private PopupWindow examPopupWindow;
    private PopupWindow subjectPopupWindow;
    private PopupWindow classPopupWindow;

    private PopupTextAdapter examAdapter;

    /**
     * Exam mode uses the checkable adapter for multi-select subjects, while quiz mode uses the
     * plain subjectAdapter with one row.
     */
    private CheckableTextAdapter subjectCheckAdapter;
    private PopupTextAdapter subjectAdapter;
    private PopupTextAdapter classAdapter;

    private ListView examListView;
    private ListView subjectListView;
    private ListView classListView;

    /**
     * Handler bound to the looper of the thread that builds the activity, the main thread, so the
     * delayed hide runnables can touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init because init reads and configures the views.
        setContentView(R.layout.send_score);
        init();
    }

    @Override
    protected TitleConfig initTitle() {
        // Back button closes the screen with the base class's animated finish.
        OnClickListener leftListener = new OnClickListener() {
            public void onClick(View v) {
                finishWithAnim();
            }
        };

        // Send button: validates the displayed fields, joins the subject ids and starts the send
        // task.
        OnClickListener rightListener = new OnClickListener() {
            public void onClick(final View v) {
                // Hides the soft keyboard, using the clicked view's window token, before reading
                // the fields.
                InputMethodManager imm = (InputMethodManager) SendScoreActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 对信息进行获取
                // 考试类型判断
                int examType = SendScoreActivity.this.isExam ? 1 : 2;
                // Validation uses the displayed text, and the three fields are blanked together
                // with the selection resets.
                String examCode = examNameInput.getText().toString();
                String className = classInput.getText().toString();
                String subjectName = subjectInput.getText().toString();
                String sign = signInput.getText().toString();
                // 剔除没有选择所需信息的情况
                if (!checkAllSelected(examCode, className, subjectName)) {
                    // Each failed check has already shown its own toast, so returning here sends
                    // nothing.
                    return;
                }
                // 对取得的subjectIds数组进行拼接
                String subjectIds = "";
                // Each id gets a trailing semicolon, e.g. ids 11 and 12 become "11;12;".
                for (int i = 0; i < selectedSubjectIds.size(); i++) {
                    subjectIds += selectedSubjectIds.get(i) + ";";
                }
                SendScoreTask task = new SendScoreTask(SendScoreActivity.this, true);
                task.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result r) {
                        // Shows the success icon and text, then posts a hide after 3000 ms; each
                        // send posts its own hide, so after two quick sends the first timer hides
                        // the flag.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flagImage.setBackgroundResource(R.drawable.icon_success);
                        flagText.setText("发送成功");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        List<String> temp1 = new ArrayList<String>();
                        temp1.addAll(selectedSubjectIds);
                        List<String> temp2 = new ArrayList<String>();
                        temp2.addAll(selectedSubjectNames);
                    }
                });
                task.setFailureCallback(new ErrorCallback() {

                    @Override
                    public void onError(Result r) {
                        // Same overlay as on success but with the failure icon and text, hidden
                        // after the same 3000 ms.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flagImage.setBackgroundResource(R.drawable.icon_failure);
                        flagText.setText("发送失败");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }
                });
                // Parameters go in a fixed order: user, exam type, selectedExam's title,
                // selectedClass's id, joined subject ids, signature, then the zero-score,
                // average-score and remark switches; selectedExam and selectedClass are set by the
                // same row clicks that fill the exam and class fields.
                task.execute(new Params(getCurrentUser()), new Params(examType), new Params(
                        selectedExam.getTitle()), new Params(selectedClass.getId()), new Params(
                        subjectIds), new Params(sign), new Params(sendZeroScoreBtn
                        .isChecked()), new Params(sendAverageScoreBtn
                        .isChecked()), new Params(sendRemarkBtn
                        .isChecked()));
            }
        };

        return new TitleConfig("发成绩", leftListener, "发送", rightListener);
    }

    /**
     * Sets radio visibility by role, gets the exam and quiz lists, then wires the radio group and
     * the three cascading select buttons, and finally prefills the signature.
     */
    private void init() {
        // Three role cases: a plain teacher sees only the exam radio with isExam left true, a
        // class-charge non-teacher sees only the quiz radio with isExam false, and a user who is
        // both sees both; a user who is neither matches no branch.
        if (getCurrentUser().isTeacher()
                && !getCurrentUser().isClassChargeTeacher()) {// 普通老师
            // 只能选择考试
            examRadio.setVisibility(View.VISIBLE);
        } else if (!getCurrentUser().isTeacher()
                && getCurrentUser().isClassChargeTeacher()) {// 班主任
            // 只能选择小测验
            quizRadio.setVisibility(View.VISIBLE);
            // isExam is set directly as well, because the radio group's listener is attached
            // further down in this method and so does not run for this setChecked call.
            isExam = false;
            // 选中小测验
            quizRadio.setChecked(true);
        } else if (getCurrentUser().isTeacher()
                && getCurrentUser().isClassChargeTeacher()) {// 普通老师兼班主任
            // 可以选择考试和小测验
            examRadio.setVisibility(View.VISIBLE);
            quizRadio.setVisibility(View.VISIBLE);
        }
        // 判断内存中是否存在数据，如果没有重新请求加载数据
        Object molde = MemoryCacheUtils.get2("teacher.score.exam"
                + getCurrentUser().getUserId());
        // A cache hit reuses the map stored by loadExamData under the same per-user key, and the
        // cast relies on its "exam" and "quiz" entries.
        if (molde != null) {
            @SuppressWarnings("unchecked")
            HashMap<String,List<MessageClassSelection>> map = (HashMap<String,List<MessageClassSelection>>) molde;
            examList = map.get("exam");
            quizList = map.get("quiz");
        } else {
            // On a miss the lists stay unassigned until the task's success callback fills them.
            loadExamData();
        }
        sendAverageScoreBtn.setChecked(true);
        // Switching mode blanks all three fields so text chosen in one mode cannot be sent under
        // the other; the stored selection objects are left as they are.
        examTypeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == examRadio.getId()) {
                    isExam = true;
                } else if (checkedId == quizRadio.getId()) {
                    isExam = false;
                }
                examNameInput.setText("");
                classInput.setText("");
                subjectInput.setText("");
            }
        });
        examNameSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isExam) {
                    // 如果选中了考试
                    if (Validators.isEmpty(examList)) {
                        // Shows a "not yet maintained" toast and opens nothing when there are no
                        // exams.
                        ToastHelper.showShortToast(SendScoreActivity.this,
                                "还未维护大考信息");
                        return;
                    }
                    // A new popup is built on each click, starting at examNameInput's measured
                    // width.
                    examPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    examListView = (ListView) examPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    // 如果列表已经显示，隐藏列表
                    // 如果列表还没有显示，显示列表
                    if (examPopupWindow.isShowing()) {
                        examPopupWindow.dismiss();
                        return;
                    } else {
                        // Width is input plus button plus 15 px, and the popup is shifted 15 px
                        // left of the input; e.g. a 300 px input and a 40 px button give 355 px.
                        examPopupWindow.setWidth(examNameInput.getWidth()
                                + examNameSelect.getWidth()
                                + 15);
                        // 下拉式弹出
                        examPopupWindow.showAsDropDown(examNameInput, -15, 0);
                        // 设置单击事件
                        final List<String> examNames = new ArrayList<String>();
                        // Rows are item codes in list order, so a clicked position indexes
                        // examNames directly.
                        for (MessageClassSelection item : examList) {
                            examNames.add(item.getCode());
                        }
                        examAdapter = new PopupTextAdapter(SendScoreActivity.this, examNames);
                        examListView.setAdapter(examAdapter);
                        examListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 获取在列表中单击项的内容
                                String clickItemNiceName = examNames
                                        .get(position);
                                // 把该项的内容显示在输入框上
                                examNameInput
                                        .setText(clickItemNiceName);
                                // 隐藏列表
                                examPopupWindow.dismiss();
                                // Picking an exam blanks class and subject text and resets the
                                // checked flags, names and ids, because the class list changes
                                // with the exam.
                                classInput
                                        .setText("");
                                subjectInput
                                        .setText("");
                                // 保存选择了哪些科目
                                subjectCheckedList = new ArrayList<Boolean>();
                                // 保存科目名称，提供给用户使用
                                selectedSubjectNames = new ArrayList<String>();
                                selectedSubjectIds = new ArrayList<String>();
                                // This loop has no break, so if two items share a code the last
                                // match sets selectedExam and classList.
                                for (MessageClassSelection item : examList) {
                                    if (clickItemNiceName.equals(item
                                            .getCode())) {
                                        selectedExam = item;
                                        classList = item
                                                .getClasses();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    if (Validators.isEmpty(quizList)) {
                        // Shows the quiz "not yet maintained" toast and opens nothing when there
                        // are no quizzes.
                        ToastHelper.showShortToast(SendScoreActivity.this,
                                "还未维护小测验信息");
                        return;
                    }
                    // 如果选中了小测验
                    examPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    examListView = (ListView) examPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    // 如果列表已经显示，隐藏列表
                    // 如果列表还没有显示，显示列表
                    if (examPopupWindow.isShowing()) {
                        examPopupWindow.dismiss();
                        return;
                    } else {
                        examPopupWindow.setWidth(examNameInput.getWidth()
                                + examNameSelect.getWidth()
                                + 15);
                        // 下拉式弹出
                        examPopupWindow.showAsDropDown(examNameInput, -15, 0);
                        // 设置单击事件
                        final List<String> quizNames = new ArrayList<String>();
                        // Rows are quiz codes, built the same way as the exam rows.
                        for (MessageClassSelection item : quizList) {
                            quizNames.add(item.getCode());
                        }
                        examAdapter = new PopupTextAdapter(SendScoreActivity.this, quizNames);
                        examListView.setAdapter(examAdapter);
                        examListView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 获取在列表中单击项的内容
                                String clickItemNiceName = quizNames
                                        .get(position);
                                // 把该项的内容显示在输入框上
                                examNameInput
                                        .setText(clickItemNiceName);
                                // 隐藏列表
                                examPopupWindow.dismiss();
                                // A quiz pick blanks class and subject text but resets only the id
                                // list; quiz mode does not read the checked flags or the name
                                // list.
                                classInput
                                        .setText("");
                                subjectInput
                                        .setText("");
                                selectedSubjectIds = new ArrayList<String>();
                                // Stops at the first item with a matching code and takes its
                                // single class.
                                for (MessageClassSelection item : quizList) {
                                    if (clickItemNiceName.equals(item
                                            .getCode())) {
                                        selectedExam = item;
                                        quizClass = item
                                                .getCurrentClass();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        classSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String examName = examNameInput.getText().toString();
                // The class popup needs an exam; checkExamName shows a toast and stops when the
                // exam text is empty.
                if (!checkExamName(examName)) {
                    return;
                }
                if (isExam) {
                    classPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    classListView = (ListView) classPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    // 如果列表已经显示，隐藏列表
                    // 如果列表还没有显示，显示列表
                    if (classPopupWindow.isShowing()) {
                        classPopupWindow.dismiss();
                        return;
                    } else {
                        // Width here is input plus button with no extra 15 px, although the popup
                        // is still shifted 15 px left.
                        classPopupWindow.setWidth(classInput.getWidth()
                                + classSelect.getWidth());
                        // 下拉式弹出
                        classPopupWindow.showAsDropDown(classInput, -15, 0);
                        // 设置单击事件
                        final List<String> classNames = new ArrayList<String>();
                        // Rows are class names of the picked exam, in classList order.
                        for (Clazz item : classList) {
                            classNames.add(item.getName());
                        }
                        classAdapter = new PopupTextAdapter(SendScoreActivity.this, classNames);
                        classListView.setAdapter(classAdapter);
                        classListView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 获取在列表中单击项的内容
                                String clickItemNiceName = classNames
                                        .get(position);
                                // 把该项的内容显示在输入框上
                                classInput
                                        .setText(clickItemNiceName);
                                // 隐藏列表
                                classPopupWindow.dismiss();
                                // Picking a class blanks the subject text and resets the flags,
                                // names and ids, because subjectList changes with the class.
                                subjectInput
                                        .setText("");
                                subjectCheckedList = new ArrayList<Boolean>();
                                // 保存科目名称，提供给用户使用
                                selectedSubjectNames = new ArrayList<String>();
                                selectedSubjectIds = new ArrayList<String>();
                                // The first class with a matching name becomes selectedClass and
                                // supplies subjectList.
                                for (Clazz item : classList) {
                                    if (clickItemNiceName.equals(item
                                            .getName())) {
                                        selectedClass = item;
                                        subjectList = item
                                                .getSubjectList();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    classPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    classListView = (ListView) classPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    if (classPopupWindow.isShowing()) {
                        classPopupWindow.dismiss();
                        return;
                    } else {
                        classPopupWindow.setWidth(classInput.getWidth()
                                + classSelect.getWidth());
                        // 下拉式弹出
                        classPopupWindow.showAsDropDown(classInput, -15, 0);
                        // 设置单击事件
                        final List<String> classNames = new ArrayList<String>();
                        // Quiz mode offers exactly one row, the quiz's own class.
                        classNames.add(quizClass.getName());
                        classAdapter = new PopupTextAdapter(SendScoreActivity.this, classNames);
                        classListView.setAdapter(classAdapter);
                        classListView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 获取在列表中单击项的内容
                                String clickItemNiceName = classNames
                                        .get(position);
                                // 把该项的内容显示在输入框上
                                classInput
                                        .setText(clickItemNiceName);
                                // 隐藏列表
                                classPopupWindow.dismiss();
                                subjectInput
                                        .setText("");
                                selectedSubjectIds = new ArrayList<String>();
                                // selectedClass comes from quizClass so the request carries its
                                // id, and quizSubject is read here for the subject popup.
                                selectedClass = quizClass;
                                quizSubject = quizClass.getSubject();
                            }
                        });

                    }
                }
            }
        });
        subjectSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String examName = examNameInput.getText().toString();
                String classNiceName = classInput.getText().toString();
                // The subject popup needs both exam and class text; the first missing one is
                // reported by toast.
                if (!checkExamAndClass(examName, classNiceName)) {
                    return;
                }
                if (isExam) {
                    subjectPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    subjectListView = (ListView) subjectPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    // 如果列表已经显示，隐藏列表
                    // 如果列表还没有显示，显示列表
                    if (subjectPopupWindow.isShowing()) {
                        subjectPopupWindow.dismiss();
                        return;
                    } else {
                        subjectPopupWindow.setWidth(subjectInput.getWidth()
                                + subjectSelect.getWidth());
                        // 下拉式弹出
                        subjectPopupWindow.showAsDropDown(subjectInput, -15, 0);
                        // 设置单击事件
                        final List<String> subjectNames = new ArrayList<String>();
                        // Rows are subject names of the picked class, in subjectList order.
                        for (ClazzSubject item : subjectList) {
                            subjectNames.add(item.getSubjectName());
                        }
                        // 按已选科目设置勾选状态
                        for (int i = 0; i < subjectNames.size(); i++) {
                            if (selectedSubjectNames.contains(subjectNames.get(i))) {
                                subjectCheckedList.add(true);
                            } else {
                                subjectCheckedList.add(false);
                            }
                        }
                        subjectCheckAdapter = new CheckableTextAdapter(SendScoreActivity.this,
                                subjectNames, subjectCheckedList);
                        subjectListView.setAdapter(subjectCheckAdapter);
                        subjectListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 点击后进行改变数据确定是否被选中，
                                // 若选中则将科目名称显示在输入框中，并将科目的名字和ID记录下来
                                // 若之前被选中，则在记录的科目名单里面寻找，去掉记录和显示

                                // 点击后改变checkbox内容
                                boolean isSelected = subjectCheckedList
                                        .get(position);
                                if (isSelected) {
                                    subjectCheckedList.set(position, false);
                                } else {
                                    subjectCheckedList.set(position, true);
                                }
                                subjectCheckAdapter.notifyDataSetChanged();
                                // 提供给后台使用的科目的Id
                                String subjectId = "";
                                // 科目的名字
                                String subjectName = "";
                                String clickItemNiceName = subjectNames
                                        .get(position);
                                // 首先查找到该科目名字下的id，然后进行判断
                                for (ClazzSubject item : subjectList) {
                                    if (clickItemNiceName.equals(item
                                            .getSubjectName())) {
                                        subjectId = item.getSubjectId();
                                        subjectName = item.getSubjectName();
                                        break;
                                    }
                                }
                                // 排除全空的情况
                                if (Validators.isEmpty(selectedSubjectNames)) {
                                    selectedSubjectIds.add(subjectId);
                                    selectedSubjectNames.add(subjectName);
                                } else if (selectedSubjectNames.contains(subjectName)) {// 如果记录中含有该科目
                                    if (!subjectCheckedList.get(position)) {
                                        // List.remove(Object) drops the first equal entry from
                                        // each list.
                                        selectedSubjectIds.remove(subjectId);
                                        selectedSubjectNames.remove(subjectName);
                                    }
                                } else {// 如果记录中没有该科目，则添加
                                    selectedSubjectIds.add(subjectId);
                                    selectedSubjectNames.add(subjectName);
                                }
                                // An empty selection blanks the field, which makes the send check
                                // fail; otherwise every name is followed by "; ", e.g. "Math;
                                // English; ".
                                if (Validators.isEmpty(selectedSubjectNames)) {
                                    subjectInput
                                            .setText("");
                                } else {
                                    String subject = "";
                                    for (int i = 0; i < (selectedSubjectNames.size()); i++) {
                                        subject += selectedSubjectNames.get(i)
                                                + "; ";
                                    }
                                    subjectInput
                                            .setText(subject);
                                }
                            }
                        });
                    }
                } else {
                    subjectPopupWindow = createPopupWindow();
                    // 初始化弹出窗口中的listView控件
                    subjectListView = (ListView) subjectPopupWindow.getContentView().findViewById(
                            R.id.listView);
                    // 如果列表已经显示，隐藏列表
                    // 如果列表还没有显示，显示列表
                    if (subjectPopupWindow.isShowing()) {
                        subjectPopupWindow.dismiss();
                        return;
                    } else {
                        subjectPopupWindow.setWidth(subjectInput.getWidth()
                                + subjectSelect.getWidth());
                        // 下拉式弹出
                        subjectPopupWindow.showAsDropDown(subjectInput, -15, 0);
                        // 设置单击事件
                        final List<String> subjectNames = new ArrayList<String>();
                        // Quiz mode offers only quizSubject's name as a single row.
                        subjectNames.add(quizSubject
                                .getSubjectName());
                        subjectAdapter = new PopupTextAdapter(SendScoreActivity.this, subjectNames);
                        subjectListView.setAdapter(subjectAdapter);
                        subjectListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // 获取在列表中单击项的内容
                                String clickItemNiceName = subjectNames
                                        .get(position);
                                // 把该项的内容显示在输入框上
                                subjectInput
                                        .setText(clickItemNiceName);
                                // 隐藏列表
                                subjectPopupWindow.dismiss();
                                // Adds the quiz subject's id each time this row is picked; the
                                // list was last replaced when the quiz or its class was picked.
                                selectedSubjectIds.add(quizSubject.getSubjectId());
                            }
                        });
                    }
                }
            }
        });
        // The signature prefill comes last, after every listener is wired.
        signInput.setText(getCurrentUser().getSignature());
    }

    /**
     * Fetches the exam and quiz lists for the current user; only the success callback assigns
     * fields, and no failure callback is set here.
     */
    private void loadExamData() {
        ExamQuizListTask task = new ExamQuizListTask(this, true);
        task.setSuccessCallback(new SuccessCallback() {

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Result r) {
                // The result object is cast to a map with "exam" and "quiz" keys and cached whole
                // under the per-user key that init reads.
                HashMap<String,List<MessageClassSelection>> map = (HashMap<String,List<MessageClassSelection>>) r.getObject();
                MemoryCacheUtils.put2("teacher.score.exam"
                        + getCurrentUser().getUserId(), map);
                examList = map.get("exam");
                quizList = map.get("quiz");
            }
        });
        task.execute(new Params(getCurrentUser()));
    }

    /**
     * 判断是否选择考试
     */
    private boolean checkExamName(String examName) {
        boolean succ;
        // StringUtils.isEmpty is true for null or zero-length text, in which case a "choose exam
        // name" toast is shown and false is returned.
        if (StringUtils.isEmpty(examName)) {
            ToastHelper.showShortToast(SendScoreActivity.this, "请选择考试名称");
            succ = false;
        } else {
            succ = true;
        }
        return succ;
    }

    /**
     * 判断是否选择相关考试和班级
     */
    private boolean checkExamAndClass(String examName, String classNiceName) {
        // Checks run in order and stop at the first failure, so one click shows at most one toast.
        if (!checkExamName(examName)) {
            return false;
        }
        if (StringUtils.isEmpty(classNiceName)) {
            ToastHelper.showShortToast(SendScoreActivity.this, "请选择班级");
            return false;
        }
        return true;
    }

    /**
     * 检查是否所有信息均选择完毕
     */
    private boolean checkAllSelected(String examName, String classNiceName,
            String subjectNames) {
        // Extends checkExamAndClass so the send button reports the earliest missing field: exam,
        // then class, then subject.
        if (!checkExamAndClass(examName, classNiceName)) {
            return false;
        }
        if (StringUtils.isEmpty(subjectNames)) {
            ToastHelper.showShortToast(SendScoreActivity.this, "请选择发送科目");
            return false;
        }
        return true;
    }

    /**
     * Inflates the shared list layout into a focusable popup; callers then look up its list view
     * by id and set the final width before showing it.
     */
    private PopupWindow createPopupWindow() {
        View popupView = getLayoutInflater().inflate(
                R.layout.popupwindow_list,
                null);
        // getMeasuredWidth is 0 before the input's first measure pass; every caller sets the width
        // again with setWidth before showing the popup.
        int inputWidth = examNameInput.getMeasuredWidth();
        PopupWindow pupWid = new PopupWindow(popupView, inputWidth,
                LayoutParams.WRAP_CONTENT);
        pupWid.setContentView(popupView);
        // Being focusable lets the popup's list take touch and key input while it is shown.
        pupWid.setFocusable(true);
        pupWid.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.user_select_popup_window));
        return pupWid;
    }

}
