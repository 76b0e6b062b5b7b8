/*
 * Opens question and ranking screens from grid taps, reading the target ModuleType from the tapped
 * view's tag. Every tap is first recorded in ModuleMiningModel and as an OTSEngine custom event.
 * Then at most one matching activity is started with the same slide animations. The score given at
 * construction stays fixed for the listener's lifetime and is forwarded to both rank screens.
 */
package net.quatenex.szxy.android.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.chinamobile.ots.eventlogger.OTSEngine;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.flowQuestion.AnswerQuestionActivity;
import net.quatenex.szxy.android.activity.flowQuestion.ClassRankActivity;
import net.quatenex.szxy.android.activity.flowQuestion.NowQuestionActivity;
import net.quatenex.szxy.android.activity.flowQuestion.SchoolRankActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.model.ModuleMiningModel;

/**
 * 答题界面GridView Item点击事件
 *
 */
public class FlowQuesGridViewItemClickListener implements AdapterView.OnItemClickListener {

    private final LoginedUser loginedUser;
    private final Activity context;
    /**
     * Captured once, so the listener must be rebuilt if the score changes, since both rank screens
     * receive this value.
     */
    private final int totalScore;

    public FlowQuesGridViewItemClickListener(Activity context, LoginedUser loginedUser, int totalScore) {
        this.loginedUser = loginedUser;
        this.context = context;
        this.totalScore = totalScore;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tag of another type throws ClassCastException here, and a null tag fails at
        // getDescription below.
        ModuleType moduleType = (ModuleType) view.getTag();

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Logging here runs without checking loginedUser, so the user object goes to the model as
        // given.
        ModuleMiningModel.instance(context).addMpModuleMining(moduleType,
                loginedUser);
        HashMap<String,String> map = new HashMap<>();
        map.put("EVENT_LOG_TYPE","TYPE_CUSTOM");
        map.put("EVENT_NAME",moduleType.getDescription());
        map.put("EVENT_TAG", ModuleType.getModuleTagByType(moduleType));
        map.put("CUSTOM_EVENT_TYPE","");
        OTSEngine.addEventLogger(map);
        if (moduleType == ModuleType.NOW_QUESTION) {
            intent.setClass(context, NowQuestionActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
        }

        if (moduleType == ModuleType.ANSWER_QUESTION) {
            intent.setClass(context, AnswerQuestionActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
        }

        // Both rank branches pass totalScore as an int extra under the key "totalScore"; the other
        // two screens get no extras.
        if (moduleType == ModuleType.CLASS_RANK) {
            intent.setClass(context, ClassRankActivity.class);
            intent.putExtra("totalScore", totalScore);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
        }

        if (moduleType == ModuleType.SCHOOL_RANK) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(context, SchoolRankActivity.class);
            intent.putExtra("totalScore", totalScore);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
        }

    }

}
