/*
 * Shows the signed-in account's tasks with StatusCode 91 as a list grouped by month, with
 * pull-to-refresh, load-more paging and a search on task body text. onCreate reads the local
 * database through DataHelper's task DAO, inserts month header rows and installs a Handler that
 * all list updates pass through. onStart and the list listeners call loadTasks, which fetches a
 * page with HttpUtil.getStatus on a worker thread, saves tasks, actors and attachments locally and
 * posts a message code back to that Handler. The tasks list, which the adapter also holds, is the
 * shared state, together with the static page and dateHeaderAdded counters.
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

public class HavegiveActivity extends Activity {


	XListView listView;

	TaskReceivedhomeAdapter adapter;
	/**
	 * The rows on screen, including month header placeholders, so an index here is a row index and
	 * not a task index. Listeners reassign this field to new query results, which is why each
	 * adapter.refresh call passes the current list.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	private ProgressDialog progress;
	SharedPreferences enterpriseSp;
	LinearLayout lodingLL;
	String enterpriseId;
	LinearLayout priorityLayout;
	Button searchBtn;
	ImageView searchdel;
	EditText searchView;
	SimpleDateFormat taskDateFormat;

	/**
	 * Static, so the value outlives the activity instance. onCreate, onStart and pull-to-refresh reset it
	 * to 0, load-more adds one, and loadTasks reads it only when its thread runs.
	 */
	static int page = 0;
	/**
	 * Passed with page to HttpUtil.getStatus as the page size.
	 */
	static int pageSize = 20;
	// 1 once a month header has been put in front of the loaded tasks
	static int dateHeaderAdded = 0;

	/**
	 * Static, so a loadTasks thread posts to whichever handler is current when it finishes;
	 * onCreate replaces this one with the activity's own.
	 */
	public static Handler handler = new Handler() {
	};
	/**
	 * Keeps the handler this instance created, so onDestroy can clear its queue even after a newer
	 * instance has replaced the static field.
	 */
	private Handler ownHandler;

	/**
	 * Request code used when a row opens TaskProcessActivity.
	 */
	public static final int REQUEST_DETAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);


		progress = new ProgressDialog(this);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		// Falls back to an empty string when no id was saved; the value is only sent to getStatus.
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		page = 0;
		lodingLL = (LinearLayout) findViewById(R.id.loding_Date);
		lodingLL.setVisibility(View.GONE);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().hide();
		// Year and month only, so two StatusTimes group together exactly when their formatted
		// strings are equal, for example two times in the same month give the same string and get
		// no header between them.
		taskDateFormat = new SimpleDateFormat("yyyy-M", Locale.getDefault());

		// Message codes: 1 means the list was already rebuilt locally, 2 carries a fetched page
		// with headers in msg.obj, 3 and 4 mean nothing new (3 also shows a toast), 200 removes
		// the row at arg1 and 201 shows the wait dialog.
		handler = new Handler() {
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

						// Appends the database matches for the current search text to the list
						// before the adapter is refreshed.
						if (searchView.getText().toString().length() > 0) {
							searchBtnTaskAll(searchView.getText().toString());
						}

						adapter.refresh(tasks);

						break;
					case 2:
						lodingLL.setVisibility(View.GONE);
						@SuppressWarnings("unchecked")
						List<Task> task = (List<Task>) msg.obj;
						if (task != null) {

							// Page 0 replaces the list, later pages append; page is read here when
							// the message is handled, not when the fetch started.
							if (page == 0)
								tasks.clear();
							tasks.addAll(task);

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

							Log.i("InboxActivity", "handler-------");
							// When search text is present, what was merged above is dropped: the
							// list is cleared and ends up holding only the database matches,
							// without headers.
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
								adapter.refresh(tasks);
							}

						}
						break;
					case 3:
						lodingLL.setVisibility(View.GONE);
						if (tasks.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							priorityLayout.setVisibility(View.GONE);

						} else {
							listView.setVisibility(View.GONE);
							priorityLayout.setVisibility(View.VISIBLE);
						}
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.home_nodata),
								Toast.LENGTH_SHORT).show();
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
						// arg1 is an int, so this removes by row index, which counts header rows.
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
						// Closes the dialog that message 201 opened.
						progress.dismiss();
						adapter.refresh(tasks);
						break;
					case 201:
						progress.setMessage(getResources().getString(
								R.string.changeaffirm_Wait));
						progress.show();
						break;
					default:
						break;
				}
			}

		};
		ownHandler = handler;

		/*
		 * 搜索框
		 */
		searchdel = (ImageView) findViewById(R.id.inbox_del);
		searchdel.setVisibility(View.INVISIBLE);
		searchdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText fires onTextChanged, which reloads tasks with the ExecutorId filter and
				// posts message 1. The query below then replaces that list with one that has the
				// same ExecutorId condition.
				searchView.setText("");
				searchView.setHint(getResources().getString(
						R.string.Teamlist_sousuo));
				try {
					tasks = DataHelper
							.get(HavegiveActivity.this)
							.getTaskDao()
							.queryBuilder()
							.orderBy("StatusTime", false)
							.where()
							.eq("ExecutorId",
									DataHelper.get(HavegiveActivity.this)
											.getAccount().getAccountId())
							.and().eq("StatusCode", (byte) 91)
							.query();
					// Same month header grouping as in onCreate, applied to the reloaded list.
					if (tasks.size() > 0) {
						List<Task> tasksnew = new ArrayList<Task>();
						Task task = new Task();
						task.StatusTime = tasks.get(0).StatusTime;
						task.Body = "WaNgPeNgChEnG";
						tasksnew.add(task);
						for (int i = 0; i < tasks.size(); i++) {
							if (i - 1 >= 0 && i < tasks.size()) {
								if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(
												taskDateFormat.format(tasks
														.get(i).StatusTime))) {
									Task task1 = new Task();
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
				// GONE here, while clearing the text through the keyboard leaves the icon
				// INVISIBLE.
				searchdel.setVisibility(View.GONE);
			}
		});

		searchView = (EditText) findViewById(R.id.inbox_search);

		searchBtn = (Button) findViewById(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Results come straight from the database search, so they carry no month headers.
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

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Every change re-queries; once the text is empty, for example after the last
				// character is deleted or after setText(""), the full list with headers is
				// rebuilt.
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
						tasks = DataHelper
								.get(HavegiveActivity.this)
								.getTaskDao()
								.queryBuilder()
								.orderBy("StatusTime", false)
								.where()
								.eq("ExecutorId",
										DataHelper.get(HavegiveActivity.this)
												.getAccount().getAccountId())
								.and().eq("StatusCode", (byte) 91).query();
						if (tasks.size() > 0) {
							List<Task> tasksnew = new ArrayList<Task>();
							Task task = new Task();
							task.StatusTime = tasks.get(0).StatusTime;
							task.Body = "WaNgPeNgChEnG";
							tasksnew.add(task);
							for (int i = 0; i < tasks.size(); i++) {
								if (i - 1 >= 0 && i < tasks.size()) {
									if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(
													taskDateFormat.format(tasks
															.get(i).StatusTime))) {
										Task task1 = new Task();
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
					searchdel.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Empty-state view, shown in place of the list whenever tasks is empty.
		priorityLayout = (LinearLayout) findViewById(R.id.inbox_no_task_ll);

		// Newest first, so the month headers group the rows.
		try {
			tasks = DataHelper
					.get(this)
					.getTaskDao()
					.queryBuilder()
					.orderBy("StatusTime", false)
					.where()
					.eq("ExecutorId",
							DataHelper.get(this).getAccount().getAccountId())
					.and().eq("StatusCode", (byte) 91).query();

			// Header rows are placeholder tasks that carry only StatusTime and the marker Body.
			// One goes before the first task and before each task whose year and month differ from the
			// previous row. For example, months 5,5,4 give [header, task, task, header, task].
			if (tasks.size() > 0) {
				List<Task> tasksnew = new ArrayList<Task>();
				Task task = new Task();
				task.StatusTime = tasks.get(0).StatusTime;
				task.Body = "WaNgPeNgChEnG";
				tasksnew.add(task);
				for (int i = 0; i < tasks.size(); i++) {
					if (i - 1 >= 0 && i < tasks.size()) {
						if (!taskDateFormat.format(tasks.get(i - 1).StatusTime).equals(
								taskDateFormat.format(tasks.get(i).StatusTime))) {
							Task task1 = new Task();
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
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(HavegiveActivity.this,
						TaskProcessActivity.class);
				// The row is read at position - 1, so position 1 maps to tasks[0]; header rows
				// with the marker Body do not open anything.
				String rowId = "" + tasks.get(position - 1).RowId;
				if (!rowId.equals("") && !"WaNgPeNgChEnG".equals(tasks.get(position - 1).Body)) {
					intent.putExtra("RowId", rowId);
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});
		// The adapter receives the same list object the activity fills.
		adapter = new TaskReceivedhomeAdapter(getApplicationContext(), tasks, 3);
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
				// Both gestures wait 500 ms on the handler before starting; refresh resets page
				// and dateHeaderAdded so the fetched page replaces the list and opens with a
				// header.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 0;
						dateHeaderAdded = 0;
						new RefreshTask().execute();
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Incremented before the fetch; loadTasks decrements it again if the
						// request returns null.
						page++;
						new LoadMoreTask().execute();
					}
				}, 500);
			}
		});

		// The loading row stays visible until the first handler message hides it.
		lodingLL.setVisibility(View.VISIBLE);
		priorityLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onStart() {
		// Runs on every start, including the return from TaskProcessActivity, and fetches the
		// first page again. isSX 0 keeps an empty result silent.
		page = 0;
		dateHeaderAdded = 0;
		loadTasks(0);
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 菜单项的点击事件
		switch (item.getItemId()) {
			case android.R.id.home:
				// 返回或者向上导航
				finish();
				break;
		}
		// Returns false even after finishing on the up button.
		return false;
	}

	/**
	 * Fetches the current page off the main thread and reports through handler. isSX 1 marks
	 * user-triggered loads (refresh and load-more): an empty page then shows a toast and a failed
	 * request rolls page back.
	 */
	void loadTasks(final int isSX) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shadows the field; a null result is treated as a failed request and handled in
				// the else branch below.
				List<Task> tasks = HttpUtil.getStatus(
						HavegiveActivity.this, enterpriseId + "", 0, 0, 91,
						page, pageSize);


				/*
				 * 获取任务到本地
				 */
				if (tasks != null) {
					try {
						for (int i = 0; i < tasks.size(); i++) {
							// Upserts by RowId: create when no local row has that RowId, otherwise
							// update.
							if (DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder().where().eq("RowId", tasks.get(i).RowId).queryForFirst() == null) {
								DataHelper.get(getApplicationContext()).getTaskDao().create(tasks.get(i));
							} else {
								DataHelper.get(getApplicationContext()).getTaskDao().update(tasks.get(i));
							}

							if (tasks.get(i).Actors != null) {
								// The counts are set on the in-memory task objects, which are the
								// ones handed to the handler.
								tasks.get(i).ActorsNumber = tasks.get(i).Actors.size();
								for (int j = 0; j < tasks.get(i).Actors.size(); j++) {
									tasks.get(i).Actors.get(j).TaskId = tasks.get(i).TaskId;
									// An actor is inserted only if no row has the same TaskId and
									// ActorId; existing actor rows are left unchanged.
									if (DataHelper.get(getApplicationContext()).getActorDao().queryBuilder().where().eq("TaskId", tasks.get(i).Actors.get(j).TaskId).and().eq("ActorId", tasks.get(i).Actors.get(j).ActorId).queryForFirst() == null) {
										DataHelper.get(getApplicationContext()).getActorDao().create(tasks.get(i).Actors.get(j));
									}
								}
							}

							if (tasks.get(i).Attachments != null) {
								tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
								for (int j = 0; j < tasks.get(i).Attachments.size(); j++) {
									// Attachments are upserted by AdditionId, like tasks by RowId.
									if (DataHelper.get(getApplicationContext()).getAttachmentDao().queryBuilder().where().eq("AdditionId", tasks.get(i).Attachments.get(j).AdditionId).queryForFirst() == null) {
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
							// Decides the header at the start of the page. If rows are shown and a
							// header was already added, a header is added only when the page's
							// first month differs from the last shown row, for example last row in
							// month 5 and page starting in month 4. Otherwise the flag is set and
							// the page always opens with a header.
							if (HavegiveActivity.this.tasks.size() > 0
									&& dateHeaderAdded == 1) {
								if (!taskDateFormat.format(
										tasks.get(0).StatusTime).equals(
										taskDateFormat
												.format(HavegiveActivity.this.tasks
														.get(HavegiveActivity.this.tasks
																.size() - 1).StatusTime))) {
									tasksnew.add(task);
								}
							} else {
								dateHeaderAdded = 1;
								tasksnew.add(task);
							}
							for (int i = 0; i < tasks.size(); i++) {
								if (i - 1 >= 0
										&& i < tasks.size()) {
									if (!taskDateFormat.format(
											tasks.get(i - 1).StatusTime).equals(
											taskDateFormat
													.format(tasks.get(i).StatusTime))) {
										Task task1 = new Task();
										task1.StatusTime = tasks.get(i).StatusTime;
										task1.Body = "WaNgPeNgChEnG";
										tasksnew.add(task1);
									}
								}
								tasksnew.add(tasks.get(i));
							}

							message.obj = tasksnew;
						} else {
							// An empty page changes nothing in the list; only the message code
							// differs, and 3 adds a toast.
							if (isSX == 1)
								message.what = 3;
							else {
								message.what = 4;
							}
						}
						handler.sendMessage(message);
					} catch (SQLException e) {
						e.printStackTrace();
						// A database error hides the loader through message 4 and leaves the list
						// as it was.
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
					}
				}
				else
				{
					// Undoes the load-more increment so the next load-more asks for the same page
					// again.
					if (isSX == 1 && page > 0)
						page--;
					Message message = new Message();
					if (isSX == 1)
						message.what = 3;
					else {
						message.what = 4;
					}
					handler.sendMessage(message);

				}
			}

		}).start();
	}


	private void searchBtnTaskAll(String search) {
		try {
			if (!search.equals("")) {
				// Appends rather than replaces, so callers clear the list first when they want
				// only matches. SelectArg binds the pattern as a query argument, and the % on both
				// sides matches the text anywhere in Body. An empty search adds nothing.
				tasks.addAll(DataHelper
						.get(getApplicationContext())
						.getTaskDao()
						.queryBuilder()
						.orderBy("StatusTime", false)
						.where()
						.like("Body", new SelectArg("%" + search + "%"))
						.and()
						.eq("ExecutorId",
								DataHelper.get(getApplicationContext())
										.getAccount().getAccountId()).and()
						.eq("StatusCode", (byte) 91).query());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		dateHeaderAdded = 0;
		// Drops queued messages and the pending 500 ms refresh and load-more runnables posted to
		// this instance's handler.
		ownHandler.removeCallbacksAndMessages(null);
		// Resets the static handler only if no newer instance has installed its own.
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy();
	}

	/**
	 * doInBackground only starts the loadTasks thread and returns, so stopLoadMore runs right
	 * after the request starts, not after data arrives.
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
	 * Like LoadMoreTask, stopRefresh runs as soon as the loadTasks thread has been started.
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
}
