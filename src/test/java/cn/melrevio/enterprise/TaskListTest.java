/*
 * Drives the task-list screens under Robolectric, each test starting from a fresh user and
 * enterprise made in setUp. Tasks are created through TestSupport.create or written straight to
 * the local database, a screen is built, and waitFor polls until the background loads have filled
 * the XListView. Assertions read the widgets and also the server's copy of a task through
 * HttpUtil.getSentAndDaily, so a row action counts only once its status has changed remotely. The
 * helpers at the end build dates relative to now, open a screen from the row that leads to it,
 * unwrap the list's header/footer adapter and synthesise the touch gestures for tap, swipe and
 * pull.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.applicant;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.create;
import static cn.melrevio.enterprise.TestSupport.dailyAlarm;
import static cn.melrevio.enterprise.TestSupport.enterpriseId;
import static cn.melrevio.enterprise.TestSupport.layout;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.opens;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.AddressActivity;
import cn.melrevio.enterprise.activity.CompletedActivity;
import cn.melrevio.enterprise.activity.EnterpriseMembersActivity;
import cn.melrevio.enterprise.activity.NewProfileActivity;
import cn.melrevio.enterprise.activity.PriorityActivity;
import cn.melrevio.enterprise.activity.RecylingActivity;
import cn.melrevio.enterprise.activity.StatusTaskActivity;
import cn.melrevio.enterprise.activity.TaskCreateActivity;
import cn.melrevio.enterprise.activity.TaskHttpSearchActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.activity.TaskStatusActivity;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.XListView;

/**
 * The main task screen (day tabs, counts, header, tiles, pull to refresh, swipe actions), the status,
 * completed, important and recycle-bin lists and the server search, from the app's screens against the stand-in.
 */
@RunWith(AppRunner.class)
public class TaskListTest {

	/**
	 * Body value that the lists give their month-header rows. Tests tell headers from real tasks
	 * by comparing against it, as when counting headers in the paged important list or mapping
	 * recycle-bin rows to month labels.
	 */
	static final String HEADER = "WaNgPeNgChEnG";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test has a logged-in user whose enterprise bears this
		// name, which the main screen's header is later expected to show.
		TestSupport.userWithEnterprise("列表测试企业");
	}

	// ---------------------------------------------------------------- main screen

	@Test
	public void mainScreenShowsTheDayTabsAndLeadsToTheScreensAround() throws Exception {
		// Today's task has no start and ends at 23:59 today, while tomorrow's runs 10:00–18:00
		// tomorrow, so each one belongs to exactly one day tab.
		Task today = create("今天：写周报", null, endOfToday(), 1.0);
		create("明天：客户回访", day(1, 10), day(1, 18), 1.0);
		// the first main screen after the guide also checks the server's version
		MelreVioApplication.isRuningProcess = 1;
		// setup() runs create, start and resume. The rows and counts come from background work
		// afterwards, which is why everything below is polled.
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		XListView list = (XListView) main.findViewById(R.id.task_processing_list);
		// The tomorrow tab's badge (time3) must read 1 while the list still shows only today's
		// single task.
		waitFor(() -> rows(list).getCount() == 1 && "1".equals(text(main, R.id.processing_time3_number)));
		assertEquals("今天：写周报", body(list, 0));
		assertEquals("1", text(main, R.id.processing_time2_number));
		assertEquals("测试用户", text(main, R.id.task_processing_fullname));
		assertEquals("列表测试企业", text(main, R.id.task_processing_enterprisename));

		// tomorrow's tab, and "+" takes the tab along
		main.findViewById(R.id.processing_time3).performClick();
		waitFor(() -> rows(list).getCount() == 1 && "明天：客户回访".equals(body(list, 0)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.processing_time3_image).getVisibility());
		// The add button hands the selected tab to the create screen as "isDay". The -9 default
		// makes a missing extra fail the assertion instead of passing as 0.
		assertEquals(1, opens(main, R.id.task_processing_add, TaskCreateActivity.class).getIntExtra("isDay", -9));

		// back on today, a tap on the row opens the task
		main.findViewById(R.id.processing_time2).performClick();
		waitFor(() -> rows(list).getCount() == 1 && "今天：写周报".equals(body(list, 0)));
		// Tapping the row's centre in list coordinates (row top plus half its height) goes through
		// the list's own touch handling instead of calling performItemClick.
		View row = child(main, list, 0);
		tap(list, row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
		Intent open = nextScreen(main);
		assertEquals(TaskProcessActivity.class.getName(), open.getComponent().getClassName());
		// The row's UUID travels as a string extra.
		assertEquals(today.RowId + "", open.getStringExtra("RowId"));

		// opens clicks the view, checks the class of the started screen and returns its intent, so
		// each line here asserts one tile's destination.
		opens(main, R.id.task_processing_image, NewProfileActivity.class);
		opens(main, R.id.task_processing_contact, EnterpriseMembersActivity.class);
		assertEquals("process", opens(main, R.id.task_processing_search, TaskHttpSearchActivity.class)
				.getStringExtra("isAll"));
		opens(main, R.id.processing_priority_ll, PriorityActivity.class);
		opens(main, R.id.processing_address_ll, AddressActivity.class);
		opens(main, R.id.status_ll, StatusTaskActivity.class);
		// the version answer has come back meanwhile without upsetting the screen
		Thread.sleep(300);
		// Runs the callbacks posted to the main thread by the version request before checking that
		// the screen is still alive.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		// The flag is static application state, so it is put back to keep later tests from doing
		// the version check.
		MelreVioApplication.isRuningProcess = 0;
	}

	@Test
	public void pullingTheListDownSyncsTheTab() throws Exception {
		create("第一件", null, endOfToday(), 1.0);
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		XListView list = (XListView) main.findViewById(R.id.task_processing_list);
		waitFor(() -> rows(list).getCount() == 1);
		// Added on the server only after the first load, so it can appear only through a refresh.
		create("第二件", null, endOfToday(), 1.0);
		// Lays the views out so the list has a real height for the drag coordinates.
		layout(main);
		// Drags 400 px downward from 5 px above the list's bottom edge. The list treats this as a
		// pull, and on release it reloads the tab.
		drag(list, 100, list.getHeight() - 5, 100, list.getHeight() + 400);
		// Advances the main looper clock by 600 ms so the release animation and the refresh
		// callback can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> rows(list).getCount() == 2);
	}

	@Test
	public void swipingARowShowsItsActionsAndCompletingOwnTaskFinishesIt() throws Exception {
		Task mine = create("自己的任务", null, endOfToday(), 1.0);
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		XListView list = (XListView) main.findViewById(R.id.task_processing_list);
		waitFor(() -> rows(list).getCount() == 1);
		View row = child(main, list, 0);
		// my own task in progress: complete or revoke
		assertEquals("完成", text(row, R.id.ll_menu_ok));
		assertEquals("撤销", text(row, R.id.ll_menu_delete));
		assertEquals(View.GONE, row.findViewById(R.id.ll_menu_three).getVisibility());
		int y = row.getTop() + row.getHeight() / 2;
		// Swipes leftward 300 px along the row's middle, starting 10 px inside its right edge.
		drag(list, row.getWidth() - 10, y, row.getWidth() - 310, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The row's second child has slid left past the row's edge, which is how the swipe shows
		// the menu behind it.
		assertTrue(((ViewGroup) row).getChildAt(1).getLeft() < 0);

		row.findViewById(R.id.ll_menu_ok).performClick();
		// done by its own creator: finished at once, not sent for review
		waitFor(() -> HttpUtil.getSentAndDaily(mine.TaskId, context()).StatusCode == 100);
		waitFor(() -> rows(list).getCount() == 0
				&& main.findViewById(R.id.task_processing_textview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void badgeShowsARequestToJoinTheEnterprise() throws Exception {
		// Puts a pending join request for this user's enterprise in place before the screen loads,
		// so the badge view should become visible while the second badge view stays hidden.
		applicant("申请人", enterpriseId());
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		waitFor(() -> main.findViewById(R.id.task_processing_context).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.task_processing_context2).getVisibility());
	}

	@Test
	public void headerShowsTheDefaultAvatarWithItsTransparentCorners() throws Exception {
		// the main screen writes the default pictures, and shows the default avatar from them the next time
		Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup();
		// The first screen writes the default pictures in the background, so the test waits for
		// the file before building a second screen that reads it.
		waitFor(() -> new File(AvatarUtil.AVATAR_PATH, "teamavatar.jpg").isFile());
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.task_processing_image)).getDrawable())
				.getBitmap();
		// The top-left corner pixel must be fully transparent (alpha 0) and the centre fully
		// opaque (alpha 255), i.e. the avatar was cut to a shape with clear corners.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
	}

	@Test
	public void withoutNetworkTheNearbyTileOnlyWarns() {
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the screen is built, so only the tile's own check at click
		// time sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.processing_address_ll).performClick();
		assertEquals(context().getString(R.string.String_network), ShadowToast.getTextOfLatestToast());
		// The tile warns with the network toast and starts nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void noMorningReminderWhenThePlanIsSetToNone() {
		// The plan time is set to 无 and the summary time to 20:30. commit() writes synchronously,
		// before the screen reads the settings.
		context().getSharedPreferences("Setting", 0).edit().putString("setplanText", "无")
				.putString("setsummaryText", "20:30").commit();
		Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup();
		// The alarm that TestSupport.dailyAlarm finds under -255 must be absent, while the one
		// under -254 fires at the configured 20:30.
		assertNull(dailyAlarm(-255));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(dailyAlarm(-254).triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
	}

	// ---------------------------------------------------------------- lists by status

	@Test
	public void statusChooserOpensEachList() {
		StatusTaskActivity chooser = Robolectric.buildActivity(StatusTaskActivity.class).setup().get();
		int[] rows = { R.id.status_task0_Layout, R.id.status_task1_Layout, R.id.status_task2_Layout,
				R.id.status_task3_Layout, R.id.status_task5_Layout };
		// Status bytes in the same order as the rows above, so row i must pass status[i]. The -1
		// default makes a missing extra fail.
		byte[] status = { 0, 10, 90, 5, 101 };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(status[i], opens(chooser, rows[i], TaskStatusActivity.class).getByteExtra("status", (byte) -1));
		}
		// The fifth chooser row goes to a separate completed screen instead of the status list.
		opens(chooser, R.id.status_task4_Layout, CompletedActivity.class);
	}

	@Test
	public void statusListGroupsByMonthAndDropsTheRowActedOn() throws Exception {
		Task task = create("进行中的任务", null, endOfToday(), 1.0);
		// Opened through the chooser so the screen receives the same status extra the app would
		// send.
		TaskStatusActivity screen = statusList(R.id.status_task1_Layout, TaskStatusActivity.class);
		XListView list = (XListView) screen.findViewById(R.id.inbox_task_list);
		// Two adapter rows: one month header plus the single task.
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals(context().getString(R.string.status_task1), screen.getActionBar().getTitle());
		View header = child(screen, list, 0);
		assertEquals(View.VISIBLE, header.findViewById(R.id.home_time_ll).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.home_body_ll).getVisibility());
		// The header shows the current month number with 月/, e.g. 3月/ in March. Calendar.MONTH is
		// zero-based, hence the +1.
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月/", text(header, R.id.home_time_text_mm));
		View row = child(screen, list, 1);
		assertEquals("完成", text(row, R.id.ll_menu_ok));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_menu_delete).getVisibility());
		assertEquals("撤销", text(row, R.id.ll_menu_delete));
		assertEquals(View.GONE, row.findViewById(R.id.ll_menu_three).getVisibility());

		// Revoking removes the task's row, leaving only the header. The server records status 101
		// and the empty-list message appears.
		row.findViewById(R.id.ll_menu_delete).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(HEADER, body(list, 0));
		assertEquals(101, HttpUtil.getSentAndDaily(task.TaskId, context()).StatusCode);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.inbox_no_task_ll).getVisibility());
	}

	@Test
	public void reviewRowsOfferPassFailAndRevoke() throws Exception {
		Task task = create("待审核的任务", null, endOfToday(), 1.0);
		// Moves the task to status 90 on the server before the screen loads. The call must not
		// return -1.
		assertNotEquals(-1, HttpUtil.changeStatus(context(), task.TaskId, 90));
		TaskStatusActivity screen = statusList(R.id.status_task2_Layout, TaskStatusActivity.class);
		XListView list = (XListView) screen.findViewById(R.id.inbox_task_list);
		waitFor(() -> rows(list).getCount() == 2);
		View row = child(screen, list, 1);
		assertEquals(Arrays.asList("通过", "不通过", "撤销"), Arrays.asList(text(row, R.id.ll_menu_ok),
				text(row, R.id.ll_menu_delete), text(row, R.id.ll_menu_three)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_menu_three).getVisibility());
		// The middle button (不通过) takes the task back to status 10 and out of the review list.
		row.findViewById(R.id.ll_menu_delete).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(10, HttpUtil.getSentAndDaily(task.TaskId, context()).StatusCode);
	}

	@Test
	public void completedListShowsMonthHeaderAndReactivatesATask() throws Exception {
		Task task = create("已完成的任务", null, endOfToday(), 1.0);
		// Status 100 puts the task on the completed screen.
		assertNotEquals(-1, HttpUtil.changeStatus(context(), task.TaskId, 100));
		CompletedActivity screen = statusList(R.id.status_task4_Layout, CompletedActivity.class);
		XListView list = (XListView) screen.findViewById(R.id.inbox_task_list);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals(View.GONE, child(screen, list, 0).findViewById(R.id.home_body_ll).getVisibility());
		// the month header opens nothing
		list.performItemClick(child(screen, list, 0), 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		View row = child(screen, list, 1);
		assertEquals("重新处理", text(row, R.id.ll_menu_ok));
		// Reactivating sets status 10 on the server and drops the row from the completed list.
		row.findViewById(R.id.ll_menu_ok).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(10, HttpUtil.getSentAndDaily(task.TaskId, context()).StatusCode);
	}

	@Test
	public void importantListPagesOnWithoutRepeatingTheMonth() throws Exception {
		// 21 tasks at priority 1.5 and one at 1.0. Only the 1.5 ones are expected in this list,
		// since the counts below add up to 22 rows in all.
		for (int i = 0; i < 21; i++) {
			create("重要任务" + i, null, endOfToday(), 1.5);
		}
		create("普通任务", null, endOfToday(), 1.0);
		PriorityActivity screen = Robolectric.buildActivity(PriorityActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.inbox_task_list);
		// a header and the first page of 20
		waitFor(() -> rows(list).getCount() == 21);
		// Clicking the footer asks for the next page. The idle lets the load callback run, and the
		// page adds the one remaining task for 22 rows.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> rows(list).getCount() == 22);
		// The task left over for page two is the first one created.
		assertEquals("重要任务0", body(list, 21));
		int headers = 0;
		for (int i = 0; i < rows(list).getCount(); i++) {
			// A second page from the same month must not insert another header, so exactly one
			// HEADER row is counted.
			headers += HEADER.equals(body(list, i)) ? 1 : 0;
		}
		assertEquals(1, headers);
	}

	// ---------------------------------------------------------------- recycle bin

	@Test
	public void recycleBinRestoresOneTaskDeletesTheOtherAndShowsItEmpty() throws Exception {
		for (String body : new String[] { "撤销的任务一", "撤销的任务二" }) {
			// Both tasks are created on the server and then revoked to 101, which is what fills
			// the recycle bin.
			assertNotEquals(-1, HttpUtil.changeStatus(context(), create(body, null, endOfToday(), 1.0).TaskId, 101));
		}
		RecylingActivity bin = recycleBin();
		XListView list = (XListView) bin.findViewById(R.id.inbox_task_list);
		// One month header plus the two revoked tasks.
		waitFor(() -> rows(list).getCount() == 3);
		View row = child(bin, list, 1);
		assertEquals("取消关注", text(row, R.id.ll_menu_ok));
		assertEquals("退回", text(row, R.id.ll_menu_delete));
		// The task is captured before the click, because afterwards its row is gone.
		Task shown = (Task) rows(list).getItem(1);
		row.findViewById(R.id.ll_menu_delete).performClick();
		waitFor(() -> rows(list).getCount() == 2);
		// 退回 restores the task to status 0 on the server.
		assertEquals(0, HttpUtil.getSentAndDaily(shown.TaskId, context()).StatusCode);

		child(bin, list, 1).findViewById(R.id.ll_menu_ok).performClick();
		// Acting on the last task removes the month header too, so the adapter ends empty and the
		// empty-list view shows.
		waitFor(() -> rows(list).getCount() == 0);
		assertEquals(View.VISIBLE, bin.findViewById(R.id.inbox_no_task_ll).getVisibility());
	}

	@Test
	public void recycleBinPutsEachMonthHeaderAboveItsTasks() throws Exception {
		// Three tasks stored only locally, two in May and one in April of the same year, given in
		// an order that differs from neither date order nor body order.
		local(900001, "五月下旬", 2025, 5, 20);
		local(900002, "五月上旬", 2025, 5, 10);
		local(900003, "四月初", 2025, 4, 5);
		RecylingActivity bin = recycleBin();
		// Waits for the loading view to go before filtering, so the filter runs over the loaded
		// rows.
		waitFor(() -> bin.findViewById(R.id.loding_Date).getVisibility() == View.GONE);
		((EditText) bin.findViewById(R.id.inbox_search)).setText("月");
		bin.findViewById(R.id.inbox_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		XListView list = (XListView) bin.findViewById(R.id.inbox_task_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			Task t = (Task) rows(list).getItem(i);
			Calendar c = Calendar.getInstance();
			c.setTime(t.StatusTime);
			// Each header row is replaced by the month of its StatusTime, so the expected order
			// reads: May header, 20 May, 10 May, April header, 5 April. That is, newest first,
			// with each header directly above its month's tasks.
			shown.add(HEADER.equals(t.Body) ? (c.get(Calendar.MONTH) + 1) + "月" : t.Body);
		}
		assertEquals(Arrays.asList("5月", "五月下旬", "五月上旬", "4月", "四月初"), shown);
	}

	// ---------------------------------------------------------------- search

	@Test
	public void searchFindsTasksPagesAndActsOnThem() throws Exception {
		Task weekly = create("周报 第一周", null, endOfToday(), 1.0);
		Task monthly = create("月报 三月", null, endOfToday(), 1.0);
		TaskHttpSearchActivity search = Robolectric.buildActivity(TaskHttpSearchActivity.class,
				new Intent(context(), TaskHttpSearchActivity.class).putExtra("isAll", "process")).setup().get();
		XListView list = (XListView) search.findViewById(R.id.task_list);
		EditText text = (EditText) search.findViewById(R.id.task_search);
		// nothing typed: the keyboard's send only asks for a word
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(context().getString(R.string.TaskHttpSearch_text), ShadowToast.getTextOfLatestToast());

		text.setText("周报");
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(weekly.Body, body(list, 0));
		// Position 1 because the list's header view takes position 0, so this clicks the first
		// result.
		list.performItemClick(null, 1, 0);
		Intent open = nextScreen(search);
		assertEquals(TaskProcessActivity.class.getName(), open.getComponent().getClassName());
		// The search opens the detail by server TaskId, unlike the main list, which passes RowId.
		assertEquals(weekly.TaskId + "", open.getStringExtra("TaskId"));
		// no second page
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Waits until the footer load has reported that there are no more tasks.
		waitFor(() -> context().getString(R.string.TaskHttpSearch_notasks).equals(ShadowToast.getTextOfLatestToast()));

		// a new search starts again from its first page
		text.setText("月报");
		search.findViewById(R.id.search_btn).performClick();
		// The row count is back to 1, with the monthly report as the first row, so the paging
		// state of the previous word did not carry over.
		waitFor(() -> rows(list).getCount() == 1 && monthly.Body.equals(body(list, 0)));

		// completing it from its row: the wait dialog shows, then the row goes
		child(search, list, 0).findViewById(R.id.ll_menu_ok).performClick();
		waitFor(() -> rows(list).getCount() == 0);
		assertNotNull(ShadowDialog.getLatestDialog());
		// The wait dialog exists and has been dismissed by the time the row is gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(100, HttpUtil.getSentAndDaily(monthly.TaskId, context()).StatusCode);
	}

	// ---------------------------------------------------------------- helpers

	/** A revoked task of mine only in the local database. */
	static void local(int id, String body, int year, int month, int day) throws Exception {
		// The user is both creator and executor, so the task counts as the user's own.
		int me = DataHelper.get(context()).getAccount().getAccountId();
		Task task = new Task();
		task.TaskId = id;
		// A fresh UUID keeps RowIds distinct across calls. The fixed TaskId values are chosen by
		// the caller.
		task.RowId = UUID.randomUUID();
		task.Body = body;
		task.CreatorId = me;
		task.ExecutorId = me;
		task.Priority = 1.0;
		task.StatusCode = 101;
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1. The time is set to noon, but
		// milliseconds keep their current value.
		c.set(year, month - 1, day, 12, 0, 0);
		task.StatusTime = c.getTime();
		// Written to the local database only. The server never hears of this task.
		DataHelper.get(context()).getTaskDao().create(task);
	}

	static Date endOfToday() {
		// Today at 23:59:00.
		return day(0, 23, 59);
	}

	static Date day(int days, int hour) {
		return day(days, hour, 0);
	}

	/**
	 * Moves today's date by the given number of days and then sets the hour and minute, with
	 * seconds zeroed. For example, day(1, 10) is tomorrow at 10:00:00 and day(-1, 9) is yesterday
	 * at 09:00:00. Milliseconds are left as they were.
	 */
	static Date day(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	/** A list screen opened from the status chooser's row. */
	static <T extends Activity> T statusList(int row, Class<T> screen) {
		StatusTaskActivity chooser = Robolectric.buildActivity(StatusTaskActivity.class).setup().get();
		// Builds the screen from the exact intent the chooser started, so extras such as the
		// status byte arrive as they would in the app.
		return Robolectric.buildActivity(screen, opens(chooser, row, screen)).setup().get();
	}

	/** The recycle bin, opened from the profile's row. */
	static RecylingActivity recycleBin() {
		NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
		return Robolectric
				.buildActivity(RecylingActivity.class, opens(profile, R.id.profile_new_recycling, RecylingActivity.class))
				.setup().get();
	}

	/** The list's own rows (without its header and footer). */
	static ListAdapter rows(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter, and unwrapping it makes
		// positions count only the task rows. Before any adapter is set, an empty wrapper is
		// returned so that waitFor conditions read a count of 0 instead of failing on null.
		return list.getAdapter() == null ? new HeaderViewListAdapter(null, null, null)
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String body(XListView list, int i) {
		// Assumes every row of the wrapped adapter is a Task, month headers included.
		return ((Task) rows(list).getItem(i)).Body;
	}

	/** The shown view of row i (after the header), once laid out. */
	static View child(Activity activity, XListView list, int i) {
		// Lays the screen out first so that the list has created child views.
		layout(activity);
		// Maps adapter row i to a child index by adding the header count and subtracting the first
		// visible position. For example, with one header view and nothing scrolled, row 0 is child
		// 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A finger put down, moved in ten steps and lifted, in the view's coordinates. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		// Every event shares the down time t. The moves are 10 ms apart and the up comes at t +
		// 110.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i puts the finger i tenths of the way along the line, so step 5 lands at the
			// midpoint.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart, well under the long-press timeout, so the
		// view reads it as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
