/*
 * Shows the teacher's message list by combining the user's home modules with two independently
 * loaded data sets. onCreate builds the module list and the adapter, then loadMessages starts two
 * asynchronous tasks with the same current-user key pair: one fetches the latest messages and one
 * fetches the last sent MMS. Both success callbacks write into the shared `messages` list and
 * `mmsMessage` field and then push the current list to the adapter. Either task may finish first;
 * in both orders the MMS entry ends up last in the list.
 */
package net.quatenex.szxy.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter4.WeixinModuleAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.menu.ModuleListBuilder;
import net.quatenex.szxy.android.request.mms.LastSentMmsTask;
import net.quatenex.szxy.android.task.GetLatestMessagesTask;

/**
 * 老师说页面
 */
public class TeaSaidForTeacherActivity extends TitleBaseActivity {
    @InjectView(R.id.contentList)
    private ListView contentListView;

    /**
     * Shared with the adapter; the latest-messages callback replaces this reference with the
     * fetched list rather than filling it.
     */
    private List<MessageDto> messages = new ArrayList<MessageDto>();
    /**
     * The entry built from the last fetched MMS in the current load, or null until that callback
     * has run.
     */
    private MessageDto mmsMessage;
    private WeixinModuleAdapter adapter;
    private List<EtohShowModule> showModules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_list);
        loadModules();
    }

    @Override
    protected TitleConfig initTitle() {
        return new TitleConfig("老师说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    private void loadModules() {
        // 显示的主页模块
        showModules = ModuleListBuilder.forUser(getCurrentUser());
        // The adapter receives the initial empty list; because `messages` is later replaced, each
        // update passes the current list through updateData.
        adapter = new WeixinModuleAdapter(this, showModules, messages, getCurrentUser());
        contentListView.setAdapter(adapter);

        loadMessages();
    }

    // 加载消息数据
    public void loadMessages() {
        KeyValuePair p = new KeyValuePair(getCurrentUser());
        // Cleared so a previous load's MMS entry is not carried into the new list. Example: the
        // MMS callback runs first and appends to the old list, then the latest callback finds that
        // entry there and moves it to the end of the new list.
        mmsMessage = null;

        // 最新通知公告
        GetLatestMessagesTask task = new GetLatestMessagesTask(this, true);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result r) {
                List<MessageDto> dtos = (List<MessageDto>) r.getObject();
                // This replaces the list instead of filling it, so the MMS callback below appends
                // to whichever list is current when it runs; an MMS entry already added is kept.
                if (mmsMessage != null && messages.contains(mmsMessage)) {
                    dtos.add(mmsMessage);
                }
                messages = dtos;
                adapter.updateData(showModules, messages);
            }
        });
        // Both tasks are queried with the same key pair built from the current user.
        task.execute(new KeyValuePair[] { p });

        // 彩信
        LastSentMmsTask mmsTask = new LastSentMmsTask(this, false);
        mmsTask.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result r) {
                SxMmsMessage msg = (SxMmsMessage) r.getObject();
                MessageDto dto = new MessageDto();
                // Only the send time and content are copied from the fetched MMS; the message type
                // is fixed to COLOR_MMS_SEND's value.
                dto.setMsgType(ModuleType.COLOR_MMS_SEND.getValue());
                dto.setSendTime(msg.getSendTime());
                dto.setRealContent(msg.getContent());
                mmsMessage = dto;
                messages.add(dto);
                adapter.updateData(showModules, messages);
            }
        });
        // A failed MMS fetch leaves the list as the latest-messages result alone, with no message
        // to the user.
        mmsTask.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result r) {
            }
        });
        mmsTask.execute(new KeyValuePair[] { p });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the current data on return without fetching again.
        adapter.notifyDataSetChanged();
    }

}
