/*
 * Shows the teacher message screen as a list of display modules for the logged-in user, each
 * paired with latest messages. At creation the adapter is built over an empty message list, then
 * two background tasks start with the same user params. One replaces the message list with the
 * latest messages, and the other appends an entry built from the last sent MMS. Each success hands
 * the current module and message lists to the adapter to refresh. A VoiceManager created in
 * onCreate is told to end playback in onDestroy.
 */
package net.quatenex.szxy.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.message.ContentAreaAdapter;
import net.quatenex.szxy.android.asynctask.LatestMsgTask;
import net.quatenex.szxy.android.asynctask.mms.GetLastSnedMmsTask;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.resourse.module.MsgShowModuleResource;
import net.quatenex.szxy.android.util.VoiceManager;

public class MsgModuleActivity extends TitleBaseActivity {
	
    @InjectView(R.id.contentList)
    private ListView msgListView;

    /**
     * Starts empty so the adapter can be built before any task returns; the LatestMsgTask callback
     * replaces this reference, while the MMS callback appends to whatever list it holds at that
     * moment.
     */
    private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();

    private List<EtohShowModule> msgShowModules;

    private ContentAreaAdapter contentAreaAdapter;

    private VoiceManager voiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);

        voiceManager = new VoiceManager();
        initWidgets();
	}
	
	@Override
    protected TitleConfig initTitle() {
        TitleConfig titleBarWraper = new TitleConfig("老师说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress() ;
			}
		});
        return titleBarWraper;
    }
	
	
	 /**
	  * Order matters: the modules and the adapter must exist before getLatestMsgList runs, because
	  * both task callbacks call contentAreaAdapter.notifyDataSetChanged.
	  */
	 private void initWidgets() {
	        //获取班级老师模块
	        msgShowModules = MsgShowModuleResource.getTeaShow(getLoginedUser());

	        //填充数据
	        contentAreaAdapter = new ContentAreaAdapter(this, msgShowModules, latestMsgList, getLoginedUser());

	        msgListView.setAdapter(contentAreaAdapter);

	        //显示最新消息
	        getLatestMsgList();
	    }
	    
	    
	 /**
	     * 获取最新消息列表
	     */
	    public void getLatestMsgList() {

	        // Both tasks share this Params built from the logged-in user and run independently, so
	        // their callbacks may arrive in either order.
	        Params params = new Params(getLoginedUser());

	        LatestMsgTask latestMsgTask = new LatestMsgTask(this, true);
	        latestMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
	            @Override
	            public void successCallback(Result result) {
	                // Unchecked cast: the task result is taken to be a List<MessageDto>.
	                List<MessageDto> resultMsg = (List<MessageDto>) result.getObject();
	                latestMsgList = resultMsg;
	                // The field now points to a new list, so it is passed to the adapter together
	                // with the modules.
	                contentAreaAdapter.notifyDataSetChanged(msgShowModules, latestMsgList);
	            }
	        });

	        latestMsgTask.execute(params);

	        //获取彩信
	        GetLastSnedMmsTask getLastSnedMmsTask = new GetLastSnedMmsTask(this, false);
	        getLastSnedMmsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
	            @Override
	            public void successCallback(Result result) {
	                // The result must be a non-null SxMmsMessage, since its getters are called
	                // directly.
	                SxMmsMessage sxMmsMessage = (SxMmsMessage) result.getObject();
	                MessageDto messageDto = new MessageDto();

	                // The MMS entry is tagged COLOR_MMS_SEND and carries only type, send time and
	                // content.
	                messageDto.setMsgType(ModuleType.COLOR_MMS_SEND.getValue());
	                messageDto.setSendTime(sxMmsMessage.getSendTime());
	                messageDto.setRealContent(sxMmsMessage.getContent());
	                latestMsgList.add(messageDto);
	                contentAreaAdapter.notifyDataSetChanged(msgShowModules, latestMsgList);
	            }
	        });
	        // A failure is ignored, leaving the list and adapter as they were.
	        getLastSnedMmsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
	            @Override
	            public void failCallback(Result result) {
	            }
	        });
	        getLastSnedMmsTask.execute(params);
	    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the VoiceManager created in onCreate stop playing when the activity is destroyed.
        voiceManager.onDestroyPlaying();
    }
}
