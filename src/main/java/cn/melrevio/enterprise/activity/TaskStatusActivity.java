/*
 * Shows the current account's tasks that have one status code. It reads them from the local
 * database, inserts a month header row wherever the month changes, and refreshes them from the
 * server. onCreate reads the status extra, loads the local rows and wires the list, search box and
 * pull gestures. onStart and the two pull gestures call loadTasks. loadTasks fetches a page on its
 * own thread, stores it in the database and posts a message. The main-thread handler then merges
 * the page into the shared tasks list and refreshes the adapter. pageIndex, dateHeaderShown and
 * handler are static, so they are shared by every instance of this activity.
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

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskStatusActivity extends Activity{
	
	/**
	 * Request code passed to startActivityForResult when a task row is opened in
	 * TaskProcessActivity.
	 */
	public static final int REQUEST_DETAIL = 11;
	/**
	 * Paging cursor that loadTasks reads on its background thread. It is reset to 0 by onCreate,
	 * onStart and pull-to-refresh, and incremented by load-more. A null server reply during a pull
	 * gesture decrements it again.
	 */
	static int pageIndex = 0;
	static int pageSize = 20;
	/**
	 * Static so that loadTasks and the delayed runnables post through it. onCreate replaces it
	 * with this instance's main-thread handler.
	 */
	public static Handler handler = new Handler();
	/**
	 * Keeps this instance's handler so onDestroy can drop its pending messages. onDestroy resets
	 * the static field only when no newer instance has replaced it.
	 */
	private Handler ownHandler;
	XListView listView;
	TaskReceivedhomeAdapter adapter;
	/**
	 * Shared by the handler, search, item clicks and adapter. Real tasks are interleaved with
	 * header rows carrying the marker Body, so indexes into it count header rows too.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	EditText searchView;//搜索栏
	Button searchBtn;//搜索按钮
	SharedPreferences enterpriseSp;
	String enterpriseId;
	private ProgressDialog progress;
	LinearLayout priorityLayout;
	
	LinearLayout lodingLL;
	/**
	 * Status code from the intent, used as the StatusCode filter in every query and in the server
	 * request. Only 0, 10, 90, 5 and 101 set a title; any other value leaves the default title.
	 */
	byte status = 0;
	ImageView searchdel;
	SimpleDateFormat taskDateFormat;
	/**
	 * Set to 1 once a first page has begun with a header. Pull-to-refresh and onDestroy reset it
	 * to 0.
	 */
	static int dateHeaderShown = 0;//0为没有显示日期  1为已经显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		progress = new ProgressDialog(this);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		
		// Falls back to 0 when the intent carries no status extra.
		status = this.getIntent().getByteExtra("status", (byte)0);
		if(status==0)  
		{
			getActionBar().setTitle(getResources().getString(R.string.status_task0));
		}else if(status==10){
			
			getActionBar().setTitle(getResources().getString(R.string.status_task1));
		
		}else if (status==90){
			
			getActionBar().setTitle(getResources().getString(R.string.status_task2));

		}else if(status==5){

			getActionBar().setTitle(getResources().getString(R.string.status_task3));

		}
		else if(status==101){
			
			getActionBar().setTitle(getResources().getString(R.string.status_task6));

		}
		
		// pageIndex is static and may still hold a page from an earlier instance.
		pageIndex = 0;
		lodingLL = (LinearLayout) this.findViewById(R.id.loding_Date);
		lodingLL.setVisibility(View.GONE);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The pattern "yyyy-M" yields the year and month, so the same month in different years
		// formats differently and gets a header between them.
		taskDateFormat =  new SimpleDateFormat("yyyy-M",Locale.getDefault());
		// Message codes: 1 shows a list already placed in tasks, 2 merges a fetched page from
		// msg.obj, 3 and 4 report an empty or failed fetch (3 also toasts), 200 removes row arg1,
		// 201 shows the progress dialog. It is built on the main thread, so its cases can touch
		// views.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					lodingLL.setVisibility(View.GONE);
					if (tasks.size()> 0) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE);
					}
					// With search text present, local matches are appended after the rows already
					// in tasks rather than replacing them.
					if (searchView.getText().toString().length()>0) {
						searchBtnTaskAll(searchView.getText()
								.toString());
					}
					adapter.refresh(tasks);
					break;
				case 2:
					lodingLL.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					List<Task> task = (List<Task>) msg.obj;
					if (task != null) {
						// Page 0 (first load or refresh) replaces the list; later pages are
						// appended, so page 1's rows follow page 0's.
						if (pageIndex==0) {
							tasks.clear();
						}
							tasks.addAll(task);
							if (tasks.size()> 0) {
								listView.setVisibility(View.VISIBLE);
								priorityLayout.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.GONE);
								priorityLayout.setVisibility(View.VISIBLE);
							}
							if (searchView.getText().toString().length()>0) {
								searchBtnTaskAll(searchView.getText()
										.toString());
							}
							Log.i("InboxActivity","handler-------");
							// The clear discards both the fetched page and the matches appended
							// just above, leaving only local search matches. The fetched rows were
							// already written to the database by loadTasks, so matching ones
							// reappear here.
							if (!searchView.getText().toString().equals("")) {
								tasks.clear();
								searchBtnTaskAll(searchView.getText().toString());
								if (tasks.size()> 0) {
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
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.home_nodata),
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
					// arg1 is an int, so remove(int) drops the row at that index of tasks, header
					// rows counted. It throws if the index is out of range.
					tasks.remove(msg.arg1);
					if (tasks.size()>1) {
						listView.setVisibility(View.VISIBLE);
						priorityLayout.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.GONE);
						priorityLayout.setVisibility(View.VISIBLE) ;
					}
					if (searchView.getText().toString().length() > 0) {
						tasks.clear();
						searchBtnTaskAll(searchView.getText().toString());
					}
					// Closes the dialog opened by message 201.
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
		
		searchdel = (ImageView) findViewById(R.id.inbox_del);
		searchdel.setVisibility(View.INVISIBLE);
		searchdel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// setText("") also fires the text watcher's empty branch, which reloads the list
				// itself, so clearing runs the reload query twice.
				searchView.setText("");
				searchView.setHint(getResources().getString(R.string.Teamlist_sousuo));
				try {
					// Assigns a new list to tasks: this account's tasks with this status, newest
					// StatusTime first. The adapter only sees the new list through refresh in
					// message 1.
					tasks= DataHelper.get(TaskStatusActivity.this).getTaskDao()
							.queryBuilder().orderBy("StatusTime", false)
							.where().eq("ExecutorId",
									DataHelper.get(TaskStatusActivity.this).getAccount()
											.getAccountId())
							.and().eq("StatusCode", status)
							.query();
					if (tasks.size()>0) {
						List<Task> tasksnew=new ArrayList<Task>();
						Task task =new Task();
						task.StatusTime=tasks.get(0).StatusTime;
						task.Body="WaNgPeNgChEnG";
						tasksnew.add(task);
						for(int i=0;i<tasks.size();i++){
							if(i-1>=0&&i<tasks.size()){
							if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime)))
							{
								Task tasks1 =new Task();
								tasks1.StatusTime=tasks.get(i).StatusTime;
								tasks1.Body="WaNgPeNgChEnG";
								tasksnew.add(tasks1);
							}
							}
							tasksnew.add(tasks.get(i));
						}	
						tasks.clear();
						tasks.addAll(tasksnew);
					}							
						// Visibility and the adapter refresh are left to message 1 of the handler.
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				searchdel.setVisibility(View.GONE);
			}
		});
		searchView = (EditText) this.findViewById(R.id.inbox_search);
		searchBtn = (Button) this.findViewById(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty search box makes the button do nothing.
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
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Every keystroke reruns the local LIKE query. tasks is cleared first because
				// searchBtnTaskAll appends, and search results get no header rows.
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
				}else{
					// Emptying the box rebuilds the full header-grouped list, the same way the
					// clear icon does.
					try {
						tasks= DataHelper.get(TaskStatusActivity.this).getTaskDao()
								.queryBuilder().orderBy("StatusTime", false)
								.where().eq("ExecutorId",
										DataHelper.get(TaskStatusActivity.this).getAccount()
												.getAccountId())
								.and().eq("StatusCode", status)
								.query();
						if (tasks.size()>0) {
							List<Task> tasksnew=new ArrayList<Task>();
							Task task =new Task();
							task.StatusTime=tasks.get(0).StatusTime;
							task.Body="WaNgPeNgChEnG";
							tasksnew.add(task);
							for(int i=0;i<tasks.size();i++){
								if(i-1>=0&&i<tasks.size()){
								if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime)))
								{
									Task tasks1 =new Task();
									tasks1.StatusTime=tasks.get(i).StatusTime;
									tasks1.Body="WaNgPeNgChEnG";
									tasksnew.add(tasks1);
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
					// INVISIBLE keeps the icon's space in the layout, while the clear click uses
					// GONE.
					searchdel.setVisibility(View.INVISIBLE);	
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		// Empty-state layout, shown whenever tasks has no rows.
		priorityLayout = (LinearLayout) this
				.findViewById(R.id.inbox_no_task_ll);
		
		try {
			// Local rows fill the list at once; the server fetch started in onStart replaces them
			// when it finishes.
			tasks= DataHelper.get(this).getTaskDao()
					.queryBuilder().orderBy("StatusTime", false)
					.where().eq("ExecutorId",
							DataHelper.get(this).getAccount()
									.getAccountId())
					.and().eq("StatusCode",status)
					.query();
			// insert a month header row before each new month
			if (tasks.size()>0) {
				// Each marker row has Body "WaNgPeNgChEnG" and the StatusTime of the row it
				// precedes. Months 5,5,4 give header(5), t0, t1, header(4), t2. Headers only group
				// cleanly when rows arrive sorted by StatusTime.
				List<Task> tasksnew=new ArrayList<Task>();
				Task task =new Task();
				task.StatusTime=tasks.get(0).StatusTime;
				task.Body="WaNgPeNgChEnG";
				tasksnew.add(task);
				for(int i=0;i<tasks.size();i++){
					// Row 0 is skipped here because it already received the leading header added
					// above.
					if(i-1>=0&&i<tasks.size()){
					if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime)))
					{
						Task tasks1 =new Task();
						tasks1.StatusTime=tasks.get(i).StatusTime;
						tasks1.Body="WaNgPeNgChEnG";
						tasksnew.add(tasks1);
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
		listView = (XListView) this.findViewById(R.id.inbox_task_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TaskStatusActivity.this,
						TaskProcessActivity.class);
				// The click position is one more than the tasks index, so position 1 maps to
				// tasks.get(0).
				String rowId = ""+tasks.get(position-1).RowId;
				// Header rows are recognised by the marker Body, so tapping a month header opens
				// nothing.
				if (!rowId.equals("") && !"WaNgPeNgChEnG".equals(tasks.get(position-1).Body))
				{
					intent.putExtra("RowId", rowId);
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});

		adapter = new TaskReceivedhomeAdapter(getApplicationContext(), tasks,1);
		if (tasks.size()>0) {
			listView.setVisibility(View.VISIBLE);
			priorityLayout.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			priorityLayout.setVisibility(View.VISIBLE) ;
		}
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// After 500 ms, resets paging and the header flag so the handler's message 2
				// replaces the list rather than appending.
				handler.postDelayed(new Runnable() {
					public void run() {
						pageIndex = 0;
						dateHeaderShown=0;
						RefreshTask rt = new RefreshTask();
						rt.execute();
					}
				}, 500);

			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					public void run() {
						// Moves to the next page before fetching. If the server returns null,
						// loadTasks with isRefresh 1 steps back so the next pull retries the same
						// page.
						pageIndex++;
						LoadMoreTask rt = new LoadMoreTask();
						rt.execute();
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

		// Runs every time the activity becomes visible: refetches page 0 from the server.
		// isRefresh 0 means an empty result sends message 4, so no toast appears.
		pageIndex = 0;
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
			this.finish();
			break;
		default:
			break;
		}
		// Returns false even after finishing on the home button.
		return false;
	}

	/**
	 * isRefresh is 1 from the pull gestures and 0 from onStart; it decides between message 3 and 4
	 * and whether pageIndex is rolled back. The work runs on a new Thread and the method returns
	 * at once.
	 */
	void loadTasks(final int isRefresh) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// This local tasks shadows the field, which is reached as
				// TaskStatusActivity.this.tasks. A null reply is treated as a failed fetch.
				List<Task> tasks = HttpUtil.getStatus(TaskStatusActivity.this, enterpriseId+"", 0, 0, status, pageIndex, pageSize);
				if(tasks!=null)
				{
					try{
						for(int i=0; i< tasks.size(); i++)
						{
							// Upsert keyed on RowId: create when no stored task has that RowId,
							// otherwise update.
							if(DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder().where().eq("RowId", tasks.get(i).RowId).queryForFirst() == null)
								DataHelper.get(getApplicationContext()).getTaskDao().create(tasks.get(i));
							else
								DataHelper.get(getApplicationContext()).getTaskDao().update(tasks.get(i));
							
							// ActorsNumber and AttachmentNumber are set on the in-memory objects
							// sent to the handler, after the task row has been written. Actors get
							// their task's TaskId and are inserted only when no (TaskId, ActorId)
							// pair exists; existing actors are not updated.
							if(tasks.get(i).Actors!=null){
								tasks.get(i).ActorsNumber = tasks.get(i).Actors.size();
								for (int j=0;j<tasks.get(i).Actors.size();j++){
									tasks.get(i).Actors.get(j).TaskId=tasks.get(i).TaskId;
									if (DataHelper.get(getApplicationContext())
											.getActorDao()
											.queryBuilder()
											.where()
											.eq("TaskId",
													tasks.get(i).Actors.get(j).TaskId)
											.and()
											.eq("ActorId",
													tasks.get(i).Actors.get(j).ActorId)
											.queryForFirst() == null)
										DataHelper.get(getApplicationContext())
												.getActorDao()
												.create(tasks.get(i).Actors.get(j));
								}
								
							}
							// Attachments are upserted by AdditionId.
							if(tasks.get(i).Attachments!=null){
									tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
								for (int j = 0; j < tasks.get(i).Attachments.size(); j++) {
									if (DataHelper.get(getApplicationContext())
											.getAttachmentDao()
											.queryBuilder()
											.where()
											.eq("AdditionId",
													tasks.get(i).Attachments.get(j).AdditionId)
											.queryForFirst() == null)
										DataHelper.get(getApplicationContext())
												.getAttachmentDao()
												.create(tasks.get(i).Attachments.get(j));
									else
										DataHelper.get(getApplicationContext())
												.getAttachmentDao()
												.update(tasks.get(i).Attachments.get(j));
								}
							}
						}
						Message message =new Message();
						if(tasks.size()>0)
						{
							message.what=2;
							List<Task> tasksnew=new ArrayList<Task>();
							Task task =new Task();
							task.StatusTime=tasks.get(0).StatusTime;
							task.Body="WaNgPeNgChEnG";
							// Decides whether the page's first row gets a header. On a later page,
							// it gets one only if its month differs from the last row already in
							// the list. For example, page 0 ending in month 5 and page 1 starting
							// in month 5 gives no header, while page 1 starting in month 4 does.
							// Otherwise the header is added and the flag set to 1. This reads the
							// field list from the background thread.
							if(pageIndex>0&&TaskStatusActivity.this.tasks.size()>0&&dateHeaderShown==1){
							    if(!taskDateFormat.format(tasks.get(0).StatusTime).equals(taskDateFormat.format(TaskStatusActivity.this.tasks.get((TaskStatusActivity.this.tasks.size()-1)).StatusTime))){
							       tasksnew.add(task);
							    }
							}else{
							    dateHeaderShown=1;
							    tasksnew.add(task);
							}
							for(int i=0;i<tasks.size();i++){
								if(i-1>=0&&i<tasks.size()){
								if(!taskDateFormat.format(tasks.get(i-1).StatusTime).equals(taskDateFormat.format(tasks.get(i).StatusTime)))
								{
									Task tasks1 =new Task();
									tasks1.StatusTime=tasks.get(i).StatusTime;
									tasks1.Body="WaNgPeNgChEnG";
									tasksnew.add(tasks1);
								}
								}
								tasksnew.add(tasks.get(i));
							}	
							message.obj = tasksnew;
							
						}
						else if(isRefresh == 1)
							message.what = 3;
						else{
							message.what = 4;
						}
						handler.sendMessage(message);
					}catch (SQLException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
					} 
				}else
				{
					// For refresh pageIndex is already 0, so only load-more is actually rolled
					// back.
					if(isRefresh == 1 && pageIndex > 0)
						pageIndex--;
					Message message = new Message();
					if(isRefresh == 1)
						message.what = 3;
					else
						message.what = 4;
					handler.sendMessage(message);
				}
			}

		});
		thread.start();

	}

	/**
	 * Appends, never replaces: callers clear tasks first. It adds this account's tasks with this
	 * status whose Body contains the text, newest first. An empty string adds nothing, and % or _
	 * in the text act as LIKE wildcards.
	 */
	private void searchBtnTaskAll(String search) {

		try {
			if(!search.equals(""))
				tasks.addAll(DataHelper.get(getApplicationContext()).getTaskDao()
						.queryBuilder().orderBy("StatusTime", false)
						.where().like("Body", "%" + search + "%").and()
						.eq("ExecutorId",
								DataHelper.get(getApplicationContext()).getAccount()
										.getAccountId()).and().eq("StatusCode", status).query());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// removeCallbacksAndMessages(null) also drops the delayed refresh and load-more runnables
		// posted through this handler.
		dateHeaderShown=0;
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy(); 
	}

	
	/**
	 * Because loadTasks starts its own thread and returns, onPostExecute stops the load-more
	 * animation as soon as that thread starts, not when data arrives.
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
	 * Same as LoadMoreTask except that it stops the pull-to-refresh animation.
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
