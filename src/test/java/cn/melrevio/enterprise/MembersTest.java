/*
 * Drives the member screens through Robolectric: the sorted member list and its badge, accepting
 * and refusing join applications, a member's detail with its edits and links, and inviting people
 * by search, by e-mail and from the phone book. Accounts and applications are made through
 * TestSupport. Where several accounts take part, token and useToken save and switch the session so
 * each call is made by the right person. Results on screen are polled with waitFor, and server
 * state is read back through HttpUtil. The nested Contacts provider feeds the phone book from a
 * static table that a test fills before registering it.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.accept;
import static cn.melrevio.enterprise.TestSupport.answerDialog;
import static cn.melrevio.enterprise.TestSupport.applicant;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.enterpriseId;
import static cn.melrevio.enterprise.TestSupport.member;
import static cn.melrevio.enterprise.TestSupport.newPhone;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.opens;
import static cn.melrevio.enterprise.TestSupport.signUp;
import static cn.melrevio.enterprise.TestSupport.signUpByPhone;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.token;
import static cn.melrevio.enterprise.TestSupport.useToken;
import static cn.melrevio.enterprise.TestSupport.userWithEnterprise;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.activity.ContactSeekDetailActivity;
import cn.melrevio.enterprise.activity.EmailContactActivity;
import cn.melrevio.enterprise.activity.EnterpriseMembersActivity;
import cn.melrevio.enterprise.activity.FrameworkActivity;
import cn.melrevio.enterprise.activity.MemberDetailActivity;
import cn.melrevio.enterprise.activity.NewContactActivity;
import cn.melrevio.enterprise.activity.PerformanceActivity;
import cn.melrevio.enterprise.activity.RankingActivity;
import cn.melrevio.enterprise.activity.TaskCreateActivity;
import cn.melrevio.enterprise.activity.TeamContactCreateActivity;
import cn.melrevio.enterprise.activity.TeamNotificationActivity;
import cn.melrevio.enterprise.adapter.TeamMemberAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * The member list, join applications, a member's detail and inviting people (search, e-mail, phone
 * contacts), from the app's screens against the stand-in server.
 */
@RunWith(AppRunner.class)
public class MembersTest {

	// ---------------------------------------------------------------- the member list

	@Test
	public void memberListIsSortedByPinyinWithBadgeAndLinks() throws Exception {
		// member adds an account that has joined, while applicant only files an application, so 李四
		// is missing from the list but counts toward the badge.
		userWithEnterprise("成员企业");
		int eid = enterpriseId();
		Account zhang = member("张三", eid);
		member("Bob", eid);
		applicant("李四", eid);

		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		ListView list = (ListView) members.findViewById(R.id.team_detail_listview);
		// Three rows are expected: the admin plus the two members.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Bob, 测试用户 (ce), 张三 (zhang): the letters the side bar jumps to
		assertEquals("Bob", row(list, 0).FullName);
		assertEquals("测试用户", row(list, 1).FullName);
		assertEquals("张三", row(list, 2).FullName);
		TeamMemberAdapter adapter = (TeamMemberAdapter) list.getAdapter();
		// getPositionForSection returns the first row under a letter, 2 for 'Z' (张三), and -1 for a
		// letter that no member starts with, such as 'Q'.
		assertEquals(2, adapter.getPositionForSection('Z'));
		assertEquals(-1, adapter.getPositionForSection('Q'));
		TextView badge = (TextView) members.findViewById(R.id.new_count_number);
		// The badge becomes visible once the pending applications are fetched; one application
		// shows "1".
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		opens(members, R.id.new_count_ll, TeamNotificationActivity.class);
		opens(members, R.id.new_Ranking_ll, RankingActivity.class);
		opens(members, R.id.new_framework_ll, FrameworkActivity.class);
		shadowOf(members).clickMenuItem(R.id.action_team_add_member);
		Intent add = nextScreen(members);
		assertEquals(TeamContactCreateActivity.class.getName(), add.getComponent().getClassName());
		// get returns an Object, so eid is boxed and compared with Integer.equals; a String
		// "teamId" would fail this check.
		assertEquals(eid, add.getExtras().get("teamId"));

		// Position 2 is 张三 by the sort above. The detail screen receives both Id and teamId as
		// Strings.
		list.performItemClick(null, 2, 2);
		Intent detail = nextScreen(members);
		assertEquals(NewContactActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(zhang.getAccountId() + "", detail.getStringExtra("Id"));
		assertEquals(eid + "", detail.getStringExtra("teamId"));
	}

	@Test
	public void addingIsRefusedAtMaxEmployees() throws Exception {
		// A size of 1 is filled by the admin alone.
		userWithEnterprise("一人企业", "1");
		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		waitFor(() -> ((ListView) members.findViewById(R.id.team_detail_listview)).getAdapter().getCount() == 1);

		shadowOf(members).clickMenuItem(R.id.action_team_add_member);
		// The refusal toast comes straight from the menu click, and no screen is started.
		assertEquals(context().getString(R.string.TeamDetail_addmembermax), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(members).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- join applications

	@Test
	public void joinApplicationsAreAcceptedAndRefused() throws Exception {
		userWithEnterprise("申请企业");
		int eid = enterpriseId();
		Account wang = applicant("王五", eid);
		Account zhao = applicant("赵六", eid);

		TeamNotificationActivity notes = Robolectric.buildActivity(TeamNotificationActivity.class).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.team_invitation_list);
		// Both applications must be listed before any row is looked up.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Rows are found by name, so the test does not depend on the order of applications.
		View row = applyRow(list, "王五");
		assertEquals(context().getString(R.string.NotificationAdapter_Apply),
				((TextView) row.findViewById(R.id.team_be_invited_team_text)).getText().toString());

		// Accepting removes that row, so the count drops from 2 to 1.
		row.findViewById(R.id.team_be_invited_yes_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(context().getString(R.string.NotificationAdapter_teamaddyes), ShadowToast.getTextOfLatestToast());
		// Refusing the last application empties the list: the placeholder shows and the list is
		// hidden.
		applyRow(list, "赵六").findViewById(R.id.team_be_invited_no_btn).performClick();
		waitFor(() -> notes.findViewById(R.id.no_team_invitation_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// The server's membership is checked as well: the accepted account is in and the refused
		// one is out.
		List<Integer> ids = memberIds(eid);
		assertTrue(ids.contains(wang.getAccountId()));
		assertFalse(ids.contains(zhao.getAccountId()));
		// the member list's badge follows
		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		// Two members are now listed, the admin and 王五, and with no application pending the badge
		// is GONE.
		waitFor(() -> ((ListView) members.findViewById(R.id.team_detail_listview)).getAdapter().getCount() == 2);
		assertEquals(View.GONE, members.findViewById(R.id.new_count_number).getVisibility());
	}

	@Test
	public void answeringAnApplicationSettledElsewhereFailsAndReloads() throws Exception {
		userWithEnterprise("过期申请企业");
		int eid = enterpriseId();
		applicant("孙七", eid);
		TeamNotificationActivity notes = Robolectric.buildActivity(TeamNotificationActivity.class).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.team_invitation_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The application's id is read from the adapter item and refused directly through
		// HttpUtil, so the screen still shows it as pending.
		EnterpriseApply apply = (EnterpriseApply) list.getAdapter().getItem(0);
		assertEquals(0, HttpUtil.refuseJoin(apply.ApplyId, context()).ErrorCode);

		// Accepting the application that was already refused fails with the teamaddno1 toast, and
		// the reloaded list is empty.
		applyRow(list, "孙七").findViewById(R.id.team_be_invited_yes_btn).performClick();
		waitFor(() -> notes.findViewById(R.id.no_team_invitation_ll).getVisibility() == View.VISIBLE);
		assertEquals(context().getString(R.string.NotificationAdapter_teamaddno1), ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- a member's detail

	@Test
	public void memberDetailEditsPositionAndJobNumberAndLinksOn() throws Exception {
		userWithEnterprise("详情企业");
		int eid = enterpriseId();
		Account li = member("李雷", eid);
		// openMember goes through the member list, as a user would.
		NewContactActivity detail = openMember(li.getAccountId());
		TextView position = (TextView) detail.findViewById(R.id.team_profile_Position_text);
		waitFor(() -> "李雷".equals(text(detail, R.id.team_profile_new_name)));

		detail.findViewById(R.id.team_profile_Position_ll).performClick();
		answerDialog("经理");
		waitFor(() -> "经理".equals(position.getText().toString()));
		detail.findViewById(R.id.team_profile_jobnumber_ll).performClick();
		answerDialog("A-007");
		waitFor(() -> "A-007".equals(text(detail, R.id.team_profile_jobnumber_text)));
		// 50 characters or more: nothing is sent
		detail.findViewById(R.id.team_profile_Position_ll).performClick();
		// new char[50] holds fifty '\0' characters, and replacing them gives fifty '长', the
		// smallest length that must be refused.
		answerDialog(new String(new char[50]).replace('\0', '长'));
		// The pause gives any request that was sent time to arrive, so the unchanged values on the
		// server and on the label show that none went out.
		Thread.sleep(300);
		EnterpriseMember server = HttpUtil.getMember(context(), eid, li.getAccountId());
		assertEquals("经理", server.Position);
		assertEquals("A-007", server.JobNumber);
		assertEquals("经理", position.getText().toString());

		// The performance screen receives accountid and teamId as Strings.
		Intent performance = opens(detail, R.id.team_profile_new_performance, PerformanceActivity.class);
		assertEquals(li.getAccountId() + "", performance.getStringExtra("accountid"));
		assertEquals(eid + "", performance.getStringExtra("teamId"));
		// The e-mail row starts a chooser. Its wrapped Intent in EXTRA_INTENT carries the address
		// as the first element of EXTRA_EMAIL.
		detail.findViewById(R.id.team_profile_emial_ll).performClick();
		Intent mail = nextScreen(detail);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals(li.getEmail(),
				((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent task = opens(detail, R.id.profile_new_send, TaskCreateActivity.class);
		// contact_receiver takes the form "<accountId>:<name>", which preselects the member as the
		// task's receiver.
		assertEquals(li.getAccountId() + ":李雷", task.getStringExtra("contact_receiver"));
		assertEquals(eid + "", task.getStringExtra("teamId"));
	}

	@Test
	public void memberWithPhoneIsCalledAndAdminRemovesHim() throws Exception {
		userWithEnterprise("移除企业");
		int eid = enterpriseId();
		// The admin's session is saved first, because signUpByPhone leaves 韩梅梅 signed in, and her
		// JoinTeam request is sent under her session. useToken then brings the admin back.
		String admin = token();
		String phone = signUpByPhone("韩梅梅", "pass1234");
		assertEquals(0, HttpUtil.JoinTeam(eid, context()).ErrorCode);
		useToken(admin);
		// The account is looked up by its phone number, and accept approves its application in the
		// enterprise.
		Account han = accept(HttpUtil.getUsersList(context(), eid + "", phone), eid);

		NewContactActivity detail = openMember(han.getAccountId());
		waitFor(() -> phone.equals(text(detail, R.id.team_profile_phone_text)));
		detail.findViewById(R.id.team_profile_phone_ll).performClick();
		Intent call = nextScreen(detail);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Tapping the phone row dials a tel: URI with the number as stored.
		assertEquals("tel:" + phone, call.getDataString());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.profile_new_out).getVisibility());
		detail.findViewById(R.id.profile_new_out).performClick();
		// The removal needs the positive button of a confirmation dialog, after which the detail
		// screen closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(context().getString(R.string.Contact_deleteok), ShadowToast.getTextOfLatestToast());
		assertFalse(memberIds(eid).contains(han.getAccountId()));
	}

	@Test
	public void ownDetailOffersNoRemovalCallOrMail() throws Exception {
		userWithEnterprise("本人企业");
		// The member opens his own detail: there is no removal button, the e-mail and phone rows
		// are disabled, and sending a task presets no receiver.
		int me = DataHelper.get(context()).getAccount().getAccountId();
		NewContactActivity detail = openMember(me);
		assertEquals(View.GONE, detail.findViewById(R.id.profile_new_out).getVisibility());
		assertFalse(detail.findViewById(R.id.team_profile_emial_ll).isEnabled());
		assertFalse(detail.findViewById(R.id.team_profile_phone_ll).isEnabled());
		detail.findViewById(R.id.profile_new_send).performClick();
		assertNull(nextScreen(detail).getStringExtra("contact_receiver"));
	}

	// ---------------------------------------------------------------- inviting people

	@Test
	public void teamIdHandedOnAsAStringIsRead() throws Exception {
		// the task pickers hand the enterprise on as a String (the member screens as an int, tested below)
		userWithEnterprise("参数企业");
		// "8765" is passed as a String, as the task pickers do.
		TeamContactCreateActivity create = Robolectric.buildActivity(TeamContactCreateActivity.class,
				new Intent(context(), TeamContactCreateActivity.class).putExtra("teamId", "8765")).setup().get();
		create.findViewById(R.id.phone_contacts).performClick();
		// The phone-contacts screen must get an int, 8765. getIntExtra returns the default 0 when
		// the extra is missing or of another type, so a String passed on as it is would fail here.
		assertEquals(8765, nextScreen(create).getIntExtra("teamId", 0));
	}

	@Test
	public void findAPersonAndInviteHim() throws Exception {
		userWithEnterprise("邀请企业");
		int eid = enterpriseId();
		String admin = token();
		String email = signUp("韦小宝", "pass1234");
		useToken(admin);

		TeamContactCreateActivity create = Robolectric
				.buildActivity(TeamContactCreateActivity.class,
						new Intent(context(), TeamContactCreateActivity.class).putExtra("teamId", eid))
				.setup().get();
		ListView list = (ListView) create.findViewById(R.id.contact_seek_listview);
		// An empty keyword gives the guanjian toast at once.
		create.findViewById(R.id.team_findpeople_btn).performClick();
		assertEquals(context().getString(R.string.contactCreate_guanjian), ShadowToast.getTextOfLatestToast());
		// nanoTime makes an address that no account has, so the search answers with the sousuo
		// toast and the list stays hidden.
		search(create, "nobody" + System.nanoTime() + "@test.cn");
		waitFor(() -> context().getString(R.string.contactCreate_sousuo).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getVisibility());

		search(create, email);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("韦小宝", ((TextView) row.findViewById(R.id.list_contact_seek_name)).getText().toString());
		// Clicking the found person opens ContactSeekDetailActivity with teamId as an int and the
		// e-mail in "Email".
		list.performItemClick(row, 0, 0);
		Intent card = nextScreen(create);
		assertEquals(ContactSeekDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(eid, card.getIntExtra("teamId", 0));
		assertEquals(email, card.getStringExtra("Email"));

		ContactSeekDetailActivity seek = Robolectric.buildActivity(ContactSeekDetailActivity.class, card).setup().get();
		assertEquals("韦小宝", text(seek, R.id.profile_fullname_text));
		// A sent invitation hides the button.
		seek.findViewById(R.id.add_contact_seek_btn).performClick();
		waitFor(() -> context().getString(R.string.ContactSeek_sendok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, seek.findViewById(R.id.add_contact_seek_btn).getVisibility());
		// asked a second time: already invited (3003)
		ContactSeekDetailActivity again = Robolectric.buildActivity(ContactSeekDetailActivity.class, card).setup().get();
		again.findViewById(R.id.add_contact_seek_btn).performClick();
		waitFor(() -> context().getString(R.string.ContactSeek_sendno).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.add_contact_seek_btn).getVisibility());
	}

	@Test
	public void invitingIntoAFullEnterpriseIsRefused() throws Exception {
		// A size of 1 is already filled by the admin, so any invitation is over the limit.
		userWithEnterprise("满员企业", "1");
		int eid = enterpriseId();
		String admin = token();
		String email = signUp("多余的人", "pass1234");
		useToken(admin);
		Account other = HttpUtil.getUsersList(context(), eid + "", email);
		// The card Intent is built directly: the id as a String, the enterprise id as an int, and
		// the name.
		Intent card = new Intent(context(), ContactSeekDetailActivity.class).putExtra("Id", other.getAccountId() + "")
				.putExtra("teamId", eid).putExtra("FullName", other.getFullName());

		ContactSeekDetailActivity seek = Robolectric.buildActivity(ContactSeekDetailActivity.class, card).setup().get();
		seek.findViewById(R.id.add_contact_seek_btn).performClick();
		// The invitation is refused with ContactSeek_max, and the button stays visible.
		waitFor(() -> context().getString(R.string.ContactSeek_max).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, seek.findViewById(R.id.add_contact_seek_btn).getVisibility());
	}

	@Test
	public void aMemberFoundOpensHisMemberDetail() throws Exception {
		userWithEnterprise("已是成员企业");
		int eid = enterpriseId();
		Account lin = member("林平之", eid);
		// Opening and awaiting the member list first stores 林平之 locally, which the detail screen
		// needs in order to find him.
		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		waitFor(() -> ((ListView) members.findViewById(R.id.team_detail_listview)).getAdapter().getCount() == 2);

		TeamContactCreateActivity create = Robolectric.buildActivity(TeamContactCreateActivity.class).setup().get();
		ListView list = (ListView) create.findViewById(R.id.contact_seek_listview);
		search(create, lin.getEmail());
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		// Someone who is already a member shows the ContactSeek_add label, and clicking him opens
		// MemberDetailActivity instead of the invitation card.
		assertEquals(context().getString(R.string.ContactSeek_add), ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.list_contact_seek_add)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent next = nextScreen(create);
		assertEquals(MemberDetailActivity.class.getName(), next.getComponent().getClassName());

		MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class, next).setup().get();
		assertEquals("林平之", text(detail, R.id.contact_fullname_text));
		assertEquals(lin.getEmail(), text(detail, R.id.contact_email_text));
	}

	@Test
	public void aMemberNotStoredHereClosesHisDetail() throws Exception {
		userWithEnterprise("无此成员企业");
		// Account 987654 is not in the local store, so the detail screen finishes during setup.
		MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class,
				new Intent(context(), MemberDetailActivity.class).putExtra("Id", "987654")).setup().get();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void inviteByEmailSendsTheMails() throws Exception {
		userWithEnterprise("邮件企业");
		TeamContactCreateActivity create = Robolectric.buildActivity(TeamContactCreateActivity.class).setup().get();
		Intent next = opens(create, R.id.email_contacts, EmailContactActivity.class);

		EmailContactActivity mail = Robolectric.buildActivity(EmailContactActivity.class, next).setup().get();
		LinearLayout rows = (LinearLayout) mail.findViewById(R.id.contact_layout);
		// newEmail gives addresses not used elsewhere, so mailedTo matches only this test's mails.
		String first = TestSupport.newEmail(), second = TestSupport.newEmail();
		// The invalid text shows row 0's error once focus leaves it, and a valid address hides the
		// error again.
		enterEmail(rows, 0, "不是邮箱");
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.contact_email_text).getVisibility());
		enterEmail(rows, 0, first);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.contact_email_text).getVisibility());
		enterEmail(rows, 1, second);
		// Focus is moved off row 1 so that its address is taken, as enterEmail does, before
		// saving.
		emailField(rows, 2).requestFocus();
		shadowOf(mail).clickMenuItem(R.id.action_task_save);
		waitFor(() -> context().getString(R.string.email_contact_text1).equals(ShadowToast.getTextOfLatestToast()));
		// Each invitation mail's log line contains the enterprise's name.
		assertTrue(mailedTo(first).contains("邮件企业"));
		assertTrue(mailedTo(second).contains("邮件企业"));
	}

	@Test
	public void phoneContactsInviteTheRegisteredAndTextTheOthers() throws Exception {
		userWithEnterprise("通讯录企业");
		int eid = enterpriseId();
		String admin = token();
		// stranger is a number with no account. token() is read right after signUpByPhone, so zhou
		// holds 周芷若's session.
		String phone = signUpByPhone("周芷若", "pass1234"), stranger = newPhone();
		String zhou = token();
		useToken(admin);
		// The rows must be set before the provider is registered and the screen queries it. 周芷若's
		// number is stored with a space after its first three digits, yet she is still expected to
		// be recognised as registered.
		Contacts.rows = new String[][] { { "周芷若", phone.substring(0, 3) + " " + phone.substring(3) },
				{ "张无忌", stranger } };
		// Registers Contacts under the "com.android.contacts" authority, where the phone-book
		// query goes.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

		TeamContactCreateActivity create = Robolectric.buildActivity(TeamContactCreateActivity.class).setup().get();
		create.findViewById(R.id.phone_contacts).performClick();
		TeamContactCreateActivity phones = Robolectric.buildActivity(TeamContactCreateActivity.class, nextScreen(create))
				.setup().get();
		ListView list = (ListView) phones.findViewById(R.id.contact_phones_list);
		// Both phone-book entries are listed, and the empty-state text is hidden.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, phones.findViewById(R.id.contact_phones_textview).getVisibility());
		TextView strangerAdd = phoneRowAction(list, "张无忌");
		TextView zhouAdd = phoneRowAction(list, "周芷若");
		// An unregistered number is labelled for registration, and a registered one is labelled
		// for invitation.
		assertEquals(context().getString(R.string.ChangePhoneNumber_Registration), strangerAdd.getText().toString());
		assertEquals(context().getString(R.string.ChangePhoneNumber_Invitationadd), zhouAdd.getText().toString());

		// Inviting shows the ok toast and turns the label into Alreadyadd.
		zhouAdd.performClick();
		waitFor(() -> context().getString(R.string.ChangePhoneNumber_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(context().getString(R.string.ChangePhoneNumber_Alreadyadd), zhouAdd.getText().toString());
		// Under 周芷若's session, the first entry of her application list belongs to this enterprise;
		// the admin's session is then restored.
		useToken(zhou);
		assertEquals(eid, HttpUtil.getEmployeeapplylist(context()).get(0).EnterpriseId.intValue());
		useToken(admin);

		// The unregistered contact gets an SMS Intent to "smsto:<number>" whose body names the
		// enterprise.
		strangerAdd.performClick();
		Intent sms = nextScreen(phones);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + stranger, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("通讯录企业"));
	}

	// ---------------------------------------------------------------- helpers

	/** The phone book that PhoneUtil reads: display name and number rows. */
	public static class Contacts extends TestSupport.Provider {
		/**
		 * The table is static, so it carries over between tests until one replaces it; left empty,
		 * it gives an empty cursor.
		 */
		static String[][] rows = new String[0][];

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the caller asks for, and addRow throws
			// IllegalArgumentException unless the row has exactly that many values. So the
			// projection has to have four columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				// Name and number fill the first two requested columns, and the other two are
				// null.
				cursor.addRow(new Object[] { row[0], row[1], null, null });
			}
			return cursor;
		}
	}

	static List<Integer> memberIds(int eid) {
		// The ids come fresh from the server on every call, so they reflect accepts and removals
		// made just before.
		List<Integer> ids = new ArrayList<Integer>();
		for (EnterpriseMember member : HttpUtil.getEnterpriseMembers(eid + "", context())) {
			ids.add(member.AccountId);
		}
		return ids;
	}

	/** The member's detail as the member list opens it (the list stores the members locally first). */
	static NewContactActivity openMember(int accountId) {
		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		ListView list = (ListView) members.findViewById(R.id.team_detail_listview);
		// The list loads asynchronously, so the helper waits until the account appears, then looks
		// its position up again for the click.
		waitFor(() -> position(list, accountId) >= 0);
		list.performItemClick(null, position(list, accountId), 0);
		return Robolectric.buildActivity(NewContactActivity.class, nextScreen(members)).setup().get();
	}

	private static int position(ListView list, int accountId) {
		// A linear scan over the adapter returns the first row with that account id, or -1 if none
		// has it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).AccountId == accountId) {
				return i;
			}
		}
		return -1;
	}

	static EnterpriseMember row(ListView list, int position) {
		// The cast holds only while the adapter's items are EnterpriseMember.
		return (EnterpriseMember) list.getAdapter().getItem(position);
	}

	static View applyRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row for each index, and the row whose
			// contact text equals the name is returned.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.team_be_invited_contact_text)).getText().toString())) {
				return row;
			}
		}
		// A missing name fails with an AssertionError that names it, instead of returning null.
		throw new AssertionError("no row for " + name);
	}

	private static void search(TeamContactCreateActivity create, String keyword) {
		((EditText) create.findViewById(R.id.team_email_edtext)).setText(keyword);
		create.findViewById(R.id.team_findpeople_btn).performClick();
	}

	private static TextView phoneRowAction(ListView list, String name) {
		// The scan matches rows by the phone-book name and returns that row's action label, which
		// is also what gets clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.list_contact_phone_name)).getText().toString())) {
				return (TextView) row.findViewById(R.id.list_contact_phone_add);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static EditText emailField(LinearLayout rows, int index) {
		// getChildAt returns null for an index past the last row, and the call then throws
		// NullPointerException.
		return (EditText) rows.getChildAt(index).findViewById(R.id.contact_email_edtext);
	}

	/** Types an address into a row, then moves on to the next row as a user does. */
	private static void enterEmail(LinearLayout rows, int index, String address) {
		// The row gets focus before the text is set, and focus moves on afterwards, so validation
		// on leaving the row runs. A row must exist at index + 1.
		EditText field = emailField(rows, index);
		field.requestFocus();
		field.setText(address);
		emailField(rows, index + 1).requestFocus();
	}

	private static String mailedTo(String address) throws Exception {
		// The whole log under target is read on every call, and the first matching line is
		// returned.
		for (String line : Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8)) {
			// The space after the address stops it from matching a longer address that begins with
			// it.
			if (line.startsWith("MAIL " + address + " ")) {
				return line;
			}
		}
		throw new AssertionError("no mail to " + address);
	}
}
