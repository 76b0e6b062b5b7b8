/*
 * Second step of opening a parent account: it gathers the school, grade, class, relation, student
 * name and sex for the phone number handed in by the previous screen, then submits them. onCreate
 * reads the mode (TYPE) and phone from the intent. initWidgets then wires the pickers and gives
 * the confirm button either the order flow (OpenAccountTask) or the experience flow
 * (AddExpericeAccountTask followed by auto-login). School and meal come back through
 * onActivityResult. Grade and class lists come from the memory cache or from
 * GetGradeTask/GetClazzTask and are shown in drop-down popups. Every picker writes plain string
 * fields that checkLegal reads before any submit, and the pickers must be used in order: school,
 * then grade, then class or relation.
 */
package net.quatenex.szxy.android.activity.openAccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Arrays;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.sx.QueryByMealActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.adapter.sx.RegionPopupListAdapter;
import net.quatenex.szxy.android.asynctask.OpenAccountTask;
import net.quatenex.szxy.android.asynctask.sx.GetClazzTask;
import net.quatenex.szxy.android.asynctask.sx.GetGradeTask;
import net.quatenex.szxy.android.asynctask.ty.AddExpericeAccountTask;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.enums.SexEnum;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.config.AutoLoginTask;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

/**
 * 开通家长第二步
 */
public class OpenUserSecondActivity extends BaseActivity {

    /**
     * Values of the TYPE extra, defaulting to OPENACCOUNT. OPENACCOUNT shows the meal picker and
     * requires a meal. MEALINFO hides the picker and takes the product code from the
     * OPENBOSSPRODUCT extra. NEWACCOUNT runs the experience flow and reads a LoginUser from the
     * LOGINUSER extra.
     */
    public static final int OPENACCOUNT = 0;
    public static final int MEALINFO = 1;
    public static final int NEWACCOUNT = 3;
    /**
     * Extra key under which the school picker returns the chosen School; it is read in
     * onActivityResult for REQUEST_SCHOOL.
     */
    public static final String SELECTSCHOOL = "select.school";
    /**
     * Extra key carrying the product code in MEALINFO mode, so no meal picker is needed there.
     */
    public static final String OPENBOSSPRODUCT = "open.boss.product";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a school
     * result from a meal result.
     */
    private static final int REQUEST_SCHOOL = 11;
    private static final int REQUEST_MEAL = 12;
    /**
     * Extra key for the phone number. The number is shown in the tip text, passed to both submit
     * tasks and checked by checkLegal.
     */
    public static final String MOBILEPHONENUMBER = "mobile.phone.number";
    public static final String TYPE = "type";
    /**
     * Extra key for the serialized LoginUser; it is read only in NEWACCOUNT mode, where
     * AutoLoginTask uses it after the experience account is created.
     */
    public static final String LOGINUSER = "login.user";

    /**
     * Fields marked InjectView are bound from the given view ids; initWidgets uses them right
     * after setContentView, so they must be bound by then.
     */
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    @InjectView(R.id.mealBtn)
    private Button selectMealBtn;

    @InjectView(R.id.selectMealLayout)
    private RelativeLayout selectMealLayout;

    @InjectView(R.id.schoolBtn)
    private Button selectSchoolBtn;

    @InjectView(R.id.selectGradeLayout)
    private RelativeLayout selectGradeLayout;

    @InjectView(R.id.selectClassLayout)
    private RelativeLayout selectClassLayout;

    @InjectView(R.id.gradeBtn)
    private Button gradeBtn;

    @InjectView(R.id.classBtn)
    private Button classBtn;

    @InjectView(R.id.schoolText)
    private TextView schoolText;

    @InjectView(R.id.mealText)
    private TextView mealText;

    @InjectView(R.id.gradeText)
    private TextView gradeText;

    @InjectView(R.id.classText)
    private TextView classText;

    @InjectView(R.id.mobilePhoneInput)
    private EditText mobilePhoneInput;

    @InjectView(R.id.tipMessageText)
    private TextView tipMessageText;

    @InjectView(R.id.studentNameInput)
    private EditText studentNameInput;

    /**
     * Result panel shown after an OpenAccountTask success or failure; text and image below are
     * filled before it becomes visible, and closeBtn hides it again.
     */
    @InjectView(R.id.dialogMealLayout)
    private LinearLayout dialogMealLayout;

    @InjectView(R.id.text)
    private TextView text;

    @InjectView(R.id.image)
    private ImageView image;

    @InjectView(R.id.maleRadio)
    private RadioButton maleRadio;

    @InjectView(R.id.sexRadioGroup)
    private RadioGroup sexRadioGroup;

    @InjectView(R.id.closeBtn)
    private Button closeBtn;

    @InjectView(R.id.selectRelationLayout)
    private RelativeLayout selectRelationLayout;

    @InjectView(R.id.relationBtn)
    private Button relationBtn;

    @InjectView(R.id.relationText)
    private TextView relationText;

    /**
     * Last school returned by the school picker; only its id and name are copied into schoolId and
     * schoolText.
     */
    private School school;
    private SxMealInfo meal;
    /**
     * Mode from the TYPE extra. It chooses the confirm behaviour, whether checkLegal requires a
     * meal, and the success wording.
     */
    private int type;
    /**
     * Popups and their list views are rebuilt on every open by initPopupWindow, so these fields
     * only hold the most recent instance for the item-click handlers.
     */
    private PopupWindow gradePopupWindow;
    private ListView gradeListView;
    /**
     * Filled from the memory cache or from the grade/class task result; the popup item handlers
     * index into them by click position.
     */
    private List<ClazzGrade> gradeList;
    private List<Clazz> clazzList;
    private ListView clazzListView;
    private PopupWindow clazzPopupWindow;
    /**
     * Fixed list built from every RelationSXEnum value each time the relation picker opens.
     */
    private List<RelationSXEnum> relationList;
    private ListView relationListView;
    /**
     * One adapter field shared by the grade, class and relation popups; each opening replaces it,
     * passing a different trailing integer per list.
     */
    @SuppressWarnings("rawtypes")
    private RegionPopupListAdapter regionPopupListAdapter;
    /**
     * Set at the end of initWidgets and used only inside click handlers, so it is assigned before
     * any task needs it.
     */
    private WebsiteConfig websiteConfig;
    /**
     * Null unless the mode is NEWACCOUNT; only the experience flow's auto-login reads it.
     */
    private LoginUser loginUser;
    private PopupWindow relationPopupWindow;

    /**
     * Selection state kept as strings, with an empty string meaning "not chosen yet". checkLegal,
     * the pickers' prerequisite checks and the submit tasks all read these fields.
     */
    private String phone = "";
    private String schoolId = "";
    private String gradeId = "";
    private String classId = "";
    private String className = "";
    private String bossProduct = "";
    private String studentName = "";
    private String studentSexStr = "";
    private String relationSecStr = "";
    /**
     * Relation code as text (the enum code plus ""), which is what checkLegal tests and
     * OpenAccountTask receives; relationSecStr holds only the display label.
     */
    private String relationSecInt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_second);
        // An intent without TYPE falls back to OPENACCOUNT.
        type = getIntent().getIntExtra(TYPE, OPENACCOUNT);
        phone = getIntent().getStringExtra(MOBILEPHONENUMBER);
        if (type == NEWACCOUNT) {
            // getExtras() is dereferenced only in NEWACCOUNT mode, where the caller is expected to
            // supply LOGINUSER.
            loginUser = (LoginUser) getIntent().getExtras().getSerializable(LOGINUSER);
        }
        // Must follow setContentView, because initWidgets works on the injected views.
        initWidgets();
    }

    /**
     * 初始化widgets
     */
    private void initWidgets()
    {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPress();
            }
        });

        tipMessageText.setVisibility(View.VISIBLE);
        // The phone number already came from the previous step, so its input is hidden and the
        // number is only echoed in the tip text.
        mobilePhoneInput.setVisibility(View.GONE);

        tipMessageText.setText("尊敬的" + phone + "用户您好！请完善以下用户信息。");
        // The three mode checks are independent ifs. A type matching none of them leaves the
        // confirm button without a click listener, and the title keeps its layout text.
        if (type == OPENACCOUNT) {
            title.setText("开通新用户");
            selectMealLayout.setVisibility(View.VISIBLE);
            setOrderCofirmButton();
        }
        if (type == MEALINFO) {
            title.setText("开通新用户");
            selectMealLayout.setVisibility(View.GONE);
            // In MEALINFO mode the product is fixed by the caller, which is why checkLegal asks
            // for a meal only when the mode is OPENACCOUNT.
            bossProduct = getIntent().getStringExtra(OPENBOSSPRODUCT);
            setOrderCofirmButton();
        }
        if (type == NEWACCOUNT) {
            title.setText("完善用户信息");
            selectMealLayout.setVisibility(View.GONE);
            setExperienceCofirmButton();
        }

        //网站配置
        websiteConfig = new WebsiteConfigs().findConfig(ApplicationConfigHelper.getCustomEdition());

        // Opens the school search for a result; the choice arrives in onActivityResult under
        // REQUEST_SCHOOL and resets grade and class.
        selectSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(TYPE, OPENACCOUNT);
                intent.setClass(OpenUserSecondActivity.this, QueryBySchoolActivity.class);
                startActivityForResult(intent, REQUEST_SCHOOL);
            }
        });

        // Both the grade text and its button route to setGradeClick, so either tap runs the same
        // prerequisite check and cache lookup.
        gradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setGradeClick();
            }
        });

        gradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setGradeClick();
            }
        });

        // For class, the whole row layout and the button both route to setClazzClick.
        selectClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setClazzClick();
            }
        });

        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setClazzClick();
            }
        });

        relationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                setRelationClick();
            }
        });

        // Opens the meal search; the chosen meal's product code becomes bossProduct in
        // onActivityResult.
        selectMealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(TYPE, OPENACCOUNT);
                intent.setClass(OpenUserSecondActivity.this, QueryByMealActivity.class);
                startActivityForResult(intent, REQUEST_MEAL);
            }
        });

        // setChecked runs before the change listener is attached, so the listener does not fire
        // for it; the next line sets studentSexStr by hand to match the default male choice.
        maleRadio.setChecked(true);
        studentSexStr = SexEnum.MALE.getValue() + "";
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any other checked id leaves studentSexStr unchanged.
                switch (checkedId) {
                    case R.id.maleRadio:
                        studentSexStr = SexEnum.MALE.getValue() + "";
                        break;
                    case R.id.femaleRadio:
                        studentSexStr = SexEnum.FEMALE.getValue() + "";
                        break;
                }
            }
        });

        // Closing the result panel only hides it; the form keeps all its values, so the user can
        // submit again.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialogMealLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 订购确认
     */
    private void setOrderCofirmButton()
    {
        confirmBtn.setText("确认开通");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard from the tapped button's window before validating, so
                // toasts and the result panel are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The name is read at tap time, and checkLegal receives it as a parameter, not
                // from a field.
                studentName = studentNameInput.getText().toString();
                boolean isLegal = checkLegal(studentName);
                if (isLegal) {
                    // Every task in this screen is run with Params wrapping a fresh LoginedUser
                    // that carries only the website config.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    final Params params = new Params(loginedUser);

                    // Arguments are positional: phone, product, school id, class id, class name,
                    // student name, sex value, an empty string, then the relation code. gradeId is
                    // not sent; the class id is what identifies the class.
                    OpenAccountTask openAccountTask = new OpenAccountTask(OpenUserSecondActivity.this, phone, bossProduct, schoolId,
                            classId, className, studentName, studentSexStr, "", relationSecInt);

                    openAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result)
                        {
                            // Success reuses the result panel with the success icon; the wording
                            // depends on whether the product came from the caller (MEALINFO) or
                            // from the meal picker.
                            image.setBackgroundResource(R.drawable.icon_order_success);
                            if (type == MEALINFO) {
                                text.setText("您已成功提交订购信息，请回复二次确认短信完成开通。");
                            }
                            else {
                                text.setText("您已成功提交开通信息，请回复二次确认短信完成开通。");
                            }
                            dialogMealLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    openAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result)
                        {
                            // Failure shows the message from the task's Result in the same panel,
                            // with the failure icon.
                            String message = result.getMessage();
                            image.setBackgroundResource(R.drawable.icon_order_failure);
                            text.setText(message);
                            dialogMealLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Callbacks are attached before execute so that a quick result cannot be
                    // missed.
                    openAccountTask.execute(params);
                }
            }
        });
    }

    /**
     * 参与体验
     */
    private void setExperienceCofirmButton()
    {
        confirmBtn.setText("参与体验");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same keyboard hiding and validation as the order flow; checkLegal skips the meal
                // check because the mode here is NEWACCOUNT.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                studentName = studentNameInput.getText().toString();
                boolean isLegal = checkLegal(studentName);
                if (isLegal) {
                    //参与体验
                    AddExpericeAccountTask addExpericeAccountTask = new AddExpericeAccountTask(OpenUserSecondActivity.this, phone,
                            schoolId, classId, className, studentName, studentSexStr, "");

                    // After the experience account is created, the screen logs in automatically
                    // with the LoginUser from the intent and the website config, then opens
                    // FrameActivity.
                    addExpericeAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        public void successCallback(Result result)
                        {
                            //登陆
                            final AutoLoginTask loginModel = new AutoLoginTask(OpenUserSecondActivity.this, websiteConfig, loginUser, true);
                            // The dialog is shown on the callback's thread before the login thread
                            // starts, so it is visible for the whole blocking login call.
                            final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(OpenUserSecondActivity.this, "正在登录...");
                            final Handler handler = new Handler();
                            // login runs off the main thread. The dialog is always dismissed
                            // in finally through the handler, which is bound to the looper of the
                            // thread that ran this success callback.
                            Thread loginThread = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    try {

                                        // login() is a blocking call and runs on the background
                                        // thread. When it returns false nothing navigates, and the
                                        // user stays here once the dialog closes.
                                        boolean loginSuccess = loginModel.login();
                                        if (loginSuccess) {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            intent.setClass(OpenUserSecondActivity.this, FrameActivity.class);
                                            OpenUserSecondActivity.this.startActivity(intent);
                                        }

                                    } catch (Exception e) {
                                        // Exceptions from login or from starting FrameActivity are
                                        // only logged; the finally block still closes the dialog.
                                        LogUtils.error(e);
                                    } finally {
                                        ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
                                    }
                                }
                            };
                            loginThread.start();
                        }
                    });

                    // Unlike the order flow, a failed experience request is reported with a short
                    // toast instead of the result panel.
                    addExpericeAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        public void failCallback(Result result)
                        {
                            String message = result.getMessage();
                            ToastUtils.displayTextShort(OpenUserSecondActivity.this, message);
                        }
                    });

                    // Params are built after both callbacks are attached and just before execute,
                    // as in the order flow.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    final Params params = new Params(loginedUser);
                    addExpericeAccountTask.execute(params);

                }
            }
        });
    }

    /**
     * 检查合法性
     */
    private boolean checkLegal(String studentName)
    {
        // The checks run in a fixed order and only the first failing one is toasted. For example,
        // with a school chosen but no class and no name, the user sees only the class prompt. The
        // method returns true only when every check passes.
        boolean isLegal = false;
        if (Validators.isEmpty(phone)) {
            ToastUtils.displayTextShort(this, "请输入手机号");
        }
        else if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请选择学校");
        }
        else if (type == OPENACCOUNT && Validators.isEmpty(bossProduct)) {
            ToastUtils.displayTextShort(this, "请选择套餐");
        }
        else if (Validators.isEmpty(classId)) {
            ToastUtils.displayTextShort(this, "请选择班级");
        }
        else if (Validators.isEmpty(studentName)) {
            ToastUtils.displayTextShort(this, "请输入学生姓名");
        }
        else if (studentName.length() > 15) {
            ToastUtils.displayTextShort(this, "学生姓名不能超过15个字");
        }
        else if (Validators.isEmpty(relationSecInt)) {
            ToastUtils.displayTextShort(this, "请选择亲属关系");
        }
        else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * 班级选择
     */
    @SuppressWarnings("unchecked")
    protected void setClazzClick()
    {
        // A class can only be chosen once school and grade are set, because the class list is
        // fetched per school and grade.
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
        }
        else {
            // The class list is cached per school and grade, e.g. school id "s1" and grade id "g1"
            // give key "open.account.clazzs1.g1". A cache hit skips the network request
            // entirely.
            Object clazzCache = MemoryCacheUtils.get2("open.account.clazz" + schoolId + "." + gradeId);
            if (clazzCache != null) {
                clazzList = (List<Clazz>) clazzCache;
                setClazzPopupWindow();
            }
            else {
                LoginedUser loginedUser = new LoginedUser();
                loginedUser.setWebsiteConfig(websiteConfig);
                final Params params = new Params(loginedUser);
                GetClazzTask getClazzTask = new GetClazzTask(this, schoolId, gradeId);
                getClazzTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Result result)
                    {
                        // A fresh task result is stored under the same key used for the lookup, so
                        // reopening the picker for this school and grade skips the request. No
                        // fail callback is set here.
                        clazzList = (List<Clazz>) result.getObject();
                        MemoryCacheUtils.put2("open.account.clazz" + schoolId + "." + gradeId, clazzList);
                        setClazzPopupWindow();
                    }
                });
                getClazzTask.execute(params);
            }
        }
    }

    /**
     * 亲属关系选择
     */
    protected void setRelationClick()
    {
        // The relation picker has the same school-then-grade prerequisites as the class picker,
        // although its list does not depend on them.
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
        }
        else {
            //固定值
            relationList = Arrays.asList(RelationSXEnum.values());
            setRelationPopupWindow();
        }
    }

    /**
     * 年级选择
     */
    @SuppressWarnings("unchecked")
    protected void setGradeClick()
    {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else {
            // The grade list is cached per school only; for example, school id "s1" gives key
            // "open.account.grades1". A hit opens the popup without a request.
            Object gradeCache = MemoryCacheUtils.get2("open.account.grade" + schoolId);
            if (gradeCache != null) {
                gradeList = (List<ClazzGrade>) gradeCache;
                setGradePopupWindow();
            }
            else {
                LoginedUser loginedUser = new LoginedUser();
                loginedUser.setWebsiteConfig(websiteConfig);
                final Params params = new Params(loginedUser);
                GetGradeTask getGradeTask = new GetGradeTask(this, schoolId);
                getGradeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Result result)
                    {
                        // Stores the fetched grades under the per-school key before showing them,
                        // so later taps for the same school use the cache.
                        gradeList = (List<ClazzGrade>) result.getObject();
                        MemoryCacheUtils.put2("open.account.grade" + schoolId, gradeList);
                        setGradePopupWindow();
                    }
                });
                getGradeTask.execute(params);
            }
        }
    }

    /**
     * 班级PopupWindow
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void setClazzPopupWindow()
    {
        // Repeats the prerequisites because this method is also reached from the asynchronous task
        // callback, not only from a tap.
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
        }
        else {
            // A new popup is inflated on every call, and its list view is looked up from that
            // popup's content.
            clazzPopupWindow = initPopupWindow();
            clazzListView = (ListView) clazzPopupWindow.getContentView().findViewById(R.id.listView);
            clazzListView.setDividerHeight(0);

            if (clazzPopupWindow.isShowing()) {
                clazzPopupWindow.dismiss();
            }
            else {
                // The popup is given the same width as the class text it drops below. An empty
                // class list still shows the popup, just without an adapter or item listener.
                clazzPopupWindow.setWidth(classText.getWidth());
                clazzPopupWindow.showAsDropDown(classText, 0, 0);
                if (clazzList.size() != 0) {
                    regionPopupListAdapter = new RegionPopupListAdapter(this, clazzList, 5);
                    clazzListView.setAdapter(regionPopupListAdapter);
                    clazzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The click position indexes clazzList directly, so the list must not
                            // be replaced while the popup is open. Both id and name are kept
                            // because OpenAccountTask sends both.
                            clazzPopupWindow.dismiss();
                            Clazz clazz = clazzList.get(position);
                            classId = clazz.getId();
                            className = clazz.getName();
                            classText.setText(clazz.getName());
                        }
                    });
                }
            }
        }
    }

    /**
     * 亲属关系
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void setRelationPopupWindow()
    {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
        }
        else {
            // Built the same way as the class popup but anchored under relationText, with
            // relationList as its data.
            relationPopupWindow = initPopupWindow();
            relationListView = (ListView) relationPopupWindow.getContentView().findViewById(R.id.listView);
            relationListView.setDividerHeight(0);

            if (relationPopupWindow.isShowing()) {
                relationPopupWindow.dismiss();
            }
            else {
                relationPopupWindow.setWidth(relationText.getWidth());
                relationPopupWindow.showAsDropDown(relationText, 0, 0);
                if (relationList.size() != 0) {
                    regionPopupListAdapter = new RegionPopupListAdapter(this, relationList, 6);
                    relationListView.setAdapter(regionPopupListAdapter);
                    relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            relationPopupWindow.dismiss();
                            RelationSXEnum relationEnum = relationList.get(position);
                            // The enum code is turned into text; for example, a code of 2 becomes
                            // "2", which is what checkLegal tests and the order task receives. The
                            // enum's toString is what the user sees.
                            relationSecInt = relationEnum.getCode() + "";
                            relationSecStr = relationEnum.toString();

                            relationText.setText(relationSecStr);
                        }
                    });
                }
            }
        }
    }

    /**
     * 年级PopupWindow
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void setGradePopupWindow()
    {
        // Only a school is required here, since the grade list depends only on the school.
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
        }
        else {
            // A fresh popup anchored under gradeText, sized to that view's width.
            gradePopupWindow = initPopupWindow();
            gradeListView = (ListView) gradePopupWindow.getContentView().findViewById(R.id.listView);
            gradeListView.setDividerHeight(0);

            if (gradePopupWindow.isShowing()) {
                gradePopupWindow.dismiss();
            }
            else {
                gradePopupWindow.setWidth(gradeText.getWidth());
                gradePopupWindow.showAsDropDown(gradeText, 0, 0);
                if (gradeList.size() != 0) {
                    regionPopupListAdapter = new RegionPopupListAdapter(this, gradeList, 4);
                    gradeListView.setAdapter(regionPopupListAdapter);
                    gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Picking a grade clears the class id and text first, because the
                            // class list is keyed by grade; the next setClazzClick uses the new
                            // gradeId in its cache key. className is left as is, but the cleared
                            // classId makes checkLegal demand a new class.
                            classText.setText("");
                            classId = "";
                            gradePopupWindow.dismiss();
                            ClazzGrade grade = gradeList.get(position);
                            gradeId = grade.getGradeId();
                            gradeText.setText(grade.getGradeName());
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化PopupWindow
     */
    private PopupWindow initPopupWindow()
    {
        // Each call inflates a new popupwindow_list layout. The initial width comes from
        // gradeText's measured width, but every caller then overrides it with its own anchor's
        // width.
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(view, gradeText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // Focusable, so the popup takes input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return popupWindow;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only RESULT_OK results are handled; anything else, including a cancelled picker, leaves
        // the form unchanged and super.onActivityResult is not called.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCHOOL:
                    if (data != null) {
                        // Choosing a school clears grade and class, because both lists are keyed
                        // by school and the old ids would not belong to the new one.
                        school = (School) data.getExtras().get(SELECTSCHOOL);
                        if (school != null) {
                            schoolText.setText(school.getName());
                            schoolId = school.getId();
                            gradeId = "";
                            gradeText.setText("");
                            classId = "";
                            classText.setText("");
                        }
                    }
                    break;
                case REQUEST_MEAL:
                    if (data != null) {
                        // The meal picker's extra key is the literal "select.meal". The product
                        // code goes into bossProduct for OpenAccountTask, and the name is only
                        // shown.
                        meal = (SxMealInfo) data.getExtras().get("select.meal");
                        if (meal != null) {
                            mealText.setText(meal.getName());
                            bossProduct = meal.getProductCode();
                        }
                    }
                    break;
            }

            // super.onActivityResult is called only inside the RESULT_OK branch, after the result
            // has been applied.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
