package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AlarmUtil;

/**
 * 提醒设置：每日计划(早)和每日总结(晚)提醒的时间、提醒铃声和振动，保存在 "Setting" 中，
 * 由首页 TaskReceivedProcessingActivity 和 MelreVioReceiver 读取。
 * 时间为 "H:mm"，不提醒时为 R.string.String_wu。
 */
public class RemindSettingActivity extends Activity implements View.OnClickListener {
	public static final int REQUEST_RINGTONE = 1;
	// 默认提醒铃声，与 MelreVioReceiver 的默认值相同
	static final String DEFAULT_RINGTONE = "content://settings/system/notification_sound";

	// 提醒铃声
	LinearLayout bellLayout;
	TextView bellText;
	// 振动
	LinearLayout vibrationLayout;
	ImageView vibrationImage;
	// 每日计划
	LinearLayout planLayout;
	TextView planText;
	// 每日总结
	LinearLayout summaryLayout;
	TextView summaryText;

	SharedPreferences settingSp;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindset);
		getActionBar().setTitle(getResources().getString(R.string.RemindSetting));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		settingSp = getSharedPreferences("Setting", Context.MODE_PRIVATE);

		bellLayout = (LinearLayout) findViewById(R.id.setting_bell_ll);
		bellText = (TextView) findViewById(R.id.setting_bell_text);
		vibrationLayout = (LinearLayout) findViewById(R.id.setting_vibration_ll);
		vibrationImage = (ImageView) findViewById(R.id.setting_vibration_image);
		planLayout = (LinearLayout) findViewById(R.id.setting_plan_ll);
		planText = (TextView) findViewById(R.id.setting_plan_text);
		summaryLayout = (LinearLayout) findViewById(R.id.setting_summary_ll);
		summaryText = (TextView) findViewById(R.id.setting_summary_text);

		bellLayout.setOnClickListener(this);
		vibrationLayout.setOnClickListener(this);
		planLayout.setOnClickListener(this);
		summaryLayout.setOnClickListener(this);
		show();
	}

	/**
	 * 显示当前的设置
	 */
	private void show() {
		planText.setText(settingSp.getString("setplanText", "9:00"));
		summaryText.setText(settingSp.getString("setsummaryText", "21:00"));
		vibrationImage.setImageResource(settingSp.getBoolean("setalertshake", true) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(settingSp.getString("setalertringtone", DEFAULT_RINGTONE)));
		bellText.setText(ringtone != null ? ringtone.getTitle(this) : getResources().getString(R.string.setting_normalmoren));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择提醒铃声
		case R.id.setting_bell_ll:
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(settingSp.getString("setalertringtone", DEFAULT_RINGTONE)));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.setting_normal));
			startActivityForResult(intent, REQUEST_RINGTONE);
			break;
		// 振动开关
		case R.id.setting_vibration_ll:
			settingSp.edit().putBoolean("setalertshake", !settingSp.getBoolean("setalertshake", true)).commit();
			show();
			break;
		case R.id.setting_plan_ll:
			chooseTime("setplanText", new String[] { getResources().getString(R.string.String_wu), "7:00", "8:00", "9:00", "10:00" },
					R.string.MelreVioReceiver_shangwu3, -255);
			break;
		case R.id.setting_summary_ll:
			chooseTime("setsummaryText", new String[] { getResources().getString(R.string.String_wu), "18:00", "20:00", "21:00", "22:00" },
					R.string.MelreVioReceiver_xiawu3, -254);
			break;
		}
	}

	/**
	 * 选择提醒时间，保存后重新设置这个每日提醒(-255 计划，-254 总结)，选"无"则取消
	 */
	private void chooseTime(final String key, final String[] times, final int content, final int alarmId) {
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting_xuanzetime))
				.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settingSp.edit().putString(key, times[which]).commit();
						if (which == 0) {
							AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(content), alarmId);
						} else {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[which].split(":")[0]));
							c.set(Calendar.MINUTE, Integer.parseInt(times[which].split(":")[1]));
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
							AlarmUtil.getInstance(getApplicationContext()).addSetAlarm(c, getResources().getString(content), alarmId);
						}
						show();
					}
				}).setNegativeButton(getResources().getString(R.string.String_Cancel), null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				settingSp.edit().putString("setalertringtone", uri.toString()).commit();
				show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
