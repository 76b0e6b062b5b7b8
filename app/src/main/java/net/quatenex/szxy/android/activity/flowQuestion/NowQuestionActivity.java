/*
 * Shows the current quiz questions for the user's school section. onCreate inflates the shared
 * question-list layout and calls loadCurrentQuestions, which configures the title bar and starts a
 * CurrentQuestionsTask. On success the returned Question list is bound to the ListView through an
 * adapter that also receives the section. On error the result message is shown as a short toast.
 * Nothing is listed until the task calls back.
 */
package net.quatenex.szxy.android.activity.flowQuestion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.flowQuestion.NowQuestionListViewAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.quiz.request.CurrentQuestionsTask;
import net.quatenex.szxy.android.util.ToastHelper;

public class NowQuestionActivity  extends TitleBaseActivity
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
     * Starts empty so it is never null; the success callback replaces it with the task's list.
     */
    private List<Question> questions = new ArrayList<Question>();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Same layout as the answered-questions screen; both use its questionList view.
        setContentView(R.layout.now_question);
        
        loadCurrentQuestions();
    }
    
    private void loadCurrentQuestions() 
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
        
        titleText.setText("当前题目");
        
        // 请求当前题目
        KeyValuePair param = new KeyValuePair(currentUser);
        
        // Only the section goes to the task constructor. The param built from currentUser is what
        // execute receives.
        CurrentQuestionsTask currentQuestionsTask = new CurrentQuestionsTask(this, currentUser.getSchoolSection());
        currentQuestionsTask.setSuccessCallback(new SuccessCallback()
        {
            
            @Override
            public void onSuccess(Result result)
            {
                // Unchecked cast: the result object must be a List of Question, or a
                // ClassCastException is thrown here.
                questions = (List<Question>)result.getObject();
                // The adapter also gets the section. A new adapter is set on each success.
                questionListView.setAdapter(new NowQuestionListViewAdapter(NowQuestionActivity.this, questions, currentUser.getSchoolSection()));
            }
        });
        
        currentQuestionsTask.setErrorCallback(new ErrorCallback()
        {
            @Override
            public void onError(Result result)
            {
                // The ListView keeps no adapter on failure, so the screen stays empty apart from
                // the toast.
                ToastHelper.showShortToast(NowQuestionActivity.this, result.getMessage());
            }
        });
        // Both callbacks are registered before execute, so they are in place whenever the task
        // finishes.
        currentQuestionsTask.execute(param);
        
    }

    
}
