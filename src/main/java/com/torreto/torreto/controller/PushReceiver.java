/*
 * Handles broadcasts from the push SDK by switching on the integer "action" extra. In the payload
 * case the bytes become the text of a notification that opens SplashActivity with the original
 * extras. That case then logs identifiers and sends a feedback message through PushManager. The
 * client-ID case reads its value without keeping it, the feedback-result case only logs its
 * fields, and the notification manager is looked up again from the application on every broadcast.
 */
package com.torreto.torreto.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.login.SplashActivity;
import com.torreto.torreto.util.LogTool;

public class PushReceiver extends BroadcastReceiver{
	public static StringBuilder payloadData = new StringBuilder();
	private NotificationManager notificationManager;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(final Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		notificationManager   = (NotificationManager) MyApplication.getInstance().getSystemService(
			    Context.NOTIFICATION_SERVICE);
		// Bundle.getInt returns 0 for a missing "action" key, and 0 falls through to the default
		// branch.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			byte[] payload = bundle.getByteArray("payload");
			
			if(payload!=null){
				// The String constructor without a charset decodes the bytes with the platform
				// default charset.
				String data = new String(payload);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		
				Intent notifyIntent = new Intent(context, SplashActivity.class);
				// Every extra, payload included, is copied so the launched activity sees the same
				// data the broadcast carried.
				notifyIntent.putExtras(bundle);
				notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notifyIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// A unique action makes each Intent compare unequal, so with request code 0 and
				// FLAG_UPDATE_CURRENT every notification gets its own PendingIntent rather than
				// rewriting the extras of a shared one.
				notifyIntent.setAction(String.valueOf(System.currentTimeMillis()));
				stackBuilder.addNextIntent(notifyIntent);
		
				PendingIntent resultPendingIntent =
				        stackBuilder.getPendingIntent(
				            0,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setDefaults(android.app.Notification.DEFAULT_ALL)
			    .setContentTitle("蜜巢")
			    .setContentIntent(resultPendingIntent)
			    .setAutoCancel(true)
			    .setContentText(data);
				// The id is the fixed app_name resource id, so each new payload replaces the
				// previous notification instead of adding another.
				notificationManager.notify(R.string.app_name ,mBuilder.build());
			}
			
			String clg = bundle.getString("clg");
			
			LogTool.i(clg+"********"+appid+"*******"+bundle.getInt("action"));
			// Feedback is sent whether or not a payload was present; the boolean only decides the
			// console message.
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			break;

		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			
			break;
			
		case 10006:
			String feedbackAppid = bundle.getString("appid");
			String feedbackTaskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String feedbackResult = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");

			Log.d("GetuiSdkDemo", "appid = " + feedbackAppid);
			Log.d("GetuiSdkDemo", "taskid = " + feedbackTaskid);
			Log.d("GetuiSdkDemo", "actionid = " + actionid);
			Log.d("GetuiSdkDemo", "result = " + feedbackResult);
			Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
			break;
			
		default:
			break;
		}
	}
	

}
