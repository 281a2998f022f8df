/*
 * Shows the current account's completed tasks in a pull-to-refresh list, grouped by month under
 * header rows, with a search that filters on the task body. The list is built from local ORMLite
 * queries. loadTasks fetches server pages on a background thread, saves them to the database and
 * posts them to the static handler, which merges them into tasks and refreshes the adapter on the
 * main thread. Header rows are Task objects carrying only StatusTime and a marker Body; they go
 * before the first task and wherever the year-month changes. The fields tasks, page and isM are
 * shared by every path, and refresh resets page and isM before fetching.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TaskReceivedhomeAdapter;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.XListView;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompletedActivity extends Activity {

	// 搜索相关 按钮
	Button searchBtn;
	// 搜索相关 文本输入框
	EditText searchView;
	// 文本取消按钮
	ImageView searchdel;

	// 首页Listview
	XListView listView;
	// 首页Adapter
	TaskReceivedhomeAdapter adapter;
	/**
	 * Backs the adapter. It holds real tasks mixed with header rows, newest first, or only search
	 * matches while search text is present.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Zero-based server page index. It is static, so all instances share it, which is why onCreate
	 * and onStart reset it to 0.
	 */
	static int page = 0;
	static int pageSize = 20;
	// 按月份分组用的日期格式
	SimpleDateFormat taskDateFormat;

	// 没有任务时显示的布局
	LinearLayout priorityLayout;

	// loding Data
	LinearLayout lodingLL;

	/**
	 * Public and static so code holding no reference to this activity can post to it. onCreate
	 * replaces it with an instance-bound handler.
	 */
	public static Handler handler = new Handler() {
	};
	/**
	 * Keeps this instance's handler so onDestroy can clear its messages even if the static field
	 * has since been reassigned.
	 */
	private Handler ownHandler;
	public static final int REQUEST_DETAIL = 11;
	String enterpriseId;
	SharedPreferences enterpriseSp;

	// 是否为第一次开启
	static int isM = 0;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		progress = new ProgressDialog(this);

		// The enterprise id read here is what loadTasks sends to the server; an empty string is
		// used when none is stored.
		enterpriseSp = getSharedPreferences("MyEnterprise", Activity.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");

		page = 0;
		lodingLL = (LinearLayout) findViewById(R.id.loding_Date);
		lodingLL.setVisibility(View.GONE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.TaskRecrivedAdapter_Taskok));

		// The year and the month are formatted, so each month of each year gets its own header.
		taskDateFormat = new SimpleDateFormat("yyyy-M", Locale.getDefault());
		// Message codes: 1 shows a list already rebuilt by the caller; 2 merges a fetched page; 3
		// and 4 end a load with nothing new, and only 3 shows a toast; 200 removes the row at
		// arg1; 201 shows a wait dialog.
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					lodingLL.setVisibility(View.GONE);

					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}

					if (searchView.getText().toString().length() > 0) {
						searchBtnTaskAll(searchView.getText().toString());
					}

					adapter.refresh(tasks);

					break;

				case 2:

					lodingLL.setVisibility(View.GONE);
					List<Task> task = (List<Task>) msg.obj;

					if (task != null) {
						// The first page replaces the whole list. Later pages are appended.
						if (page == 0) {
							tasks.clear();
						} else if (isM == 1 && tasks.size() > 0 && task.size() > 0
								&& taskDateFormat.format(task.get(0).StatusTime).equals(taskDateFormat.format(tasks.get(tasks.size() - 1).StatusTime))) {
							task.remove(0);
						}
						// After the first merged page, later pages become eligible for the
						// duplicate-header check above. Refresh and onDestroy set it back to 0.
						isM = 1;

						tasks.addAll(task);
						if (tasks.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							priorityLayout.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							priorityLayout.setVisibility(View.VISIBLE);
						}

						// This call appends matches to the fetched page, but the block below
						// clears the list and searches again. With search text present, the list
						// ends up holding only search matches, without headers.
						if (searchView.getText().toString().length() > 0) {
							searchBtnTaskAll(searchView.getText().toString());
						}

						Log.i("InboxActivity", "handler-------");

						if (searchView.getText().toString().length() > 0) {
							tasks.clear();
							searchBtnTaskAll(searchView.getText().toString());
							if (tasks.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								priorityLayout.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.GONE);
								priorityLayout.setVisibility(View.VISIBLE);
							}
							adapter.refresh(tasks);
							searchdel.setVisibility(View.VISIBLE);
							break;
						}

						adapter.refresh(tasks);

					}
					break;
				// Code 3 comes from a load-more or refresh that returned nothing or failed.
				// Existing rows are kept and only the empty-state layout and toast are updated.
				case 3:

					lodingLL.setVisibility(View.GONE);

					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.home_nodata), Toast.LENGTH_SHORT).show();
					break;

				case 4:

					lodingLL.setVisibility(View.GONE);

					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}

					break;

				case 200:
					lodingLL.setVisibility(View.GONE);

					// arg1 is taken as an index into tasks, header rows included.
					tasks.remove(msg.arg1);

					if (tasks.size() > 1) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}

					if (searchView.getText().toString().length() > 0) {
						tasks.clear();
						searchBtnTaskAll(searchView.getText().toString());
					}
					// Closes the dialog that code 201 opened.
					progress.dismiss();

					adapter.refresh(tasks);
					break;
				case 201:
					progress.setMessage(getResources().getString(R.string.changeaffirm_Wait));
					progress.show();
					break;
				default:
					break;
				}

			}
		};
		// Captured before any other instance can reassign the static handler.
		ownHandler = handler;

		searchdel = (ImageView) findViewById(R.id.inbox_del);
		searchdel.setVisibility(View.INVISIBLE);
		searchdel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.setText("");
				searchView.setHint(getResources().getString(R.string.Teamlist_sousuo));

				// Clearing rebuilds the full completed list from the database, ordered by
				// StatusTime descending, for the current executor and status code 100.
				try {
					tasks = DataHelper.get(CompletedActivity.this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where()
							.eq("ExecutorId", DataHelper.get(CompletedActivity.this).getAccount().getAccountId()).and()
							.eq("StatusCode", (byte) 100).query();

					// Grouping example: tasks A and B in one month, followed by C in an earlier
					// month, produce five rows: header, A, B, header, C. The first header takes
					// A's StatusTime.
					if (tasks.size() > 0) {
						List<Task> tasksnew = new ArrayList<Task>();
						Task task = new Task();
						task.StatusTime = tasks.get(0).StatusTime;
						task.Body = "WaNgPeNgChEnG";
						tasksnew.add(task);
						for (int i = 0; i < tasks.size(); i++) {
							Task task1;
							if (i - 1 >= 0 && i < tasks.size()) {
								if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))) {
									task1 = new Task();
									task1.StatusTime = tasks.get(i).StatusTime;
									task1.Body = "WaNgPeNgChEnG";
									tasksnew.add(task1);
								}
							}
							tasksnew.add(tasks.get(i));
						}
						tasks.clear();
						tasks.addAll(tasksnew);
					}

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Hidden with GONE here. The text watcher hides it with INVISIBLE instead.
				searchdel.setVisibility(View.GONE);
			}
		});

		searchView = (EditText) findViewById(R.id.inbox_search);

		searchBtn = (Button) findViewById(R.id.search);
		searchBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (searchView.getText().toString().length() > 0) {
					tasks.clear();
					searchBtnTaskAll(searchView.getText().toString());
					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					adapter.refresh(tasks);
					searchdel.setVisibility(View.VISIBLE);
				}

			}
		});

		searchView.addTextChangedListener(new TextWatcher() {

			/**
			 * 当输入框的内容发生变化
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke reruns the local search. searchBtnTaskAll appends, so the list is
				// cleared first.
				if (searchView.getText().toString().length() > 0) {
					tasks.clear();
					searchBtnTaskAll(searchView.getText().toString());
					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					adapter.refresh(tasks);
					searchdel.setVisibility(View.VISIBLE);
				} else {
					try {
						// Emptying the field restores the grouped list. This is the same query and
						// grouping as the clear button and onCreate, so a change to one must be
						// mirrored in the others.
						tasks = DataHelper.get(CompletedActivity.this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where()
								.eq("ExecutorId", DataHelper.get(CompletedActivity.this).getAccount().getAccountId()).and()
								.eq("StatusCode", (byte) 100).query();
						if (tasks.size() > 0) {
							List<Task> tasksnew = new ArrayList<Task>();
							Task task = new Task();
							task.StatusTime = tasks.get(0).StatusTime;
							task.Body = "WaNgPeNgChEnG";
							tasksnew.add(task);
							for (int i = 0; i < tasks.size(); i++) {
								Task task1;
								if (i - 1 >= 0 && i < tasks.size()) {
									if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))) {
										task1 = new Task();
										task1.StatusTime = tasks.get(i).StatusTime;
										task1.Body = "WaNgPeNgChEnG";
										tasksnew.add(task1);
									}
								}
								tasksnew.add(tasks.get(i));
							}
							tasks.clear();
							tasks.addAll(tasksnew);
						}

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);

					} catch (SQLException e) {
						e.printStackTrace();
					}

					// Hidden because there is no text left to clear.
					searchdel.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		priorityLayout = (LinearLayout) findViewById(R.id.inbox_no_task_ll);

		// 查询当前用户已完成的任务，并按月份插入分组标题
		try {
			// Fills the list from the database before the server is contacted, so previously saved
			// tasks appear at once.
			tasks = DataHelper.get(CompletedActivity.this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where()
					.eq("ExecutorId", DataHelper.get(CompletedActivity.this).getAccount().getAccountId()).and()
					.eq("StatusCode", (byte) 100).query();
			if (tasks.size() > 0) {
				List<Task> tasksnew = new ArrayList<Task>();
				Task task = new Task();
				task.StatusTime = tasks.get(0).StatusTime;
				task.Body = "WaNgPeNgChEnG";
				tasksnew.add(task);
				for (int i = 0; i < tasks.size(); i++) {
					Task task1;
					if (i - 1 >= 0 && i < tasks.size()) {
						if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))) {
							task1 = new Task();
							task1.StatusTime = tasks.get(i).StatusTime;
							task1.Body = "WaNgPeNgChEnG";
							tasksnew.add(task1);
						}
					}
					tasksnew.add(tasks.get(i));
				}
				tasks.clear();
				tasks.addAll(tasksnew);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		listView = (XListView) findViewById(R.id.inbox_task_list);
		// Both pull gestures go through the IXListViewListener set below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(CompletedActivity.this, TaskProcessActivity.class);
				// The list position is taken as one past the index in tasks. Header rows are in
				// tasks, so clicks on them are ignored here.
				String rowId = "" + tasks.get(position - 1).RowId;
				if (!"WaNgPeNgChEnG".equals(tasks.get(position - 1).Body)) {
					intent.putExtra("RowId", rowId);
					startActivityForResult(intent, REQUEST_DETAIL);
				}

			}
		});

		adapter = new TaskReceivedhomeAdapter(getApplicationContext(), tasks, 2);

		if (tasks.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			priorityLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			priorityLayout.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The delay runs on the handler's looper, so the reset and the task start both
				// happen on the main thread.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						page = 0;
						// Resetting isM keeps the merge in case 2 from dropping the header of the
						// fresh first page.
						isM = 0;
						new RefreshTask().execute();
					}
				}, 500);

			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// page is advanced before the fetch. If the fetch fails, loadTasks steps
						// it back so the next load-more asks for the same page.
						page += 1;
						new LoadMoreTask().execute();
					}
				}, 500);

			}
		});

		lodingLL.setVisibility(View.VISIBLE);
		priorityLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onStart() {
		// Fetches the first page from the server each time the activity becomes visible, without
		// the no-data toast.
		page = 0;
		// Passes 0, so an empty or failed first fetch sends code 4 and shows no no-data toast.
		loadTasks(0);
		super.onStart();
	}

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
		}
		// Returns false even after finishing on the home item.
		return false;

	}

	/**
	 * loadTasks only starts a thread and returns, so onPostExecute stops the load-more indicator
	 * straight away. The data arrives later through the handler.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadTasks(1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.stopLoadMore();
		}
	}

	/**
	 * Runs the same fetch as LoadMoreTask with page already reset to 0. Its isSX of 1 lets an
	 * empty result show the toast.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadTasks(1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.stopRefresh();
		}
	}

	/**
	 * isSX picks the code for an empty or failed fetch: 1 gives code 3 with a toast, any other
	 * value gives code 4. The local tasks variable shadows the activity's field; only the handler
	 * touches the field.
	 */
	void loadTasks(final int isSX) {
		new Thread(new Runnable() {
			public void run() {
				// Reads the static page at the moment the thread runs, not when loadTasks was
				// called.
				List<Task> tasks = HttpUtil.getStatus(CompletedActivity.this, enterpriseId + "", 0, 0, 100, page, pageSize);
				if (tasks != null) {
					try {
						for (int i = 0; i < tasks.size(); i++) {

							// Tasks are upserted by RowId: created if absent, otherwise updated.
							if (DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder().where().eq("RowId", tasks.get(i).RowId)
									.queryForFirst() == null) {
								DataHelper.get(getApplicationContext()).getTaskDao().create(tasks.get(i));
							} else {
								DataHelper.get(getApplicationContext()).getTaskDao().update(tasks.get(i));
							}

							int j = 0;
							if (tasks.get(i).Actors != null) {
								// ActorsNumber and AttachmentNumber are set on the object after
								// its create or update call above. They are carried in the list
								// sent to the handler.
								tasks.get(i).ActorsNumber = tasks.get(i).Actors.size();
								for (j = 0; j < tasks.get(i).Actors.size(); j++) {
									tasks.get(i).Actors.get(j).TaskId = tasks.get(i).TaskId;
									// Actors are keyed by the TaskId and ActorId pair. They are
									// created only when absent and are never updated here.
									if (DataHelper.get(getApplicationContext()).getActorDao().queryBuilder().where()
											.eq("TaskId", tasks.get(i).Actors.get(j).TaskId).and().eq("ActorId", tasks.get(i).Actors.get(j).ActorId)
											.queryForFirst() == null) {
										DataHelper.get(getApplicationContext()).getActorDao().create(tasks.get(i).Actors.get(j));
									}
								}
							}

							if (tasks.get(i).Attachments != null) {
								tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
								for (j = 0; j < tasks.get(i).Attachments.size(); j++) {
									// Attachments are upserted by AdditionId.
									if (DataHelper.get(getApplicationContext()).getAttachmentDao().queryBuilder().where()
											.eq("AdditionId", tasks.get(i).Attachments.get(j).AdditionId).queryForFirst() == null) {
										DataHelper.get(getApplicationContext()).getAttachmentDao().create(tasks.get(i).Attachments.get(j));
									} else {
										DataHelper.get(getApplicationContext()).getAttachmentDao().update(tasks.get(i).Attachments.get(j));
									}
								}
							}
						}

						Message message = new Message();
						if (tasks.size() > 0) {
							message.what = 2;
							List<Task> tasksnew = new ArrayList<Task>();
							Task task = new Task();
							task.StatusTime = tasks.get(0).StatusTime;
							task.Body = "WaNgPeNgChEnG";
							// 先添加分组标题，是否与列表最后一项同月由 handler 在主线程判断
							tasksnew.add(task);
							// A local formatter is used because this runs off the main thread,
							// while taskDateFormat is used by the handler.
							SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-M", Locale.getDefault());

							for (int i = 0; i < tasks.size(); i++) {
								Task task1;
								if (i - 1 >= 0) {
									if (i < tasks.size()) {
										if (!monthFormat.format(tasks.get(i - 1).StatusTime).equals(monthFormat.format(tasks.get(i).StatusTime))) {
											task1 = new Task();
											task1.StatusTime = tasks.get(i).StatusTime;
											task1.Body = "WaNgPeNgChEnG";
											tasksnew.add(task1);
										}
									}
								}
								tasksnew.add(tasks.get(i));
							}
							message.obj = tasksnew;

						} else {
							// An empty page is not stepped back here, unlike the null branch
							// below.
							if (isSX == 1)
								message.what = 3;
							else
								message.what = 4;
						}

						handler.sendMessage(message);
					} catch (SQLException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
					}
				} else {
					// Only the load-more and refresh paths step the page back. Refresh has already
					// set page to 0, so the step applies only after a failed load-more.
					if (isSX == 1 && page > 0)
						page--;
					Message message = new Message();
					if (isSX == 1)
						message.what = 3;
					else
						message.what = 4;
					handler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * Appends matches to tasks without clearing, so callers clear first. The pattern is wrapped in
	 * % for a substring match on Body and bound through SelectArg. An empty string adds nothing.
	 */
	private void searchBtnTaskAll(String search) {
		try {

			if (!search.equals("")) {
				tasks.addAll(DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder().orderBy("StatusTime", false).where()
						.like("Body", new SelectArg("%" + search + "%")).and()
						.eq("ExecutorId", DataHelper.get(getApplicationContext()).getAccount().getAccountId()).and()
						.eq("StatusCode", (byte) 100).query());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		isM = 0;
		// Drops pending delayed runnables and messages so none reach views after destruction.
		ownHandler.removeCallbacksAndMessages(null);
		// Only swaps the static handler if it is still this instance's, so a newer instance's
		// handler is left in place.
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy();
	}
}
