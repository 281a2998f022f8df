/*
 * Dispatches broadcasts by intent action inside onReceive. After boot it turns on automatic and
 * hourly sync for each account of the app's account type. On the alarm action it wakes the screen,
 * lifts the keyguard and opens the alarm screen. On the set-alarm action it posts a plan or
 * summary notification and re-arms it for the next day. On JPush actions it forwards custom
 * messages or fetches a pushed task through LoadTask, which runs off the main thread and reads the
 * mContext, gson and pushExtra fields that onReceive sets before starting it.
 */
package cn.melrevio.enterprise;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.AlarmShowActivity;
import cn.melrevio.enterprise.activity.EnterpriseListActivity;
import cn.melrevio.enterprise.activity.HomePageActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.activity.TeamNotificationActivity;
import cn.melrevio.enterprise.util.AlarmAlertWakeLock;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.util.ExampleUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreVioReceiver extends BroadcastReceiver {

	Task dailyTask = new Task();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both fields are set before any branch runs because LoadTask uses mContext and pushExtra
		// is parsed with gson. The date pattern has no time zone, so server dates are read in the
		// device's zone.
		mContext = context;
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

			// 在该事件中进行账户的检索
			Account[] accounts = AccountManager.get(context)
					.getAccountsByType("cn.melrevio.enterprise.account");
			// An empty account array skips all sync setup and the branch simply returns.
			if (accounts.length > 0) {
				// 循环账户数组，开启同步。

				for (Account account : accounts) {
					ContentResolver.setSyncAutomatically(account,
							"com.rajasoft.melrevio.contact", true);
					ContentResolver.setSyncAutomatically(account,
							"com.rajasoft.melrevio.task", true);
					// The period is in seconds, so 3600 asks for one sync per hour on each of the
					// same two authorities enabled just above.
					ContentResolver.addPeriodicSync(account,
							"com.rajasoft.melrevio.contact", new Bundle(),
							3600);
					ContentResolver
							.addPeriodicSync(account,
									"com.rajasoft.melrevio.task",
									new Bundle(), 3600);

				}
			}

			return;
		} else if (intent.getAction().equals(
				"android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			NetworkInfo.State wifiState = wifiInfo.getState();
			// getNetworkInfo returns null when the device has no such network type, so the mobile
			// state is taken as null rather than read.
			NetworkInfo.State mobileState = mobileInfo == null ? null
					: mobileInfo.getState();

			if (NetworkInfo.State.CONNECTED != wifiState) {

				if (NetworkInfo.State.CONNECTED == mobileState) {
				}
			} else {

				if (NetworkInfo.State.CONNECTED == mobileState) {
				}
			}

		} else if (intent.getAction().equals(
				"com.rajasoft.melrevio.activity.talkactivity")) {
			return;
		} else if (intent.getAction().equals(ACTION_ALARM)) {

			// 闹钟事件
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			// The keyguard is disabled so the alarm screen can show over the lock screen, and it
			// is re-enabled only after that screen has been started.
			KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock(mContext
					.getResources().getString(R.string.app_name));
			keyguardLock.disableKeyguard();
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);

			// This lock turns the screen on when acquired and is released right after
			// startActivity, while the CPU lock taken next is a separate lock.
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			Intent showActivityIntent = new Intent(context,
					AlarmShowActivity.class);
			// Only the first line of the alarm text is passed on, so "Meeting\nRoom 3" shows as
			// "Meeting".
			showActivityIntent.putExtra(
					"task_body",
					intent.getExtras().getString("alarm_content")
							.split("\n")[0]);
			if (intent.getExtras().getString("task_id") != null) {
				String id = intent.getExtras().getString("task_id") + "";
				Log.i("1111111", "id-----------:" + id);
				showActivityIntent.putExtra("task_id", id);
			}
			try {
				String taskId = intent.getExtras().getString("task_id");
				// task_id must be a UUID string because the task is matched by its RowId column.
				// Without a task_id no lookup is done.
				Task task = taskId == null ? null : DataHelper.get(mContext).getTaskDao()
						.queryBuilder().where()
						.eq("RowId", UUID.fromString(taskId)).queryForFirst();
				// Rescheduling happens only when the isshaohou extra is absent and the current
				// account is an actor of this task with RemindMode above zero. Then addTaskAlarm2
				// arms the task's next reminder.
				if (task != null && intent.getExtras().getString("isshaohou") == null) {
					Actor actor = DataHelper
							.get(mContext)
							.getActorDao()
							.queryBuilder()
							.where()
							.eq("TaskId", task.TaskId)
							.and()
							.eq("ActorId",
									DataHelper.get(mContext).getAccount()
											.getAccountId()).queryForFirst();
					if (actor != null && actor.RemindMode > 0) {
						AlarmUtil.getInstance(mContext).addTaskAlarm2(task);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// NEW_TASK is required because the activity is started from a receiver context, not
			// from an Activity.
			showActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(showActivityIntent);
			wl.release();
			keyguardLock.reenableKeyguard();
		} else if (intent.getAction().equals(ACTION_SET_ALARM)) {
			Intent intentshow = new Intent(context,
					TaskReceivedProcessingActivity.class);
			intentshow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SharedPreferences sp = context.getSharedPreferences(
					"Setting", Context.MODE_PRIVATE);
			String time = null;
			// alarm_id picks the stored time: -255 reads the plan time (default "9:00") and -254
			// reads the summary time (default "21:00").
			if (intent.getExtras().getInt("alarm_id") == -255) {
				time = sp.getString("setplanText", "9:00");

			} else if (intent.getExtras().getInt("alarm_id") == -254) {
				time = sp.getString("setsummaryText", "21:00");
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// A stored value equal to the String_wu text falls back to 9:00. Otherwise "H:mm" is
			// split, so "21:00" gives hour 21 and minute 0. Only hour and minute are replaced, and
			// seconds keep the current time's values.
			if (!time.equals(mContext.getResources().getString(
					R.string.String_wu))) {
				calendar.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(time.split(":")[0]));
				calendar.set(Calendar.MINUTE,
						Integer.parseInt(time.split(":")[1]));
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, 9);
				calendar.set(Calendar.MINUTE, 0);
			}

			// Using alarm_id as request code gives the plan and the summary separate
			// PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing one instead of creating
			// another.
			PendingIntent pi = PendingIntent.getActivity(context,

			intent.getExtras().getInt("alarm_id"), intentshow,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The sound is the ringtone URI saved under setalertringtone, or the system
			// notification sound when none is saved.
			Notification.Builder mBuilder = new Notification.Builder(context)
					.setContentIntent(pi)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(intent.getExtras().getString("alarm_content"))
					.setContentTitle(
							mContext.getResources().getString(
									R.string.MelreVioReceiver_plan))
					.setContentText(intent.getExtras().getString("alarm_content"))
					.setAutoCancel(true).setWhen(System.currentTimeMillis())
					.setSound(Uri.parse(context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("setalertringtone", "content://settings/system/notification_sound")));
			if(context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("setalertshake", true)){
				// The pattern waits 1500 ms, vibrates 1000 ms, then pauses 1000 ms.
				mBuilder.setVibrate(new long[] { 1500, 1000, 1000 });
			}
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is alarm_id, so a new plan or summary notification replaces the
			// previous one of the same kind.
			mNotificationManager.notify(intent.getExtras().getInt("alarm_id"),
					mBuilder.getNotification());

			if (intent.getExtras().getInt("alarm_id") == -255) {

				// The next alarm falls 24 hours after today's configured time, for example 9:00
				// today becomes 9:00 tomorrow, keeping the daily reminder going.
				calendar.add(Calendar.HOUR_OF_DAY, 24);
				AlarmUtil.getInstance(context).addSetAlarm(
						calendar,
						context.getResources().getString(
								R.string.MelreVioReceiver_shangwu3),
						-255);
			} else if (intent.getExtras().getInt("alarm_id") == -254) {
				calendar.add(Calendar.HOUR_OF_DAY, 24);
				AlarmUtil.getInstance(context).addSetAlarm(
						calendar,
						context.getResources().getString(
								R.string.MelreVioReceiver_xiawu3),
						-254);
			}
		}
		// 会在程序将Registration ID 注册到 JPush 服务器时被接收
		else if (intent.getAction().equals(
				JPushInterface.ACTION_REGISTRATION_ID)) {
			String regId = intent.getExtras().getString(
					JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (intent.getAction().equals(JPushInterface.ACTION_UNREGISTER)) {
			String regId = intent.getExtras().getString(
					JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

			processCustomMessage(context, intent.getExtras());

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// The JPush extra JSON is mapped onto PushExtra. A task push (type 1) starts LoadTask
			// with "0", which only caches the task locally and opens nothing.
			int notifactionId = intent.getExtras().getInt(
					JPushInterface.EXTRA_NOTIFICATION_ID);
			String temp = intent.getExtras()
					.getString(JPushInterface.EXTRA_EXTRA);
			PushExtra extra = gson.fromJson(temp, PushExtra.class);
			if (extra.object_type == 1) {
				LoadTask loadTask = new LoadTask();
				loadTask.execute(extra.object_id, "0");
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			// Opening a notification needs the network because a task must be fetched first.
			// Without it only a toast is shown.
			if (HttpUtil.isNetWork(mContext)) {
				String temp = intent.getExtras().getString(
						JPushInterface.EXTRA_EXTRA);
				// Kept in a field rather than a local because LoadTask.onPostExecute reads
				// object_id from it to open the task.
				pushExtra = gson.fromJson(temp, PushExtra.class);
				if (pushExtra.object_type == 1) {
					LoadTask loadTask = new LoadTask();

					// "1" tells LoadTask to open TaskProcessActivity after the task has been
					// saved.
					loadTask.execute(pushExtra.object_id, "1");

				} else if (pushExtra.object_type == 2) {
					// 跳转到微聊通知界面
					Intent i = new Intent(mContext,
							TeamNotificationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);

				} else if (pushExtra.object_type == 3) {
					// 跳入申请通知
					Intent i = new Intent(mContext,
							EnterpriseListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		}
	}

	/**
	 * 处理极光推送传递自定义消息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {

		// Messages are forwarded only while the home page reports itself as foreground. Otherwise
		// they are dropped here.
		if (HomePageActivity.isForeground) {

			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

			Intent msgIntent = new Intent(
					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");

			msgIntent.putExtra("message", message);

			// Extras are attached only when they parse as a non-empty JSON object, so "{}" or
			// invalid JSON sends the message alone.
			if (!ExampleUtil.isEmpty(extras)) {

				try {

					JSONObject extraJson = new JSONObject(extras);

					if (null != extraJson && extraJson.length() > 0) {

						msgIntent.putExtra("extras", extras);

					}

				} catch (JSONException e) {

				}

			}

			context.sendBroadcast(msgIntent);

		}

	}

	private Context mContext;
	Gson gson;

	/**
	 * params[0] is the numeric object id as text, since it is parsed with Integer.parseInt, and
	 * params[1] is "0" to cache only or "1" to cache and open. Any exception is printed and yields
	 * false, so nothing opens.
	 */
	class LoadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {

				String id = params[0];
				Task sdModel = HttpUtil.getSentAndDaily(Integer.parseInt(id),
						mContext);
				if (sdModel != null) {

					// The task is upserted by TaskId: created when no row exists, otherwise
					// updated.
					if (DataHelper.get(mContext).getTaskDao()
							.queryForId(sdModel.TaskId) == null) {
						DataHelper.get(mContext).getTaskDao().create(sdModel);
					} else {
						DataHelper.get(mContext).getTaskDao().update(sdModel);
					}

					// 更新或者添加参与者表
					if (sdModel.Actors != null) {
						sdModel.ActorsNumber = sdModel.Actors.size();
						for (int j = 0; j < sdModel.Actors.size(); j++) {
							try {
								// Each actor is stamped with the task's TaskId before the lookup.
								// Actors already stored for that task and ActorId are left
								// unchanged and only new ones are inserted.
								sdModel.Actors.get(j).TaskId = sdModel.TaskId;
								Actor actor = DataHelper
										.get(mContext)
										.getActorDao()
										.queryBuilder()
										.where()
										.eq("TaskId",
												sdModel.Actors.get(j).TaskId)
										.and()
										.eq("ActorId",
												sdModel.Actors.get(j).ActorId)
										.queryForFirst();
								if (actor == null) {
									DataHelper.get(mContext).getActorDao()
											.create(sdModel.Actors.get(j));
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

					}

					// Attachments are upserted by AdditionId. An SQLException on one item is
					// printed and the loop moves on to the next.
					if (sdModel.Attachments != null) {
						sdModel.AttachmentNumber = sdModel.Attachments.size();
						for (int j = 0; j < sdModel.Attachments.size(); j++) {
							try {
								if (DataHelper
										.get(mContext)
										.getAttachmentDao()
										.queryBuilder()
										.where()
										.eq("AdditionId",
												sdModel.Attachments.get(j).AdditionId)
										.queryForFirst() == null) {
									DataHelper
											.get(mContext)
											.getAttachmentDao()
											.create(sdModel.Attachments.get(j));

								} else {
									DataHelper
											.get(mContext)
											.getAttachmentDao()
											.update(sdModel.Attachments.get(j));

								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

					}

				}
				// The result depends only on the second parameter once the fetch and saves finish
				// without throwing.
				if (params[1].equals("0")) {
					return false;
				} else {

					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			// This runs on the main thread and opens the task screen using pushExtra.object_id,
			// which only the notification-opened branch sets before passing "1".
			if (flag) {

				Intent i = new Intent(mContext, TaskProcessActivity.class);
				i.putExtra("TaskId", pushExtra.object_id);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		}
	}

	/**
	 * Gson fills these fields from the JSON keys object_id and object_type by matching their
	 * names.
	 */
	class PushExtra {

		/**
		 * task id or team notice id or enterprisejoin id
		 */
		String object_id;
		/**
		 * 1=task 2=team notice 3=enterprisejoin
		 */
		int object_type;

	}

	PushExtra pushExtra;
	/**
	 * ACTION_ALARM and ACTION_SET_ALARM are the actions matched in onReceive for the task alarm
	 * and the daily plan and summary alarms.
	 */
	public static final String ACTION_NOTIFICATIOIN = "com.rajasoft.melrevio.action.Notification";

	public static final String ACTION_SYNC = "com.rajasoft.melrevio.Sync";
	public static final String ACTION_ALARM = "com.rajasoft.melrevio.action.Alarm";
	public static final String ACTION_SET_ALARM = "com.rajasoft.melrevio.action.SetAlarm";

	public static final String TAG = "MelreVioReceiver";
}
