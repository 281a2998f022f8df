/*
 * Drives the app's enterprise screens end to end under Robolectric and checks toasts, list
 * contents and the server's records. Each test sets up accounts and enterprises through
 * TestSupport and HttpUtil, then builds activities with Robolectric.buildActivity and clicks their
 * views. It follows the Intents those screens start with TestSupport.nextScreen or the shadow's
 * for-result queue, and uses TestSupport.waitFor for asynchronous loads. The camera is faked by
 * writing pictures to the output URI a capture intent names, then handing back a result, with
 * MediaScanner answering media-store calls for those files. Several tests log in a second account
 * after TestSupport.handOver.
 */
package cn.melrevio.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.PhoneContact;
import cn.melrevio.enerprise.model.Province;
import cn.melrevio.enterprise.activity.AddEnterpriseActivity;
import cn.melrevio.enterprise.activity.CaptureActivity;
import cn.melrevio.enterprise.activity.CityActivity;
import cn.melrevio.enterprise.activity.CreateEnterpriseActivity;
import cn.melrevio.enterprise.activity.EmployeesActivity;
import cn.melrevio.enterprise.activity.EnterpriseListActivity;
import cn.melrevio.enterprise.activity.EnterpriseListCreateActivity;
import cn.melrevio.enterprise.activity.IndustrylistActivity;
import cn.melrevio.enterprise.activity.IndustrysActivity;
import cn.melrevio.enterprise.activity.ProvinceActivity;
import cn.melrevio.enterprise.activity.TeamAddListActivity;
import cn.melrevio.enterprise.activity.TeamAddListDetailActivity;
import cn.melrevio.enterprise.adapter.CityAdapter;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.PinyinComparatorCity;
import cn.melrevio.enterprise.util.PinyinComparatorEnterpriseMember;
import cn.melrevio.enterprise.util.PinyinComparatorPhone;
import cn.melrevio.enterprise.util.PinyinComparatorProvince;

/**
 * Switching enterprises (with their avatars), answering invitations, searching and applying to join, scanning a
 * QR code and creating an enterprise with its pickers, from the app's screens against the stand-in server.
 */
@RunWith(AppRunner.class)
public class EnterpriseJoinTest {

	/**
	 * Every signUp and logIn here passes this password, including logIn for the account that
	 * userWithEnterprise returns.
	 */
	private static final String PASSWORD = "pass1234";

	/** The device's media provider, asked to scan a camera's output file: the picture stays that file. */
	public static class MediaScanner extends TestSupport.Provider {
		/**
		 * Ignores method and extras and hands back the URI of the file whose path is arg, under
		 * Intent.EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * Runs before each test and registers MediaScanner under MediaStore.AUTHORITY, so calls the
	 * app makes to the media store land in it.
	 */
	@Before
	public void device() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void switchScreenListsMyEnterprisesWithAvatarsAndSwitches() throws Exception {
		TestSupport.userWithEnterprise("甲企业");
		// Kept before the second enterprise is created, because enterpriseId reports the newest
		// one afterwards, as the assertFalse below checks.
		int first = TestSupport.enterpriseId();
		// the first enterprise has an uploaded logo
		writeImage(new File(AvatarUtil.AVATAR_PATH, "teamcreate.jpg"), picture(120, 120), "jpg");
		// The upload reports 0 when it succeeds.
		assertEquals(0, HttpUtil.uploadTeamFile(first + "", TestSupport.context()));
		TestSupport.createEnterprise("乙企业", "10");
		assertFalse(first == TestSupport.enterpriseId());

		// The same "enterprise" extra is passed when the switch screen is opened in the
		// expired-enterprise test.
		Intent intent = new Intent(TestSupport.context(), EnterpriseListActivity.class).putExtra("enterprise", "enterprise");
		EnterpriseListActivity screen = Robolectric.buildActivity(EnterpriseListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.switch_enterprise_list);
		// Waits for exactly the two enterprises this user belongs to.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// AvatarUtil downloads the logo through FILE_URL and keeps it as "enterprise<id>"
		File logo = new File(AvatarUtil.AVATAR_PATH, "enterprise" + first + ".jpg");
		TestSupport.waitFor(logo::isFile);
		assertNotNull(AvatarUtil.getTeamAvatar(screen, "enterprise" + first));

		// The row is looked up by id so that the test does not depend on the order the list shows.
		int row = positionOf(list.getAdapter(), first);
		list.performItemClick(null, row, row);
		// Picking a row finishes the screen; after that the picked enterprise is current.
		TestSupport.waitFor(screen::isFinishing);
		assertEquals(first, TestSupport.enterpriseId());
		for (Enterprise e : HttpUtil.getEnterprises(TestSupport.context())) {
			// EnterpriseId is an Integer, and comparing it with the int first unboxes it. Only the
			// picked enterprise may be working, and every other one must not be.
			assertEquals(e.EnterpriseId == first, e.IsWorking);
		}
	}

	@Test
	public void switchScreenRowsAndTitlesFitTheHeightsItsBlocksAreSizedBy() {
		// Robolectric's font gives every line of text 41 px whatever its size, so the parts of fixed size are
		// measured: a row's picture with its padding and divider within itemH, each block's title within itemH2
		EnterpriseListActivity screen = Robolectric.buildActivity(EnterpriseListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.switch_enterprise_list);
		// Both row layouts carry the same picture id. The top padding, picture height, bottom
		// padding and divider added together must not exceed itemH.
		for (int layout : new int[] { R.layout.item_change_enterprise, R.layout.item_employeeapply }) {
			View row = LayoutInflater.from(screen).inflate(layout, null);
			View picture = row.findViewById(R.id.change_enterprise_imageview);
			assertTrue(row.getPaddingTop() + picture.getLayoutParams().height + row.getPaddingBottom()
					+ list.getDividerHeight() <= EnterpriseListActivity.itemH);
		}
		// The two block ids differ only in letter case. Each block's first child is its title, and
		// its height must equal itemH2 exactly.
		for (int block : new int[] { R.id.switch_enterprise_ll, R.id.switch_Enterprise_ll }) {
			View title = ((ViewGroup) screen.findViewById(block)).getChildAt(0);
			assertEquals(EnterpriseListActivity.itemH2, title.getLayoutParams().height);
		}
	}

	@Test
	public void userWithoutEnterpriseAcceptsAnInvitation() throws Exception {
		String invitee = TestSupport.signUp("受邀用户", PASSWORD);
		int enterprise = invitingEnterprise("邀请方企业");
		invite(enterprise, invitee);
		TestSupport.handOver();

		// An account with no enterprise is sent to the list-or-create screen after logging in.
		Intent next = TestSupport.logIn(invitee, PASSWORD);
		assertEquals(EnterpriseListCreateActivity.class.getName(), next.getComponent().getClassName());
		EnterpriseListCreateActivity screen = Robolectric.buildActivity(EnterpriseListCreateActivity.class, next).setup().get();
		ListView invitations = (ListView) screen.findViewById(R.id.switch_enterprise_add_list);
		View block = screen.findViewById(R.id.switch_Enterprise_ll);
		// Exactly one invitation is expected, from the enterprise invited above.
		TestSupport.waitFor(() -> invitations.getAdapter() != null && invitations.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, block.getVisibility());
		View row = invitations.getAdapter().getView(0, null, invitations);
		// The row text is the inviting enterprise's name followed by "邀请您的加入".
		assertEquals("邀请方企业邀请您的加入", ((TextView) row.findViewById(R.id.change_enterprise_name)).getText().toString());

		row.findViewById(R.id.employeeapply_yes_text).performClick();
		// the answered invitation leaves this screen's list
		TestSupport.waitFor(() -> block.getVisibility() == View.GONE);
		// Once accepted, the list of pending applications comes back as null rather than empty.
		// The account then belongs to the inviting enterprise alone.
		assertNull(HttpUtil.getEmployeeapplylist(TestSupport.context()));
		List<Enterprise> mine = HttpUtil.getEnterprises(TestSupport.context());
		assertEquals(1, mine.size());
		assertEquals(enterprise, mine.get(0).EnterpriseId.intValue());
	}

	@Test
	public void expiredCurrentEnterpriseOfMoreThanFiveSeatsCannotAccept() throws Exception {
		String invitee = TestSupport.userWithEnterprise("受邀方企业");
		int own = TestSupport.enterpriseId();
		int enterprise = invitingEnterprise("邀请方企业");
		invite(enterprise, invitee);
		TestSupport.handOver();
		TestSupport.logIn(invitee, PASSWORD);
		// the invitee's own enterprise (10 seats) has run out
		Enterprise local = DataHelper.get(TestSupport.context()).getEnterpriseDao().queryForId(own);
		// One day, 86400000 ms, before now, so the local record counts as expired.
		local.ExpireDate = new java.util.Date(System.currentTimeMillis() - 86400000L);
		DataHelper.get(TestSupport.context()).getEnterpriseDao().update(local);

		EnterpriseListActivity screen = Robolectric.buildActivity(EnterpriseListActivity.class,
				new Intent(TestSupport.context(), EnterpriseListActivity.class).putExtra("enterprise", "enterprise")).setup().get();
		ListView invitations = (ListView) screen.findViewById(R.id.switch_enterprise_add_list);
		TestSupport.waitFor(() -> invitations.getAdapter() != null && invitations.getAdapter().getCount() == 1);
		invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.employeeapply_yes_text).performClick();
		// The toast is checked straight after the click, without waiting. The invitation then
		// stays pending.
		assertEquals("您当前的企业已过期", ShadowToast.getTextOfLatestToast());
		assertEquals(1, HttpUtil.getEmployeeapplylist(TestSupport.context()).size());

		// with 5 seats the expired enterprise does not stand in the way
		local.MaxEmployees = 5;
		DataHelper.get(TestSupport.context()).getEnterpriseDao().update(local);
		invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.employeeapply_yes_text).performClick();
		View block = screen.findViewById(R.id.switch_Enterprise_ll);
		TestSupport.waitFor(() -> block.getVisibility() == View.GONE);
		// The invitee now belongs to both their own enterprise and the inviting one.
		assertEquals(2, HttpUtil.getEnterprises(TestSupport.context()).size());
	}

	@Test
	public void searchAnEnterpriseAndApplyToJoin() throws Exception {
		int enterprise = invitingEnterprise("星河科技");
		String user = TestSupport.signUp("求职用户", PASSWORD);
		TestSupport.handOver();
		EnterpriseListCreateActivity start = Robolectric.buildActivity(EnterpriseListCreateActivity.class,
				TestSupport.logIn(user, PASSWORD)).setup().get();

		start.findViewById(R.id.switch_enterprise_sousuo).performClick();
		Intent search = TestSupport.nextScreen(start);
		// The search screen is opened with "create" set to 0, and in that mode its second button
		// stays hidden.
		assertEquals(0, search.getIntExtra("create", -1));
		AddEnterpriseActivity add = Robolectric.buildActivity(AddEnterpriseActivity.class, search).setup().get();
		assertEquals(View.GONE, add.findViewById(R.id.add_enterprise_btn2).getVisibility());
		// an empty keyword searches nothing
		add.findViewById(R.id.add_enterprise_btn).performClick();
		// Without a keyword, the screen shows this toast and starts no screen.
		assertEquals(add.getString(R.string.Teamlist_teamidname), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		((EditText) add.findViewById(R.id.searchkey)).setText(" 星河 ");
		add.findViewById(R.id.add_enterprise_btn).performClick();
		Intent results = TestSupport.nextScreen(add);
		// The keyword is trimmed before it is handed on, so " 星河 " becomes "星河".
		assertEquals("星河", results.getStringExtra("SearchTeam"));

		TeamAddListActivity list = Robolectric.buildActivity(TeamAddListActivity.class, results).setup().get();
		ListView teams = (ListView) list.findViewById(R.id.team_invitation_list);
		TestSupport.waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getCount() > 0);
		int row = positionOf(teams.getAdapter(), enterprise);
		View item = teams.getAdapter().getView(row, null, teams);
		Button apply = (Button) item.findViewById(R.id.team_add_team_btn);
		apply.performClick();
		// The button text changes at once. The success toast only follows once the request has
		// finished, hence the wait.
		assertEquals(list.getString(R.string.Teamlist_Alreadyapply), apply.getText().toString());
		TestSupport.waitFor(() -> list.getString(R.string.Teamlist_applyok).equals(ShadowToast.getTextOfLatestToast()));

		// the enterprise card: a second request is refused as already made
		teams.performItemClick(item, row, row);
		Intent card = TestSupport.nextScreen(list);
		assertEquals(enterprise, card.getIntExtra("teamId", 0));
		TeamAddListDetailActivity detail = Robolectric.buildActivity(TeamAddListDetailActivity.class, card).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.team_add_detail_teamname);
		TestSupport.waitFor(() -> "星河科技".equals(name.getText().toString()));
		View join = detail.findViewById(R.id.team_add_detail_btn);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		// The card's join button sends a second request for the same enterprise, which is refused
		// with Teamlist_noapply.
		TestSupport.waitFor(() -> detail.getString(R.string.Teamlist_noapply).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scanningAnEnterpriseQrCodeAppliesWithoutThePasswordAndJoinsWithIt() throws Exception {
		TestSupport.userWithEnterprise("凭密码加入");
		int withPassword = TestSupport.enterpriseId();
		// After a password is set on the first enterprise, scanning its code joins at once. The
		// second enterprise, with no password, asks for approval instead.
		assertEquals(0, HttpUtil.changeEnterprisePassword(withPassword + "", "8866", TestSupport.context()));
		// The code contents come from the server for each enterprise, while this admin is still
		// logged in.
		String open = HttpUtil.getQrcodeContent(TestSupport.context(), withPassword + "");
		TestSupport.createEnterprise("需审批加入", "10");
		int withoutPassword = TestSupport.enterpriseId();
		String ask = HttpUtil.getQrcodeContent(TestSupport.context(), withoutPassword + "");
		// a member scanning his own enterprise's code is told so on the switch screen
		EnterpriseListActivity own = Robolectric.buildActivity(EnterpriseListActivity.class).setup().get();
		scan(own, ask);
		TestSupport.waitFor(() -> "已是需审批加入的成员".equals(ShadowToast.getTextOfLatestToast()));
		// The admin's token is kept so the pending request can be checked as the admin later on.
		String admin = TestSupport.token();
		TestSupport.handOver();

		String user = TestSupport.signUp("扫码用户", PASSWORD);
		Intent next = TestSupport.logIn(user, PASSWORD);
		assertEquals(EnterpriseListCreateActivity.class.getName(), next.getComponent().getClassName());
		EnterpriseListCreateActivity landing = Robolectric.buildActivity(EnterpriseListCreateActivity.class, next)
				.setup().get();
		scan(landing, ask);
		TestSupport.waitFor(() -> "已申请加入需审批加入".equals(ShadowToast.getTextOfLatestToast()));
		// An application alone does not make the user a member: the enterprise list is null and
		// the landing screen stays open.
		assertNull(HttpUtil.getEnterprises(TestSupport.context()));
		assertFalse(landing.isFinishing());
		String applicant = TestSupport.token();
		TestSupport.useToken(admin);
		// Checked as the admin: exactly one new-member request is waiting for the enterprise
		// without a password. The applicant's token is then restored.
		assertEquals(1, HttpUtil.getNewMemberCountsList(TestSupport.context(), withoutPassword + "").size());
		TestSupport.useToken(applicant);

		// Scanning the code of the enterprise with a password joins it straight away and closes
		// the landing screen.
		scan(landing, open);
		TestSupport.waitFor(landing::isFinishing);
		assertEquals("已加入凭密码加入", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) landing.findViewById(R.id.switch_enterprise_list);
		// That enterprise is first in the landing screen's list, first in the server's list and
		// current.
		assertEquals(withPassword, ((Enterprise) list.getAdapter().getItem(0)).EnterpriseId.intValue());
		assertEquals(withPassword, HttpUtil.getEnterprises(TestSupport.context()).get(0).EnterpriseId.intValue());
		assertEquals(withPassword, TestSupport.enterpriseId());
	}

	/** Taps the screen's scan button and takes a photo of the QR code of the text; the scanner hands the text back. */
	private static void scan(Activity screen, String content) throws Exception {
		// the host lists each start twice, for its result and among the started screens: both are taken, so that a
		// later nextScreen does not find these
		screen.findViewById(R.id.switch_enterprise_saosao).performClick();
		// The request is taken from the for-result queue, and the same start is dropped from the
		// started-screens queue.
		IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The capture screen opens the camera for a result as soon as it is set up, and both of
		// its queue entries are taken as well.
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The QR photo goes to the path the camera intent named as its output, as a camera would
		// write it.
		writeImage(new File(output.getPath()), qrPicture(content), "jpg");
		// An empty result intent is enough, since the capture screen reads the picture from the
		// output file.
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The decoded text comes back under "result" and must match the text encoded.
		assertEquals(content, result.getExtras().getString("result"));
		// The result is handed back against the original scan request, so the screen treats it as
		// the answer to its scan.
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void pictureWithoutCodeOrNoPictureReturnsNothing() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 400 by 300 picture made of two colour fields, with no code in it.
		writeImage(new File(output.getPath()), picture(400, 300), "jpg");
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(capture::isFinishing);
		// A picture without a code ends the capture screen with RESULT_CANCELED and the
		// capture_nocode toast.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals(capture.getString(R.string.capture_nocode), ShadowToast.getTextOfLatestToast());

		CaptureActivity cancelled = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		IntentForResult again = shadowOf(cancelled).getNextStartedActivityForResult();
		// When the camera is cancelled with no data, the capture screen finishes at once with
		// RESULT_CANCELED, so no wait is needed.
		shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void createAnEnterpriseWithItsPickersAndLogo() throws Exception {
		String user = TestSupport.signUp("创建者", PASSWORD);
		TestSupport.handOver();
		EnterpriseListCreateActivity start = Robolectric.buildActivity(EnterpriseListCreateActivity.class,
				TestSupport.logIn(user, PASSWORD)).setup().get();
		start.findViewById(R.id.switch_Enterprise_create).performClick();
		ActivityController<CreateEnterpriseActivity> form = Robolectric.buildActivity(CreateEnterpriseActivity.class,
				TestSupport.nextScreen(start)).setup();
		CreateEnterpriseActivity create = form.get();

		// name
		create.findViewById(R.id.profile_fullname_Layout).performClick();
		// Types the name into the dialog the click opened and confirms it.
		TestSupport.answerDialog("云端工作室");
		assertEquals("云端工作室", ((TextView) create.findViewById(R.id.profile_fullname_text)).getText().toString());

		// size
		create.findViewById(R.id.profile_employee_Layout).performClick();
		EmployeesActivity employees = Robolectric.buildActivity(EmployeesActivity.class, TestSupport.nextScreen(create))
				.setup().get();
		ListView sizes = (ListView) employees.findViewById(R.id.industry_list_listview);
		// Position 2 in the size list is what later reads "50人" on the form and 50 as MaxEmployees
		// on the server.
		sizes.performItemClick(null, 2, 2);
		assertTrue(employees.isFinishing());

		// industries: two of the first class
		create.findViewById(R.id.profile_industry_Layout).performClick();
		IndustrylistActivity classes = Robolectric.buildActivity(IndustrylistActivity.class, TestSupport.nextScreen(create))
				.setup().get();
		ListView classList = (ListView) classes.findViewById(R.id.industry_list_listview);
		TestSupport.waitFor(() -> classList.getAdapter() != null && classList.getAdapter().getCount() > 0);
		// Opens the first industry class.
		classList.performItemClick(null, 0, 0);
		ActivityController<IndustrysActivity> industries = Robolectric.buildActivity(IndustrysActivity.class,
				TestSupport.nextScreen(classes)).setup();
		ListView industryList = (ListView) industries.get().findViewById(R.id.industry_list_listview);
		// Rows 0 and 2 of that class are ticked. On the form they read "软件开发,通信", and the server
		// stores two industries.
		industryList.performItemClick(null, 0, 0);
		industryList.performItemClick(null, 2, 2);
		// A freshly drawn row 2 shows the tick, so the choice is kept in the adapter and not only
		// in a recycled view.
		View ticked = industryList.getAdapter().getView(2, null, industryList);
		assertEquals(View.VISIBLE, ticked.findViewById(R.id.industry_isok_image).getVisibility());
		// The industry screen is taken through pause, stop and destroy before the next picker is
		// opened.
		industries.pause().stop().destroy();

		// region: province, then its city
		create.findViewById(R.id.profile_address_Layout).performClick();
		// The region picker is opened for a result.
		IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, pick.intent).setup().get();
		ListView provinceList = (ListView) provinces.findViewById(R.id.province_listview);
		TestSupport.waitFor(() -> provinceList.getAdapter() != null && provinceList.getAdapter().getCount() > 0);
		int beijing = positionOfName(provinceList.getAdapter(), "北京市");
		provinceList.performItemClick(null, beijing, beijing);
		Intent cityIntent = TestSupport.nextScreen(provinces);
		// 北京市 is passed on as province id "1", which is also the ProvinceId the server stores.
		assertEquals("1", cityIntent.getStringExtra("provinceid"));
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, cityIntent).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.province_listview);
		// Waits for exactly the four districts listed in the comment below.
		TestSupport.waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 4);
		// sorted by pinyin: 朝阳区, 东城区, 海淀区, 西城区; the side bar's letter H finds 海淀区
		int haidian = ((CityAdapter) cityList.getAdapter()).getPositionForSection('H');
		assertEquals(2, haidian);
		// No city starts with A, so the adapter answers -1.
		assertEquals(-1, ((CityAdapter) cityList.getAdapter()).getPositionForSection('A'));
		cityList.performItemClick(null, haidian, haidian);
		// Picking a city closes the city screen at once.
		assertTrue(cities.isFinishing());

		// logo from the camera, cropped
		create.findViewById(R.id.enterprise_image).performClick();
		// The first dialog item starts the camera, as the action check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a 640 by 480 PNG where the camera intent asked for its output.
		writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture(640, 480), "png");
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After the photo comes back, the form opens a crop. Its target is read from the "output"
		// extra, and a 200 by 200 JPEG is written there.
		IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeImage(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), picture(200, 200), "jpg");
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// back on the form
		form.pause().stop().restart().start().resume();
		assertEquals("50人", ((TextView) create.findViewById(R.id.profile_employee_text)).getText().toString());
		assertEquals("软件开发,通信", ((TextView) create.findViewById(R.id.profile_industry_text)).getText().toString());
		assertEquals("北京市 海淀区", ((TextView) create.findViewById(R.id.profile_address_text)).getText().toString());

		create.findViewById(R.id.create_Enterprise).performClick();
		TestSupport.waitFor(create::isFinishing);
		// The form finishes after creating the enterprise and shows the teamEdit_imageok toast.
		assertEquals(create.getString(R.string.teamEdit_imageok), ShadowToast.getTextOfLatestToast());
		// The enterprise just made is current, so it is read back from the server by the current
		// id.
		Enterprise made = HttpUtil.getOneTeam(TestSupport.enterpriseId(), TestSupport.context());
		assertEquals("云端工作室", made.Name);
		assertEquals(50, made.MaxEmployees.intValue());
		assertEquals(1, made.ProvinceId.intValue());
		assertEquals(104, made.CityId.intValue());
		assertEquals(2, made.Industrys.size());
		assertNotNull(made.Avatar);
		// The logo is on the server, and AvatarUtil can load it again by its Avatar name.
		assertNotNull(AvatarUtil.getTeamBitmap(create, made.Avatar));
	}

	@Test
	public void createIsRefusedWithoutANameOrPastTheLimit() throws Exception {
		TestSupport.userWithEnterprise("第一家");
		// The user now has two enterprises, which is still below the limit.
		TestSupport.createEnterprise("第二家", "10");
		EnterpriseListActivity screen = Robolectric.buildActivity(EnterpriseListActivity.class).setup().get();
		screen.findViewById(R.id.switch_Enterprise_create).performClick();
		CreateEnterpriseActivity create = Robolectric.buildActivity(CreateEnterpriseActivity.class,
				TestSupport.nextScreen(screen)).setup().get();
		// no name: the server refuses and the form stays
		create.findViewById(R.id.create_Enterprise).performClick();
		TestSupport.waitFor(() -> create.getString(R.string.craete_Enterprise_no).equals(ShadowToast.getTextOfLatestToast()));
		// The form stays open after the server refuses.
		assertFalse(create.isFinishing());

		// a third one reaches the limit; the gate then refuses the form
		TestSupport.createEnterprise("第三家", "10");
		screen.findViewById(R.id.switch_Enterprise_create).performClick();
		// With three enterprises, the switch screen refuses before any form is opened, so no
		// screen is started.
		TestSupport.waitFor(() -> screen.getString(R.string.AddEnterpriseActivity_nocreate)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void pinyinComparatorsSortEqualFlagsConsistently() {
		// 32 flags on which the sort's merge notices a comparator that calls two "#" (or "@") each less
		String[] flags = { "@", "A", "B", "C", "Z", "#" };
		// A fixed seed gives the same 32 flags on every run, which the comment above relies on.
		Random random = new Random(79);
		List<City> cities = new ArrayList<City>();
		List<Province> provinces = new ArrayList<Province>();
		List<EnterpriseMember> members = new ArrayList<EnterpriseMember>();
		List<PhoneContact> phones = new ArrayList<PhoneContact>();
		// Each list gets the same flag at the same index, so all four comparators are tested on
		// the same input.
		for (int i = 0; i < 32; i++) {
			String flag = flags[random.nextInt(flags.length)];
			City c = new City();
			c.flag = flag;
			cities.add(c);
			Province p = new Province();
			p.flag = flag;
			provinces.add(p);
			EnterpriseMember m = new EnterpriseMember();
			m.flag = flag;
			members.add(m);
			PhoneContact ph = new PhoneContact();
			// PhoneContact is the only model whose flag is set through a setter.
			ph.setLetterIndex(flag);
			phones.add(ph);
		}
		// If a comparator breaks its contract, the sort can throw IllegalArgumentException on such
		// input, and the test then fails there.
		Collections.sort(cities, new PinyinComparatorCity());
		Collections.sort(provinces, new PinyinComparatorProvince());
		Collections.sort(members, new PinyinComparatorEnterpriseMember());
		Collections.sort(phones, new PinyinComparatorPhone());
		List<String> order = Arrays.asList(flags);
		// Each neighbour pair must not go down in the array's order. That puts every "@" before
		// the letters and every "#" after them.
		for (int i = 1; i < 32; i++) {
			assertTrue(order.indexOf(cities.get(i - 1).flag) <= order.indexOf(cities.get(i).flag));
			assertTrue(order.indexOf(provinces.get(i - 1).flag) <= order.indexOf(provinces.get(i).flag));
			assertTrue(order.indexOf(members.get(i - 1).flag) <= order.indexOf(members.get(i).flag));
			assertTrue(order.indexOf(phones.get(i - 1).getLetterIndex()) <= order.indexOf(phones.get(i).getLetterIndex()));
		}
	}

	/** A new admin, logged in, with a new enterprise; returns its id. */
	private static int invitingEnterprise(String name) throws Exception {
		TestSupport.userWithEnterprise(name);
		return TestSupport.enterpriseId();
	}

	/** The logged-in admin of the enterprise invites the account of this e-mail. */
	private static void invite(int enterprise, String email) {
		// Looks the invitee up by e-mail through the given enterprise, then sends the member
		// request. An ErrorCode of 0 means the request was accepted.
		Account account = HttpUtil.getUsersList(TestSupport.context(), enterprise + "", email);
		assertEquals(0, HttpUtil.addMemberRequest(enterprise, account.getAccountId(), TestSupport.context()).ErrorCode);
	}

	/**
	 * Returns the first row whose enterprise has this id, unboxing the Integer id for the
	 * comparison. If no row has it, the test fails with the id in the message.
	 */
	private static int positionOf(ListAdapter adapter, int enterpriseId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Enterprise) adapter.getItem(i)).EnterpriseId == enterpriseId) {
				return i;
			}
		}
		throw new AssertionError("enterprise " + enterpriseId + " not listed");
	}

	/**
	 * Finds a province row by exact name. equals is called on the argument, so a row with no name
	 * does not throw.
	 */
	private static int positionOfName(ListAdapter adapter, String provinceName) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (provinceName.equals(((Province) adapter.getItem(i)).ProvinceName)) {
				return i;
			}
		}
		throw new AssertionError(provinceName + " not listed");
	}

	/** A picture without any code: two colour fields. */
	private static BufferedImage picture(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, x < width / 2 ? 0x3366CC : 0xEEEEEE);
			}
		}
		return image;
	}

	/**
	 * A photo of the QR code of the text, with a margin around it, taken upside down: in a flawless upright shot zxing's
	 * finder-pattern search stops at a data area shaped like a finder pattern for some texts (about 1 in 15).
	 */
	private static BufferedImage qrPicture(String text) throws Exception {
		java.util.Map<EncodeHintType, Object> hints = new java.util.HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// UTF-8 is set so the Chinese text is encoded as UTF-8 bytes. The code is drawn 600 by
		// 600.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600, hints);
		BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 800; x++) {
				// The code fills the square from 100 to 699 of the 800 by 800 picture and is read
				// back mirrored on both axes, which turns it by 180 degrees. At x = 100 the matrix
				// column is 599, and at x = 699 it is 0. The 100-pixel band around it stays light.
				boolean dark = x >= 100 && y >= 100 && x < 700 && y < 700 && matrix.get(699 - x, 699 - y);
				image.setRGB(x, y, dark ? 0x202020 : 0xF4F4F4);
			}
		}
		return image;
	}

	private static void writeImage(File file, BufferedImage image, String format) throws Exception {
		// Creates missing parent folders first. ImageIO.write returns false when it has no writer
		// for the format, and the assertion turns that into a failure.
		file.getParentFile().mkdirs();
		assertTrue(ImageIO.write(image, format, file));
	}
}
