/*
 * Keeps one ongoing status-bar notification for the app and rewrites it as network and server
 * reachability change. init builds the single instance. That instance creates one shared
 * Notification.Builder and subscribes to network-state and server-state events. getInstance
 * returns null until init runs, and again after clear. Every update method follows the same order:
 * cancel the notification, change the shared builder through setLatestEventInfo, then post a
 * freshly built notification under the same id. onReceive turns observer events into a connected
 * or disconnected icon, and clear unsubscribes and drops the builder, manager and instance so a
 * later init starts fresh.
 */
package com.chinamobile.ots.saga.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.netstatelistener.NetworkStateReceiver;
import com.chinamobile.ots.util.observer.OTSBaseObserver;

/**
 * OTS System Notification Utility
 * 
 */
@SuppressWarnings("deprecation")
public class OTSSystemNotificationUtil implements OTSBaseObserver{
	
	/**
	 * Set only by init and reset to null by clear, so callers of getInstance must handle null
	 * before init and after clear.
	 */
	private static OTSSystemNotificationUtil instance = null;
	
	private Context context = null;
	private NotificationManager notificationManager = null;
	/**
	 * Shared, mutable builder: each update changes only the fields it sets, so an earlier title,
	 * text, ticker or icon carries over into later notifications.
	 */
	private Notification.Builder notificationBuilder = null;
	private Class<?> pendingActivity = null;
	
	/**
	 * Sentinel passed as the icon to setLatestEventInfo, meaning keep the current small icon;
	 * updateNotificationInfo uses it to change the text alone.
	 */
	private static final int NONE_NOTIFICATION_ICON_CODE = -100;

	public class NotificationStatus{
		String type;
		String tickerText;
		int imageID;
	}
	
	public static OTSSystemNotificationUtil getInstance(){
		return instance;
	}
	
	/**
	 * The first call's context and pending class are kept; later calls return the existing
	 * instance and ignore their arguments.
	 */
	public static OTSSystemNotificationUtil init(Context context,Class<?> pendingClass){
		if (instance == null){
			synchronized (OTSSystemNotificationUtil.class) {
				if (instance == null){
					instance = new OTSSystemNotificationUtil(context, pendingClass);
				}
			}
		}
		return instance;
	}
	
	private OTSSystemNotificationUtil(Context context,Class<?> pendingClass){
		this.context = context;
		this.pendingActivity = pendingClass;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder is made after context and pendingActivity are set because
		// createNotificationBuilder reads both, for the network check and the content intent.
		this.notificationBuilder = createNotificationBuilder();
		
		//listen for network and server state changes
		NetworkStateReceiver.registerObserver(this);
		// From here on, events can post the notification through updateNotificationTickerAndIcon
		// even if showNotification was never called.
		ServerStateListener.registerObserver(this);
	}
	
	/**
	 * get the notification
	 * @return
	 */
	public Notification getNotification(){
		Notification notify = null;
		if (notificationBuilder != null){
			// Builds a new Notification from the builder's current state on each call; returns
			// null once clear has dropped the builder.
			notify = notificationBuilder.build();
		}
		return notify;
	}
	
	/**
	 * show the notification to system
	 */
	public void showNotification(){
		if (notificationBuilder != null){
			// The string resource id is reused as the notification id, so every update method and
			// cancel address this same notification.
			notificationManager.notify(R.string.service_started,notificationBuilder.build());
		}
	}
	
	/**
	 * cancel the notification from system
	 */
	public void cancelNotification(){
		notificationManager.cancel(R.string.service_started);
		// After this the manager and builder are null and the singleton is reset, so this instance
		// is done and a new init is needed to post again.
		this.clear();
	}
	
	/**
	 * update latest information to notification bar
	 * @param latestInfo
	 */
	public void updateNotificationInfo(String latestInfo){
		notificationManager.cancel(R.string.service_started);
		// Only the text changes: the sentinel keeps the icon and the null ticker keeps the
		// previous ticker.
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				latestInfo, null,NONE_NOTIFICATION_ICON_CODE);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}
	
	/**
	 * update notification icon
	 * @param iconID
	 */
	public void updateNotificationIcon(int iconID,int imageID){
		notificationManager.cancel(R.string.service_started);
		// Resets the content text to the default while setting the new icon; the ticker is left as
		// it was.
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				context.getString(R.string.made_by_cmcc), null,iconID);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}
	
	/**
	 * update notification ticker text
	 * @param ticker
	 */
	public void updateNotificationTicker(String ticker){
		notificationManager.cancel(R.string.service_started);
		int iconID;
		// The icon follows local network availability at call time, not the last server-state
		// event.
		if (NetworkUtil.isNetworkAvailable(context)){
			iconID = R.drawable.ots_notification_normal;
		}else{
			iconID = R.drawable.ots_notification_no_network;
		}
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				context.getString(R.string.made_by_cmcc), ticker, iconID);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}
	
	/**
	 * update notification icon and ticker text
	 * @param ticker
	 * @param iconID
	 */
	public void updateNotificationTickerAndIcon(String ticker,int iconID){
		notificationManager.cancel(R.string.service_started);
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				context.getString(R.string.made_by_cmcc), ticker, iconID);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}
	
	/**
	 * update latest information and icon to notification bar
	 * @param latestInfo
	 */
	public void updateNotificationInfoAndIcon(String latestInfo,int iconID){
		notificationManager.cancel(R.string.service_started);
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				latestInfo, null, iconID);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}
	
	/**
	 * update the notification
	 * @param ticker
	 * @param latestInfo
	 * @param iconID
	 */
	public void updateNotification(String ticker,String latestInfo,int iconID){
		notificationManager.cancel(R.string.service_started);
		setLatestEventInfo(context.getString(R.string.open_testing_system),latestInfo, null, iconID);
		notificationManager.notify(R.string.service_started,notificationBuilder.build());
	}
	
	/**
	 * recover the notification icon
	 */
	public void recoverNotificationIcon(){
		// Restores the default text and the started ticker, with the icon again chosen from
		// current network availability.
		notificationManager.cancel(R.string.service_started);
		int iconID;
		if (NetworkUtil.isNetworkAvailable(context)){
			iconID = R.drawable.ots_notification_normal;
		}else{
			iconID = R.drawable.ots_notification_no_network;
		}
		setLatestEventInfo(context.getString(R.string.open_testing_system),
				context.getString(R.string.made_by_cmcc),context.getString(R.string.ots_had_started), iconID);
		notificationManager.notify(R.string.service_started,
				notificationBuilder.build());
	}

	/**
	 * clear the all
	 */
	public void clear(){
		//unregister observers
		NetworkStateReceiver.removeRegisterObserver(this);
		ServerStateListener.removeRegisterObserver(this);
		
		if (notificationBuilder != null){
			notificationBuilder = null;
		}
		if (notificationManager != null){
			notificationManager = null;
		}
		// Clearing the static reference lets the next init build a new instance with new
		// subscriptions.
		instance = null;
	}
	
	/**
	 * initialize a notification
	 */
	@SuppressWarnings("deprecation")
	private Notification.Builder createNotificationBuilder(){
		Notification.Builder builder = new Notification.Builder(context);
		// The initial icon reflects only local network availability; server reachability is
		// applied later through onReceive.
		if (NetworkUtil.isNetworkAvailable(context)){
			builder.setSmallIcon(R.drawable.ots_notification_normal);
		}else{
			builder.setSmallIcon(R.drawable.ots_notification_no_network);
		}
		builder.setTicker(context.getString(R.string.ots_had_started));
		builder.setWhen(System.currentTimeMillis());
		// Ongoing and no auto-cancel keep the notification in the status bar when the user taps it
		// or clears notifications.
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		// DEFAULT_ALL asks for the default sound, vibration and lights on each notification built
		// from this builder.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentTitle(context.getString(R.string.open_testing_system));
		builder.setContentText(context.getString(R.string.made_by_cmcc));
		// Shows the string from NetworkUtil.getCurrentNetwork; setLatestEventInfo refreshes it on
		// every update.
		builder.setContentInfo(NetworkUtil.getCurrentNetwork(context));
		builder.setContentIntent(getPendingIntent());
		
		return builder;
	}
	
	/**
	 * get pending intent
	 * @return
	 */
	private PendingIntent getPendingIntent(){
		Intent intent = new Intent(context, this.pendingActivity);
		intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from a non-activity context; with MAIN, LAUNCHER
        // and RESET_TASK_IF_NEEDED, a tap brings the app's task forward as a launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
        			   Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With flags 0, an equal intent and the same request code return the existing
        // PendingIntent, so the repeated calls from setLatestEventInfo reuse it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 
        		R.string.service_started, intent, 0);
        return contentIntent;
	} 

	@Override
	public void onReceive(String TAG, Object... param) {
		// Events whose first parameter is null are ignored; for both tags param[0] is cast to
		// Boolean.
		if (param[0] != null){
			if (TAG.equals("netstateobserver")){
				boolean isNetAvailable = (Boolean)param[0];
				boolean isCouldConnect2Server = false;
				// A usable local network is not enough: the icon shows connected only if the
				// blocking check request to the server also succeeds.
				if (isNetAvailable){//network state available,check server
					isCouldConnect2Server = NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}");
				}
				this.changeNotifiationByNetwork(isCouldConnect2Server);
			}else if (TAG.equals(ServerStateListener.SERVER_OBSERVER_NAME)){
				boolean isServerAvailable = (Boolean)param[0];
				this.changeNotifiationByNetwork(isServerAvailable);
			}
		}
	}
	
	private void changeNotifiationByNetwork(boolean isShowConnectionIcon){
		if (isShowConnectionIcon){
			// Reads the icon back from a freshly built Notification and switches only when it is
			// the opposite one. For example, icon no_network with true switches to normal, while
			// icon normal with true posts nothing. Icons set by other update methods are never
			// switched here.
			if (notificationBuilder.build().icon == R.drawable.ots_notification_no_network){
				// The empty ticker leaves the earlier ticker in place.
				this.updateNotificationTickerAndIcon("", R.drawable.ots_notification_normal);
			}
		}else{
			if (notificationBuilder.build().icon == R.drawable.ots_notification_normal){
				this.updateNotificationTickerAndIcon("", R.drawable.ots_notification_no_network);
			}
		}
	}
	
	private void setLatestEventInfo(String contentTitle,String contentText,String ticker,int imageID){
		// Null or empty strings keep the builder's current values, while the network info and
		// content intent are refreshed on every call.
		if (imageID != NONE_NOTIFICATION_ICON_CODE) notificationBuilder.setSmallIcon(imageID);
		if (contentTitle != null && !contentTitle.equals("")) notificationBuilder.setContentTitle(contentTitle);
		if (contentText != null && !contentText.equals("")) notificationBuilder.setContentText(contentText);
		if (ticker != null && !ticker.equals("")) notificationBuilder.setTicker(ticker);
		notificationBuilder.setContentInfo(NetworkUtil.getCurrentNetwork(context));
		notificationBuilder.setContentIntent(getPendingIntent());
	}
}
