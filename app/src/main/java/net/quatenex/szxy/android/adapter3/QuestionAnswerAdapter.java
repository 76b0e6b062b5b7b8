/*
 * Drives an answering screen where each row shows one question with four radio options and the
 * last row also shows a submit button. Picks flow from each row's RadioGroup listener into
 * answersByQuestion, keyed by list position; getView reads them back to restore a recycled row,
 * and the submit handler reads them in position order to build the SMS body. Submitting goes
 * through a confirm dialog, then an ACTION_SENDTO intent, after which the stored picks are cleared
 * and the activity finishes.
 */
package net.quatenex.szxy.android.adapter3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * Lets the user pick one option per question and send all picks by SMS from the last row. Picks
 * are kept per question position, not per RadioGroup instance.
 */
public class QuestionAnswerAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Question> questions;
    /**
     * Exam code placed right after the leading "x" in the SMS body.
     */
    private final int examCode;
    private final LinkedHashMap<RadioGroup, String> selectedAnswers = new LinkedHashMap<RadioGroup, String>();
    /**
     * Maps a question's list position to its picked letter A to D; its size is what the submit
     * check compares with the number of questions.
     */
    private final LinkedHashMap<Integer, String> answersByQuestion = new LinkedHashMap<Integer, String>();
    List<RadioGroup> groups = new ArrayList<RadioGroup>();

    public QuestionAnswerAdapter(Activity activity, List<Question> questions, int examCode) {
        this.activity = activity;
        this.questions = questions;
        this.examCode = examCode;
    }

    private static class ViewHolder {
        TextView titleView;
        RadioGroup group;
        RadioButton optionAButton;
        RadioButton optionBButton;
        RadioButton optionCButton;
        RadioButton optionDButton;
        LinearLayout answerLayout;
        Button submitButton;
        TextView watchRightView;
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated row adds its RadioGroup to groups; recycled rows reuse the holder
        // and are not added again.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.question_item, null);
            TextView queTitle = (TextView) view.findViewById(R.id.queTitle);
            RadioGroup selectGroup = (RadioGroup) view.findViewById(R.id.selectGroup);
            groups.add(selectGroup);
            RadioButton selectA = (RadioButton) view.findViewById(R.id.aBtn);
            RadioButton selectB = (RadioButton) view.findViewById(R.id.bBtn);
            RadioButton selectC = (RadioButton) view.findViewById(R.id.cBtn);
            RadioButton selectD = (RadioButton) view.findViewById(R.id.dBtn);
            LinearLayout toAnswerBtn = (LinearLayout) view.findViewById(R.id.toAnswerLayout);
            Button toAnswerLink = (Button) view.findViewById(R.id.toAnswerBtn);
            TextView watchRightTextView = (TextView) view.findViewById(R.id.watchRightTextView);
            holder.titleView = queTitle;
            holder.group = selectGroup;
            holder.optionAButton = selectA;
            holder.optionBButton = selectB;
            holder.optionCButton = selectC;
            holder.optionDButton = selectD;
            holder.answerLayout = toAnswerBtn;
            holder.submitButton = toAnswerLink;
            holder.watchRightView = watchRightTextView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RadioButton optionA = holder.optionAButton;
        final RadioButton optionB = holder.optionBButton;
        final RadioButton optionC = holder.optionCButton;
        final RadioButton optionD = holder.optionDButton;
        // The answer link from the shared layout is hidden on every row of this screen.
        holder.watchRightView.setVisibility(View.GONE);

        // The submit area is shown only at the last position and hidden at every other one, so a
        // recycled last row that is bound to another position loses it again.
        if (i == questions.size() - 1) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming runs the send logic below; the cancel button has no listener and
                    // just closes the dialog.
                    new TwoButtonDialog(activity, R.style.dialog, "本次答题收取0.3元/条信息服务费和0.1元/条短信通信费（短信优先使用套餐内短信条数）", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SENDTO);
                            // Submission needs one recorded pick per question; any other count shows
                            // a toast and keeps the screen open.
                            if (answersByQuestion.size() != questions.size()) {
                                ToastHelper.showShortToast(activity, "请确认完成全部题目后再提交，谢谢");
                            } else {
                                String answers = "";
                                intent.setData(Uri.parse("smsto:1065000000"));
                                // Answers are sent by SMS: "x", the exam code, then one letter per question
                                for (int j = 0; j < questions.size(); j++) {
                                    // Keys are only ever positions 0 to n-1 and the size check
                                    // above matched n, so every lookup here finds a letter.
                                    answers += answersByQuestion.get(j);
                                }
                                // For example, exam code 12 with picks A, C, B in question order
                                // gives the body "x12ACB".
                                intent.putExtra("sms_body", "x" + examCode + answers);
                                // The picks are cleared before the SMS screen opens and this
                                // activity finishes.
                                answersByQuestion.clear();
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                activity.finish();
                            }
                        }
                    }, "取消", null).show();
                }
            });
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }

        final int position = i;
        // The old listener is detached first, so the check or clearCheck below, which restores
        // this position's pick, does not fire it and write the restored letter under the position
        // the row showed before.
        holder.group.setOnCheckedChangeListener(null);
        String picked = answersByQuestion.get(position);
        if ("A".equals(picked)) {
            holder.group.check(optionA.getId());
        } else if ("B".equals(picked)) {
            holder.group.check(optionB.getId());
        } else if ("C".equals(picked)) {
            holder.group.check(optionC.getId());
        } else if ("D".equals(picked)) {
            holder.group.check(optionD.getId());
        } else {
            // A position with no pick clears the group so a recycled row does not show the
            // previous question's choice.
            holder.group.clearCheck();
        }

        // The listener is replaced on every bind; a new pick for a question overwrites that
        // question's earlier letter.
        holder.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // At most one of these branches matches the checked id; a cleared group reports
                // -1, which matches none and leaves the map unchanged.
                if (i == optionA.getId()) {
                    answersByQuestion.put(position, "A");
                }

                if (i == optionB.getId()) {
                    answersByQuestion.put(position, "B");
                }

                if (i == optionC.getId()) {
                    answersByQuestion.put(position, "C");
                }

                if (i == optionD.getId()) {
                    answersByQuestion.put(position, "D");
                }
                radioGroup.check(i);

            }
        });

        // Texts are rebound on each call; the checked state of a recycled group was restored
        // above.
        Question question = this.questions.get(i);
        // Text uses the question's own sequence number, not the list position, joined to the
        // content by "、".
        holder.titleView.setText(question.getQuestionSequence() + "、" + question.getContent());
        holder.optionAButton.setText(question.getItemA());
        holder.optionBButton.setText(question.getItemB());
        holder.optionCButton.setText(question.getItemC());
        holder.optionDButton.setText(question.getItemD());

        return view;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
