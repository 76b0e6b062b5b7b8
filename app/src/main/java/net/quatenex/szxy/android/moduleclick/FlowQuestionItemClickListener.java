/*
 * Turns a tap on a question-flow module cell into navigation. The tapped view's tag holds a
 * ModuleType. The tap is recorded through ModuleMiningUploader, and then the screen for that type
 * opens with a right-to-left slide. Both rank screens get the totalScore fixed at construction. A
 * tag matching none of the four types is still recorded but opens nothing.
 */
package net.quatenex.szxy.android.moduleclick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.flowQuestion.AnswerQuestionActivity;
import net.quatenex.szxy.android.activity.flowQuestion.ClassRankActivity;
import net.quatenex.szxy.android.activity.flowQuestion.NowQuestionActivity;
import net.quatenex.szxy.android.activity.flowQuestion.SchoolRankActivity;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;

public class FlowQuestionItemClickListener implements AdapterView.OnItemClickListener {
    private final LoginedUser user;
    private final Activity activity;
    /**
     * Captured once, so the rank screens see the score as it was when this listener was built, not
     * any later value.
     */
    private final int totalScore;

    public FlowQuestionItemClickListener(Activity activity, LoginedUser user, int totalScore) {
        this.user = user;
        this.activity = activity;
        this.totalScore = totalScore;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must tag every cell with a ModuleType, because any other tag object throws
        // ClassCastException here.
        ModuleType tag = (ModuleType) view.getTag();

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION stops the launching activity from receiving onUserLeaveHint
        // for this navigation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Recording runs before dispatch and is not guarded, so it happens for every tap.
        ModuleMiningUploader.getInstance(activity).recordAndUpload(tag, user);
        if (tag == ModuleType.NOW_QUESTION) {
            intent.setClass(activity, NowQuestionActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (tag == ModuleType.ANSWER_QUESTION) {
            intent.setClass(activity, AnswerQuestionActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (tag == ModuleType.CLASS_RANK) {
            intent.setClass(activity, ClassRankActivity.class);
            // The rank screen reads this as an int extra under the key "totalScore".
            intent.putExtra("totalScore", totalScore);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (tag == ModuleType.SCHOOL_RANK) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(activity, SchoolRankActivity.class);
            intent.putExtra("totalScore", totalScore);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

}
