/*
 * Searches tasks on the server by the typed text, page by page, stores each fetched task with its
 * actors and attachments in the local database, and lists them in a load-more list. A search or a
 * load-more calls getSearchTask, which runs on a worker thread and posts its outcome through the
 * static handler. In onCreate that handler is replaced by one bound to this activity, which
 * updates the list and the paging state on the main thread. pageIndex is the next page to fetch
 * and moves on only when results arrive. onDestroy drops pending messages and unhooks the static
 * handler again.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TaskReceivedAdapter;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.XListView;
import cn.melrevio.enterprise.view.XListView.IXListViewListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskHttpSearchActivity extends Activity {
	public static final String TAG = "TaskHttpSearchActivity";
	public static final int REQUEST_CREATE = 10;
	public static final int REQUEST_DETAIL = 11;
	
	private List<Task> tasks = new ArrayList<Task>();
	
	TaskReceivedAdapter adapter;
	/**
	 * Index into tasks of the last clicked row, after removing the header offset; being static, it
	 * is shared by all instances and kept after this one is destroyed.
	 */
	public static int position = 0;
	/**
	 * True while no new search is pending: a search sets it false, and a result (message 1) or a
	 * null response (message 3) sets it back; the keyboard action checks it before searching.
	 */
	static boolean isget = true;
	XListView listView;
	TextView taskText;
	LinearLayout taskView, search;
	ImageView searchdel, searchImageView;
	EditText searchView;
	Button searchBtn;
	ProgressBar searchProgressBar;
	TextView searchTextView;
	/**
	 * pageIndex is the zero-based page the next request asks for; pageSize is the page length sent
	 * to the server.
	 */
	int isAllTask = 0, pageIndex = 0, pageSize = 20;
	SharedPreferences enterpriseSp;
	String enterpriseId, searchText;
	private ProgressDialog progress;
	/**
	 * The handler created by this instance's onCreate, kept so onDestroy can clear its queue and
	 * check whether the static field still points to it.
	 */
	private Handler ownHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.TaskHttpSearch));
		enterpriseSp = getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		progress = new ProgressDialog(this);
		// Replaces the shared static handler with one bound to this activity, so results from the
		// worker thread and the delayed load-more runnables reach these views.
		handler = new Handler() {
		    @Override  
		    public void handleMessage(Message msg) {  
		        switch (msg.what) {
		        case 1:
		        	// search results arrived; arg1 == 0 means a new search, otherwise a further page
		        	pageIndex ++;
		        	List<Task> _tasks = (List<Task>)msg.obj;
		        	if(msg.arg1==0)
		        		tasks.clear();
		        	tasks.addAll(_tasks);
            		if(tasks.size()>0) {
            			taskView.setVisibility(View.GONE);
            			searchdel.setVisibility(View.VISIBLE);
            			searchTextView.setText(getResources().getString(R.string.TaskHttpSearch_text));
            			searchImageView.setVisibility(View.GONE);
            		} else {
            			searchTextView.setText(getResources().getString(R.string.TaskHttpSearch_notask));
            			searchImageView.setVisibility(View.VISIBLE);
            			taskView.setVisibility(View.VISIBLE);
            			searchdel.setVisibility(View.GONE);
            		}
            		searchProgressBar.setVisibility(View.GONE);
            		// A fresh adapter is built over the same tasks list on every result and set on
            		// the list view.
            		adapter = new TaskReceivedAdapter(TaskHttpSearchActivity.this, tasks, 5);
        			if (tasks.size() <= 0) {
        				taskView.setVisibility(View.VISIBLE);
        			}
        			else {
        				taskView.setVisibility(View.GONE);
        			}
        			listView.setAdapter(adapter);
            		listView.stopLoadMore();
            		isget = true;
		        	break;
		        case 2:
		        	// no further page to load
		        	listView.stopLoadMore();
		            Toast.makeText(getApplicationContext(), getResources().getString(R.string.TaskHttpSearch_notasks), Toast.LENGTH_SHORT).show();
		            break;
		        case 3:
		        	// the request returned no result at all
		        	searchProgressBar.setVisibility(View.GONE);
		        	listView.stopLoadMore();
		        	isget = true;
		        	break;
		        case 200:
					// Message 200 carries a list index in arg1 and the new status in arg2, which
					// is narrowed to a byte.
					tasks.get(msg.arg1).StatusCode = (byte)msg.arg2;
					adapter.refresh();
					break;
				case 201:
					int arg1 = msg.arg1;
					// Removes the row at arg1 and closes the wait dialog that message 202 opened.
					tasks.remove(arg1);
					adapter.refresh();
					progress.dismiss();
		            break;
				case 202:
					progress.setMessage(getResources().getString(R.string.changeaffirm_Wait));
					progress.show();
					break;
		        }
		    }  
		};
		ownHandler = handler;
		setContentView(R.layout.fragment_task_search);
		listView = (XListView) findViewById(R.id.task_list);
		listView.setPullLoadEnable(true);
		// Pulling up loads the next page; pull to refresh is off.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					public void run() {}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				// Each load-more waits 500 ms on the static handler, then fetches the next page
				// with _isSearch 1, so the results are appended rather than replacing the list.
				handler.postDelayed(new Runnable() {
					public void run() {
						getSearchTask(1);
					}
				}, 500);
			}
		});
		searchView = (EditText) findViewById(R.id.task_search);
		search = (LinearLayout) findViewById(R.id.search);
		searchProgressBar = (ProgressBar)findViewById(R.id.team_search_refresh_progress);
		searchProgressBar.setVisibility(View.GONE);
		searchImageView = (ImageView)findViewById(R.id.team_search_refresh_image);
		searchProgressBar.setVisibility(View.GONE);
		searchTextView = (TextView)findViewById(R.id.team_search_refresh_text);
		searchTextView.setText(getResources().getString(R.string.TaskHttpSearch_text));
		taskView = (LinearLayout) findViewById(R.id.task_llview);
		taskText = (TextView) findViewById(R.id.task_text);
		searchdel = (ImageView) findViewById(R.id.search_del);
		searchdel.setVisibility(View.GONE);
		search.setVisibility(View.VISIBLE);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchView.getText().toString().length()>0) {
					searchImageView.setVisibility(View.GONE);
					searchProgressBar.setVisibility(View.VISIBLE);
					searchTextView.setText(getResources().getString(R.string.TaskHttpSearching));
					// A new search restarts at page 0; the worker reads pageIndex when it runs,
					// not when it is queued.
					pageIndex = 0;
					getSearchTask(0);
					isget = false;
				}
			}
		});
		searchView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_SEND)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Ignores the keyboard action while an earlier search is pending; an empty
					// query only shows a hint toast.
					if(isget) {
						if(searchView.getText().toString().length()>0) {
							searchImageView.setVisibility(View.GONE);
							searchProgressBar.setVisibility(View.VISIBLE);
							searchTextView.setText(getResources().getString(R.string.TaskHttpSearching));
							pageIndex = 0;
							getSearchTask(0);
							isget = false;
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.TaskHttpSearch_text), Toast.LENGTH_SHORT).show();
						}
					}
					// Returning true consumes the send or Enter action, so the editor does not
					// handle it further.
					return true;
				}
				return false;
			}
		});
		searchdel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the query also empties the list and resets paging, so the next search
				// starts again from page 0.
				pageIndex = 0;
				searchView.setText("");
				tasks.clear();
				adapter.refresh();
				searchdel.setVisibility(View.GONE);
				searchTextView.setText(getResources().getString(R.string.TaskHttpSearch_text));
				searchImageView.setVisibility(View.GONE);
				taskView.setVisibility(View.VISIBLE);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _adapterView, View _view,
					int _position, long _id) {
				// the list has a header row, so item positions are shifted by one
				position = _position - 1;
				try {
					Intent intent = new Intent(TaskHttpSearchActivity.this, TaskProcessActivity.class);
					// A task with a non-zero TaskId is looked up locally by that id, otherwise by
					// RowId. The extra is added only when a local row exists, so the intent can
					// carry neither extra.
					if(tasks.get(_position-1).TaskId!=0) {
						Task task = DataHelper.get(getApplicationContext()).getTaskDao().queryForId(tasks.get(_position-1).TaskId);
						if(task!=null)
							intent.putExtra("TaskId", ""+tasks.get(_position-1).TaskId);
					} else {
						Task task = DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder()
								.where().eq("RowId", tasks.get(_position-1).RowId).queryForFirst();
						if(task!=null)
							intent.putExtra("RowId", ""+tasks.get(_position-1).RowId);
					}
					startActivityForResult(intent, REQUEST_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		// Rebuilds the adapter over the retained tasks list each time the activity becomes
		// visible.
		adapter = new TaskReceivedAdapter(this, tasks, 5);
		if (tasks.size() <= 0) {
			taskView.setVisibility(View.VISIBLE);
		}
		else {
			taskView.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Removes pending results and delayed load-more runnables. The static field is reset to a
		// plain handler only if no later instance has replaced it.
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler)
			handler = new Handler();
		super.onDestroy();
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
			return true;
		}
		return false;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the detail screen are only passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared handler; until onCreate replaces it, it ignores every message, and onDestroy puts
	 * back a handler that does nothing with messages.
	 */
	public static Handler handler = new Handler() {
	    @Override  
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {
	        }
	    }  
	};
	
	/**
	 * _isSearch is 0 for a new search and 1 for a load-more; it returns to the handler in arg1 to
	 * choose between replacing and appending.
	 */
	private void getSearchTask(final int _isSearch) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query text and pageIndex are read on the worker thread at the moment it
				// runs.
				searchText = searchView.getText().toString();
				List<Task> _tasks = HttpUtil.getSearchTasks(TaskHttpSearchActivity.this, enterpriseId + "", searchText, pageIndex, pageSize);
				// On a null result only message 3 is posted, which stops the progress bar and
				// resets isget.
				if(_tasks!=null) {
					// store the fetched tasks, their actors and attachments locally
					for(int i=0; i<_tasks.size(); i++) {
						try {
							// Tasks are matched to local rows by RowId: the row is updated if
							// present, created otherwise.
							Task task = DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder()
									.where().eq("RowId", _tasks.get(i).RowId).queryForFirst();
							if(task!=null)
								DataHelper.get(getApplicationContext()).getTaskDao().update(_tasks.get(i));
							else
								DataHelper.get(getApplicationContext()).getTaskDao().create(_tasks.get(i));
							if(_tasks.get(i).Actors!=null) {
								// The actor and attachment counts are set on the task objects
								// after the task row has been written.
								_tasks.get(i).ActorsNumber = _tasks.get(i).Actors.size();
								for(int j=0; j<_tasks.get(i).Actors.size(); j++) {
									try {
										// Each actor gets its parent TaskId and is inserted only
										// when no row with the same TaskId and ActorId exists;
										// existing actors are left unchanged.
										_tasks.get(i).Actors.get(j).TaskId = _tasks.get(i).TaskId;
										if(DataHelper.get(getApplicationContext()).getActorDao().queryBuilder()
												.where().eq("TaskId", _tasks.get(i).Actors.get(j).TaskId).and().eq("ActorId", _tasks.get(i).Actors.get(j).ActorId).queryForFirst()==null)
											DataHelper.get(getApplicationContext()).getActorDao().create(_tasks.get(i).Actors.get(j));
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
							if(_tasks.get(i).Attachments!=null) {
								_tasks.get(i).AttachmentNumber = _tasks.get(i).Attachments.size();
								for(int j=0; j<_tasks.get(i).Attachments.size(); j++) {
									try {
										// Attachments are matched by AdditionId: created if
										// absent, updated otherwise.
										if(DataHelper.get(getApplicationContext()).getAttachmentDao().queryBuilder()
												.where().eq("AdditionId", _tasks.get(i).Attachments.get(j).AdditionId).queryForFirst()==null)
											DataHelper.get(getApplicationContext()).getAttachmentDao().create(_tasks.get(i).Attachments.get(j));
										else
											DataHelper.get(getApplicationContext()).getAttachmentDao().update(_tasks.get(i).Attachments.get(j));
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (SQLException e) {
							// A failure on one task skips its remaining steps, but the loop goes
							// on with the next task.
							e.printStackTrace();
						}
					}
					// A non-empty page posts message 1. An empty page on a load-more posts message
					// 2, which leaves isget as it was. An empty page on a new search still posts
					// message 1 with the empty list, so the handler clears the rows and shows the
					// no-task text.
					if(_tasks.size()>0) {
						Message msg = new Message();
			            msg.what = 1;
			            msg.arg1 = _isSearch;
			            msg.obj = _tasks;
			            handler.sendMessage(msg);
					} else {
						if(_isSearch==1) {
							Message msg = new Message();
				            msg.what = 2;
				            msg.arg1 = _isSearch;
				            handler.sendMessage(msg);
						} else {
							Message msg = new Message();
				            msg.what = 1;
				            msg.arg1 = _isSearch;
				            msg.obj = _tasks;
				            handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
}
