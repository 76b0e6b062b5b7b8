/*
 * Shows a list of already answered question sets, one row per map in the list, with one read-only
 * card per question stacked inside each row. getView takes the "adDate" and "questionList" values
 * from the row's map and sorts the questions by sequence. It then inflates a question card for
 * each one into the row's question area. On each card only the radio button matching the stored
 * user answer is enabled, whitened and checked. The last card of a row shows a link that opens
 * AnswerActivity with that row's whole question list as an extra.
 */
package net.quatenex.szxy.android.adapter.flowQuestion;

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

public class AnswerQuestionListViewAdapter extends BaseAdapter
{
    private final Activity context;

    /**
     * Each map must hold a "questionList" entry (a List of Question) and an "adDate" entry (a
     * Date). The constructor replaces this empty list with the caller's own list object.
     */
    private List<LinkedHashMap<String, Object>> answeredQuestionList = new ArrayList<LinkedHashMap<String, Object>>();

    Map<TextView, List<Question>> textView2QueList = new HashMap<TextView, List<Question>>();


    public AnswerQuestionListViewAdapter(Activity context, List<LinkedHashMap<String, Object>> answeredQuestionList)
    {
        this.context = context;
        this.answeredQuestionList = answeredQuestionList;
    }

    @Override
    public int getCount()
    {
        return this.answeredQuestionList.size();
    }

    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> oneDayQuestionMap;

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh view is built every time, since each item holds a variable number of questions
        convertView =  LayoutInflater.from(context).inflate(R.layout.listview_nowquestion_item, null);
        TextView queTimeTextView = (TextView)convertView.findViewById(R.id.queTimeTextView);
        LinearLayout questionArea = (LinearLayout)convertView.findViewById(R.id.questionArea);

        oneDayQuestionMap = this.answeredQuestionList.get(position);
        Map<String,RadioButton> btnMap = new HashMap<String, RadioButton>();
        // Unchecked cast. Sorting on the next lines reorders this same list object, so the list
        // later sent to AnswerActivity is in sorted order.
        final List<Question> questionList = (List<Question>) oneDayQuestionMap.get("questionList");
        ObjectListSorter<Question> sortList = new ObjectListSorter<Question>();
        sortList.sortByProperty(questionList, "getQuestionSequence", "asc");
        for(int i = 0 ; i < questionList.size();i++){
            View inflateView =  LayoutInflater.from(context).inflate(R.layout.question_item, null);
            TextView queTitle = (TextView)inflateView.findViewById(R.id.queTitle);
            RadioGroup selectGroup = (RadioGroup)inflateView.findViewById(R.id.selectGroup);
            RadioButton aBtn = (RadioButton)inflateView.findViewById(R.id.aBtn);
            RadioButton bBtn = (RadioButton)inflateView.findViewById(R.id.bBtn);
            RadioButton cBtn = (RadioButton)inflateView.findViewById(R.id.cBtn);
            RadioButton dBtn = (RadioButton)inflateView.findViewById(R.id.dBtn);
            Button toAnswerBtn = (Button)inflateView.findViewById(R.id.toAnswerBtn);
            TextView watchRightTextView = (TextView)inflateView.findViewById(R.id.watchRightTextView);
            // One map is shared by all cards of the row, and its four entries are overwritten on
            // each pass. Lookups further down always reach the current card's buttons.
            btnMap.put("A",aBtn);
            btnMap.put("B",bBtn);
            btnMap.put("C",cBtn);
            btnMap.put("D",dBtn);
            // All four options start disabled so the card cannot be answered again. Only the
            // chosen option is re-enabled below.
            aBtn.setEnabled(false);
            bBtn.setEnabled(false);
            cBtn.setEnabled(false);
            dBtn.setEnabled(false);

            queTimeTextView.setVisibility(View.VISIBLE);
            // The row's date is read and written to the header on every pass, although it is the
            // same value for each card.
            Date adDate = (Date) oneDayQuestionMap.get("adDate");


            Question question = questionList.get(i);
            // Only the final card in sorted order gets the link. For example, with three questions
            // only the card at i == 2 shows it.
            if(i == questionList.size()-1){
                watchRightTextView.setText("查看答案");
                watchRightTextView.setVisibility(View.VISIBLE);
            }
            toAnswerBtn.setVisibility(View.GONE);
            queTimeTextView.setText(DateUtils2.formatDate(adDate));
            // The stored answer is upper-cased, so a lowercase "b" still maps to the B button. An
            // answer outside A–D finds no entry in btnMap.
            btnMap.get(question.getUserAnswer().toUpperCase()).setEnabled(true);
            btnMap.get(question.getUserAnswer().toUpperCase()).setBackgroundResource(R.color.color_white);
            selectGroup.check(btnMap.get(question.getUserAnswer().toUpperCase()).getId());

            // A listener is attached on every card, but its text is only visible on the last one.
            // It captures the row's whole question list, not the single question.
            watchRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    // This flag marks the launch as not user-initiated, so the current activity
                    // does not get onUserLeaveHint.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context,AnswerActivity.class);
                    intent.putExtra("questionList",(Serializable)questionList);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
            });

            // The title is the sequence number joined to the content by an ideographic comma.
            queTitle.setText(question.getQuestionSequence()+"、"+question.getContent());
            aBtn.setText(question.getItemA());
            bBtn.setText(question.getItemB());
            cBtn.setText(question.getItemC());
            dBtn.setText(question.getItemD());
            questionArea.addView(inflateView);
        }

        return convertView;
    }

}
