/*
 * Drives the app's push handling by broadcasting JPush intents into the Robolectric application,
 * then checks what follows: the activity started, the local task row, the toast shown and the
 * broadcast relayed. Each test first sets up a user with an enterprise through TestSupport, then
 * calls push and waits for the outcome with TestSupport.waitFor. taskOnServer creates a task
 * remotely and deletes its local row, so any local copy seen afterwards came from the push
 * handling. Started activities are read from the application shadow's queue: peeked while waiting,
 * then taken when asserting.
 */
package cn.melrevio.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.EnterpriseListActivity;
import cn.melrevio.enterprise.activity.HomePageActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TeamNotificationActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * Push messages: the push service is played by sending the app the JPush broadcasts that the stand-in names.
 */
@RunWith(AppRunner.class)
public class PushTest {

	static Application app() {
		return (Application) TestSupport.context();
	}

	static void push(String action, String extra) {
		// Every push carries the app's package as its category and the same message text. When
		// extra is not null, it is the JSON payload whose object_id and object_type the tests
		// vary.
		Intent intent = new Intent(action).addCategory("cn.melrevio.enterprise");
		if (extra != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
		app().sendBroadcast(intent);
	}

	/** A task of the logged-in user on the stand-in server, not yet on the device; returns its id. */
	static int taskOnServer() throws Exception {
		TestSupport.userWithEnterprise("推送企业");
		Task task = new Task();
		task.Body = "推送来的任务";
		// The server's copy supplies the TaskId used to delete the local row, so the task exists
		// only remotely when its id is pushed.
		Task created = HttpUtil.CreateTeamTask(app(), task).Data;
		DataHelper.get(app()).getTaskDao().deleteById(created.TaskId);
		return created.TaskId;
	}

	static Task local(int id) throws Exception {
		return DataHelper.get(app()).getTaskDao().queryForId(id);
	}

	@Test
	public void openedTaskNotificationLoadsTheTaskAndOpensIt() throws Exception {
		int id = taskOnServer();
		// object_type 1 with the id quoted as a string is a tapped task notification.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"object_id\":\"" + id + "\",\"object_type\":1}");
		// Peeking leaves the started intent queued, so getNextStartedActivity below still finds
		// it.
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(TaskProcessActivity.class.getName(), opened.getComponent().getClassName());
		// The id is passed on as a string extra; for example, id 42 arrives as "42".
		assertEquals(id + "", opened.getStringExtra("TaskId"));
		assertEquals("推送来的任务", local(id).Body);
	}

	@Test
	public void receivedTaskNotificationRefreshesTheTaskSilently() throws Exception {
		int id = taskOnServer();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"object_id\":\"" + id + "\",\"object_type\":1}");
		// Only the local row appearing ends this wait. The query's checked exception is rethrown
		// as an AssertionError because the lambda cannot throw it.
		TestSupport.waitFor(() -> {
			try {
				return local(id) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		TestSupport.waitFor(() -> true);
		// A received notification, unlike an opened one, must refresh the data without starting
		// any activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void openedTeamAndEnterpriseNotificationsOpenTheirLists() throws Exception {
		TestSupport.userWithEnterprise("通知企业");
		// object_type 2 leads to the team notification list and 3 to the enterprise list; the
		// object_id is the same in both.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"object_id\":\"1\",\"object_type\":2}");
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(TeamNotificationActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"object_id\":\"1\",\"object_type\":3}");
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(EnterpriseListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedNotificationWithoutNetworkOnlyWarns() throws Exception {
		TestSupport.userWithEnterprise("离线企业");
		// With the network gone, tapping a notification must show the String_network toast and
		// start nothing.
		TestSupport.goOffline();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"object_id\":\"1\",\"object_type\":2}");
		TestSupport.waitFor(() -> true);
		assertEquals(app().getString(R.string.String_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * Scans every broadcast the app has sent for the relay action. On the first match it also
	 * asserts that the message and extras equal what push sent.
	 */
	static boolean relayed() {
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(sent.getAction())) {
				assertEquals("新消息", sent.getStringExtra("message"));
				assertEquals("{\"k\":\"v\"}", sent.getStringExtra("extras"));
				return true;
			}
		}
		return false;
	}

	@Test
	public void customMessageReachesTheHomePageOnlyWhileItIsInFront() throws Exception {
		TestSupport.userWithEnterprise("消息企业");
		// Reset so that the first push arrives while the home page is marked as not in front.
		HomePageActivity.isForeground = false;
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"k\":\"v\"}");
		TestSupport.waitFor(() -> true);
		assertFalse(relayed());

		// Building and setting up the activity is expected to set isForeground and register its
		// receiver.
		Robolectric.buildActivity(HomePageActivity.class).setup();
		assertTrue(HomePageActivity.isForeground);
		// Counted just before the second push, as the baseline for the check below.
		int receivers = shadowOf(app()).getRegisteredReceivers().size();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"k\":\"v\"}");
		TestSupport.waitFor(() -> true);
		assertTrue(relayed());
		// HomePageActivity's receiver took it (it unregisters itself after one message)
		assertEquals(receivers - 1, shadowOf(app()).getRegisteredReceivers().size());
	}
}
