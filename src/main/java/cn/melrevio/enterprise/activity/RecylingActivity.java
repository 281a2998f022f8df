/*
 * Shows a paged list of tasks fetched through HttpUtil.getObsoleingTasks, with local search over
 * stored tasks. loadTasks fetches page p of size s on a worker thread, saves each task's actors
 * and attachments through the DataHelper DAOs, and inserts a header item before each run of tasks
 * from the same year and month. It then posts message 2 or 3 to the static handler. The handler
 * runs on the main thread, merges the page into tasks and refreshes the adapter. Pull to refresh
 * and load more set p and isM, then run an AsyncTask that waits for the fetch and stops the list
 * indicator.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TaskRecylingAdapter;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.XListView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecylingActivity extends Activity {

	// 任务详情页面标示
	public static final int REQUEST_DETAIL = 11;

	XListView listView;
	TaskRecylingAdapter adapter;
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Replaced in onCreate by the handler that processes messages 1, 2, 3, 200 and 201; being
	 * static, it is one field shared by every instance of this activity.
	 */
	public static Handler handler = new Handler();
	Button searchBtn;
	EditText searchView;

	SharedPreferences enterpriseSp;
	String enterpriseId;
	LinearLayout priorityLayout;
	LinearLayout lodingLL;
	/**
	 * Page index sent to the server: 0 on start and refresh, raised by one per load more, lowered
	 * again by message 3 when a page fails.
	 */
	int p = 0;
	/**
	 * Page size, so page p covers rows p*20 to p*20+19 if the server pages that way.
	 */
	int s = 20;
	/**
	 * 0 when a fetch replaces the list and 1 when it appends to it; message 2 reads it to decide
	 * whether to drop the new page's leading header.
	 */
	static int isM = 0;
	private ProgressDialog progress;
	// the thread started by the latest loadTasks call
	private Thread loadThread;
	private Handler ownHandler;
	// 清空搜索
	ImageView searchdel;
	SimpleDateFormat taskDateFormat;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE; enterpriseId is "" when the key was never stored.
		enterpriseSp = this.getSharedPreferences("MyEnterprise", 0);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		p = 0;
		s = 20;

		progress = new ProgressDialog(this);
		// Pattern "yyyy-M" keeps the year and the month, so each month of each year gets its own
		// header.
		taskDateFormat = new SimpleDateFormat("yyyy-M", Locale.getDefault());
		setContentView(R.layout.activity_inbox);
		lodingLL = (LinearLayout) findViewById(R.id.loding_Date);
		lodingLL.setVisibility(View.GONE);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Reloads from page 0 and closes the progress dialog that message 201 opened.
				case 200:
					p = 0;
					isM = 0;
					loadTasks();
					progress.dismiss();
					break;
				case 201:
					progress.setMessage(getResources().getString(
							R.string.changeaffirm_Wait));
					progress.show();
					break;
				// Sent after tasks was rebuilt on the main thread; it switches between the list
				// and the empty layout before refreshing the adapter.
				case 1:
					if (tasks.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					// With search text present, the matching local tasks are appended to the
					// rebuilt list.
					if (searchView.getText().toString().length() > 0) {
						searchBtnTaskAll(searchView.getText().toString());
					}

					adapter.refresh(tasks);

					break;
				case 2:
					// Hides the loading row that onStart showed.
					lodingLL.setVisibility(View.GONE);
					List<Task> task = (List<Task>) msg.obj;
					if (task != null) {
						// Page 0 replaces the list and later pages append to it. This relies on p
						// being 0 for refresh and at least 1 for load more. On load more, the
						// page's leading header is dropped when the list is empty or its month
						// matches the last shown item's month.
						if (p == 0)
							tasks.clear();
						else if (isM == 1
								&& (tasks.size() == 0 || taskDateFormat.format(
										task.get(0).StatusTime).equals(
										taskDateFormat.format(tasks.get(tasks
												.size() - 1).StatusTime))))
							task.remove(0);
						tasks.addAll(task);
						// While a search is active, the server page is discarded and the list
						// shows only local search results.
						if (searchView.getText().toString().length() > 0) {
							tasks.clear();
							searchBtnTaskAll(searchView.getText().toString());
						}
						if (tasks.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							priorityLayout.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							priorityLayout.setVisibility(View.VISIBLE);
						}
						Log.i("InboxActivity", "handler-------");
						adapter.refresh(tasks);
					}
					break;
				case 3:
					lodingLL.setVisibility(View.GONE);
					// a failed page is requested again by the next load more
					if (msg.obj == null && p > 0)
						p--;
					// an empty first page: the last rows are gone from the bin
					if (msg.obj != null && p == 0) {
						tasks.clear();
						adapter.refresh(tasks);
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};

		searchdel = (ImageView) findViewById(R.id.inbox_del);
		searchdel.setVisibility(View.INVISIBLE);
		searchdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				searchView.setText("");
				searchView.setHint(getResources().getString(
						R.string.Teamlist_sousuo));
				// Rebuilds the full list from the local store: tasks created by the current
				// account with StatusCode 101, newest StatusTime first.
				try {
					// tasks is reassigned to the query result here, which is why every
					// adapter.refresh call passes the current field rather than relying on the
					// list the adapter was built with.
					tasks = DataHelper
							.get(RecylingActivity.this)
							.getTaskDao()
							.queryBuilder()
							.orderBy("StatusTime", false)
							.where()
							.eq("CreatorId",
									DataHelper
											.get(getApplicationContext())
											.getAccount().getAccountId())
							.and().eq("StatusCode", (byte) 101).query();
					if (tasks.size() > 0) {

						List<Task> tasksnew = new ArrayList<Task>();
						// A Task whose Body is the fixed marker string stands for a month header.
						// It takes its StatusTime from the item that follows it.
						Task task = new Task();
						task.StatusTime = tasks.get(0).StatusTime;
						task.Body = "WaNgPeNgChEnG";
						tasksnew.add(task);
						for (int i = 0; i < tasks.size(); i++) {
							tasksnew.add(tasks.get(i));
							// Adds a header whenever the next item's year-month differs from this
							// one's. For items in months A, A, B the result is header A, item,
							// item, header B, item. The last item has no next item, so no header
							// follows it.
							if (i + 1 < tasks.size() ? !(taskDateFormat
									.format(tasks.get(i + 1).StatusTime))
									.equals(taskDateFormat
											.format(tasks.get(i).StatusTime))
									: false) {
								Task task1 = new Task();
								task1.StatusTime = tasks.get(i + 1).StatusTime;
								task1.Body = "WaNgPeNgChEnG";
								tasksnew.add(task1);
							}
						}
						tasks.clear();
						tasks.addAll(tasksnew);
					}

					// The view update goes through message 1, in the same way as the text
					// watcher's reset.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				searchdel.setVisibility(View.GONE);
			}
		});
		searchView = (EditText) findViewById(R.id.inbox_search);
		searchBtn = (Button) findViewById(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box is ignored, so the current list stays as it is.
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
				// Runs on every edit, so each keystroke redoes the local search or, once the box
				// is empty, rebuilds the full grouped list.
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
					// 没有查询条件重新查询
					try {

						tasks = DataHelper
								.get(RecylingActivity.this)
								.getTaskDao()
								.queryBuilder()
								.orderBy("StatusTime", false)
								.where()
								.eq("CreatorId",
										DataHelper
												.get(RecylingActivity.this)
												.getAccount().getAccountId())
								.and().eq("StatusCode", (byte) 101).query();
						if (tasks.size() > 0) {

							List<Task> tasksnew = new ArrayList<Task>();
							Task task = new Task();
							task.StatusTime = tasks.get(0).StatusTime;
							task.Body = "WaNgPeNgChEnG";
							tasksnew.add(task);
							for (int i = 0; i < tasks.size(); i++) {
								tasksnew.add(tasks.get(i));
								if (i + 1 < tasks.size() ? !(taskDateFormat
										.format(tasks.get(i + 1).StatusTime))
										.equals(taskDateFormat
												.format(tasks.get(i).StatusTime))
										: false) {
									Task task1 = new Task();
									task1.StatusTime = tasks.get(i + 1).StatusTime;
									task1.Body = "WaNgPeNgChEnG";
									tasksnew.add(task1);
								}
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
		priorityLayout = (LinearLayout) findViewById(R.id.inbox_no_task_ll);
		listView = (XListView) findViewById(R.id.inbox_task_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// tasks is still empty at this point, so the empty layout shows until the first fetch
		// reports.
		adapter = new TaskRecylingAdapter(getApplicationContext(), tasks);
		if (tasks.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			priorityLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			priorityLayout.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				// The reload starts 500 ms after the pull. Before it starts, p and isM are reset
				// so that the fetch replaces the list.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						p = 0;
						isM = 0;
						RefreshTask refreshTask = new RefreshTask();
						refreshTask.execute();
					}

				}, 500);
			}

			public void onLoadMore() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// p is raised before the task starts because the worker thread reads p
						// when it builds the request.
						p++;
						isM = 1;
						LoadMoreTask loadMoreTask = new LoadMoreTask();
						loadMoreTask.execute();
					}

				}, 500);
			}

		});
	}

	@Override
	protected void onStart() {
		// Shows the loader before fetching. Messages 2 and 3 hide it. Starts again from page 0
		// so the list is replaced.
		lodingLL.setVisibility(View.VISIBLE);
		p = 0;
		isM = 0;
		loadTasks();
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the activity.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	// 获取回收站内容
	void loadTasks() {
		// Each call starts a new thread; calls are not queued, so overlapping refresh and load
		// more fetches can post messages in either order.
		Thread loader = new Thread(new Runnable() {
			public void run() {
				// Fetches page p of size s. The loop below runs off the main thread, so every view
				// change is sent to handler as a message: 2 carries the grouped list, and 3 hides
				// the loader when there is nothing to show, with the empty list when the page is empty.
				List<Task> tasks = HttpUtil.getObsoleingTasks(
						RecylingActivity.this, enterpriseId, 0, 0, p, s);
				if (tasks != null) {
					for (int i = 0; i < tasks.size(); i++) {
						// Each actor is given its task's TaskId. It is then created if no stored
						// row has the same TaskId and ActorId, and updated otherwise.
						if (tasks.get(i).Actors != null) {
							tasks.get(i).ActorsNumber = tasks.get(i).Actors
									.size();
							for (int j = 0; j < tasks.get(i).Actors.size(); j++) {
								try {
									tasks.get(i).Actors.get(j).TaskId = tasks
											.get(i).TaskId;
									if (DataHelper
											.get(getApplicationContext())
											.getActorDao()
											.queryBuilder()
											.where()
											.eq("TaskId",
													tasks.get(i).Actors.get(j).TaskId)
											.and()
											.eq("ActorId",
													tasks.get(i).Actors.get(j).ActorId)
											.queryForFirst() == null) {
										DataHelper
												.get(getApplicationContext())
												.getActorDao()
												.create(tasks.get(i).Actors
														.get(j));
									} else {
										DataHelper
												.get(getApplicationContext())
												.getActorDao()
												.update(tasks.get(i).Actors
														.get(j));
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						}
						// Attachments are matched on AdditionId alone before the create-or-update.
						if (tasks.get(i).Attachments != null) {
							tasks.get(i).AttachmentNumber = tasks.get(i).Attachments
									.size();
							for (int j = 0; j < tasks.get(i).Attachments.size(); j++) {
								try {

									if (DataHelper
											.get(getApplicationContext())
											.getAttachmentDao()
											.queryBuilder()
											.where()
											.eq("AdditionId",
													tasks.get(i).Attachments
															.get(j).AdditionId)
											.queryForFirst() == null) {
										DataHelper
												.get(getApplicationContext())
												.getAttachmentDao()
												.create(tasks.get(i).Attachments
														.get(j));
									} else {
										DataHelper
												.get(getApplicationContext())
												.getAttachmentDao()
												.update(tasks.get(i).Attachments
														.get(j));
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (tasks.size() > 0) {

						List<Task> tasksnew = new ArrayList<Task>();
						Task task = new Task();
						task.StatusTime = tasks.get(0).StatusTime;
						task.Body = "WaNgPeNgChEnG";

						if (isM == 0) {
							tasksnew.add(task);
						} else {
							// On load more the header is always added here. Message 2 drops it on
							// the main thread if the list is empty or the new page's first month
							// matches the last shown item's month.
							tasksnew.add(task);

						}

						// SimpleDateFormat is not thread-safe, and taskDateFormat is also used on
						// the main thread, so this thread formats with its own instance built from
						// the same pattern.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								taskDateFormat.toPattern(), Locale.getDefault());
						for (int i = 0; i < tasks.size(); i++) {
							tasksnew.add(tasks.get(i));
							if (i + 1 < tasks.size() ? !(dateFormat
									.format(tasks.get(i + 1).StatusTime))
									.equals(dateFormat
											.format(tasks.get(i).StatusTime))
									: false) {
								Task task1 = new Task();
								task1.StatusTime = tasks.get(i + 1).StatusTime;
								task1.Body = "WaNgPeNgChEnG";
								tasksnew.add(task1);
							}
						}
						Message message = new Message();
						message.what = 2;
						message.obj = tasksnew;
						handler.sendMessage(message);
					} else {
						// A non-null empty page is sent as obj, which tells message 3 to clear the
						// list when p is 0.
						Message message = new Message();
						message.what = 3;
						message.obj = tasks;
						handler.sendMessage(message);

					}
				} else {
					// A null result sends message 3 without obj, so the handler steps p back and
					// the same page is requested again.
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
			}
		});
		loadThread = loader;
		loader.start();
	}

	/**
	 * Blocks the calling thread until the fetch thread ends, so the AsyncTask's onPostExecute
	 * stops the indicator only after the messages are posted. It must not be called on the main
	 * thread, which has to stay free to handle those messages.
	 */
	private void loadTasksAndWait() {
		loadTasks();
		try {
			// loadThread holds the thread just started, because loadTasks assigns it before
			// calling start.
			loadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 查询所有任务
	private void searchBtnTaskAll(String search) {

		try {
			// Appends, not replaces, so callers clear tasks first when they want search results
			// alone. The search matches text anywhere in Body, along with the same account and
			// StatusCode filters as the full list.
			if (!search.equals("")) {
				tasks.addAll(DataHelper
						.get(getApplicationContext())
						.getTaskDao()
						.queryBuilder()
						.orderBy("StatusTime", false)
						.where()
						.like("Body", "%" + search + "%")
						.and()
						.eq("CreatorId",
								DataHelper.get(getApplicationContext())
										.getAccount().getAccountId())
						.and().eq("StatusCode", (byte) 101).query());

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// isM is static and outlives this activity, so it is reset here so that a later instance
		// does not start in append mode.
		isM = 0;
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy();
	}

	/**
	 * Fetches the next page in the background, then ends the list's load-more state on the main
	 * thread.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadTasksAndWait();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.stopLoadMore();
		}

	}

	/**
	 * Refetches page 0 in the background, then ends the list's pull-to-refresh state on the main
	 * thread.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadTasksAndWait();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.stopRefresh();
		}

	}
}
