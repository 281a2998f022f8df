/*
 * Lets the user choose when a reminder fires and hands that choice back to the calling activity in
 * a result Intent. The choice is either one time at a date and time, or a repeat every N days,
 * every N weeks on chosen weekdays, or every N months on chosen days. onCreate reads the caller's
 * extras into the shared fields RemindMode, calendarRate, monday, months and calendar, then
 * decides which rows are visible. Row clicks, list dialogs, weekday buttons and the month grid all
 * edit those same fields and rebuild the summary in calendarText after each change. The save
 * action packs the fields into extras and finishes; the delete icon returns only a delete flag.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.CalendarMonthAdapter;
import cn.melrevio.enterprise.util.MyDatePickerDialog;
import cn.melrevio.enterprise.util.MyTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarsNewActivity extends Activity implements
		View.OnClickListener {
	private boolean vibrationFlag;
	/**
	 * Type, rate, date and time rows are clickable; calendarMONDAYLL holds the weekday buttons and
	 * is shown only in weekly mode.
	 */
	LinearLayout calendarMONDAYLL, calendarDateLL,
			calendarTimeLL, calendarRateLL, calendarTypeLL;
	/**
	 * calendarMONDAY1 to calendarMONDAY6 drive monday[1] to monday[6] (Monday to Saturday),
	 * calendarMONDAY7 drives monday[0] (Sunday), and calendarMONDAY8 and calendarMONDAY9 are
	 * presets that rewrite several slots at once.
	 */
	TextView calendarText, calendarTypeText, calendarRateText, calendarDateText,
			calendarTimeText,
			calendarMONDAY1, calendarMONDAY2, calendarMONDAY3,

			calendarMONDAY4, calendarMONDAY5, calendarMONDAY6, calendarMONDAY7,
			calendarMONDAY8, calendarMONDAY9;
	/**
	 * Grid of day-of-month cells drawn by adapter from months; it is visible only in monthly mode.
	 */
	GridView calendarMONTHLL;
	CalendarMonthAdapter adapter;
	ImageView deleteView;
	/**
	 * Its pattern comes from a string resource, so it is built in onCreate once resources are
	 * reachable, unlike the fixed time format.
	 */
	SimpleDateFormat sdfplanDate;
	/**
	 * monday slot i holds a weekday label when selected and "0" otherwise, with Sunday at 0
	 * through Saturday at 6 (Calendar.DAY_OF_WEEK minus one); slots 7 and 8 are never written, so
	 * loops over the whole array skip them. months has 29 slots: slots 0 to 27 hold day i+1 as
	 * text when selected, the last slot holds "-1" for the month's last day, and "0" means
	 * unselected.
	 */
	String[] monday = new String[] { "0", "0", "0", "0", "0", "0", "0", "0",
			"0" },
			months = new String[] { "0", "0", "0", "0", "0", "0", "0", "0", "0",
					"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
					"0", "0", "0", "0", "0", "0", "0", "0", };
	/**
	 * calendarRate is the repeat interval N, kept at 1 or more; RemindMode is 0 for once, 1 daily,
	 * 2 weekly, 3 monthly, and decides which rows show and which extras are saved.
	 */
	int calendarRate = 1, RemindMode = 0;
	final SimpleDateFormat sdfplanTime = new SimpleDateFormat("HH:mm");
	/**
	 * Assigned in ShowLoginDialog before GetCity runs, since GetCity sets its adapter.
	 */
	ListView listCalendarMode;
	/**
	 * Holds the chosen date and time: onCreate seeds it, the pickers edit its fields, and the save
	 * action sends its millis as "tick".
	 */
	Calendar calendar = Calendar.getInstance();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.datetime_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.calendar_new);
		sdfplanDate = new SimpleDateFormat(getResources().getString(
				R.string.datetime1));
		// initView must come after setContentView, because findViewById only finds views in the
		// inflated layout, and every later step writes into the views it looks up.
		initView();
		calendarText.setText(getResources().getString(R.string.datetime_text));
		calendar.setTime(new Date());
		// Missing extras fall back to one-time mode and an interval of 1.
		RemindMode = getIntent().getIntExtra("repetition", 0);
		calendarRate = getIntent().getIntExtra("Frequency", 1);
		// A frequency of -1 is turned into 1, so the rate text never shows -1 and the saved
		// Frequency stays positive.
		if(calendarRate==-1){
			calendarRate=1;
		}
		// Daily mode shows the rate row and hides the date row, leaving the time row to set the
		// hour and minute.
		if (RemindMode == 1) {
			calendarTypeText.setText(getResources().getString(
					R.string.CalendarsNewActivity_2));
			// The interval is placed between two resource strings, for example a prefix, then 3,
			// then the day suffix.
			calendarRateText.setText(getResources().getString(
					R.string.TaskProcess_day1)
					+ calendarRate
					+ getResources().getString(R.string.TaskProcess_day2));
			calendarRateLL.setVisibility(View.VISIBLE);
			calendarDateLL.setVisibility(View.GONE);
		} else if (RemindMode == 2) {
			calendarTypeText.setText(getResources().getString(
					R.string.CalendarsNewActivity_3));
			calendarRateText.setText(getResources().getString(
					R.string.TaskProcess_day1)
					+ calendarRate
					+ getResources().getString(R.string.TaskProcess_week2));
			// Weekly days use the same numbering as the monday slots, 0 for Sunday up to 6 for
			// Saturday; other values match no branch and are skipped, and a null array leaves
			// every weekday unselected.
			int[] days = getIntent().getIntArrayExtra("days");
			if (days != null) {
				for (int i = 0; i < days.length; i++) {
					if (days[i] == 0) {
						// Labels here come from string resources, while the toggles compare
						// against literal labels and saving decodes them by their day character,
						// so these strings must contain the same characters for a selection to
						// round-trip.
						monday[0] = getResources().getString(
								R.string.TaskProcess_week3);
						calendarMONDAY7.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY7.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 1) {
						monday[1] = getResources().getString(
								R.string.TaskProcess_week4);
						calendarMONDAY1.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY1.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 2) {
						monday[2] = getResources().getString(
								R.string.TaskProcess_week5);
						calendarMONDAY2.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY2.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 3) {
						monday[3] = getResources().getString(
								R.string.TaskProcess_week6);
						calendarMONDAY3.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY3.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 4) {
						monday[4] = getResources().getString(
								R.string.TaskProcess_week7);
						calendarMONDAY4.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY4.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 5) {
						monday[5] = getResources().getString(
								R.string.TaskProcess_week8);
						calendarMONDAY5.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY5.setTextColor(getResources().getColor(
								R.color.white));
					} else if (days[i] == 6) {
						monday[6] = getResources().getString(
								R.string.TaskProcess_week9);
						calendarMONDAY6.setBackgroundColor(getResources()
								.getColor(R.color.blue));
						calendarMONDAY6.setTextColor(getResources().getColor(
								R.color.white));
					}
				}

				// setText runs inside the loop, so the text is rewritten on every pass, and the
				// last pass reflects every selected slot. Example: monday[1]="周一", monday[3]="周三",
				// rate 1 gives buffer "周一,周三,", and dropping the trailing comma yields
				// "任务每1周,于周一,周三提醒". The length test passes once at least one label and its comma
				// are in the buffer.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < monday.length; i++) {
					if (!monday[i].equals("0")) {
						buffer.append(monday[i] + ",");
					}
					if (buffer.length() - 1 > 0) {
						calendarText.setText("任务每" + calendarRate + "周,于"
								+ buffer.substring(0, buffer.length() - 1)
								+ "提醒");
					} else {
						calendarText.setText("任务每" + calendarRate + "周提醒");
					}
				}
			}
			calendarMONDAYLL.setVisibility(View.VISIBLE);
			calendarRateLL.setVisibility(View.VISIBLE);
			calendarDateLL.setVisibility(View.GONE);
		} else if (RemindMode == 3) {
			calendarTypeText.setText(getResources().getString(
					R.string.CalendarsNewActivity_4));
			calendarRateText.setText(getResources().getString(
					R.string.TaskProcess_day1)
					+ calendarRate + "月");
			// A value of -1 marks the last-day slot; any other day d is stored as text at
			// months[d-1], so day 5 becomes months[4]="5".
			int[] days = getIntent().getIntArrayExtra("days");
			for (int j = 0; j < days.length; j++) {
					if(days[j]==-1){
						months[months.length-1] = "-1";
					}else{
						months[days[j]-1] = days[j]+"";
					}
			}
			// Only day slots are joined with "日,"; the last-day slot is left out of the buffer and
			// added as a suffix below.
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < months.length; i++) {
				if (!months[i].equals("0")) {
					if(i != months.length-1){
					buffer.append(months[i] + "日,");
					}
				}
			}
			// Example: months[4]="5", months[11]="12", last slot "-1", rate 2 gives
			// "任务每2月,于5日,12日和最后一天提醒".
			if (buffer.length() - 1 > 0) {
				if(months[months.length-1].equals("0")){
					calendarText.setText("任务每" + calendarRate + "月,于"
							+ buffer.substring(0, buffer.length() - 1) + "提醒");
				}else{
					calendarText.setText("任务每" + calendarRate + "月,于"
							+ buffer.substring(0, buffer.length() - 1) + "和最后一天提醒");
				}
			} else {
				// With no day slot selected, the plain monthly text stands, unless the last-day
				// slot is set, which replaces it with the last-day text.
				calendarText.setText("任务每" + calendarRate + "月提醒");
				if(!months[months.length-1].equals("0")){
					calendarText.setText("任务每" + calendarRate + "月,最后一天提醒");
				}
			}
			// The grid draws from months, so it is refreshed after the preselection has been
			// written.
			adapter.refresh();
			calendarMONTHLL.setVisibility(View.VISIBLE);
			calendarRateLL.setVisibility(View.VISIBLE);
			calendarDateLL.setVisibility(View.GONE);
		}

		// The caller passes -1 when it has no stored time; any value above 1 restores both the
		// date and the time text from it.
		if (getIntent().getLongExtra("TaskCreateActivityLong", -1) > 1) {
			calendar.setTime(new Date(getIntent().getLongExtra(
					"TaskCreateActivityLong", -1)));
			String date,time;
			date = sdfplanDate.format(calendar.getTime());
			time = sdfplanTime.format(calendar.getTime());
			calendarDateText.setText(date);
			calendarTimeText.setText(time);
		} else {
			// The default is the next whole hour: add one hour, then set minute 0, so 14:37
			// becomes 15:00 and 23:20 rolls to 00:00 on the next day. Seconds and milliseconds
			// stay as they were at creation until a picker zeroes them.
			calendar.setTime(new Date(System.currentTimeMillis()));
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			calendar.set(Calendar.MINUTE, 0);
			String date,time;
			date = sdfplanDate.format(calendar.getTime());
			time = sdfplanTime.format(calendar.getTime());
			calendarDateText.setText(date);
			calendarTimeText.setText(time);
		}
	}

	/**
	 * Looks up every view and routes clicks to this activity's onClick. It starts with the rate
	 * row, weekday row and month grid hidden, so that onCreate and the mode dialog decide which of
	 * them appear.
	 */
	private void initView() {
		deleteView = (ImageView) findViewById(R.id.calendar_delete);
		deleteView.setOnClickListener(this);
		calendarTypeLL = (LinearLayout) findViewById(R.id.calendarsnew_type_ll);
		calendarRateLL = (LinearLayout) findViewById(R.id.calendarsnew_rate_ll);
		calendarRateLL.setVisibility(View.GONE);
		calendarDateLL = (LinearLayout) findViewById(R.id.calendarsnew_date_ll);
		calendarTimeLL = (LinearLayout) findViewById(R.id.calendarsnew_time_ll);
		calendarText = (TextView) findViewById(R.id.calendar_text);

		calendarMONDAYLL = (LinearLayout) findViewById(R.id.calendar_MONDAY_LL);
		calendarMONDAYLL.setVisibility(View.GONE);
		calendarMONDAY1 = (TextView) findViewById(R.id.calendar_MONDAY_1);
		calendarMONDAY2 = (TextView) findViewById(R.id.calendar_MONDAY_2);
		calendarMONDAY3 = (TextView) findViewById(R.id.calendar_MONDAY_3);

		calendarMONDAY4 = (TextView) findViewById(R.id.calendar_MONDAY_4);
		calendarMONDAY5 = (TextView) findViewById(R.id.calendar_MONDAY_5);
		calendarMONDAY6 = (TextView) findViewById(R.id.calendar_MONDAY_6);
		calendarMONDAY7 = (TextView) findViewById(R.id.calendar_MONDAY_7);
		calendarMONDAY8 = (TextView) findViewById(R.id.calendar_MONDAY_8);
		calendarMONDAY9 = (TextView) findViewById(R.id.calendar_MONDAY_9);

		calendarMONDAY1.setOnClickListener(this);
		calendarMONDAY2.setOnClickListener(this);
		calendarMONDAY3.setOnClickListener(this);
		calendarMONDAY4.setOnClickListener(this);
		calendarMONDAY5.setOnClickListener(this);
		calendarMONDAY6.setOnClickListener(this);
		calendarMONDAY7.setOnClickListener(this);
		calendarMONDAY8.setOnClickListener(this);
		calendarMONDAY9.setOnClickListener(this);

		calendarMONTHLL = (GridView) findViewById(R.id.calendar_MONTH_gv);
		// months is handed to the adapter here; the click handler below edits months and then
		// calls refresh so the grid redraws from it.
		adapter = new CalendarMonthAdapter(getApplicationContext(),months);
		calendarMONTHLL.setAdapter(adapter);
		calendarMONTHLL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Toggles one cell. An unselected cell takes its value: the last cell becomes "-1"
				// and any other cell becomes position+1, so tapping position 4 stores "5". A
				// selected cell goes back to "0".
				if(months[arg2].equals("0")){
					if(arg2 == months.length-1){
						months[arg2] = "-1";
					}else{
						months[arg2] = (arg2+1)+"";
					}
				}else{
					months[arg2] = "0";
				}

				// Rebuilds the monthly summary the same way onCreate does: day slots are joined
				// with "日,", and the last-day slot becomes the "和最后一天" suffix.
				StringBuffer buffer = new StringBuffer();
				for (int m = 0; m < months.length; m++) {
					if (!months[m].equals("0")) {
						if(m != months.length-1){
						buffer.append(months[m] + "日,");
						}
					}
				}
				if (buffer.length() - 1 > 0) {
					if(months[months.length-1].equals("0")){
						calendarText.setText("任务每" + calendarRate + "月,于"
								+ buffer.substring(0, buffer.length() - 1) + "提醒");
					}else{
						calendarText.setText("任务每" + calendarRate + "月,于"
								+ buffer.substring(0, buffer.length() - 1) + "和最后一天提醒");
					}
				} else {
					calendarText.setText("任务每" + calendarRate + "月提醒");
					if(!months[months.length-1].equals("0")){
						calendarText.setText("任务每" + calendarRate + "月,最后一天提醒");
					}
				}
				adapter.refresh();
			}
		});
		calendarMONTHLL.setVisibility(View.GONE);
		calendarTypeText = (TextView) findViewById(R.id.calendarsnew_type_text);
		calendarRateText = (TextView) findViewById(R.id.calendarsnew_rate_text);
		calendarDateText = (TextView) findViewById(R.id.calendarsnew_date_text);
		calendarTimeText = (TextView) findViewById(R.id.calendarsnew_time_text);
		// Each row sends its click into onClick, which branches on the view id.
		calendarTypeLL.setOnClickListener(this);
		calendarRateLL.setOnClickListener(this);
		calendarDateLL.setOnClickListener(this);
		calendarTimeLL.setOnClickListener(this);
	}

	/**
	 * The task_create menu supplies the save action handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.task_create, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up returns result code 0 (RESULT_CANCELED) with no extras. Save returns the current
	 * selection. Any other item returns false so the framework keeps handling it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(0);
			finish();
			return true;
		// 点击保存
		case R.id.action_task_save:
			// Only one-time reminders must lie in the future. A past or current time shows a toast
			// and keeps the screen open, while repeating modes skip this check.
			if (RemindMode == 0) {
				if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
					Intent addAlarmIntent = new Intent();
					// The one-time result carries the time, the mode and a change flag, but no
					// Frequency or days.
					addAlarmIntent.putExtra("tick",calendar.getTimeInMillis());
					addAlarmIntent.putExtra("repetition", RemindMode);
					addAlarmIntent.putExtra("TASKALARM_CHANGE", "yes");
					setResult(RESULT_OK, addAlarmIntent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "设置的时间小于当前时间",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent addAlarmIntent = new Intent();
				addAlarmIntent.putExtra("tick",calendar.getTimeInMillis());
				addAlarmIntent.putExtra("repetition", RemindMode);
				addAlarmIntent.putExtra("TASKALARM_CHANGE", "yes");
				// Repeating modes also send the interval, and weekly and monthly modes add a days
				// array below.
				addAlarmIntent.putExtra("Frequency",calendarRate);
				if(RemindMode == 2){
				// Turns weekday labels back into numbers by the character each label contains: 日
				// to 0, 一 to 1 and so on up to 六 to 6, scanning slots 0 to 6 in order. Example:
				// monday[1]="周一" and monday[5]="周五" give days {1,5}, the numbering onCreate reads
				// back.
				List<Integer>list = new ArrayList<Integer>();
				for(int i= 0;i<7;i++){
					if(monday[i].equals("0"))continue;
					if(monday[i].contains("日")){
						list.add(0);
					}
					if(monday[i].contains("一")){
						list.add(1);
					}
					if(monday[i].contains("二")){
						list.add(2);
					}	
					if(monday[i].contains("三")){
						list.add(3);
					}	
					if(monday[i].contains("四")){
						list.add(4);
					}	
					if(monday[i].contains("五")){
						list.add(5);
					}	
					if(monday[i].contains("六")){
						list.add(6);
					}
				}
				int[]day = new int[list.size()];
				for(int i=0;i<list.size();i++){
					day[i] = list.get(i);
				}
				addAlarmIntent.putExtra("days",day);
				}else if(RemindMode == 3){
					// Each selected slot is parsed in index order, so day slots give 1 to 28 and
					// the last-day slot gives -1 at the end. Example: "5", "12" and "-1" give
					// {5,12,-1}, the same encoding onCreate accepts.
					List<Integer>list = new ArrayList<Integer>();
					for(int i= 0;i<months.length;i++){
						if(months[i].equals("0"))continue;
						list.add(Integer.parseInt(months[i]));
					}
					int[]day = new int[list.size()];
					for(int i=0;i<list.size();i++){
						day[i] = list.get(i);
					}
					addAlarmIntent.putExtra("days",day);
				}
				setResult(RESULT_OK, addAlarmIntent);
				finish();
			}
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_delete:
			// The delete result carries only this flag with RESULT_OK and no timing extras.
			Intent addAlarmIntent = new Intent();
			addAlarmIntent.putExtra("AlarmDelete", "delete");
			setResult(RESULT_OK, addAlarmIntent);
			finish();
			break;
		// 点击提醒方式
		case R.id.calendarsnew_type_ll:
			ShowLoginDialog();
			break;
		case R.id.calendarsnew_rate_ll:
			// The interval list matches the current mode; in one-time mode the rate row is hidden
			// and no branch runs.
			if (RemindMode == 1) {
				DayDialog();
			} else if (RemindMode == 2) {
				WeekDialog();
			} else if (RemindMode == 3) {
				MonthDialog();
			}
			break;
		// 点击到期日期
		case R.id.calendarsnew_date_ll:
			// The picker opens at the calendar's current date. onDateSet changes only the year,
			// month and day and zeroes seconds and milliseconds, so the hour and minute chosen
			// earlier are kept.
			MyDatePickerDialog dateDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// 更新日期显示
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						String date = sdfplanDate.format(calendar.getTime());
						calendarDateText.setText(date);

					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
			// The dialog itself is passed as the confirm button's listener. The cancel listener
			// does nothing, so cancelling leaves calendar unchanged.
			dateDialog.setButton(getResources().getString(R.string.String_ok), dateDialog);
			dateDialog.setButton2(getResources().getString(R.string.String_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
					}
				});
			dateDialog.show();

			break;

		// 点击每周选择器
		case R.id.calendar_MONDAY_7:
			// Toggles Sunday: selected shows blue with white text, unselected shows white with
			// black text. The test compares against the literal label, so a slot holding any other
			// text counts as unselected and is overwritten with "周日".
			if (monday[0].equals("周日")) {
				monday[0] = "0";
				calendarMONDAY7.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY7.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[0] = "周日";
				calendarMONDAY7.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY7.setTextColor(getResources().getColor(
						R.color.white));
			}

			// Rebuilds the weekly summary from every selected slot; with none selected it falls
			// back to the plain "every N weeks" text.
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer.append(monday[i] + ",");
				}
			}
			if (buffer.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer.substring(0, buffer.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;

		// The Monday to Saturday cases repeat the Sunday pattern, each with its own monday slot
		// and button.
		case R.id.calendar_MONDAY_1:
			if (monday[1].equals("周一")) {
				monday[1] = "0";
				calendarMONDAY1.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY1.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[1] = "周一";
				calendarMONDAY1.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY1.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer2 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer2.append(monday[i] + ",");
				}
			}
			if (buffer2.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer2.substring(0, buffer2.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;

		case R.id.calendar_MONDAY_2:
			if (monday[2].equals("周二")) {
				monday[2] = "0";
				calendarMONDAY2.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY2.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[2] = "周二";
				calendarMONDAY2.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY2.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer3 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer3.append(monday[i] + ",");
				}
			}
			if (buffer3.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer3.substring(0, buffer3.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;

		case R.id.calendar_MONDAY_3:
			if (monday[3].equals("周三")) {
				monday[3] = "0";
				calendarMONDAY3.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY3.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[3] = "周三";
				calendarMONDAY3.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY3.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer4 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer4.append(monday[i] + ",");
				}
			}
			if (buffer4.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer4.substring(0, buffer4.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;
		case R.id.calendar_MONDAY_4:
			if (monday[4].equals("周四")) {
				monday[4] = "0";
				calendarMONDAY4.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY4.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[4] = "周四";
				calendarMONDAY4.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY4.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer5 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer5.append(monday[i] + ",");
				}
			}
			if (buffer5.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer5.substring(0, buffer5.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;
		case R.id.calendar_MONDAY_5:
			if (monday[5].equals("周五")) {
				monday[5] = "0";
				calendarMONDAY5.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY5.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[5] = "周五";
				calendarMONDAY5.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY5.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer6 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer6.append(monday[i] + ",");
				}
			}
			if (buffer6.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer6.substring(0, buffer6.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;
		case R.id.calendar_MONDAY_6:
			if (monday[6].equals("周六")) {
				monday[6] = "0";
				calendarMONDAY6.setBackgroundColor(getResources().getColor(
						R.color.white));
				calendarMONDAY6.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				monday[6] = "周六";
				calendarMONDAY6.setBackgroundColor(getResources().getColor(
						R.color.blue));
				calendarMONDAY6.setTextColor(getResources().getColor(
						R.color.white));
			}
			StringBuffer buffer7 = new StringBuffer();
			for (int i = 0; i < monday.length; i++) {
				if (!monday[i].equals("0")) {
					buffer7.append(monday[i] + ",");
				}
			}
			if (buffer7.length() - 1 > 0) {
				calendarText.setText("任务每" + calendarRate + "周,于"
						+ buffer7.substring(0, buffer7.length() - 1) + "提醒");
			} else {
				calendarText.setText("任务每" + calendarRate + "周提醒");
			}
			break;
		case R.id.calendar_MONDAY_8:
			// The weekend preset overwrites all seven slots so only Saturday and Sunday are
			// selected, and it writes the summary as fixed text instead of rebuilding it.
			monday[0] = "周日";
			monday[1] = "0";
			monday[2] = "0";
			monday[3] = "0";
			monday[4] = "0";
			monday[5] = "0";
			monday[6] = "周六";
			calendarMONDAY1.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY1.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY2.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY2.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY3.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY3.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY4.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY4.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY5.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY5.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY6.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY6.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY7.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY7.setTextColor(getResources().getColor(R.color.white));
			calendarText.setText("任务每" + calendarRate + "周,于周六，周日提醒");
			break;
		case R.id.calendar_MONDAY_9:
			// The weekday preset overwrites all seven slots so only Monday to Friday are selected,
			// again with a fixed summary.
			monday[0] = "0";
			monday[1] = "周一";
			monday[2] = "周二";
			monday[3] = "周三";
			monday[4] = "周四";
			monday[5] = "周五";
			monday[6] = "0";
			calendarMONDAY1.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY1.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY2.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY2.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY3.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY3.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY4.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY4.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY5.setBackgroundColor(getResources().getColor(
					R.color.blue));
			calendarMONDAY5.setTextColor(getResources().getColor(R.color.white));
			calendarMONDAY6.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY6.setTextColor(getResources().getColor(R.color.black));
			calendarMONDAY7.setBackgroundColor(getResources().getColor(
					R.color.white));
			calendarMONDAY7.setTextColor(getResources().getColor(R.color.black));
			calendarText.setText("任务每" + calendarRate + "周,于（周一至周五）提醒");
			break;

		// 点击到期时间
		case R.id.calendarsnew_time_ll:
			// The picker opens at the calendar's hour and minute in 24-hour mode. onTimeSet zeroes
			// seconds and milliseconds and leaves the date unchanged.
			MyTimePickerDialog dialog = new MyTimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timerPicker, int hourOfDay,int minute) {
						// 更新时间显示
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						String time = sdfplanTime.format(calendar.getTime());
						calendarTimeText.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true, 5);
			// The confirm button uses the dialog itself as its listener, and cancel leaves the
			// time unchanged.
			dialog.setButton(getResources().getString(R.string.String_ok),dialog);
			dialog.setButton2(getResources().getString(R.string.String_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
					}
			});
			// 展示设置时间框
			dialog.show();
			break;
		}
	}
	/**
	 * Lists 365 entries, "每1天" to "每365天"; row position p sets an interval of p+1 days. The click
	 * listener is attached after the dialog is shown, and it updates the rate, the rate text and
	 * the summary before dismissing.
	 */
	private  void  DayDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.CalendarsNewActivity_typetitle2));
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogcity, null);
		ListView listDay=(ListView)dialogView.findViewById(R.id.listCity);
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmItem=new HashMap<String, String>();
		for (int i = 1; i < 366; i++) {
			hmItem=new HashMap<String, String>();
			hmItem.put("city", "每"+i+"天");
			listData.add(hmItem);
		}
		SimpleAdapter sim=new SimpleAdapter(this, listData, android.R.layout.simple_list_item_1, new String[] { "city" },
				new int[] { android.R.id.text1 });
		listDay.setAdapter(sim);
		builder.setView(dialogView);
		final Dialog  dialog=builder.show();
		// Tapping outside closes the list without changing the interval.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		listDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int position, long paramLong) {
				calendarRateText.setText("每"+(position+1)+"天");
				CalendarsNewActivity.this.calendarRate=(position+1);
				calendarText.setText("任务每"+(position+1)+"天提醒");
				dialog.dismiss();
			}
		});
	}
	/**
	 * Lists 52 weekly intervals. A pick sets calendarRate, then rebuilds the summary from the
	 * selected weekdays using the new interval.
	 */
	private  void  WeekDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.CalendarsNewActivity_typetitle2));
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogcity, null);
		ListView listDay=(ListView)dialogView.findViewById(R.id.listCity);
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmItem=new HashMap<String, String>();
		for (int i = 1; i <53; i++) {
			hmItem=new HashMap<String, String>();
			hmItem.put("city", "每"+i+"周");
			listData.add(hmItem);
		}
		SimpleAdapter sim=new SimpleAdapter(this, listData, android.R.layout.simple_list_item_1, new String[] { "city" },
				new int[] { android.R.id.text1 });
		listDay.setAdapter(sim);
		builder.setView(dialogView);
		final Dialog  dialog=builder.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		listDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int position, long paramLong) {
				calendarRateText.setText("每"+(position+1)+"周");
				CalendarsNewActivity.this.calendarRate=(position+1);
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < monday.length; i++) {
					if (!monday[i].equals("0")) {
						buffer.append(monday[i] + ",");
					}
				}
				if (buffer.length() - 1 > 0) {
					calendarText.setText("任务每" + calendarRate + "周,于"
							+ buffer.substring(0, buffer.length() - 1) + "提醒");
				} else {
					// Shows the same number as the other branch, since calendarRate was just set
					// to position+1.
					calendarText.setText("任务每" + (position+1) + "周提醒");
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Lists 12 monthly intervals. A pick rebuilds the summary like the month grid does, for
	 * example rate 3 with months[0]="1" and the last slot "-1" gives "任务每3月,于1日和最后一天提醒".
	 */
	private  void  MonthDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.CalendarsNewActivity_typetitle2));
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogcity, null);
		ListView listDay=(ListView)dialogView.findViewById(R.id.listCity);
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmItem=new HashMap<String, String>();
		for (int i = 1; i <13; i++) {
			hmItem=new HashMap<String, String>();
			hmItem.put("city", "每"+i+"月");
			listData.add(hmItem);
		}
		SimpleAdapter sim=new SimpleAdapter(this, listData, android.R.layout.simple_list_item_1, new String[] { "city" },
				new int[] { android.R.id.text1 });
		listDay.setAdapter(sim);
		builder.setView(dialogView);
		final Dialog  dialog=builder.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		listDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int position, long paramLong) {
				calendarRateText.setText("每"+(position+1)+"月");
				CalendarsNewActivity.this.calendarRate=(position+1);
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < months.length; i++) {
					if (!months[i].equals("0") && i != months.length-1) {
						buffer.append(months[i] + "日,");
					}
				}
				// The suffix is empty unless the last-day slot is selected.
				String lastDay = months[months.length-1].equals("0") ? "" : "和最后一天";
				if (buffer.length() - 1 > 0) {
					calendarText.setText("任务每" + calendarRate + "月,于"
							+ buffer.substring(0, buffer.length() - 1) + lastDay + "提醒");
				} else {
					calendarText.setText("任务每" + (position+1) + "月提醒");
					if(!months[months.length-1].equals("0")){
						calendarText.setText("任务每" + calendarRate + "月,最后一天提醒");
					}
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Shows the four reminder modes that GetCity lists, where list position equals the RemindMode
	 * value. A pick sets the mode, swaps which rows are visible and resets the interval to 1.
	 * Selections already in monday and months are not cleared when the mode changes.
	 */
	private  void  ShowLoginDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.CalendarsNewActivity_typetitle));
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogcity, null);
		listCalendarMode=(ListView)dialogView.findViewById(R.id.listCity);
		GetCity();
		builder.setView(dialogView);
		final Dialog  dialog=builder.show();
		dialog.show();
		listCalendarMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// One-time mode shows the date row. Saving in this mode sends no days, so any
				// weekday or month selections are ignored.
				if(position == 0){
					RemindMode = 0;
					calendarTypeText.setText(getResources().getString(R.string.CalendarsNewActivity_1));
					calendarTypeText.setTextColor(getResources().getColor(R.color.black));
					calendarMONDAYLL.setVisibility(View.GONE);
					calendarMONTHLL.setVisibility(View.GONE);
					calendarDateLL.setVisibility(View.VISIBLE);
					calendarRateLL.setVisibility(View.GONE);
					calendarText.setText("任务只提醒一次");
					calendarRate =1;
				}else if(position == 1){
					RemindMode = 1;
					calendarTypeText.setText(getResources().getString(R.string.CalendarsNewActivity_2));
					calendarTypeText.setTextColor(getResources().getColor(R.color.black));
					calendarMONDAYLL.setVisibility(View.GONE);
					calendarMONTHLL.setVisibility(View.GONE);
					calendarDateLL.setVisibility(View.GONE);
					calendarRateLL.setVisibility(View.VISIBLE);
					calendarRateText.setText("每1天");
					calendarText.setText("任务每1天提醒");
					calendarRate =1;
				}else if(position == 2){
					RemindMode = 2;
					calendarTypeText.setText(getResources().getString(R.string.CalendarsNewActivity_3));
					calendarTypeText.setTextColor(getResources().getColor(R.color.black));
					Calendar c=Calendar.getInstance();
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
					// gives the slot index; a Wednesday (4) marks slot 3 as "周三".
					int m=c.get(Calendar.DAY_OF_WEEK)-1;
					if(m==0){
						monday[0] = "周日";
						calendarMONDAY7.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY7.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==1){
						monday[1] = "周一";
						calendarMONDAY1.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY1.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==2){
						monday[2] = "周二";
						calendarMONDAY2.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY2.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==3){
						monday[3] = "周三";
						calendarMONDAY3.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY3.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==4){
						monday[4] = "周四";
						calendarMONDAY4.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY4.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==5){
						monday[5] = "周五";
						calendarMONDAY5.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY5.setTextColor(getResources().getColor(
								R.color.white));
					}else if(m==6){
						monday[6] = "周六";
						calendarMONDAY6.setBackgroundColor(getResources().getColor(
								R.color.blue));
						calendarMONDAY6.setTextColor(getResources().getColor(
								R.color.white));
					}
					// The text this loop leaves is replaced a few lines below by the fixed
					// one-week summary, once calendarRate is reset to 1.
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < monday.length; i++) {
						if (!monday[i].equals("0")) {
							buffer.append(monday[i] + ",");
						}
						if (buffer.length() - 1 > 0) {
							calendarText.setText("任务每" + calendarRate + "周,于"
									+ buffer.substring(0, buffer.length() - 1) + "提醒");
						} else {
							calendarText.setText("任务每" + calendarRate + "周提醒");
						}
					}

					calendarMONDAYLL.setVisibility(View.VISIBLE);
					calendarMONTHLL.setVisibility(View.GONE);
					calendarDateLL.setVisibility(View.GONE);
					calendarRateLL.setVisibility(View.VISIBLE);
					calendarRateText.setText("每1周");
					calendarText.setText("任务每1周提醒");
					calendarRate =1;
				}else if(position == 3){
					RemindMode = 3;
					calendarTypeText.setText(getResources().getString(R.string.CalendarsNewActivity_4));
					calendarTypeText.setTextColor(getResources().getColor(R.color.black));
					Calendar c=Calendar.getInstance();
					int day=c.get(Calendar.DAY_OF_MONTH);
					// 最后一格代表“最后一天”，只有前面的日期格可按日期选中
					if(day-1 < months.length-1){
						months[day-1] = day+"";
					}
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < months.length; i++) {
						if (!months[i].equals("0") ) {
							if(i != months.length-1){
							buffer.append(months[i] + "日,");
							}
							}
						}
					if (buffer.length() - 1 > 0) {
							if(months[months.length-1].equals("0")){
								calendarText.setText("任务每" + calendarRate + "月,于"
										+ buffer.substring(0, buffer.length() - 1) + "提醒");
							}else{
								calendarText.setText("任务每" + calendarRate + "月,于"
										+ buffer.substring(0, buffer.length() - 1) + "和最后一天提醒");
							}
						} else {
							calendarText.setText("任务每" + calendarRate + "月提醒");
							if(!months[months.length-1].equals("0")){
								calendarText.setText("任务每" + calendarRate + "月,最后一天提醒");
							}
						}
					// The grid is refreshed to show the preselected day; the summary is then
					// replaced by the fixed one-month text and the interval reset to 1.
					adapter.refresh();
					calendarMONDAYLL.setVisibility(View.GONE);
					calendarMONTHLL.setVisibility(View.VISIBLE);
					calendarDateLL.setVisibility(View.GONE);
					calendarRateLL.setVisibility(View.VISIBLE);
					calendarRateText.setText("每1月");
					calendarText.setText("任务每1月提醒");
					calendarRate =1;
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Builds the four mode labels under the key "city", which the SimpleAdapter maps to text1.
	 * Their order must match the position checks in ShowLoginDialog, because the list position
	 * becomes RemindMode.
	 */
	private void GetCity(){
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmItem;
		hmItem=new HashMap<String, String>();
		hmItem.put("city",getResources().getString(R.string.CalendarsNewActivity_1));
		listData.add(hmItem);
		hmItem=new HashMap<String, String>();
		hmItem.put("city",getResources().getString(R.string.CalendarsNewActivity_2));
		listData.add(hmItem);
		hmItem=new HashMap<String, String>();
		hmItem.put("city",getResources().getString(R.string.CalendarsNewActivity_3));
		listData.add(hmItem);
		hmItem=new HashMap<String, String>();
		hmItem.put("city",getResources().getString(R.string.CalendarsNewActivity_4));
		listData.add(hmItem);
		SimpleAdapter sim=new SimpleAdapter(this, listData, android.R.layout.simple_list_item_1, new String[] { "city" },
				new int[] {android.R.id.text1 });
		listCalendarMode.setAdapter(sim);
	}
}
