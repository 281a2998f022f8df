/*
 * Exercises the department screens against the server: the tree list, creating departments with an
 * optional leader and parent, a department's detail, and the picker opened from creation, from a
 * detail and from a member. Departments are created and read straight through HttpUtil with the
 * current enterprise id, so the screens are checked against server data rather than their own
 * state. Pickers are built from the intent their caller started, and their results are seen by
 * cycling the caller's lifecycle or by polling its text. Rows are read by building adapter views
 * and looking up their text.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.MembersTest.openMember;
import static cn.melrevio.enterprise.TestSupport.answerDialog;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.enterpriseId;
import static cn.melrevio.enterprise.TestSupport.member;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.userWithEnterprise;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.activity.CreateFrameworkActivity;
import cn.melrevio.enterprise.activity.DepartmentDetailActivity;
import cn.melrevio.enterprise.activity.FrameworkActivity;
import cn.melrevio.enterprise.activity.FrameworkAdminsActivity;
import cn.melrevio.enterprise.activity.FrameworkXuanzeActivity;
import cn.melrevio.enterprise.activity.NewContactActivity;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * Departments — the tree, creating one with its leader and parent, a department's detail and the
 * department picker in its three uses.
 */
@RunWith(AppRunner.class)
public class DepartmentsTest {

	@Test
	public void treeShowsEveryDepartmentUnderItsParentAlsoPastId127() throws Exception {
		userWithEnterprise("架构企业");
		// department ids above 127 are no longer cached Integer objects
		while (create("占位", null).DepartmentId <= 127) {
		}
		Department top = create("总部", null);
		Department mid = create("研发中心", top);
		Department low = create("前端组", mid);
		create("市场部", null);

		FrameworkActivity framework = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		ListView list = (ListView) framework.findViewById(R.id.framework_listview);
		waitFor(() -> list.getAdapter() != null);
		// The row count must equal the server's list, placeholders included, so no department is
		// dropped from the tree.
		assertEquals(HttpUtil.getDepartmentList(enterpriseId() + "", context()).size(), list.getAdapter().getCount());
		int at = index(list, "总部");
		// Children are listed right after their parent: the child at at + 1 and the grandchild at
		// at + 2.
		assertEquals("研发中心", name(list, at + 1));
		assertEquals("前端组", name(list, at + 2));
		assertEquals(2, ((Department) list.getAdapter().getItem(at + 2)).value.intValue());
		int indent0 = indent(list, at), indent1 = indent(list, at + 1), indent2 = indent(list, at + 2);
		// The padding widths grow strictly with each level of nesting.
		assertTrue(indent0 < indent1 && indent1 < indent2);

		// A null view is passed; the click still starts the detail with the department id as a
		// string extra.
		list.performItemClick(null, at + 2, 0);
		Intent detail = nextScreen(framework);
		assertEquals(DepartmentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(low.DepartmentId + "", detail.getStringExtra("DepartmentId"));
	}

	@Test
	public void createDepartmentsWithAndWithoutLeaderAndParent() throws Exception {
		userWithEnterprise("新建部门企业");
		Account leader = member("欧阳锋", enterpriseId());
		ActivityController<FrameworkActivity> tree = Robolectric.buildActivity(FrameworkActivity.class).setup();
		View note = tree.get().findViewById(R.id.no_framework_ll);
		// The note shows while the enterprise has no departments, so it is checked before the
		// first create.
		waitFor(() -> note.getVisibility() == View.VISIBLE);
		create("总部", null);

		ActivityController<CreateFrameworkActivity> controller = Robolectric.buildActivity(CreateFrameworkActivity.class)
				.setup();
		CreateFrameworkActivity createScreen = controller.get();
		createScreen.findViewById(R.id.framework_name_addmin_ll).performClick();
		Intent pickLeader = nextScreen(createScreen);
		// Opened from creation, the leader picker gets no department id in departemntResponsible.
		assertNull(pickLeader.getStringExtra("departemntResponsible"));
		FrameworkAdminsActivity admins = Robolectric.buildActivity(FrameworkAdminsActivity.class, pickLeader).setup()
				.get();
		ListView members = (ListView) admins.findViewById(R.id.team_detail_listview);
		// Two members: the logged-in user and the member added above.
		waitFor(() -> members.getAdapter().getCount() == 2);
		members.performItemClick(null, memberAt(members, "欧阳锋"), 0);
		assertTrue(admins.isFinishing());

		createScreen.findViewById(R.id.framework_name_superior_ll).performClick();
		Activity picker = pick(nextScreen(createScreen), "总部");
		assertTrue(picker.isFinishing());
		// Cycling the lifecycle lets the creation screen show the picked leader and parent after
		// the pickers finish.
		controller.pause().stop().restart().start().resume();
		assertEquals("欧阳锋", text(createScreen, R.id.framework_name_addmin_text));
		assertEquals("总部", text(createScreen, R.id.framework_name_superior_text));

		// no name: the server refuses and the screen stays
		createScreen.findViewById(R.id.create_framnork_text).performClick();
		// Gives the refused request time to answer before the screen is checked.
		Thread.sleep(500);
		waitFor(() -> true);
		assertFalse(createScreen.isFinishing());
		// The refused request left no department with an empty name.
		assertNull(find(""));
		((TextView) createScreen.findViewById(R.id.framework_name_ed)).setText("研发部");
		createScreen.findViewById(R.id.create_framnork_text).performClick();
		waitFor(createScreen::isFinishing);
		Department made = find("研发部");
		// The parent picked on the screen is sent with the create request.
		assertEquals(find("总部").DepartmentId, made.ParentId);
		assertEquals(leader.getAccountId(), made.LeaderId.intValue());

		// the next department starts with neither parent nor leader
		CreateFrameworkActivity next = Robolectric.buildActivity(CreateFrameworkActivity.class).setup().get();
		((TextView) next.findViewById(R.id.framework_name_ed)).setText("市场部");
		next.findViewById(R.id.create_framnork_text).performClick();
		waitFor(next::isFinishing);
		// A new creation screen sends no parent and no leader when none are picked.
		assertNull(find("市场部").ParentId);
		assertNull(find("市场部").LeaderId);

		// back on the tree: the departments show and the note is gone
		tree.pause().stop().restart().start().resume();
		ListView list = (ListView) tree.get().findViewById(R.id.framework_listview);
		waitFor(() -> note.getVisibility() == View.GONE);
		// Three rows: the first top-level department, the named child and the second top-level
		// one.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void departmentDetailRenamesDescribesMovesAndDeletes() throws Exception {
		userWithEnterprise("部门详情企业");
		Account leader = member("黄药师", enterpriseId());
		Department top = create("总部", null);
		Department sales = create("销售部", null);
		DepartmentDetailActivity detail = Robolectric.buildActivity(DepartmentDetailActivity.class,
				new Intent(context(), DepartmentDetailActivity.class).putExtra("DepartmentId", sales.DepartmentId + ""))
				.setup().get();
		// The detail loads its department from the server, so its name is polled before anything
		// is edited.
		waitFor(() -> "销售部".equals(text(detail, R.id.department_name_text)));

		detail.findViewById(R.id.department_name_ll).performClick();
		answerDialog("销售一部");
		waitFor(() -> "销售一部".equals(text(detail, R.id.department_name_text)));
		detail.findViewById(R.id.departemnt_description_ll).performClick();
		answerDialog("负责华东");
		waitFor(() -> "负责华东".equals(text(detail, R.id.departemnt_description_text)));
		detail.findViewById(R.id.department_name_ll).performClick();
		// A 50-character name built from char[50] is sent; the checks below show the server kept
		// the previous name.
		answerDialog(new String(new char[50]).replace('\0', '名'));
		// Gives the refused rename time to answer before the server is read.
		Thread.sleep(300);
		assertEquals("销售一部", department(sales).Name);
		assertEquals("负责华东", department(sales).Description);

		detail.findViewById(R.id.departemnt_responsible_ll).performClick();
		Intent pickLeader = nextScreen(detail);
		// Opened from a detail, the leader picker carries that department's id as a string.
		assertEquals(sales.DepartmentId + "", pickLeader.getStringExtra("departemntResponsible"));
		FrameworkAdminsActivity admins = Robolectric.buildActivity(FrameworkAdminsActivity.class, pickLeader).setup()
				.get();
		ListView members = (ListView) admins.findViewById(R.id.team_detail_listview);
		waitFor(() -> members.getAdapter().getCount() == 2);
		members.performItemClick(null, memberAt(members, "黄药师"), 0);
		waitFor(admins::isFinishing);
		assertEquals(leader.getAccountId(), department(sales).LeaderId.intValue());

		detail.findViewById(R.id.departemnt_boss_ll).performClick();
		Intent pickParent = nextScreen(detail);
		// The parent picker carries the department's id in departemntBoss, so the picker can send
		// the move.
		assertEquals(sales.DepartmentId + "", pickParent.getStringExtra("departemntBoss"));
		// itself as its own parent: refused, the picker stays
		Activity picker = pick(pickParent, "销售一部");
		waitFor(() -> context().getString(R.string.shibai).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(picker.isFinishing());
		pickIn(picker, "总部");
		waitFor(picker::isFinishing);
		assertEquals(top.DepartmentId, department(sales).ParentId);

		detail.findViewById(R.id.department_del).performClick();
		// Confirming the dialog's positive button sends the delete, and the detail finishes
		// afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertNull(find("销售一部"));
	}

	@Test
	public void aMembersDepartmentIsSetFromHisDetail() throws Exception {
		userWithEnterprise("成员部门企业");
		int eid = enterpriseId();
		Account guo = member("郭靖", eid);
		create("研发部", null);
		NewContactActivity detail = openMember(guo.getAccountId());

		detail.findViewById(R.id.team_profile_departmentName_ll).performClick();
		Intent pickDepartment = nextScreen(detail);
		// The department picker opened from a member carries his account id as a string in
		// accountid.
		assertEquals(guo.getAccountId() + "", pickDepartment.getStringExtra("accountid"));
		Activity picker = pick(pickDepartment, "研发部");
		waitFor(picker::isFinishing);
		assertEquals(context().getString(R.string.Contact_Modifyok), ShadowToast.getTextOfLatestToast());
		// The member read back from the server carries the new department name.
		assertEquals("研发部", HttpUtil.getMember(context(), eid, guo.getAccountId()).DepartmentName);
		// the detail shown again reloads the member in onStart
		NewContactActivity again = Robolectric.buildActivity(NewContactActivity.class, detail.getIntent()).setup().get();
		waitFor(() -> "研发部".equals(text(again, R.id.team_profile_DepartmentName_text)));
	}

	// ---------------------------------------------------------------- helpers

	private static Department create(String name, Department parent) {
		Department made = HttpUtil.getCreateDepartment(context(), enterpriseId() + "", name,
				parent == null ? "" : parent.DepartmentId + "", "", "");
		assertNotNull(made);
		return made;
	}

	private static Department find(String name) {
		// Returns the first department with that name, or null; the server's full list is fetched
		// on every call.
		for (Department department : HttpUtil.getDepartmentList(enterpriseId() + "", context())) {
			if (name.equals(department.Name)) {
				return department;
			}
		}
		return null;
	}

	private static Department department(Department department) {
		// Fetches a fresh copy by id, so changes made through the screens are seen.
		return HttpUtil.getDepartment(department.DepartmentId + "", context());
	}

	/** Opens the department picker with this intent and taps the department of that name. */
	private static Activity pick(Intent intent, String name) {
		// Fails early if the caller started any screen other than the department picker.
		assertEquals(FrameworkXuanzeActivity.class.getName(), intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(FrameworkXuanzeActivity.class, intent).setup().get();
		pickIn(picker, name);
		return picker;
	}

	private static void pickIn(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.framework_listview);
		// The picker loads its list asynchronously; tapping before the adapter exists would fail.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, index(list, name), 0);
	}

	private static int index(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(name(list, i))) {
				return i;
			}
		}
		// A missing name fails the test here instead of passing -1 to the click.
		throw new AssertionError("no department " + name);
	}

	private static String name(ListView list, int position) {
		// Builds a fresh row view for the position, so rows are read whether or not they are laid
		// out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvText)).getText()
				.toString();
	}

	private static int indent(ListView list, int position) {
		// The indent is read as the width of the row's padding view.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.tvPadding).getLayoutParams().width;
	}

	private static int memberAt(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are read through MembersTest.row, and the first row with that full name is
			// returned.
			if (name.equals(MembersTest.row(list, i).FullName)) {
				return i;
			}
		}
		throw new AssertionError("no member " + name);
	}
}
