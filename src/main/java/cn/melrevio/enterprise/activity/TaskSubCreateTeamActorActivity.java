/*
 * Lets the user pick members for a task in one of two modes, chosen by whether the launching
 * intent has a "subCreate" extra. onCreate loads the task by id from the local database. When the
 * device is online, a background thread copies the enterprise's member list from the server into
 * the local member table. Whether that sync succeeds, returns null, throws SQLException or is
 * skipped offline, message 1 is posted, and the handler builds the adapter for the active mode
 * from the local table. A tap toggles a row and either returns the selection at once or first
 * changes the task's executor on the server through changeExecutor, whose thread answers with
 * message 2 on success or 3 on failure.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TaskCreateTeamActorAdapter;
import cn.melrevio.enterprise.adapter.TaskProcessTeamActorAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加处理人
 *
 */
@SuppressWarnings("deprecation")
public class TaskSubCreateTeamActorActivity extends Activity {
	
	private static final String TAG = TaskSubCreateTeamActorActivity.class.getSimpleName();
	
	
	public Task task = null; // 任务
	// 联系人列表
	ListView actorListView;
	/**
	 * Static, so it is shared across instances; onCreate overwrites it from the "subCreate" extra,
	 * and the create-mode adapter is built from it.
	 */
	static String selectedReceiver;
	/**
	 * onCreate replaces this with the intent's list, which is null when the
	 * "selected_receivers_process" extra is absent.
	 */
	static ArrayList<String> selectedReceiversProcess = new ArrayList<String>();
	TaskCreateTeamActorAdapter actorAdapter;
	TaskProcessTeamActorAdapter actorProcessAdapter;
	String enterpriseId;
	SharedPreferences enterpriseSp;
	/**
	 * Holds the selection string of the active adapter, refreshed when message 1 builds the list
	 * and again on every tap.
	 */
	public static String listDate;
	Button addMembersBtn;
	LinearLayout teamCreateLL;
	private ProgressDialog progressDialog;

	int page = 0;
	int pageSize = 20;

	public static final int REQUEST_CONTACT_SELECT = 103;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_create_actor);
		
		// The dialog cannot be cancelled by the user while an executor change is running; only
		// handler messages 2 and 3 dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		// Falls back to an empty string, but it is later passed to Integer.parseInt, so it must
		// hold a decimal integer.
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.createMemebr));
		try {
			// A missing "taskid" extra queries id 0; if the query throws, task stays null and the
			// tap handler skips the executor change.
			task = DataHelper.get(getApplicationContext()).getTaskDao()
					.queryForId(getIntent().getIntExtra("taskid", 0));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		selectedReceiver = getIntent().getStringExtra("subCreate");
		selectedReceiversProcess = getIntent().getStringArrayListExtra(
				"selected_receivers_process");
		actorListView = (ListView) findViewById(R.id.task_create_actor_list);
		teamCreateLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		// Stays hidden until message 1 finds out whether the local member table is empty.
		teamCreateLL.setVisibility(View.GONE);
		addMembersBtn = (Button) findViewById(R.id.team_detail_add_members_btn);
		addMembersBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskSubCreateTeamActorActivity.this,
						TeamContactCreateActivity.class);
				startActivity(intent);
			}
		});
		// 同步企业成员到本地数据库
		if (HttpUtil.isNetWork(getApplicationContext())) {
			// Network and database work run here, off the main thread; the UI is touched only
			// through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<EnterpriseMember> members = HttpUtil
							.getEnterpriseMembers(enterpriseId,
									TaskSubCreateTeamActorActivity.this);
					if (members != null) {
						List<EnterpriseMember> member;
						try {
							// Deletes every local member of this enterprise first, so members no
							// longer returned by the server disappear locally.
							member = DataHelper.get(getApplicationContext())
									.getenterpriseMemberDao()
									.queryBuilder().where()
									.eq("EnterpriseId", Integer.parseInt(enterpriseId))
									.query();
							DataHelper
									.get(getApplicationContext())
									.getenterpriseMemberDao().delete(member);
							// Updates when a row with the same AccountId and EnterpriseId already
							// exists, for example a duplicate earlier in the server list, and
							// creates it otherwise.
							for (int j = 0; j < members.size(); j++) {
								if (DataHelper.get(getApplicationContext())
										.getenterpriseMemberDao()
										.queryBuilder().where()
										.eq("AccountId", members.get(j).AccountId)
										.and().eq("EnterpriseId", members.get(j).EnterpriseId).queryForFirst() != null) {
									DataHelper.get(getApplicationContext())
											.getenterpriseMemberDao()
											.update(members.get(j));
								} else {
									DataHelper.get(getApplicationContext())
											.getenterpriseMemberDao()
											.create(members.get(j));
								}
							}
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (SQLException e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

		// 选择成员点击事件
		actorListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The check icon's visibility is the row's current state: INVISIBLE means
						// unselected, so the tap selects it, and any other state clears it.
						ImageView imageView = (ImageView) view
								.findViewById(R.id.list_actor_create_select);
						if (imageView.getVisibility() == View.INVISIBLE) {
							if (getIntent().getStringExtra("subCreate") != null) {
								actorAdapter.setChecked(position, true);
							} else {
								actorProcessAdapter.setChecked(position, true);
							}
						} else {
							if (getIntent().getStringExtra("subCreate") != null) {
								actorAdapter.setChecked(position, false);
							} else {
								actorProcessAdapter.setChecked(position, false);
							}
						}
						if (getIntent().getStringExtra("subCreate") != null) {
							actorAdapter.refresh();
							listDate = actorAdapter
									.getSelectedReceivers();
						} else {
							actorProcessAdapter.refresh();
							listDate = actorProcessAdapter.getSelectedReceivers();
						}
						// Only the immediate-return paths below use this intent, so only those
						// results carry "teamId" and "finish".
						Intent intent = new Intent();
						intent.putExtra("teamId",
								Integer.parseInt(enterpriseId));
						intent.putExtra("finish", "ok");

						if (getIntent().getStringExtra("subCreate") != null) {
							if (actorAdapter != null) {
								String selected = actorAdapter
										.getSelectedReceivers();
								// A nonzero "isCreate" or "isProcess" returns the selection at
								// once; otherwise an existing task first has its executor changed
								// on the server, and the screen closes only when message 2
								// arrives.
								if (getIntent().getIntExtra("isCreate", 0) != 0) {
									intent.putExtra("subCreate",
											selected);
									setResult(Activity.RESULT_OK, intent);
									finish();
								} else {
									if (getIntent().getIntExtra("isProcess", 0) != 0) {
										intent.putExtra("subCreate",
												selected);
										setResult(Activity.RESULT_OK, intent);
										finish();
									} else if (task != null) {
										progressDialog
												.setMessage(getResources()
														.getString(
																R.string.changeaffirm_Wait));
										progressDialog.show();
										// The selection must have the form "id:name"; for
										// "42:Name", executorid is 42 and the name is "Name".
										changeExecutor(task.TaskId,
												Integer.parseInt(selected
														.split("\\:")[0]),
												selected.split("\\:")[1]);
									}
								}
							}
						} else {
							// Process mode always returns straight away, under the
							// "selected_receivers_process" key.
							String b = actorProcessAdapter
									.getSelectedReceivers();
							intent.putExtra("selected_receivers_process",
									b);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Created on the main thread, so background threads send UI work here: 1 builds the list, 2
	 * returns the new executor and closes, and 3 only dismisses the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<EnterpriseMember> contacts;
				try {
					contacts = DataHelper.get(getApplicationContext())
							.getenterpriseMemberDao()
							.queryBuilder().where()
							.eq("EnterpriseId",Integer.parseInt(enterpriseId)).query();
					// With no stored members, the layout offering to add members is shown instead.
					if(contacts.size()>0){
						teamCreateLL.setVisibility(View.GONE);
					}else{
						teamCreateLL.setVisibility(View.VISIBLE);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				actorListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				if(getIntent().getStringExtra("subCreate")!=null){
					// Create mode gets the preselected string and a null list, while process mode
					// gets an empty string and the preselected list.
					actorAdapter = new TaskCreateTeamActorAdapter(
							TaskSubCreateTeamActorActivity.this,
							selectedReceiver,
							null,enterpriseId);
				}else{
					actorProcessAdapter = new TaskProcessTeamActorAdapter(
							TaskSubCreateTeamActorActivity.this, "",
							selectedReceiversProcess, enterpriseId);
				}
				if(getIntent().getStringExtra("subCreate")!=null){
					actorListView.setAdapter(actorAdapter);
				}else{
					actorListView.setAdapter(actorProcessAdapter);
				}
				if(getIntent().getStringExtra("subCreate")!=null){
					// Seeds listDate with the preselected entries before any tap.
					listDate = actorAdapter.getSelectedReceivers();
				}else{
					listDate = actorProcessAdapter.getSelectedReceivers();
				}
				break;
			case 2:
				 progressDialog.dismiss();
			        Intent intent = new Intent();
	            	// The result here holds only "subCreate", read again from the adapter after
	            	// the server change.
	            	String selected = actorAdapter
	            			.getSelectedReceivers();
	            	intent.putExtra("subCreate",
	            			selected);
	            	setResult(Activity.RESULT_OK, intent);
	            	finish();
				break;
			case 3:
				progressDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Sends the executor change on a new thread; a code of -1 means the server call failed, and
	 * any other code makes the local task record match the server.
	 */
	private void changeExecutor(final int taskid, final int executorid,
			final String executorname) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = HttpUtil.changeExecutor(
						getApplicationContext(), taskid, executorid);
				if (-1 != code) {
					try {
						// The shared task object is changed from this worker thread before being
						// written to the database.
						task.ExecutorId = executorid;
						task.ExecutorName = executorname;
						DataHelper.get(getApplicationContext()).getTaskDao()
								.update(task);
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (SQLException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

}
