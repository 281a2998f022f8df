package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.melrevio.enterprise.MelreVioReceiver;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AlarmAlertWakeLock;

/**
 * 任务提醒: 在锁屏之上显示任务内容, 可稍后再提醒
 */
public class AlarmShowActivity extends Activity {

	String taskBody;// 任务内容(第一行)
	String taskId;// 任务RowId
	/** 稍后提醒的分钟数, 与AlarmShow_dialog1..3对应 **/
	static final int[] LATER_MINUTES = { 10, 30, 60 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_showactivity);
		taskBody = getIntent().getStringExtra("task_body");
		taskId = getIntent().getStringExtra("task_id");
		showAlarm();
	}

	private void showAlarm() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.AlarmShow_title))
				.setMessage(taskBody)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.AlarmShow_dialog0),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.AlarmShow_dialog),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showLater();
							}
						}).show();
	}

	// 稍后提醒: 选择多久之后再提醒
	private void showLater() {
		String[] items = new String[] {
				getResources().getString(R.string.AlarmShow_dialog1),
				getResources().getString(R.string.AlarmShow_dialog2),
				getResources().getString(R.string.AlarmShow_dialog3) };
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.AlarmShow_dialog))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addLaterAlarm(LATER_MINUTES[which]);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	// 再次发送任务闹钟, 带上isshaohou, 收到时不再推算下一次提醒
	private void addLaterAlarm(int minutes) {
		Intent alarmIntent = new Intent(getApplicationContext(), MelreVioReceiver.class);
		alarmIntent.putExtra("task_id", taskId);
		alarmIntent.putExtra("alarm_content", taskBody);
		alarmIntent.putExtra("alarm_title", taskBody);
		alarmIntent.putExtra("isshaohou", "yes");
		alarmIntent.setAction(MelreVioReceiver.ACTION_ALARM);
		// 与任务本身的闹钟(请求码为RowId的hashCode)分开, 不会互相覆盖
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				("isshaohou" + taskId).hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60 * 1000L,
				pendingIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlarmAlertWakeLock.releaseCpuLock();
	}
}
