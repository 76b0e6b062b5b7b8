/*
 * Shows one category of multimedia messages in a list, picked by an integer type that arrives in
 * the launching intent under CP_MMS_TYPE. onCreate reads that type and then initWidgets sets the
 * title, wires the return button and starts one of three background tasks. Which task runs depends
 * on the type. Each task's success callback stores the returned list in its own field and builds a
 * CPListAdapter over it, so the list stays blank until a task reports success. The same type is
 * also passed to the adapter.
 */
package net.quatenex.szxy.android.activity.sx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.sx.CPListAdapter;
import net.quatenex.szxy.android.asynctask.mms.CpMmsListTask;
import net.quatenex.szxy.android.asynctask.mms.CpMmsPaperListTask;
import net.quatenex.szxy.android.asynctask.mms.SafeMmsListTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxCPMessage;
import net.quatenex.szxy.android.enums.SmsType;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 彩信列表界面.
 * 
 */
public class CPListViewActivity extends BaseActivity {
    /**
     * Intent extra key for the message type; callers store an int under it, and onCreate reads it
     * with a default of 0 when the extra is absent.
     */
    public static String CP_MMS_TYPE = "cp.mms.type";
    @InjectView(R.id.cpListView)
    private ListView cpListView;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    private CPListAdapter cpListAdapter;
    /**
     * Set once in onCreate; it decides the title, which task is started, and is handed to every
     * adapter built here.
     */
    private int cpmmsType;
    /**
     * One result list per branch below; each starts empty and is replaced by the task's result
     * object when its success callback runs.
     */
    private List<SxCPMessage> sxCPMessageList = new ArrayList<SxCPMessage>();
    private ArrayList<SxCPMessage> mmsPaperList = new ArrayList<SxCPMessage>();
    private ArrayList<SxCPMessage> safeMmsList = new ArrayList<SxCPMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_book);
        // Must be read before initWidgets runs, because every branch there compares against this
        // value.
        cpmmsType = getIntent().getIntExtra(CP_MMS_TYPE, 0);
        initWidgets();
    }

    private void initWidgets() {
        // These four title checks are separate ifs with no else; a type matching none of them
        // keeps the layout's title unless one of the branches below sets one.
        if (cpmmsType == SmsType.PARENTDIAN.getValue()) {
            title.setText("家长宝典");
        }
        if (cpmmsType == SmsType.CHINESEPARER.getValue()) {
            title.setText("语文报");
        }
        if (cpmmsType == SmsType.TBCALSSROOM.getValue()) {
            title.setText("同步课堂");
        }
        if (cpmmsType == SmsType.CLOUDSCHOOLNEWS.getValue()) {
            title.setText("云课堂学校报");
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and plays a slide-to-the-right exit, the reverse of the
                // slide-in used when screens are opened.
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // Three-way choice of data source: the newspaper type and the safe-transport type each
        // have their own task, and every other type goes to CpMmsListTask. This includes the four
        // types titled above.
        if (cpmmsType == SmsType.CPMMSPAPER.getValue()) {// 报刊彩信
            title.setText("教育手机报");
            // Each branch builds its request parameters from the logged-in user alone; only the
            // generic branch also sends the type.
            Params params = new Params(getLoginedUser());
            CpMmsPaperListTask cpMmsPaperListTask = new CpMmsPaperListTask(this, true);
            cpMmsPaperListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // No empty check in this branch: an empty result still installs an adapter,
                    // giving an empty list and no toast.
                    mmsPaperList = (ArrayList<SxCPMessage>) result.getObject();
                    cpListAdapter = new CPListAdapter(CPListViewActivity.this, cpmmsType, mmsPaperList);
                    cpListView.setAdapter(cpListAdapter);
                }
            });
            cpMmsPaperListTask.execute(params);
        } else if (cpmmsType == SmsType.SAFETRANSPORT.getValue()) {// 平安彩信
            title.setText("安全接送");
            Params params = new Params(getLoginedUser());
            SafeMmsListTask safeMmsListTask = new SafeMmsListTask(this);
            safeMmsListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    safeMmsList = (ArrayList<SxCPMessage>) result.getObject();
                    // An empty result shows a short toast and leaves the list view without an
                    // adapter.
                    if (safeMmsList.size() == 0) {
                        ToastUtils.displayTextShort(CPListViewActivity.this, "暂无平安彩信");
                    } else {
                        cpListAdapter = new CPListAdapter(CPListViewActivity.this, cpmmsType, safeMmsList);
                        cpListView.setAdapter(cpListAdapter);
                    }
                }
            });
            safeMmsListTask.execute(params);
        } else {// 其他彩信
            Params params = new Params(getLoginedUser());
            // The type is sent as its decimal string; for example, 5 becomes "5".
            CpMmsListTask cpMmsListTask = new CpMmsListTask(this, cpmmsType + "");
            cpMmsListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    sxCPMessageList = (List<SxCPMessage>) result.getObject();
                    if (sxCPMessageList.size() == 0) {
                        ToastUtils.displayTextShort(CPListViewActivity.this, "暂无彩信");
                    } else {
                        cpListAdapter = new CPListAdapter(CPListViewActivity.this, cpmmsType, sxCPMessageList);
                        cpListView.setAdapter(cpListAdapter);
                    }
                }
            });
            cpMmsListTask.execute(params);
        }
    }
}
