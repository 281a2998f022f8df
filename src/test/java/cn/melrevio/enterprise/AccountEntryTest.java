/*
 * Drives the app's entry screens under Robolectric and checks where each one leads: the guide
 * pager and welcome, login checks and routing, the saved-name drop-down, signup by email or phone,
 * password reset, the home router, and the account authenticator with boot-time sync. Each test
 * builds activities with Robolectric, fills their views, clicks, and reads the started Intent
 * through nextScreen or the activity's shadow. Server calls run off the main thread, so results
 * are awaited by polling toasts, dialogs or button state with waitFor. Codes come from the server
 * through codeFor, and fresh addresses come from newEmail and newPhone. State carried between
 * steps lives in SharedPreferences, AccountManager, the account.obj file and the server.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.codeFor;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.createEnterprise;
import static cn.melrevio.enterprise.TestSupport.find;
import static cn.melrevio.enterprise.TestSupport.layout;
import static cn.melrevio.enterprise.TestSupport.logIn;
import static cn.melrevio.enterprise.TestSupport.loginWith;
import static cn.melrevio.enterprise.TestSupport.newEmail;
import static cn.melrevio.enterprise.TestSupport.newPhone;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.opens;
import static cn.melrevio.enterprise.TestSupport.signUp;
import static cn.melrevio.enterprise.TestSupport.signUpByPhone;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import cn.melrevio.enterprise.activity.ClauseActivity;
import cn.melrevio.enterprise.activity.EnterpriseListCreateActivity;
import cn.melrevio.enterprise.activity.ForgetpasswordActivity;
import cn.melrevio.enterprise.activity.HomePageActivity;
import cn.melrevio.enterprise.activity.LoginActivity;
import cn.melrevio.enterprise.activity.SignupActivity;
import cn.melrevio.enterprise.activity.StartLoginActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * The guide and welcome screen, login, signup, password reset, the home router and the account
 * authenticator, from the app's screens against the stand-in server.
 */
@RunWith(AppRunner.class)
public class AccountEntryTest {

	/**
	 * Account type used to query AccountManager and compared with the authenticator XML's
	 * android:accountType, so both must change together.
	 */
	private static final String TYPE = "cn.melrevio.enterprise.account";

	/**
	 * The signup screens share their code countdown in statics; an earlier test's countdown stops only once the
	 * looper it posted to runs again, so each test starts with them as a new process does.
	 */
	@Before
	public void newProcessCountdown() throws Exception {
		// getDeclaredField throws NoSuchFieldException if either field is renamed, which fails
		// every test in this class before it starts.
		Field count = SignupActivity.class.getDeclaredField("myI");
		Field running = SignupActivity.class.getDeclaredField("mybl");
		count.setAccessible(true);
		running.setAccessible(true);
		// Both fields are static, so the receiver passed to setInt and setBoolean is null; myI
		// becomes 120 and mybl true before every test.
		count.setInt(null, 120);
		running.setBoolean(null, true);
	}

	// ---------------------------------------------------------------- start

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensLogin() {
		// setup() runs create, start and resume, so the pager, its adapter and the dot row exist
		// when they are read.
		StartLoginActivity start = Robolectric.buildActivity(StartLoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.welcome_suning_viewpager);
		LinearLayout dots = (LinearLayout) start.findViewById(R.id.ll);
		// Three guide pages, matching the three dots that assertDot walks.
		assertEquals(3, pager.getAdapter().getCount());
		assertDot(dots, 0);

		// Pages are numbered from 0, so 2 is the last of the three; the dot row follows the page
		// change at once.
		pager.setCurrentItem(2);
		assertDot(dots, 2);
		layout(start);
		// The button is searched inside the pager's view tree, which exists only after the layout
		// call above.
		Button go = find(pager, Button.class);
		assertNotNull("the last page's button", go);
		go.performClick();

		assertEquals(LoginActivity.class.getName(), nextScreen(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
		// The default passed to getBoolean is true, so the assertion fails if the click never
		// stored the key as false.
		assertFalse(start.getSharedPreferences("welcomeState", Context.MODE_PRIVATE).getBoolean("flag", true));
	}

	@Test
	public void laterLaunchesShowWelcomeOnceThenRouteByAccount() throws Exception {
		// commit() writes synchronously, so the flag is false before the activity reads it in
		// onCreate.
		context().getSharedPreferences("welcomeState", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
		MelreVioApplication.isRuningProcess = 0;
		StartLoginActivity welcome = Robolectric.buildActivity(StartLoginActivity.class).setup().get();
		// No guide pager means the welcome layout was inflated instead.
		assertNull(welcome.findViewById(R.id.welcome_suning_viewpager));
		// Nothing is started during setup; the login screen shows up only through nextScreen
		// afterwards.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());

		// a stored account and the same process: no welcome, home at once
		logIn(signUp("回访用户", "pass1234"), "pass1234");
		StartLoginActivity again = Robolectric.buildActivity(StartLoginActivity.class).setup().get();
		// Here the home screen is already queued when setup returns, so the shadow is read
		// directly, without nextScreen.
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
	}

	// ---------------------------------------------------------------- login

	@Test
	public void loginStoresSessionAndRoutesByEnterprise() throws Exception {
		String email = signUp("登录用户", "pass1234");
		// With no enterprise yet, login routes to the enterprise list and create screen.
		Intent next = logIn(email, "pass1234");
		assertEquals(EnterpriseListCreateActivity.class.getName(), next.getComponent().getClassName());
		// The token is stored under accesstoken in the AccessToken preferences; the "" default
		// makes a missing key fail the check.
		assertFalse(context().getSharedPreferences("AccessToken", Context.MODE_PRIVATE).getString("accesstoken", "")
				.isEmpty());
		android.accounts.Account[] device = AccountManager.get(context()).getAccountsByType(TYPE);
		assertEquals(1, device.length);
		// The device account's name is the numeric account id; it is parsed and looked up in the
		// local DAO, and a non-numeric name throws NumberFormatException.
		assertEquals(email, DataHelper.get(context()).getAccountDao()
				.queryForId(Integer.parseInt(device[0].name)).getEmail());
		// A successful login adds the address to the list serialised in account.obj.
		assertTrue(savedNames().contains(email));

		// once the user works in an enterprise, login goes home and keeps the enterprise
		createEnterprise("登录测试企业", "10");
		// Logging in a second time after createEnterprise takes the other branch of the routing.
		next = logIn(email, "pass1234");
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录测试企业", context().getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE)
				.getString("enterpriseName", null));
	}

	@Test
	public void wrongPasswordShowsItsDialog() throws Exception {
		String email = signUp("密码错误", "pass1234");
		// The wrong password still passes the local checks, so a request is sent and its answer
		// comes back as a dialog.
		LoginActivity login = loginWith(email, "wrong999");
		waitForDialog(R.string.Login_eorr);
		assertNull(shadowOf(login).peekNextStartedActivity());
		// A refused login leaves no device account behind.
		assertEquals(0, AccountManager.get(context()).getAccountsByType(TYPE).length);
	}

	@Test
	public void loginFieldsAreCheckedBeforeAnyRequest() {
		// Each case checks one local rule, and its toast appears without a request: an empty
		// account, a value that is neither an email nor a phone number, an empty password, a
		// 3-character password and a 21-character password.
		assertLoginToast("", "pass1234", R.string.Signup_email);
		assertLoginToast("不是邮箱", "pass1234", R.string.Signup_email_eorr);
		assertLoginToast("a@b.cn", "", R.string.Signup_password);
		// A phone number is accepted as the account, since the toast that follows is about the
		// password.
		assertLoginToast("13800138000", "123", R.string.Signup_password_eorr1);
		assertLoginToast("a@b.cn", "123456789012345678901", R.string.Signup_password_eorr2);
	}

	@Test
	public void savedNamesDropDownFillsTheField() throws Exception {
		// none saved yet: no drop-down
		LoginActivity none = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With account.obj not yet written, the drop-down arrow is hidden and the field starts
		// empty.
		assertEquals(View.GONE, none.findViewById(R.id.show).getVisibility());
		assertEquals("", ((EditText) none.findViewById(R.id.Address)).getText().toString());
		String first = signUp("名单一", "pass1234");
		String second = signUp("名单二", "pass1234");
		logIn(first, "pass1234");
		logIn(second, "pass1234");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.Address);
		// The field is filled with the name of the latest login.
		assertEquals(second, name.getText().toString());
		View show = login.findViewById(R.id.show);
		assertEquals(View.VISIBLE, show.getVisibility());
		show.performClick();
		// The popup is taken from the application shadow, which records the last PopupWindow
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		// Two logins with different addresses give two entries.
		assertEquals(2, list.getAdapter().getCount());
		// The row view is built through the adapter so that the click carries a real view;
		// position 0 holds the first login, so the saved list keeps login order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(first, name.getText().toString());
		// Picking an entry closes the popup as well as filling the field.
		assertFalse(popup.isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the key-down event is dispatched; that is enough to raise the confirmation dialog.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.Login_out), shadowOf(dialog).getMessage().toString());
		// 取消 keeps the app (确定 ends the process)
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dismissal posted by the button click before the dialog's
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(login.isFinishing());
	}

	// ---------------------------------------------------------------- signup

	@Test
	public void signupByEmailWithItsCode() throws Exception {
		SignupActivity signup = openSignup();
		// The switch changes the field's hint to the email wording, so the code is requested for
		// an email address.
		signup.findViewById(R.id.Switch_text).performClick();
		assertEquals(signup.getString(R.string.Signup_text_email),
				((EditText) signup.findViewById(R.id.text_email)).getHint().toString());
		String email = newEmail();
		requestCode(signup, email);
		// codeFor reads the code the server issued for this address; signup is then submitted with
		// it.
		Intent next = submitSignup(signup, "邮箱注册", codeFor(email), "pass1234");

		assertEquals(EnterpriseListCreateActivity.class.getName(), next.getComponent().getClassName());
		// Signup also logs in: exactly one device account exists afterwards.
		assertEquals(1, AccountManager.get(context()).getAccountsByType(TYPE).length);
		assertEquals(email, DataHelper.get(context()).getAccount().getEmail());
		assertTrue(savedNames().contains(email));
	}

	@Test
	public void signupByPhoneWithItsCode() throws Exception {
		SignupActivity signup = openSignup();
		String phone = newPhone();
		requestCode(signup, phone);
		Intent next = submitSignup(signup, "手机注册", codeFor(phone), "pass1234");
		assertEquals(EnterpriseListCreateActivity.class.getName(), next.getComponent().getClassName());
		// A phone signup stores the number as the account's phone field.
		assertEquals(phone, DataHelper.get(context()).getAccount().getPhone());
	}

	@Test
	public void signupWrongOrExpiredCodeShowsItsMessage() throws Exception {
		SignupActivity signup = openSignup();
		String phone = newPhone();
		requestCode(signup, phone);
		String code = codeFor(phone);
		// The wrong code is chosen so it can never equal the real one: if the server issued
		// 000000, 111111 is sent, otherwise 000000.
		String wrong = code.equals("000000") ? "111111" : "000000";

		// Both wrong submissions use the same screen, one after the other, so the toast is reset
		// by submitSignup before each one.
		submitSignup(signup, "验证码", wrong, "pass1234", R.string.Signup_nocode);
		// Once the code has expired, the correct code is refused with a different message than the
		// wrong code.
		expireCode(phone);
		submitSignup(signup, "验证码", code, "pass1234", R.string.Signup_nocode2);
		assertEquals(0, AccountManager.get(context()).getAccountsByType(TYPE).length);
		// The screen stays open after both failures so that the user can retry.
		assertFalse(signup.isFinishing());
	}

	@Test
	public void signupChecksItsFieldsAndTakenPhone() throws Exception {
		SignupActivity signup = openSignup();
		// With the address field empty, the send button shows its toast at once, without waiting.
		signup.findViewById(R.id.ticketcode_btn).performClick();
		assertEquals(signup.getString(R.string.Signup_email1), ShadowToast.getTextOfLatestToast());
		// The submissions show the order of the checks: an empty name, then a 21-character name,
		// then an empty address (still unset here), then a 5-character password once a phone
		// number is entered.
		submitSignup(signup, "", "123456", "pass1234", R.string.Signup_fullname);
		submitSignup(signup, "一二三四五六七八九十一二三四五六七八九十一", "123456", "pass1234", R.string.Signup_fullname_eorr1);
		submitSignup(signup, "姓名", "123456", "pass1234", R.string.Signup_email);
		((EditText) signup.findViewById(R.id.text_email)).setText("13800000000");
		submitSignup(signup, "姓名", "123456", "12345", R.string.Signup_password_eorr1);

		// a phone that already has an account gets no code
		String phone = signUpByPhone("先注册", "pass1234");
		((EditText) signup.findViewById(R.id.text_email)).setText(phone);
		Button send = (Button) signup.findViewById(R.id.ticketcode_btn);
		send.performClick();
		waitForToast(R.string.Signup_nosignup_phone);
		// The button stays enabled after the refusal, so no countdown started.
		assertTrue(send.isEnabled());
	}

	@Test
	public void agreementLinkOpensTheClausePage() {
		SignupActivity signup = openSignup();
		Intent clause = opens(signup, R.id.user_agreement_text, ClauseActivity.class);
		ClauseActivity page = Robolectric.buildActivity(ClauseActivity.class, clause).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The clause page's WebView loads HttpUtil.GET_TASK_PLUS_URL, read back through the
		// shadow's last loaded URL.
		assertEquals(HttpUtil.GET_TASK_PLUS_URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(page.getString(R.string.ClauseActivity_title), page.getActionBar().getTitle().toString());
	}

	// ---------------------------------------------------------------- forgot password

	@Test
	public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
		String email = signUp("忘记密码", "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// opens clicks the view and expects the password-reset screen as the next activity.
		Intent intent = opens(login, R.id.forgetpassword, ForgetpasswordActivity.class);
		ActivityController<ForgetpasswordActivity> screen = Robolectric.buildActivity(ForgetpasswordActivity.class,
				intent).setup();
		ForgetpasswordActivity forget = screen.get();
		EditText channel = (EditText) forget.findViewById(R.id.change_context_edittext);
		Button send = (Button) forget.findViewById(R.id.change_button);

		// Each click with bad input shows its toast synchronously, so the latest toast is read
		// without waiting.
		send.performClick();
		assertEquals(forget.getString(R.string.Signup_email), ShadowToast.getTextOfLatestToast());
		channel.setText("不是地址");
		send.performClick();
		assertEquals(forget.getString(R.string.Signup_email_eorr), ShadowToast.getTextOfLatestToast());

		channel.setText(email);
		send.performClick();
		// The button disables only after the server accepts the request; then its text carries the
		// countdown suffix.
		waitFor(() -> !send.isEnabled());
		assertTrue(send.getText().toString().endsWith(forget.getString(R.string.changeaffirm_time_send)));
		((EditText) forget.findViewById(R.id.change_affirm_edittext)).setText(codeFor(email));
		((EditText) forget.findViewById(R.id.new_password)).setText("newpass1");
		forget.findViewById(R.id.change_affirm_button).performClick();
		// Finishing the screen is the only sign that the reset succeeded.
		waitFor(forget::isFinishing);
		// the system destroys the finished screen, which stops its countdown
		screen.pause().stop().destroy();

		// The new password logs in; with no enterprise the route is the enterprise list.
		assertEquals(EnterpriseListCreateActivity.class.getName(),
				logIn(email, "newpass1").getComponent().getClassName());
	}

	// ---------------------------------------------------------------- home

	@Test
	public void homePageRoutesAndSetsPushAlias() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// With no stored account, home sends the user back to the start screen.
		assertEquals(StartLoginActivity.class.getName(), nextScreen(home).getComponent().getClassName());

		String email = signUp("主页用户", "pass1234");
		logIn(email, "pass1234");
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// A logged-in user without an enterprise goes to the enterprise list.
		assertEquals(EnterpriseListCreateActivity.class.getName(), nextScreen(home).getComponent().getClassName());

		createEnterprise("主页测试企业", "10");
		// Logging in again after createEnterprise stores the enterprise, so home now routes to
		// task processing and finishes itself.
		logIn(email, "pass1234");
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertEquals(TaskReceivedProcessingActivity.class.getName(), nextScreen(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		String accountId = AccountManager.get(context()).getAccountsByType(TYPE)[0].name;
		// The push alias is set asynchronously to the device account's name, the account id, and
		// is polled in the push library's preferences.
		waitFor(() -> accountId.equals(
				context().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).getString("alias", null)));
	}

	// ---------------------------------------------------------------- authenticator

	@Test
	public void authenticatorAddAccountOpensLoginThatAnswersIt() throws Exception {
		Context app = context();
		Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
		// GET_META_DATA is needed, or info.metaData would be null when the XML resource id is read
		// from it.
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo info = found.get(0).serviceInfo;
		XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.accounts.AccountAuthenticator"));
		// Skips the prolog up to the root element, whose attributes carry the account type.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		assertEquals(TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
		Service service = Robolectric.buildService(type, bind).create().get();
		// AbstractAccountAuthenticator's binder methods check that the caller holds
		// ACCOUNT_MANAGER, so the permission is granted before addAccount is called.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		List<Bundle> answers = new ArrayList<>();
		// Collects every result bundle; any error fails the test with the authenticator's message.
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) {
				answers.add(value);
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}
		};
		// asInterface finds the local object behind the same-process binder, so addAccount runs
		// directly and its result is already in answers on the next line.
		IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(response, TYPE, null, null, new Bundle());
		assertEquals(1, answers.size());
		Intent open = answers.get(0).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		// The intent carries the response, so the login screen it opens can answer the same
		// caller.
		assertNotNull(open.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

		// the login screen it opens answers with the new account
		String email = signUp("设备帐号", "pass1234");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		((EditText) login.findViewById(R.id.Address)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("pass1234");
		login.findViewById(R.id.login_bt).performClick();
		// The second answer arrives only after the login request completes, hence the wait.
		waitFor(() -> answers.size() == 2);
		// The answer names the account by its email, while the device account itself is named by
		// its id.
		assertEquals(email, answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(TYPE, answers.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
		assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
	}

	@Test
	public void bootSchedulesHourlySyncForTheAccount() throws Exception {
		logIn(signUp("同步用户", "pass1234"), "pass1234");
		android.accounts.Account account = AccountManager.get(context()).getAccountsByType(TYPE)[0];
		// The receiver is called directly with the boot action, as the system would deliver it.
		new MelreVioReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		for (String authority : new String[] { "com.rajasoft.melrevio.contact", "com.rajasoft.melrevio.task" }) {
			assertTrue(ContentResolver.getSyncAutomatically(account, authority));
			// The period is in seconds: 60 * 60 = 3600, one hour. get(0) throws if no periodic
			// sync was added for the authority.
			assertEquals(60 * 60, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void assertDot(LinearLayout dots, int current) {
		// Exactly one dot, the current one, is disabled; for current 2, dots 0 and 1 are enabled
		// and dot 2 is disabled.
		for (int i = 0; i < 3; i++) {
			assertEquals("dot " + i, i != current, dots.getChildAt(i).isEnabled());
		}
	}

	private static void assertLoginToast(String account, String password, int message) {
		// Clears the previous case's toast, so a stale toast with the same text cannot pass this
		// case.
		ShadowToast.reset();
		LoginActivity login = loginWith(account, password);
		// The toast is read right after loginWith returns, so these checks run before any request
		// is sent.
		assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static List<String> savedNames() throws Exception {
		// Throws FileNotFoundException if no login has written account.obj yet; the cast is
		// unchecked, so a different stored type fails only when an element is used.
		try (ObjectInputStream in = new ObjectInputStream(context().openFileInput("account.obj"))) {
			return (List<String>) in.readObject();
		}
	}

	/** The signup screen as the login screen's register button opens it. */
	private static SignupActivity openSignup() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_bt).performClick();
		// The signup screen is built from the intent the register button started, so it gets the
		// same extras the app passes.
		return Robolectric.buildActivity(SignupActivity.class, nextScreen(login)).setup().get();
	}

	/** Asks for a code as the user does; the button counts down. */
	private static void requestCode(SignupActivity signup, String address) {
		((EditText) signup.findViewById(R.id.text_email)).setText(address);
		Button send = (Button) signup.findViewById(R.id.ticketcode_btn);
		send.performClick();
		String suffix = signup.getString(R.string.changeaffirm_time_send);
		// The suffix appears only once the server has accepted the request and the countdown runs.
		waitFor(() -> send.getText().toString().endsWith(suffix));
		assertFalse(send.isEnabled());
	}

	private static Intent submitSignup(SignupActivity signup, String fullname, String code, String password) {
		fillSignup(signup, fullname, code, password);
		// Returns the screen that signup started, for tests that expect success.
		return nextScreen(signup);
	}

	private static void submitSignup(SignupActivity signup, String fullname, String code, String password,
			int message) {
		// Reset first, so only a toast raised by this submission can match.
		ShadowToast.reset();
		fillSignup(signup, fullname, code, password);
		waitForToast(message);
	}

	private static void fillSignup(SignupActivity signup, String fullname, String code, String password) {
		((EditText) signup.findViewById(R.id.text_fullname)).setText(fullname);
		((EditText) signup.findViewById(R.id.ticketcode_edit)).setText(code);
		((EditText) signup.findViewById(R.id.text_password)).setText(password);
		// Submit is clicked only after all three fields are set, since the screen reads them on
		// click.
		signup.findViewById(R.id.submit).performClick();
	}

	/** The login's progress dialog shows first; then the one with the message. */
	private static void waitForDialog(int message) {
		String text = context().getString(message);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static void waitForToast(int message) {
		String text = context().getString(message);
		// Polls until the latest toast's text equals the resource string; a toast that never comes
		// makes waitFor fail.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the stand-in's live code for the address run out (its tickets live in the runner's class loader). */
	private static void expireCode(String address) throws Exception {
		// The server's classes are loaded by the system class loader, apart from Robolectric's
		// sandbox loader, so they are reached by name through that loader.
		Class<?> accounts = ClassLoader.getSystemClassLoader().loadClass("stubserver.Accounts");
		Field tickets = accounts.getDeclaredField("tickets");
		tickets.setAccessible(true);
		// Tickets are keyed by the lowercased address, so the lookup lowercases it too; a missing
		// key means no code was issued.
		Object ticket = ((Map<?, ?>) tickets.get(null)).get(address.toLowerCase());
		assertNotNull("no live code for " + address, ticket);
		Field expires = ticket.getClass().getDeclaredField("expires");
		expires.setAccessible(true);
		// Setting expires to 1 ms before now makes the server treat the ticket as run out on the
		// next submission.
		expires.setLong(ticket, System.currentTimeMillis() - 1);
	}
}
