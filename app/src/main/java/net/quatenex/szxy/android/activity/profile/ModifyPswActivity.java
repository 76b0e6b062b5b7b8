/*
 * Changes the signed-in user's password. The save button copies the three fields into instance
 * fields and runs validateInput. Only if that passes does it start a worker thread that calls
 * UserApi.modifyPassword with the old password, the new password and the current user. The
 * server's message is always toasted on the main thread through the Handler, and the prompt view
 * appears only on success. A thrown exception gives a network-error toast instead.
 */
package net.quatenex.szxy.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.UserApi;

public class ModifyPswActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.promptText)
    private TextView promptView;

    @InjectView(R.id.oldPswEditText)
    private EditText oldPasswordEdit;

    @InjectView(R.id.newPsw1EditText)
    private EditText newPasswordEdit;

    @InjectView(R.id.newPsw2EditText)
    private EditText confirmPasswordEdit;

    /**
     * These three are copied from the edit fields on each save click and read later by the worker
     * thread.
     */
    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    /**
     * Created on the main thread in onCreate so runnables posted from the worker thread may update
     * views.
     */
    private Handler handler;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd);

        handler = new Handler();

        setupViews();
    }

    private void setupViews() {
        titleView.setText("修改密码");

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, whether or not validation then passes.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                oldPassword = oldPasswordEdit.getText().toString();
                newPassword = newPasswordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();
                // Nothing is sent when validation fails, because validateInput has already shown
                // the reason.
                if (validateInput(oldPassword, newPassword, confirmPassword)) {

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Result result = UserApi.modifyPassword(oldPassword, newPassword, getCurrentUser());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's message is shown for both success and
                                        // failure; only success reveals the prompt.
                                        ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
                                        if (result.isSuccess()) {
                                            promptView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // A thrown exception is logged and a short message is shown.
                                LogUtils.error("sxzy", e.getMessage());
                                // Posted through handler because this catch runs on the worker
                                // thread, and a toast has to be shown from the main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.displayTextShort(ModifyPswActivity.this, "网络异常，请稍后重试");
                                    }
                                });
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
     * Checks run in a fixed order and stop at the first failure, each with its own toast: old, new
     * and confirm must be non-empty, new must equal confirm, then the strength rule applies. So an
     * empty confirm field is reported before any mismatch.
     */
    private Boolean validateInput(String oldPassword, String newPassword, String confirmPassword) {
        if (Validators.isEmpty(oldPassword)) {
            ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入当前密码");
            return false;
        }

        if (Validators.isEmpty(newPassword)) {
            ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入新密码");
            return false;
        }

        if (Validators.isEmpty(confirmPassword)) {
            ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入确认密码");
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.displayTextShort(ModifyPswActivity.this, "两次输入的新密码不一致");
            return false;
        }

        // Rejects a new password made only of ASCII letters, only of digits, or only of characters
        // outside [A-Za-z0-9_]. For example "abcdef" and "123456" are rejected, while "abc123"
        // passes because it matches none of the three whole-string patterns.
        if (Pattern.matches("[A-Za-z]+", newPassword) || Pattern.matches("\\d+", newPassword) || Pattern.matches("[^\\w]+", newPassword)) {
            ToastUtils.displayTextShort(ModifyPswActivity.this, "密码设置过于简单,必须为字母数字的组合");
            return false;
        }

        // Reaching here means all five checks passed.
        return true;
    }
}
