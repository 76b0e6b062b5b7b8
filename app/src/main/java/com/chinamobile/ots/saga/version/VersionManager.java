/*
 * Checks a server for a newer app version and offers the download. startCheck runs a check every
 * hour on a Timer, and checkVertsionExtendtion runs one check for an activity behind a progress
 * spinner. Both paths fetch the version id, build, download URI and change log with
 * getVersionNameFromServer. checkVersion then compares them with the local version and revision
 * and, when the server's is newer, posts the update dialog through a HandlerWorkingManager.
 * Showing that dialog stops periodic checks, and either of its buttons restarts them. init must
 * set the context first, since the dialogs and the download intent use it.
 */
package com.chinamobile.ots.saga.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ToastUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version manager Singleton
 * 
 *
 */
public class VersionManager {

	/**
	 * One hour in milliseconds (3,600,000), used as both the first delay and the period.
	 */
	private static final long PERIOD = 60 * 60 * 1000;
	private Context mContext;
	private Timer timer = null;
	
	/**
	 * Holds the manager from the latest periodic check so stopCheck can quit it; each timer run
	 * replaces it.
	 */
	private HandlerWorkingManager handlerManager = null;
	
	public void setHandlerManager(HandlerWorkingManager manager){
		this.handlerManager = manager;
	}

	public HandlerWorkingManager getHandlerManager(){
		return this.handlerManager;
	}

	private VersionManager() {
	}

	private static class VersionManagerContainer {
		private static VersionManager instance = new VersionManager();
	}

	public static VersionManager getInstance() {
		return VersionManagerContainer.instance;
	}

	/**
	 * Stores the context on the singleton for the dialogs and the upgrade intent, so call this
	 * before any check.
	 */
	public VersionManager init(Context context) {
		getInstance().setContext(context);
		return getInstance();
	}

	/**
	 * start check version
	 */
	public void startCheck() {
		// Cancels any earlier timer first, so repeated calls do not leave two schedules running.
		if (getInstance().getTimer() != null) {
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		getInstance().setTimer(new Timer());
		// The first check comes after one hour, not immediately.
		getInstance().getTimer().schedule(new CheckVersionTask(), PERIOD,
				PERIOD);
	}

	/**
	 * stop check version
	 */
	public void stopCheck() {
		// Also quits and drops the manager left by the last periodic check.
		if (getInstance().getTimer() != null) {
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		
		if (getInstance().getHandlerManager() != null){
			getInstance().getHandlerManager().quite();
			getInstance().setHandlerManager(null);
		}
	}

	/**
	 * extension of check version
	 */
	public void checkVertsionExtendtion(Activity activity) {
		CheckAndGetNewVersionExtendtion cagn = new CheckAndGetNewVersionExtendtion(
				activity);
		// Each call runs on its own new cached thread pool rather than the default AsyncTask
		// executor.
		cagn.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { "execute" });
	}

	private class CheckVersionTask extends TimerTask {
		@Override
		public void run() {
			// The server request runs on the timer thread; only the comparison and any dialog go
			// through the handler manager.
			final ServiceVersionInfo info = getVersionNameFromServer();
			handlerManager = new HandlerWorkingManager(new OnHandlerWorking() {

				@Override
				public Object handlerWorking(Object[] objs) {
					checkVersion(info,false);
					return true;
				}
			});
			handlerManager.work(-1,false, null);
		}
	}

	/**
	 * extension of asynctask
	 *
	 *
	 */
	private class CheckAndGetNewVersionExtendtion extends
			AsyncTask<String, ServiceVersionInfo, String> {
		private Activity context = null;
		private ProgressDialog progressDialog = null;

		CheckAndGetNewVersionExtendtion(Activity activity) {
			context = activity;
			progressDialog = new ProgressDialog(activity);
		}

		/**
		 * 
		 * showProcessDialog:(do before)
		 *
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(context
					.getString(R.string.now_checking_version));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			// Cancelable spinner; onProgressUpdate dismisses it once the result arrives.
			progressDialog.show();
		}

		/**
		 * 
		 * doInBackground:(doing)
		 *
		 */
		@Override
		protected String doInBackground(String... params) {
			ServiceVersionInfo svi = getVersionNameFromServer();
			// publishProgress hands the result to onProgressUpdate on the UI thread, where the
			// dialogs can be shown.
			publishProgress(svi);
			return null;
		}

		@Override
		protected void onProgressUpdate(ServiceVersionInfo... values) {
			super.onProgressUpdate(values);
			ServiceVersionInfo svi = values[0];
			progressDialog.dismiss();
			// False means no version info was read (server unreachable or unexpected response), so
			// a toast asks the user to turn on mobile data.
			boolean flag = checkVersion(svi, true);
			if (!flag) {
				ToastUtil.getInstance(context).showToast(
						context.getString(R.string.please_open_data_traffic),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * server version info
	 * 
	 */
	public class ServiceVersionInfo {
		/**
		 * False when the server could not be reached or the response was not the expected JSON;
		 * the string fields are then null or empty.
		 */
		boolean isGetserviceVersionInfo;
		String serviceVersionName;
		String serviceVersionBuild;
		String serviceVersionUri;
		String serviceVersionInfo;
	}

	/**
	 * get service version info from server
	 * 
	 * @return service version info
	 */
	private ServiceVersionInfo getVersionNameFromServer() {
		ServiceVersionInfo info = new ServiceVersionInfo();
		// If the probe fails, all fields keep their defaults: flag false and strings null.
		boolean isNetworkConnect2Server = NetworkUtil.isCouldConnectToServer(
				SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}");
		if (isNetworkConnect2Server) {
			String response = OTSHttpClientManager.getSyncHttpClient().get(
					SagaUrl.VersionManagerUrl.VERSION);
			String remoteVersionName = "";
			String remoteVersionUri = "";
			String remoteVersionBuild = "";
			String remoteVersionChangeLog = "";
			try {
				JSONObject resObj = new JSONObject(response);
				// All three keys must be present; a missing key throws JSONException and marks the
				// info as not retrieved.
				remoteVersionName = resObj.getString("id");
				remoteVersionUri = resObj.getString("URI");
				remoteVersionBuild = resObj.getString("build");
				info.isGetserviceVersionInfo = true;
			} catch (JSONException e) {
				info.isGetserviceVersionInfo = false;
			}
			try {
				// The change log is the text after the first closing brace. For example,
				// {"id":"2.3.1",...} Fixed crash gives Fixed crash. A response ending at the brace
				// gives a one-element array, the index fails, and the log stays empty.
				remoteVersionChangeLog = response.split("\\}")[1].trim();
			} catch (Exception e) {
			}
			info.serviceVersionName = remoteVersionName;
			info.serviceVersionUri = remoteVersionUri;
			info.serviceVersionBuild = remoteVersionBuild;
			info.serviceVersionInfo = remoteVersionChangeLog;
		}
		return info;
	}

	/**
	 * get local version name from local
	 * 
	 * @return localVersionName
	 */
	private String getVersionNameFromLocal() {
		String localVersionName = EnvironmentInfo.getInstance().getOtsInfo()
				.getOtsVersion();
		return localVersionName;
	}

	/**
	 * get revision name from local
	 * 
	 * @return revision name
	 */
	private String getRevisionName() {
		String otsRevision = EnvironmentInfo.getInstance().getOtsInfo()
				.getOtsRevision();
		// replace swaps every b, so a revision like b120 becomes R120, matching the R prefix
		// compareBuild adds to the server build.
		if (otsRevision.contains("b")) {
			otsRevision = otsRevision.replace("b", "R");
		}
		return otsRevision;
	}

	/**
	 * check version
	 * 
	 * @return
	 */
	private boolean checkVersion(ServiceVersionInfo info,	boolean isShowVersionDialog) {
		boolean checked = false;
		// Returns true whenever the info was read, whether or not an update was found.
		if (info.isGetserviceVersionInfo) {
			String localVersionName = getVersionNameFromLocal();
			int isNeedUpdate = compareVersion(localVersionName,info.serviceVersionName);

			//Revision and build
			String revisionName = getRevisionName();
			boolean buildFlag = compareBuild(revisionName,info.serviceVersionBuild);
			
			boolean allVersionNeedUpdate = false;
			// compareVersion giving 1 means update, -1 means none, and 0 defers to the build
			// comparison. For example, local 2.3 and remote 2.3.0 give 0, so local R120 against
			// build 121 (R121) decides an update.
			if (isNeedUpdate <= -1) {
				allVersionNeedUpdate = false;
			} else {
				if (isNeedUpdate >= 1) {
					allVersionNeedUpdate = true;
				} else {// isNeedUpdate == 0
					if (buildFlag) {
						allVersionNeedUpdate = true;
					} else {
						allVersionNeedUpdate = false;
					}
				}
			}
			if (allVersionNeedUpdate) {
				HandlerWorkingManager work = new HandlerWorkingManager(new OnHandlerWorking() {
					
					@Override
					public Object handlerWorking(Object[] objs) {
						showUpdateDialog(mContext, (String)objs[0], (String)objs[1],(String)objs[2],(String)objs[3]);
						return null;
					}
				});
				// The order matches how the callback unpacks objs: URI, version name, change log,
				// build.
				Object[] obj = new Object[4];
				obj[0] = info.serviceVersionUri;
				obj[1] = info.serviceVersionName;
				obj[2] = info.serviceVersionInfo;
				obj[3] = info.serviceVersionBuild;
				work.work(3*1000, obj);
			} else {
				// Only the manual check shows the up-to-date dialog; hourly checks stay silent.
				if (isShowVersionDialog) {
					showVersionDialog(getInstance().getContext());
				}
			}
			checked = true;
		}
		return checked;
	}

	/**
	 * Compare revision and build
	 * 
	 * @param localBuild
	 * @param serviceBuild
	 * @return true if the local build is older than the service build
	 */
	private boolean compareBuild(String localBuild, String serviceBuild) {
		boolean needUpdate = false;
		localBuild = (localBuild == null ? "" : localBuild);
		serviceBuild = (serviceBuild == null ? "" : serviceBuild);
		serviceBuild = "R" + serviceBuild;
		// String.compareTo compares characters, not numbers; a negative result means update. R120
		// against R121 is negative, so true, while equal strings give 0 and false.
		int result = localBuild.compareTo(serviceBuild);
		if (result != 0 && result <= 0) {
			needUpdate = true;
		}
		return needUpdate;
	}

	/**
	 * Compare version
	 * 
	 * @param localVersionName
	 * @param remoteVersionName
	 * @return 1 -- local older than remote; 0 -- equal; -1 -- otherwise
	 */
	private int compareVersion(String localVersionName, String remoteVersionName) {
		int result = 0;
		// Any null or empty name gives -1, which checkVersion treats as no update.
		if (localVersionName == null || localVersionName.equals("") || remoteVersionName == null || remoteVersionName.equals("")) {
			result = -1;
		} else {
			// Only the local name drops the suffix after the first dash: 2.3-beta becomes 2.3,
			// parsed as {2,3,0}.
			localVersionName = localVersionName.split("-")[0];
			String[] localParts = localVersionName.split("\\.");
			// Major and minor are parsed unguarded, so both names need two numeric dot-separated
			// leading parts; only a missing or non-numeric third part is tolerated and read as 0.
			int localMajor = Integer.parseInt(localParts[0]);
			int localMinor = Integer.parseInt(localParts[1]);
			int localPatch = 0;
			try {
				localPatch = Integer.parseInt(localParts[2]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				// the version may have no third number
			}
			int[] localID = { localMajor, localMinor, localPatch };
			// A remote name like 2.3.1.apk splits into 2, 3, 1 and apk; the fourth part is
			// ignored, giving {2,3,1}.
			String[] remoteParts = remoteVersionName.split("\\.");
			int remoteMajor = Integer.parseInt(remoteParts[0]);
			int remoteMinor = Integer.parseInt(remoteParts[1]);
			int remotePatch = 0;
			try {
				remotePatch = Integer.parseInt(remoteParts[2]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				// the version may have no third number
			}
			int[] remoteID = { remoteMajor, remoteMinor, remotePatch };
			// Parts are compared in order. Against local {2,3,0}, remote {2,3,1} reaches the third
			// branch and returns 1. A higher local part at the first difference, as in {2,4,0}
			// against {2,3,9}, falls through to -1.
			if (localID[0] < remoteID[0]) {
				result = 1;
			} else if (localID[0] == remoteID[0] && localID[1] < remoteID[1]) {
				result = 1;
			} else if (localID[0] == remoteID[0] && localID[1] == remoteID[1] && localID[2] < remoteID[2]) {
				result = 1;
			} else if (localID[0] == remoteID[0] && localID[1] == remoteID[1] && localID[2] == remoteID[2]) {
				result = 0;
			} else {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * show update dialog
	 * 
	 * @param context
	 * @return
	 */
	private AlertDialog showUpdateDialog(Context context,
			final String updateDownPath, String versionID,String versionInfo,String buildInfo) {
		// A name carrying .apk is cut to the part before it for the title.
		if (!versionID.contains(".apk")) {
		} else {
			versionID = versionID.split(".apk")[0].trim();
		}
		String biStr ;
		// Build 1 adds no suffix; otherwise the title shows R plus the build, so version 2.3.1
		// with build 7 reads 2.3.1R7.
		if ("1".equals(buildInfo)) {
			biStr = "";
		}else {
			biStr = "R"+buildInfo;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(
						context.getString(R.string.found_the_new_version)
								+ " " + versionID + biStr + ", "
								+ "\n"
								+ context
										.getString(R.string.upgrade_notes)
								+ ":")
				.setItems(new String[] { versionInfo }, null);
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setCancelable(true);
		//do upgrading
		builder.setPositiveButton(context.getString(R.string.upgrade),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// NEW_TASK is needed because mContext may not be an activity; a bad
							// URI or missing handler is caught and only printed.
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(updateDownPath);
							intent.setData(content_url);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Either answer restarts the hourly schedule that showing this dialog
						// stopped.
						startCheck();
					}
				});
		//reject upgrading
		builder.setNegativeButton(context.getString(R.string.not_to_upgrade),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startCheck();
					}
				});
		AlertDialog dia = builder.create();
		// A system-alert window lets the dialog appear from a non-activity context, which on
		// Android needs the overlay permission.
		dia.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dia.show();
		// Stops periodic checks so no further update dialog is queued while this one is open.
		VersionManager.getInstance().stopCheck();
		return dia;
	}

	/**
	 * set context
	 * 
	 * @param context
	 */
	private void setContext(Context context) {
		mContext = context;
	}

	/**
	 * get context
	 * 
	 * @return
	 */
	private Context getContext() {
		return mContext;
	}

	/**
	 * get timer
	 * 
	 * @return
	 */
	private Timer getTimer() {
		return timer;
	}

	/**
	 * set timer
	 * 
	 * @param timer
	 */
	private void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * show current version
	 * 
	 * @param context
	 * @return
	 */
	private AlertDialog showVersionDialog(Context context) {
		String mVersionCurrent = getVersionNameFromLocal();
		String revisionCode = getRevisionName();
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.version_check)).setItems(
						new String[] { context
								.getString(R.string.you_are_using_the_latest_version)
								+ "\n"
								+ context.getString(R.string.current_version)
								+ "："
								+ mVersionCurrent
								+ " "
								+ revisionCode }, null);
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The Handler binds to the calling thread's looper, so this method must run on a thread
		// with a looper, as onProgressUpdate does.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					dialog.dismiss();
				}
			}
		};
		new Thread() {
			public void run() {
				// Sends 3, 2, 1, 0 one second apart; only 0 dismisses, so the dialog closes after
				// about four seconds.
				for (int i = 3; i >= 0; i--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					handler.sendEmptyMessage(i);
				}
			}
		}.start();
		return dialog;
	}
}
