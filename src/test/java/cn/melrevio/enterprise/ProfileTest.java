/*
 * Runs the profile screens end to end under Robolectric: each test sets up a user, often with an
 * enterprise, through TestSupport, opens the hub or a screen from it, drives it by clicking views,
 * dialogs and menu items, and then checks three places. These are the screen's views, the locally
 * stored account read through DataHelper, and the server's copy fetched again with
 * HttpUtil.syncProfile. Screens reached from another are opened with the Intent the earlier screen
 * fired, so each step checks the navigation too. Asynchronous answers are awaited with
 * TestSupport.waitFor rather than read at once.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.dailyAlarm;
import static cn.melrevio.enterprise.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enterprise.activity.AboutMelreVioActivity;
import cn.melrevio.enterprise.activity.ChangeAffirmActivity;
import cn.melrevio.enterprise.activity.ChangePasswordActivity;
import cn.melrevio.enterprise.activity.ChangePhoneNumberActivity;
import cn.melrevio.enterprise.activity.ClauseActivity;
import cn.melrevio.enterprise.activity.CompanyServiceActivity;
import cn.melrevio.enterprise.activity.LoginActivity;
import cn.melrevio.enterprise.activity.NewProfileActivity;
import cn.melrevio.enterprise.activity.ProfileDetailActivity;
import cn.melrevio.enterprise.activity.RemindSettingActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * The profile hub, the profile detail with its edits, the phone/e-mail change with its code, the password change, the
 * remind settings and the about screen, each from the screen before it, against the stand-in server.
 */
@RunWith(AppRunner.class)
public class ProfileTest {

	/**
	 * Shared sign-up password; the password tests rely on it being the current password when they
	 * type the old one.
	 */
	static final String PASSWORD = "pass1234";

	/**
	 * Checks that the fired Intent names the expected screen before building it, so a wrong
	 * navigation fails on the class names instead of opening some other activity.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Built without an Intent and taken through setup, so the hub is created, started and resumed
	 * as if launched directly.
	 */
	static NewProfileActivity hub() {
		return Robolectric.buildActivity(NewProfileActivity.class).setup().get();
	}

	static String string(int id) {
		return context().getString(id);
	}

	/**
	 * The locally stored account, as opposed to HttpUtil.syncProfile, which asks the server; tests
	 * compare both to see that an edit reached each side.
	 */
	static Account me() {
		return DataHelper.get(context()).getAccount();
	}

	/**
	 * Assumes the most recent dialog shown is an AlertDialog; a plain Dialog would fail the cast.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void hubShowsTheAccountAndTheJoinRequestBadge() throws Exception {
		String emailA = TestSupport.signUp("甲用户", PASSWORD);
		// A's account id is read while A is still the signed-in user; signing up the second user
		// switches the session to it.
		int idA = HttpUtil.syncProfile(context()).Data.getAccountId();
		// another user's enterprise asks A to join
		TestSupport.signUp("乙用户", PASSWORD);
		TestSupport.createEnterprise("乙的企业", "10");
		// ErrorCode 0 means the second user's enterprise accepted the request to add A; A then
		// logs back in to see it.
		assertEquals(0, HttpUtil.addMemberRequest(TestSupport.enterpriseId(), idA, context()).ErrorCode);
		TestSupport.logIn(emailA, PASSWORD);

		NewProfileActivity hub = hub();
		assertEquals("甲用户", text(hub, R.id.profile_new_name));
		assertEquals(string(R.string.ProfileDetail_id) + idA, text(hub, R.id.profile_new_id));
		// The badge depends on a server answer, so its visibility is polled rather than read right
		// after setup.
		TestSupport.waitFor(() -> hub.findViewById(R.id.task_processing_context).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hubRowsOpenTheirScreens() throws Exception {
		TestSupport.userWithEnterprise("行企业");
		NewProfileActivity hub = hub();
		assertEquals("行企业", text(hub, R.id.newProfile_enterprisename));
		// the recycle bin's and the statistics' rows are taken in TaskListTest and EnterpriseSettingsTest
		TestSupport.opens(hub, R.id.profile_new_detail, ProfileDetailActivity.class);
	}

	@Test
	public void logOutCancelsTheSessionAndTheDailyNotificationsAndReturnsToLogin() throws Exception {
		TestSupport.userWithEnterprise("退出企业");
		// the main screen arms the daily plan and summary notifications
		Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup();
		// Both daily alarms must exist first; otherwise the later check that log-out removed them
		// would pass trivially.
		TestSupport.waitFor(() -> dailyAlarm(-255) != null && dailyAlarm(-254) != null);
		NewProfileActivity hub = hub();
		hub.findViewById(R.id.profile_new_out).performClick();
		// Log-out only happens after the confirmation dialog's positive button.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(hub).getComponent().getClassName());
		assertTrue(hub.isFinishing());
		assertEquals(0, AccountManager.get(context()).getAccountsByType("cn.melrevio.enterprise.account").length);
		assertNull(DataHelper.get(context()).getAccount());
		// After log-out the stored token is the "无" string rather than being absent, and the
		// enterprise id falls back to "0".
		assertEquals(string(R.string.String_wu), context().getSharedPreferences("AccessToken", 0).getString("accesstoken", null));
		assertEquals("0", context().getSharedPreferences("MyEnterprise", 0).getString("enterpriseId", null));
		TestSupport.waitFor(() -> dailyAlarm(-255) == null && dailyAlarm(-254) == null);
	}

	@Test
	public void aNameWithASpaceIsSavedAsTyped() throws Exception {
		TestSupport.userWithEnterprise("空格企业");
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		detail.findViewById(R.id.profile_fullname_Layout).performClick();
		TestSupport.answerDialog("Li Lei");
		TestSupport.waitFor(() -> text(detail, R.id.profile_fullname_text).equals("Li Lei"));
		assertEquals("Li Lei", HttpUtil.syncProfile(context()).Data.getFullName());
	}

	@Test
	public void detailShowsTheServerProfileAndEditsTheName() throws Exception {
		TestSupport.userWithEnterprise("资料企业");
		// the address is changed on the server only: the screen takes it from there
		assertEquals(0, HttpUtil.changeMyAddress("人民路1号", context()));
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		TestSupport.waitFor(() -> text(detail, R.id.profile_address_text).equals("人民路1号"));
		assertEquals("人民路1号", me().getAddress());

		detail.findViewById(R.id.profile_fullname_Layout).performClick();
		TestSupport.answerDialog("新的名字");
		TestSupport.waitFor(() -> text(detail, R.id.profile_fullname_text).equals("新的名字"));
		assertEquals("新的名字", me().getFullName());
		assertEquals("新的名字", HttpUtil.syncProfile(context()).Data.getFullName());

		// 20 characters or more: the dialog stays open and nothing is sent
		detail.findViewById(R.id.profile_fullname_Layout).performClick();
		TestSupport.answerDialog("一二三四五六七八九十一二三四五六七八九十");
		// The dialog's window still being attached shows the over-long name was refused without
		// closing the dialog.
		assertTrue(dialog().getWindow().getDecorView().isAttachedToWindow());
		// The server still holds the earlier name, so no request went out for the refused one.
		assertEquals("新的名字", HttpUtil.syncProfile(context()).Data.getFullName());
	}

	@Test
	public void syncAnswerWithoutDataKeepsTheShownProfile() throws Exception {
		TestSupport.userWithEnterprise("空资料企业");
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		TestSupport.waitFor(() -> text(detail, R.id.profile_fullname_text).equals("测试用户"));
		Message message = new Message();
		message.what = 10;
		// The answer is parsed from JSON with the app's own Gson so it has exactly the shape a
		// real reply would have.
		message.obj = HttpUtil.gson.fromJson("{\"ErrorCode\":0,\"Data\":null}", HttpUtil.AccountResult.class);
		ProfileDetailActivity.handler.sendMessage(message);
		TestSupport.waitFor(() -> true);
		assertEquals("测试用户", text(detail, R.id.profile_fullname_text));
		// The address stays empty because this fresh account never set one.
		assertEquals("", text(detail, R.id.profile_address_text));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		TestSupport.userWithEnterprise("头像企业");
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		detail.findViewById(R.id.profile_image_Layout).performClick();
		// The second item of the avatar dialog is the one that starts an ACTION_PICK, as the next
		// check requires.
		shadowOf(dialog()).clickOnItem(1);
		Intent pick = TestSupport.nextScreen(detail);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "7")));
		Intent crop = TestSupport.nextScreen(detail);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop app writes its output where the screen asked
		File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The crop output must be the account's own jpg under AvatarUtil.AVATAR_PATH; canonical
		// paths keep the comparison independent of how the path is spelled.
		assertEquals(new File(AvatarUtil.AVATAR_PATH, me().getAccountId() + ".jpg").getCanonicalPath(), output.getCanonicalPath());
		// A real 200x200 JPEG is written there so the upload that follows has a readable file.
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", output);
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> string(R.string.ProfileDetail_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The server reporting an avatar confirms the upload reached it, not only the toast.
		assertNotNull(HttpUtil.syncProfile(context()).Data.getAvatar());
	}

	@Test
	public void newPhoneIsConfirmedWithItsCode() throws Exception {
		TestSupport.userWithEnterprise("手机企业");
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		detail.findViewById(R.id.profile_phone_area).performClick();
		ChangePhoneNumberActivity change = open(ChangePhoneNumberActivity.class, TestSupport.nextScreen(detail));
		String phone = TestSupport.newPhone();
		((EditText) change.findViewById(R.id.change_context_edittext)).setText(phone);
		change.findViewById(R.id.change_button).performClick();
		ActivityController<ChangeAffirmActivity> affirmScreen = Robolectric.buildActivity(ChangeAffirmActivity.class,
				TestSupport.nextScreen(change)).setup();
		ChangeAffirmActivity affirm = affirmScreen.get();
		EditText code = (EditText) affirm.findViewById(R.id.change_affirm_edittext);

		// With the code field still empty the screen answers with a toast before any request.
		affirm.findViewById(R.id.change_affirm_button).performClick();
		assertEquals(string(R.string.changeaffirm_Verification), ShadowToast.getTextOfLatestToast());
		String right = TestSupport.codeFor(phone);
		// Picks a code certain to be wrong: if the right code is 000000 it types 111111, otherwise
		// 000000.
		code.setText(right.equals("000000") ? "111111" : "000000");
		affirm.findViewById(R.id.change_affirm_button).performClick();
		TestSupport.waitFor(() -> string(R.string.changeaffirm_Error).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the confirm screen open for another try.
		assertFalse(affirm.isFinishing());

		code.setText(right);
		affirm.findViewById(R.id.change_affirm_button).performClick();
		TestSupport.waitFor(() -> affirm.isFinishing());
		// Confirming closes both the confirm screen and the change screen behind it.
		assertTrue(change.isFinishing());
		// The detail screen, still alive, shows the new phone without being reopened.
		assertEquals(phone, text(detail, R.id.profile_phone_text));
		assertEquals(phone, me().getPhone());
		assertEquals(phone, HttpUtil.syncProfile(context()).Data.getPhone());
		// The confirm screen is taken through pause, stop and destroy so its teardown also runs.
		affirmScreen.pause().stop().destroy();
	}

	@Test
	public void newEmailIsConfirmedWithItsCode() throws Exception {
		TestSupport.userWithEnterprise("邮箱企业");
		ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		detail.findViewById(R.id.profile_email_area).performClick();
		ChangePhoneNumberActivity change = open(ChangePhoneNumberActivity.class, TestSupport.nextScreen(detail));
		String email = TestSupport.newEmail();
		((EditText) change.findViewById(R.id.change_context_edittext)).setText(email);
		change.findViewById(R.id.change_button).performClick();
		ActivityController<ChangeAffirmActivity> affirmScreen = Robolectric.buildActivity(ChangeAffirmActivity.class,
				TestSupport.nextScreen(change)).setup();
		ChangeAffirmActivity affirm = affirmScreen.get();
		((EditText) affirm.findViewById(R.id.change_affirm_edittext)).setText(TestSupport.codeFor(email));
		affirm.findViewById(R.id.change_affirm_button).performClick();
		TestSupport.waitFor(() -> affirm.isFinishing());
		assertTrue(change.isFinishing());
		assertEquals(email, text(detail, R.id.profile_email_text));
		assertEquals(email, HttpUtil.syncProfile(context()).Data.getEmail());
		affirmScreen.pause().stop().destroy();
	}

	/**
	 * Reaches the password screen from the hub's row, so navigation is checked each time it is
	 * used.
	 */
	static ChangePasswordActivity passwordScreen() {
		NewProfileActivity hub = hub();
		hub.findViewById(R.id.profile_new_chagePassword).performClick();
		return open(ChangePasswordActivity.class, TestSupport.nextScreen(hub));
	}

	/**
	 * Fills all three fields and submits through the action-bar menu item, not a button.
	 */
	static void changePassword(ChangePasswordActivity screen, String old, String now, String again) {
		((EditText) screen.findViewById(R.id.old_password)).setText(old);
		((EditText) screen.findViewById(R.id.new_password)).setText(now);
		((EditText) screen.findViewById(R.id.verify_new_password)).setText(again);
		shadowOf(screen).clickMenuItem(R.id.action_change);
	}

	@Test
	public void passwordChangeLogsOutAndTheNewPasswordLogsIn() throws Exception {
		String email = TestSupport.userWithEnterprise("密码企业");
		ChangePasswordActivity screen = passwordScreen();
		changePassword(screen, PASSWORD, "newpass1", "newpass1");
		// A successful change sends the user to the login screen and removes the system account.
		assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
		assertEquals(0, AccountManager.get(context()).getAccountsByType("cn.melrevio.enterprise.account").length);
		Intent next = TestSupport.logIn(email, "newpass1");
		// Logging in with the new password leads past the login screen.
		assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void passwordChangeRules() throws Exception {
		TestSupport.userWithEnterprise("规则企业");
		ChangePasswordActivity screen = passwordScreen();
		// A three-character password is refused locally with a toast.
		changePassword(screen, PASSWORD, "abc", "abc");
		assertEquals(string(R.string.ChangePasswordc_dayu), ShadowToast.getTextOfLatestToast());
		changePassword(screen, PASSWORD, "newpass1", "newpass2");
		// Mismatched new and repeated passwords are refused locally.
		assertEquals(string(R.string.ChangePasswordc_nosame), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "wrongpass", "newpass1", "newpass1");
		// A wrong old password is only detected by the server, so the toast is awaited.
		TestSupport.waitFor(() -> string(R.string.ChangePassword_nook).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forgotPasswordSendsAResetCode() throws Exception {
		String email = TestSupport.userWithEnterprise("忘记企业");
		ChangePasswordActivity screen = passwordScreen();
		screen.findViewById(R.id.change_password_forget_text).performClick();
		AlertDialog forgot = dialog();
		// The forgot dialog's view is an EditText filled with the account's e-mail.
		EditText address = (EditText) shadowOf(forgot).getView();
		assertEquals(email, address.getText().toString());
		// without '@' the dialog stays and nothing is sent
		address.setText("nobody");
		forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		// A missing '@' marks the field with an error and keeps the dialog open.
		assertNotNull(address.getError());
		assertTrue(forgot.getWindow().getDecorView().isAttachedToWindow());

		address.setText(email);
		forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> string(R.string.Login_eorr_goemail).equals(ShadowToast.getTextOfLatestToast()));
		// The reset succeeds with the code sent to that address, proving the dialog requested one.
		assertEquals(0, HttpUtil.resetPassword(email, "reset123", TestSupport.codeFor(email), context()));
	}

	@Test
	public void remindSettingsAreKeptAndReachTheDailyReminders() throws Exception {
		TestSupport.userWithEnterprise("提醒企业");
		NewProfileActivity hub = hub();
		hub.findViewById(R.id.profile_new_remindsetting_ll).performClick();
		RemindSettingActivity remind = open(RemindSettingActivity.class, TestSupport.nextScreen(hub));
		SharedPreferences setting = context().getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// With no saved setting the plan time shows 9:00.
		assertEquals("9:00", text(remind, R.id.setting_plan_text));

		remind.findViewById(R.id.setting_plan_ll).performClick();
		shadowOf(dialog()).clickOnItem(2);
		// The third item is 8:00; it is saved under setplanText and shown at once.
		assertEquals("8:00", setting.getString("setplanText", null));
		assertEquals("8:00", text(remind, R.id.setting_plan_text));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(dailyAlarm(-255).triggerAtTime);
		// The plan alarm is re-armed for 8 o'clock local time.
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		// "无": no morning reminder any more
		remind.findViewById(R.id.setting_plan_ll).performClick();
		shadowOf(dialog()).clickOnItem(0);
		// The first item stores the "无" string and cancels the plan alarm.
		assertEquals(string(R.string.String_wu), setting.getString("setplanText", null));
		assertNull(dailyAlarm(-255));

		remind.findViewById(R.id.setting_vibration_ll).performClick();
		// One click turns vibration off; the default of true in getBoolean shows the key was
		// actually written as false.
		assertFalse(setting.getBoolean("setalertshake", true));

		remind.findViewById(R.id.setting_bell_ll).performClick();
		Intent picker = TestSupport.nextScreen(remind);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri bell = Uri.parse("content://media/internal/audio/media/12");
		shadowOf(remind).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
		// The picked ringtone URI is stored as text under setalertringtone.
		assertEquals(bell.toString(), setting.getString("setalertringtone", null));

		// the morning reminder fires with the chosen sound and without vibration
		context().sendBroadcast(new Intent(context(), MelreVioReceiver.class).setAction("com.rajasoft.melrevio.action.SetAlarm")
				.putExtra("alarm_id", -255).putExtra("alarm_content", string(R.string.MelreVioReceiver_shangwu3)));
		TestSupport.waitFor(() -> true);
		Notification plan = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-255);
		// The notification uses the chosen sound and, with vibration off, has no vibrate pattern.
		assertEquals(bell, plan.sound);
		assertNull(plan.vibrate);
	}

	@Test
	public void aboutShowsTheVersionAndOpensServiceAndAgreement() throws Exception {
		TestSupport.userWithEnterprise("关于企业");
		NewProfileActivity hub = hub();
		hub.findViewById(R.id.profile_new_aboutTask_ll).performClick();
		AboutMelreVioActivity about = open(AboutMelreVioActivity.class, TestSupport.nextScreen(hub));
		// The version line is the AboutTask_code prefix followed by 1.0.
		assertEquals(string(R.string.AboutTask_code) + "1.0", text(about, R.id.about_version_code));
		// the server offers the version this build has
		about.findViewById(R.id.update_bt).performClick();
		// When the server offers the version this build already has, the update text shows the
		// AboutTask string.
		TestSupport.waitFor(() -> text(about, R.id.update_text).equals(string(R.string.AboutTask)));

		// The service and agreement rows each open their own screen.
		TestSupport.opens(about, R.id.service_about, CompanyServiceActivity.class);
		TestSupport.opens(about, R.id.agreement_about, ClauseActivity.class);
	}
}
