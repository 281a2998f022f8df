package cn.melrevio.enterprise;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.LoginActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * What the tests share: waiting for the app's background threads, the codes that the stand-in's gateway logs, users
 * signed up, logged in and joined to an enterprise through the app, and the taps and looks at screens that several
 * tests make.
 */
public final class TestSupport {

	private static int users;
	private static int phones;

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the app's threads post to the main looper until the condition holds (15 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The screen that the activity started last, waiting for it. */
	public static Intent nextScreen(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next started activity of that class, waiting for it. */
	public static Intent started(Activity activity, Class<?> screen) {
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
				shadowOf(activity).getNextStartedActivity();
			}
			return next != null && next.getComponent().getClassName().equals(screen.getName());
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the view and returns the screen that it starts, which must be of that class. */
	public static Intent opens(Activity activity, int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		Intent next = nextScreen(activity);
		Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The last verification code that the stand-in's gateway wrote to its log for this address. */
	public static String codeFor(String address) throws Exception {
		String code = null;
		List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] parts = line.split(" ");
			if (parts.length >= 3 && parts[0].equals("CODE") && parts[1].equals(address)) {
				code = parts[2];
			}
		}
		Assert.assertNotNull("no code logged for " + address, code);
		return code;
	}

	/** A new e-mail address for a test user. */
	public static String newEmail() {
		return "user" + System.nanoTime() + "_" + (++users) + "@test.cn";
	}

	/** A new mobile number for a test user. */
	public static String newPhone() {
		return "13" + String.format("%09d", (System.nanoTime() / 1000 + ++phones) % 1000000000L);
	}

	/** Signs a new user up at the stand-in through the app's HttpUtil calls; returns the e-mail. */
	public static String signUp(String fullname, String password) throws Exception {
		String email = newEmail();
		Assert.assertEquals(0, HttpUtil.getEmailTicketcode(email, context()));
		Assert.assertNotNull(HttpUtil.setSignup(email, "", fullname, codeFor(email), password, context()));
		return email;
	}

	/** Signs a new user up by mobile number, as signUp does; returns the number. */
	public static String signUpByPhone(String fullname, String password) throws Exception {
		String phone = newPhone();
		Assert.assertEquals(0, HttpUtil.getPhoneTicketcode(phone, context()));
		Assert.assertNotNull(HttpUtil.setSignup("", phone, fullname, codeFor(phone), password, context()));
		return phone;
	}

	/** Enters the account and password on a new login screen and presses login. */
	public static LoginActivity loginWith(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Address)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}

	/** Logs in through LoginActivity as a user does; returns the screen that it opens. */
	public static Intent logIn(String account, String password) {
		return nextScreen(loginWith(account, password));
	}

	/** A new user, logged in, working in a new enterprise of its own (10 seats); returns the e-mail. */
	public static String userWithEnterprise(String enterpriseName) throws Exception {
		return userWithEnterprise(enterpriseName, "10");
	}

	public static String userWithEnterprise(String enterpriseName, String seats) throws Exception {
		String email = signUp("测试用户", "pass1234");
		logIn(email, "pass1234");
		createEnterprise(enterpriseName, seats);
		return email;
	}

	/** The logged-in user creates an enterprise through HttpUtil; it becomes the current one. */
	public static void createEnterprise(String name, String seats) {
		Assert.assertEquals(0, HttpUtil.createEnterprise(name, seats, "", "1", "1", "101", "", "", "", "", "", context()));
	}

	/** The phone passes to another user: no device account and no current enterprise of the one before. */
	public static void handOver() {
		AccountManager accounts = AccountManager.get(context());
		for (android.accounts.Account a : accounts.getAccountsByType("cn.melrevio.enterprise.account")) {
			accounts.removeAccountExplicitly(a);
		}
		context().getSharedPreferences("MyEnterprise", 0).edit().clear().commit();
	}

	/** The enterprise that the "MyEnterprise" preferences hold as current. */
	public static int enterpriseId() {
		return Integer.parseInt(context().getSharedPreferences("MyEnterprise", 0).getString("enterpriseId", "0"));
	}

	public static String token() {
		return context().getSharedPreferences("AccessToken", Context.MODE_PRIVATE).getString("accesstoken", "");
	}

	public static void useToken(String token) {
		context().getSharedPreferences("AccessToken", Context.MODE_PRIVATE).edit().putString("accesstoken", token)
				.commit();
	}

	/** A new user who asks to join the enterprise; the admin's session is kept. */
	public static Account applicant(String name, int eid) throws Exception {
		String admin = token();
		String email = signUp(name, "pass1234");
		Assert.assertEquals(0, HttpUtil.JoinTeam(eid, context()).ErrorCode);
		useToken(admin);
		return HttpUtil.getUsersList(context(), eid + "", email);
	}

	/** A new user whose application the admin has accepted. */
	public static Account member(String name, int eid) throws Exception {
		return accept(applicant(name, eid), eid);
	}

	public static Account accept(Account applicant, int eid) {
		for (EnterpriseApply apply : HttpUtil.getNewMemberCountsList(context(), eid + "")) {
			if (apply.ApplyerId == applicant.getAccountId()) {
				Assert.assertEquals(0, HttpUtil.acceptJoin(apply.ApplyId, context()).ErrorCode);
			}
		}
		return applicant;
	}

	/** A new member of the current enterprise as the task pickers hand him on: "id:name". */
	public static String actor(String name) throws Exception {
		return member(name, enterpriseId()).getAccountId() + ":" + name;
	}

	/** A task of the signed-in user in the working enterprise, created at the stand-in; null start = now. */
	public static Task create(String body, Date start, Date end, double priority) {
		return create(body, start, end, priority, null, null);
	}

	public static Task create(String body, Date start, Date end, double priority, Double lat, Double lng) {
		Task task = new Task();
		task.Body = body;
		task.StartTime = start;
		task.EndTime = end;
		task.Priority = priority;
		task.LocationLat = lat;
		task.LocationLng = lng;
		HttpUtil.CodeTask created = HttpUtil.CreateTeamTask(context(), task);
		Assert.assertEquals(0, created.ErrorCode);
		return created.Data;
	}

	/** The member list of a picker, once it has been filled from the server. */
	public static ListView members(Activity picker) {
		ListView list = (ListView) picker.findViewById(R.id.task_create_actor_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the row of a member ("id:name") in a picker. */
	public static void tap(Activity picker, String member) {
		ListView list = members(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			EnterpriseMember m = (EnterpriseMember) list.getAdapter().getItem(i);
			if ((m.AccountId + ":" + m.FullName).equals(member)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + member);
	}

	/** Picks a row of the reminder editor's list dialog (reminder type, rate). */
	public static void pick(int row) {
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listCity);
		list.performItemClick(null, row, row);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first view of that type in the tree, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Types into the latest dialog's field and presses OK. */
	public static void answerDialog(String value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the screen out at 480x800. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Every network of the device goes down; returns them as they were. */
	public static NetworkInfo[] goOffline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] online = cm.getAllNetworkInfo();
		for (NetworkInfo info : online) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		return online;
	}

	private static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarm armed for a task (its RowId travels as task_id), or null. */
	public static ScheduledAlarm taskAlarm(Task task) {
		for (ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (MelreVioReceiver.ACTION_ALARM.equals(intent.getAction())
					&& ("" + task.RowId).equals(intent.getStringExtra("task_id"))
					&& intent.getStringExtra("isshaohou") == null) {
				return alarm;
			}
		}
		return null;
	}

	/** The armed daily notification with that id (-255 morning plan, -254 evening summary), or null. */
	public static ScheduledAlarm dailyAlarm(int id) {
		for (ScheduledAlarm alarm : alarms()) {
			if (MelreVioReceiver.ACTION_SET_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
					&& shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}

	/** A content provider of the device that a test stands up: it answers nothing but what the test overrides. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
