/*
 * Shows the current user's tasks that have a nonzero Priority and a StatusCode within a limit,
 * grouped under month header rows, with pull-to-refresh, paging and local text search. onCreate
 * fills the list from the local database. onStart, refresh and load-more call loadTasks, which
 * fetches page p of size s on a background thread, caches tasks, actors and attachments, inserts
 * headers and posts the result to the static handler. That handler runs on the main thread, merges
 * or replaces the rows and switches between the list, empty and loading views. Header rows are
 * plain Task objects whose Body holds a fixed marker string, and the click listener skips them.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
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

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 重要任务
 *
 */
public class PriorityActivity extends Activity  {
	XListView listView;
	/**
	 * Empty-state layout, shown whenever the list is hidden.
	 */
	LinearLayout priorityLayout;
	/**
	 * Loading indicator, shown at the end of onCreate and hidden by handler codes 1 to 4 and 200.
	 */
	LinearLayout lodingLL;
	/**
	 * Rows backing the adapter, mixing real tasks and month header rows. Several paths assign a
	 * fresh list to this field instead of changing the old one.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Zero-based page index sent to the server; page 0 replaces the list and later pages append.
	 * It is static, so all instances share it, and onCreate resets it.
	 */
	static int p = 0;
	/**
	 * Page size sent with every request.
	 */
	static int s = 20;
	private ProgressDialog progress;
	public static final int REQUEST_DETAIL = 11;
	TaskReceivedhomeAdapter adapter;
	SharedPreferences enterpriseSp;
	String enterpriseId;
	
	/**
	 * Static and public. onCreate replaces this placeholder with a handler bound to this
	 * instance's views, and onDestroy may swap in a blank one.
	 */
	static public Handler handler = new Handler() {};
	/**
	 * The handler this instance installed, kept so onDestroy can clear its queue and tell whether
	 * another instance has since replaced the static field.
	 */
	private Handler ownHandler;
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		progress = new ProgressDialog(this);
		// enterpriseId falls back to an empty string when the preference is missing and is sent
		// unchanged with every page request.
		enterpriseSp = this.getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		p=0;
		s=20;
		
		lodingLL = (LinearLayout)this.findViewById(R.id.loding_Date);
		lodingLL.setVisibility(View.GONE);
		
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("重要");
		
		// Year and month pattern. Two tasks get separate headers exactly when their formatted
		// strings differ, so the same month in different years is split.
		taskDateFormat = new SimpleDateFormat("yyyy-M",Locale.getDefault());
		
		// Code 1 shows a locally rebuilt list and 2 merges a server page. 3 reports a user load
		// with nothing new and shows a toast, while 4 does the same silently. 200 reloads from
		// page 0, and 201 shows a wait dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					lodingLL.setVisibility(View.GONE);
					// The list needs more than one row to show, because an empty page-0 result
					// still holds one header row and should count as empty.
					if(tasks.size()>1){
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					// With search text present, local matches are appended after the rows already
					// in tasks.
					if(searchView.getText().toString().length()>0){
						searchBtnTaskAll(searchView.getText().toString());
					}
					adapter.refresh(tasks);
					break;
				case 2:
					lodingLL.setVisibility(View.GONE);
					// List built by loadTasks, which already contains header rows; a null obj is
					// ignored.
					List<Task> task = (List<Task>) msg.obj;
					if (task != null) {
						// Page 0 replaces the list and later pages append. Any current search text
						// then replaces the list with its local matches.
						if(p==0){
							tasks.clear();
						}
						tasks.addAll(task);
						if(tasks.size()>1){
							listView.setVisibility(View.VISIBLE);
							priorityLayout.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							priorityLayout.setVisibility(View.VISIBLE);
						}
						if(searchView.getText().toString().length()>0){
							tasks.clear();
							searchBtnTaskAll(searchView.getText().toString());
						}
						Log.i("InboxActivity", "handler-------");
						adapter.refresh(tasks);
					}
					break;
				case 3:
					lodingLL.setVisibility(View.GONE);
					if(tasks.size()>1){
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					// Only user-triggered loads (isSX 1) that got a null result or an empty later
					// page send code 3.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.home_nodata), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					if(tasks.size()>1){
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					lodingLL.setVisibility(View.GONE);
					
					break;
				case 200:
					lodingLL.setVisibility(View.GONE);
					// Restarts paging and reloads as a user load, so an empty or failed result
					// shows the no-data toast.
					p = 0;
					loadTasks(1);
					progress.dismiss();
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
		ownHandler = handler;
			
		searchdel = (ImageView) this.findViewById(R.id.inbox_del);
		searchdel.setVisibility(View.INVISIBLE);
		searchdel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Emptying the text also triggers the watcher's empty branch; this listener then
				// rebuilds the list itself as well.
				searchView.setText("");
				searchView.setHint(getResources().getString(R.string.Teamlist_sousuo));
				try {
					// Rebuilds the full list from the local cache: tasks for the current account
					// with nonzero Priority and StatusCode within the limit, newest StatusTime
					// first. The field gets a new list, so the adapter sees it only through
					// refresh in handler code 1.
					tasks = DataHelper.get(PriorityActivity.this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where().eq("ExecutorId", DataHelper.get(PriorityActivity.this).getAccount().getAccountId()).and().ne("Priority", 0).and().le("StatusCode", (byte) 0x64).query();
					if(tasks.size()>0){
						List<Task> tasksnew = new ArrayList<Task>();
						Task task = new Task();
						task.StatusTime = tasks.get(0).StatusTime;
						task.Body = "WaNgPeNgChEnG";
						tasksnew.add(task);
						// Adds a header before the first task and before each task whose month
						// differs from the one above it. Example: three tasks of one month, then
						// two of an earlier month, give header, 3 tasks, header, 2 tasks, 7 rows
						// in all.
						for(int i=0;i<tasks.size();i++){
							if((i-1)>=0){
								if(i<tasks.size()){
									if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))){
										Task task1 = new Task();
										task1.StatusTime = tasks.get(i).StatusTime;
										task1.Body = "WaNgPeNgChEnG";
										tasksnew.add(task1);
									} 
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
				searchdel.setVisibility(View.GONE);
			}
		});
		
		
		searchView = (EditText)findViewById(R.id.inbox_search);

		searchBtn = (Button)findViewById(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty text does nothing here. Search results carry no header rows, so one match
				// is enough to show the list.
				if(searchView.getText().toString().length()>0){
					tasks.clear();
					searchBtnTaskAll(searchView.getText().toString());
					if(tasks.size()>0){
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
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each text change reruns the local search, which replaces the rows with matches
				// only.
				if(searchView.getText().toString().length()>0){
					tasks.clear();
					searchBtnTaskAll(searchView.getText().toString());
					if(tasks.size()>0){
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
						// Empty text restores the full list with month headers, as the clear
						// button does, and handler code 1 then refreshes the adapter.
						tasks = DataHelper.get(PriorityActivity.this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where().eq("ExecutorId", DataHelper.get(PriorityActivity.this).getAccount().getAccountId()).and().ne("Priority", 0).and().le("StatusCode", (byte) 0x64).query();
						if(tasks.size()>0){
							List<Task> tasksnew = new ArrayList<Task>();
							Task task = new Task();
							task.StatusTime = tasks.get(0).StatusTime;
							task.Body = "WaNgPeNgChEnG";
							tasksnew.add(task);
							for(int i=0;i<tasks.size();i++){
								if((i-1)>=0){
									if(i<tasks.size()){
										if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))){
											Task task1 = new Task();
											task1.StatusTime = tasks.get(i).StatusTime;
											task1.Body = "WaNgPeNgChEnG";
											tasksnew.add(task1);
										} 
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
					// INVISIBLE rather than GONE keeps the clear button's space in the layout.
					searchdel.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		priorityLayout = (LinearLayout) findViewById(R.id.inbox_no_task_ll);	
		
		try {
			// First fill from the local cache, before any network load. Unlike the rebuilds above,
			// it filters only on Priority and StatusCode, not on the account, and then runs the
			// same month-header pass.
			tasks = DataHelper.get(this).getTaskDao().queryBuilder().orderBy("StatusTime", false).where().ne("Priority", 0).and().le("StatusCode", (byte) 0x64).query();
			if(tasks.size()>0){
				List<Task> tasksnew = new ArrayList<Task>();
				Task task = new Task();
				task.StatusTime = tasks.get(0).StatusTime;
				task.Body = "WaNgPeNgChEnG";
				tasksnew.add(task);
				for(int i=0;i<tasks.size();i++){
					if((i-1)>=0){
						if(i<tasks.size()){
							if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime))){
								Task task1 = new Task();
								task1.StatusTime = tasks.get(i).StatusTime;
								task1.Body = "WaNgPeNgChEnG";
								tasksnew.add(task1);
							} 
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PriorityActivity.this,
						TaskProcessActivity.class);
				// Subtracts one from the clicked position to index tasks, so position 1 opens the
				// first row. Header rows, marked by their Body, open nothing.
				String Id = tasks.get(arg2-1).RowId + "";
				if (!Id.equals("") && !"WaNgPeNgChEnG".equals(tasks.get(arg2-1).Body)) {
					intent.putExtra("RowId", Id);
					// When the detail screen closes, onStart runs again and reloads page 0.
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});
		// The adapter receives the list object that exists now; later reassignments of tasks reach
		// it only through adapter.refresh.
		adapter = new TaskReceivedhomeAdapter(getApplicationContext(),tasks,4);
		if(tasks.size()>0){
			listView.setVisibility(View.VISIBLE);
			priorityLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			priorityLayout.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(){
				// Both callbacks wait 500 ms before starting a load.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A refresh restarts at page 0 and clears isM, so the first page gets a
						// leading header.
						p = 0;
						isM = 0;
						RefreshTask refreshTask = new RefreshTask();
						refreshTask.execute();
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// p advances before the load; a load with no result steps it back.
						p++;
						LoadMoreTask loadMoreTask = new LoadMoreTask();
						loadMoreTask.execute();
					}
				}, 500);
			}
		});
		// The loading indicator stays until the first handler message, and the empty layout is
		// hidden meanwhile.
		lodingLL.setVisibility(View.VISIBLE);
		priorityLayout.setVisibility(View.GONE);
	}
	
	SimpleDateFormat taskDateFormat;
	ImageView searchdel;
	@Override
	protected void onStart() {
		// Reloads from the first page on every start. isSX 0 keeps a failed load silent.
		p = 0;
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
			finish();// 返回上一个界面
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * isSX 1 marks a user-triggered load (refresh, load more, code 200). On a null result it steps
	 * p back, and it reports empty or failed results with code 3 and a toast; isSX 0 uses the
	 * silent code 4. The method returns at once because the work runs on a new thread.
	 */
	void loadTasks(final int isSX) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				// This local list hides the field, which is reached as
				// PriorityActivity.this.tasks. p and s are read when the thread runs, not when
				// loadTasks is called. A null result takes the failure branch.
				List<Task> tasks = HttpUtil.getPriorityNoFinish(PriorityActivity.this,enterpriseId+"", 0, 0, p, s);

				if (tasks != null) {
					try {
						for (int i = 0; i < tasks.size(); i++) {
							if (tasks.get(i).Actors != null) {
								tasks.get(i).ActorsNumber = tasks.get(i).Actors.size();
							}
							if (tasks.get(i).Attachments != null) {
								tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
							}
							// Upsert keyed on RowId, written after the counts are set so the
							// cached row holds ActorsNumber and AttachmentNumber.
							if (DataHelper.get(getApplicationContext())
									.getTaskDao().queryBuilder().where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst() == null) {
								DataHelper
										.get(getApplicationContext())
										.getTaskDao()
										.create(tasks.get(i));
							} else {
								DataHelper
										.get(getApplicationContext())
										.getTaskDao()
										.update(tasks.get(i)
								);
							}
							// Each actor is stamped with its parent TaskId and inserted only when
							// no row with that TaskId and ActorId exists; existing actor rows are
							// left as they are.
							if (tasks.get(i).Actors != null) {
								tasks.get(i).ActorsNumber = tasks.get(i).Actors.size();
								for (int j = 0; j < tasks.get(i).Actors.size(); j++) {
									tasks.get(i).Actors.get(j).TaskId = tasks
											.get(i).TaskId;
									if (DataHelper
											.get(getApplicationContext())
											.getActorDao()
											.queryBuilder()
											.where()
											.eq("TaskId",
													tasks.get(i).Actors
															.get(j).TaskId)
											.and()
											.eq("ActorId",
													tasks.get(i).Actors
															.get(j).ActorId)
											.queryForFirst() == null) {
										DataHelper
												.get(getApplicationContext())
												.getActorDao()
												.create(tasks.get(i).Actors
														.get(j));
									}
								}
							}
							// Attachments are inserted or updated, keyed on AdditionId alone.
							if (tasks.get(i).Attachments != null) {
								tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
								for (int j = 0; j < tasks.get(i).Attachments
										.size(); j++) {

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
							// When isM is 0 or this is page 0 (which replaces the list), the page opens
							// with a header. Otherwise the header is added only if the first new task's
							// month differs from the last row already shown, so the month is not
							// repeated across pages.
							if(isM==0||p==0){
								// isM stays 1 for later pages until a refresh or onDestroy resets
								// it.
								isM = 1;
								tasksnew.add(task);
							} else {
								if(PriorityActivity.this.tasks.size()>0&&isM==1){
									if(!(taskDateFormat.format(tasks.get(0).StatusTime).equals(taskDateFormat.format(PriorityActivity.this.tasks.get(PriorityActivity.this.tasks.size()-1).StatusTime)))){
										tasksnew.add(task);
									}
								} else {
									isM = 1;
									tasksnew.add(task);
								}
							}
							for(int i=0;i<tasks.size();i++){
								if((i-1)>=0){
									if(i<tasks.size()){
										if(!(taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime)))){
											Task task1 = new Task();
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
							// Page 0 with no tasks still sends code 2 with a single header dated
							// now. The handler then clears the list down to that header and shows
							// the empty layout.
							if (PriorityActivity.p == 0) {
								message.what = 2;
								List<Task> tasksnew = new ArrayList<Task>();
								Task task = new Task();
								task.StatusTime = new Date(System.currentTimeMillis());
								task.Body = "WaNgPeNgChEnG";
								tasksnew.add(task);
								message.obj = tasksnew;
							} else {
								// p is left as it is here; only the null branch steps it back.
								if (isSX == 1) {
									message.what = 3;
								} else {
									message.what = 4;
								}
							}
						}
						handler.sendMessage(message);
					} catch (SQLException e) {
						e.printStackTrace();
						// Any SQLException while caching drops the whole page and sends code 4,
						// even for user-triggered loads.
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
					}
				} else {
					// Undoes the p++ from onLoadMore for user-triggered loads only; the p > 0
					// check keeps p from going negative.
					if (isSX == 1 && p > 0) {
						p--;
					}
					Message message = new Message();
					if (isSX == 1) {
						message.what = 3;
					} else {
						message.what = 4;
					}
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Appends rather than replaces, so callers clear tasks first when they want matches only. It
	 * matches Body containing the text for the current account, with nonzero Priority and
	 * StatusCode within the limit, newest first, and adds no header rows.
	 */
	private void searchBtnTaskAll(String search) {
		try {
			if(!search.equals("")){
				tasks.addAll(DataHelper.get(getApplicationContext())
						.getTaskDao()
						.queryBuilder().orderBy("StatusTime", false).where().like("Body", "%"+search+"%")
						.and().eq("ExecutorId",Integer.valueOf(DataHelper.get(getApplicationContext()).getAccount().getAccountId())).and().ne("Priority", 0).and().le("StatusCode",(byte) 0x64).query()
						);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// Resets isM so the next instance's first page opens with a header.
		isM = 0;
		ownHandler.removeCallbacksAndMessages(null);
		// The static handler is swapped only if no newer instance has replaced it, so a newer
		// activity keeps its own handler.
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy();
	}
	/**
	 * Header state across pages: 0 means the next page opens with a header, and it becomes 1 once
	 * a header has been added.
	 */
	static int isM = 0;
	EditText searchView;
	Button searchBtn;
	/**
	 * loadTasks only starts a thread and returns, so onPostExecute stops the load-more footer
	 * right after the request starts, not after the page arrives.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			loadTasks(1);
			return null;
		}
		@Override
		protected void onPostExecute(Void d) {
			listView.stopLoadMore();
		}
	}

	/**
	 * Works like LoadMoreTask but stops the refresh header; p and isM were reset before it
	 * started.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			loadTasks(1);
			return null;
		}
		@Override
		protected void onPostExecute(Void d) {
			listView.stopRefresh();
		}
	}
}
