/*
 * Exercises task reminders through the real screens. createWithReminder builds a task via
 * TaskCreateActivity and the CalendarsNewActivity editor, fire delivers a scheduled alarm's
 * PendingIntent and drains the main looper, and the assertions read the next alarm through
 * TestSupport.taskAlarm or dailyAlarm. ringsAgainOn is the shared check for repeating rules: it
 * backdates RemindTime by a minute, rings the alarm and compares the re-armed trigger with a
 * Calendar moved by the caller's rule. Other tests cover the "later" path in AlarmShowActivity,
 * re-arming by TaskHandler.init after alarms were removed, and the two daily notifications the
 * main screen arms.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.dailyAlarm;
import static cn.melrevio.enterprise.TestSupport.pick;
import static cn.melrevio.enterprise.TestSupport.started;
import static cn.melrevio.enterprise.TestSupport.taskAlarm;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.AlarmShowActivity;
import cn.melrevio.enterprise.activity.CalendarsNewActivity;
import cn.melrevio.enterprise.activity.TaskCreateActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.util.AlarmUtil;

/**
 * Task reminders (the alarm, the reminder screen and its "later" choice, re-arming at start) and the daily plan and
 * summary notifications.
 */
@RunWith(AppRunner.class)
public class ReminderTest {

	AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		TestSupport.userWithEnterprise("提醒测试企业");
		alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void dailyReminderShowsTaskAndArmsNextDay() throws Exception {
		// Type 1 is daily. The body has two lines so the reminder screen's text can be checked to
		// carry only the first.
		Task task = createWithReminder("晨会\n九点半", 1);
		// the reminder's time has come
		task.RemindTime = new Date(System.currentTimeMillis() - 60000);
		// Written back through the DAO so that the stored row, not only this object, holds the
		// backdated time.
		DataHelper.get(context()).getTaskDao().update(task);

		fire(taskAlarm(task));
		// Ringing starts AlarmShowActivity, whose extras carry the body's first line and the RowId
		// as a string.
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("晨会", show.getStringExtra("task_body"));
		assertEquals("" + task.RowId, show.getStringExtra("task_id"));
		// the alarm screen shows over the lock, and the lock stays on
		KeyguardManager km = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
		assertTrue(shadowOf(km.newKeyguardLock("check")).isEnabled());
		// the next occurrence, a day later
		assertEquals(task.RemindTime.getTime() + 24 * 3600000L, taskAlarm(task).triggerAtTime);
	}

	@Test
	public void weeklyAndMonthlyRemindersRingAgainOnTheNextChosenDay() throws Exception {
		// DAY_OF_WEEK counts Sunday as 1, so weekday is 0 on Sunday and 1 to 6 from Monday to
		// Saturday.
		Calendar today = Calendar.getInstance();
		int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
		// today (preselected) and Sunday, which ends the week: it comes this week, or in a week when today is Sunday
		Task weekly = createWithReminder("周例会", 2, editor -> {
			// On a Sunday, today is already the preselected day, so the click on Sunday's box is
			// skipped; another click would toggle it off.
			if (weekday != 0) {
				editor.findViewById(R.id.calendar_MONDAY_7).performClick();
			}
		});
		// The next ring is the coming Sunday. On a Wednesday weekday is 3, so it is 7 - 3 = 4 days
		// on; on a Sunday weekday is 0 and it is a full week on.
		ringsAgainOn(weekly, next -> next.add(Calendar.DAY_OF_MONTH, 7 - weekday));

		// today (preselected) and three days on, or the first of next month late in a month
		int day = today.get(Calendar.DAY_OF_MONTH);
		// Up to the 25th the pick is three days on (the 10th gives 13). From the 26th it is the
		// 1st, which keeps the pick within 28, the last numbered grid cell.
		int other = day + 3 <= 28 ? day + 3 : 1;
		Task monthly = createWithReminder("月度盘点", 3,
				editor -> ((GridView) editor.findViewById(R.id.calendar_MONTH_gv)).performItemClick(null, other - 1, 0));
		ringsAgainOn(monthly, next -> {
			// On the 10th with other 13, it rings on the 13th of this month. On the 27th with
			// other 1, it rings on the 1st of next month.
			if (other > day) {
				next.set(Calendar.DAY_OF_MONTH, other);
			} else {
				next.add(Calendar.MONTH, 1);
				next.set(Calendar.DAY_OF_MONTH, 1);
			}
		});
	}

	@Test
	public void aOneDayWeeklyReminderComesBackAWeekLaterWhenRungOrRearmedAtStart() throws Exception {
		// With only today's preselected weekday, the weekly rule repeats exactly seven days on.
		Task weekly = createWithReminder("周报", 2);
		ringsAgainOn(weekly, next -> next.add(Calendar.DAY_OF_MONTH, 7));

		// it rang while the app was away
		Task rung = DataHelper.get(context()).getTaskDao().queryForId(weekly.TaskId);
		// Backdating the task, removing its alarm and calling TaskHandler.init plays an app start
		// after the reminder rang unseen. init must arm the next occurrence 7 * 24 * 3600000 =
		// 604800000 ms after the stored time.
		rung.RemindTime = new Date(System.currentTimeMillis() - 60000);
		DataHelper.get(context()).getTaskDao().update(rung);
		AlarmUtil.getInstance(context()).removeTaskAlarm(rung);
		TaskHandler.getInstance().init(context());
		// The alarm may appear only after init returns, hence the wait before reading it.
		waitFor(() -> taskAlarm(rung) != null);
		assertEquals(rung.RemindTime.getTime() + 7 * 24 * 3600000L, taskAlarm(rung).triggerAtTime);
	}

	@Test
	public void monthlyLastDayRingsOnTheMonthsLastDayAndOpensFromTheDetail() throws Exception {
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_MONTH);
		// The number of days in this month, for example 30. The expected ring is on that day
		// whenever today is earlier.
		int last = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		// the 1st and the last day (the grid's last cell) instead of today, which is preselected up to the 28th
		Task monthly = createWithReminder("月末结账", 3, editor -> {
			GridView grid = (GridView) editor.findViewById(R.id.calendar_MONTH_gv);
			// Today's cell is clicked again to unselect it only when it is a numbered cell (below
			// the grid count). When today is the 1st, the 1st is already picked and needs no
			// click.
			if (day != 1) {
				if (day < grid.getCount()) {
					grid.performItemClick(null, day - 1, 0);
				}
				grid.performItemClick(null, 0, 0);
			}
			// The grid's last cell stands for the month's last day and is stored as -1, as the
			// days extra checked below shows.
			grid.performItemClick(null, grid.getCount() - 1, 0);
		});
		ringsAgainOn(monthly, next -> {
			// On the 10th of a 30-day month the next ring is the 30th. On the last day itself it
			// moves to the 1st of next month.
			if (day < last) {
				next.set(Calendar.DAY_OF_MONTH, last);
			} else {
				next.add(Calendar.MONTH, 1);
				next.set(Calendar.DAY_OF_MONTH, 1);
			}
		});

		// the detail's reminder row opens the editor with both days, and saving keeps the rule and its alarm
		monthly = DataHelper.get(context()).getTaskDao().queryForId(monthly.TaskId);
		// The trigger time before editing, compared after the save to show that the untouched rule
		// keeps its alarm.
		long at = taskAlarm(monthly).triggerAtTime;
		TaskProcessActivity detail = TaskProcessTest.open("RowId", monthly.RowId + "");
		detail.findViewById(R.id.task_detail_alarm).performClick();
		Intent open = started(detail, CalendarsNewActivity.class);
		// The editor receives the days as -1 for the last day, followed by 1 for the 1st.
		assertArrayEquals(new int[] { -1, 1 }, open.getIntArrayExtra("days"));
		CalendarsNewActivity editor = Robolectric.buildActivity(CalendarsNewActivity.class, open).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		// The editor's result is handed to the detail screen as an activity result, and the detail
		// screen then saves the task.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		Task saved = DataHelper.get(context()).getTaskDao().queryForId(monthly.TaskId);
		assertEquals(monthly.RemindRule, saved.RemindRule);
		assertEquals(at, taskAlarm(saved).triggerAtTime);
	}

	/** Rings the task's reminder now and expects it armed again, keeping its mode, at the time the rule moves it to. */
	private static void ringsAgainOn(Task task, Consumer<Calendar> rule) throws Exception {
		byte mode = task.RemindMode;
		task.RemindTime = new Date(System.currentTimeMillis() - 60000);
		DataHelper.get(context()).getTaskDao().update(task);
		fire(taskAlarm(task));
		// Starts from this object's backdated RemindTime, which the rule then moves to the next
		// occurrence.
		Calendar expected = Calendar.getInstance();
		expected.setTime(task.RemindTime);
		rule.accept(expected);
		assertEquals(expected.getTimeInMillis(), taskAlarm(task).triggerAtTime);
		// The DAO returns RemindMode boxed, so it is unboxed to compare with the saved byte.
		assertEquals(mode, DataHelper.get(context()).getTaskDao().queryForId(task.TaskId).RemindMode.byteValue());
	}

	@Test
	public void laterChoiceSendsTheAlarmAgainWithoutMovingTheRule() throws Exception {
		Task task = createWithReminder("交报表", 1);
		long next = taskAlarm(task).triggerAtTime;
		Intent intent = new Intent(context(), AlarmShowActivity.class).putExtra("task_body", "交报表")
				.putExtra("task_id", "" + task.RowId);
		AlarmShowActivity show = Robolectric.buildActivity(AlarmShowActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交报表", shadowOf(dialog).getMessage().toString());
		// The dialog's negative button opens a second, list dialog. Idling the main looper lets
		// that dialog show before its first item is clicked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Taken just before the choice, so the new alarm's time can be compared with a ten-minute
		// offset.
		long before = System.currentTimeMillis();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(show.isFinishing());

		ShadowAlarmManager.ScheduledAlarm later = null;
		// The "later" alarm is recognised by its isshaohou extra; the loop keeps the last such
		// alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("isshaohou") != null) {
				later = alarm;
			}
		}
		assertNotNull(later);
		// Accepts a trigger within 5000 ms of before + 600000 ms.
		assertTrue(Math.abs(later.triggerAtTime - before - 10 * 60000L) < 5000);
		// the task's own alarm stays as it was
		assertEquals(next, taskAlarm(task).triggerAtTime);

		// when it rings, the reminder shows again and the rule is left alone
		task.RemindTime = new Date(System.currentTimeMillis() - 60000);
		DataHelper.get(context()).getTaskDao().update(task);
		fire(later);
		assertEquals(AlarmShowActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(task.RemindTime, DataHelper.get(context()).getTaskDao().queryForId(task.TaskId).RemindTime);
	}

	@Test
	public void startRearmsStoredRemindersButNotOneOffsThatRang() throws Exception {
		// Type 0 is a one-off reminder and type 1 is daily.
		Task rung = createWithReminder("打电话", 0);
		Task daily = createWithReminder("写日报", 1);
		long at = taskAlarm(daily).triggerAtTime;
		// the one-off reminder rang an hour ago
		rung = DataHelper.get(context()).getTaskDao().queryForId(rung.TaskId);
		// Set an hour in the past, so the one-off counts as already rung and start must not arm it
		// again.
		rung.RemindTime = new Date(System.currentTimeMillis() - 3600000);
		DataHelper.get(context()).getTaskDao().update(rung);
		AlarmUtil.getInstance(context()).removeTaskAlarm(rung);
		// Both alarms are cleared so that any alarm found afterwards was set by init.
		AlarmUtil.getInstance(context()).removeTaskAlarm(daily);

		TaskHandler.getInstance().init(context());
		waitFor(() -> taskAlarm(daily) != null);
		// The daily alarm returns at its old time, since its stored RemindTime was left unchanged.
		assertEquals(at, taskAlarm(daily).triggerAtTime);
		assertNull(taskAlarm(rung));
	}

	@Test
	public void morningPlanNotifiesAndKeepsTheEveningSummary() throws Exception {
		// the main screen arms both daily notifications
		Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup();
		// The test treats alarm -255 as the morning one and -254 as the evening one. Both must
		// exist before their times are read.
		waitFor(() -> dailyAlarm(-255) != null && dailyAlarm(-254) != null);
		long morning = dailyAlarm(-255).triggerAtTime;
		long evening = dailyAlarm(-254).triggerAtTime;

		fire(dailyAlarm(-255));
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted on ringing uses the same id as its alarm.
		Notification n = shadowOf(nm).getNotification(-255);
		assertEquals(context().getString(R.string.MelreVioReceiver_shangwu3),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(evening, dailyAlarm(-254).triggerAtTime);
		assertEquals(context().getString(R.string.MelreVioReceiver_xiawu3),
				shadowOf(dailyAlarm(-254).operation).getSavedIntent().getStringExtra("alarm_content"));
		assertEquals(context().getString(R.string.MelreVioReceiver_shangwu3),
				shadowOf(dailyAlarm(-255).operation).getSavedIntent().getStringExtra("alarm_content"));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(dailyAlarm(-255).triggerAtTime);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(morning);
		// Only the date of the re-armed morning alarm may differ; its hour and minute must match
		// the first one.
		assertEquals(first.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
		assertEquals(first.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
	}

	/** Creates a task with a reminder of that type (0 once, 1 daily) at the editor's default time. */
	static Task createWithReminder(String body, int type) throws Exception {
		// An empty day picker keeps the editor's preselection.
		return createWithReminder(body, type, editor -> {
		});
	}

	/** Creates a task with a reminder of that type (2 weekly, 3 monthly), with days picked in the editor. */
	static Task createWithReminder(String body, int type, Consumer<CalendarsNewActivity> days) throws Exception {
		TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class,
				new Intent(context(), TaskCreateActivity.class).putExtra("isDay", 0)).setup().get();
		((EditText) create.findViewById(R.id.task_edit_body)).setText(body);
		create.findViewById(R.id.task_create_alarmtime).performClick();
		CalendarsNewActivity editor = Robolectric
				.buildActivity(CalendarsNewActivity.class, started(create, CalendarsNewActivity.class)).setup().get();
		// The type row opens a list dialog, which TestSupport.pick answers with the type as the
		// item index.
		editor.findViewById(R.id.calendarsnew_type_ll).performClick();
		pick(type);
		days.accept(editor);
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		// The editor's result is fed to the create screen as an activity result before the task
		// itself is saved.
		shadowOf(create).receiveResult(new Intent(create, CalendarsNewActivity.class), Activity.RESULT_OK,
				shadowOf(editor).getResultIntent());
		shadowOf(create).clickMenuItem(R.id.action_task_save);
		waitFor(create::isFinishing);
		// Tasks are found by body, so bodies made within one test must differ; the first match is
		// returned.
		Task task = DataHelper.get(context()).getTaskDao().queryBuilder().where().eq("Body", body).queryForFirst();
		assertNotNull(taskAlarm(task));
		return task;
	}

	/** Delivers an alarm's broadcast as the alarm manager does when it rings. */
	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// send() delivers the stored PendingIntent. Idling the main looper then runs the receiver
		// and anything it posts before the caller asserts.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
