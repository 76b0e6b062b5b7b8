/*
 * Collects the details needed to open a user account, or to complete a user's profile, and sends
 * them to the server. The "type" extra chooses the mode: types 0 and 1 submit an
 * AddAppointmentTask and show the outcome in an in-page panel, while type 3 submits an
 * ExperienceAppointmentTask and then logs in automatically and opens FrameActivity. School and
 * meal come back from picker activities through onActivityResult. Grade, class and relation are
 * picked from dropdown popups, and grade and class lists are fetched by tasks and kept in a memory
 * cache. The chain matters: a school must exist before grades, and a grade before classes or
 * relations; changing a parent clears the choices below it.
 */
package net.quatenex.szxy.android.activity.openUser;

import android.app.Activity;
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
import net.quatenex.szxy.android.adapter.list.TypedTextAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.sx.QueryByMealActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.task.AddAppointmentTask;
import net.quatenex.szxy.android.task.school.ClazzListTask;
import net.quatenex.szxy.android.task.school.GradeListTask;
import net.quatenex.szxy.android.task.appointment.ExperienceAppointmentTask;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.enums.SexEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.AutoLoginTask;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;

/**
 * All form state lives in the string fields below: the pickers and popups write them, and the
 * confirm handler reads them at tap time.
 */
public class OpenUserSecondActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.dialogMealLayout)
    private LinearLayout dialogMealLayout;
    @InjectView(R.id.image)
    private ImageView dialogImage;
    @InjectView(R.id.text)
    private TextView dialogText;
    @InjectView(R.id.tipMessageText)
    private TextView tipMessageText;
    @InjectView(R.id.schoolText)
    private TextView schoolText;
    @InjectView(R.id.schoolBtn)
    private Button schoolButton;
    @InjectView(R.id.mealText)
    private TextView mealText;
    @InjectView(R.id.mealBtn)
    private Button mealButton;
    @InjectView(R.id.mobilePhoneInput)
    private EditText mobilePhoneInput;
    @InjectView(R.id.confirmBtn)
    private Button confirmButton;
    @InjectView(R.id.dialogCloseBtn)
    private Button dialogCloseButton;
    @InjectView(R.id.selectMealLayout)
    private RelativeLayout selectMealLayout;
    @InjectView(R.id.gradeText)
    private TextView gradeText;
    @InjectView(R.id.gradeBtn)
    private Button gradeButton;
    @InjectView(R.id.selectClassLayout)
    private RelativeLayout selectClassLayout;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.classBtn)
    private Button classButton;
    @InjectView(R.id.studentNameInput)
    private EditText studentNameInput;
    @InjectView(R.id.sexRadioGroup)
    private RadioGroup sexRadioGroup;
    @InjectView(R.id.maleRadio)
    private RadioButton maleRadio;
    @InjectView(R.id.relationBtn)
    private Button relationButton;
    @InjectView(R.id.relationText)
    private TextView relationText;

    /**
     * Replaced in onCreate by the "mobile.phone.number" extra; getStringExtra returns null when
     * that extra is absent.
     */
    private String phoneNumber = "";
    /**
     * schoolId, gradeId and classId form a chain: a new school clears grade and class, and a new
     * grade clears class, so a stale child id never survives a parent change.
     */
    private String schoolId = "";
    private String gradeId = "";
    private String classId = "";
    /**
     * Sent with the submission next to classId; set together with it when a class item is clicked.
     */
    private String clazzName = "";
    /**
     * Product code: set by the meal picker for type 0, read from the "open.boss.product" extra for
     * type 1, and left empty for type 3. Only type 0 requires it in validateInput.
     */
    private String bossProduct = "";
    private String studentName = "";
    /**
     * String form of a SexEnum value; initViews sets it to male before any listener exists.
     */
    private String sexCode = "";
    /**
     * relationName is only displayed; relationCode is what gets validated and submitted.
     */
    private String relationName = "";
    private String relationCode = "";

    /**
     * 开通类型 0、1：开通新用户 3：完善用户信息
     */
    private int openType;
    /**
     * Last objects returned by the school and meal pickers; only their name and id or product code
     * are copied into the form.
     */
    private School selectedSchool;
    private SxMealInfo selectedMeal;
    /**
     * Each show*Popup call replaces these with a new window from createPopupWindow.
     */
    private PopupWindow gradePopup;
    private PopupWindow classPopup;
    private PopupWindow relationPopup;
    /**
     * One adapter field shared by all three popups; whichever popup opened last owns it.
     */
    private TypedTextAdapter listAdapter;
    private ListView gradeListView;
    private ListView classListView;
    private ListView relationListView;
    /**
     * Backing lists for the popups; item clicks index into them by position, so each must be the
     * same list given to that popup's adapter.
     */
    private List<ClazzGrade> grades;
    private List<Clazz> classes;
    private List<RelationSXEnum> relations;
    /**
     * Looked up by region code in initViews and attached to every task request and to the
     * automatic login.
     */
    private WebsiteConfig websiteConfig;
    /**
     * Set only for type 3, where the experience flow uses it for AutoLoginTask.
     */
    private LoginUser loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_second);

        // A missing "type" extra gives 0, so the screen then acts as a new-user opening that
        // includes meal selection.
        openType = getIntent().getIntExtra("type", 0);
        phoneNumber = getIntent().getStringExtra("mobile.phone.number");
        // Only type 3 reads the serialized login user; the other types leave loginUser null and
        // never use it.
        if (openType == 3) {
            loginUser = (LoginUser) getIntent().getExtras().getSerializable("login.user");
        }
        // Runs after the type and phone are read, because initViews branches on openType and puts
        // phoneNumber into the tip text.
        initViews();
    }

    private void initViews() {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        tipMessageText.setVisibility(View.VISIBLE);
        // The phone number comes from the previous screen, so its input is hidden and only shown
        // inside the tip.
        mobilePhoneInput.setVisibility(View.GONE);

        tipMessageText.setText("尊敬的" + phoneNumber + "用户您好！请完善以下用户信息。");

        // The three checks are independent. A type other than 0, 1 or 3 matches none of them, so
        // no title is set and no confirm listener is attached.
        if (openType == 0) {
            titleText.setText("开通新用户");

            // Only type 0 shows meal selection; bossProduct then comes from the meal picker result
            // (request 12).
            selectMealLayout.setVisibility(View.VISIBLE);

            setupOpenAccountAction();
        }
        if (openType == 1) {
            titleText.setText("开通新用户");

            selectMealLayout.setVisibility(View.GONE);
            // Type 1 already has a product code from the previous screen, so the meal row stays
            // hidden.
            bossProduct = getIntent().getStringExtra("open.boss.product");

            setupOpenAccountAction();
        }
        if (openType == 3) {
            titleText.setText("完善用户信息");

            selectMealLayout.setVisibility(View.GONE);

            // Type 3 submits an experience appointment, which takes no product code.
            setupExperienceAction();
        }

        // Set before any click can occur, so the confirm and list handlers always see the config
        // for the current region.
        websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());

        schoolButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION stops this activity from receiving onUserLeaveHint
                // when the picker opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 0);
                intent.setClass(OpenUserSecondActivity.this, QueryBySchoolActivity.class);
                // Request code 11 marks the school picker; onActivityResult reads "select.school"
                // for it.
                startActivityForResult(intent, 11);
            }
        });

        // The grade text and the grade button both trigger the same loadGrades path.
        gradeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadGrades();
            }
        });

        gradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadGrades();
            }
        });

        // The whole class row, not only its button, opens the class list.
        selectClassLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadClasses();
            }
        });

        classButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadClasses();
            }
        });

        relationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRelations();
            }
        });

        mealButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 0);
                intent.setClass(OpenUserSecondActivity.this, QueryByMealActivity.class);
                // Request code 12 marks the meal picker; onActivityResult reads "select.meal" for
                // it.
                startActivityForResult(intent, 12);
            }
        });

        // 默认选择男性
        maleRadio.setChecked(true);
        // Set directly because setChecked above runs before the listener is registered, so the
        // listener never fires for the default choice.
        sexCode = SexEnum.MALE.getValue() + "";
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves sexCode unchanged; for example, clearCheck reports -1, and
                // the last sex stays in place.
                switch (checkedId) {
                    case R.id.maleRadio:
                        sexCode = SexEnum.MALE.getValue() + "";
                        break;
                    case R.id.femaleRadio:
                        sexCode = SexEnum.FEMALE.getValue() + "";
                        break;
                }

            }
        });

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the result panel; the form keeps its values, so the user can submit
                // again.
                dialogMealLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Confirm action for types 0 and 1: validate the form, then send an AddAppointmentTask whose
     * result appears in the dialogMealLayout panel.
     */
    private void setupOpenAccountAction() {
        confirmButton.setText("确认开通");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                ((InputMethodManager) OpenUserSecondActivity.this.getSystemService(OpenUserSecondActivity.this.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Read at tap time without trimming, so leading or trailing spaces count toward
                // the 15-character limit.
                studentName = studentNameInput.getText().toString();
                if (validateInput(studentName)) {
                    // The task is run with a wrapper holding a LoginedUser that carries only the
                    // region's website config.
                    LoginedUser cUser = new LoginedUser();
                    cUser.setWebsiteConfig(websiteConfig);
                    KeyValuePair<LoginedUser> keyValuePair = new KeyValuePair<LoginedUser>(cUser);

                    // Arguments are positional: phone, product, school, class id, class name,
                    // student name, sex code, an empty string, then relation code.
                    AddAppointmentTask task = new AddAppointmentTask(OpenUserSecondActivity.this, phoneNumber, bossProduct, schoolId,
                            classId, clazzName, studentName, sexCode, "", relationCode);
                    task.setSuccessCallback(new SuccessCallback() {

                        @Override
                        public void onSuccess(Result rs) {
                            // Success reuses the result panel with a success icon. The type 1 text
                            // refers to submitted order information and the other types to opening
                            // information; both ask the user to reply to a second confirmation
                            // SMS.
                            dialogImage.setBackgroundResource(R.drawable.icon_order_success);
                            if (openType == 1) {
                                dialogText.setText("您已成功提交订购信息，请回复二次确认短信完成开通。");
                            } else {
                                dialogText.setText("您已成功提交开通信息，请回复二次确认短信完成开通。");
                            }
                            dialogMealLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    task.setFailureCallback(new ErrorCallback() {

                        @Override
                        public void onError(Result rs) {
                            // Failure shows the server's message in the same panel with a failure
                            // icon, instead of a toast.
                            String msg = rs.getMessage();
                            dialogImage.setBackgroundResource(R.drawable.icon_order_failure);
                            dialogText.setText(msg);
                            dialogMealLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    task.execute(keyValuePair);
                }
            }
        });
    }

    /**
     * Confirm action for type 3: validate, send an ExperienceAppointmentTask, and on success log
     * in with the login user from the intent.
     */
    private void setupExperienceAction() {
        confirmButton.setText("参与体验");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                ((InputMethodManager) OpenUserSecondActivity.this.getSystemService(OpenUserSecondActivity.this.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);

                studentName = studentNameInput.getText().toString();
                if (validateInput(studentName)) {
                    ExperienceAppointmentTask task = new ExperienceAppointmentTask(OpenUserSecondActivity.this, phoneNumber,
                            schoolId, classId, clazzName, studentName, sexCode, "");
                    task.setSuccessCallback(new SuccessCallback() {

                        @Override
                        public void onSuccess(Result rs) {
                            // AutoLoginTask gets the region config and the loginUser that onCreate
                            // read for type 3. The Handler is created here on the main thread and
                            // passed to the dismiss helper.
                            final AutoLoginTask autoLoginTask = new AutoLoginTask(OpenUserSecondActivity.this, websiteConfig, loginUser, true);
                            final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(OpenUserSecondActivity.this, "正在登录...");
                            final Handler handler = new Handler();

                            // login() is called on a new thread while the progress dialog is
                            // showing.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // Only a true result starts FrameActivity. A false result
                                        // or an exception leaves the user on this screen, and the
                                        // finally block dismisses the dialog in every case.
                                        if (autoLoginTask.login()) {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            intent.setClass(OpenUserSecondActivity.this, FrameActivity.class);
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        // Exceptions are only logged; the user sees no error
                                        // message.
                                        LogUtils.error("sxzy", e.getMessage());
                                    } finally {
                                        ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
                                    }
                                }

                            }.start();
                        }
                    });
                    task.setFailureCallback(new ErrorCallback() {

                        @Override
                        public void onError(Result rs) {
                            String msg = rs.getMessage();
                            // Unlike the open-account path, failures here show as a short toast,
                            // not in the result panel.
                            ToastHelper.showShortToast(OpenUserSecondActivity.this, msg);
                        }
                    });

                    // The request wrapper is built after both callbacks are set, and carries only
                    // the website config.
                    LoginedUser cUser = new LoginedUser();
                    cUser.setWebsiteConfig(websiteConfig);
                    KeyValuePair<LoginedUser> keyValuePair = new KeyValuePair<LoginedUser>(cUser);
                    task.execute(keyValuePair);
                }
            }
        });
    }

    /**
     * Checks run in order and only the first missing or invalid field is toasted. It returns true
     * only when phone, school, class, name and relation are all set, plus the meal for type 0. Sex
     * is not checked because it always has a value.
     */
    private boolean validateInput(String student) {
        if (Validators.isEmpty(phoneNumber)) {
            ToastHelper.showShortToast(this, "请输入手机号");
        } else if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请选择学校");
        } else if (openType == 0 && Validators.isEmpty(bossProduct)) {
            ToastHelper.showShortToast(this, "请选择套餐");
        } else if (Validators.isEmpty(classId)) {
            ToastHelper.showShortToast(this, "请选择班级");
        } else if (Validators.isEmpty(student)) {
            ToastHelper.showShortToast(this, "请输入学生姓名");
        } else if (student.length() > 15) {
            ToastHelper.showShortToast(this, "学生姓名不能超过15个字");
        } else if (Validators.isEmpty(relationCode)) {
            ToastHelper.showShortToast(this, "请选择亲属关系");
        } else {
            return true;
        }

        return false;
    }

    /**
     * 检测空值并弹出班级
     */
    protected void loadClasses() {
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else if (Validators.isEmpty(gradeId)) {
            ToastHelper.showShortToast(this, "请先选择年级");
        } else {
            // Class lists are cached in memory per school and grade. For example, schoolId "42"
            // and gradeId "7" are stored under "open.account.clazz42.7". A hit skips the request,
            // so a list fetched once is reused while the cache holds it.
            Object cache = MemoryCacheUtils.get2("open.account.clazz" + schoolId + "." + gradeId);
            // On a cache hit no request is made and the popup opens right away with the stored
            // list.
            if (cache != null) {
                classes = (List<Clazz>) cache;
                showClassPopup();
            } else {
                LoginedUser cUser = new LoginedUser();
                cUser.setWebsiteConfig(websiteConfig);
                KeyValuePair<LoginedUser> keyValuePair = new KeyValuePair<LoginedUser>(cUser);
                ClazzListTask clazzListTask = new ClazzListTask(OpenUserSecondActivity.this, schoolId, gradeId);
                clazzListTask.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result rs) {
                        // The result object is cast to a class list, cached under the school and
                        // grade key, and then shown.
                        classes = (List<Clazz>) rs.getObject();
                        MemoryCacheUtils.put2("open.account.clazz" + schoolId + "." + gradeId, classes);
                        showClassPopup();
                    }
                });
                clazzListTask.execute(keyValuePair);
            }
        }
    }

    /**
     * 弹出亲属关系
     */
    protected void loadRelations() {
        // The relation list does not depend on school or grade, yet both must be chosen before it
        // opens.
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else if (Validators.isEmpty(gradeId)) {
            ToastHelper.showShortToast(this, "请先选择年级");
        } else {
            // Lists the enum constants in declaration order as a fixed-size list; it is rebuilt on
            // every open.
            relations = Arrays.asList(RelationSXEnum.values());
            showRelationPopup();
        }
    }

    /**
     * 加载年级表
     */
    protected void loadGrades() {
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else {
            // Cached per school only, e.g. schoolId "42" uses "open.account.grade42", so every
            // grade list for that school is fetched once while the cache holds it.
            Object cache = MemoryCacheUtils.get2("open.account.grade" + schoolId);
            if (cache != null) {
                grades = (List<ClazzGrade>) cache;
                showGradePopup();
            } else {
                LoginedUser cUser = new LoginedUser();
                cUser.setWebsiteConfig(websiteConfig);
                KeyValuePair<LoginedUser> keyValuePair = new KeyValuePair<LoginedUser>(cUser);
                GradeListTask gradeListTask = new GradeListTask(OpenUserSecondActivity.this, schoolId);
                gradeListTask.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result rs) {
                        // Cached before the popup shows, so a second tap for the same school skips
                        // the GradeListTask.
                        grades = (List<ClazzGrade>) rs.getObject();
                        MemoryCacheUtils.put2("open.account.grade" + schoolId, grades);
                        showGradePopup();
                    }
                });
                gradeListTask.execute(keyValuePair);
            }
        }
    }

    /**
     * 弹出班级弹窗
     */
    protected void showClassPopup() {
        // The same checks run again because this method is also reached from the task callback and
        // the cache path, not only from the loaders.
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else if (Validators.isEmpty(gradeId)) {
            ToastHelper.showShortToast(this, "请先选择年级");
        } else {
            classPopup = createPopupWindow();
            // The popup_list layout provides the ListView with id listView that all three popups
            // fill.
            classListView = (ListView) classPopup.getContentView().findViewById(R.id.listView);
            classListView.setDividerHeight(0);
            if (classPopup.isShowing()) {
                classPopup.dismiss();
            } else {
                // 宽度
                classPopup.setWidth(classText.getWidth());
                // 显示
                classPopup.showAsDropDown(classText, 0, 0);
                // An empty list still shows the popup, but with no adapter or click listener
                // attached.
                if (classes.size() != 0) {
                    // 刷新适配器
                    listAdapter = new TypedTextAdapter(OpenUserSecondActivity.this, classes,
                            5);
                    classListView.setAdapter(listAdapter);

                    // 点击事件
                    classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            classPopup.dismiss();

                            // The position indexes classes, the same list handed to the adapter
                            // above.
                            Clazz syc = classes.get(position);
                            classId = syc.getId();
                            clazzName = syc.getName();
                            classText.setText(syc.getName());
                        }
                    });
                }
            }
        }
    }

    /**
     * 弹出亲属关系弹窗
     */
    protected void showRelationPopup() {
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else if (Validators.isEmpty(gradeId)) {
            ToastHelper.showShortToast(this, "请先选择年级");
        } else {
            relationPopup = createPopupWindow();
            relationListView = (ListView) relationPopup.getContentView().findViewById(R.id.listView);
            relationListView.setDividerHeight(0);
            if (relationPopup.isShowing()) {
                relationPopup.dismiss();
            } else {
                // 宽度
                relationPopup.setWidth(relationText.getWidth());
                // 显示
                relationPopup.showAsDropDown(relationText, 0, 0);
                if (relations.size() != 0) {
                    // 刷新适配器
                    listAdapter = new TypedTextAdapter(OpenUserSecondActivity.this,
                            relations, 6);
                    relationListView.setAdapter(listAdapter);

                    // 点击事件
                    relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            relationPopup.dismiss();

                            // relationCode stores the enum's numeric code as a string, and
                            // relationName stores its toString text for display.
                            RelationSXEnum relationl = relations.get(position);
                            relationCode = relationl.getCode() + "";
                            relationName = relationl.toString();
                            relationText.setText(relationName);
                        }
                    });
                }
            }
        }
    }

    /**
     * 弹出年级弹窗
     */
    protected void showGradePopup() {
        if (Validators.isEmpty(schoolId)) {
            ToastHelper.showShortToast(this, "请先选择学校");
        } else {
            gradePopup = createPopupWindow();
            gradeListView = (ListView) gradePopup.getContentView().findViewById(R.id.listView);
            gradeListView.setDividerHeight(0);
            if (gradePopup.isShowing()) {
                gradePopup.dismiss();
            } else {
                // 宽度
                gradePopup.setWidth(gradeText.getWidth());
                // 显示
                gradePopup.showAsDropDown(gradeText, 0, 0);
                if (grades.size() != 0) {
                    // 刷新适配器
                    listAdapter = new TypedTextAdapter(OpenUserSecondActivity.this, grades,
                            4);
                    gradeListView.setAdapter(listAdapter);

                    // 点击事件
                    gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // The class choice is cleared before the new grade is stored, so
                            // validateInput will ask for a class again under the new grade.
                            classText.setText("");
                            classId = "";

                            gradePopup.dismiss();

                            ClazzGrade syg = grades.get(position);
                            // A new grade leads to a different class cache key on the next
                            // loadClasses, e.g. "open.account.clazz42.7" for grade "7".
                            gradeId = syg.getGradeId();
                            gradeText.setText(syg.getGradeName());
                        }
                    });
                }
            }
        }
    }

    /**
     * 创建弹窗
     */
    private PopupWindow createPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The starting width is gradeText's measured width. Each show*Popup then sets the width to
        // that of its own anchor text before showing.
        PopupWindow popup = new PopupWindow(contentView, gradeText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(contentView);
        // Focusable lets the list receive touches and key events while open; the background
        // drawable is set on the window as well.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return popup;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return early, so earlier school and meal choices stay unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 11:
                if (data != null) {
                    // Only a non-null school updates the text and schoolId, and clears the
                    // earlier grade and class.
                    selectedSchool = (School) data.getExtras().get("select.school");
                    if (selectedSchool != null) {
                        schoolText.setText(selectedSchool.getName());
                        schoolId = selectedSchool.getId();
                        gradeText.setText("");
                        gradeId = "";
                        classText.setText("");
                        classId = "";
                        clazzName = "";
                    }
                }
                break;
            case 12:
                if (data != null) {
                    // A meal choice updates only the meal text and bossProduct; school, grade and
                    // class are kept.
                    selectedMeal = (SxMealInfo) data.getExtras().get("select.meal");
                    if (selectedMeal != null) {
                        mealText.setText(selectedMeal.getName());
                        bossProduct = selectedMeal.getProductCode();
                    }
                }
                break;
        }
        // The superclass is called only for RESULT_OK results, since other results return early
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
