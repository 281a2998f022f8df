/*
 * Drives the enterprise screens through Robolectric and checks both what they show and what the
 * server holds afterwards, read back through HttpUtil. Most tests begin with userWithEnterprise,
 * and later calls such as enterpriseId and context build on that setup. Each test then builds an
 * activity with setup(), clicks its views or answers its dialogs through TestSupport helpers, and
 * follows the Intents it starts with nextScreen or opens. Server calls finish asynchronously, so
 * results are polled with waitFor rather than read once. Where a test must show that nothing
 * reached the server, a short sleep comes before the check.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TestSupport.answerDialog;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.create;
import static cn.melrevio.enterprise.TestSupport.enterpriseId;
import static cn.melrevio.enterprise.TestSupport.goOffline;
import static cn.melrevio.enterprise.TestSupport.handOver;
import static cn.melrevio.enterprise.TestSupport.logIn;
import static cn.melrevio.enterprise.TestSupport.member;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.opens;
import static cn.melrevio.enterprise.TestSupport.signUp;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.userWithEnterprise;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enterprise.activity.EnterpriseDataActivity;
import cn.melrevio.enterprise.activity.EnterpriseMembersActivity;
import cn.melrevio.enterprise.activity.EnterpriseSettingActivity;
import cn.melrevio.enterprise.activity.IndustrylistActivity;
import cn.melrevio.enterprise.activity.IndustrysActivity;
import cn.melrevio.enterprise.activity.MyQRcodeActivity;
import cn.melrevio.enterprise.activity.NewProfileActivity;
import cn.melrevio.enterprise.activity.OrderHistoryActivity;
import cn.melrevio.enterprise.activity.PerformanceActivity;
import cn.melrevio.enterprise.activity.ProvinceActivity;
import cn.melrevio.enterprise.activity.CityActivity;
import cn.melrevio.enterprise.activity.RankingActivity;
import cn.melrevio.enterprise.activity.TaskCompletedActivity2;
import cn.melrevio.enterprise.activity.TransferActivity;
import cn.melrevio.enterprise.activity.UpgradeActivity;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * The enterprise's settings, data, QR code, upgrade and orders, transfer, performance and ranking, from the
 * app's screens against the stand-in server.
 */
@RunWith(AppRunner.class)
public class EnterpriseSettingsTest {

	@Test
	public void settingsShowTheEnterpriseEditTheJoinPasswordAndOpenTheirScreens() throws Exception {
		// The assertions that follow expect this setup to give a ten-seat enterprise whose creator
		// and only member is the signed-in user, shown as 测试用户.
		userWithEnterprise("设置企业");
		// The server's record is read first so the expiry date on screen can be compared with it
		// in the same pattern.
		Enterprise server = HttpUtil.getOneTeam(enterpriseId(), context());
		EnterpriseSettingActivity setting = Robolectric.buildActivity(EnterpriseSettingActivity.class).setup().get();
		assertEquals("设置企业", text(setting, R.id.enterprise_edit_name));
		assertEquals("1/10人", text(setting, R.id.enterprise_edit_members));
		assertEquals("测试用户", text(setting, R.id.enterprise_edit_create_member_name));
		// format applies the datetime1 string resource as a SimpleDateFormat pattern in the
		// default locale, which is how the screen is expected to print the expiry.
		assertEquals(format(R.string.datetime1, server.ExpireDate), text(setting, R.id.enterprise_edit_endtime));
		// The creator sees the join-password row; aMemberWhoIsNotTheAdminCannotEditOrUpgrade
		// checks that another member gets it GONE.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.enterprise_edit_password_ll).getVisibility());

		// the password takes digits, 10 at most
		setting.findViewById(R.id.enterprise_edit_password_ll).performClick();
		// Twelve digits are typed in, and only the first ten, "1234567890", are expected on the
		// label and on the server.
		answerDialog("123456789012");
		// The label changes asynchronously after the save, so it is polled rather than read once.
		waitFor(() -> "1234567890".equals(text(setting, R.id.enterprise_edit_password_text)));
		// The team is read again from the server to show the value was stored, not only displayed.
		assertEquals("1234567890", HttpUtil.getOneTeam(enterpriseId(), context()).JoinPassword);

		// The QR row passes "yes" in the "enterprise" extra, the same extra
		// qrCodeHoldsTheEnterprisesJoinAddress sets by hand.
		assertEquals("yes", opens(setting, R.id.enterprise_qrcode_ll, MyQRcodeActivity.class).getStringExtra("enterprise"));
		opens(setting, R.id.enterprise_edit_ll, EnterpriseDataActivity.class);
		opens(setting, R.id.enterprise_transfer_ll, TransferActivity.class);
		opens(setting, R.id.profile_new_order, OrderHistoryActivity.class);
		// The members row and the expiry row both lead to the upgrade screen.
		opens(setting, R.id.enterprise_member_ll, UpgradeActivity.class);
		opens(setting, R.id.enterprise_endtime_ll, UpgradeActivity.class);
	}

	@Test
	public void nameAddressAndWebsiteAreSavedAndShown() throws Exception {
		userWithEnterprise("资料企业");
		// setup() runs create, start and resume, so the name can be checked without waiting.
		EnterpriseDataActivity data = Robolectric.buildActivity(EnterpriseDataActivity.class).setup().get();
		assertEquals("资料企业", text(data, R.id.enterprise_edit_name));

		data.findViewById(R.id.enterprise_edit_name_ll).performClick();
		answerDialog("新资料企业");
		waitFor(() -> "新资料企业".equals(text(data, R.id.enterprise_edit_name)));
		// A rename also updates the "MyEnterprise" preferences under "enterpriseName", not only
		// the label.
		assertEquals("新资料企业", context().getSharedPreferences("MyEnterprise", 0).getString("enterpriseName", ""));
		data.findViewById(R.id.enterprise_edit_address_ll).performClick();
		answerDialog("人民路1号");
		waitFor(() -> "人民路1号".equals(text(data, R.id.enterprise_edit_address)));
		data.findViewById(R.id.enterprise_edit_http_ll).performClick();
		answerDialog("www.ziliao.cn");
		waitFor(() -> "www.ziliao.cn".equals(text(data, R.id.enterprise_edit_http)));

		// 20 characters or more: the dialog stays open and nothing is sent
		data.findViewById(R.id.enterprise_edit_name_ll).performClick();
		// The input is 一 to 十 written twice, exactly twenty characters, which is the smallest
		// length the screen must reject.
		answerDialog("一二三四五六七八九十一二三四五六七八九十");
		// The dialog still showing means the input was refused and not submitted.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The pause gives any request that was sent time to reach the server, so the unchanged
		// values below show that none went out.
		Thread.sleep(300);
		Enterprise server = HttpUtil.getOneTeam(enterpriseId(), context());
		assertEquals("新资料企业", server.Name);
		assertEquals("人民路1号", server.Address);
		assertEquals("www.ziliao.cn", server.Website);
	}

	@Test
	public void regionIndustryAndAvatarArePickedAndSaved() throws Exception {
		userWithEnterprise("地区企业");
		EnterpriseDataActivity data = Robolectric.buildActivity(EnterpriseDataActivity.class).setup().get();

		data.findViewById(R.id.enterprise_edit_city_ll).performClick();
		Intent toProvinces = nextScreen(data);
		// The province screen receives "yes" in "isEnterpriseData" when it is opened from the
		// enterprise data screen.
		assertEquals("yes", toProvinces.getStringExtra("isEnterpriseData"));
		ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, toProvinces).setup().get();
		ListView provinceList = (ListView) provinces.findViewById(R.id.province_listview);
		waitFor(() -> provinceList.getAdapter() != null && provinceList.getAdapter().getCount() > 0);
		// The first province is picked, and the Intent it starts opens the city list.
		provinceList.performItemClick(null, 0, 0);
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, nextScreen(provinces)).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.province_listview);
		waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 0);
		// The last city is read from the adapter before the click so that its id and name can be
		// compared afterwards; with n cities its index is n - 1.
		int last = cityList.getAdapter().getCount() - 1;
		City city = (City) cityList.getAdapter().getItem(last);
		cityList.performItemClick(null, last, 0);
		// The server's CityId must become the picked city's id.
		waitFor(() -> HttpUtil.getOneTeam(enterpriseId(), context()).CityId == city.CityId);
		Enterprise server = HttpUtil.getOneTeam(enterpriseId(), context());
		// The label is the server's province name and the city name joined by a single space.
		waitFor(() -> (server.ProvinceName + " " + city.CityName).equals(text(data, R.id.enterprise_edit_city)));

		data.findViewById(R.id.enterprise_edit_description_ll).performClick();
		IndustrylistActivity categories = Robolectric.buildActivity(IndustrylistActivity.class, nextScreen(data))
				.setup().get();
		ListView categoryList = (ListView) categories.findViewById(R.id.industry_list_listview);
		waitFor(() -> categoryList.getAdapter() != null && categoryList.getAdapter().getCount() > 0);
		// The first category opens the industry screen, where the first industry is picked.
		categoryList.performItemClick(null, 0, 0);
		ActivityController<IndustrysActivity> industries = Robolectric.buildActivity(IndustrysActivity.class,
				nextScreen(categories)).setup();
		((ListView) industries.get().findViewById(R.id.industry_list_listview)).performItemClick(null, 0, 0);
		// After the pick, the industry screen is taken through pause, stop and destroy, as leaving
		// it would do. Only then is the server polled for exactly one industry.
		industries.pause().stop().destroy();
		waitFor(() -> HttpUtil.getOneTeam(enterpriseId(), context()).Industrys.size() == 1);
		// The expected label is whatever name the server stored for that single industry.
		String industry = HttpUtil.getOneTeam(enterpriseId(), context()).Industrys.get(0).IndustryName;
		waitFor(() -> industry.equals(text(data, R.id.enterprise_edit_description)));

		// the gallery's picture, cropped to teamcreate.jpg, is uploaded
		data.findViewById(R.id.enterprise_edit_ll).performClick();
		// Item 1 of the avatar dialog is the gallery choice, as the ACTION_PICK check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with a content URI makes the activity ask for a crop next.
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop app runs here, so the test writes the cropped file itself: a 20×20 JPEG at
		// quality 90 named teamcreate.jpg. mkdirs comes first so that the FileOutputStream can
		// create the file.
		new File(AvatarUtil.AVATAR_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(AvatarUtil.AVATAR_PATH + "/teamcreate.jpg")) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop result carries no data, so the upload has to come from the file written above.
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> context().getString(R.string.teamEdit_imageok).equals(ShadowToast.getTextOfLatestToast()));
		// The server's Avatar goes from null to set once the upload is stored; the imageok toast
		// is awaited first.
		waitFor(() -> HttpUtil.getOneTeam(enterpriseId(), context()).Avatar != null);
	}

	@Test
	public void aMemberWhoIsNotTheAdminCannotEditOrUpgrade() throws Exception {
		userWithEnterprise("管理企业");
		// member adds a second account to the enterprise and returns it, and its e-mail is used
		// for the log-in below.
		String member = member("普通成员", enterpriseId()).getEmail();
		// the admin's session ends before the member logs in on this device
		handOver();
		logIn(member, "pass1234");

		EnterpriseSettingActivity setting = Robolectric.buildActivity(EnterpriseSettingActivity.class).setup().get();
		// With two people the counter reads "2/10人", polled because the count is fetched.
		waitFor(() -> "2/10人".equals(text(setting, R.id.enterprise_edit_members)));
		// For someone other than the creator the join-password row is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.enterprise_edit_password_ll).getVisibility());

		EnterpriseDataActivity data = Robolectric.buildActivity(EnterpriseDataActivity.class).setup().get();
		data.findViewById(R.id.enterprise_edit_address_ll).performClick();
		answerDialog("成员改的地址");
		// The server refuses the member's edit, the shibai toast appears, and the address label
		// stays empty.
		waitFor(() -> context().getString(R.string.shibai).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(data, R.id.enterprise_edit_address));

		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// The price still loads for a non-admin, at 100.00元 for the starting choice.
		waitFor(() -> "100.00元".equals(text(upgrade, R.id.upgrade_money_Text)));
		upgrade.findViewById(R.id.vip_alipay_layout).performClick();
		// Paying is refused with this toast, and no payment order exists on the server afterwards.
		waitFor(() -> "只有管理员可以升级".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, HttpUtil.getPaymentListOrders(context()).size());
	}

	@Test
	public void qrCodeHoldsTheEnterprisesJoinAddress() throws Exception {
		userWithEnterprise("二维码企业");
		// The "enterprise" extra with "yes" asks for the enterprise's code, as the settings screen
		// passes it.
		MyQRcodeActivity qr = Robolectric.buildActivity(MyQRcodeActivity.class,
				new Intent(context(), MyQRcodeActivity.class).putExtra("enterprise", "yes")).setup().get();
		assertEquals("二维码企业", text(qr, R.id.my_enterprise_name));
		ImageView image = (ImageView) qr.findViewById(R.id.my_qrcode_image);
		waitFor(() -> image.getDrawable() != null);
		// The cast holds only while the image is set as a BitmapDrawable; anything else throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel row by row, with the width as the stride, so
		// index = y × width + x.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// read upside down: in a flawless upright image zxing's finder search fails for some texts (see EnterpriseJoinTest)
		int[] turned = new int[pixels.length];
		// Reversing the flat array turns the image by 180 degrees: pixel (x, y) lands on (width −
		// 1 − x, height − 1 − y), and the size stays the same.
		for (int i = 0; i < pixels.length; i++) {
			turned[i] = pixels[pixels.length - 1 - i];
		}
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), turned)))).getText();
		// The decoded text must equal the content HttpUtil gives for this enterprise id.
		assertEquals(HttpUtil.getQrcodeContent(context(), enterpriseId() + ""), read);
	}

	@Test
	public void upgradeIsPricedOrderedAndLeftUnpaid() throws Exception {
		userWithEnterprise("升级企业");
		Enterprise before = HttpUtil.getOneTeam(enterpriseId(), context());
		EnterpriseSettingActivity setting = Robolectric.buildActivity(EnterpriseSettingActivity.class).setup().get();
		setting.findViewById(R.id.enterprise_member_ll).performClick();
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, nextScreen(setting)).setup().get();
		// Before any change the screen shows the current size of 10 and the current expiry.
		assertEquals("10人", text(upgrade, R.id.upgrade_member_text));
		assertEquals(format(R.string.datetime1, before.ExpireDate), text(upgrade, R.id.upgrade_enttime_text));
		waitFor(() -> "100.00元".equals(text(upgrade, R.id.upgrade_money_Text)));

		upgrade.findViewById(R.id.upgrade_changemember_LL).performClick();
		// Item 1 is picked in both dialogs, which gives 20 members and 3 months, as the labels
		// then show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		upgrade.findViewById(R.id.upgrade_changeendtime_LL).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("20人", text(upgrade, R.id.upgrade_changemember_text));
		assertEquals("3个月", text(upgrade, R.id.upgrade_changeendtime_text));
		// The expected totals in these tests fit members × months × 10元: 20 × 3 × 10 = 600.00, and
		// the starting 100.00 fits 10 × 1 × 10.
		waitFor(() -> "600.00元".equals(text(upgrade, R.id.upgrade_money_Text)));

		// billing answers unpaid: the order stays unpaid and the enterprise keeps its size and expiry
		upgrade.findViewById(R.id.vip_alipay_layout).performClick();
		// The Order_Payment toast is the unpaid answer.
		waitFor(() -> context().getString(R.string.Order_Payment).equals(ShadowToast.getTextOfLatestToast()));
		List<Order> orders = HttpUtil.getPaymentListOrders(context());
		assertEquals(1, orders.size());
		// The one order has StatusCode 0 and a fee equal to the price shown, 600.0.
		assertEquals(0, (int) orders.get(0).StatusCode);
		assertEquals(600.0, orders.get(0).Fee, 0);
		Enterprise after = HttpUtil.getOneTeam(enterpriseId(), context());
		// An unpaid order leaves the server's size and expiry as they were, and the screen still
		// shows 10人.
		assertEquals(before.MaxEmployees, after.MaxEmployees);
		assertEquals(before.ExpireDate, after.ExpireDate);
		assertEquals("10人", text(upgrade, R.id.upgrade_member_text));
	}

	@Test
	public void aFreeSizeIsNotOrdered() throws Exception {
		// The second argument gives a size of 5, and the expected price for it is 0.00元.
		userWithEnterprise("五人企业", "5");
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		waitFor(() -> "0.00元".equals(text(upgrade, R.id.upgrade_money_Text)));
		upgrade.findViewById(R.id.vip_alipay_layout).performClick();
		// This is checked straight after the click without waiting, so the nopay toast is shown
		// before any request.
		assertEquals(context().getString(R.string.Upgrade_nopay), ShadowToast.getTextOfLatestToast());
		// The pause lets any request that was sent reach the server before it is checked that no
		// order exists.
		Thread.sleep(300);
		assertEquals(0, HttpUtil.getPaymentListOrders(context()).size());
	}

	@Test
	public void orderHistoryListsTheOrdersUnderTheirMonth() throws Exception {
		userWithEnterprise("订单企业");
		// The arguments are months, then members: the rows below show ("3", "10") as "10人 × 3个月"
		// at 300.00元 and ("1", "20") at 200.00元.
		assertEquals(0, HttpUtil.getCreateorder(context(), enterpriseId() + "", "1", "20").ErrorCode);
		assertEquals(0, HttpUtil.getCreateorder(context(), enterpriseId() + "", "3", "10").ErrorCode);
		OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.order_history_listview);
		// Three rows are expected: one month header and the two orders, both made this month.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, history.findViewById(R.id.order_history_ll).getVisibility());

		Date now = new Date();
		// Row 0 is the month header. Its year-and-month block is visible and its order block is
		// gone, and the year and month texts together equal the current date printed as "yyyy年M月".
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, header.findViewById(R.id.order_history_yearandmonth).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.order_history_view).getVisibility());
		assertEquals(new SimpleDateFormat("yyyy年M月", Locale.getDefault()).format(now),
				text(header, R.id.order_history_year) + text(header, R.id.order_history_month));
		// Row 1 is the 3-month order, created second, so the list runs newest first; being unpaid,
		// its state reads Order_Payment.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, newest.findViewById(R.id.order_history_yearandmonth).getVisibility());
		assertTrue(text(newest, R.id.order_history_body).contains("10人 × 3个月"));
		assertEquals("300.00元", text(newest, R.id.order_history_pay));
		assertEquals(context().getString(R.string.Order_Payment), text(newest, R.id.order_history_state));
		// Row 2 is the older 20-member order, at 200.00元.
		assertEquals("200.00元", text(list.getAdapter().getView(2, null, list), R.id.order_history_pay));
	}

	@Test
	public void orderHistoryIsEmptyWithoutOrdersAndSaysOffline() throws Exception {
		userWithEnterprise("无单企业");
		OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		// With no orders the empty layout is shown and the list is hidden.
		waitFor(() -> history.findViewById(R.id.no_order_history_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.order_history_listview).getVisibility());

		// goOffline returns the network infos that were active, so they can be registered again
		// later.
		NetworkInfo[] online = goOffline();
		OrderHistoryActivity offline = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		// Offline, the screen shows a refresh control and the String_network message.
		waitFor(() -> offline.findViewById(R.id.order_history_refresh).getVisibility() == View.VISIBLE);
		assertEquals(context().getString(R.string.String_network), text(offline, R.id.order_history_text));

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each saved NetworkInfo is set again under its own type on the shadow
		// ConnectivityManager, which brings the connection back.
		for (NetworkInfo info : online) {
			shadowOf(cm).setNetworkInfo(info.getType(), info);
		}
		// One order is made before the refresh, so the reloaded list holds two rows: the month
		// header and that order.
		assertEquals(0, HttpUtil.getCreateorder(context(), enterpriseId() + "", "1", "20").ErrorCode);
		offline.findViewById(R.id.order_history_refresh).performClick();
		ListView list = (ListView) offline.findViewById(R.id.order_history_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void transferFindsAnAccountByKeyword() throws Exception {
		// signUp runs before userWithEnterprise, so 李雷 exists as an account while the session and
		// the enterprise belong to the later user, whose name is shown.
		String other = signUp("李雷", "pass1234");
		userWithEnterprise("转让企业");
		TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
		assertEquals("测试用户", text(transfer, R.id.transfer_name));

		((EditText) transfer.findViewById(R.id.transfer_chazhao_et)).setText(other);
		transfer.findViewById(R.id.transfer_chazhao).performClick();
		waitFor(() -> transfer.findViewById(R.id.transfer_ll).getVisibility() == View.VISIBLE);
		assertEquals("李雷", text(transfer, R.id.transfer_fullname_text));
		assertEquals(other, text(transfer, R.id.transfer_email_text));
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.transfer_button).getVisibility());

		((EditText) transfer.findViewById(R.id.transfer_chazhao_et)).setText("nobody@test.cn");
		transfer.findViewById(R.id.transfer_chazhao).performClick();
		waitFor(() -> transfer.findViewById(R.id.transfer_ll).getVisibility() == View.GONE);
		assertEquals(View.GONE, transfer.findViewById(R.id.transfer_button).getVisibility());
	}

	@Test
	public void performanceRankingAndTheStatisticsPageShowTheRatedWork() throws Exception {
		userWithEnterprise("绩效企业");
		// The signed-in account's id, which the statistics page URL ends with.
		int me = DataHelper.get(context()).getAccount().getAccountId();
		// The contribution expected below, 3.0, matches the value passed here.
		int taskId = create("完成的工作", null, null, 3.0).TaskId;
		// Both calls return 0 on success. Status 100 and a rating of "4" give the satisfaction of
		// 4.0 expected below.
		assertEquals(0, HttpUtil.changeStatus(context(), taskId, 100));
		assertEquals(0, HttpUtil.setTaskRating("4", taskId + "", context()));

		NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
		profile.findViewById(R.id.profile_new_performance).performClick();
		PerformanceActivity performance = Robolectric.buildActivity(PerformanceActivity.class, nextScreen(profile))
				.setup().get();
		waitFor(() -> "4.0".equals(text(performance, R.id.performance_Text)));
		assertEquals("3.0", text(performance, R.id.contribution_Text));
		// A rating of 4 shows the fourth star image but not the fifth.
		assertEquals(View.VISIBLE, performance.findViewById(R.id.performance_image4).getVisibility());
		assertEquals(View.GONE, performance.findViewById(R.id.performance_image5).getVisibility());

		profile.findViewById(R.id.profile_new_tasks).performClick();
		TaskCompletedActivity2 page = Robolectric.buildActivity(TaskCompletedActivity2.class, nextScreen(profile))
				.setup().get();
		// The statistics page is a WebView that loads GET_PERFORMANCE_URI followed directly by the
		// account id.
		assertEquals(HttpUtil.GET_PERFORMANCE_URI + me,
				shadowOf((WebView) page.findViewById(R.id.task_completed_webview)).getLastLoadedUrl());

		EnterpriseMembersActivity members = Robolectric.buildActivity(EnterpriseMembersActivity.class).setup().get();
		members.findViewById(R.id.new_Ranking_ll).performClick();
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, nextScreen(members)).setup().get();
		ListView list = (ListView) ranking.findViewById(R.id.ranking_listview);
		// The enterprise has one member, so the ranking has one row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// That row ranks first and prefixes both values with their labels.
		assertEquals("1", text(row, R.id.rankingid));
		assertEquals("测试用户", text(row, R.id.ranking_name));
		assertEquals("贡献值:3.0", text(row, R.id.ranking_ContributionValue));
		assertEquals("满意度:4.0", text(row, R.id.ranking_SatisfactionRate));

		// a period from tomorrow holds no work
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		ranking.findViewById(R.id.ranking_starttime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which Calendar.MONTH already is.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The expected label is the ranking_start text followed by tomorrow's date in the
		// datetime1 pattern.
		String start = context().getString(R.string.ranking_start) + format(R.string.datetime1, tomorrow.getTime());
		waitFor(() -> start.equals(text(ranking, R.id.ranking_starttime)));
		// With the period starting tomorrow, the member's row remains but its contribution drops
		// to 0.0.
		waitFor(() -> "贡献值:0.0".equals(text(list.getAdapter().getView(0, null, list), R.id.ranking_ContributionValue)));
	}

	// ---------------------------------------------------------------- helpers

	static String format(int pattern, Date date) {
		// A new SimpleDateFormat is built on each call from the string resource's pattern and the
		// default locale, so no formatter is shared between calls.
		return new SimpleDateFormat(context().getString(pattern), Locale.getDefault()).format(date);
	}
}
