/*
 * Shows the signed-in user's profile as a list and handles changes to the avatar, email and
 * relation. setupViews chooses the rows from the user type. It takes the Account from an in-memory
 * cache, or loads it with UserApi.getProfile on a worker thread and caches it. setupAdapter builds
 * the rows from an array of item-type codes. An avatar change runs through a chain of
 * onActivityResult request codes: a pick (1) or capture (3) leads to a crop (2 or 4), and the
 * cropped file is then scaled and sent by uploadHeadIcon. Email and relation edits come back under
 * request codes 12 and 13.
 */
package net.quatenex.szxy.android.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ListItemAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.login.ModifyPasswordActivity;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class ProfileActivity extends BaseActivity {

    @InjectView(R.id.profileListView)
    private ListView profileList;

    @InjectView(R.id.btnPassword)
    private Button passwordButton;

    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    /**
     * Backdrop shown together with editPhotoView when the avatar row is tapped; tapping it hides
     * both.
     */
    @InjectView(R.id.loseFocusBg)
    private View loseFocusView;

    /**
     * Panel holding the take-photo, pick-photo and cancel buttons; each of them hides it again.
     */
    @InjectView(R.id.editPhotoBg)
    private View editPhotoView;

    @InjectView(R.id.takePicBtn)
    private Button takePicButton;

    @InjectView(R.id.localPicBtn)
    private Button localPicButton;

    @InjectView(R.id.cancelBtn)
    private Button cancelButton;

    /**
     * Starts empty and stays empty for open users; for other users it is replaced by the cached or
     * fetched Account.
     */
    private Account account = new Account();

    /**
     * Target of the camera capture. It is saved and restored through the instance-state Bundle so
     * the crop step (request 3) can still find it if the activity is recreated while the camera
     * runs.
     */
    private Uri photoUri;

    /**
     * Holds the Result returned by CameraUtils.takePhoto; only its value is read.
     */
    private Result<Uri> photoResult;

    private ProgressDialog progressDialog;

    /**
     * Rebuilt by each setupAdapter call. onActivityResult and the upload callback refresh it with
     * notifyDataSetChanged.
     */
    private ListItemAdapter adapter;

    private Handler handler;

    /**
     * Static, so it outlives this instance; it is set to true after a successful upload and never
     * reset here.
     */
    public static boolean headIconUploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        handler = new Handler();
        progressDialog = new ProgressDialog(this);

        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void setupViews() {
        titleView.setText("个人信息");

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // 隐藏修改密码按钮
        if (getCurrentUser().isOpenUser()) {
            if (getCurrentUser().isParent()) {
                // 不显示邮箱，隐藏修改密码
                setupAdapter(account, new int[]{0, 2, 3, 4, 6});
            } else {
                // A non-parent open user sees only avatar, school and phone.
                setupAdapter(account, new int[]{0, 4, 6});
            }
            passwordButton.setVisibility(View.GONE);
        } else {
            // The cache key is "profile.account" plus the account id, so each account has its own
            // entry; a hit skips the network call.
            Object obj = MemoryCacheUtils.get2("profile.account"
                    + getCurrentUser().getAccountId());
            if (null != obj) {
                account = (Account) obj;
                if (getCurrentUser().isParent()) {
                    // Parents get relation and student name; other users get the email row (5)
                    // instead.
                    setupAdapter(account, new int[]{0, 1, 2, 3, 4, 6});
                } else {
                    setupAdapter(account, new int[]{0, 1, 4, 5, 6});
                }
            } else {
                if (!ContextUtils.hasNetwork(this)) {
                    ToastHelper.showShortToast(this, "请确认网络");
                } else {
                    // The dialog is dismissed in the finally block through handler, even when
                    // getProfile throws.
                    final ProgressDialog dialog = ProgressDialogUtils.showProgressDialog(this);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Result result = UserApi.getProfile(getCurrentUser());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the Account is cached for the next visit and
                                        // the list is built. On failure there is only a toast, and
                                        // no adapter is set.
                                        if (result.isSuccess()) {
                                            account = (Account) result.getValue();
                                            MemoryCacheUtils.put2("profile.account"
                                                    + getCurrentUser().getAccountId(), account);
                                            if (getCurrentUser().isParent()) {
                                                setupAdapter(account, new int[]{0, 1, 2, 3, 4, 6});
                                            } else {
                                                setupAdapter(account, new int[]{0, 1, 4, 5, 6});
                                            }
                                        } else {
                                            ToastHelper.showShortToast(ProfileActivity.this,
                                                    result.getMessage());
                                        }
                                    }
                                });
                            } finally {
                                ProgressDialogUtils.dismissProgressDialog(dialog, handler);
                            }
                        }
                    }.start();
                }
            }

            // Only users who are not open users can change the password, through
            // ModifyPasswordActivity with the phone and the user as extras.
            passwordButton.setVisibility(View.VISIBLE);
            passwordButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProfileActivity.this, ModifyPasswordActivity.class);
                    intent.putExtra("phone", getCurrentUser().getPhone());
                    intent.putExtra("loginedUser", getCurrentUser());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }
            });
        }

        takePicButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loseFocusView.setVisibility(View.GONE);
                editPhotoView.setVisibility(View.GONE);

                // The capture starts only when requestPermission returns true. It uses activity
                // request code 3, and its Uri is kept in photoUri for the crop. The 4 here is a
                // permission request code, separate from the activity request codes.
                if (PermissionUtils.requestPermission(ProfileActivity.this, Manifest.permission.CAMERA, 4)) {
                    photoResult = CameraUtils.takePhoto(ProfileActivity.this, 3);
                    photoUri = photoResult.getValue();
                }
            }
        });

        localPicButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loseFocusView.setVisibility(View.GONE);
                editPhotoView.setVisibility(View.GONE);

                // Storage permission uses permission code 3; the gallery pick uses activity
                // request code 1.
                if (PermissionUtils.requestPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, 3)) {
                    CameraUtils.pickPhoto(ProfileActivity.this, 1);
                }
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loseFocusView.setVisibility(View.GONE);
                editPhotoView.setVisibility(View.GONE);
            }
        });

        loseFocusView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loseFocusView.setVisibility(View.GONE);
                editPhotoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter whose rows follow itemTypes in order. For example, {0, 1, 4, 5, 6}
     * gives five rows: avatar, account, school, email and phone. Rows 1 and 5 read the Account
     * passed in, while the relation, student, school and phone rows read currentUser.
     */
    private void setupAdapter(final Account account, final int[] itemTypes) {
        adapter = new ListItemAdapter(this) {

            @Override
            public int getCount() {
                return itemTypes.length;
            }

            @Override
            public void bindItem(int position, ListItemHolder holder) {
                Button button = holder.getButton();
                TextView titleText = holder.getTitleText();
                TextView subtitleText = holder.getSubtitleText();
                ImageView rightIcon2 = holder.getRightIcon2();
                ImageView rightIcon = holder.getRightIcon();
                // A fresh Intent is made for each bound row and captured by the click listeners of
                // rows 2 and 5.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                switch (itemTypes[position]) {
                    case 0:
                        titleText.setText("头像：");
                        subtitleText.setVisibility(View.GONE);
                        button.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loseFocusView.setVisibility(View.VISIBLE);
                                editPhotoView.setVisibility(View.VISIBLE);
                            }
                        });
                        // The avatar row hides rightIcon but keeps its space, and shows rightIcon2
                        // instead.
                        rightIcon.setVisibility(View.INVISIBLE);
                        rightIcon2.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        titleText.setText("帐号：");
                        subtitleText.setText(account.getUsername());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;

                    case 2:
                        // 亲属关系
                        titleText.setText("亲属关系：");
                        String _relationValue = "亲友";
                        // A non-numeric relation shows "亲友"; a numeric one is mapped through
                        // RelationSXEnum.
                        if (Validators.isNumber(currentUser.getRelation())) {
                            _relationValue = RelationSXEnum.fromValue(Integer.parseInt(currentUser.getRelation())).toString();
                        }

                        subtitleText.setText(_relationValue);
                        // Open users see the relation read-only.
                        if (currentUser.isOpenUser()) {
                            button.setEnabled(false);
                            rightIcon.setVisibility(View.GONE);
                        } else {
                            button.setEnabled(true);
                            rightIcon.setVisibility(View.VISIBLE);

                            final String relationValue = _relationValue;
                            button.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent.setClass(ProfileActivity.this, RelationActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("relation", relationValue);
                                    intent.putExtras(bundle);
                                    // Request code 13; the chosen relation comes back to
                                    // onActivityResult.
                                    startActivityForResult(intent, 13);
                                }
                            });
                        }
                        break;

                    case 3:
                        titleText.setText("学生姓名：");
                        subtitleText.setText(currentUser.getStudentName());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;

                    case 4:
                        titleText.setText("学校：");
                        subtitleText.setText(currentUser.getSchoolName());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;

                    case 5:
                        titleText.setText("邮箱：");
                        // Only isHjyUser accounts can open EmailActivity; others see "未知" with the
                        // row disabled.
                        if (false == currentUser.isHjyUser()) {
                            subtitleText.setText("未知");
                            button.setEnabled(false);
                            rightIcon.setVisibility(View.GONE);
                        } else {
                            subtitleText.setText(account.getEmail());
                            button.setEnabled(true);
                            rightIcon.setVisibility(View.VISIBLE);

                            button.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent.setClass(ProfileActivity.this, EmailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", account.getEmail());
                                    // The keys "email" and "account_str" are the ones
                                    // EmailActivity reads; request code 12 brings the new email
                                    // back.
                                    bundle.putSerializable("account_str", account);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 12);
                                }
                            });
                        }
                        break;

                    case 6:
                        titleText.setText("手机：");
                        subtitleText.setText(currentUser.getPhone());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        };
        profileList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK is ignored here without calling super, including a cancelled
        // crop or an email edit closed without saving.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Bitmap bitmap = null;
        // Request 1 is a gallery pick: the chosen Uri is cropped into the account's image path
        // with follow-up code 2. Request 3 crops the captured photoUri with follow-up code 4.
        if (1 == requestCode) {
            CameraUtils.cropPhoto(this, data.getData(), 2, ImageUtils2.getImagePath(getCurrentUser()
                    .getAccountId()));
        } else if (3 == requestCode) {
            CameraUtils.cropPhoto(this, photoUri, 4, ImageUtils2.getImagePath(getCurrentUser().getAccountId()));
        } else if (requestCode == 2 || requestCode == 4) {
            try {
                bitmap = BitmapFactory.decodeFile(ImageUtils2.getImagePath(getCurrentUser().getAccountId()));
                if (bitmap != null) {
                    // 压缩为160*160保存
                    ImageUtils.saveScaledJpeg(bitmap,
                            ImageUtils2.getSmallImagePath(getCurrentUser().getAccountId()), 160, 160);
                    // 缓存小头像
                    ImageUtils.saveScaledJpeg(bitmap,
                            ImageUtils2.getSmallImagePath(getCurrentUser().getAccountId()), 60, 60);
                }
            } catch (Exception e) {
                LogUtils.error("sxzy", e.getMessage());
            }
            // The upload starts only once a bitmap has been decoded.
            if (bitmap != null) {
                adapter.notifyDataSetChanged();
                uploadHeadIcon();
            }

            // Only the capture path (code 4) deletes the temporary camera file; a picked gallery
            // image is left alone.
            if (requestCode == 4) {
                new File(photoUri.getPath()).delete();
            }
        } else {
            switch (requestCode) {
                case 12:
                    if (data != null) {
                        String email = data.getStringExtra("email");
                        // Updates and refreshes only when the returned email differs;
                        // StringUtils.equals treats two nulls as equal.
                        if (!StringUtils.equals(email, account.getEmail())) {
                            account.setEmail(email);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 13:
                    // 修改亲属关系
                    if (null != data) {
                        // 97 is used when the extra is missing. The value is compared and stored
                        // as its decimal string, so 97 becomes "97".
                        int relation = data.getIntExtra("relation", 97);
                        if (!StringUtils.equals("" + relation, currentUser.getRelation())) {
                            currentUser.setRelation("" + relation);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            // super is reached only for codes outside the avatar chain.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * Posts accountId and the full-size cropped image, as "fileItem", to the base URL plus
     * "/user/uploadHeadIcon.htm", with a signature under "securyKey". A progress dialog stays up
     * until one of the two callbacks dismisses it.
     */
    private void uploadHeadIcon() {
        String accountId = getCurrentUser().getAccountId();

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        try {
            params.put("fileItem", new File(ImageUtils2.getImagePath(accountId)));
        } catch (FileNotFoundException e) {
            LogUtils.error("sxzy", "文件不存在" + e.getMessage());
            ToastHelper.showShortToast(this, "文件不存在");
        }

        // Only accountId is signed, with accountId also passed as the second argument; the
        // signature is left out when accountId is empty.
        Map<String, String> signParams = new HashMap<String, String>();
        signParams.put("accountId", accountId);

        if (!Validators.isEmpty(accountId)) {
            String sign = SignUtils2.signParams(signParams, accountId);
            params.put("securyKey", sign);
        }

        final ProgressDialog dialog = ProgressDialogUtils.showProgressDialog(this, "正在发送...");
        new AsyncHttpClient().post(getCurrentUser().getWebsiteConfig().getBaseUrl() + "/user/uploadHeadIcon.htm",
                params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        dialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(responseString);
                            boolean success = false;
                            // Success is the string "1". A missing "success" key throws
                            // JSONException, which shows the parse-error toast.
                            if ("1".equals(result.getString("success"))) {
                                success = true;
                            }
                            if (!success) {
                                ToastHelper.showShortToast(ProfileActivity.this, "头像上传失败");
                            } else {
                                headIconUploaded = true;
                                ToastHelper.showShortToast(ProfileActivity.this, "头像已上传");
                                // 更新当前用户中的头像
                                LoginedUser loginedUser = getCurrentUser();
                                // The stored head icon now points to the small local image. Saving
                                // the login user persists it, and ImageLoader2's cache is then
                                // cleared.
                                loginedUser.setHeadIcon(ImageUtils2.getSmallImagePath(getCurrentUser().getAccountId()));
                                LoginUserStore.saveLastLoginUser(ProfileActivity.this, loginedUser);
                                ImageLoader2.clearCache2();

                                adapter.notifyDataSetChanged();

                                // 发送头像变化事件
                                Intent intent = new Intent("change_headicon_broadcast");
                                // Announces the change with the "change_headicon_broadcast"
                                // action.
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.showShortToast(ProfileActivity.this, "解析json异常");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Both callbacks dismiss the dialog before showing their toast.
                        dialog.dismiss();
                        ToastHelper.showShortToast(ProfileActivity.this, "头像上传失败");
                    }
                });
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // 3 and 4 are the same codes passed to requestPermission for storage and camera. These
        // branches start the same pick (code 1) and capture (code 3) as the buttons, without
        // checking permission again.
        if (3 == orientation) {
            CameraUtils.pickPhoto(this, 1);
        }

        if (4 == orientation) {
            photoResult = CameraUtils.takePhoto(this, 3);
            photoUri = photoResult.getValue();
        }
    }

}
