/*
 * Form for adding a family member: name, relation and phone number. Tapping the relation text or
 * its arrow hides the keyboard and shows a dropdown popup built from the items NoticeUtils
 * returns; picking one stores its value in relationCode and shows its name. Confirm checks name,
 * relation and phone in that order, then sends an OpenGroupMemberRequest with the current user. On
 * success InventOpenForthActivity opens, and on failure the result message appears as a long
 * toast.
 */
package net.quatenex.szxy.android.activity.invent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.list.TypedTextAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.changelog.NoticeUtils;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.item.Item;
import net.quatenex.szxy.android.family.OpenGroupMemberRequest;

/**
 * 添加家庭成员
 * 
 */
public class InventOpenThirdActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnButton;// 返回按钮

    @InjectView(R.id.title)
    private TextView titleView;// 标题

    @InjectView(R.id.memberName)
    private EditText memberNameInput;// 成员姓名输入框

    @InjectView(R.id.relationInput)
    private TextView relationView;// 与成员关系选择框

    @InjectView(R.id.relationChecked)
    private ImageButton relationArrow;// 关系箭头

    @InjectView(R.id.memberPhone)
    private EditText memberPhoneInput;// 成员手机号输入框

    @InjectView(R.id.confirmBtn)
    private Button confirmButton;// 完成

    /**
     * Replaced by a new popup each time the relation field or the arrow is tapped.
     */
    private PopupWindow relationPopup;
    private ListView relationList;

    /**
     * Set only when a popup item is clicked; until then Confirm stops with the relation prompt.
     */
    private String relationCode;

    private TypedTextAdapter relationAdapter;// 适配器
    /**
     * The empty list is replaced in onCreate, and the adapter and the item click both index this
     * same list.
     */
    private List<Item> relationItems = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_third);
        // Loaded once per screen, so every popup opened later shows the same items.
        relationItems = NoticeUtils.getRelationItems();
        initViews();
    }

    private void initViews() {
        titleView.setText("邀请家庭网成员订购");
        returnButton.setVisibility(View.VISIBLE);// 返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 与成员关系选择框点击事件
        relationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示关系列表
                showRelationPopup(v);
            }
        });
        relationArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示关系列表
                showRelationPopup(v);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String memberName = memberNameInput.getText().toString();
                String memberPhone = memberPhoneInput.getText().toString();
                // Only the first empty field gets a prompt, and no request is sent until all three
                // are filled.
                if (Validators.isEmpty(memberName)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请输入成员姓名");
                } else if (Validators.isEmpty(relationCode)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请选择成员关系");
                } else if (Validators.isEmpty(memberPhone)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请输入成员手机号");
                } else {
                    // 获取当前用户
                    KeyValuePair currentUser = new KeyValuePair(getCurrentUser());
                    // Member data goes into the constructor and the current user is the execute
                    // parameter, as in the other invite steps.
                    OpenGroupMemberRequest memberRequest = new OpenGroupMemberRequest(InventOpenThirdActivity.this, memberName, relationCode + "", memberPhone);
                    memberRequest.setSuccessCallback(new SuccessCallback() {

                        @Override
                        public void onSuccess(Result result) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(InventOpenThirdActivity.this, InventOpenForthActivity.class);
                            startActivity(intent);
                        }

                    });
                    // A failure shows the message from the result as a long toast, and the form
                    // stays filled.
                    memberRequest.setFailureCallback(new ErrorCallback() {

                        @Override
                        public void onError(Result result) {
                            ToastUtils.displayTextLong(InventOpenThirdActivity.this, result.getMessage());
                        }

                    });
                    memberRequest.execute(new KeyValuePair[]{currentUser});
                }
            }
        });
    }

    /**
     * 与成员关系选择列表
     */
    private void showRelationPopup(View v) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the tapped view's window token to close the soft keyboard opened by the name or
        // phone field before the list appears.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Each call inflates a fresh popup, so its list view and adapter are set up again every
        // time.
        relationPopup = createPopupWindow();
        final View contentView = relationPopup.getContentView();
        relationList = (ListView) contentView.findViewById(R.id.listView);
        if (relationPopup.isShowing()) {
            relationPopup.dismiss();
        } else {
            // Widens the popup to span the text and the arrow together, overriding the measured
            // width set in createPopupWindow.
            relationPopup.setWidth(relationView.getWidth() + relationArrow.getWidth());
            // Anchored under the relation text with no offset, even when the arrow was the view
            // tapped.
            relationPopup.showAsDropDown(relationView, 0, 0);
            relationAdapter = new TypedTextAdapter(this, relationItems, 6);
            relationList.setDividerHeight(0);
            relationList.setAdapter(relationAdapter);
            relationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    relationPopup.dismiss();
                    // The position indexes relationItems, the list the adapter was built from, so
                    // the stored code and the shown name come from the same item.
                    relationCode = relationItems.get(position).getValue();
                    relationView.setText(relationItems.get(position).getName());
                }
            });
        }
    }

    /**
     * 创建关系选择弹窗
     * 
     * @return PopupWindow
     */
    private PopupWindow createPopupWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.popupwindow_list, null);
        // The starting width is the relation field's measured width, and the height wraps the list
        // content.
        PopupWindow popupWindow = new PopupWindow(contentView, relationView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // Focusable with a background set, the popup takes key input and closes on the back key or
        // a touch outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return popupWindow;
    }

}
