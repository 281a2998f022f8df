/*
 * Adds members to an enterprise in two modes, both run by this one activity. In search mode it
 * looks up one account by the typed keyword on a worker thread. Tapping the result opens the
 * member profile if the local database already holds that membership, or the invite screen if not.
 * In phones mode (the activity relaunches itself with "phones" set) it reads the device contacts
 * and queries each distinct number on a worker thread. Both worker threads post to the shared
 * handler, with what 1 for search and 2 for contacts, and the handler updates the lists on the
 * main thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.PhoneContact;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.ContactPhoneAdapter;
import cn.melrevio.enterprise.adapter.TeamContactSeeklistAdapter;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.PhoneUtil;
import cn.melrevio.enterprise.util.SideBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加企业成员：按关键字(邮箱/手机号/ID)查找用户并邀请，邮件邀请，从手机通讯录邀请。
 * 带"phones"参数时本界面显示手机通讯录。
 * "teamId"有的调用者传int(企业成员、部门负责人界面)，有的传String(任务参与人界面)，
 * 也有不传的，不传时用当前企业。
 */
public class TeamContactCreateActivity extends Activity implements View.OnClickListener {

	/**
	 * Parsed from the extra's toString, so both Integer and String extras work. Without the extra
	 * it falls back to the saved "enterpriseId", which defaults to "0".
	 */
	int teamId;
	EditText keywordEdit;
	ListView seekListView;
	/**
	 * Holds at most one account. It is cleared and refilled by each search reply, and the
	 * item-click position indexes into it.
	 */
	List<Account> seekList = new ArrayList<Account>();

	ListView phoneListView;
	TextView phoneText;
	ContactPhoneAdapter phoneAdapter;
	/**
	 * Set on the main thread before the lookup thread starts and never null after that; both the
	 * worker thread and the handler read it.
	 */
	List<PhoneContact> phones;

	/**
	 * 1 = 查找结果(obj为Account，null为没找到)，2 = 通讯录中已注册的账号(obj)
	 */
	Handler handler = new Handler() {
		// Case 1 replaces the single search result and hides the list with a toast when nothing
		// was found. Case 2 receives the registered accounts found among the contacts.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				seekList.clear();
				if (msg.obj != null) {
					seekList.add((Account) msg.obj);
					seekListView.setVisibility(View.VISIBLE);
				} else {
					seekListView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.contactCreate_sousuo),
							Toast.LENGTH_SHORT).show();
				}
				seekListView.setAdapter(new TeamContactSeeklistAdapter(TeamContactCreateActivity.this, seekList, teamId));
				break;
			case 2:
				// phoneAdapter is only created here, so sidebar touches before the lookup finishes
				// see null and do nothing.
				phoneAdapter = new ContactPhoneAdapter(TeamContactCreateActivity.this, phones, (List<Account>) msg.obj, teamId);
				phoneListView.setAdapter(phoneAdapter);
				// The "no data" hint shows only when the device returned no contacts, not when
				// none of them are registered.
				phoneText.setVisibility(phones.size() > 0 ? View.GONE : View.VISIBLE);
				phoneText.setText(getResources().getString(R.string.ContactPhone_nodate));
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.contactCreate_addmember));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// getExtras() is null when started without any extras, so it is checked before reading
		// "teamId".
		Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("teamId");
		teamId = Integer.parseInt(extra != null ? extra.toString()
				: getSharedPreferences("MyEnterprise", MODE_PRIVATE).getString("enterpriseId", "0"));

		// Phones mode returns before the search layout is inflated, so keywordEdit and
		// seekListView stay null in that instance.
		if (getIntent().getBooleanExtra("phones", false)) {
			showPhones();
			return;
		}
		setContentView(R.layout.activity_contact_create);
		keywordEdit = (EditText) findViewById(R.id.team_email_edtext);
		seekListView = (ListView) findViewById(R.id.contact_seek_listview);
		findViewById(R.id.team_findpeople_btn).setOnClickListener(this);
		findViewById(R.id.email_contacts).setOnClickListener(this);
		findViewById(R.id.phone_contacts).setOnClickListener(this);
		seekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Account account = seekList.get(position);
				EnterpriseMember member = null;
				try {
					// Membership is judged by the local database only. On SQLException member
					// stays null, so the invite screen opens.
					member = DataHelper.get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
							.eq("EnterpriseId", teamId).and().eq("AccountId", account.getAccountId()).queryForFirst();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Intent intent;
				if (member != null) {
					// 已是本企业成员：看成员资料
					intent = new Intent(TeamContactCreateActivity.this, MemberDetailActivity.class);
					intent.putExtra("Id", account.getAccountId() + "");
				} else {
					intent = new Intent(TeamContactCreateActivity.this, ContactSeekDetailActivity.class);
					intent.putExtra("Id", account.getAccountId() + "");
					// teamId goes out as an int here, unlike the String "Id".
					intent.putExtra("teamId", teamId);
					intent.putExtra("FullName", account.getFullName());
					intent.putExtra("Email", account.getEmail());
					intent.putExtra("Phone", account.getPhone());
					intent.putExtra("Position", account.getPosition());
					intent.putExtra("Organization", account.getOrganization());
					intent.putExtra("Address", account.getAddress());
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_findpeople_btn:
			final String keyword = keywordEdit.getText().toString().trim();
			if (keyword.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.contactCreate_guanjian), Toast.LENGTH_SHORT).show();
				break;
			}
			if (!HttpUtil.isNetWork(this)) {
				Toast.makeText(this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
				break;
			}
			// The network lookup runs off the main thread; its result goes to the handler as what
			// 1.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					// A null result means no match, which case 1 turns into a hidden list and a
					// toast.
					message.obj = HttpUtil.getUsersList(getApplicationContext(), teamId + "", keyword);
					handler.sendMessage(message);
				}
			}).start();
			break;
		case R.id.email_contacts:
			startActivity(new Intent(this, EmailContactActivity.class));
			break;
		case R.id.phone_contacts:
			// Starts a new instance of this same activity with an int teamId, so it takes the
			// showPhones branch in onCreate.
			Intent intent = new Intent(this, TeamContactCreateActivity.class);
			intent.putExtra("teamId", teamId);
			intent.putExtra("phones", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 读手机通讯录，再逐个号码查询是否已注册，交给ContactPhoneAdapter显示：
	 * 已注册的可直接邀请，未注册的发短信邀请。
	 */
	private void showPhones() {
		setContentView(R.layout.activity_contact_phones);
		phoneListView = (ListView) findViewById(R.id.contact_phones_list);
		phoneText = (TextView) findViewById(R.id.contact_phones_textview);
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no matching section; the list scrolls only for a real position.
				int position = phoneAdapter == null ? -1 : phoneAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					phoneListView.setSelection(position);
				}
			}
		});
		// 读取失败时PhoneUtil已提示
		phones = new PhoneUtil().getPhone(this);
		// An empty list keeps the loop and the handler working, and the handler then shows the
		// no-data hint.
		if (phones == null) {
			phones = new ArrayList<PhoneContact>();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Account> accounts = new ArrayList<Account>();
				List<String> numbers = new ArrayList<String>();
				for (PhoneContact phone : phones) {
					// Spaces are stripped before de-duplication, so "138 1234 5678" and
					// "13812345678" are queried only once.
					String number = phone.getNumber().replace(" ", "");
					if (!numbers.contains(number)) {
						numbers.add(number);
						Account account = HttpUtil.getUsersList(getApplicationContext(), teamId + "", number);
						// An account counts as registered only if its phone equals the stripped
						// number exactly; any other match from the keyword lookup is dropped.
						if (account != null && number.equals(account.getPhone())) {
							accounts.add(account);
						}
					}
				}
				Message message = new Message();
				message.what = 2;
				message.obj = accounts;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false even after handling Up by finishing.
		return false;
	}
}
