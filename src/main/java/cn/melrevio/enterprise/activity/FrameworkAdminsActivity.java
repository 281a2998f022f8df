/*
 * Lists the enterprise's members sorted by pinyin, with a letter side bar, so the user can pick a
 * department leader. onCreate loads the enterprise record from the local database and shows the
 * stored members through queryTeamMenbers. onStart fetches members from the server, replaces this
 * enterprise's rows in the database, and posts code 3, which reloads the list from the database.
 * Code 1 installs a sorted list and starts an avatar download whose end (code 2) refreshes the
 * adapter. A click either hands the chosen member back through static fields of
 * CreateFrameworkActivity, or, when the "departemntResponsible" extra is present, changes the
 * department head on the server and closes the screen (code 5).
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TeamMemberAdapter;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CharacterParser;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.PinyinComparatorEnterpriseMember;
import cn.melrevio.enterprise.util.SideBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("CutPasteId")
public class FrameworkAdminsActivity extends Activity {

	ListView teamMembersLV;
	LinearLayout noMemberLL;
	/**
	 * Replaced as a whole by code 1; click handlers index into it, matching the adapter built from
	 * the same list.
	 */
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
	TeamMemberAdapter memberAdapter;
	int pageIndex = 1;
	int pageSize = 20;
	SharedPreferences enterpriseSp;
	String enterpriseId;
	Enterprise enterprise;

	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Assigned on the worker thread in queryTeamMenbers.
	 */
	public CharacterParser characterParser;
	public PinyinComparatorEnterpriseMember pinyinComparator;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				TeamMembers = (List<EnterpriseMember>) msg.obj;
				// A final local copy, so the avatar thread keeps iterating this list even if
				// TeamMembers is replaced later.
				final List<EnterpriseMember> members = TeamMembers;
				// Avatars are fetched only when a network is available; each non-null bitmap is
				// saved under the member's AccountId, and a single code 2 refresh follows the
				// whole loop.
				if (HttpUtil.isNetWork(FrameworkAdminsActivity.this)) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int j = 0; j < members.size(); j++) {
								Log.i("teamDetail", j + "-------------");
								Bitmap bitmap = AvatarUtil.getBitmap(FrameworkAdminsActivity.this,
										members.get(j).Avatar + "");
								if (bitmap != null) {
									AvatarUtil.saveBitmap(members.get(j).AccountId + "", bitmap);
								}
							}
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					}).start();
				}
				if (TeamMembers.size() > 0) {
					teamMembersLV.setVisibility(View.VISIBLE);
					noMemberLL.setVisibility(View.GONE);
				} else {
					teamMembersLV.setVisibility(View.GONE);
					noMemberLL.setVisibility(View.VISIBLE);
				}
				// Builds a new adapter for the new list instead of updating the old one.
				memberAdapter = new TeamMemberAdapter(getApplicationContext(), TeamMembers);
				teamMembersLV.setAdapter(memberAdapter);
				memberAdapter.refresh();
				break;
			case 2:
				memberAdapter.refresh();
				break;
			// Sent after the server sync; it reloads from the database rather than using the
			// server list.
			case 3:
				queryTeamMenbers();
				break;
			// Codes 4 and 5 both close the screen; code 5 follows a successful change of
			// department head.
			case 4:
			case 5:
				finish();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getResources().getString(R.string.TeamMember));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		enterpriseSp = getSharedPreferences("MyEnterprise", Activity.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");

		setContentView(R.layout.activity_framework_members);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					teamMembersLV.setSelection(position);
				}
			}
		});

		// enterpriseId must parse as an integer; parseInt throws NumberFormatException, which this
		// catch does not cover.
		try {
			enterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where()
					.eq("EnterpriseId", Integer.parseInt(enterpriseId)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);

		memberAdapter = new TeamMemberAdapter(getApplicationContext(), TeamMembers);
		teamMembersLV.setAdapter(memberAdapter);
		teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// With no such extra, the pick is handed back through CreateFrameworkActivity's
				// static fields instead of a result intent.
				if (FrameworkAdminsActivity.this.getIntent().getStringExtra("departemntResponsible") == null) {
					CreateFrameworkActivity.leaderId = TeamMembers.get(position).AccountId + "";

					CreateFrameworkActivity.leaderName = TeamMembers.get(position).FullName;
					FrameworkAdminsActivity.this.finish();

				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Sends the extra's value and the member's AccountId as a string; any
							// result other than -1 counts as success.
							int code = HttpUtil.changeDepartmentBoss(
									FrameworkAdminsActivity.this.getIntent().getStringExtra("departemntResponsible"),
									TeamMembers.get(position).AccountId + "", getApplicationContext());
							if (-1 != code) {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);

							}

						}
					}).start();

				}

			}
		});
		// Shows the stored members at once, before the server sync in onStart completes.
		queryTeamMenbers();

	}

	@Override
	protected void onStart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the enterprise id fresh from preferences; a null result leaves both the
				// database and the screen as they are.
				List<EnterpriseMember> teamMembers = HttpUtil.getEnterpriseMembers(
						enterpriseSp.getString("enterpriseId", ""), getApplicationContext());
				if (teamMembers != null) {
					List<EnterpriseMember> teamMembersInDB = null;
					try {
						teamMembersInDB = DataHelper.get(getApplicationContext()).getenterpriseMemberDao()
								.queryBuilder().where().eq("EnterpriseId", Integer.parseInt(enterpriseId)).query();

						// Deletes every stored member of this enterprise first, so members removed
						// on the server disappear locally.
						DataHelper.get(getApplicationContext()).getenterpriseMemberDao().delete(teamMembersInDB);

					} catch (SQLException e1) {
						e1.printStackTrace();
					}

					for (int i = 0; i < teamMembers.size(); i++) {
						EnterpriseMember enterpriseMember2;
						try {
							// Matches on AccountId alone; since this enterprise's rows were just
							// deleted, a match is a row stored under another enterprise, which is
							// updated; otherwise a new row is created.
							enterpriseMember2 = DataHelper.get(getApplicationContext()).getenterpriseMemberDao()
									.queryBuilder().where().eq("AccountId", teamMembers.get(i).AccountId)
									.queryForFirst();
							if (enterpriseMember2 != null) {
								DataHelper.get(getApplicationContext()).getenterpriseMemberDao()
										.update(teamMembers.get(i));
							} else {
								DataHelper.get(getApplicationContext()).getenterpriseMemberDao()
										.create(teamMembers.get(i));
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}

					}

					Message message = new Message();
					message.what = 3;
					// Case 3 ignores obj and reloads from the database.
					message.obj = teamMembers;
					handler.sendMessage(message);

				}

			}
		}).start();
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SharedPreferences enterpriseSp = getSharedPreferences("MyEnterprise", Activity.MODE_PRIVATE);
		String enterpriseId = enterpriseSp.getString("enterpriseId", "");

		try {
			// Reloads the enterprise into the field; the add-member item appears only when its
			// AdminId equals the signed-in account's id.
			enterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where()
					.eq("EnterpriseId", Integer.parseInt(enterpriseId)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int adminid = enterprise.AdminId;
		if (adminid == DataHelper.get(getApplicationContext()).getAccount().getAccountId()) {
			getMenuInflater().inflate(R.menu.team_addmember, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_team_add_member:
			// Adding is allowed only below the limit: with 20 members and MaxEmployees 20, the
			// toast is shown instead.
			if (TeamMembers.size() < enterprise.MaxEmployees) {
				Intent addMemberIntent = new Intent(this, TeamContactCreateActivity.class);
				addMemberIntent.putExtra("teamId", enterprise.EnterpriseId);
				startActivity(addMemberIntent);
				break;
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.TeamDetail_addmembermax),
						Toast.LENGTH_SHORT).show();
			}

			break;

		}
		// Returns false even for handled items.
		return false;
	}

	public static final int REQUEST_DETAIL = 1;

	/**
	 * Reads this enterprise's members from the database into a new list on a worker thread.
	 * Each member is tagged with the uppercase first letter of its
	 * pinyin name, or "#" when that letter is not A–Z. For example, pinyin "zhang" gives "Z". The
	 * list is then sorted and posted as code 1, which makes it TeamMembers on the UI thread.
	 */
	private void queryTeamMenbers() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<EnterpriseMember> mems = new ArrayList<EnterpriseMember>();
				try {
					mems.addAll(DataHelper.get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
							.eq("EnterpriseId", Integer.parseInt(enterpriseId)).query());
					// 实例化汉字转拼音类
					characterParser = CharacterParser.getInstance();
					pinyinComparator = new PinyinComparatorEnterpriseMember();
					for (int i = 0; i < mems.size(); i++) {
						String pinyin = characterParser.getSelling(mems.get(i).FullName);
						String sortString = pinyin.substring(0, 1).toUpperCase();
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							mems.get(i).flag = sortString.toUpperCase();
						} else {
							mems.get(i).flag = "#";
						}
					}
					// Orders the members with PinyinComparatorEnterpriseMember after every flag is
					// set.
					Collections.sort(mems, pinyinComparator);
					Message message = new Message();
					message.what = 1;
					// obj is the new sorted list, which case 1 assigns to the field on the UI
					// thread.
					message.obj = mems;
					handler.sendMessage(message);

				} catch (SQLException e) {
					// On a database error nothing is posted, and the list on screen stays as it
					// was.
					e.printStackTrace();
				}

			}
		}).start();

	}
}
