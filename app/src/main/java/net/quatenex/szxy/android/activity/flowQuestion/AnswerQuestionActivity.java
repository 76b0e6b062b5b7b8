/*
 * Lists the quiz questions the current user has already answered. onCreate inflates the layout and
 * calls loadAnsweredQuestions, which configures the title bar and starts an AnsweredQuestionsTask
 * for the user's school section and phone. On success the result object, a list of ordered
 * key/value maps, replaces the field and is bound to the ListView through a new adapter. On error
 * the result message is shown as a toast, and the list stays empty until a success arrives.
 */
package net.quatenex.szxy.android.activity.flowQuestion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.flowQuestion.AnswerQuestionListViewAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.quiz.request.AnsweredQuestionsTask;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 已经过的题目
 * 
 */
public class AnswerQuestionActivity extends TitleBaseActivity
{

    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.rightBtn)
    private Button rightButton;
    @InjectView(R.id.questionList)
    private ListView questionListView;

    /**
     * Starts empty so it is never null before the task succeeds. The success callback replaces the
     * whole list rather than adding to it.
     */
    private List<LinkedHashMap<String, Object>> answeredQuestions = new ArrayList<LinkedHashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_question);

        loadAnsweredQuestions();

    }

    private void loadAnsweredQuestions()
    {
        rightButton.setVisibility(View.GONE);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        titleText.setText("已答题目");
        // currentUser comes from the base class and must already be set here, since it is
        // dereferenced on this line and in the task constructor below.
        KeyValuePair param = new KeyValuePair(currentUser);
        
        // The task is built with both section and phone. The param built from currentUser is what
        // execute receives.
        AnsweredQuestionsTask answeredQuestionsTask = new AnsweredQuestionsTask(this, currentUser.getSchoolSection(), currentUser.getPhone());
        
        answeredQuestionsTask.setSuccessCallback(new SuccessCallback()
        {

            @Override
            public void onSuccess(Result result)
            {
                // Unchecked cast: the task must deliver a List of LinkedHashMap rows, otherwise a
                // ClassCastException is thrown here. LinkedHashMap keeps each row's keys in
                // insertion order.
                answeredQuestions = (List<LinkedHashMap<String, Object>>) result.getObject();
                questionListView.setAdapter(new AnswerQuestionListViewAdapter(AnswerQuestionActivity.this, answeredQuestions));
            }
        });
        answeredQuestionsTask.setErrorCallback(new ErrorCallback()
        {

            @Override
            public void onError(Result result)
            {
                // Only the result's message is shown. The ListView keeps whatever adapter it had,
                // which is none on the first load.
                ToastHelper.showShortToast(AnswerQuestionActivity.this, result.getMessage());
            }
        });
        answeredQuestionsTask.execute(param);
        
    
    }

}
