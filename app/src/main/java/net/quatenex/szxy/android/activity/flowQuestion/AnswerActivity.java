/*
 * Shows the answer explanation for a quiz. The caller passes a serialized list of Question objects
 * under "questionList". showAnswers sets up the title bar, joins every question's correct answer
 * into one line, and prints the descriptions of the first three questions with numbered prefixes.
 */
package net.quatenex.szxy.android.activity.flowQuestion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.entity.sx.Question;

public class AnswerActivity extends TitleBaseActivity
{

    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.rightBtn)
    private Button rightButton;
    @InjectView(R.id.answerText)
    private TextView answerText;
    @InjectView(R.id.firstQuestionLookText)
    private TextView firstQuestionLookText;
    @InjectView(R.id.secondQuestionLookText)
    private TextView secondQuestionLookText;
    @InjectView(R.id.thirdQuestionLookText)
    private TextView thirdQuestionLookText;

    /**
     * Set once in onCreate from the Intent; showAnswers reads it and needs it to be non-null.
     */
    private List<Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_look);
        // 获取传过来的列表数据
        questions = (List<Question>) getIntent().getSerializableExtra("questionList");
        showAnswers();

    }

    private void showAnswers()
    {
        rightButton.setVisibility(View.GONE);
        titleText.setText("答案解析");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        // Each answer gets a leading space, so answers A, C and B build " A C B".
        String answerStr = "";
        for (int i = 0; i < questions.size(); i++)
        {
            answerStr += " " + questions.get(i).getCorrect();
        }

        answerText.setText(answerStr);
        // Indexes 0 to 2 are read directly, so the list needs at least three entries. A shorter
        // list makes get throw IndexOutOfBoundsException, and questions after the third appear
        // only in the joined answer line.
        firstQuestionLookText.setText("（1）" + questions.get(0).getDescription());
        secondQuestionLookText.setText("（2）" + questions.get(1).getDescription());
        thirdQuestionLookText.setText("（3）" + questions.get(2).getDescription());

    }

}
