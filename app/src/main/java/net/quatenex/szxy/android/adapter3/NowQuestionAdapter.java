/*
 * Shows answered question sets read-only: each list item is a map holding a date and a question
 * list, and each row lists those questions in sequence order with only the user's chosen option
 * enabled and checked. The last question of a set gets a link that opens AnswerActivity with the
 * whole list. Every getView call inflates a fresh row and fresh question views instead of reusing
 * the recycled view, so nothing from an earlier bind carries over. The currentItem field is
 * overwritten on each call.
 */
package net.quatenex.szxy.android.adapter3;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.flowQuestion.AnswerActivity;
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ObjectListSorter;

public class NowQuestionAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Each entry is read for a "questionList" value holding Question objects and an "adDate" Date;
     * the empty list created here is replaced in the constructor.
     */
    private List<LinkedHashMap<String, Object>> items = new ArrayList<LinkedHashMap<String, Object>>();
    /**
     * Set to the item being bound in getView, so it only reflects the most recently bound
     * position.
     */
    LinkedHashMap<String, Object> currentItem;
    Map<TextView, List<Question>> questionsByView = new HashMap<TextView, List<Question>>();

    public NowQuestionAdapter(Activity activity, List<LinkedHashMap<String, Object>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so question views added below always go into a
        // new, empty question area and never pile up on an old row.
        view = LayoutInflater.from(activity).inflate(R.layout.listview_nowquestion_item, null);
        TextView queTimeText = (TextView) view.findViewById(R.id.queTimeTextView);
        final LinearLayout queLayout = (LinearLayout) view.findViewById(R.id.questionArea);
        currentItem = items.get(position);
        View currentQuestionView;
        TextView queTitle = null;
        RadioGroup selectGroup;
        Map<String, RadioButton> buttonMap = new HashMap<String, RadioButton>();
        RadioButton selectA;
        RadioButton selectB;
        RadioButton selectC;
        RadioButton selectD;
        Button toAnswerBtn;
        TextView watchRightTextView;
        // The value under "questionList" must be a List of Question; it is sorted ascending by
        // getQuestionSequence before the loop so the question views are added in sequence order.
        final List<Question> questions = (List<Question>) currentItem.get("questionList");
        new ObjectListSorter<Question>().sortByProperty(questions, "getQuestionSequence", "asc");

        for (int i = 0; i < questions.size(); i++) {
            currentQuestionView = LayoutInflater.from(activity).inflate(R.layout.question_item, null);
            queTitle = (TextView) currentQuestionView.findViewById(R.id.queTitle);
            selectGroup = (RadioGroup) currentQuestionView.findViewById(R.id.selectGroup);
            selectA = (RadioButton) currentQuestionView.findViewById(R.id.aBtn);
            selectB = (RadioButton) currentQuestionView.findViewById(R.id.bBtn);
            selectC = (RadioButton) currentQuestionView.findViewById(R.id.cBtn);
            selectD = (RadioButton) currentQuestionView.findViewById(R.id.dBtn);
            toAnswerBtn = (Button) currentQuestionView.findViewById(R.id.toAnswerBtn);
            watchRightTextView = (TextView) currentQuestionView.findViewById(R.id.watchRightTextView);

            buttonMap.put("A", selectA);
            buttonMap.put("B", selectB);
            buttonMap.put("C", selectC);
            buttonMap.put("D", selectD);

            // All four options start disabled; only the user's pick is enabled again below, so the
            // other three stay greyed out.
            selectA.setEnabled(false);
            selectB.setEnabled(false);
            selectC.setEnabled(false);
            selectD.setEnabled(false);

            queTimeText.setVisibility(View.VISIBLE);

            Date adDate = (Date) currentItem.get("adDate");
            final Question question = questions.get(i);
            // Only the last question shows the answer link, so a set gets one link at its bottom;
            // with three questions it appears on index 2.
            if (i == questions.size() - 1) {
                watchRightTextView.setText("查看答案");
                watchRightTextView.setVisibility(View.VISIBLE);
            }

            toAnswerBtn.setVisibility(View.GONE);
            queTimeText.setText(DateUtils2.formatDate(adDate));
            // Only the option the user answered stays enabled and checked
            final RadioButton myAnswerBtn = buttonMap.get(question.getUserAnswer().toUpperCase());
            // The user answer must be a, b, c or d in either case, because toUpperCase maps it
            // onto the A to D keys of buttonMap.
            myAnswerBtn.setEnabled(true);
            myAnswerBtn.setBackgroundResource(R.color.color_white);
            selectGroup.check(myAnswerBtn.getId());


            // The listener captures the whole sorted list, so AnswerActivity receives every
            // question of the set, passed as a Serializable extra, not just the last one.
            watchRightTextView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  Intent intent = new Intent();
                  intent.setFlags(0x00040000);
                  intent.setClass(activity, AnswerActivity.class);
                  intent.putExtra("questionList", (Serializable) questions);
                  activity.startActivity(intent);
                  activity.overridePendingTransition(R.anim.pull_in_right,
                                                     R.anim.push_out_left);
              }
          });

            queTitle.setText(question.getQuestionSequence() + "、" + question.getContent());
            selectA.setText(question.getItemA());
            selectB.setText(question.getItemB());
            selectC.setText(question.getItemC());
            selectD.setText(question.getItemD());

            // Each question view is appended to the row's question area in the sorted order.
            queLayout.addView(currentQuestionView);

        }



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
