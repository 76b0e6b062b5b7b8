/*
 * Edits the user's email address and saves it to the server. onCreate reads an Account and the
 * current email from the launching intent. The save button validates the typed text, writes it
 * into that Account and calls UserApi.modifyProfile on a worker thread. The result comes back
 * through a Handler made on the main thread. On success the email is put into the incoming intent,
 * returned with RESULT_OK, and a prompt view is shown.
 */
package net.quatenex.szxy.android.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.szxy.android.view.EmailAutoCompleteTextView;

public class EmailActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.acTextView)
    private EmailAutoCompleteTextView emailInput;

    @InjectView(R.id.promptText)
    private TextView promptView;

    /**
     * Copy passed in under "account_str"; checkEmail writes the new address into it before it is
     * sent.
     */
    private Account account;

    /**
     * Starts as the "email" extra, is replaced by the typed text on each save click, and goes back
     * to the caller on success.
     */
    private String email;

    /**
     * Created in onCreate on the main thread, so runnables posted from the worker thread run there
     * and may touch views.
     */
    private Handler handler;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_content);

        handler = new Handler();
        // getExtras() must not be null, so the launcher has to supply the "account_str" extra or
        // this line throws.
        account = (Account) getIntent().getExtras().getSerializable("account_str");
        email = getIntent().getStringExtra("email");

        setupViews();
    }

    private void setupViews() {
        titleView.setText("邮箱");

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // A missing "email" extra shows an empty field instead of the text "null".
        emailInput.setText(email != null ? email : "");

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                email = emailInput.getText().toString();
                // checkEmail both validates and stores the address in account, so the request
                // below already carries the new email.
                if (checkEmail(email)) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Result result = UserApi.modifyProfile(account, getCurrentUser());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result.isSuccess()) {

                                            // The incoming intent is reused as result data; the
                                            // caller reads its "email" extra when RESULT_OK
                                            // arrives.
                                            getIntent().putExtra("email", email);
                                            EmailActivity.this.setResult(Activity.RESULT_OK, getIntent());

                                            promptView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // A thrown exception is only logged: no toast is shown and the
                                // prompt stays hidden.
                                LogUtils.error("sxzy", e.getMessage());
                            }
                        }
                    }.start();
                }
            }
        });

        //打开软键盘
        Timer timer = new Timer();
        // One-shot task that runs after 200 ms on the Timer's own thread and toggles the soft
        // keyboard.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Returns false with a toast for an empty or badly formed address. Only a valid address is set
     * on account, so a rejected input leaves account unchanged.
     */
    protected Boolean checkEmail(String email) {
        Boolean success = true;
        if (Validators.isEmpty(email)) {
            ToastUtils.displayTextShort(this, "请输入邮箱地址");
            success = false;
        } else {
            // 邮箱格式不正确
            if (!matchesEmailPattern(email)) {
                ToastUtils.displayTextShort(this, "请输入正确的邮箱地址");
                success = false;
            } else {
                account.setEmail(email);
            }
        }
        return success;
    }

    /**
     * 判断String是否满足email地址的格式
     *
     * @param email
     * @return true：满足正则表达式的格式
     */
    public boolean matchesEmailPattern(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
}
