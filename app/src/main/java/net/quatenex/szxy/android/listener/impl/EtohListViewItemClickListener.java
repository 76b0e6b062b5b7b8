/*
 * Routes a tap on a module entry, either a list row or a single view, to the screen for the
 * ModuleType stored as that view's tag. Both entry points end in onItemClick. It first records the
 * tap for a logged-in user through ModuleMiningModel and an OTSEngine custom event, then builds
 * one Intent. When the app is not in its logged-in edition, every tap opens the login screen.
 * Otherwise the module type picks the target activity, and each launch uses the same slide
 * animation pair.
 */
package net.quatenex.szxy.android.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.chinamobile.ots.eventlogger.OTSEngine;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.MoreToolActivity;
import net.quatenex.szxy.android.activity.chat.ClassChatMsgActivity;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.message.SendMultiHomeworkActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForTeacherActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.model.ModuleMiningModel;

/**
 * 易通行界面ListView Item点击事件
 *
 */
public class EtohListViewItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * May be null, and null skips the usage logging. The teacher-said and class-photo branches
     * read it, though, so those modules need a user once the logged-in edition is active.
     */
    private final LoginedUser loginedUser;
    /**
     * The activity both builds and starts the intents, which is why overridePendingTransition can
     * be called on it.
     */
    private final Activity context;

    public EtohListViewItemClickListener(Activity context, LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
        this.context = context;
    }

    /**
     * 单个View（行或图标）点击：同样按View的tag（ModuleType）打开模块
     */
    @Override
    public void onClick(View view) {
        // onItemClick reads only the view, so the null parent and the zero position and id have no
        // effect.
        onItemClick(null, view, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag must be a ModuleType set when the view was built; any other tag type throws
        // ClassCastException here.
        ModuleType moduleType = (ModuleType) view.getTag();
        if (loginedUser != null) {
            // Records the tap in the usage model and sends a custom OTSEngine event keyed by the
            // module's description and tag.
            ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            HashMap<String,String> map = new HashMap<>();
            map.put("EVENT_LOG_TYPE","TYPE_CUSTOM");
            map.put("EVENT_NAME",moduleType.getDescription());
            map.put("EVENT_TAG", ModuleType.getModuleTagByType(moduleType));
            map.put("CUSTOM_EVENT_TYPE","");
            OTSEngine.addEventLogger(map);
        }

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as the user leaving the
        // current activity, so its onUserLeaveHint is not called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Outside the logged-in edition the module type is ignored and every entry leads to
        // LoginActivity.
        if (!ApplicationConfigHelper.isLoginedEdition(context)) {
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            // The branches are separate ifs, but an enum value equals at most one constant, so one
            // tap starts at most one activity; a type with no branch starts nothing.
            if (moduleType == ModuleType.TEACHER_SAID) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                if (loginedUser.isTeacher()) {
                    intent.setClass(context, TeaSaidForTeacherActivity.class);
                } else {
                    intent.setClass(context, TeaSaidForParentActivity.class);
                }
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (moduleType == ModuleType.SEND_HOMEWORK) {
                intent.setClass(context, SendMultiHomeworkActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (moduleType == ModuleType.CLASS_CHAT_MSG) {
                OTSHelper.addClickEventLog("班级群聊", "bjql");
                // The red dot is looked up inside the tapped view and hidden before the chat
                // opens, so that view must contain R.id.redPoint.
                ImageView redPoint = (ImageView) view.findViewById(R.id.redPoint);
                redPoint.setVisibility(View.GONE);
                intent.setClass(context, ClassChatMsgActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (moduleType == ModuleType.ADDRESS_LIST) {
                intent.setClass(context, AddressBookActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (moduleType == ModuleType.CLASS_PHOTO) {
                if (loginedUser.isTeacher()) {
                    // classId holds comma-separated ids. For example, "12" gives one element, so
                    // the photo screen opens directly for class 12. "12,15" gives two, so the
                    // class picker opens instead, with no extras.
                    String[] classIdArr = loginedUser.getClassId().split(",");
                    if (classIdArr.length == 1) {
                        intent.setClass(context, ClassPhotoActivity.class);
                        intent.putExtra("classId", classIdArr[0]);
                        intent.putExtra("className", loginedUser.getClassName());
                    } else {
                        intent.setClass(context, ChangeClassListActivity.class);
                    }
                } else if (loginedUser.isParent()) {
                    intent.setClass(context, ClassPhotoActivity.class);
                    // For a parent the classId string is passed whole, without splitting.
                    intent.putExtra("classId", loginedUser.getClassId());
                    intent.putExtra("className", loginedUser.getClassName());
                }
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (moduleType == ModuleType.MODULE_MORE) {
                // 更多
                intent.setClass(context, MoreToolActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    }

}
