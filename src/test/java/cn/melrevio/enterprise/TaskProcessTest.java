/*
 * Exercises the task detail screen end to end. Each test creates a task on the server through
 * create(Task), with the logged-in user as executor, stores it locally as the main list would, and
 * opens the detail by RowId or TaskId. It then acts through clicks, dialogs answered via
 * TestSupport.answerDialog, menu items, and results fed back with receiveResult from picker,
 * editor and file-chooser screens. Outcomes are checked on the screen, on the server through
 * HttpUtil.getSentAndDaily or getTaskLogs, in the local Task DAO and in scheduled alarms. Screens
 * are polled with waitFor because loads and updates finish on background work.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.actor;
import static cn.melrevio.enterprise.TestSupport.answerDialog;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.enterpriseId;
import static cn.melrevio.enterprise.TestSupport.started;
import static cn.melrevio.enterprise.TestSupport.tap;
import static cn.melrevio.enterprise.TestSupport.taskAlarm;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.CalendarsNewActivity;
import cn.melrevio.enterprise.activity.TaskCreateTeamActorActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.activity.TaskSubCreateTeamActorActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * The task detail: what it shows, the status actions, the edits, comments, attachments, location, rating, the menus and
 * the sub-tasks, against the stand-in server.
 */
@RunWith(AppRunner.class)
public class TaskProcessTest {

	/**
	 * Account id of the logged-in user, read in setUp and used as the executor of every created
	 * task and when picking the user in an executor list.
	 */
	int myId;

	@Before
	public void setUp() throws Exception {
		TestSupport.userWithEnterprise("详情测试企业");
		// Read after userWithEnterprise so it belongs to the account that test just created.
		myId = DataHelper.get(context()).getAccount().getAccountId();
	}

	@Test
	public void rowOfTheMainListOpensTheTaskWithItsPartsAndLog() throws Exception {
		// actor returns "id:name". Splitting on ':' and taking part 0 gives the member id.
		String li = actor("李四");
		Task t = new Task();
		t.Body = "整理客户名单\n本周内";
		t.OtherMemberIds = new ArrayList<Integer>();
		t.OtherMemberIds.add(Integer.valueOf(li.split(":")[0]));
		Task sub = new Task();
		sub.Body = "电话回访";
		t.SubTasks = new ArrayList<Task>();
		t.SubTasks.add(sub);
		Task task = create(t);
		// The comment is passed percent-encoded, and the call must return 0. The log later shows
		// it decoded as the newest entry.
		assertEquals(0, HttpUtil.userComments(context(), task.TaskId + "", "%E5%A5%BD"));

		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		ListView list = (ListView) main.findViewById(R.id.task_processing_list);
		// the sub-task is listed too, in no fixed order: the task's own row is clicked
		int[] row = new int[1];
		waitFor(() -> {
			// Scans the adapter positions between the header and footer views, comparing RowIds,
			// because the sub-task has its own row. The scan repeats on each poll until the
			// adapter exists and holds the task.
			for (row[0] = list.getHeaderViewsCount(); list.getAdapter() != null
					&& row[0] < list.getAdapter().getCount() - list.getFooterViewsCount(); row[0]++) {
				if (task.RowId.equals(((Task) list.getAdapter().getItem(row[0])).RowId)) {
					return true;
				}
			}
			return false;
		});
		list.performItemClick(null, row[0], row[0]);
		Intent open = started(main, TaskProcessActivity.class);
		assertEquals(task.RowId + "", open.getStringExtra("RowId"));

		// Built from the intent the main list started, so the detail receives RowId exactly as in
		// the app.
		TaskProcessActivity detail = Robolectric.buildActivity(TaskProcessActivity.class, open).setup().get();
		// The log section's title begins with 动态 only once the task and its log have loaded.
		waitFor(() -> text(detail, R.id.task_list_body).startsWith("动态"));
		assertEquals("整理客户名单\n本周内", text(detail, R.id.task_detail_body));
		assertEquals("测试用户", text(detail, R.id.task_proress_add_personname));
		assertEquals("进行中", text(detail, R.id.task_processing_status_text));
		assertEquals("普通", text(detail, R.id.task_process_priority));
		// No EndTime was set in create, so the screen shows the "no end time" text.
		assertEquals("截止：无截止时间", text(detail, R.id.task_edit_endtime_text));
		assertEquals("参与者(1)", text(detail, R.id.task_process_actor_button_text));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.task_actor_gallery)).getChildCount());
		// the sub-task and the "add" row
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.task_process_sub_list_body_ll)).getChildCount());
		// "created" and the comment, newest first
		assertEquals("动态(2)", text(detail, R.id.task_list_body));
		ViewGroup log = (ViewGroup) detail.findViewById(R.id.task_list_body_ll);
		// Child 0 is the newest entry, so the comment comes before the creation entry.
		assertEquals("好", ((TextView) log.getChildAt(0).findViewById(R.id.discussion_dynamic)).getText().toString());
		// only the executor and the creator get the status buttons
		assertEquals("完成", bar(detail, R.id.ll_menu_ok));
		assertEquals("撤销", bar(detail, R.id.ll_menu_delete));
	}

	@Test
	public void pushOpensByTaskIdAndAMissingTaskIsSaid() throws Exception {
		Task task = create(body("推送的任务"));
		// Opened by TaskId, as a push notification would open it, instead of by RowId.
		TaskProcessActivity detail = open("TaskId", task.TaskId + "");
		waitFor(() -> text(detail, R.id.task_detail_body).equals("推送的任务"));

		// the login's progress dialog is the latest until the detail shows its own
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		TaskProcessActivity missing = Robolectric.buildActivity(TaskProcessActivity.class,
				new Intent(context(), TaskProcessActivity.class).putExtra("TaskId", "987654")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 987654 does not exist, so the screen says the task is missing or deleted. Confirming
		// closes the screen.
		assertEquals("该任务不存在或已被删除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(missing.isFinishing());
	}

	@Test
	public void completingOwnTaskFinishesItAndTheCreatorRatesIt() throws Exception {
		Task task = create(body("提交报告"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");
		// The ok button is looked up inside the status bar, since the sub-task rows reuse the same
		// id.
		detail.findViewById(R.id.ll_menu_okanddelete).findViewById(R.id.ll_menu_ok).performClick();
		// a reload from the server can show the new status before the change's own answer arrives
		waitFor(() -> text(detail, R.id.task_processing_status_text).equals("已完成")
				&& shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		// RESULT_OK tells the screen that opened the detail that the task changed.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(100, HttpUtil.getSentAndDaily(task.TaskId, context()).StatusCode);
		// The local row is updated as well as the server's.
		assertEquals(100, DataHelper.get(context()).getTaskDao().queryForId(task.TaskId).StatusCode);

		detail.findViewById(R.id.task_processing_status_text).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.dialog_task_rating_ok).performClick();
		// Pressing ok with no score chosen only shows a toast.
		assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
		rating.findViewById(R.id.dialog_task_rating_4).performClick();
		rating.findViewById(R.id.dialog_task_rating_ok).performClick();
		waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
		// The score ends up as the newest log entry, ending with 评分 4.
		waitFor(() -> lastLog(detail).endsWith("评分 4"));
	}

	@Test
	public void bodyPriorityAndEndTimeAreEdited() throws Exception {
		Task task = create(body("旧内容"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");

		detail.findViewById(R.id.task_detail_body).performClick();
		// A body of only whitespace is refused with the "cannot be empty" toast.
		answerDialog(" ");
		assertEquals("任务内容不能为空", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.task_detail_body).performClick();
		// The ampersand and the line break must arrive on the server unchanged.
		answerDialog("新内容 & 说明\n第二行");
		waitFor(() -> text(detail, R.id.task_detail_body).equals("新内容 & 说明\n第二行"));
		assertEquals("新内容 & 说明\n第二行", HttpUtil.getSentAndDaily(task.TaskId, context()).Body);

		detail.findViewById(R.id.task_process_priority_ll).performClick();
		// Item 2 of the priority list is 非常重要, which the server stores as 2.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> text(detail, R.id.task_process_priority).equals("非常重要"));
		assertEquals(2.0, HttpUtil.getSentAndDaily(task.TaskId, context()).Priority, 0);

		// an end before the start is refused
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// An end yesterday at 09:00 is before the task's start (now), so it is refused with a
		// toast.
		pickTime(detail, R.id.task_edit_endtime_ll, yesterday, 9, 0);
		assertEquals("截止时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickTime(detail, R.id.task_edit_endtime_ll, tomorrow, 18, 30);
		waitFor(() -> text(detail, R.id.task_edit_endtime_text).endsWith("18:30"));
		Calendar end = Calendar.getInstance();
		end.setTime(HttpUtil.getSentAndDaily(task.TaskId, context()).EndTime);
		// The stored end is tomorrow at 18:30. Only the day, hour and minute are compared, so the
		// seconds do not matter.
		assertEquals(tomorrow.get(Calendar.DATE), end.get(Calendar.DATE));
		assertEquals(18, end.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, end.get(Calendar.MINUTE));
		// After the edits the screen has set RESULT_OK for its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void followersAndExecutorChangeThroughThePickers() throws Exception {
		String li = actor("李四");
		String wang = actor("王五");
		Task task = create(body("布置会场"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");

		detail.findViewById(R.id.task_process_actor_ll).performClick();
		Intent pickFollowers = started(detail, TaskCreateTeamActorActivity.class);
		TaskCreateTeamActorActivity followers = Robolectric
				.buildActivity(TaskCreateTeamActorActivity.class, pickFollowers).setup().get();
		// The picker is a separate activity, so its result is handed to the detail with
		// receiveResult, in the form the app would deliver it.
		tap(followers, wang);
		shadowOf(followers).clickMenuItem(R.id.action_task_save);
		shadowOf(detail).receiveResult(pickFollowers, Activity.RESULT_OK, shadowOf(followers).getResultIntent());
		// The task had no followers, so after picking one the count reads 1 and the server lists
		// that member as actor 0.
		waitFor(() -> text(detail, R.id.task_process_actor_button_text).equals("参与者(1)"));
		assertEquals(wang.split(":")[0],
				HttpUtil.getSentAndDaily(task.TaskId, context()).Actors.get(0).ActorId + "");

		detail.findViewById(R.id.task_edit_person_button).performClick();
		Intent pickExecutor = started(detail, TaskSubCreateTeamActorActivity.class);
		// Without subCreate the executor picker works for the task itself, not for a new sub-task.
		assertNull(pickExecutor.getStringExtra("subCreate"));
		TaskSubCreateTeamActorActivity executors = Robolectric
				.buildActivity(TaskSubCreateTeamActorActivity.class, pickExecutor).setup().get();
		tap(executors, li);
		shadowOf(detail).receiveResult(pickExecutor, Activity.RESULT_OK, shadowOf(executors).getResultIntent());
		waitFor(() -> text(detail, R.id.task_proress_add_personname).equals("李四"));
		assertEquals(li.split(":")[0], HttpUtil.getSentAndDaily(task.TaskId, context()).ExecutorId + "");
		// now the creator can only revoke
		assertEquals("撤销", bar(detail, R.id.ll_menu_ok));
	}

	@Test
	public void reminderIsSetLocallyAndLocationTakesTheFix() throws Exception {
		Task task = create(body("拜访客户"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");

		detail.findViewById(R.id.task_detail_alarm).performClick();
		Intent editor = started(detail, CalendarsNewActivity.class);
		// Two hours ahead. The editor's answer is fed in directly: the tick, no repetition, and
		// the change flag.
		long tick = System.currentTimeMillis() + 7200000;
		shadowOf(detail).receiveResult(editor, Activity.RESULT_OK,
				new Intent().putExtra("tick", tick).putExtra("repetition", 0).putExtra("TASKALARM_CHANGE", "yes"));
		Task local = DataHelper.get(context()).getTaskDao().queryForId(task.TaskId);
		assertEquals(tick, local.RemindTime.getTime());
		// The reminder is stored in the local task and scheduled as an alarm at the same time.
		assertEquals(tick, taskAlarm(local).triggerAtTime);
		// The delete answer clears both the stored reminder and the alarm, and the label falls
		// back to 提醒：无.
		shadowOf(detail).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("AlarmDelete", "delete"));
		assertNull(DataHelper.get(context()).getTaskDao().queryForId(task.TaskId).RemindTime);
		assertNull(taskAlarm(local));
		assertEquals("提醒：无", text(detail, R.id.task_detail_alarm));

		// without location services the user is told so
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		detail.findViewById(R.id.task_process_baidumap_ll).performClick();
		// With both providers off, the location row only warns and asks no questions.
		assertEquals(context().getString(R.string.taskreceived_Address), ShadowToast.getTextOfLatestToast());
		// Remembered so the wait below can detect the place-name dialog that the fix brings up.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		locationAt(lm, 31.23, 121.47);
		detail.findViewById(R.id.task_process_baidumap_ll).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != login);
		answerDialog("人民广场 1号");
		waitFor(() -> text(detail, R.id.task_process_baidumap_text).equals("位置：人民广场 1号"));
		Task remote = HttpUtil.getSentAndDaily(task.TaskId, context());
		assertEquals(31.23, remote.LocationLat, 1e-6);
		// The server keeps the fix's coordinates along with the typed place name.
		assertEquals(121.47, remote.LocationLng, 1e-6);

		// a fix that comes late asks once for a second tap, and not at all on a screen left before
		for (String provider : lm.getAllProviders()) {
			// With no last-known fix anywhere, a tap has to wait for a new one.
			shadowOf(lm).setLastKnownLocation(provider, null);
		}
		// Two taps on the same screen, followed by a tap on a second screen that is then
		// destroyed. When the fix arrives, exactly one dialog must appear: one for the live screen
		// despite its two taps, and none for the destroyed screen.
		detail.findViewById(R.id.task_process_baidumap_ll).performClick();
		detail.findViewById(R.id.task_process_baidumap_ll).performClick();
		ActivityController<TaskProcessActivity> left = Robolectric.buildActivity(TaskProcessActivity.class,
				detail.getIntent()).setup();
		left.get().findViewById(R.id.task_process_baidumap_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		left.destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		locationAt(lm, 31.23, 121.47);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void commentsSharedLocationAndAttachmentsGoToTheLog() throws Exception {
		Task task = create(body("收集资料"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");
		EditText comment = (EditText) detail.findViewById(R.id.actvity_process_dynamic_body_EditText);
		// A blank comment is refused. A real one is posted, shown as the newest log entry and
		// cleared from the field.
		comment.setText("  ");
		detail.findViewById(R.id.actvity_process_dynamic_send_image).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		comment.setText("已经开始 50%");
		detail.findViewById(R.id.actvity_process_dynamic_send_image).performClick();
		waitFor(() -> lastLog(detail).equals("已经开始 50%"));
		assertEquals("", comment.getText().toString());

		// share my location
		locationAt((LocationManager) context().getSystemService(Context.LOCATION_SERVICE), 39.9, 116.4);
		detail.findViewById(R.id.actvity_process_dynamic_file_image).performClick();
		// Item 1 of the attachment menu shares the current location. The wait is for the follow-up
		// dialog whose view is an EditText, which asks for a name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		answerDialog("我的位置");
		// Three log entries: creation, the comment and the shared location. The newest has
		// AdditionType 3.
		waitFor(() -> text(detail, R.id.task_list_body).equals("动态(3)"));
		assertEquals(3, HttpUtil.getTaskLogs(context(), task.TaskId + "", 0, 20).get(0).AdditionType.intValue());

		// attach a file, then open it
		detail.findViewById(R.id.actvity_process_dynamic_file_image).performClick();
		// Item 0 starts the system content chooser, which is answered below with a file written to
		// the cache directory.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = new File(context().getCacheDir(), "方案.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("第一版".getBytes("UTF-8"));
		}
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> text(detail, R.id.task_edit_galler_text).equals("附件(1)"));
		List<Attachment> attachments = HttpUtil.getSentAndDaily(task.TaskId, context()).Attachments;
		// The attachment's Text is JSON that carries the file name.
		assertTrue(attachments.get(0).Text.contains("\"FileName\":\"方案.txt\""));
		((ViewGroup) detail.findViewById(R.id.task_edit_gallery)).getChildAt(0).performClick();
		// Tapping the first attachment opens it with ACTION_VIEW, and the file behind its Uri
		// holds the bytes that were written, read back as UTF-8.
		Intent view = TestSupport.nextScreen(detail);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("第一版", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()),
				"UTF-8"));
	}

	@Test
	public void menusRemindCopyAndDelete() throws Exception {
		Task task = create(body("检查合同"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");
		shadowOf(detail).clickMenuItem(R.id.action_task_remind);
		// The remind menu item sends a reminder to the executor and confirms it with a toast.
		waitFor(() -> "已提醒执行人".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(detail).clickMenuItem(R.id.action_task_copy);
		ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the task body on the clipboard.
		assertEquals("检查合同", clip.getPrimaryClip().getItemAt(0).getText().toString());

		shadowOf(detail).clickMenuItem(R.id.action_task_del);
		// The negative button of the confirm dialog cancels, and the screen stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(detail.isFinishing());
		shadowOf(detail).clickMenuItem(R.id.action_task_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// After confirming, the task is gone from the server (getSentAndDaily returns null) and
		// from the local database, and the screen finishes with RESULT_OK.
		assertNull(HttpUtil.getSentAndDaily(task.TaskId, context()));
		assertNull(DataHelper.get(context()).getTaskDao().queryForId(task.TaskId));
	}

	@Test
	public void subTaskIsAddedWithItsExecutorAndCompleted() throws Exception {
		Task task = create(body("筹备年会"));
		TaskProcessActivity detail = open("RowId", task.RowId + "");
		ViewGroup subs = (ViewGroup) detail.findViewById(R.id.task_process_sub_list_body_ll);
		// With no sub-tasks yet, child 0 is the add row. An empty body is refused there.
		subs.getChildAt(0).performClick();
		answerDialog("");
		assertEquals("子任务内容不能为空", ShadowToast.getTextOfLatestToast());
		subs.getChildAt(0).performClick();
		answerDialog("订场地");
		Intent pick = started(detail, TaskSubCreateTeamActorActivity.class);
		// The executor picker is told with isProcess 1 that it was opened from the detail screen.
		assertEquals(1, pick.getIntExtra("isProcess", 0));
		TaskSubCreateTeamActorActivity executors = Robolectric
				.buildActivity(TaskSubCreateTeamActorActivity.class, pick).setup().get();
		// Picks the user as executor, in the picker's "id:name" form.
		tap(executors, myId + ":测试用户");
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(executors).getResultIntent());
		waitFor(() -> text(detail, R.id.task_process_sub_list_body).equals("子任务(1)"));
		Task sub = HttpUtil.getSentAndDaily(task.TaskId, context()).SubTasks.get(0);
		assertEquals("订场地", sub.Body);
		assertEquals(myId, sub.ExecutorId.intValue());

		// After the add, child 0 is the new sub-task row. Its ok button completes it, which sets
		// status 100 on the server and changes its label to 已完成.
		subs.getChildAt(0).findViewById(R.id.ll_menu_ok).performClick();
		waitFor(() -> ((TextView) subs.getChildAt(0).findViewById(R.id.list_sub_task_add_image)).getText().toString()
				.equals("已完成"));
		assertEquals(100, HttpUtil.getSentAndDaily(sub.TaskId, context()).StatusCode);
	}

	/** A task made at the stand-in and stored as the main list stores it; the user is creator and executor. */
	Task create(Task t) throws Exception {
		// Fills in what the server needs: a new RowId, the user's enterprise, the user as
		// executor, and a start of now. Callers set only the body and optional parts.
		t.RowId = UUID.randomUUID();
		t.EnterpriseId = enterpriseId();
		t.ExecutorId = myId;
		t.StartTime = new Date();
		HttpUtil.CodeTask result = HttpUtil.CreateTeamTask(context(), t);
		// ErrorCode 0 is required, so a failed create stops the test here.
		assertEquals(0, result.ErrorCode);
		// The server's returned copy, with its TaskId, is stored locally as the main list stores
		// tasks, and that copy is what callers get back.
		DataHelper.get(context()).getTaskDao().create(result.Data);
		return result.Data;
	}

	static Task body(String body) {
		Task t = new Task();
		t.Body = body;
		return t;
	}

	/** The detail screen opened with that extra, once the task and its log have come from the server. */
	static TaskProcessActivity open(String extra, String value) {
		TaskProcessActivity detail = Robolectric.buildActivity(TaskProcessActivity.class,
				new Intent(context(), TaskProcessActivity.class).putExtra(extra, value)).setup().get();
		// Returns only once the log title shows 动态, meaning the task and its log have arrived.
		waitFor(() -> text(detail, R.id.task_list_body).startsWith("动态"));
		return detail;
	}

	/** A button of the status bar (the sub-task rows carry the same ids). */
	static String bar(Activity activity, int id) {
		// The lookup is scoped to the status bar, so that the first sub-task row with the same id
		// is not found instead.
		return ((TextView) activity.findViewById(R.id.ll_menu_okanddelete).findViewById(id)).getText().toString();
	}

	/** The newest entry of the shown log. */
	static String lastLog(Activity activity) {
		ViewGroup log = (ViewGroup) activity.findViewById(R.id.task_list_body_ll);
		// Returns "" while the log has no entries, so polls can compare without a null check.
		return log.getChildCount() == 0 ? ""
				: ((TextView) log.getChildAt(0).findViewById(R.id.discussion_dynamic)).getText().toString();
	}

	/** Picks a date and a time in the dialogs that the row opens. */
	static void pickTime(Activity activity, int row, Calendar day, int hour, int minute) {
		// Clicking the row opens the date dialog. Confirming it opens the time dialog, so the
		// looper is idled after each button before the next dialog is fetched.
		activity.findViewById(row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based like Calendar's, so the values pass straight
		// through.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Location services on, with a fix at that place. */
	static void locationAt(LocationManager lm, double lat, double lng) {
		// Grants the permission and enables GPS each time, since a test may have turned providers
		// off before calling this.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped with the current time, so the fix is fresh when it is delivered.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}
}
