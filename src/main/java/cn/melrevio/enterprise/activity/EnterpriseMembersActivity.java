/*
 * Shows the members of the enterprise whose id is stored in the "MyEnterprise" preferences, sorted
 * by the pinyin initial of each full name, with a letter side bar for jumping through the list.
 * Each onStart starts two worker threads. One fetches the new-member count and sends message 4.
 * The other syncs the server's member list into the local database and sends message 3, which
 * closes the progress dialog and starts queryTeamMenbers; that method sorts the local rows and
 * sends message 1, which swaps in the list, rebuilds the adapter and starts an avatar download
 * that ends with message 2. The new-member row and the add-member menu appear only when the
 * enterprise's AdminId equals the current account id.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
public class EnterpriseMembersActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult when a member row is opened.
	 */
	public static final int REQUEST_DETAIL = 1;

	ListView teamMembersLV;

	/**
	 * Backs the adapter; message 1 replaces it on the UI thread, item clicks index into it by
	 * position, and the add-member check compares its size with MaxEmployees.
	 */
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();

	LinearLayout newCountll;
	LinearLayout rankingll;
	LinearLayout frameworkll;
	View view;
	Enterprise enterprise;

	int p2 = 1;
	int s2 = 20;
	LinearLayout noMemberLL;
	String enterpriseId;

	TextView countText;

	TeamMemberAdapter memberAdapter;

	private SideBar sideBar;
	private TextView dialog;
	private ProgressDialog progressDialog;

	public CharacterParser characterParser;
	SharedPreferences enterpriseSp;
	public PinyinComparatorEnterpriseMember pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化进度对话框
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		getActionBar().setTitle(
				getResources().getString(R.string.TeamMember));
		// Enable up navigation
		getActionBar().setDisplayHomeAsUpEnabled(true);

		enterpriseSp = getSharedPreferences("MyEnterprise",
				Context.MODE_PRIVATE);
		// This id is used by both server calls and, parsed as an int, by every local database
		// query in this class.
		enterpriseId = enterpriseSp.getString("enterpriseId", "");

		setContentView(R.layout.activity_teammembers);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// Touching a letter shows it in the dialog view and scrolls the list to the first member
		// whose section matches that letter.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = memberAdapter.getPositionForSection(s
						.charAt(0));
				// A position of -1 is skipped, so the list stays where it is.
				if (position != -1) {
					teamMembersLV.setSelection(position);
				}
			}
		});

		// The enterprise row supplies the AdminId, EnterpriseId and MaxEmployees used here, in the
		// item clicks and in the menu; a SQLException is only printed.
		try {
			enterprise = DataHelper.get(getApplicationContext())
					.getEnterpriseDao().queryBuilder().where()
					.eq("EnterpriseId", Integer.parseInt(enterpriseId))
					.queryForFirst();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}

		countText = (TextView) findViewById(R.id.new_count_number);
		newCountll = (LinearLayout) findViewById(R.id.new_count_ll);
		view = findViewById(R.id.new_count_view);
		// Only the admin sees the new-member notification row and the divider view with it.
		if (enterprise.AdminId == DataHelper.get(getApplicationContext())
				.getAccount().getAccountId()) {
			newCountll.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			newCountll.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		frameworkll = (LinearLayout) findViewById(R.id.new_framework_ll);
		rankingll = (LinearLayout) findViewById(R.id.new_Ranking_ll);
		// The count stays hidden until message 4 reports a nonzero value.
		countText.setVisibility(View.GONE);

		this.rankingll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseMembersActivity.this,
						RankingActivity.class);
				startActivity(intent);
			}
		});

		this.frameworkll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseMembersActivity.this,
						FrameworkActivity.class);
				startActivity(intent);
			}
		});

		this.newCountll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseMembersActivity.this,
						TeamNotificationActivity.class);
				startActivity(intent);
			}
		});

		noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);
		// The adapter starts on the empty list; message 1 later replaces both the list and the
		// adapter.
		memberAdapter = new TeamMemberAdapter(getApplicationContext(),
				TeamMembers);
		teamMembersLV.setAdapter(memberAdapter);

		teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(EnterpriseMembersActivity.this,
						NewContactActivity.class);
				// arg2 indexes TeamMembers, which is the list the current adapter was built from,
				// so position and member line up. Ids are passed as strings.
				intent.putExtra("Id", TeamMembers.get(arg2).AccountId + "");
				intent.putExtra("teamId", enterprise.EnterpriseId + "");
				if (enterprise.AdminId == DataHelper.get(
						getApplicationContext()).getAccount().getAccountId()) {
					// CreatorId is added only for the admin, as an int rather than a string.
					intent.putExtra("CreatorId", enterprise.AdminId);
				}
				startActivityForResult(intent, REQUEST_DETAIL);

			}

		});

	}

	@Override
	protected void onDestroy() {
		// Queued messages are dropped so the handler doesn't update views of a destroyed activity,
		// and the dialog is dismissed so it isn't left attached to a closed window.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		// onStart runs each time the activity becomes visible, so both fetches repeat after
		// returning from the detail or add-member screens; arg1 carries the count to message 4.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int res = HttpUtil.getNewMemberCounts(
						getApplicationContext(), enterpriseId + "");
				Message message = new Message();
				message.what = 4;
				message.arg1 = res;
				handler.sendMessage(message);
			}
		}).start();

		progressDialog.setMessage(getResources().getString(
				R.string.changeaffirm_Wait));
		// Stays up until message 3 dismisses it, on both the null and the synced path.
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null member list from the server leaves the database as it is, and message 3
				// still closes the progress dialog and reloads the local list.
				List<EnterpriseMember> members = HttpUtil.getEnterpriseMembers(enterpriseSp.getString(
						"enterpriseId", ""), getApplicationContext());
				if (members == null) {
					handler.sendEmptyMessage(3);
					return;
				} else {
					try {
						// Every local row of this enterprise is deleted first, so members dropped
						// on the server disappear locally.
						List<EnterpriseMember> dbMembers = DataHelper
								.get(getApplicationContext())
								.getenterpriseMemberDao().queryBuilder()
								.where()
								.eq("EnterpriseId",
										Integer.parseInt(enterpriseId)).query();
						DataHelper.get(getApplicationContext())
								.getenterpriseMemberDao().delete(dbMembers);

					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					// Each server member is looked up by AccountId alone; a row still found is
					// updated and any other is created. A failure on one member is printed and the
					// loop moves on to the next.
					for (int i = 0; i < members.size(); i++) {
						try {
							EnterpriseMember tm = DataHelper
									.get(getApplicationContext())
									.getenterpriseMemberDao()
									.queryBuilder()
									.where()
									.eq("AccountId", members.get(i).AccountId)
									.queryForFirst();
							if (tm != null) {
								DataHelper.get(getApplicationContext())
										.getenterpriseMemberDao()
										.update(members.get(i));
							} else {
								DataHelper.get(getApplicationContext())
										.getenterpriseMemberDao()
										.create(members.get(i));
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}

					Message message = new Message();
					message.what = 3;
					// Case 3 doesn't read obj; the list shown comes from the database query it
					// starts.
					message.obj = members;
					handler.sendMessage(message);
				}

			}
		}).start();

		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SharedPreferences TeamSp2 = getSharedPreferences("MyEnterprise",
				Context.MODE_PRIVATE);
		// The id and enterprise row are read again each time the menu is built.
		String TeamId = TeamSp2.getString("enterpriseId", "");
		try {
			enterprise = DataHelper.get(getApplicationContext())
					.getEnterpriseDao().queryBuilder().where()
					.eq("EnterpriseId", Integer.parseInt(TeamId))
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		int adminid = enterprise.AdminId;
		if (adminid == DataHelper.get(getApplicationContext()).getAccount()
				.getAccountId()) {

			// Only the admin gets the add-member menu.
			getMenuInflater().inflate(R.menu.team_addmember, menu);

		}
		return super.onCreateOptionsMenu(menu);

	}
	
	/**
	 * Home finishes the activity. Adding a member is allowed only below the limit: with
	 * MaxEmployees 20 and 20 members shown, a toast appears instead. False is returned for every
	 * item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_team_add_member:
			if(TeamMembers.size()<enterprise.MaxEmployees.intValue()){
				Intent addMemberIntent = new Intent(this,TeamContactCreateActivity.class);
				addMemberIntent.putExtra("teamId", enterprise.EnterpriseId);
				startActivity(addMemberIntent);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.TeamDetail_addmembermax), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

		return false;
	}


	private void queryTeamMenbers() {
		// The worker builds a new list, and the shown list stays as it is until message 1 hands
		// the new one to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<EnterpriseMember> list = new ArrayList<EnterpriseMember>();
				try {
					list.addAll(DataHelper
							.get(getApplicationContext())
							.getenterpriseMemberDao()
							.queryBuilder()
							.where()
							.eq("EnterpriseId", Integer.parseInt(enterpriseId))
							.query());

					// 实例化汉字转拼音类
					characterParser = CharacterParser.getInstance();
					pinyinComparator = new PinyinComparatorEnterpriseMember();
					// Each flag is the upper-cased first character of getSelling's result for the
					// full name: a spelling starting with "z" gets "Z", and anything outside A to
					// Z gets "#".
					for (int i = 0; i < list.size(); i++) {
						String pinyin = list.get(i).FullName;
						String sortString = characterParser.getSelling(pinyin)
								.substring(0, 1).toUpperCase();

						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							list.get(i).flag = sortString
									.toUpperCase();
						} else {
							list.get(i).flag = "#";
						}
					}
					// Sorting comes after every flag is set, and this sorted order is what the
					// side bar's positions index into.
					Collections.sort(list, pinyinComparator);

					Message message = new Message();
					message.what = 1;
					message.obj = list;
					handler.sendMessage(message);

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Built as an instance field while the activity is constructed on the main thread, so messages
	 * sent from the worker threads run on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				TeamMembers = (List<EnterpriseMember>) msg.obj;
				// The download thread keeps this reference, so it walks the list it was started
				// with even if a later message 1 replaces TeamMembers.
				final List<EnterpriseMember> avatarMembers = TeamMembers;
				// Avatars are fetched only when a network is available; each non-null bitmap is
				// saved under the member's AccountId, and message 2 follows the whole loop.
				if (HttpUtil.isNetWork(EnterpriseMembersActivity.this)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int j = 0; j < avatarMembers.size(); j++) {
								Log.i("teamDetail", j + "-------------");
								Bitmap bitmap = AvatarUtil
										.getBitmap(
												EnterpriseMembersActivity.this,
												avatarMembers.get(j).Avatar + "");
								if (bitmap != null) {
									AvatarUtil.saveBitmap(avatarMembers.get(j).AccountId
											+ "", bitmap);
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

				 // A new adapter is built because the old one holds the previous list object.
				 memberAdapter = new TeamMemberAdapter(
						 getApplicationContext(), TeamMembers);
				 teamMembersLV.setAdapter(memberAdapter);
				memberAdapter.refresh();

				break;

			case 2:

				// Refreshes the rows so the avatars saved by the download thread show up.
				memberAdapter.refresh();
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				queryTeamMenbers();
				break;
			case 4:
				// A count of 0 hides the number; a count of 5, for example, shows "5".
				if (msg.arg1 == 0) {
					// 隐藏数望不显示数字
					countText.setVisibility(View.GONE);
				} else {
					countText.setVisibility(View.VISIBLE);
					countText.setText(msg.arg1 + "");
				}

				break;
			default:
				break;
			}

		}

	};
}
