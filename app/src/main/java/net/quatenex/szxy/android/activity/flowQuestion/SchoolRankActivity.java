/*
 * Shows the school-wide score ranking for the current user, following the class ranking screen but
 * keyed by school id. loadSchoolRank reads the user's total score from the Intent, configures the
 * title bar and runs a SchoolScoreRankTask with the school id and that score. On success the
 * UserQuizScore list fills the ListView and the result message becomes the rank label. On error
 * the message is shown as a toast.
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
import net.quatenex.szxy.android.adapter3.SchoolRankAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.UserQuizScore;
import net.quatenex.szxy.android.quiz.request.SchoolScoreRankTask;
import net.quatenex.szxy.android.util.ToastHelper;

public class SchoolRankActivity extends TitleBaseActivity
{

    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.rightBtn)
    private Button rightButton;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.schoolRankNum)
    private TextView schoolRankNumText;

    /**
     * Read from the "totalScore" extra, 0 when absent, and sent with the school id to the ranking
     * request.
     */
    private int totalScore;
    private String rankText;

    /**
     * Empty until a success replaces it; no adapter receives it before then.
     */
    private List<UserQuizScore> scores = new ArrayList<UserQuizScore>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_rank);

        loadSchoolRank();
    }

    private void loadSchoolRank()
    {
        rightButton.setVisibility(View.GONE);
        totalScore = getIntent().getIntExtra("totalScore", 0);
        titleText.setText("学校排名");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        KeyValuePair param = new KeyValuePair(currentUser);

        SchoolScoreRankTask schoolScoreRankTask = new SchoolScoreRankTask(this, currentUser.getSchoolId(), totalScore);
        schoolScoreRankTask.setSuccessCallback(new SuccessCallback()
        {

            @Override
            public void onSuccess(Result result)
            {
                scores = (List<UserQuizScore>)result.getObject();
                // The result message is shown word for word as the rank text in schoolRankNumText.
                rankText = result.getMessage();
                schoolRankNumText.setText(rankText);
                // A fresh adapter is built on each success, replacing any earlier one on the
                // ListView.
                SchoolRankAdapter schoolRankAdapter = new SchoolRankAdapter(SchoolRankActivity.this, scores);
                listView.setAdapter(schoolRankAdapter);
            }
        });
        schoolScoreRankTask.setErrorCallback(new ErrorCallback()
        {

            @Override
            public void onError(Result result)
            {
                ToastHelper.showShortToast(SchoolRankActivity.this, result.getMessage());

            }
        });
        // execute gets the pair built from currentUser; the school id and score already travel
        // through the constructor.
        schoolScoreRankTask.execute(param);

    }

}
