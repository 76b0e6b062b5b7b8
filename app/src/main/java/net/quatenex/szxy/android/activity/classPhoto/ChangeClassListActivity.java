/*
 * Shows the classes of the current user so a class-photo image can be shared into one of them. The
 * image URL arrives as an intent extra. Class loading runs through ClassListTask, and its success
 * callback stores the returned list and builds the list adapter with that URL and the current
 * user.
 */
package net.quatenex.szxy.android.activity.classPhoto;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.clazz.ClazzForwardAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.task.ClassListTask;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.clazz.Clazz;

public class ChangeClassListActivity extends BaseActivity {

    /**
     * The intent extra key under which callers pass the URL of the image to share. initViews reads
     * it before anything else.
     */
    public static String SHARE_IMAGE_URL_EXTRA = "class_photo_share_image_url";

    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.classList)
    private ListView classListView;

    private String shareImageUrl;
    private ArrayList<Clazz> clazzList = new ArrayList<Clazz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_class);

        initViews();
    }

    private void initViews() {
        shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL_EXTRA);

        // The header's right button is not used on this screen.
        rightButton.setVisibility(View.GONE);

        titleView.setText("切换班级");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        loadClazzes();
    }

    private void loadClazzes() {
        // The current user is wrapped as the single argument that ClassListTask runs with.
        KeyValuePair kvp = new net.quatenex.szxy.android.entity.KeyValuePair(getCurrentUser());
        ClassListTask classListTask = new ClassListTask(this, true);
        classListTask.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                // The unchecked cast assumes the task's result object is an ArrayList of Clazz. It
                // replaces the empty list the field started with.
                clazzList = (ArrayList<Clazz>) result.getObject();
                showClazzList(clazzList);
            }
        });
        classListTask.execute(kvp);
    }

    private void showClazzList(ArrayList<Clazz> clazzList) {
        // A new adapter is set each time the list is shown. It receives the share URL and the
        // current user, so each row can act on the chosen class without returning to this
        // activity.
        ClazzForwardAdapter adapter = new ClazzForwardAdapter(this, clazzList, shareImageUrl, getCurrentUser());
        classListView.setAdapter(adapter);
    }
}
