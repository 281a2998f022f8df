/*
 * Shows one contact's profile and lets the user add that contact to a team. onCreate fills the
 * fields from intent extras and looks up a local member row for the team and contact to decide
 * whether the add button is shown. It then starts a worker thread that fetches the account and its
 * avatar. The worker threads in this class touch no views; they post Message objects to the
 * handler field, whose what code (2 add result, 3 avatar bitmap, 4 account) picks the view update
 * on the main thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactSeekDetailActivity extends Activity {
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;
	public static final int RESULT_DELETE = 2;
	TextView fullnameView;
	TextView orgView;
	TextView positionView;
	TextView emailView;
	TextView phoneView;
	TextView addressView;
	TextView noteView;
	/**
	 * Account id of the profile shown, taken from TeamCreatorId or Id depending on the launch
	 * mode; used for the avatar, the account lookup and the add request.
	 */
	String contactid;
	List<Task> tasks = new ArrayList<Task>();
	List<Task> newTasks = new ArrayList<Task>();
	/**
	 * Team the contact would be added to; stays 0 when the activity is opened in TeamAddListCreate
	 * mode.
	 */
	int teamId;
	// 添加联系人按钮
	Button addButton;
	Account contacts = new Account();
	Task task;
	UUID taskid;
	// 用于保存当前的contact
	EnterpriseMember contact;
	// 头像
	CircularImage Image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_seek_detail);
		getActionBar().setTitle(
				getResources().getString(R.string.ContactSeek));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		fullnameView = (TextView) findViewById(R.id.profile_fullname_text);
		orgView = (TextView) findViewById(R.id.profile_org_text);
		positionView = (TextView) findViewById(R.id.profile_position_text);
		emailView = (TextView) findViewById(R.id.profile_email_text);
		phoneView = (TextView) findViewById(R.id.profile_phone_text);
		addressView = (TextView) findViewById(R.id.profile_address_text);
		addButton = (Button) findViewById(R.id.add_contact_seek_btn);
		Image = (CircularImage) findViewById(R.id.profile_imageview);
		// 如果是团队新人加人
		if (getIntent().getStringExtra("TeamAddListCreate") != null) {
			contactid = getIntent().getStringExtra("TeamCreatorId");
			addButton.setVisibility(View.GONE);
		} else {
			contactid = getIntent().getStringExtra("Id");
			teamId = getIntent().getIntExtra("teamId", 0);

			// Extras give a display before the account lookup answers; handler case 4 later
			// overwrites these views.
			fullnameView.setText(getIntent().getStringExtra("FullName"));
			emailView.setText(getIntent().getStringExtra("Email"));
			phoneView.setText(getIntent().getStringExtra("Phone"));

			if (getIntent().getStringExtra("Position") != null) {
				positionView.setText(getIntent().getStringExtra("Position"));
			}
			if (getIntent().getStringExtra("Organization") != null) {
				orgView.setText(getIntent().getStringExtra("Organization"));
			}
			if (getIntent().getStringExtra("Address") != null) {
				addressView.setText(getIntent().getStringExtra("Address"));
			}
			// A row matching both teamId and contactid means the contact is already in the team,
			// so the button is hidden; if the query throws, contact stays null and the button is
			// shown.
			try {
				contact = DataHelper
						.get(getApplicationContext())
						.getenterpriseMemberDao().queryBuilder().where()
						.eq("EnterpriseId", teamId).and()
						.eq("AccountId", contactid).queryForFirst();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			if (contact != null) {
				addButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.VISIBLE);
			}
		}

		// The stored avatar is shown first; a fetched bitmap replaces it through message 3.
		Image.setImageBitmap(AvatarUtil.getAvatar(getApplicationContext(),
				contactid));

		new Thread(new Runnable() {

			@Override
			public void run() {
				Account account = HttpUtil.getAccount(contactid,
						getApplicationContext());
				// A null account posts no message and skips the avatar fetch, so the extras and
				// the stored avatar stay on screen.
				if (account != null) {
					Message message = new Message();
					message.obj = account;
					message.what = 4;
					handler.sendMessage(message);
				}
				if (account != null) {
					// String concatenation turns a null avatar value into the text "null" instead
					// of passing null.
					Bitmap bitmap = AvatarUtil
							.getBitmap(getApplicationContext(), "" + account.getAvatar());
					if (bitmap != null) {
						Message message = new Message();
						message.obj = bitmap;
						message.what = 3;
						handler.sendMessage(message);
					}
				}
			}
		}).start();

		// 添加联系人
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						// contactid is parsed as an int here, so it must hold a decimal number; a
						// null result posts nothing and leaves the button as it is.
						HttpUtil.EnterpriseResult payTeam = HttpUtil.addMemberRequest(
								teamId, Integer.parseInt(contactid),
								ContactSeekDetailActivity.this);
						if (payTeam != null) {
							Message message = new Message();
							message.obj = payTeam;
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});

	}

	/**
	 * 处理消息
	 */
	Handler handler = new Handler() {
		// The handler is created while the activity is constructed, so it is bound to the main
		// thread's looper and every case below runs there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				contacts = (Account) msg.obj;
				fullnameView.setText(contacts.getFullName());
				emailView.setText(contacts.getEmail());
				if (contacts.getPhone() != null) {
					phoneView.setText(contacts.getPhone());
				} else {
					phoneView.setText("");
				}
				if (contacts.getPosition() != null) {
					positionView.setText(contacts.getPosition());
				} else {
					positionView.setText("");
				}
				if (contacts.getOrganization() != null) {
					orgView.setText(contacts.getOrganization());
				} else {
					orgView.setText("");
				}
				if (contacts.getAddress() != null) {
					addressView.setText(contacts.getAddress());
				} else {
					addressView.setText("");
				}
				
				break;
			case 2:
				HttpUtil.EnterpriseResult payTeam = (HttpUtil.EnterpriseResult) msg.obj;
				// Hiding the button on code 0 stops the same contact from being sent twice; codes
				// other than 0, 3002 and 3003 show nothing and leave the button unchanged.
				if (payTeam.ErrorCode == 0) {
					// 成功把联系人添加到团队
					Toast.makeText(
							ContactSeekDetailActivity.this,
							getResources().getString(
									R.string.ContactSeek_sendok),
							Toast.LENGTH_SHORT).show();
					addButton.setVisibility(View.GONE);
				} else {
					// 已经是团队的联系人
					if (payTeam.ErrorCode == 3003) {
						Toast.makeText(
								ContactSeekDetailActivity.this,
								getResources().getString(
										R.string.ContactSeek_sendno),
								Toast.LENGTH_SHORT).show();
						addButton.setVisibility(View.VISIBLE);
					} else {
						// 团队联系人超出个数
						if (payTeam.ErrorCode == 3002) {
							Toast.makeText(
									ContactSeekDetailActivity.this,
									getResources().getString(
											R.string.ContactSeek_max),
									Toast.LENGTH_SHORT).show();
							addButton.setVisibility(View.VISIBLE);
						}
					}

				}
				break;
			case 3:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Image.setImageBitmap(bitmap);
				}
				break;
			case 4:
				Account account = (Account) msg.obj;
				// Name and email are written as received, while the other four fields fall back to
				// an empty string when null, clearing any text set from extras.
				fullnameView.setText(account.getFullName());
				emailView.setText(account.getEmail());
				if (account.getPhone() != null) {
					phoneView.setText(account.getPhone());
				} else {
					phoneView.setText("");
				}
				if (account.getPosition() != null) {
					positionView.setText(account.getPosition());
				} else {
					positionView.setText("");
				}
				if (account.getOrganization() != null) {
					orgView.setText(account.getOrganization());
				} else {
					orgView.setText("");
				}
				if (account.getAddress() != null) {
					addressView.setText(account.getAddress());
				} else {
					addressView.setText("");
				}

				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	public Account getCurrentUser() {
		DataHelper dh = DataHelper.get(getApplicationContext());
		return dh.getAccount();
	}

}
