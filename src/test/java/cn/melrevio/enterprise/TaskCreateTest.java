/*
 * Drives task creation through TaskCreateActivity and its child screens. Each child is started by
 * a click, rebuilt from the started intent with Robolectric and answered back through
 * receiveResult, as the activity stack would do. Saved tasks are looked up locally by body and
 * fetched again from the server with HttpUtil.getSentAndDaily, so each test checks both copies.
 * The member pickers are tested for whom they offer and what they return, and CalendarsNewActivity
 * alone for its weekly, monthly and one-off rules. Members are strings of the form id:name, the
 * same form used for the current user.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.actor;
import static cn.melrevio.enterprise.TestSupport.answerDialog;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.members;
import static cn.melrevio.enterprise.TestSupport.pick;
import static cn.melrevio.enterprise.TestSupport.started;
import static cn.melrevio.enterprise.TestSupport.tap;
import static cn.melrevio.enterprise.TestSupport.taskAlarm;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.CalendarsNewActivity;
import cn.melrevio.enterprise.activity.TaskCreateActivity;
import cn.melrevio.enterprise.activity.TaskCreateTeamActorActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.activity.TaskSubCreateTeamActorActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * Creating a task with its pickers (executor, followers, the "process" single pick) and the reminder editor.
 */
@RunWith(AppRunner.class)
public class TaskCreateTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.userWithEnterprise("任务测试企业");
	}

	@Test
	public void createTaskFromMainScreenWithReminderAndPriority() throws Exception {
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class)
				.setup().get();
		// The main screen's add button starts TaskCreateActivity. started() returns that intent,
		// so the built screen gets the same extras.
		main.findViewById(R.id.task_processing_add).performClick();
		Intent open = started(main, TaskCreateActivity.class);
		TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, open).setup().get();

		((EditText) create.findViewById(R.id.task_edit_body)).setText("写周报\n周五前交");
		// the reminder: the editor's default time (next full hour), once
		create.findViewById(R.id.task_create_alarmtime).performClick();
		CalendarsNewActivity editor = Robolectric
				.buildActivity(CalendarsNewActivity.class, started(create, CalendarsNewActivity.class)).setup().get();
		// Saving the untouched editor keeps its default one-off rule. Its result carries the
		// chosen time as tick, in milliseconds.
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		long tick = shadowOf(editor).getResultIntent().getLongExtra("tick", 0);
		shadowOf(create).receiveResult(new Intent(create, CalendarsNewActivity.class), Activity.RESULT_OK,
				shadowOf(editor).getResultIntent());
		// priority "重要"
		create.findViewById(R.id.task_create_loop_ll).performClick();
		// Item 1 of the priority dialog is shown as 重要 and, as asserted below, stored as Priority
		// 1.5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("重要", ((TextView) create.findViewById(R.id.task_create_loop)).getText().toString());

		shadowOf(create).clickMenuItem(R.id.action_task_save);
		waitFor(create::isFinishing);
		// RESULT_OK tells the main screen that a task was made.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		Task local = DataHelper.get(context()).getTaskDao().queryBuilder().where().eq("Body", "写周报\n周五前交")
				.queryForFirst();
		assertNotNull(local);
		assertEquals(1.5, local.Priority, 0);
		// With no executor picked, the current account becomes the executor.
		assertEquals(DataHelper.get(context()).getAccount().getAccountId(), local.ExecutorId.intValue());
		Task remote = HttpUtil.getSentAndDaily(local.TaskId, context());
		assertEquals("写周报\n周五前交", remote.Body);
		// The server copy and the local alarm both hold the same tick the editor returned.
		assertEquals(tick, remote.RemindTime.getTime());
		ShadowAlarmManager.ScheduledAlarm alarm = taskAlarm(local);
		assertNotNull(alarm);
		assertEquals(tick, alarm.triggerAtTime);
	}

	@Test
	public void createTaskWithSubTaskFileNoteAndPlace() throws Exception {
		// The current user in the id:name form that the member lists use.
		String me = DataHelper.get(context()).getAccount().getAccountId() + ":测试用户";
		TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class,
				new Intent(context(), TaskCreateActivity.class).putExtra("isDay", 2)).setup().get();
		((EditText) create.findViewById(R.id.task_edit_body)).setText("筹备年会");

		// a sub-task: its body, then its executor
		ListView subs = (ListView) create.findViewById(R.id.task_list_sub_body);
		// The first row of the sub-task list opens a text dialog. Answering it starts the executor
		// picker for that sub-task.
		subs.performItemClick(null, 0, 0);
		answerDialog("订场地");
		Intent pick = started(create, TaskSubCreateTeamActorActivity.class);
		TaskSubCreateTeamActorActivity executors = Robolectric
				.buildActivity(TaskSubCreateTeamActorActivity.class, pick).setup().get();
		tap(executors, me);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(executors).getResultIntent());
		// The list shows two rows after one sub-task is added, while the server below holds
		// exactly one sub-task.
		assertEquals(2, subs.getAdapter().getCount());

		// a file from the picker and a note
		File file = new File(context().getCacheDir(), "议程.txt");
		// A real file in the cache directory, so the Uri returned from the chooser points to
		// readable content.
		Files.write(file.toPath(), "议程".getBytes(StandardCharsets.UTF_8));
		create.findViewById(R.id.actvity_create_dynamic_file_image).performClick();
		Intent chooser = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// The chooser is answered with a file Uri, as a file picker would return.
		shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		((EditText) create.findViewById(R.id.actvity_create_dynamic_body_EditText)).setText("预算 两万");
		create.findViewById(R.id.actvity_create_dynamic_send_image).performClick();
		// The task log list now shows two entries: the file and the note.
		assertEquals(2, ((ListView) create.findViewById(R.id.task_list_body)).getAdapter().getCount());

		// the place where the user is
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		// Gives the shadow LocationManager a fix at 39.9, 116.4. The place dialog then fills to
		// two entries, which the wait below checks.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		create.findViewById(R.id.task_create_baidumap_ll).performClick();
		ListView places = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
				.findViewById(R.id.baidumap_listview);
		waitFor(() -> places.getAdapter().getCount() == 2);
		// Row 1 is picked, and the server stores the simulated coordinates to within 0.000001.
		places.performItemClick(null, 1, 1);

		shadowOf(create).clickMenuItem(R.id.action_task_save);
		waitFor(create::isFinishing);
		Task local = DataHelper.get(context()).getTaskDao().queryBuilder().where().eq("Body", "筹备年会")
				.queryForFirst();
		Task remote = HttpUtil.getSentAndDaily(local.TaskId, context());
		assertEquals(1, remote.SubTasks.size());
		assertEquals("订场地", remote.SubTasks.get(0).Body);
		assertEquals(39.9, remote.LocationLat, 0.000001);
		assertEquals(116.4, remote.LocationLng, 0.000001);
		assertEquals(1, remote.Attachments.size());
		assertTrue(remote.Attachments.get(0).Text.contains("议程.txt"));
		boolean noted = false;
		// The note is looked for in the entries that getTaskLogs returns for the task, by exact
		// text.
		for (Attachment a : HttpUtil.getTaskLogs(context(), local.TaskId + "", 0, 20)) {
			noted |= "预算 两万".equals(a.Text);
		}
		assertTrue(noted);
	}

	@Test
	public void emptyBodyIsRefused() throws Exception {
		TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class,
				new Intent(context(), TaskCreateActivity.class).putExtra("isDay", 1)).setup().get();
		((EditText) create.findViewById(R.id.task_edit_body)).setText(" \n ");
		shadowOf(create).clickMenuItem(R.id.action_task_save);
		assertEquals(context().getString(R.string.taskCreate_tasknokeep), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// No task row exists, since setUp made none and the save was refused.
		assertEquals(0, DataHelper.get(context()).getTaskDao().countOf());
	}

	@Test
	public void executorAndFollowersArePickedFromTheEnterprise() throws Exception {
		String li = actor("李四");
		String wang = actor("王五");
		String me = DataHelper.get(context()).getAccount().getAccountId() + ":测试用户";
		TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class,
				new Intent(context(), TaskCreateActivity.class).putExtra("isDay", 0)).setup().get();
		((EditText) create.findViewById(R.id.task_edit_body)).setText("准备会议");

		// the executor: one pick, returned at once
		create.findViewById(R.id.task_create_add_person_ll).performClick();
		Intent pickExecutor = started(create, TaskSubCreateTeamActorActivity.class);
		// The executor picker opens with the current user as its preset choice.
		assertEquals(me, pickExecutor.getStringExtra("subCreate"));
		TaskSubCreateTeamActorActivity executors = Robolectric
				.buildActivity(TaskSubCreateTeamActorActivity.class, pickExecutor).setup().get();
		tap(executors, li);
		// One tap both picks and finishes, returning the member under the same subCreate key.
		assertTrue(executors.isFinishing());
		assertEquals(li, shadowOf(executors).getResultIntent().getStringExtra("subCreate"));
		shadowOf(create).receiveResult(pickExecutor, Activity.RESULT_OK, shadowOf(executors).getResultIntent());
		// The create screen shows the member's name rather than the id:name string.
		assertEquals("李四", ((TextView) create.findViewById(R.id.task_create_add_personname)).getText().toString());

		// the followers: the executor and the user themself stay unpicked
		create.findViewById(R.id.task_edit_person_button).performClick();
		Intent pickFollowers = started(create, TaskCreateTeamActorActivity.class);
		TaskCreateTeamActorActivity followers = Robolectric
				.buildActivity(TaskCreateTeamActorActivity.class, pickFollowers).setup().get();
		// The user and the executor are tapped too but left out of the result, so only 王五 comes
		// back from three taps.
		tap(followers, me);
		tap(followers, li);
		tap(followers, wang);
		shadowOf(followers).clickMenuItem(R.id.action_task_save);
		assertEquals(Arrays.asList(wang),
				shadowOf(followers).getResultIntent().getStringArrayListExtra("selected_receivers"));
		shadowOf(create).receiveResult(pickFollowers, Activity.RESULT_OK, shadowOf(followers).getResultIntent());
		assertEquals(1, ((GridView) create.findViewById(R.id.task_edit_gallery)).getAdapter().getCount());

		shadowOf(create).clickMenuItem(R.id.action_task_save);
		waitFor(create::isFinishing);
		Task local = DataHelper.get(context()).getTaskDao().queryBuilder().where().eq("Body", "准备会议")
				.queryForFirst();
		Task remote = HttpUtil.getSentAndDaily(local.TaskId, context());
		// Server ids are compared with the part of each id:name string before the colon.
		assertEquals(li.split(":")[0], remote.ExecutorId + "");
		assertEquals(1, remote.Actors.size());
		assertEquals(wang.split(":")[0], remote.Actors.get(0).ActorId + "");
	}

	@Test
	public void processModePicksOneOtherMember() throws Exception {
		String li = actor("李四");
		Intent intent = new Intent(context(), TaskSubCreateTeamActorActivity.class)
				.putStringArrayListExtra("selected_receivers_process", new ArrayList<String>());
		TaskSubCreateTeamActorActivity picker = Robolectric.buildActivity(TaskSubCreateTeamActorActivity.class, intent)
				.setup().get();
		ListView list = members(picker);
		// the user themself is not offered
		assertEquals(1, list.getAdapter().getCount());
		// One tap returns the member under selected_receivers_process and finishes the picker.
		tap(picker, li);
		assertTrue(picker.isFinishing());
		assertEquals(li, shadowOf(picker).getResultIntent().getStringExtra("selected_receivers_process"));
	}

	@Test
	public void weeklyReminderReturnsPickedDays() {
		// Opens the editor as weekly (repetition 2), every 2 weeks, with days 1 and 3 preset and a
		// time an hour ahead.
		Intent intent = new Intent(context(), CalendarsNewActivity.class).putExtra("repetition", 2)
				.putExtra("Frequency", 2).putExtra("days", new int[] { 1, 3 })
				.putExtra("TaskCreateActivityLong", System.currentTimeMillis() + 3600000);
		CalendarsNewActivity editor = Robolectric.buildActivity(CalendarsNewActivity.class, intent).setup().get();
		editor.findViewById(R.id.calendar_MONDAY_1).performClick();// 周一 off
		editor.findViewById(R.id.calendar_MONDAY_5).performClick();// 周五 on
		// The summary text follows the picks: with Monday cleared and Friday added, it names
		// Wednesday and Friday.
		assertEquals("任务每2周,于周三,周五提醒",
				((TextView) editor.findViewById(R.id.calendar_text)).getText().toString());
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(2, result.getIntExtra("repetition", -1));
		assertEquals(2, result.getIntExtra("Frequency", -1));
		// Days return in ascending order: 3 for Wednesday and 5 for Friday.
		assertEquals("[3, 5]", Arrays.toString(result.getIntArrayExtra("days")));
	}

	@Test
	public void monthlyReminderPicksDatesAndTheLastDay() {
		CalendarsNewActivity editor = Robolectric.buildActivity(CalendarsNewActivity.class).setup().get();
		editor.findViewById(R.id.calendarsnew_type_ll).performClick();
		pick(3);
		GridView grid = (GridView) editor.findViewById(R.id.calendar_MONTH_gv);
		// 29 cells: days 1 to 28, then one cell for the month's last day.
		assertEquals(29, grid.getAdapter().getCount());
		TextView last = (TextView) grid.getAdapter().getView(28, null, grid);
		assertEquals("最后一天", last.getText().toString());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Picks a date other than today, whose cell may start out picked so that a click would
		// clear it. The pick is 15, or 16 when today is the 15th.
		int day = today == 15 ? 16 : 15;
		grid.performItemClick(null, day - 1, day - 1);
		grid.performItemClick(null, 28, 28);
		// a picked cell is drawn blue
		assertEquals(context().getResources().getColor(R.color.blue),
				((android.graphics.drawable.ColorDrawable) grid.getAdapter().getView(28, null, grid).getBackground())
						.getColor());
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		int[] days = shadowOf(editor).getResultIntent().getIntArrayExtra("days");
		List<Integer> list = new ArrayList<Integer>();
		for (int d : days) {
			list.add(d);
		}
		assertTrue(list.contains(day));
		// The last day comes back as -1 at the end of the array, after the numbered dates.
		assertEquals(-1, days[days.length - 1]);
	}

	@Test
	public void oneOffReminderMustLieAheadAndMinutesStepByFive() {
		Intent intent = new Intent(context(), CalendarsNewActivity.class).putExtra("repetition", 0)
				.putExtra("TaskCreateActivityLong", System.currentTimeMillis() - 3600000);
		CalendarsNewActivity editor = Robolectric.buildActivity(CalendarsNewActivity.class, intent).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_task_save);
		// Saving a past time is refused with a toast, and the editor stays open.
		assertEquals("设置的时间小于当前时间", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		editor.findViewById(R.id.calendarsnew_time_ll).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(10, 7);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The picker's 10:07 is shown as 10:05, because minutes move in five-minute steps.
		assertEquals("10:05", ((TextView) editor.findViewById(R.id.calendarsnew_time_text)).getText().toString());

		editor.findViewById(R.id.calendar_delete).performClick();
		// The delete button returns AlarmDelete set to delete instead of a rule.
		assertEquals("delete", shadowOf(editor).getResultIntent().getStringExtra("AlarmDelete"));
	}
}
