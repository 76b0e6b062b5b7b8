/*
 * Shows the questions to answer now, one row per question with four radio options, and submits the
 * answers by SMS. Each radio group's listener records the chosen letter under its position in
 * positionAnswers. getView restores that choice when it binds a recycled row. The last row shows a
 * submit button that opens a two-button confirm dialog. On confirm, if exactly three answers are
 * recorded, the letters are sent to the SMS app through a SENDTO intent, the recorded state is
 * cleared and the activity finishes. checkedMap mirrors each choice, keyed by radio group object.
 */
package net.quatenex.szxy.android.adapter.flowQuestion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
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
import net.quatenex.szxy.android.entity.sx.Question;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;

public class NowQuestionListViewAdapter extends BaseAdapter
{
    private final Activity context;

    private final List<Question> questionList;
    /**
     * Goes after "x" at the start of the SMS body. For example, section 2 with answers A, C and B
     * gives "x2ACB".
     */
    private final int section;
    /**
     * Keyed by the radio group view, not by position. Rows are recycled, so getView rewrites or
     * removes a group's entry each time it rebinds that group to a new position.
     */
    private final LinkedHashMap<RadioGroup,String> checkedMap = new LinkedHashMap<RadioGroup,String>();
    /**
     * Holds the chosen letter for each question position, so an answer stays with its question
     * when a row view is reused.
     */
    private final SparseArray<String> positionAnswers = new SparseArray<String>();


    public NowQuestionListViewAdapter(Activity context, List<Question> questionList,int section)
    {
        this.context = context;
        this.questionList = questionList;
        this.section = section;
    }

    @Override
    public int getCount()
    {
        return this.questionList.size();
    }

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

    /**
     * A radio group is added only when a new row view is inflated. Recycled views add nothing, so
     * the list holds one entry per created row view.
     */
    List<RadioGroup> radioGroupList = new ArrayList<RadioGroup>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        QuestionViewHolder questionViewHolder;
        // The row's child views are looked up only for a new row view and kept in the holder set
        // as the view's tag.
        if(convertView == null){
            questionViewHolder = new QuestionViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.question_item, null);
            TextView queTitle = (TextView)convertView.findViewById(R.id.queTitle);
            RadioGroup selectGroup = (RadioGroup)convertView.findViewById(R.id.selectGroup);
            radioGroupList.add(selectGroup);
            RadioButton ABtn = (RadioButton)convertView.findViewById(R.id.aBtn);
            RadioButton BBtn = (RadioButton)convertView.findViewById(R.id.bBtn);
            RadioButton CBtn = (RadioButton)convertView.findViewById(R.id.cBtn);
            RadioButton DBtn = (RadioButton)convertView.findViewById(R.id.dBtn);
            LinearLayout toAnswerLayout = (LinearLayout)convertView.findViewById(R.id.toAnswerLayout);
            Button toAnswerBtn = (Button)convertView.findViewById(R.id.toAnswerBtn);
            TextView watchRightTextView = (TextView)convertView.findViewById(R.id.watchRightTextView);

            questionViewHolder.queTitle=queTitle;
            questionViewHolder.selectGroup=selectGroup;
            questionViewHolder.ABtn = ABtn;
            questionViewHolder.BBtn=BBtn;
            questionViewHolder.CBtn = CBtn;
            questionViewHolder.DBtn = DBtn;
            questionViewHolder.toAnswerLayout = toAnswerLayout;
            questionViewHolder.toAnswerBtn=toAnswerBtn;
            questionViewHolder.watchRightTextView=watchRightTextView;
            convertView.setTag(questionViewHolder);
        }else{
            questionViewHolder = (QuestionViewHolder)convertView.getTag();
        }


        final RadioButton AButton = questionViewHolder.ABtn;
        final RadioButton BButton = questionViewHolder.BBtn;
        final RadioButton CButton = questionViewHolder.CBtn;
        final RadioButton DButton = questionViewHolder.DBtn;
        // The view-answer text from the shared question layout is always hidden in this list.
        questionViewHolder.watchRightTextView.setVisibility(View.GONE);

        // Only the last position shows the submit area. Other positions hide it explicitly,
        // because a recycled view may earlier have been the last row.
        if(position == this.questionList.size()-1){
            questionViewHolder.toAnswerLayout.setVisibility(View.VISIBLE);
            questionViewHolder.toAnswerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context, R.style.dialog,
                            "本次答题收取0.3元/条信息服务费和0.1元/条短信通信费（短信优先使用套餐内短信条数）",
                            "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent();
                            intent.setAction("android.intent.action.SENDTO");
                            // Submitting needs exactly three recorded positions. With any other
                            // count, only a toast appears and no intent is started.
                            if(positionAnswers.size()!=3){
                                ToastUtils.displayTextShort(context, "请确认完成全部题目后再提交，谢谢");
                            }else{
                                String answer = "";
                                // The smsto URI sets the recipient, and the message text goes in
                                // the sms_body extra.
                                intent.setData(Uri.parse("smsto:1065000000"));
                                // Answers are joined in question order
                                for(int j = 0 ; j < positionAnswers.size();j++){
                                    answer += positionAnswers.valueAt(j);
                                }
                                intent.putExtra("sms_body", "x"+section+answer);
                                // Both answer stores are cleared before the SMS app starts and
                                // this activity finishes.
                                checkedMap.clear();
                                positionAnswers.clear();
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                                context.finish();
                            }
                        }
                    }, "取消", null);
                    common2Dialog.show();

                }
            });
        }else{
            questionViewHolder.toAnswerLayout.setVisibility(View.GONE);
        }
        final int answerPosition = position;
        // The old listener must come off first. check() and clearCheck() fire the listener, so the
        // previous row's listener would otherwise store this row's restored answer under the
        // previous position.
        questionViewHolder.selectGroup.setOnCheckedChangeListener(null);
        // Null when no answer is recorded for this position, which leads to clearCheck below.
        String savedAnswer = positionAnswers.get(position);
        if("A".equals(savedAnswer)){
            questionViewHolder.selectGroup.check(AButton.getId());
        }else if("B".equals(savedAnswer)){
            questionViewHolder.selectGroup.check(BButton.getId());
        }else if("C".equals(savedAnswer)){
            questionViewHolder.selectGroup.check(CButton.getId());
        }else if("D".equals(savedAnswer)){
            questionViewHolder.selectGroup.check(DButton.getId());
        }else{
            questionViewHolder.selectGroup.clearCheck();
        }
        if(savedAnswer == null){
            checkedMap.remove(questionViewHolder.selectGroup);
        }else{
            checkedMap.put(questionViewHolder.selectGroup, savedAnswer);
        }
        // Each new listener captures this position and this row's four buttons, so a choice is
        // stored under the question now shown.
        questionViewHolder.selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // After clearCheck the id is -1, which matches none of the buttons. Nothing is
                    // recorded then, and an earlier answer for the position stays.
                    if(checkedId == AButton.getId()){
                        checkedMap.put(group,"A");
                        positionAnswers.put(answerPosition,"A");
                    }
                    if(checkedId == BButton.getId()){
                        checkedMap.put(group,"B");
                        positionAnswers.put(answerPosition,"B");

                    }
                    if(checkedId == CButton.getId()){
                        checkedMap.put(group,"C");
                        positionAnswers.put(answerPosition,"C");
                    }
                    if(checkedId == DButton.getId()){
                        checkedMap.put(group,"D");
                        positionAnswers.put(answerPosition,"D");
                    }
                    group.check(checkedId);

            }
        });
        // The text is bound on every call, so content left over from the view's previous position
        // is always overwritten.
        Question question = questionList.get(position);
        questionViewHolder.queTitle.setText(question.getQuestionSequence()+"、"+question.getContent());
        questionViewHolder.ABtn.setText(question.getItemA());
        questionViewHolder.BBtn.setText(question.getItemB());
        questionViewHolder.CBtn.setText(question.getItemC());
        questionViewHolder.DBtn.setText(question.getItemD());
        return  convertView;
    }

    /**
     * Caches a row's child views so a recycled row does not repeat findViewById.
     */
    private static class QuestionViewHolder{
        TextView queTitle;
        RadioGroup selectGroup;
        RadioButton ABtn;
        RadioButton BBtn;
        RadioButton CBtn;
        RadioButton DBtn;
        LinearLayout toAnswerLayout;
        Button toAnswerBtn;
        TextView watchRightTextView;
    }



}
