/*
 * Acts on heartbeat outcomes. On success it parses the reply, first unwrapping its "detail" string
 * when GlobalConf.DebugCTPType is 0 or 2. If "casecount" is not "0", it stops the heartbeat and
 * downloads tasks into the task directory. On failure it stops the heartbeat and logs in again.
 */
package com.chinamobile.ots.saga.heartbeat;

import android.content.Context;
import android.util.Log;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskManager;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskMsgDispatch;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.util.log.OTSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatMsgDispatch implements IHeartbeatListener{
	
	private Context context;
	
	public HeartbeatMsgDispatch(Context context){
		this.context = context;
	}
	
	@Override
	public void onHeartbeatSuccess(HeartbeatBean heartbeatBean,String result) {
		OTSLog.d("OTSLog", "111--onHeartbeatSuccess-result-->" + result);
		Log.e("","111--onHeartbeatSuccess-result-->" + result);
		JSONObject jObj;
		String detail = result;
			try {
				// A reply that is not valid JSON throws here and ends in the empty catch, so
				// nothing further happens.
				jObj = new JSONObject(result);
				// For types 0 and 2, the reply is a wrapper whose "detail" string holds the inner
				// JSON. For example, {"detail":"{\"casecount\":\"2\"}"} yields casecount "2",
				// which starts a download. For other types, detail stays the whole reply.
				switch (GlobalConf.DebugCTPType) {
				case 0:
					detail = new JSONObject(result).getString("detail");
					jObj = new JSONObject(detail);
					break;
				case 2:
					detail = new JSONObject(result).getString("detail");
					jObj = new JSONObject(detail);
					break;
				default:
					break;
				}

				// getString throws when the key is missing, so a reply without casecount starts no
				// download. A value such as " 0 " counts as zero after trim.
				if (jObj.getString("casecount") != null
						&& !jObj.getString("casecount").trim().equals("0")) {
					
					// Called on the timer thread. Cancelling a Timer from inside its own task is
					// allowed: the current run finishes and no further beats follow while the
					// download runs.
					HeartBeatManager.getInstance().stopHeartbeat();
					//下载用例
					String downloadPath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
					DownloadTaskManager td = new DownloadTaskManager(
							downloadPath, new DownloadTaskMsgDispatch(context));
					// The download receives detail, which is the inner JSON for types 0 and 2 and
					// the whole reply otherwise.
					td.startDownload(detail);
				}
			} catch (JSONException e) {
			}
		
	}

	@Override
	public void onHeartbeatFailure(HeartbeatBean heartbeatBean, String result) {
		OTSLog.d("OTSLog", "111--onHeartbeatFailure-result-->" + result);
		Log.e("","111--onHeartbeatFailure-result-->" + result);
		//心跳异常时,结束心跳并重新登录
		HeartBeatManager.getInstance().stopHeartbeat();
		// This also runs on the timer thread, after the timer that delivered the failure has been
		// cancelled.
		LoginManager.getInstance().logout();
		LoginManager.getInstance().login(context, true, true);
	}
}
